package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.ShelfTests;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.CredentialRequestClient;
import jp.galnorex.kreader.android.epub.widget.crop.CropImage;
import jp.galnorex.kreader.stubs.StoreServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SnsShareHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void installSharingApp() throws Exception {
        installSharingApp(app);
    }

    // an app on the device that takes shared texts and images
    public static void installSharingApp(Context app) throws Exception {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        ComponentName twitter = new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity");
        // The activity is registered before its filter is attached. This static helper is shared
        // so other tests can install the same receiver into their own context.
        Shadows.shadowOf(app.getPackageManager()).addActivityIfNotPresent(twitter);
        Shadows.shadowOf(app.getPackageManager()).addIntentFilterForActivity(twitter, filter);
    }

    private static Intent chooserIntent(int which) {
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser lists ShareChooserItem entries. Index 0 is the only app that the @Before
        // method installs.
        return ((ShareChooser.ShareChooserItem) chooser.getListView().getAdapter().getItem(which)).intent;
    }

    // Job 21, page image: the crop screen opened with the intent createCropIntent builds; OK saves the
    // framed part (60% of the page each way) to createShareDir's file and offers the sharing apps the
    // picture file it goes to. The chosen app: the share is posted to the store (PostRequest) and the
    // framed part copied to that picture file; entering it in MediaStore with its path (_data) stops,
    // as Android 10 and later refuse it.
    @Test
    public void croppedPageIsPostedAndSaved() throws Exception {
        StoreServer server = StoreServer.start();
        server.addAccount("reader", "secret");
        CredentialRequestClient.submitCredentials("reader", "secret", app);
        File page = new File(app.getCacheDir(), "page.png");
        FileOutputStream out = new FileOutputStream(page);
        // The page is 40×60 so that 60% of it each way gives whole pixels: 24×36.
        Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The storage state is set before the crop screen is built, so setup sees the storage as
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity reader = Robolectric.buildActivity(Activity.class).setup().get();
        CropImage crop = Robolectric.buildActivity(CropImage.class, SnsShareHelper.createCropIntent(reader,
                Uri.fromFile(page), "Title", null, null, "Book", "p1", 3, null)).setup().get();
        // This depends on the crop layout: child 1 of the content view is the button bar, and
        // child 1 of the bar is OK. Reordering the layout makes this click a different button.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) Shadows.shadowOf(crop).getContentView()).getChildAt(1);
        buttons.getChildAt(1).performClick(); // OK
        // The file returned lies under the app's files directory, not on external storage.
        assertEquals(new File(app.getFilesDir(), "share/share.png"), SnsShareHelper.createShareDir(crop));
        Intent intent = chooserIntent(0);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.twitter.android", intent.getPackage());
        // The URI is read from the offered intent before choosing. It is decoded at the end to
        // check the copy.
        Uri picture = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        try {
            // Waits up to 200 × 25 ms = 5 s for the background work. The exception surfaces
            // through idleMainLooper. Running out of time means the MediaStore insert did not
            // throw.
            for (int i = 0; i < 200; i++) {
                ShadowLooper.idleMainLooper();
                Thread.sleep(25);
            }
            fail("entered in MediaStore");
        } catch (IllegalArgumentException e) {
            // The exception only counts if it came from insertImageToMediaStore, not from an
            // earlier step.
            ShelfTests.assertThrownIn(e, SnsShareHelper.class, "insertImageToMediaStore");
        }
        // The post still reaches the store, exactly once, although the MediaStore step threw.
        assertEquals(1, server.sharePosts().size());
        Bitmap saved = BitmapFactory.decodeFile(picture.getPath());
        // 60% of 40×60 is 24×36.
        assertEquals(24, saved.getWidth());
        assertEquals(36, saved.getHeight());
    }

    // No app takes the share: the "not found" message is shown.
    @Test
    public void noSharingAppIsReported() {
        // Removes the one app that the @Before method installed, so nothing resolves the share.
        Shadows.shadowOf(app.getPackageManager()).removeActivity(
                new ComponentName("com.twitter.android", "com.twitter.composer.ComposerActivity"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SnsShareHelper.share(activity, "book1", "", "Author", 4, null, null, null);
        assertEquals(activity.getString(R.string.SNS_COOPERATION_NOT_FOUND_APPLICATION_MESSAGE),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // The post text: the end-of-book template (cooperation) or the detail one, with the title, the page
    // marks and the message; no message gives "".
    @Test
    public void buildsThePostText() {
        // The arguments are the title, the page marks ("" here) and the message.
        assertEquals(app.getString(R.string.SNS_COOPERATION_MESSAGE, "Title", "", "Nice"),
                new SnsShareMessage("Nice", "Title", 3, true, app).formatMessage());
        // A null message and page 0 give "" in both the page-marks and message slots.
        assertEquals(app.getString(R.string.DETAIL_SNS_COOPERATION_MESSAGE, "Title", "", ""),
                new SnsShareMessage(null, "Title", 0, false, app).formatMessage());
    }

    // The post text is cut to the room left: nothing for no room, whole when it fits.
    @Test
    public void truncatesToTheRoomLeft() {
        assertEquals("", SnsShareHelper.truncateText("", 10));
        assertEquals("", SnsShareHelper.truncateText("abcdef", 0));
        // A length equal to the limit keeps the whole text.
        assertEquals("abcdef", SnsShareHelper.truncateText("abcdef", 6));
        // Cuts to the first three characters.
        assertEquals("abc", SnsShareHelper.truncateText("abcdef", 3));
    }
}
