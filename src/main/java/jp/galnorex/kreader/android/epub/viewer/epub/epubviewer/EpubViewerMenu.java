/*
 * A custom LinearLayout that inflates the EPUB viewer's menu, binds its buttons and seek bars to
 * the hosting PageViewActivity, and reflects reader settings and audio playback state in its
 * widgets. Every lookup of the activity casts this view's Context, so the menu only works when it
 * is created inside a PageViewActivity. Reader settings are read from and written to
 * EpubApplication's setting object, and font size changes are saved at once with saveSetting. The
 * activity drives the menu back through public show, hide and refresh methods. Those methods
 * toggle widget visibility and keep two conflict flags that share the conflict-icon logic.
 */
package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talbeza.android.nfbookreader.PageNoManager;
import com.talbeza.util.epub.PageProgressionDirection;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.UrlBuilder;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.ViewerException;
import jp.cdjapan.ebook.android.R;

public class EpubViewerMenu extends LinearLayout {

	/**
	 * Set by showMarkConflict and cleared by hideMarkConflict; while true, hideConflictIcon
	 * refuses to hide either conflict icon.
	 */
	private boolean markConflict;
	/**
	 * Records the enabled state given to setMediaPlayerEnabled; setMediaPlayerMenuVisible reads
	 * it, and when it is false the player menu stays GONE whatever that method is passed.
	 */
	private boolean mediaPlayerVisible = false;
	private boolean stickyConflict;
	/**
	 * Holds the last user-dragged reading position stored by setCurrentProgress; nothing shown
	 * here reads it back.
	 */
	private int progress = 0;

	public EpubViewerMenu(Context context) {
		super(context);
		this.initViews();
	}

