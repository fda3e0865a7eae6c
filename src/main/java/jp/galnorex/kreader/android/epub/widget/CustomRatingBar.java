/*
 * A RatingBar that sets a whole-star rating from where the finger lifts. If that star count equals
 * the progress captured at touch-down, it clears the rating to zero instead. Every touch event is
 * consumed.
 */
package jp.galnorex.kreader.android.epub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.RatingBar;

public class CustomRatingBar extends RatingBar {
	/**
	 * Progress recorded on ACTION_DOWN; ACTION_UP compares the computed star count against it.
	 */
	public int pressedProgress;

	public CustomRatingBar(Context context, AttributeSet attrs) {
		super(context, attrs);	
	}
	
	public CustomRatingBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);	
	}
	
	public CustomRatingBar(Context context) {
		super(context);	
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			pressedProgress=getProgress();
			setPressed(true);
			break;
		case MotionEvent.ACTION_UP:
			 float touchPositionX = event.getX();
	         float width = getWidth();
	         // The width is split into five equal slices, so on a 500-pixel bar a lift at x=230
	         // gives 2.3. This is truncated and one is added to make 3 stars, while a lift left of
	         // the bar gives 0.
	         float progress = touchPositionX / width * 5;
	         int mProgress = (progress >= 0 ? (int) progress+1 : 0);
	         
	         if(mProgress == pressedProgress){
	              // If the new setting for this touch is the bar they were on, just reset it to 0 -- otherwise let it be.
		         mProgress = 0;
	         }
	         setRating(mProgress );
	         setPressed(false);
			break;
		case MotionEvent.ACTION_MOVE:
			ViewParent p = getParent();
			// Keeps a scrolling parent from taking over the gesture, so the ACTION_UP still
			// arrives here.
			if(p != null) p.requestDisallowInterceptTouchEvent (true);
			break;
		case MotionEvent.ACTION_CANCEL:
			setPressed(false);
			break;
		}
		
		return true;

	}

}
