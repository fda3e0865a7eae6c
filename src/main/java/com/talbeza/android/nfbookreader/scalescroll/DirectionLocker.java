package com.talbeza.android.nfbookreader.scalescroll;

/**
 * Locks a scroll gesture to the axis it started along: once locked, the movement along the
 * other axis is filtered out until unlocked.
 */
public final class DirectionLocker {
    private enum Axis { HORIZONTAL, VERTICAL }

    private Axis mAxis = null;

    public boolean isLocked() {
        return mAxis != null;
    }

    /** Locks to the dominant axis of the movement, unless already locked. */
    public void lock(float dx, float dy) {
        // A zero movement leaves the locker unlocked. A tie between the axes locks horizontal.
        if (mAxis == null && (dx != 0.0f || dy != 0.0f)) {
            mAxis = Math.abs(dx) >= Math.abs(dy) ? Axis.HORIZONTAL : Axis.VERTICAL;
        }
    }

    public void unlock() {
        mAxis = null;
    }

    /**
     * While unlocked, both axes pass through unchanged.
     */
    public float filterX(float dx) {
        return mAxis == Axis.VERTICAL ? 0.0f : dx;
    }

    public float filterY(float dy) {
        return mAxis == Axis.HORIZONTAL ? 0.0f : dy;
    }
}
