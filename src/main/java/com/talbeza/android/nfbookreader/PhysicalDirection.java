package com.talbeza.android.nfbookreader;

/**
 * Direction on the screen, as opposed to {@link LogicalDirection} in reading order.
 */
public enum PhysicalDirection {
    /**
     * Fixed to the screen: LEFT stays left whatever the writing direction of the book.
     */
    LEFT, RIGHT, UP, DOWN
}
