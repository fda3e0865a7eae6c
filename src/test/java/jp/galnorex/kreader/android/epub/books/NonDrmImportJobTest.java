package jp.galnorex.kreader.android.epub.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import jp.cdjapan.ebook.android.R;

/** Job 24: the import screen and its storage choice open; the import itself stops at the "" names. */
@RunWith(RobolectricTestRunner.class)
public class NonDrmImportJobTest {

    @Test
    public void importStopsAtTheUriSchemeNames() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File epub = new File(app.getCacheDir(), "plain.epub");
        new FileOutputStream(epub).close();
        // "file" and "content" decode to "": no scheme matches, nothing reaches the library folder
        assertFalse(NonDrmBookListActivity.importBookFromUri(app, Uri.fromFile(epub)));
        assertFalse(new File(app.getExternalFilesDir(null), epub.getName()).exists());

        // the open-book extras both decode to the key "": the book id cannot come with the flag
        Intent open = new Intent(app, NonDrmBookListActivity.class).putExtra("", true);
        NonDrmBookListActivity screen = Robolectric.buildActivity(NonDrmBookListActivity.class, open).setup().get();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());

        Shadows.shadowOf(screen).clickMenuItem(R.id.save);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(CustomStorage4Activity.class.getName(), next.getComponent().getClassName());
        CustomStorage4Activity storage = Robolectric.buildActivity(CustomStorage4Activity.class, next).setup().get();
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(),
                ((TextView) storage.findViewById(R.id.StoragePathText)).getText().toString());
    }
}
