package com.talbeza.android.nfbookreader.concurrent;

/**
 * ロックを表すインターフェイス。
 */
public interface LockToken {

    /** ロックを解放する。 */
    void release();
}
