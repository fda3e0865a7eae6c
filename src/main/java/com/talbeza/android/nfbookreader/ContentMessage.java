package com.talbeza.android.nfbookreader;

import java.util.EventListener;

/**
 * A message exchanged between the application and the script of the content.
 */
public class ContentMessage {
    public interface ContentMessageListener extends EventListener {
        void onContentMessageCallback(ContentMessage message);
    }

    /**
     * Kept as given, without parsing; it may be null.
     */
    private final String mMessageData;

    public ContentMessage(String messageData) {
        mMessageData = messageData;
    }

    public String getMessageData() {
        return mMessageData;
    }
}
