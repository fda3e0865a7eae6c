package com.handmark.pulltorefresh.library;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.UiAccessors;

/**
 * 本棚リストを表示しているウィンドウとUIスレッドへのアクセス。
 */
public interface UiFundamentalInterface extends UiAccessors.WindowHost, UiAccessors.UiThreadHost {
}
