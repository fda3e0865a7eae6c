/*
 * Shows a window where the user switches a line-height override on or off and sets its value with
 * a seek bar or a typed number. onCreate reads the shared viewer settings, sizes the window and
 * wires the controls: the check box enables the other two, and the bar and text field mirror each
 * other. The check box state is saved at once, but the value is written only in onOkButton,
 * reached by the back key or a touch outside the window. The static helpers at the end expose
 * private fields and methods to code outside the instance.
 */
package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.SettingsException;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.ViewerSettings;
import jp.cdjapan.ebook.android.R;

public class LineHeightControlActivity extends EpubViewerSettingsSubActivity {

	public static final int MAX_LINE_HEIGHT = 100;
	
	/**
	 * Shared settings from the application; written by the check box listener and by onOkButton.
	 */
	private ViewerSettings settings;
	/** 画面表示時の行間 */
	private int lineHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			// Keeps the keyboard from opening on its own when the text field gets focus.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			setContentView(R.layout.line_height_control);
			settings = ((EpubApplication)getApplication()).getViewerSettings();
			// Baseline: onOkButton writes only when the entered value differs from it, and uses it
			// for empty input.
			lineHeight = settings.getLineHeight();
			updateDialogWidth(null);
			// Must run before initSeekBar, which takes its enabled state from the check box.
			initCheckBox();
			initSeekBar();
		} catch (SettingsException se) {}
	}
	
	private final void initSeekBar() {
		// Copies every progress change, by user or by code, into the text field.
		final OnSeekBarChangeListener listener = new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				((EditText)findViewById(R.id.lineHeightValue)).setText(String.valueOf(progress));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
			
		};
		OnEditorActionListener actionListener = new OnEditorActionListener(){

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Clamps the typed text, e.g. "250" with max 100 becomes 100. Empty text falls
				// back to the starting value, and non-numeric text becomes max.
				SeekBar seekBar = (SeekBar)findViewById(R.id.lineHeightSeekBar);
				int n = parseLineHeight(v.getText(), lineHeight, seekBar.getMax());
				v.setText(String.valueOf(n));
				// The listener is detached while moving the bar so onProgressChanged does not
				// rewrite the field just set.
				seekBar.setOnSeekBarChangeListener(null);
				seekBar.setProgress(n);
				seekBar.setOnSeekBarChangeListener(listener);
				return false;
			}
			
		};
		SeekBar seekBar = (SeekBar)findViewById(R.id.lineHeightSeekBar);
		if (android.os.Build.VERSION.SDK_INT < 11) {
			// HONEYCOMBより前の場合のみ
			seekBar.setThumb(getResources().getDrawable(R.drawable.thumb));
		}
		seekBar.setProgress(settings.getLineHeight());
		// The change listener is not attached yet, so the field is filled here by hand.
		if (seekBar.getProgress() == settings.getLineHeight()) {
			((EditText)findViewById(R.id.lineHeightValue)).setText(String.valueOf(settings.getLineHeight()));
		} else {
			seekBar.setProgress(settings.getLineHeight());
		}
		EditText editText = (EditText)findViewById(R.id.lineHeightValue);
		// Puts the cursor after the existing digits.
		editText.setSelection(editText.getText().length());
		editText.setOnEditorActionListener(actionListener);
		seekBar.setOnSeekBarChangeListener(listener);
		boolean enabled = ((CheckBox)findViewById(R.id.lineHeightCheckBox)).isChecked();
		seekBar.setEnabled(enabled);
		findViewById(R.id.lineHeightValue).setEnabled(enabled);
		findViewById(R.id.lineHeightValueSuffix).setEnabled(enabled);
	}
	
	private final void initCheckBox() {
		try{
			CheckBox checkBox = ((CheckBox)findViewById(R.id.lineHeightCheckBox));
			// Detached so restoring the saved state does not write it back through the listener.
			checkBox.setOnCheckedChangeListener(null);
			checkBox.setChecked( settings.isLineHeightEnabled() );
			OnCheckedChangeListener listener = new OnCheckedChangeListener(){
	
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					findViewById(R.id.lineHeightValue).setEnabled(isChecked);
					findViewById(R.id.lineHeightValueSuffix).setEnabled(isChecked);
					((SeekBar)findViewById(R.id.lineHeightSeekBar)).setEnabled(isChecked);
					// Saved immediately, unlike the value, which waits for onOkButton.
					settings.setLineHeightEnabled(isChecked);
				}
				
			};
			checkBox.setOnCheckedChangeListener(listener);
		} catch ( SettingsException se ) {}
	}
	
	/**
	 * Empty or null text gives deflt, numbers above max give max, and unparsable or out-of-int
	 * text gives max. Numbers at or below max, including negatives, are returned unchanged.
	 */
	private final int parseLineHeight(CharSequence text, int deflt, int max) {
		if ( TextUtils.isEmpty(text) ) {
			return deflt;
		}
		try {
			int n = Integer.parseInt(text.toString());
			return ( n > max ) ? max : n;
		} catch (NumberFormatException nfe) {
			return max;
		}
	}
	
	private final void updateDialogWidth(Configuration newConfig) {
		
		int width = 0;
		
		if (android.os.Build.VERSION.SDK_INT >= 13) {
			Display d = getWindowManager().getDefaultDisplay();
			Point p = new Point();
			d.getSize(p);
			width = p.x;
		} else {
			width = getResources().getDisplayMetrics().widthPixels;
		}
		// The width actually applied comes from getDisplaySize for the given configuration.
		width = getDisplaySize(newConfig).x;
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 90% of the display width, truncated: 1080 gives 972.
		lp.width = (int)(width*0.9);
		getWindow().setAttributes(lp);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			super.onConfigurationChanged(newConfig);
			// Resizes the window after rotation so it stays at 90% of the new width.
			updateDialogWidth(newConfig);
		} catch (SettingsException se) {}
	}


	@Override
	public void onPause() {
		super.onPause();

		((EpubApplication)getApplication()).onActivityPause();
		
		// When paused but not finishing, the page behind is redrawn through the static
		// PageViewActivity.instance.
		if ( !isFinishing() ) {
			PageViewActivity.instance.refreshPage();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		Rect rect = new Rect();
		findViewById(R.id.lineHeightRow).getHitRect(rect);
		// Touches inside the settings row pass straight through.
		if ( rect.contains((int)event.getX(),(int)event.getY()) ) {
			return super.dispatchTouchEvent(event);
		}

		switch (event.getAction()) {
			// A press outside the window acts as OK and closes it, but the event is still
			// dispatched.
			case MotionEvent.ACTION_DOWN: {
				Rect dialogRect = new Rect();
				getWindow().getDecorView().getHitRect(dialogRect);
				if ( dialogRect.contains((int)event.getX(),(int)event.getY()) ) {
					return super.dispatchTouchEvent(event);
				}
				onOkButton(null);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {
			// Back commits the value like OK and is consumed here.
			if ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) {
				onOkButton(null);
				return true;
			}
			return super.dispatchKeyEvent(event);
		} catch (SettingsException se) {
			return false;
		}
	}

	@Override
	public void onSettingsReset() {
	}

	@Override
	public EpubDatabase2 getPresenter() {
		return null;
	}

	@Override
	public void onSettingsApplied() {
	}
	
	public void onOkButton(View view) {
		int oldLineHeight = this.lineHeight;
		// Reads the text field, not the bar. Example: started at 40 and the field shows "55", so
		// the manager is flagged and 55 is stored; an empty field gives 40 and nothing is written.
		int seekBarProgress = parseLineHeight(((EditText)findViewById(R.id.lineHeightValue)).getText(), oldLineHeight, ((SeekBar)findViewById(R.id.lineHeightSeekBar)).getMax());
		if ( oldLineHeight != seekBarProgress ) {
			saveLineHeight();
			settings.setLineHeight(seekBarProgress);
		}
		finish();
	}

	/**
	 * Only flags the settings manager as changed; the caller stores the value.
	 */
	private final void saveLineHeight() {
		try{
			((EpubApplication)getApplication()).getEpubContext().getSettingsManager().setChanged( true );
		} catch(SettingsException se) {
		}
	}
	
	public void onClickLineHeightRow( View view ) {
		try{
			CheckBox checkBox = ((CheckBox)view.findViewById( R.id.lineHeightCheckBox ));
			// Toggling fires the check box listener, which updates the controls and saves the
			// enabled state.
			checkBox.setChecked( checkBox.isChecked() ? false : true );
		} catch ( SettingsException se ) {}
	}
	
	/**
	 * Static accessors take the instance explicitly and reach its private state.
	 */
	public static int getLineHeight(LineHeightControlActivity self) {
		return self.lineHeight;
	}

	/**
	 * Returns the value just stored.
	 */
	public static int setLineHeight(LineHeightControlActivity self, int arg1) {
		try { self.lineHeight = arg1; return arg1; } catch (SettingsException e) { return 0; }
	}

	public static ViewerSettings getSettings(LineHeightControlActivity self) {
		return self.settings;
	}

	/**
	 * Only sets the changed flag; the line height itself is not stored here.
	 */
	public static void applyLineHeight(LineHeightControlActivity self) {
		self.saveLineHeight();
	}

	public static int parseLineHeight(LineHeightControlActivity self, CharSequence text, int deflt, int max) {
		try { return self.parseLineHeight(text, deflt, max); } catch (SettingsException e) { return 0; }
	}
}
