package com.talbeza.android.nfbookreader;

import android.net.Uri;

/**
 * 【External use】ExternalMediaPlayerListener
 * Set by Book#setExternalMediaPlayerListener
 * A callback that notifies media presentation
 */
public interface ExternalMediaPlayerListener {
    /**
     * A callback that notifies media playing
     * @param id media element id
     * @param uri URI of the media to play
     */
    void onMediaPlay(int id, Uri uri);

    /**
     * A callback that notifies media paused
     * @param id media element id
     * @param uri URI of the media to pause
     */
    void onMediaPause(int id, Uri uri);

    /**
     * A callback that notifies current time change in media
     * @param id media element id
     * @param seconds seconds to seek
     */
    void onMediaSetCurrentTime(int id, int seconds);
}
