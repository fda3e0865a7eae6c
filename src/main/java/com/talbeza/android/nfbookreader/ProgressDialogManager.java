package com.talbeza.android.nfbookreader;

public interface ProgressDialogManager {
    /**
     * Each situation lets the dialog choose its own title and message.
     */
    enum Situation {BOOK_CREATION, DRAWING_CURRENT, DRAWING_NEIGHBOR};

    /**
     * @param progressSituation Situation for switching Title and Message.
     */
    public void showProgressDialog(Situation progressSituation);
    /**
     * Remove the progress dialog.
     */
    public void dismissProgressDialog();
}
