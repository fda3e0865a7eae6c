/*
 * Holds one permission name as a string constant, inside the nested PrivatePermission class.
 */
package jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub;

public final class Permissions {

    public static final class PrivatePermission {

        public static final String PERMISSION_PRIVATE = "jp.galnorex.kreader.android.epub.permission.PRIVATE";
    }
}
