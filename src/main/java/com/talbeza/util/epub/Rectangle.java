package com.talbeza.util.epub;

/**
 * An integer rectangle in the coordinates of a page image (right and bottom exclusive).
 */
public final class Rectangle {
    public final int left;
    public final int top;
    public final int right;
    public final int bottom;

    public Rectangle(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Right and bottom are exclusive: Rectangle(0, 0, 10, 10) contains (9, 9) but not (10, 10); a
     * rectangle with right <= left contains nothing.
     */
    public boolean contains(int x, int y) {
        return left <= x && x < right && top <= y && y < bottom;
    }
}
