package jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub;

import java.io.Serializable;

/**
 * A named part of a book (a course of a subscription).
 */
public class Chapter2 implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;

    /**
     * The name is fixed at construction and is not checked; null is kept as given.
     */
    public Chapter2(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
