/*
 * Dispatches integer message codes to the owning proxy and its callback on the thread whose Looper
 * this Handler is bound to. Codes with no case are ignored. Three handlers chain the owner's
 * asynchronous seek flow: an obtained reference starts paginating, a finished pagination starts
 * resolving the target reference or seeks to the first page, and a resolved reference returns to
 * idle and requests a seek. Each of these first checks that the task is still
 * owner.mCurrentSeekTask, so results of superseded tasks are dropped.
 */
package com.talbeza.android.nfbookreader.rendering;

import android.os.Handler;
import android.os.Message;

import com.talbeza.android.nfbookreader.BookContentMotionEvent;
import com.talbeza.android.nfbookreader.ContentMessage;
import com.talbeza.android.nfbookreader.Index;
import com.talbeza.android.nfbookreader.Log;
import com.talbeza.util.epub.PageProgressionDirection;
import com.talbeza.android.nfbookreader.SearchManager;
import com.talbeza.android.nfbookreader.TaskBroker;

import java.io.Serializable;
import java.util.concurrent.ExecutionException;

/**
 * ComicContentOperatorProxyへのメッセージを処理するHandlerです。
 */
public class ComicContentOperatorProxyClosure extends Handler {
    /**
     * Supplies the callback, the current seek task, the page number bounds and the state
     * transitions that the handlers below use.
     */
    private final ComicContentOperatorProxy owner;

    public ComicContentOperatorProxyClosure(ComicContentOperatorProxy owner) {
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // that thread must have one.
        super();
        this.owner = owner;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        // Each case casts msg.obj to the type its sender is expected to attach, and a mismatched
        // object throws ClassCastException.
        switch (msg.what) {
        case 8:
        case 9:
            Log.d(owner.TAG + ":handleMessage(MSG_CONTENT_ADDED/MSG_CONTENT_CHANGED)");
            // Content-added and content-changed share one handling, passing arg1 and arg2 as the
            // two page number arguments.
            owner.invalidateSheetWithPageNo(msg.arg1, msg.arg2, true);
            break;
        case 10:
            Log.d(owner.TAG + ":handleMessage(MSG_REFERENCE_OBTAINED)");
            onReferenceObtained((TaskBroker<Integer, Index>) msg.obj);
            break;
        case 11:
            Log.d(owner.TAG + ":handleMessage(MSG_REFERENCE_RESOLVED)");
            onReferenceResolved((TaskBroker<Serializable, Integer>)msg.obj);
            break;
        case 7:
            Log.d(owner.TAG + ":handleMessage(MSG_BOOK_PAGINATED)");
            onContentPaginated((TaskBroker<Serializable, PageProgressionDirection>)msg.obj);
            break;
        case 6:
            Log.d(owner.TAG + ":handleMessage(MSG_BOOK_PAGINATION_ERROR)");
            owner.mCallback.onPaginationError();
            break;
        case 4:
            Log.d(owner.TAG + ":handleMessage(MSG_BOOK_LOAD_ERROR)");
            owner.mCallback.onBookLoadError();
            break;
        case 5:
            Log.d(owner.TAG + ":handleMessage(MSG_BOOK_SIZE_ERROR)");
            owner.mCallback.onViewSizeError();
            break;
        case 1:
            Log.d(owner.TAG + ":handleMessage(MSG_LOW_RESOLUTION_MODE)");
            owner.mCallback.onLowResolutionMode((Float)msg.obj);
            break;
        case 2:
            Log.d(owner.TAG + ":handleMessage(MSG_OUT_OF_MEMORY_ERROR)");
            owner.mCallback.onOutOfMemoryError((OutOfMemoryError)msg.obj);
            break;
        case 19:
            Log.d(owner.TAG + ":handleMessage(MSG_HIDE_CUSTOM_VIEW)");
            owner.mCallback.onHideCustomView();
            break;
        case 18: {
            Log.d(owner.TAG + ":handleMessage(MSG_SHOW_CUSTOM_VIEW)");
            CustomViewListener.CustomViewContainer
                    customViewContainer = (CustomViewListener.CustomViewContainer) msg.obj;
            owner.mCallback.onShowCustomView(customViewContainer);
            break;
        }
        case 23:
            Log.d(owner.TAG + ":handleMessage(MSG_CONTENTMESSAGE)");
            owner.mCallback.onContentMessageCallback((ContentMessage)msg.obj);
            break;
        case 22:
            Log.d(owner.TAG + ":handleMessage(MSG_SINGLE_TAP)");
            owner.mCallback.onSingleTapConfirmed((BookContentMotionEvent)msg.obj);
            break;
        case 14: {
            Log.d(owner.TAG + ":handleMessage(MSG_SELECTION_CHANGED)");
            SelectionListener.SelectionState selectionState =
                    (SelectionListener.SelectionState)msg.obj;
            owner.mCallback.onSelectionPositionChanged(selectionState);
            break;
        }
        case 13:
            Log.d(owner.TAG + ":handleMessage(MSG_END_SELECTION)");
            String selectedString = (String) msg.obj;
            owner.mCallback.endSelection(selectedString);
            break;
        case 12: {
            Log.d(owner.TAG + ":handleMessage(MSG_SEARCH_FINISHED)");
            SearchManager.Result result = (SearchManager.Result)msg.obj;
            int searchRequestId = msg.arg1;
            // arg1 carries the request id so the receiver can match results to its request; if no
            // receiver is registered, the result is discarded.
            if (owner.mSearchResultReceiver != null) {
                owner.mSearchResultReceiver.onSearchFinished(result, searchRequestId);
            }
            break;
        }
        case 24:
            Log.d(owner.TAG + ":handleMessage(MSG_NOTIFY_CURRENT_SHEETS)");
            owner.notifyCurrentSheets((Sheet[])msg.obj);
            break;
        case 25:
            Log.d(owner.TAG + ":handleMessage(MSG_NOTIFY_SHEET)");
            owner.mCallback.onNewSheet((Sheet)msg.obj);
            break;
        }

    }

