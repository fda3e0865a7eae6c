package com.handmark.pulltorefresh.library;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.UiAccessors;

/**
 * 本棚リスト（ExpandableListView）の操作。
 */
public interface UiListInterface extends UiAccessors.ListViewHost {

	void expandGroupUi(int groupPosition);

	/**
	 * The item at the position is placed y pixels below the top of the list.
	 */
	void setSelectionFromTopUi(int position, int y);
}
