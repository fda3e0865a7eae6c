package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RecordTable;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * Sends the share records in the background ({@link ReservePoster}): one per book, the first one
 * given for it; a record without a book is refused. The unsent records go back through onComplete,
 * the one that failed through onFailure.
 */
public class SnsTargetChooserTask extends AsyncTaskWrapper {

    public interface ChooserCallback {
        void onComplete(List<RecordTable.Record> selectedItems);

        void onFailure(Context ctx, RecordTable.Record record);
    }

    private final Context context;
    private final List<RecordTable.Record> records;
    private final ChooserCallback callback;
    private final List<RecordTable.Record> refused = new ArrayList<RecordTable.Record>();

    public SnsTargetChooserTask(Context context, List<RecordTable.Record> records, ChooserCallback callback) {
        // Kept as given, not turned into the application context, because it is handed to
        // onFailure.
        this.context = context;
        this.records = records;
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] params) {
        List<RecordTable.Record> selected = new ArrayList<RecordTable.Record>();
        Set<String> bookIds = new HashSet<String>();
        for (RecordTable.Record record : records) {
            // A record without a book is refused before sending and is reported through onFailure.
            if (record.bookId == null) {
                refused.add(record);
            } else if (bookIds.add(record.bookId)) {
                selected.add(record);
            }
        }
        ReservePoster poster = new ReservePoster(selected, context);
        try {
            poster.sendAll();
        } catch (ApiException e) {
            // no network: the records stay for the next time
        }
        // When items remain after sendAll, the poster's current record is the one reported as
        // failed.
        if (!poster.getItems().isEmpty()) {
            refused.add(poster.getCurrent());
        }
        return poster.getItems();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onPostExecute(Object result) {
        // Every failure is reported before onComplete is called.
        for (RecordTable.Record record : refused) {
            callback.onFailure(context, record);
        }
        callback.onComplete((List<RecordTable.Record>) result);
    }
}
