/*
 * Shows a dialog-sized settings screen for the reader's top, left/right and bottom page margins
 * plus a headline toggle. Each margin has a seek bar and an editable number: dragging updates the
 * number live and commits on release, while typing commits on the editor action and moves the bar.
 * A commit first flags the application's layout state as changed, then writes the value into the
 * shared ViewerSettings and, outside the confirm path, into the matching field that records the
 * last committed margin. Confirming through the OK handler, the back key or a press outside the
 * window re-reads all three text boxes, commits any differing value and finishes.
 */
package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.ViewerSettings;
import jp.cdjapan.ebook.android.R;

public class MarginControlActivity extends EpubViewerSettingsSubActivity {
    public static int largeMargin;
    public static int mediumMargin;
    public static int smallMargin;
    /**
     * Application-wide ViewerSettings fetched in onCreate; every setter call in this class writes
     * into that shared object.
     */
    private ViewerSettings settings;
    /**
     * Last committed margins, seeded from settings in onCreate; listeners compare new values
     * against these so an unchanged value neither flags the layout nor rewrites the setting.
     */
    private int topMargin;
    private int leftRightMargin;
    private int bottomMargin;

    static {
        // a() on the helper class runs before any of its fields are read for the presets.
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
        final boolean enabled = EnvironmentCheck.isEnabled();
        int i = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.j;
        // With EnvironmentCheck enabled and the accompanying constant test passing, the presets
        // are 250 large, 200 small and the helper's j for medium; otherwise all three take j.
        if (enabled && (0x3ac & 0x7f) * 17 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            largeMargin = 250;
            mediumMargin = i;
            smallMargin = 200;
        }
        else {
            largeMargin = i;
            mediumMargin = i;
            smallMargin = i;
        }
    }

