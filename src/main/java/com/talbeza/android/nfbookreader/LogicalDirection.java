/*
 * Two reading directions, where reverse maps each one to the other.
 */
package com.talbeza.android.nfbookreader;

public enum LogicalDirection {
    FORWARD,
    BACKWARD;

    public LogicalDirection reverse() {
        switch (this) {
        case FORWARD:
            return BACKWARD;
        case BACKWARD:
            return FORWARD;
        default:
            // Unreachable while only these two constants exist.
            throw new AssertionError();
        }
    }
}
