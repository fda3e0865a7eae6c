package com.talbeza.android.nfbookreader.epub;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * リストを末尾から先頭へ辿る Iterator。
 */
public final class UtilsClosure<E> implements Iterator<E> {
    private final ListIterator<E> mIterator;

    /**
     * Starts past the last element, so the first next() returns the list's last item; an empty
     * list has no next at all.
     */
    public UtilsClosure(List<E> list) {
        mIterator = list.listIterator(list.size());
    }

    @Override
    public boolean hasNext() {
        return mIterator.hasPrevious();
    }

    @Override
    public E next() {
        return mIterator.previous();
    }

    @Override
    public void remove() {
        // Removes the element last returned by next(), with the rules of ListIterator.remove()
        // after previous().
        mIterator.remove();
    }
}
