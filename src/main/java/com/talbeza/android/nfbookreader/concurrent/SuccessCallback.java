/*
 * Base for future callbacks that only need onSuccess. A cancelled future is silently ignored, and
 * any other failure is rethrown from onFailure as an unchecked exception.
 */
package com.talbeza.android.nfbookreader.concurrent;

import com.talbeza.guava.util.concurrent.ExecutionError;
import com.talbeza.guava.util.concurrent.FutureCallback;
import com.talbeza.guava.util.concurrent.UncheckedExecutionException;

import java.util.concurrent.CancellationException;

/**
 * Futureの実行が成功した場合の処理だけを実装するコールバック。
 * キャンセルされた場合は何もせず、それ以外の失敗は例外として投げる。
 */
public abstract class SuccessCallback<V> implements FutureCallback<V> {

    /** 失敗の原因がCancellationExceptionのときは何もせず、それ以外は非チェック例外として投げる。 */
    @Override
    public void onFailure(Throwable t) {
        if (t instanceof CancellationException) {
            return;
        } else {
            // Errors become ExecutionError and everything else becomes
            // UncheckedExecutionException, so the original throwable is kept as the cause.
            if (t instanceof Error) {
                throw new ExecutionError("Unexpected failure", (Error)t);
            } else {
                throw new UncheckedExecutionException("Unexpected failure", t);
            }
        }
    }
}
