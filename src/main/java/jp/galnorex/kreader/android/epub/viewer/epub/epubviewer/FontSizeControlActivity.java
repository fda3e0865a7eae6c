package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.cdjapan.ebook.android.R;

/**
 * Fine tuning of the font size (in percent of the book's size), with a seek bar and a typed value.
 */
public class FontSizeControlActivity extends EpubViewerSettingsSubActivity {
    public static final String fontSizeUnit = "%";
    public static final String valueSeparator = "\u2192";
    public static final int minFontSize = 50;
    public static final int maxFontSize = 300;

    private SeekBar seekBar;
    private EditText valueText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The keyboard stays down when the dialog opens, until the value field is tapped.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.fontsize_control);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The width is 90% of the full display. A null configuration skips the multi-window size.
        lp.width = (int) (getDisplaySize(null).x * 0.9);
        getWindow().setAttributes(lp);

        int fontSize = ((EpubApplication) getApplication()).getSetting().getFontSize();
        seekBar = (SeekBar) findViewById(R.id.fontSizeSeekBar);
        valueText = (EditText) findViewById(R.id.fontSizeValue);
        ((TextView) findViewById(R.id.fontSizeValueSuffix)).setText(fontSizeUnit);
        // Progress is offset by minFontSize. The bar runs 0 to 250, and progress 50 means 100%.
        seekBar.setMax(maxFontSize - minFontSize);
        // SeekBar clamps a stored size outside 50 to 300, while the text still shows the stored
        // value.
        seekBar.setProgress(fontSize - minFontSize);
        valueText.setText(String.valueOf(fontSize));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user moves rewrite the text, so setProgress from a typed value leaves the
                // typed text alone.
                if (fromUser) {
                    valueText.setText(String.valueOf(progress + minFontSize));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        valueText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                // The typed value is clamped and written back, so 400 shows as 300 and the bar
                // goes to its end.
                int value = parseFontSize(view.getText());
                view.setText(String.valueOf(value));
                seekBar.setProgress(value - minFontSize);
                // Returning false leaves the action unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
    }

    // typed values are kept within the limits; no number keeps the seek bar's value
    private int parseFontSize(CharSequence text) {
        int value;
        try {
            value = TextUtils.isEmpty(text) ? seekBar.getProgress() + minFontSize : Integer.parseInt(text.toString());
        } catch (NumberFormatException e) {
            value = seekBar.getProgress() + minFontSize;
        }
        // For example, 20 becomes 50 and 999 becomes 300. Text beyond int range fails to parse and
        // keeps the bar's value.
        return Math.max(minFontSize, Math.min(maxFontSize, value));
    }

    /**
     * The size is saved from the text, not the bar, so a typed value not yet confirmed still
     * counts. The back key calls this with a null view.
     */
    public void onOkButton(View view) {
        EpubApplication application = (EpubApplication) getApplication();
        application.getSetting().setFontSize(parseFontSize(valueText.getText()));
        application.saveSetting();
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back saves like OK. Consuming the key-up keeps the default back handling, which acts on
        // key-up, from running. The key-down still goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            onOkButton(null);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