	public EpubViewerMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initViews();
	}

	/**
	 * Stores the value on the given menu and returns it unchanged, so a caller can chain the
	 * result; the catch path yields 0.
	 */
	public static int setCurrentProgress(EpubViewerMenu menu, int newProgress) {
		try {
			menu.progress = newProgress;
			return newProgress;
		} catch (ViewerException e) {
			return 0;
		}
	}

	/**
	 * Chooses the progress drawable from the book's page progression direction, so the filled side
	 * of the bar matches reading order; initReadingSeekBar sets the numeric range separately.
	 */
	private final void refreshSeekBar() {
		SeekBar bar = (SeekBar) this.findViewById(R.id.seekBar);
		if (this.getPageViewActivity().getBookView().getPageProgressionDirection()
				== PageProgressionDirection.LEFT_TO_RIGHT) {
			bar.setProgressDrawable(this.getResources().getDrawable(R.drawable.left_to_right_book_seekbar));
		}
		else {
			bar.setProgressDrawable(this.getResources().getDrawable(R.drawable.right_to_left_book_seekbar));
		}

		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			bar.setThumb(this.getResources().getDrawable(R.drawable.thumb));
		}

		// Re-setting the progress and nudging the layout forces the new drawable to be redrawn
		int currentProgress = bar.getProgress();
		bar.setProgress(0);
		bar.setProgress(currentProgress);
		bar.layout(bar.getLeft() - 1, bar.getTop(), bar.getRight(), bar.getBottom());
		bar.layout(bar.getLeft() + 1, bar.getTop(), bar.getRight(), bar.getBottom());
	}

	/**
	 * Order matters: the layout must be inflated into this view before any findViewById call
	 * below, or every lookup returns null.
	 */
	private final void initViews() {
		try {
			this.inflate(this.getContext(), R.layout.epub_viewer_menu, this);
			this.bindButtons();
			this.updateLinkBackButton();
			this.initScreenOrientationCheckBox();
			this.initFontSizeSeekBar();

			PageViewActivity activity = getPageViewActivity();
			EpubApplication epub = (EpubApplication) activity.getApplication();
			boolean tuningEnable = epub.getSetting().isFontSizeTuningEnabled();

			// Passes false for isHorizontal, so at construction the font size tuning row follows
			// the setting alone; setFontSizeTuningVisible can later hide it for horizontal
			// layouts.
			this.setFontSizeTuningVisible(tuningEnable, false);

			this.setMediaPlayerEnabled(((EpubApplication) this.getPageViewActivity().getApplication()).getSetting().isMediaPlayerEnabled());
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Casts the hosting Context; every activity call in this class goes through here, so the menu
	 * must be inflated with a PageViewActivity as its context.
	 */
	private final PageViewActivity getPageViewActivity() {
		try {
			return (PageViewActivity) this.getContext();
		}
		catch(ViewerException e) {
			return null;
		}
	}

	public static void handleLinkBack(EpubViewerMenu menu, View view) {
		try {
			menu.openCurrentUri(view);
		}
		catch(ViewerException e) {
		}
	}

	private final void showIcon(int iconId) {
		try {
			((ImageView) this.findViewById(iconId)).setVisibility(View.VISIBLE);
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Disables the font size bar at once and queues a task to re-enable it, so the bar stays
	 * disabled until the messages already queued on this thread's looper have run.
	 */
	private final void postFontSizeSeekBarEnable() {
		try {
			final SeekBar bar = (SeekBar) this.findViewById(R.id.fontSizeSeekBar);
			bar.setEnabled(false);
			Runnable enableTask = new Runnable(){
				public void run() {
					bar.setEnabled(true);
				}
			};
			// A zero delay still defers the task to a later turn of the looper; it never runs
			// synchronously inside this call.
			new Handler().postDelayed(enableTask, 0L);
		}
		catch(ViewerException e) {
		}
	}

	//Bridge method
	public static void postFontSizeSeekBarEnableFor(EpubViewerMenu menu) {
		menu.postFontSizeSeekBarEnable();
	}

	/**
	 * Maps page numbers to bar positions from 0 to pageCount - 1, offset by the minimum page
	 * number and mirrored for books that do not read left to right.
	 */
	private final void initReadingSeekBar() {
		try {
			SeekBar bar = (SeekBar) this.findViewById(R.id.seekBar);
			PageNoManager pageNoManager = this.getPageViewActivity().getBookView()
					.getPageNoManager();
			// For a 10-page book the bar max is 9, giving one position per page.
			bar.setMax(pageNoManager.getPageCount() - 1 - 0);

			if (this.getPageViewActivity().getBookView().getPageProgressionDirection() ==
					PageProgressionDirection.LEFT_TO_RIGHT) {
				bar.setProgress(this.getPageViewActivity().getBookView().getCurrentPageNo() - pageNoManager.getMinPageNo());
			}
			else {
				// Mirrored mapping: with max 9, minimum page 1 and current page 3, a right-to-left
				// book gets progress 9 - 3 + 1 = 7, while left to right gets 3 - 1 = 2.
				bar.setProgress(bar.getMax() - this.getPageViewActivity().getBookView()
						.getCurrentPageNo() + pageNoManager.getMinPageNo());
			}

			bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
					// Only drags by the user are recorded; programmatic setProgress calls, such as
					// the ones in refreshSeekBar, are ignored.
					if (fromUser) {
						EpubViewerMenu.setCurrentProgress(EpubViewerMenu.this, newProgress);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Opens the activity's stored link-back URI in the book view, then clears it so the same link
	 * is not reused.
	 */
	private final void openCurrentUri(View view) {
		try {
			this.getPageViewActivity().getBookView().openURI(this.getPageViewActivity().getLinkBackUri());
			this.getPageViewActivity().setLinkBackUri(null);
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * The conflict icons share one rule: an icon is hidden only when neither the sticky nor the
	 * mark conflict flag is set, so clearing one flag while the other is still set leaves the icon
	 * visible.
	 */
	private final void hideConflictIcon(int iconId) {
		if (!this.stickyConflict && !this.markConflict) {
			((ImageView) this.findViewById(iconId)).setVisibility(View.GONE);
		}
	}

	/**
	 * Builds an AlertDialog for typing a font size directly; the OK handler saves the value, and
	 * Cancel closes the dialog without changing anything.
	 */
	private final void showFontSizeDialog() {
		try {
			final View dialogView = LayoutInflater.from(this.getPageViewActivity())
					.inflate(R.layout.fontsize_control_small, null);

			// The old-value label is the size, the unit, a space, the separator and a space; for
			// size 16 it reads "16", then the unit, then " ", the separator and " ".
			int fontSize = ((EpubApplication) this.getPageViewActivity().getApplication()).getSetting().getFontSize();
			((TextView) dialogView.findViewById(R.id.oldValue))
					.setText(new StringBuilder(String.valueOf(fontSize))
							.append(new StringBuilder(FontSizeControlActivity.fontSizeUnit)
									.append(" ")
									.append(FontSizeControlActivity.valueSeparator)
									.append(" ")
									.toString())
							.toString());

			((TextView) dialogView.findViewById(R.id.newValueSuffix))
					.setText(FontSizeControlActivity.fontSizeUnit);

			final EditText newValueText = (EditText) dialogView.findViewById(R.id.newValue);
			newValueText.setText(String.valueOf(fontSize));
			// Puts the cursor after the prefilled digits, for example at index 2 for "16", so
			// typing appends to the current value.
			newValueText.setSelection(String.valueOf(fontSize).length());

			AlertDialog.Builder builder = new AlertDialog.Builder(this.getPageViewActivity());
			builder.setView(dialogView);
			builder.setCancelable(true);
			builder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					int newFontSize = 0;

					try {
						// Text that does not parse as an int, including an empty field, makes the
						// handler return without touching the setting.
						newFontSize = Integer.parseInt(newValueText.getText().toString());
					} catch (NumberFormatException e) {
						return;
					}
					((EpubApplication) EpubViewerMenu.getPageViewActivityOf(EpubViewerMenu.this).getApplication()).getSetting().setFontSize(newFontSize);
					((EpubApplication) EpubViewerMenu.getPageViewActivityOf(EpubViewerMenu.this).getApplication()).saveSetting();
				}
			});
			builder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			});
			final AlertDialog dialog = builder.create();
			dialog.setOnShowListener(new DialogInterface.OnShowListener() {
				public void onShow(DialogInterface shownDialog) {
					newValueText.requestFocus();
					// Show the soft keyboard for the input field
					((AlertDialog) shownDialog).getWindow().setSoftInputMode(4);
				}
			});
			dialog.show();
		}
		catch(ViewerException e) {
		}
	}

	//Bridge method
	public static void showFontSizeDialogFor(EpubViewerMenu menu) {
		menu.showFontSizeDialog();
	}

	public static PageViewActivity getPageViewActivityOf(EpubViewerMenu menu) {
		return menu.getPageViewActivity();
	}

	/**
	 * Wires every menu control to this class or to the activity; it must run after inflation
	 * because each findViewById here is dereferenced immediately.
	 */
	private final void bindButtons() {
		try {
			this.findViewById(R.id.helpButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					EpubViewerMenu.this.openHelpPage(view);
				}
			});
			this.findViewById(R.id.contentsButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					EpubViewerMenu.this.onContentsClick(view);
				}
			});
			this.findViewById(R.id.stickyButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					EpubViewerMenu.this.onStickyClick(view);
				}
			});
			this.findViewById(R.id.markButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					EpubViewerMenu.this.getPageViewActivity().openMenuPage(4);
				}
			});
			this.findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					EpubViewerMenu.this.onSettingsClick(view);
				}
			});
			this.findViewById(R.id.linkBackButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					EpubViewerMenu.handleLinkBack(EpubViewerMenu.this, view);
				}
			});

			this.findViewById(R.id.fontSizeTuningTextArea).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					EpubViewerMenu.this.getPageViewActivity().openMenuPage(5);
				}
			});

			this.findViewById(R.id.screenOrientationTextArea).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					EpubViewerMenu.this.getPageViewActivity().openMenuPage(6);
				}
			});

			this.findViewById(R.id.fontSizeValue).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					EpubViewerMenu.showFontSizeDialogFor(EpubViewerMenu.this);
				}
			});

			this.findViewById(R.id.mediaPlayerMenuCloseButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					EpubViewerMenu.this.getPageViewActivity().closeMediaPlayer();
				}
			});

			this.findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					EpubViewerMenu.this.getPageViewActivity().playAudio();
				}
			});

			this.findViewById(R.id.pauseButton).setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					EpubViewerMenu.this.getPageViewActivity().pauseAudio();
				}
			});

			((SeekBar) this.findViewById(R.id.audioTrackBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int newProgress, boolean fromUser) {
					if (fromUser) {
						// Passes the bar position to seekAudio multiplied by 1000, so position 42
						// becomes 42000.
						EpubViewerMenu.this.getPageViewActivity().seekAudio(newProgress * 1000);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
			});
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Disables both the button and its image view, so the icon shows a disabled state together
	 * with the button.
	 */
	public void disableMarkButton() {
		try {
			this.findViewById(R.id.markButton).setEnabled(false);
			this.findViewById(R.id.markButtonImageView).setEnabled(false);
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Swaps play for pause and fills the track bar and labels; showPaused does the same with the
	 * two buttons the other way round.
	 */
	public void showPlaying(String title, String curTimeStr, int maxProgress, int curProgress) {
		try {
			this.findViewById(R.id.playButton).setVisibility(View.GONE);
			this.findViewById(R.id.pauseButton).setVisibility(View.VISIBLE);

			SeekBar audioTrackBar = (SeekBar) this.findViewById(R.id.audioTrackBar);
			audioTrackBar.setMax(maxProgress);
			audioTrackBar.setProgress(curProgress);

			TextView trackTimeView = (TextView) this.findViewById(R.id.audioTrackTime);
			trackTimeView.setText(title);

			TextView currentTimeView = (TextView) this.findViewById(R.id.currentTime);
			currentTimeView.setText(curTimeStr);
		}
		catch(ViewerException e) {
		}
	}

	public void onSettingsClick(View view) {
		try {
			this.getPageViewActivity().openMenuPage(1);
		}
		catch(ViewerException e) {
		}
	}

	public void showMenu() {
		try {
			this.findViewById(R.id.epubViewerMenu).setVisibility(View.VISIBLE);
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Starts an activity for the viewer help URL.
	 */
	public void openHelpPage(View view) {
		try {
			// The intent action is a string returned by StringDecryptor, and the data URI is the
			// help URL that UrlBuilder builds from the application context.
			Intent intent = new Intent(StringDecryptor.regionMatches("ignycdj!y\u007ffvza8v{mstr3HVEV", 136), Uri.parse(UrlBuilder.getViewerHelpUrl(this.getPageViewActivity().getApplicationContext())));
			this.getPageViewActivity().startActivity(intent);
		}
		catch(ViewerException e) {
		}
	}

	public void hideFontSizeTuning() {
		try {
			this.findViewById(R.id.fontSizeTuning).setVisibility(View.GONE);
		}
		catch(ViewerException e) {
		}
	}

	public void disableStickyButton() {
		try {
			this.findViewById(R.id.stickyButton).setEnabled(false);
			this.findViewById(R.id.stickyButtonImageView).setEnabled(false);
		}
		catch(ViewerException e) {
		}
	}

	public void hideMenu() {
		try {
			this.findViewById(R.id.epubViewerMenu).setVisibility(View.GONE);
		}
		catch(ViewerException e) {
		}
	}

	public boolean isMarkConflict() {
		return this.markConflict;
	}

	/**
	 * Shows the icon before setting the flag; the flag only matters later, when hideConflictIcon
	 * decides whether to hide.
	 */
	public void showMarkConflict() {
		try {
			this.showIcon(R.id.markConflictIcon);
			this.markConflict = true;
		}
		catch(ViewerException e) {
		}
	}

	public void onStickyClick(View view) {
		try {
			this.getPageViewActivity().openMenuPage(2);
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Returns the audio controls to their idle state: play shown, pause hidden, track at 0, and
	 * the time label set to a fixed string from StringDecryptor.
	 */
	public void resetAudio() {
		try {
			this.findViewById(R.id.playButton).setVisibility(View.VISIBLE);
			this.findViewById(R.id.pauseButton).setVisibility(View.GONE);
			((SeekBar) this.findViewById(R.id.audioTrackBar)).setProgress(0);
			((TextView) this.findViewById(R.id.currentTime)).setText(
					StringDecryptor.regionMatches("56=89", 5));
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Shows @+id/seekBar and hides @+id/readingProgressLayout when visible is true,
	 * and the other way round otherwise.
	 */
	public void setReadingProgressVisible(boolean visible) {
			if (visible) {
				try {
					this.findViewById(R.id.readingProgressLayout).setVisibility(8);
					this.findViewById(R.id.seekBar).setVisibility(0);
				}
				catch(ViewerException e) {
				}
			} else {
				try {
					this.findViewById(R.id.readingProgressLayout).setVisibility(0);
					this.findViewById(R.id.seekBar).setVisibility(8);
				}
				catch(ViewerException e) {
				}
			}
	}

	/**
	 * The flag must be cleared before hideConflictIcon runs; otherwise this conflict's own flag
	 * would block the hide.
	 */
	public void hideStickyConflict() {
		try {
			this.stickyConflict = false;
			this.hideConflictIcon(R.id.stickyConflictIcon);
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * The paused argument is shown in the current-time label, in the same place showPlaying puts
	 * the running time.
	 */
	public void showPaused(String title, String paused, int maxProgress, int curProgress) {
		try {
			this.findViewById(R.id.playButton).setVisibility(View.VISIBLE);
			this.findViewById(R.id.pauseButton).setVisibility(View.GONE);
			SeekBar audioTrackBar = (SeekBar) this.findViewById(R.id.audioTrackBar);
			audioTrackBar.setMax(maxProgress);
			audioTrackBar.setProgress(curProgress);
			TextView trackTimeView = (TextView) this.findViewById(R.id.audioTrackTime);
			trackTimeView.setText(title);
			TextView currentTimeView = (TextView) this.findViewById(R.id.currentTime);
			currentTimeView.setText(paused);
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Hides the media player menu when hidden is true; otherwise shows it
	 * only if the media player is enabled.
	 */
	public void setMediaPlayerMenuVisible(boolean hidden) {
		// With the player enabled, hidden=true gives GONE (8) and false gives VISIBLE (0); with
		// the player disabled, the result is GONE in both cases.
		int visibility;
		if (this.mediaPlayerVisible) {
			visibility = hidden ? 8 : 0;
		}
		else {
			visibility = 8;
		}

		this.findViewById(R.id.mediaPlayerMenu).setVisibility(visibility);
		this.findViewById(R.id.mediaPlayerMenuBar).setVisibility(visibility);
	}

	/**
	 * Changes the current visibility of the fontSizeTuning and screenOrientation menus.
	 */
	public void setFontSizeTuningVisible(boolean visible, boolean isHorizontal) {
		// The font size row needs visible and not horizontal, while the screen orientation row
		// depends on visible alone; for example (true, true) hides the font size row but shows the
		// orientation row.
		int fontSizeTuningVisibility = visible && !isHorizontal ? View.VISIBLE
				: View.GONE;
		int screenOrientationVisibility = visible ? View.VISIBLE : View.GONE;
		try {
			this.findViewById(R.id.fontSizeTuning).setVisibility(
					fontSizeTuningVisibility);
			this.findViewById(R.id.fontSizeTuningBar).setVisibility(
					fontSizeTuningVisibility);
			this.findViewById(R.id.screenOrientation).setVisibility(
					screenOrientationVisibility);
			this.findViewById(R.id.screenOrientationBar).setVisibility(
					screenOrientationVisibility);
		}
		catch(ViewerException e) {
		}
	}

	public void showStickyConflict() {
		try {
			this.showIcon(R.id.stickyConflictIcon);
			this.stickyConflict = true;
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Same ordering as hideStickyConflict: the mark flag is cleared first so that it does not
	 * block hiding the icon.
	 */
	public void hideMarkConflict() {
		try {
			this.markConflict = false;
			this.hideConflictIcon(R.id.markConflictIcon);
		}
		catch(ViewerException e) {
		}
	}

	public void onCloseClick(View view) {
		try {
			this.getPageViewActivity().closeMenu();
		}
		catch(ViewerException e) {
		}
	}

	public void onContentsClick(View view) {
		try {
			this.getPageViewActivity().openMenuPage(0);
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Applies the direction-dependent drawable first, then recomputes the range and progress and
	 * replaces the listener, so both stay in step after a page-count or direction change.
	 */
	public void refreshSeekBars() {
		try {
			this.refreshSeekBar();
			this.initReadingSeekBar();
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Sets the raw bar position with no direction mapping, so callers must pass the mirrored value
	 * for right-to-left books, as initReadingSeekBar computes it.
	 */
	public void setSeekBarProgress(int newProgress) {
		try {
			((SeekBar) EpubViewerMenu.this.findViewById(R.id.seekBar)).setProgress(newProgress);
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Only records whether the player is enabled and always hides the player menu; showing it
	 * takes a later setMediaPlayerMenuVisible(false).
	 */
	public void setMediaPlayerEnabled(boolean enabled) {
		try {
			this.mediaPlayerVisible = enabled;
			this.findViewById(R.id.mediaPlayerMenu).setVisibility(8);
			this.findViewById(R.id.mediaPlayerMenuBar).setVisibility(8);
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Checks only for GONE, so an INVISIBLE menu counts as neither hidden here nor shown by
	 * isMenuShown.
	 */
	public boolean isMenuHidden() {
		return this.findViewById(R.id.epubViewerMenu).getVisibility() == View.GONE;
	}

	/**
	 * Enables the button and its image only when the activity holds a non-empty link-back URI, as
	 * judged by StringUtils.isEmpty.
	 */
	public void updateLinkBackButton() {
		boolean linkPresent = !StringUtils.isEmpty(this
				.getPageViewActivity().getLinkBackUri());
		View linkBackButton = this.findViewById(R.id.linkBackButton);
		linkBackButton.setEnabled(linkPresent);

		View linkBackImageView = this.findViewById(R.id.linkBackImageView);
		linkBackImageView.setEnabled(linkPresent);
	}

	/**
	 * Returns the range set by initReadingSeekBar, which is pageCount - 1.
	 */
	public int getSeekBarMax() {
		try {
			return ((SeekBar) EpubViewerMenu.this.findViewById(R.id.seekBar)).getMax();
		}
		catch(ViewerException e) {
			return 0;
		}
	}

	/**
	 * The bar position is the font size minus the minimum; with a minimum of 10, a maximum of 30
	 * and a current size of 16, the max is 20 and the progress is 6.
	 */
	public void initFontSizeSeekBar() {
		try {
			final SeekBar fontSizeSeekBar = (SeekBar) findViewById(R.id.fontSizeSeekBar);
			final TextView view = (TextView) findViewById(R.id.fontSizeValue);

			int currentFontSize = ((EpubApplication) getPageViewActivity()
					.getApplication()).getSetting().getFontSize();
			view.setText(new StringBuilder(String.valueOf(currentFontSize))
					.append(FontSizeControlActivity.fontSizeUnit).toString());

			fontSizeSeekBar.setMax(FontSizeControlActivity.maxFontSize
					- FontSizeControlActivity.minFontSize);
			fontSizeSeekBar.setProgress(currentFontSize
					- FontSizeControlActivity.minFontSize);

			fontSizeSeekBar
					.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

						@Override
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {

							// User drags update only the label; the setting is written once, when
							// tracking stops.
							if (!fromUser) {
								return;
							}
							int progressValue = seekBar.getProgress()
									+ FontSizeControlActivity.minFontSize;
							view.setText(new StringBuilder(String
									.valueOf(progressValue))
									.append(FontSizeControlActivity.fontSizeUnit)
									.toString());
						}

						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}

						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Converts the position back to a size, saves it, and then disables
							// the bar until queued messages have run, through
							// postFontSizeSeekBarEnable.
							try {
								int progress = seekBar.getProgress()
										+ FontSizeControlActivity.minFontSize;
								((EpubApplication) getPageViewActivityOf(
										EpubViewerMenu.this).getApplication())
										.getSetting()
										.setFontSize(progress);
								((EpubApplication) getPageViewActivityOf(
										EpubViewerMenu.this).getApplication())
										.saveSetting();
								EpubViewerMenu
										.postFontSizeSeekBarEnableFor(EpubViewerMenu.this);
							}
							catch(ViewerException e) {
							}
						}
					});
		}
		catch(ViewerException e) {
		}
	}

	public boolean isStickyConflict() {
		return this.stickyConflict;
	}

	public View getMenuView() {
		try {
			return this.findViewById(R.id.epubViewerMenu);
		}
		catch(ViewerException e) {
			return null;
		}
	}

	/**
	 * True only for VISIBLE; a missing menu view throws from getVisibility rather than returning
	 * false.
	 */
	public boolean isMenuShown() {
		boolean shown = false;
		try {
			if (this.findViewById(R.id.epubViewerMenu).getVisibility()
					== View.VISIBLE) {
				shown = true;
			}

			return shown;
		}
		catch(ViewerException e) {
			return false;
		}
	}

	public void initScreenOrientationCheckBox() {
		try {
			CheckBox screenOrientationCheckBox = (CheckBox) this
					.findViewById(R.id.screenOrientationCheckBox);
			// Detaches the old listener before setChecked, so loading the saved value does not
			// fire a write back into the settings; the new listener is attached afterwards.
			screenOrientationCheckBox.setOnCheckedChangeListener(null);
			screenOrientationCheckBox.setChecked(((EpubApplication) this
					.getPageViewActivity().getApplication()).getSetting().isScreenOrientationLocked());
			screenOrientationCheckBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							((EpubApplication) getPageViewActivity()
									.getApplication()).getSetting().setScreenOrientationLocked(isChecked);
						}
					});
		}
		catch(ViewerException e) {
		}
	}

	/**
	 * Updates only the track position and the elapsed-time text; the button state and the bar max
	 * stay as the last showPlaying or showPaused call left them.
	 */
	public void showAudioTrackTime(String spentTime, int curProgress) {
		try {
			((SeekBar) this.findViewById(R.id.audioTrackBar))
					.setProgress(curProgress);
			((TextView) this.findViewById(R.id.currentTime)).setText(spentTime);
		}
		catch(ViewerException e) {
		}
	}
}
