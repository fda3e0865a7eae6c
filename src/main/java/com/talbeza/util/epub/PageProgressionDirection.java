/*
 * Maps logical reading directions to screen directions for each page progression.
 * toPhysicalDirection holds the mapping, and toLogicalDirection inverts it by searching, so the
 * two stay consistent.
 */
package com.talbeza.util.epub;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.android.nfbookreader.PhysicalDirection;

public enum PageProgressionDirection {
    LEFT_TO_RIGHT, RIGHT_TO_LEFT, TOP_TO_BOTTOM;

    /**
     * Both left-to-right and right-to-left count as horizontal.
     */
    public boolean isHorizontal() {
        return this != TOP_TO_BOTTOM;
    }

    /** Returns the reading direction of a move on the screen, or null if the move is across the progression. */
    public LogicalDirection toLogicalDirection(PhysicalDirection direction) {
        if (direction == null) {
            return null;
        }
        // Tries each logical direction against the forward mapping; for example RIGHT_TO_LEFT with
        // LEFT yields FORWARD, while UP on a horizontal progression matches nothing.
        for (LogicalDirection logical : LogicalDirection.values()) {
            if (toPhysicalDirection(logical) == direction) {
                return logical;
            }
        }
        return null;
    }

    public PhysicalDirection toPhysicalDirection(LogicalDirection direction) {
        if (direction == null) {
            return null;
        }
        // Any direction other than FORWARD maps to the backward side.
        boolean forward = direction == LogicalDirection.FORWARD;
        switch (this) {
        case LEFT_TO_RIGHT:
            return forward ? PhysicalDirection.RIGHT : PhysicalDirection.LEFT;
        case RIGHT_TO_LEFT:
            return forward ? PhysicalDirection.LEFT : PhysicalDirection.RIGHT;
        case TOP_TO_BOTTOM:
            return forward ? PhysicalDirection.DOWN : PhysicalDirection.UP;
        default:
            throw new AssertionError();
        }
    }
}
