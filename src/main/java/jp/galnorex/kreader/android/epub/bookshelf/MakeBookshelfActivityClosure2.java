/*
 * Receives the callbacks of a PurchaseDownloader download started from MakeBookshelfActivity and
 * keeps the application's busy flag and the shelf list in step with it. Every callback except the
 * empty onProgress clears the busy flag on the EpubApplication. onUpdate also stores the chosen
 * row's record, moves the selection mark to the row at position and redraws the list. The caller
 * must set activity, position and itemName before the download reports back, because the callbacks
 * read them without checks.
 */
package jp.galnorex.kreader.android.epub.bookshelf;

import java.util.Map;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.ShelfDecodeException;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PurchaseDownloader;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;

public class MakeBookshelfActivityClosure2 extends PurchaseDownloader.DownloadCallback {
    /**
     * Passed to updateSelection in onUpdate.
     */
    public String itemName;
    /**
     * Index into the activity's item list of the row whose record is stored and which gets the
     * true value in onUpdate.
     */
    public int position;
    public MakeBookshelfActivity activity;

    @Override
    public void onDone() {
        // A ShelfDecodeException from setBusy is discarded, so the callback still returns
        // normally.
        try {
            ((EpubApplication) activity.getApplication()).setBusy(false);
        }
        catch(ShelfDecodeException ignored) {

        }
    }

    @Override
    public void onProgress() {
    }

    @Override
    public void onError() {
        try {
            ((EpubApplication) activity.getApplication()).setBusy(false);
        }
        catch(ShelfDecodeException ignored) {

        }
    }

    @Override
    public void onUpdate() {
        ((EpubApplication) activity.getApplication()).setBusy(false);
        // Takes the row map at position and reads the value under a key from SubstringDecryptor.
        // That value must be an EpubDatabase.Record, or the cast throws.
        MakeBookshelfActivity.getBookshelfData(activity).setRecord(
                (EpubDatabase.Record) ((Map) MakeBookshelfActivity.getItems(activity).get(position)).get(SubstringDecryptor.substring(583, "4# $")));
        int index = 0;
        // count is read once, so the item list must keep its size while the loop runs.
        int count = MakeBookshelfActivity.getItems(activity).size();
        // Writes false into every row under a key from regionMatches before the row at position is
        // given true below.
        while (index < count) {
            ((Map) MakeBookshelfActivity.getItems(activity).get(index)).put(StringDecryptor.regionMatches(":'\u0016>2;2??", 1107), false);
            ++index;
        }

        ((Map) MakeBookshelfActivity.getItems(activity).get(position)).put(StringDecryptor.regionMatches("2/\u001e6:cjgg", -5), true);
        MakeBookshelfActivity.updateSelection(activity, itemName);
        // Notifying the adapter and then invalidating the list view makes the changed row maps
        // show on screen.
        MakeBookshelfActivity.getAdapter(activity).notifyDataSetChanged();
        MakeBookshelfActivity.getShelfListView(activity).invalidateViews();
    }

    @Override
    public void onQuit() {

        try {
            ((EpubApplication) activity.getApplication()).setBusy(false);
        }
        catch(ShelfDecodeException ignored) {

        }

    }
}
