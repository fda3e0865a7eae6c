package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

public class StrUtil extends StringUtils {

    /** The text before the last occurrence of the separator (the whole text when it has none). */
    public static String stripSuffix(String value, String separator) {
        // Null or empty text comes back unchanged. An empty separator also leaves the text whole.
        if (isEmpty(value) || isEmpty(separator)) {
            return value;
        }
        int index = value.lastIndexOf(separator);
        // For example, "a.b.epub" with "." gives "a.b", and "abc" with "." gives "abc".
        return index < 0 ? value : value.substring(0, index);
    }
}
