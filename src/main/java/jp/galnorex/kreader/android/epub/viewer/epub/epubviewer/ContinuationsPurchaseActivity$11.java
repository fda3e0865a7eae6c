package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import jp.cdjapan.ebook.android.R;

// Shows an item row as pressed while it is touched; the click itself goes on.
public class ContinuationsPurchaseActivity$11 implements View.OnTouchListener {
    private final ContinuationsPurchaseActivity activity;
    private final ViewGroup child;

    public ContinuationsPurchaseActivity$11(ContinuationsPurchaseActivity activity, ViewGroup child) {
        this.activity = activity;
        this.child = child;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                child.setBackgroundColor(activity.getResources().getColor(R.color.gray));
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL is handled too, so a touch taken over by scrolling doesn't leave the row
            // gray.
            case MotionEvent.ACTION_CANCEL:
                child.setBackgroundColor(Color.TRANSPARENT);
                break;
        }
        // Returning false leaves the event unconsumed, so the row's click listener still fires.
        return false;
    }
}
