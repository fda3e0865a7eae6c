/*
 * Declares one no-argument callback for a change in the shown content.
 */
package com.talbeza.android.nfbookreader.rendering;

/**
 * ContentChangedListenerは表示中のコンテントの内容が変化した時などに
 * 通知を受け取るためのインタフェースです。
 */
public interface ContentChangedListener {
    void onContentChanged();
}
