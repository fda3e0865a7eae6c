/*
 * Subclass of BookItem that adds nothing; its constructor passes the JSON object straight to
 * BookItem's constructor.
 */
package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub;

import org.json.JSONObject;

import jp.galnorex.kreader.android.epub.store.jp.galnorex.kreader.android.epub.BookItem;

public class ProgressHelper extends BookItem {
    public ProgressHelper(JSONObject jsonInfo) {
        super(jsonInfo);
    }
}
