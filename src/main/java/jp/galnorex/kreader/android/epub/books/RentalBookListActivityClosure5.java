/*
 * Supplies a dialog click listener that takes no action for any button.
 */
package jp.galnorex.kreader.android.epub.books;

import android.content.DialogInterface;

public class RentalBookListActivityClosure5 implements DialogInterface.OnClickListener {

    public RentalBookListActivityClosure5() {
    }

    /**
     * Both arguments are ignored, so every button index behaves alike.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
