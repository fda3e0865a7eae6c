/*
 * Adds a single sync step to BookshelfManager that passes the inherited context, shelf table and
 * repository to ReminderScheduler.scheduleTasks.
 */
package jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ReminderScheduler;

public class ExportingDatabase extends BookshelfManager {
    
    public ExportingDatabase(SQLiteDatabase db, Context context) {
        super(db, context);
    }
    
    public void syncBooks() {
        try {
            ReminderScheduler.scheduleTasks(context, shelfTable, bookshelfRepository);
        } catch (IOException e) {
            // Wrapping the checked IOException lets syncBooks declare no throws clause; callers
            // recover the cause through getCause.
            throw new RuntimeException(e);
        }
    }
    
}
