package com.handmark.pulltorefresh.library;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.UiAccessors;

/**
 * 本棚リストの外部のインスタンス（DAO、画面、アダプタ）へのアクセス。
 */
public interface ExternalInstanceInterface extends UiAccessors.DaoProvider {
}
