/*
 * Settings screen that turns safe search on or off. onStart syncs the checkbox with
 * AppPreferences. A toggle is refused while PlaybackQueue has an active item. Otherwise, enabling
 * goes through an optional notice with a hide checkbox or a password options dialog, and disabling
 * asks for the stored password unless none is set. Dialogs opened through showDialog share one
 * static slot, so opening one dismisses the previous one, and each is sized by resizeDialog.
 * Static bridge methods let the listener classes, which receive this activity, reach its private
 * members.
 */
package jp.galnorex.kreader.android.epub.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.galnorex.kreader.android.epub.books.BookListActivity;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.PlaybackQueue;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.DialogHelper;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.WidgetError;
import jp.cdjapan.ebook.android.R;

public class SafeSearchSettingActivity extends KreaderActivity {
	private CheckBox safeSearchCheckBox;
	/**
	 * Single tracked dialog, static so it is shared by every instance of this activity; only
	 * showDialog fills it.
	 */
	private static Dialog dialog;

	static {
		MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
	}

	/**
	 * The field is cleared only when the dialog was showing; a non-showing dialog stays referenced
	 * until the next showDialog overwrites it.
	 */
	private final void dismissDialog() {
	
		if (
			( SafeSearchSettingActivity.dialog!=null ) 
				&& ( SafeSearchSettingActivity.dialog.isShowing() ) 
			) {
			SafeSearchSettingActivity.dialog.dismiss();
			SafeSearchSettingActivity.dialog = null;
		}

	}
	
	/**
	 * A titleId of 0 means no title. The dialog cannot be cancelled with Back, so only its buttons
	 * close it. Resizing happens after show() with a null configuration, so the default-display
	 * branch of resizeDialog sets the width.
	 */
	private final void showDialog(final AlertDialog.Builder builder,
			int titleId) {
		dismissDialog();
		SafeSearchSettingActivity.dialog = builder.create();
		
		if (
			( titleId!=0 ) 
			) {
			
			SafeSearchSettingActivity.dialog.setTitle(titleId);
			
		}
		SafeSearchSettingActivity.dialog.setCancelable(false);
		
		SafeSearchSettingActivity.dialog.show();
		resizeDialog(null);
	}


	@Override
	public BookRepository getDataSource() {
		// No repository backs this screen.
		return null;
	}

