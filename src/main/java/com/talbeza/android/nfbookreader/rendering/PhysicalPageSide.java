/*
 * Converts a page side between physical LEFT/RIGHT and logical RECTO/VERSO through the page
 * progression direction; SPREAD maps to SPREAD both ways.
 */
package com.talbeza.android.nfbookreader.rendering;

import com.talbeza.android.nfbookreader.LogicalDirection;
import com.talbeza.util.epub.PageProgressionDirection;
import com.talbeza.android.nfbookreader.PhysicalDirection;

public enum PhysicalPageSide {
    LEFT, RIGHT, SPREAD;

    /**
     * Only LEFT and RIGHT have a side; any other PhysicalDirection yields null, which fromLogical
     * returns unchanged.
     */
    private static PhysicalPageSide fromDirection(PhysicalDirection physicalDir)
    {
        switch (physicalDir) {
            case LEFT:
                return LEFT;
            case RIGHT:
                return RIGHT;
            default:
                return null;
        }
    }

    public PhysicalPageSide reverse() {
        switch (this) {
            case LEFT:
                return RIGHT;
            case RIGHT:
                return LEFT;
            case SPREAD:
                return SPREAD;
            default:
                throw new AssertionError();
        }
    }

    /**
     * RECTO is taken as the forward direction and VERSO as backward, and the progression direction
     * turns that into a physical one; for example, if it maps FORWARD to RIGHT, RECTO becomes
     * RIGHT. A null side throws from the switch.
     */
    public static PhysicalPageSide fromLogical(LogicalPageSide logicalSide, PageProgressionDirection dir)
    {
        LogicalDirection logicalDir = null;
        switch (logicalSide) {
            case RECTO:
                logicalDir = LogicalDirection.FORWARD;
                break;
            case VERSO:
                logicalDir = LogicalDirection.BACKWARD;
                break;
            case SPREAD:
                return SPREAD;
        }

        return PhysicalPageSide.fromDirection(dir.toPhysicalDirection(logicalDir));
    }

    /**
     * Inverse of fromLogical: LEFT or RIGHT becomes a PhysicalDirection, the progression converts
     * it to a logical direction, and LogicalPageSide.fromDirection picks the side.
     */
    public LogicalPageSide toLogical(PageProgressionDirection dir)
    {
        PhysicalDirection physicalDir = null;
        switch (this) {
            case LEFT:
                physicalDir = PhysicalDirection.LEFT;
                break;
            case RIGHT:
                physicalDir = PhysicalDirection.RIGHT;
                break;
            case SPREAD:
                return LogicalPageSide.SPREAD;
        }

        return LogicalPageSide.fromDirection(dir.toLogicalDirection(physicalDir));
    }
}
