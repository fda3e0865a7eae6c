/*
 * Picks a pagination type from two flags. When pagination is disabled the result is NONE whatever
 * the direction. Otherwise a horizontal progression gives TOP_TO_BOTTOM, for example (true, true),
 * and a non-horizontal one gives RIGHT_TO_LEFT, for example (true, false).
 */
package com.talbeza.android.nfbookreader.epub;

/**
 * コンテンツのページネーションのタイプ。
 */
public enum PaginationType {
    NONE,
    TOP_TO_BOTTOM,
    RIGHT_TO_LEFT;

    /**
     * 2つのフラグからPaginationTypeを算出する。
     *
     * @param isPaginationEnabled falseの場合はNONEを返す。
     * @param isPageProgressionHorizontal ページネーションが有効な場合、trueならTOP_TO_BOTTOM、
     *          falseならRIGHT_TO_LEFTを返す。
     * @return NONEまたはTOP_TO_BOTTOMまたはRIGHT_TO_LEFTのいずれか。
     */
    public static PaginationType toPaginationType(boolean isPaginationEnabled, boolean isPageProgressionHorizontal) {
        if (! isPaginationEnabled) {
            return NONE;
        } else if (isPageProgressionHorizontal) {
            return TOP_TO_BOTTOM;
        } else {
            return RIGHT_TO_LEFT;
        }
    }
}
