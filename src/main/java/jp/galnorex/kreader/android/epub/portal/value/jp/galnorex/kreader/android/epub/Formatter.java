package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.List;

/**
 * Texts of a store book's numbering for the screens.
 */
public class Formatter {

    /** The page labels, one after the other. */
    public static String formatPages(List<StringTable> pages) {
        StringBuilder text = new StringBuilder();
        for (StringTable page : pages) {
            // A separator goes only between labels, so an empty list gives empty text.
            if (text.length() > 0) {
                text.append(", ");
            }
            text.append(page.getLabel());
        }
        return text.toString();
    }

    /** The number of the first chapter, counted from the book's start index. */
    public static String formatLabel(int type, int number, int startIndex, Context context) {
        // For example, startIndex 1 and number 2 give "3".
        return String.valueOf(startIndex + number);
    }
}
