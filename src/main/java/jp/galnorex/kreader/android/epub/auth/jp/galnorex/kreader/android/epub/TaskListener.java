/*
 * Callback contract with two void, no-argument hooks: onConfirm and onDismiss.
 */
package jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub;

public interface TaskListener {
    void onConfirm();
    void onDismiss();
}