    /**
     * 参照解決タスクの完了(MSG_REFERENCE_RESOLVED)を受けて、handleMessageから呼び出されるメソッドです。
     */
    private void onReferenceResolved(final TaskBroker<Serializable, Integer> taskInfo) {
        // 引数にとったタスクIDをチェックすることで、タスクを投げた後で別のseekやchangeだが行われて
        // タスクの完了を無視する、という処理が可能
        if (taskInfo != owner.mCurrentSeekTask) {
            return;
        }

        Integer pageNo;
        try {
            // A failed task surfaces as an AssertionError and crashes the handler thread instead
            // of being reported through the callback.
            pageNo = taskInfo.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }

        // Out-of-range pages collapse to Integer.MIN_VALUE. For example, with bounds 1 to 120, a
        // resolved page of 130 or 0 is passed to requestSeek as Integer.MIN_VALUE.
        if (pageNo < owner.mPageNoManager.getMinPageNo()) {
            pageNo = Integer.MIN_VALUE;
        } else if (pageNo > owner.mPageNoManager.getMaxPageNo()) {
            pageNo = Integer.MIN_VALUE;
        }
        // ここでアイドルモードに戻し、mCallbackに通知する。
        owner.changeStateToIdle();
        owner.mCallback.requestSeek(pageNo);
    }

    /**
     * 参照取得タスクの完了(MSG_REFERENCE_OBTAINED)を受けて、handleMessageから呼び出されるメソッドです。
     */
    private void onReferenceObtained(final TaskBroker<Integer, Index> taskInfo) {
        // 引数にとったタスクIDをチェックすることで、タスクを投げた後で別のseekやchangeだが行われて
        // タスクの完了を無視する、という処理が可能
        if (taskInfo != owner.mCurrentSeekTask) {
            return;
        }

        Index index;
        try {
            index = taskInfo.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError(e);
        }

        // A null index passes a null page reference to pagination instead of failing.
        owner.changeStateToPaginating((index == null) ? null : index.mPageReference);
    }

    /**
     * ページ割りタスクの完了(MSG_BOOK_PAGINATED)を受けて、handleMessageから呼び出されるメソッドです。
     */
    private void onContentPaginated(final TaskBroker<Serializable, PageProgressionDirection> taskInfo) {
        // As with the reference handlers, completions from a task that has since been replaced are
        // ignored.
        if (taskInfo != owner.mCurrentSeekTask) {
            return;
        }

        PageProgressionDirection progressionDirection;
        try {
            progressionDirection = taskInfo.getUninterruptibly();
        } catch (ExecutionException e) {
            throw new AssertionError();
        }
        // A null direction means no pagination record was found; the callback is told false and no
        // state transition follows here.
        boolean isRecordFound = progressionDirection != null;
        if (isRecordFound) {
            // The owner's previous direction is kept when no record was found.
            owner.mPageProgressionDirection = progressionDirection;
        }

        // ページ割りの完了をmCallbackに通知する
        owner.mCallback.onPaginationFinished(isRecordFound);
        if (!isRecordFound) {
            // ページめくり方向を取得できなかった場合はここで終了する
        } else if (owner.mTargetReference == null) {
            // The owner returns to idle before the seek request, so the request is made from the
            // idle state.
            owner.changeStateToIdle();
            // 参照先が指定されていない場合は先頭ページへのseekを要求する
            owner.mCallback.requestSeek(owner.mPageNoManager.getMinPageNo());
        } else {
            // 参照先が指定されている場合はその参照を解決する
            owner.changeStateToResolvingReference(owner.mTargetReference);
        }
    }
}
