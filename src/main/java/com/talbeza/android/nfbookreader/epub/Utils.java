/*
 * Static helpers for the EPUB reader: appending a suffix to a URI and stripping its fragment,
 * finding a chapter's index by relative URI, copying a list element only when its index is in
 * range, converting a Serializable to a URI leniently, and turning a packed color int into a CSS
 * rgba() string. The class cannot be instantiated, and the helpers share no state.
 */
package com.talbeza.android.nfbookreader.epub;

import android.graphics.Color;

import java.io.Serializable;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public final class Utils {
    private Utils() {}

    // 逆向きの Iterator を返す
    public static <E> Iterator<E> descendingIterator(final List<E> list) {
        return new UtilsClosure(list);
    }

    /**
     * Appends suffix to the string form as is. URI.create throws IllegalArgumentException if the
     * joined text is not a valid URI, and a null uri returns null.
     */
    public static URI addSuffix(URI uri, String suffix) {
        if (uri == null) {
            return null;
        } else {
            return URI.create(uri.toString() + suffix);
        }
    }

    public static URI removeFragment(URI uri) {
        if (uri == null) {
            return null;
        } else if (uri.getRawFragment() == null) {
            return uri;
        } else {
            // Cuts at the first '#', so "ch1.xhtml#sec2" becomes "ch1.xhtml".
            String str = uri.toString();
            int i = str.indexOf('#');
            if (i < 0) {
                return uri;
            } else {
                return URI.create(str.substring(0, i));
            }
        }
    }

    /**
     * Scans linearly and returns the first chapter whose relative URI equals uri, or -1 when none
     * matches.
     */
    public static int indexOfChapter(URI uri, List<Chapter> chapters) {
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getRelativeURI().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    public static int indexOfPaginatedChapter(URI uri, List<PaginatedChapter> paginatedChapters) {
        for (int i = 0; i < paginatedChapters.size(); i++) {
            if (paginatedChapters.get(i).getRelativeURI().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds nothing when index is negative or past the end, so a -1 from the lookups above is
     * harmless.
     */
    public static <E> void getAndAddIfValidIndex(List<E> list, int index, List<? super E> outList) {
        if (index >= 0 && index < list.size()) {
            outList.add(list.get(index));
        }
    }

    /**
     * Returns null both for a String that does not parse and for any other type, so callers cannot
     * tell the two cases apart.
     */
    public static URI toURI(Serializable string) {
        if (string instanceof URI) {
            return (URI)string;
        } else if (string instanceof String) {
            try {
                return new URI((String)string);
            } catch (URISyntaxException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Locale.US keeps the decimal separator a dot. Alpha is scaled to the range 0 to 1, so
     * 0x80FF0000 gives rgba(255,0,0,0.501961).
     */
    public static String toCssColor(int colorInt) {
        return String.format(Locale.US, "rgba(%d,%d,%d,%f)",
                             Color.red(colorInt), Color.green(colorInt),
                             Color.blue(colorInt), (float)Color.alpha(colorInt) / (float)0xFF);
    }
}
