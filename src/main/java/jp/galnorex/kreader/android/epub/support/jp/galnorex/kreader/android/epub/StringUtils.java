package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public class StringUtils {

    public static boolean isEmpty(CharSequence value) {
        return value == null || value.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence value) {
        return !isEmpty(value);
    }

    /**
     * True for null, empty, or whitespace-only text.
     */
    public static boolean isBlank(CharSequence value) {
        if (value != null) {
            for (int i = 0; i < value.length(); i++) {
                if (!Character.isWhitespace(value.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Any Unicode digit counts. A sign or point makes it false ("-1", "1.5"), and so does empty
     * text. A true result may still be too large for int.
     */
    public static boolean isNumeric(CharSequence value) {
        if (isEmpty(value)) {
            return false;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isDigit(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
