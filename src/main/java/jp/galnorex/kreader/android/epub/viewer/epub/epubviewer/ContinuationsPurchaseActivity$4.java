package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.widget.RatingBar;

// Stores the rating the user gives the series.
public class ContinuationsPurchaseActivity$4 implements RatingBar.OnRatingBarChangeListener {
    private final ContinuationsPurchaseActivity activity;

    public ContinuationsPurchaseActivity$4(ContinuationsPurchaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // The cast drops the fraction, so 3.5 stars stores 3. This runs for changes made in code
        // as well as by the user.
        ContinuationsPurchaseActivity.getRatingDao(activity).setRating(
                ContinuationsPurchaseActivity.getSeriesBookId(activity), (int) rating);
    }
}
