package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.jp.galnorex.kreader.android.epub.CallGuardException;
import jp.galnorex.kreader.android.epub.widget.HeaderView;
import jp.cdjapan.ebook.android.R;

public class TabMenuActivity
  extends TabActivity
{
  public static final int TAB_BOOKMARK = 1;
  public static final int TAB_MARKING = 2;
  public static final String KEY_COMIC_FLAG = "comicFlag";
  public static final String KEY_EXIST_NORMAL_BOOK = "existNormalBook";
  public static final String KEY_INITIAL_TAB = "initialTab";
  public static final String KEY_MARK_CONFLICT_FLAG = "markConflictFlag";
  public static final String KEY_RENTAL_FLAG = "rentalFlag";
  public static final String KEY_SAMPLE_FLAG = "sampleFlag";
  public static final String KEY_STICKY_CONFLICT_FLAG = "stickyConflictFlag";
  public static final String KEY_SUBSCRIPTION_FLAG = "subscriptionFlag";
  public static final int TAB_PAGE_JUMP = 0;
  private static boolean sSaveBlocked = false;

  static
  {
    MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
  }
  
  private final void addMenuTab(String tag, int titleResId, Class<?> activityClass)
  {
    try
    {
      TabHost.TabSpec tabSpec = getTabHost().newTabSpec(tag);
      tabSpec.setIndicator(getResources().getString(titleResId));
      tabSpec.setContent(new Intent(getIntent()).setClass(this, activityClass));
      getTabHost().addTab(tabSpec);
    }
    catch (CallGuardException e) {}
  }
  
  public static void applyHeaderState(TabMenuActivity activity, boolean showActions)
  {
    try
    {
      activity.updateHeader(showActions);
    }
    catch (CallGuardException e) {}
  }
  
  private final void bindTabClick(final int index, final boolean showActions)
  {
    try
    {
      getTabHost().getTabWidget().getChildTabViewAt(index).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          getTabHost().setCurrentTab(index);
          applyHeaderState(TabMenuActivity.this, showActions);
        }
      });
    }
    catch (CallGuardException e) {}
  }
  
  private final boolean isMultiWindowActive()
  {
    try
    {
      if (Build.VERSION.SDK_INT < MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.l) {
        return false;
      }
      return isInMultiWindowMode();
    }
    catch (CallGuardException e) {}
    return false;
  }
  
  private final void resizeWindow(Configuration configuration)
  {
    int guard = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.c;
    int width;
    int height;
    if (Build.VERSION.SDK_INT >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.H
        && guard + 555 == (guard + 93) << 2)
    {
      Display display = getWindowManager().getDefaultDisplay();
      Point size = new Point();
      display.getSize(size);
      width = size.x;
      height = size.y;
    }
    else
    {
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      width = metrics.widthPixels;
      height = metrics.heightPixels;
    }
    int configGuard = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.P;
    // in multi-window mode the size is taken from the configuration
    if (configuration != null && configGuard + 259 == (configGuard + 37) << 2 && isMultiWindowActive())
    {
      float density = getResources().getDisplayMetrics().density;
      float widthDp = configuration.screenWidthDp;
      height = (int)(configuration.screenHeightDp * density + 0.5F);
      width = (int)(widthDp * density + 0.5F);
    }
    WindowManager.LayoutParams attributes = getWindow().getAttributes();
    attributes.width = (int)(width * 0.9);
    attributes.height = (int)(height * 0.9);
    getWindow().setAttributes(attributes);
  }
  
  private final void setupHeader()
  {
    try
    {
      ((HeaderView)findViewById(R.id.headerView1)).setTitle(R.string.TAB_MENU_ACTIVITY_TITLE);
    }
    catch (CallGuardException e) {}
  }
  
  private final void updateBookmarkWarning(boolean showWarning)
  {
    try
    {
      TextView label = (TextView)((ViewGroup)getTabHost().getTabWidget().getChildTabViewAt(1)).getChildAt(1);
      int icon = showWarning ? R.drawable.viewer_menu_icon_warning : 0;
      label.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
      int padding = (int)(10.0F * getResources().getDisplayMetrics().density + 0.5F);
      label.setPadding(padding, 0, padding, 0);
    }
    catch (CallGuardException e) {}
  }
  
  private final void updateHeader(boolean showActions)
  {
    ((HeaderView)findViewById(R.id.headerView1)).resetButtons();
    if (showActions) {
      ((HeaderView)findViewById(R.id.headerView1)).showActionButtons();
    } else {
      ((HeaderView)findViewById(R.id.headerView1)).hideActionButtons();
    }
  }
  
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    int action;
    try
    {
      action = event.getAction();
    }
    catch (CallGuardException e)
    {
      return false;
    }
    int guard = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.e;
    if (1 == action && guard + 631 == (guard + 127) << 2)
    {
      boolean inside;
      try
      {
        Rect rect = new Rect();
        getWindow().getDecorView().getHitRect(rect);
        inside = rect.contains((int)event.getX(), (int)event.getY());
      }
      catch (CallGuardException e)
      {
        return false;
      }
      int touchGuard = MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.i;
      // close the menu when released outside of the window
      if (!inside && touchGuard + 105 == (touchGuard + 9) << 2)
      {
        try
        {
          finish();
          return true;
        }
        catch (CallGuardException e)
        {
          return false;
        }
      }
    }
    try
    {
      return super.dispatchTouchEvent(event);
    }
    catch (CallGuardException e) {}
    return false;
  }
  
  private final void initTabs()
  {
    addMenuTab(String.valueOf(0), R.string.PAGE_JUMP_ACTIVITY_TITLE, PageJumpActivity.class);
    addMenuTab(String.valueOf(1), R.string.BOOKMARK_ACTIVITY_TITLE, BookMarkActivity.class);
    addMenuTab(String.valueOf(2), R.string.MARKING_ACTIVITY_TITLE, MarkingActivity.class);
    bindTabClick(0, false);
    bindTabClick(1, true);
    bindTabClick(2, true);
    TabWidget tabWidget = getTabHost().getTabWidget();
    int tabHeight = (int)(47.0F * getResources().getDisplayMetrics().density + 0.5F);
    for (int i = 0; i < tabWidget.getChildCount(); i++) {
      tabWidget.getChildTabViewAt(i).getLayoutParams().height = tabHeight;
    }
    if (getIntent().getBooleanExtra(SubstringDecryptor.substring(3, "qakrfdOfjk"), false)) {
      disableTab(1);
    }
    if (getIntent().getBooleanExtra(StringDecryptor.regionMatches("#0?#80\u0010;9>", -16), false))
    {
      disableTab(1);
      disableTab(2);
    }
    if (getIntent().getBooleanExtra(StringDecryptor.regionMatches("0;8?4\u001e5;<", 115), false)) {
      disableTab(2);
    }
    if (getIntent().getBooleanExtra(StringDecryptor.regionMatches("l4(!(=\u0006)).%#(8\u000b\".7", 1599), false)) {
      updateBookmarkWarning(true);
    }
    if (getIntent().getBooleanExtra(SubstringDecryptor.substring(5, "hgucJeejagldW~rs"), false)) {
      updateMarkingWarning(true);
    }
    int initialTab = getIntent().getIntExtra(StringDecryptor.regionMatches("ecg{yp~Guw", 44), 0);
    boolean showActions = initialTab == 1 || initialTab == 2;
    updateHeader(showActions);
    getTabHost().setCurrentTab(initialTab);
  }
  
  @Override
  public void onConfigurationChanged(Configuration configuration)
  {
    try
    {
      super.onConfigurationChanged(configuration);
      resizeWindow(configuration);
    }
    catch (CallGuardException e) {}
  }
  
  @Override
  public void onCreate(Bundle bundle)
  {
    try
    {
      super.onCreate(bundle);
      setContentView(R.layout.tab_menu);
      resizeWindow(null);
      setupHeader();
      updateHeader(false);
      initTabs();
    }
    catch (CallGuardException e) {}
  }
  
  @Override
  public void onMultiWindowModeChanged(boolean isInMultiWindowMode)
  {
    finish();
  }
  
  @Override
  public void onPause()
  {
    super.onPause();
    if (!isFinishing())
    {
      if (!sSaveBlocked && (0x7b & 0x7f) * 45
          >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.A) {
        PageViewActivity.nowShowActivity.isActivityFinish();
      }
    }
  }
  
  public static void setSaveBlocked(boolean blocked)
  {
    sSaveBlocked = blocked;
  }
  
  private final void updateMarkingWarning(boolean showWarning)
  {
    TextView label = (TextView)((ViewGroup)getTabHost().getTabWidget().getChildTabViewAt(2)).getChildAt(1);
    int icon = 0;
    if (showWarning && (0x26e & 0x7f) * 58
        >= MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.D) {
      icon = R.drawable.viewer_menu_icon_warning;
    }
    label.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
    int padding = (int)(10.0F * getResources().getDisplayMetrics().density + 0.5F);
    label.setPadding(padding, 0, padding, 0);
  }
  
  private final void disableTab(int index)
  {
    try
    {
      ViewGroup tabView = (ViewGroup)getTabHost().getTabWidget().getChildTabViewAt(index);
      tabView.setEnabled(false);
      ((TextView)tabView.getChildAt(1)).setTextColor(getResources().getColor(R.color.dark_gray));
    }
    catch (CallGuardException e) {}
  }
}
