package com.talbeza.util.epub.cfi;

import java.util.Collections;
import java.util.List;

/**
 * The steps of a CFI before the first '!' (the path to a spine item in the package document)
 * and the rest of the CFI after it (the path inside that spine item's document).
 */
public final class StepsAndRemainder {
    private final List<Step> mSteps;
    private final String mRemainder;

    public StepsAndRemainder(List<Step> steps, String remainder) {
        // The list is wrapped, not copied: callers of getSteps cannot change it, but later changes
        // to the passed list still show through.
        mSteps = Collections.unmodifiableList(steps);
        mRemainder = remainder;
    }

    public List<Step> getSteps() {
        return mSteps;
    }

    public String getRemainder() {
        return mRemainder;
    }
}
