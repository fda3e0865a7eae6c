/*
 * Choices for what a scroll does: change sheet, change page, or scroll to the end or change sheet.
 */
package com.talbeza.android.nfbookreader.scalescroll;

public enum ScrollAction {
	SWITCH_SHEET, SWITCH_PAGE, SCROLL_TO_END_OR_SWITCH_SHEET
}
