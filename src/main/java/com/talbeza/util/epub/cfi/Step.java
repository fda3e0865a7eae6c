package com.talbeza.util.epub.cfi;

/**
 * A step of a CFI path: {@code '/' integer ['[' assertion ']']}.
 */
public final class Step {
    private final int mIndex;
    private final String mAssertion;

    /**
     * The index is stored as given, with no check of sign or parity; assertion may be null.
     */
    public Step(int index, String assertion) {
        mIndex = index;
        mAssertion = assertion;
    }

    /** The integer of the step: even numbers address elements, odd numbers the text between them. */
    public int getIndex() {
        return mIndex;
    }

    /** The id assertion of the step, or null if there is none. */
    public String getAssertion() {
        return mAssertion;
    }
}
