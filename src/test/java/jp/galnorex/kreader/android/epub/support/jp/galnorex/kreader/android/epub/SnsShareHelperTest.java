package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.widget.crop.CropImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SnsShareHelperTest {

    // Job 21, page image: the crop screen opened with the intent createCropIntent builds; OK saves the
    // framed part to createShareDir's file, whose directory and file names are "": it is the files
    // directory itself, the PNG can't be written there and nothing is shared.
    @Test
    public void cropShareStopsAtTheUnnamedFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File page = new File(app.getCacheDir(), "page.png");
        FileOutputStream out = new FileOutputStream(page);
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        CropImage crop = Robolectric.buildActivity(CropImage.class, SnsShareHelper.createCropIntent(reader,
                Uri.fromFile(page), "Title", null, null, "Book", "p1", 3, null)).setup().get();
        assertFalse(crop.isFinishing());
        assertEquals(app.getFilesDir(), SnsShareHelper.createShareDir(crop));
        ViewGroup buttons = (ViewGroup) ((ViewGroup) Shadows.shadowOf(crop).getContentView()).getChildAt(1);
        buttons.getChildAt(1).performClick(); // OK
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(Shadows.shadowOf(crop).getNextStartedActivity());
    }

    // Job 21, rating text (the end-of-book screen's share button makes this call): the share intent's
    // action and type are "", no app answers it, and the "not found" message is shown.
    @Test
    public void textShareFindsNoApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SnsShareHelper.share(activity, "book1", "", "Author", 4, null, null, null);
        assertEquals(activity.getString(R.string.SNS_COOPERATION_NOT_FOUND_APPLICATION_MESSAGE),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // The post text: the end-of-book template (cooperation) or the detail one, with the title, the page
    // marks (they decode to "") and the message; no message gives "".
    @Test
    public void buildsThePostText() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(app.getString(R.string.SNS_COOPERATION_MESSAGE, "Title", "", "Nice"),
                new SnsShareMessage("Nice", "Title", 3, true, app).formatMessage());
        assertEquals(app.getString(R.string.DETAIL_SNS_COOPERATION_MESSAGE, "Title", "", ""),
                new SnsShareMessage(null, "Title", 0, false, app).formatMessage());
    }

    // The post text is cut to the room left: nothing for no room, whole when it fits.
    @Test
    public void truncatesToTheRoomLeft() {
        assertEquals("", SnsShareHelper.truncateText("", 10));
        assertEquals("", SnsShareHelper.truncateText("abcdef", 0));
        assertEquals("abcdef", SnsShareHelper.truncateText("abcdef", 6));
        assertEquals("abc", SnsShareHelper.truncateText("abcdef", 3));
    }
}