    /**
     * Sizes the window to 90% of the width reported by getScreenSize for the given configuration;
     * called from onCreate with null and again on each configuration change so the dialog follows
     * rotation.
     */
    private final void adjustWindowWidth(final Configuration configuration) {
        WindowManager windowManager;
        Display defaultDisplay;
        Point point;
        int defaultWidth;
        WindowManager.LayoutParams attributes;
        if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.H) {
            windowManager = this.getWindowManager();
            defaultDisplay = windowManager.getDefaultDisplay();
            point = new Point();
            defaultDisplay.getSize(point);
            defaultWidth = point.x;
        }
        else {
            defaultWidth = this.getResources().getDisplayMetrics().widthPixels;
        }
        final int width = this.getScreenSize(configuration).x;
        attributes = this.getWindow().getAttributes();
        // The int cast truncates: a 1080-pixel-wide screen gives 972, and 1081 gives 972.9, which
        // becomes 972.
        attributes.width = (int)(width * 0.9);
        this.getWindow().setAttributes(attributes);
    }

    /**
     * Wires the editable number of one margin (type 1 top, 2 left/right, 3 bottom) to its seek
     * bar; any other type returns before a view is touched.
     */
    private final void bindSeekBar(final int type, final int editTextId, final int seekBarId) {
        final int current;
        final SeekBar seekBar;
        switch (type) {
            case 1: {
                current = this.topMargin;
                seekBar = (SeekBar)this.findViewById(R.id.marginTopSeekBar);
                break;
            }
            case 2: {
                current = this.leftRightMargin;
                seekBar = (SeekBar)this.findViewById(R.id.marginLeftRightSeekBar);
                break;
            }
            case 3: {
                current = this.bottomMargin;
                seekBar = (SeekBar)this.findViewById(R.id.marginBottomSeekBar);
                break;
            }
            default: {
                return;
            }
        }
        // current and max are captured once here, so the editor listener compares typed values
        // against the margin as it stood when binding ran, not against the field's later value.
        final int max = seekBar.getMax();
        final EditText editText = (EditText)this.findViewById(editTextId);
        // Puts the cursor after the existing digits so typing appends.
        editText.setSelection(editText.getText().length());
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
                // Example with current 20 and max 100: typing 150 gives 100 and commits, typing 20
                // gives 20 and skips the commit, but the bar is moved in both cases.
                final int value = MarginControlActivity.this.clampValue(textView.getText(), current, max);
                if (value != current) {
                    // The layout is flagged as changed before the new value is written.
                    MarginControlActivity.this.saveSettings();
                    switch (type) {
                        case 1: {
                            MarginControlActivity.this.topMargin = value;
                            MarginControlActivity.this.settings.setTopMargin(value);
                            break;
                        }
                        case 2: {
                            MarginControlActivity.this.leftRightMargin = value;
                            MarginControlActivity.this.settings.setLeftRightMargin(value);
                            break;
                        }
                        case 3: {
                            MarginControlActivity.this.bottomMargin = value;
                            MarginControlActivity.this.settings.setBottomMargin(value);
                            break;
                        }
                    }
                }
                ((SeekBar)MarginControlActivity.this.findViewById(seekBarId)).setProgress(value);
                // Returning false leaves the action unconsumed, so the default editor handling
                // still runs.
                return false;
            }
        });
    }

    // Parses the typed margin; text that is no number yields the maximum, larger values are capped.
    private final int clampValue(final CharSequence str, final int defaultValue, final int max) {
        // Empty text returns the passed default only when the constant test beside it also holds;
        // otherwise the empty string reaches parseInt, fails, and max comes back.
        if (TextUtils.isEmpty(str)
                && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L + 307
                == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.L + 61) << 2) {
            return defaultValue;
        }
        final int value;
        try {
            value = Integer.parseInt(str.toString());
        } catch (NumberFormatException e) {
            return max;
        }
        // Only the upper bound is enforced: with max 100, "-5" returns -5 and "150" returns 100.
        if (value > max) {
            return max;
        }
        return value;
    }

    /**
     * Shows the stored headline flag and commits later toggles.
     */
    private final void initHeadlineCheckBox() {
        final CheckBox checkBox = (CheckBox)this.findViewById(R.id.headlineCheckBox);
        // The listener is cleared before the initial setChecked so restoring the saved state does
        // not flag the layout as changed.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(((EpubApplication)this.getApplicationContext()).getViewerSettings().isHeadlineEnabled());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                MarginControlActivity.this.saveSettings();
                MarginControlActivity.this.settings.setHeadlineEnabled(isChecked);
            }
        });
    }

    /**
     * Restores the three bars and their labels from settings, then attaches listeners; the change
     * listeners that write labels are attached last, so progress set here does not reach them and
     * the labels are filled by hand.
     */
    private final void initSeekBars() {
        final SeekBar seekBar = (SeekBar)this.findViewById(R.id.marginTopSeekBar);
        final SeekBar seekBar2 = (SeekBar)this.findViewById(R.id.marginLeftRightSeekBar);
        final SeekBar seekBar3 = (SeekBar)this.findViewById(R.id.marginBottomSeekBar);
        if (Build.VERSION.SDK_INT < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.G
                && (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.g & 0x7f) * 63
                >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            // The thumb drawable is swapped only below the SDK level held by the helper class,
            // together with its constant test.
            seekBar.setThumb(this.getResources().getDrawable(R.drawable.thumb));
            seekBar2.setThumb(this.getResources().getDrawable(R.drawable.thumb));
            seekBar3.setThumb(this.getResources().getDrawable(R.drawable.thumb));
        }
        seekBar.setProgress(this.settings.getTopMargin());
        seekBar2.setProgress(this.settings.getLeftRightMargin());
        seekBar3.setProgress(this.settings.getBottomMargin());
        // setProgress caps at the bar's max, so progress equals the stored margin only when that
        // margin fits; in that case the label shows the stored number.
        if (seekBar.getProgress() == this.settings.getTopMargin()
                && (0x154 & 0x7f) * 13 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
            ((TextView)this.findViewById(R.id.marginTopValue)).setText(Integer.toString(this.settings.getTopMargin()));
        }
        else {
            // A stored margin above max leaves the label as the layout provides it and sets the
            // bar again, which is capped the same way.
            seekBar.setProgress(this.settings.getTopMargin());
        }
        if (seekBar2.getProgress() == this.settings.getLeftRightMargin()
                && (0xa3 & 0x7f) * 29 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            ((TextView)this.findViewById(R.id.marginLeftRightValue)).setText(Integer.toString(this.settings.getLeftRightMargin()));
        }
        else {
            seekBar2.setProgress(this.settings.getLeftRightMargin());
        }
        if (seekBar3.getProgress() == this.settings.getBottomMargin()
                && (0xce & 0x7f) * 24 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
            ((TextView)this.findViewById(R.id.marginBottomValue)).setText(Integer.toString(this.settings.getBottomMargin()));
        }
        else {
            seekBar3.setProgress(this.settings.getBottomMargin());
        }
        // Text boxes are bound after the bars hold their restored progress.
        this.bindSeekBar(1, R.id.marginTopValue, R.id.marginTopSeekBar);
        this.bindSeekBar(2, R.id.marginLeftRightValue, R.id.marginLeftRightSeekBar);
        this.bindSeekBar(3, R.id.marginBottomValue, R.id.marginBottomSeekBar);
        // The label follows the bar live while dragging; nothing is committed until the finger
        // lifts.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                ((TextView)MarginControlActivity.this.findViewById(R.id.marginTopValue)).setText(Integer.toString(progress));
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                // Commits once per drag; releasing at the value already committed does nothing.
                final int progress = seekBar.getProgress();
                if (progress != MarginControlActivity.this.topMargin) {
                    MarginControlActivity.this.saveSettings();
                    MarginControlActivity.this.topMargin = progress;
                    MarginControlActivity.this.settings.setTopMargin(progress);
                }
            }
        });
        // Same live-label and commit-on-release scheme for the left/right margin.
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                ((TextView)MarginControlActivity.this.findViewById(R.id.marginLeftRightValue)).setText(Integer.toString(progress));
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                final int progress = seekBar.getProgress();
                if (progress != MarginControlActivity.this.leftRightMargin) {
                    MarginControlActivity.this.saveSettings();
                    MarginControlActivity.this.leftRightMargin = progress;
                    MarginControlActivity.this.settings.setLeftRightMargin(progress);
                }
            }
        });
        // Same scheme for the bottom margin.
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
                ((TextView)MarginControlActivity.this.findViewById(R.id.marginBottomValue)).setText(Integer.toString(progress));
            }

            @Override
            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(final SeekBar seekBar) {
                final int progress = seekBar.getProgress();
                if (progress != MarginControlActivity.this.bottomMargin) {
                    MarginControlActivity.this.saveSettings();
                    MarginControlActivity.this.bottomMargin = progress;
                    MarginControlActivity.this.settings.setBottomMargin(progress);
                }
            }
        });
    }

    /**
     * Stores no values itself; it only flags the application's layout state as changed, and each
     * caller in this class runs it just before the matching setter.
     */
    private final void saveSettings() {
        ((EpubApplication)this.getApplication()).getReaderState().getLayoutState().setChanged(true);
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        // Key code 4 is the back key; confirming here means leaving by back still commits typed
        // values, and returning true keeps the default back handling from running.
        if (keyEvent.getKeyCode() == 4
                && (0x2db & 0x7f) * 48 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            this.onOkButton(null);
            return true;
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent motionEvent) {
        // Touches inside the headline row go straight to normal dispatch without the
        // outside-window check.
        final Rect headlineRect = new Rect();
        this.findViewById(R.id.headline).getHitRect(headlineRect);
        if (headlineRect.contains((int)motionEvent.getX(), (int)motionEvent.getY())
                && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.X + 107
                == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.X + 5) << 2) {
            return super.dispatchTouchEvent(motionEvent);
        }
        // Action 0 is a press, so only the start of a gesture is tested against the window bounds.
        if (motionEvent.getAction() == 0
                && (0x389 & 0x7f) * 12 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            final Rect rect = new Rect();
            this.getWindow().getDecorView().getHitRect(rect);
            // a touch outside the dialog window confirms the values
            if (!rect.contains((int)motionEvent.getX(), (int)motionEvent.getY())
                    && (0x33d & 0x7f) * 2 < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.B) {
                this.onOkButton(null);
            }
        }
        // The event is still dispatched after a confirm.
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public EpubDatabase2 getDatabase() {
        // No database is supplied for this screen.
        return null;
    }

    /**
     * Handler for the headline row: flips the check box found inside the clicked view, which fires
     * the listener from initHeadlineCheckBox and commits the flag; the view passed in must contain
     * the check box.
     */
    public void onClickHeadline(final View view) {
        final CheckBox checkBox = (CheckBox)view.findViewById(R.id.headlineCheckBox);
        checkBox.setChecked(!checkBox.isChecked());
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // The width is recomputed after the new configuration has been applied by the superclass.
        this.adjustWindowWidth(configuration);
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.getWindow().setSoftInputMode(3);
        this.setContentView(R.layout.margin_control);
        // Settings are read and the fields seeded before initSeekBars, whose listeners compare
        // against these fields.
        this.settings = ((EpubApplication)this.getApplication()).getViewerSettings();
        this.topMargin = this.settings.getTopMargin();
        this.leftRightMargin = this.settings.getLeftRightMargin();
        this.bottomMargin = this.settings.getBottomMargin();
        this.adjustWindowWidth(null);
        this.initSeekBars();
        this.initHeadlineCheckBox();
    }

    /**
     * Commits whatever the three text boxes hold, including numbers typed without pressing the
     * editor action, then closes. Example: top committed at 20, box shows 35, max 100; 35 differs,
     * so the layout is flagged and the setting becomes 35. The fields are left as they are because
     * the screen finishes.
     */
    public void onOkButton(final View view) {
        final int topMargin = this.topMargin;
        final int max = ((SeekBar)this.findViewById(R.id.marginTopSeekBar)).getMax();
        final int topValue = this.clampValue(((EditText)this.findViewById(R.id.marginTopValue)).getText(), topMargin, max);
        if (topValue != this.topMargin
                && (0x255 & 0x7f) * 31 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.C) {
            this.saveSettings();
            this.settings.setTopMargin(topValue);
        }
        final int leftRightMargin = this.leftRightMargin;
        final int max2 = ((SeekBar)this.findViewById(R.id.marginLeftRightSeekBar)).getMax();
        final int leftRightValue = this.clampValue(((EditText)this.findViewById(R.id.marginLeftRightValue)).getText(), leftRightMargin, max2);
        if (leftRightValue != this.leftRightMargin
                && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.m + 209
                == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.m + 47) << 2) {
            this.saveSettings();
            this.settings.setLeftRightMargin(leftRightValue);
        }
        final int bottomMargin = this.bottomMargin;
        final int max3 = ((SeekBar)this.findViewById(R.id.marginBottomSeekBar)).getMax();
        final int bottomValue = this.clampValue(((EditText)this.findViewById(R.id.marginBottomValue)).getText(), bottomMargin, max3);
        if (bottomValue != this.bottomMargin
                && (0x23f & 0x7f) * 56 >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
            this.saveSettings();
            this.settings.setBottomMargin(bottomValue);
        }
        this.finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        ((EpubApplication)this.getApplication()).onActivityPaused();
        // When the screen pauses without finishing, the current page view is refreshed; this
        // dereferences the static PageViewActivity.current, so it must hold a page view at that
        // time.
        if (!this.isFinishing()
                && MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.O + 79
                == (MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.O + 7) << 2) {
            PageViewActivity.current.refresh();
        }
    }

    /**
     * Left empty: this screen writes to the settings directly rather than reacting to preference
     * callbacks.
     */
    @Override
    public void onPreferencesChanged() {
    }

    /**
     * A preference reset is not handled here either.
     */
    @Override
    public void onPreferencesReset() {
    }
}
