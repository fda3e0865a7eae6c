package com.talbeza.android.nfbookreader;

/**
 * A generic interface for notifying results from an asynchronous method.
 * @param <T> Result type
 * @see #receiveResult(Object)
 */
public interface ResultCallback <T> {
    /**
     * Notify Caller of the result of an asynchronous method call.
     * @param param Result from the callee of an asynchronous method
     */
    public abstract void receiveResult(T param);
}
