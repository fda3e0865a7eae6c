package com.talbeza.android.nfbookreader;

import android.view.MotionEvent;

/**
 * A touch on the content of the book, with what it hit.
 */
public class BookContentMotionEvent {
    public enum EventType {
        NORMAL, LINK, HIGHLIGHT, CANVAS, CONSUMED_EVENT
    }

    private final EventType mEventType;
    private final String mParameter;
    private final MotionEvent mMotionEvent;

    /** The motion event is copied: the caller may recycle its own. */
    public BookContentMotionEvent(EventType eventType, String parameter, MotionEvent motionEvent) {
        mEventType = eventType;
        mParameter = parameter;
        // A null event stays null. This class never recycles the copy.
        mMotionEvent = motionEvent != null ? MotionEvent.obtain(motionEvent) : null;
    }

    public EventType getEventType() {
        return mEventType;
    }

    /** The link target or the highlight id, depending on the event type. */
    public String getParameter() {
        return mParameter;
    }

    public MotionEvent getMotionEvent() {
        // Returns the copy made in the constructor, or null.
        return mMotionEvent;
    }
}