	/**
	 * The target state is the opposite of what the checkbox shows now.
	 */
	public void onClickSafeSearchToggle(final View view) {
		// セーフサーチ設定ボタンをクリック
		
			if (
				( PlaybackQueue.hasActiveItem() ) 
				) {
				DialogHelper.showDisableUntilDownloadingDialogWithoutListener(this);
				return;
			}
			
			toggleSafeSearch(!safeSearchCheckBox.isChecked());
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
		setContentView(R.layout.safe_search_setting);
		initDrawer(R.id.drawer_layout, R.id.drawermenu, R.id.MenuOpenButton);
		} catch (WidgetError e) {
		}
	}

	@Override
	public void onSetupContent() {
	}

	@Override
	public void onSetupViews() {
	}


	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		// Only a dialog on screen is resized, and newConfig is passed so the multi-window branch
		// can use the new width.
		super.onConfigurationChanged(newConfig);
		if (
			( SafeSearchSettingActivity.dialog!=null ) 
				&& ( SafeSearchSettingActivity.dialog.isShowing() ) 
			) {
			resizeDialog(newConfig);
		}
	}
	
	/**
	 * ダイアログサイズを変更する
	 * 
	 * @param newConfig
	 *            configuration
	 */
	private final void resizeDialog(final Configuration newConfig) {
		// Width example for a 1080-pixel-wide screen. With a config and no multi-window, it starts
		// at 864 and is scaled again to 691. In multi-window at 400dp and density 2.0 it becomes
		// 800, scaled to 640. With a null config on an SDK at or above the threshold held in that
		// class's O field, a 1080 display gives 864.
		final WindowManager.LayoutParams params = SafeSearchSettingActivity.dialog.getWindow().getAttributes();

		// 画面に対するパーセント指定
		int width = (int) (this.getResources().getDisplayMetrics().widthPixels * 0.8);

		// ダイアログサイズ
		if (
			( null!=newConfig ) 
			) {
			
			if (
				( this.isMultiWindowActive() ) 
				) {
				final float scale = this.getResources().getDisplayMetrics().density;
				width = (int) ((float) newConfig.screenWidthDp * scale + 0.5f);
			}
			
		} else {
			final WindowManager wm = this.getWindowManager();
			final Display disp = wm.getDefaultDisplay();
			final Point outsize = new Point(0, 0);
			// getSizeを使って実機サイズを取得する
			if (
				( Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.O ) 
				) {
				disp.getSize(outsize);
				width = outsize.x;
			}
		}
		
		// 80%に圧縮
		width = (int) (width * 0.8);
		params.width = width;
		// Height follows the content; only width is forced.
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		SafeSearchSettingActivity.dialog.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
		
	}
	
	
	/**
	 * The notice dialog goes straight through builder.show() and never enters the static slot, so
	 * dismissDialog and resizeDialog do not affect it. Its OK button passes the hide checkbox,
	 * starting unchecked, to SafeSearchSettingActivityClosure.
	 */
	private final void showHideCheckboxDialog() {
		
			try {
			// カスタムXMLからView Objectを作成
			final LayoutInflater inflater = (LayoutInflater) this
					.getSystemService(SubstringDecryptor.substring(-19, "!/6?$&\f=;0;9-?)"));
			final View layout = inflater.inflate(R.layout.dialog_hide_checkbox,(ViewGroup) null);

			// viewからチェックボックス取得
			final CheckBox hideCheckbox = (CheckBox) layout
					.findViewById(R.id.dialogHideCheckbox);

			// 非表示ダイアログメッセージ内のTextViewに文言設定
			((TextView)layout.findViewById(R.id.dialogHideTextView))
				.setText(R.string.HIDE);

			// 非表示チェックボックスのチェック状態を初期化する
			hideCheckbox.setChecked(false);

			AlertDialog.Builder builder = new AlertDialog.Builder(this)
					.setMessage(R.string.SAFE_SEARCH_ENABLE_MESSAGE)
					.setView(layout);
			builder.setCancelable(false);
			builder.setPositiveButton(
					R.string.OK,
					new SafeSearchSettingActivityClosure(this, hideCheckbox));
			builder.show();
			
			} catch (
					WidgetError egf	) {
			}
		
	}
	
	/**
	 * Plain message dialog with an OK button that only closes it; it is also kept out of the
	 * static slot.
	 */
	private final void showMessage(final int textId) {
		
			try {
			// メッセージのみのダイアログ表示
			new AlertDialog.Builder(this)
					.setMessage(textId)
					.setPositiveButton(R.string.OK,
							null).show();
			} catch (
					WidgetError egf	) {
			
		}
	}
	
	
	/**
	 * マルチウインドウが動作しているか判定する
	 * 
	 * @return マルチウインドウが動いていればtrue
	 */
	private final boolean isMultiWindowActive() {
		// Below the SDK threshold held in that class's l field, isInMultiWindowMode is not called
		// and false is returned; a WidgetError also yields false.
		try {
			if (
				( Build.VERSION.SDK_INT < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.l ) 
				) {
				return false;
			}
			return this.isInMultiWindowMode();
		} catch (WidgetError gie) {
		}
		return false;
	}
	
	/**
	 * セーフサーチをオフにする際のパスワード問合せダイアログ表示
	 */
	private final void showPasswordRequestDialog() {
		// Without a stored password, safe search is switched off at once: the book list reload is
		// requested, the preference is cleared and the checkbox is unchecked.
		try {
			if (
				( StringUtils.isEmpty(AppPreferences.getSafeSearchPassword(this)) ) 
				) {
				// パスワード未設定の場合はそのままオフにする
				BookListActivity.requestReload();
				AppPreferences.setSafeSearchEnabled(false, this);
				// セーフサーチチェックボックスをオフ
				safeSearchCheckBox.setChecked(false);
			} else {
				// ダイアログのEditTextを作成
				final EditText newSetEdittext = new EditText(this);
				newSetEdittext.setHint(R.string.SAFE_SEARCH_PASSWORD_INPUT_TEXT);
				newSetEdittext.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
	
				// ダイアログ作成
				// OKはリスナをセットしないことでダイアログはdismissされないようにする
				final AlertDialog.Builder builder = new AlertDialog.Builder(
						this).setView(newSetEdittext);
				
				builder.setPositiveButton(R.string.OK, null);
				builder.setNegativeButton(R.string.CANCEL,
						new SafeSearchSettingActivityClosure7(this));
	
				showDialog(builder, R.string.SAFE_SEARCH_PASSWORD_REQUEST_TEXT);
	
				// OKボタン押下のリスナーはダイアログ表示後にセットする
				final Button positiveButton = ((AlertDialog) SafeSearchSettingActivity.dialog)
						.getButton(AlertDialog.BUTTON_POSITIVE);
	
				final Button negativeButton = ((AlertDialog) SafeSearchSettingActivity.dialog)
						.getButton(AlertDialog.BUTTON_NEGATIVE);
				// A listener set directly on the button replaces the dialog's default click
				// handling, leaving any dismissal to SafeSearchSettingActivityClosure8, which
				// receives both buttons and the entered text field.
				positiveButton.setOnClickListener(new SafeSearchSettingActivityClosure8(this,positiveButton, negativeButton, newSetEdittext));
			}
		} catch (
				WidgetError egf	) {
		}
	}
	
	
	/**
	 * Static bridges so other classes given this activity can reach its private dialog methods.
	 */
	public static void displayMessage(final SafeSearchSettingActivity activity,
			final int textId) {
		try {
			activity.showMessage(textId);
		} catch (
				WidgetError egf	) {
		}
	}
	public static void showPasswordOptions(
			final SafeSearchSettingActivity safeSearchSettingActivity) {
		safeSearchSettingActivity
				.showPasswordOptionsDialog();
		
	}
	public static void showPasswordInput(
			final SafeSearchSettingActivity safeSearchSettingActivity) {
		safeSearchSettingActivity
				.showPasswordInputDialog();
	}
	public static void dismissCurrentDialog(
			final SafeSearchSettingActivity safeSearchSettingActivity) {
		safeSearchSettingActivity
				.dismissDialog();
	}
	/**
	 * The OK and Cancel buttons are plain Buttons inside the content view rather than dialog
	 * buttons, so clicking them does not close the dialog by itself.
	 * SafeSearchSettingActivityClosure5 receives both password fields to compare or store.
	 */
	private final void showPasswordInputDialog() {
		try {
			final LinearLayout layout = new LinearLayout(this
					.getApplicationContext());
	
			layout.setOrientation(LinearLayout.VERTICAL);
	
			// パスワード設定
			EditText newSetEdittext = new EditText(this);
			newSetEdittext
					.setHint(R.string.SAFE_SEARCH_PASSWORD_INPUT_TEXT);
			newSetEdittext.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			layout.addView(newSetEdittext);
	
			// パスワード再設定
			EditText confirmEdittext = new EditText(this);
			confirmEdittext
					.setHint(R.string.SAFE_SEARCH_PASSWORD_INPUT_CONFIRM);
			confirmEdittext.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			layout.addView(confirmEdittext);
	
			// OK, CANCELボタン
			final LinearLayout buttonsLayout = new LinearLayout(this
					.getApplicationContext());
			buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
	
			// The same params object with weight 1 goes on both buttons, so they split the row's
			// width equally.
			final LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			editParams.weight = 1.0f;
	
			Button button = new Button(this);
			button.setLayoutParams(editParams);
			button.setText(R.string.OK);
	
			button.setOnClickListener(new SafeSearchSettingActivityClosure5(this,newSetEdittext,confirmEdittext));
	
			buttonsLayout.addView(button);
	
			button = new Button(this);
			button.setLayoutParams(editParams);
			button.setText(R.string.CANCEL);
			button.setOnClickListener(new SafeSearchSettingActivityClosure6(this));
			buttonsLayout.addView(button);
	
			// ボタン類をViewへ
			layout.addView(buttonsLayout);
	
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
	
			showDialog(builder, R.string.SAFE_SEARCH_PASSWORD_TITLE);
		} catch (
				WidgetError egf	) {
		}
		
	}

	/**
	 * Three stacked buttons whose listeners are SafeSearchSettingActivityClosure2, 3 and 4;
	 * opening this dialog dismisses any dialog in the static slot.
	 */
	private final void showPasswordOptionsDialog() {
			try {
			final LinearLayout layout = new LinearLayout(this
					.getApplicationContext());
	
			layout.setOrientation(LinearLayout.VERTICAL);
	
			// パスワード設定をする
			Button button = new Button(this);
			button.setText(R.string.SAFE_SEARCH_PASSWORD_DO_SETTING);
			button.setOnClickListener(new SafeSearchSettingActivityClosure2(this));
			layout.addView(button);
	
			// パスワード設定をしない
			button = new Button(this);
			button.setText(R.string.SAFE_SEARCH_PASSWORD_NOT_SETTING);
			button.setOnClickListener(new SafeSearchSettingActivityClosure3(this));
			layout.addView(button);
	
			// キャンセルする
			button = new Button(this);
			button.setText(R.string.CANCEL);
			button.setOnClickListener(new SafeSearchSettingActivityClosure4(this));
			layout.addView(button);
	
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(layout);
	
			showDialog(builder, R.string.SAFE_SEARCH_PASSWORD_TITLE);
	
			} catch (
					WidgetError egf	) {
		}
	}

	@Override
	public void onStart() {
		try {
			super.onStart();
		// The checkbox is looked up and synced on every start, so returning to the screen shows
		// the stored preference rather than a stale view state.
		safeSearchCheckBox = (CheckBox) this
				.findViewById(R.id.safeSearchCheckBox);
		// セーフサーチのオンオフをセット
		
			safeSearchCheckBox.setChecked(AppPreferences.isSafeSearchEnabled(this));
			} catch (WidgetError e) {
			}
	}

	private final void toggleSafeSearch(final boolean enable) {
		try {
			if (
				( enable ) 
				) {
				// When the notice is shown, the method returns without opening the password
				// options dialog.
				if (
					( AppPreferences.shouldShowSafeSearchMessage(this) ) 
					) {
					// メッセージを非表示にしていなければダイアログ表示
					showHideCheckboxDialog();
					return;
				}
				
				// それ以外はパスワードオプション画面を表示
				showPasswordOptionsDialog();
				
			} else {
				// オフにする場合はパスワード問い合わせする
				showPasswordRequestDialog();
				
			}
		} catch (final WidgetError e) {
		}
	}

	
	/**
	 * Exposes the private checkbox to classes holding this activity.
	 */
	public static CheckBox getSafeSearchCheckBox(
			final SafeSearchSettingActivity safeSearchSettingActivity) {
		return safeSearchSettingActivity.safeSearchCheckBox;
	}
}
