/*
 * Shows a book's cover in a full-screen, untitled dialog built around an ImageView. While the
 * dialog is open, each configuration change on the view stores the new orientation in the book's
 * profile, reads whether the submenu is visible for that orientation, refreshes the activity's
 * save panel with that flag and then saves the profile. Dismissing the dialog recycles the view's
 * bitmap. An ImageLoadException2 thrown while the dialog is being built or shown is swallowed.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.cdjapan.ebook.android.R;

/**
 * Class that handles cover image.
 */
public class CoverDialogHelper {

    /**
     * Shows cover image by a pop-up.
     *
     * @param ctx   Context
     * @param book  Book
     */
    public static void showCover(final Context ctx, final BookFileInfo book) {
        try {
            final Dialog dlg = new Dialog(ctx, android.R.style.Theme_NoTitleBar_Fullscreen);
            final ImageView cover = new ImageView(ctx) {
                protected void onConfigurationChanged(android.content.res.Configuration newConfig) {
                    // A new profile manager is made on each change, and the profile is saved only
                    // after the panel update below.
                    BookProfileManager profileManager = new BookProfileManager(book, ctx);
                    profileManager.updateProfileOrientation(newConfig.orientation);
                    // The landscape flag comes from the new configuration rather than from the
                    // activity's current state.
                    Config config = Config.getDefalutConfig(ctx, false, newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE, true);
                    boolean isSubmenuVisible = config.getBoolean(Config.SETTING_KEY_SUBMENU_VISIBLE, false);
                    // ctx must be an Activity or this cast throws, and the layout may lack the
                    // panel, which is why the null check follows.
                    SaveStatePanelView sspv = (SaveStatePanelView) ((Activity) ctx).findViewById(R.id.save_panel);
                    if (sspv != null)
                        sspv.update(isSubmenuVisible);
                    profileManager.saveProfile();
                };
            };
            cover.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            dlg.setOnDismissListener(new Dialog.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Assumes any drawable on the view is a BitmapDrawable. Recycling frees its
                    // pixels, so the bitmap can't be drawn after dismissal.
                    Drawable d = cover.getDrawable();
                    if (d != null) {
                        Bitmap bmp = ((BitmapDrawable) d).getBitmap();
                        if (bmp != null) {
                            bmp.recycle();
                        }
                    }
                }
            });
            dlg.setContentView(cover);
            dlg.show();
        }
        catch (ImageLoadException2 e) {
        }
    }
}
