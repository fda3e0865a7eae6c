/*
 * Keeps all download state in static fields shared by every caller: a waiting queue, one current
 * item, a history of ended items, a pending item and the last priority item. enqueueItem drops
 * duplicates, places the item by index or priority, and starts DownloadService when nothing is
 * running. The service's reports (finishItem, switchToItem, finishCurrent, onBookOpened) clear the
 * current item, move it to history or drop it, reset the progress bar to zero, and start the next
 * queued item. Each change is announced by a sync broadcast carrying the book id, an operation and
 * optionally the item or book entry.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

import jp.galnorex.kreader.android.epub.books.jp.galnorex.kreader.android.epub.EpubBook;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookmarkItem;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfItem;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookItem;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ErrorInfo;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord.ContentKind;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.SyncActions;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ApiHelper.SyncOp;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.cdjapan.ebook.android.R;

/**
 * PlaybackQueue -- central queue/history manager for download-to-device playback.
 * Handles enqueue, priority insertion, state transitions, progress tracking,
 * pending/current/last item management and sync broadcasts.
 */
public class PlaybackQueue {

    // Linked list tracking items removed from the queue (completed, cancelled, etc.)
    private static LinkedList<DownloadItem> history;
    // Linked list of items waiting to play; front = highest priority
    private static LinkedList<DownloadItem> queue;
    /**
     * Starts at Long.MIN_VALUE until setStartTime is called; here it is only stored and returned,
     * as are position and syncTime.
     */
    private static long startTime = Long.MIN_VALUE;
    private static int position;
    // Currently active download item (null when idle)
    private static DownloadItem current;
    // Item that was active when its removal was requested
    private static DownloadItem pendingItem;
    // Most recently enqueued priority item
    private static DownloadItem lastItem;
    private static long syncTime;
    /**
     * Created on first use by ensureProgressBar and reused afterwards.
     */
    private static DownloadProgressBar progressBar;

    /**
     * Builds a new list on each call in the order history, current, queue, so it is empty but
     * never null when nothing is held.
     */
    public static LinkedList<DownloadItem> getAllItems() {
        LinkedList<DownloadItem> result = new LinkedList<DownloadItem>();

        if (history != null) {
            result.addAll(history);
        }

        if (getCurrent() != null) {
            result.add(getCurrent());
        }

        if (queue != null) {
            result.addAll(queue);
        }

        return result;
    }

    public static LinkedList<DownloadItem> getQueue() {
        return queue;
    }

    public static int getPosition() {
        return position;
    }

    public static long getStartTime() {
        return startTime;
    }

    /**
     * Returns without broadcasting when bookId is null. setPackage keeps the intent inside the
     * package named by the environment tag.
     */
    public static void sendUpdateBroadcast(String bookId, BookFileInfo entry, DownloadItem item, SyncOp syncOp, Context context) {
        try {
            if (bookId == null) return;

            Intent intent = new Intent();
            intent.setAction(ApiHelper.ACTION_SYNC);
            intent.setPackage(EnvironmentCheck.getEnvironmentTag());
            intent.putExtra(ApiHelper.EXTRA_OP, syncOp);
            intent.putExtra(ApiHelper.EXTRA_ID, bookId);

            if (entry != null) {
                String extra;
                Serializable payload;
                // Every branch uses the same extra key; the branch only chooses which type the
                // entry is cast to before being attached.
                if (entry.isEpubBook()) {
                    extra = ApiHelper.EXTRA_BOOK;
                    payload = (EpubBook) entry;
                } else if (entry.isLocked()) {
                    extra = ApiHelper.EXTRA_BOOK;
                    payload = (BookmarkItem) entry;
                } else if (entry instanceof BookshelfItem) {
                    extra = ApiHelper.EXTRA_BOOK;
                    payload = (BookshelfItem) entry;
                } else {
                    extra = ApiHelper.EXTRA_BOOK;
                    payload = (BookItem) entry;
                }
                intent.putExtra(extra, payload);
            }

            if (item != null) {
                intent.putExtra(ApiHelper.EXTRA_ITEM, item);
            }

            // StreamException thrown while building or sending is ignored, so callers never see
            // it.
            context.sendBroadcast(intent);
        } catch (StreamException ignored) {
            // swallow
        }
    }

    public static void setStartTime(long time) {
        startTime = time;
    }

    public static DownloadItem getCurrent() {
        return current;
    }

    public static void setSyncTime(long time) {
        syncTime = time;
    }

    public static long getSyncTime() {
        return syncTime;
    }

    /**
     * A first call only creates the queue and skips the duplicate checks. Later, a queued copy of
     * the same book and kind is removed and re-added when the new item has priority, and otherwise
     * the call ends. For example, with queue [A, B], enqueuing priority B at index -1 removes B
     * and puts it first, giving [B, A].
     */
    public static void enqueueItem(DownloadItem item, int index, Context context) {
        try {
            if (queue == null) {
                queue = new LinkedList<DownloadItem>();
            } else {
                // Remove duplicates of the same book/kind
                if (isQueued(item.getBookId(), item.getKind())) {
                    if (item.isPriority()) {
                        Iterator<DownloadItem> iter = queue.iterator();
                        while (iter.hasNext()) {
                            DownloadItem candidate = iter.next();
                            if (candidate.getBookId().equals(item.getBookId())
                                    && candidate.getKind() == item.getKind()) {
                                queue.remove(candidate);
                                break;
                            }
                        }
                    } else {
                        return;
                    }
                }

                // An item matching the running one is never queued again.
                if (isCurrent(item.getBookId(), item.getKind())) {
                    return;
                }
            }

            // Dropping the history copy keeps getAllItems from listing the item twice.
            if (isInHistory(item.getBookId(), item.getKind())) {
                removeFromHistory(item.getBookId(), item.getKind());
            }

            if (insertItem(item, index)) {
                if (item.isPriority()) {
                    setLastItem(item);
                }
                // Idle means the new item starts at once; otherwise the running item is
                // re-announced with START.
                if (getCurrent() == null) {
                    startNextItem(context);
                } else {
                    notifyItemChange(item.getBookId(), getCurrent(), SyncOp.START, context);
                }
            }
        } catch (StreamException ignored) {
            // swallow
        }
    }

    /**
     * Entries with a blank book id are skipped and never match; the first match returns true.
     */
    public static boolean isQueued(String bookId, ContentKind kind) {
        if (getQueue() != null) {
            Iterator<DownloadItem> iter = getQueue().iterator();
            while (iter.hasNext()) {
                DownloadItem other = iter.next();
                if (StringUtils.isBlank(other.getBookId())
                        || !other.getBookId().equals(bookId)
                        || other.getKind() != kind) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * False when idle; otherwise the current book id and kind must both match.
     */
    public static boolean isCurrent(String bookId, ContentKind kind) {
        DownloadItem item = getCurrent();
        return item != null
                && item.getBookId().equals(bookId)
                && kind == item.getKind();
    }

    /**
     * Same matching rule as isQueued, applied to history.
     */
    public static boolean isInHistory(String bookId, ContentKind kind) {
        if (history != null) {
            Iterator<DownloadItem> iter = history.iterator();
            while (iter.hasNext()) {
                DownloadItem item = iter.next();
                if (StringUtils.isBlank(item.getBookId())
                        || !item.getBookId().equals(bookId)
                        || kind != item.getKind()) {
                    continue;
                }
                return true;
            }
        }
        return false;
    }

    public static void clearLastItem() { lastItem = null; }
    public static void clearQueue() {
        if (queue != null) queue.clear();
    }
    private static void clearCurrent() { current = null; }
    /**
     * Resets the bar, empties history, queue, current and pending, then saves preferences;
     * lastItem is left as it is.
     */
    public static void resetPlayer(Context context) {
        try {
            postProgressUpdate(context);
            clearHistory();
            clearQueue();
            clearCurrent();
            setPendingItem(null);
            AppPreferences.saveState(context);
        } catch (StreamException ignored) {
            // swallow
        }
    }

    public static void clearHistory() {
        if (history != null) {
            history.clear();
        }
    }

    /**
     * Because the queue is emptied first, removeFromQueue only acts on the current item: it is
     * marked pending and deselected, while current itself stays set.
     */
    public static void stopPlayback(Context context) {
        clearQueue();
        postProgressUpdate(context);
        if (getCurrent() != null) {
            removeFromQueue(getCurrent().getBookId(), getCurrent().getKind(), context);
        }
        AppPreferences.saveState(context);
    }

    /**
     * Rejects an item whose book and kind match current, and an item already queued. Placement:
     * index below zero puts a priority item first and others last. An index past the end appends,
     * and any other index inserts there. Any exception from the insert returns false.
     */
    private static boolean insertItem(DownloadItem item, int index) {
        if (getCurrent() == null) {
            // No active item; insert at the given index, or by priority when no index is given
            if (index < 0) {
                if (item.isPriority()) {
                    queue.addFirst(item);
                    return true;
                }
                return queue.add(item);
            }
            try {
                // With size 2, index 5 appends; index 2 also ends up last through add(index).
                if (queue.size() < index) {
                    queue.addLast(item);
                    return true;
                }
                queue.add(index, item);
                return true;
            } catch (Exception exc) {
                return false;
            }
        }

        if (item.getBookId().equals(getCurrent().getBookId())) {
            // Same book as current -- only proceed if kind differs and item is not already queued
            if (item.getKind() == getCurrent().getKind() || isQueued(item.getBookId(), item.getKind())) {
                return false;
            }
            if (index < 0) {
                if (item.isPriority()) {
                    queue.addFirst(item);
                    return true;
                }
                return queue.add(item);
            }
            try {
                if (queue.size() < index) {
                    queue.addLast(item);
                    return true;
                }
                queue.add(index, item);
                return true;
            } catch (Exception exc) {
                return false;
            }
        }

        // Different book -- check it isn't already queued
        if (isQueued(item.getBookId(), item.getKind())) {
            return false;
        }
        if (index < 0) {
            if (item.isPriority()) {
                queue.addFirst(item);
                return true;
            }
            return queue.add(item);
        }
        try {
            if (queue.size() < index) {
                queue.addLast(item);
                return true;
            }
            queue.add(index, item);
            return true;
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * Only the first match is removed, and the loop stops at once, so the iterator is not used
     * after the list changed. The REMOVE broadcast carries the removed item.
     */
    public static void removeFromQueue(String bookId, ContentKind kind, Context context) {
        if (queue != null && queue.size() != 0) {
            Iterator<DownloadItem> iter = queue.iterator();
            while (iter.hasNext()) {
                DownloadItem other = iter.next();
                if (other.getBookId().equals(bookId) && other.getKind() == kind) {
                    queue.remove(other);
                    notifyItemChange(bookId, other, SyncOp.REMOVE, context);
                    break;
                }
            }
        }

        // If this was the active item, mark it pending and flush sync state
        if (isCurrent(bookId, kind)) {
            // The current item is not cleared here; it is only marked pending, and a DESELECT
            // broadcast without an item follows.
            setPendingItem(getCurrent());
            SyncActions.flushPending();
            notifyItemChange(bookId, null, SyncOp.DESELECT, context);
        }

        // Forgets the last priority item when it is the one being removed.
        if (isLastItem(bookId, kind)) {
            clearLastItem();
        }
    }

    /**
     * Callers only reach this with a non-empty queue, since pollFirst returns null when it is
     * empty. The head becomes current and a NEXT broadcast goes out, then DownloadService is
     * started with the item as an extra.
     */
    private static void startNextItem(Context context) {
        try {
            DownloadItem next = queue.pollFirst();
            setCurrent(next);
            notifyItemChange(next.getBookId(), getCurrent(), SyncOp.NEXT, context);
            Intent intent = new Intent(context, DownloadService.class);
            intent.putExtra(StringDecryptor.regionMatches("19 655:8\u001f10kHlek", 885), next);
            context.startService(intent);
        } catch (StreamException ignored) {
            // swallow
        }
    }

    public static void setCurrent(DownloadItem item) { current = item; }

    /**
     * Removes only the first entry with a matching id and kind, skipping blank ids. It returns
     * right after the indexed removal so the shifted indexes are never used.
     */
    public static void removeFromHistory(String bookId, ContentKind kind) {
        if (history == null) return;

        for (int i = 0; i < history.size(); i++) {
            if (StringUtils.isBlank(history.get(i).getBookId())) continue;

            if (history.get(i).getBookId().equals(bookId) && kind == history.get(i).getKind()) {
                history.remove(i);
                return;
            }
        }
    }

    /**
     * The current item is dropped without entering history, and pending is cleared; the next
     * queued item starts if there is one.
     */
    public static void finishItem(String bookId, Context context) {
        try {
            postProgressUpdate(context);
            notifyItemChange(bookId, getCurrent(), SyncOp.REMOVE, context);
            setPendingItem(null);
            clearCurrent();
            if (queue != null && queue.size() != 0) {
                startNextItem(context);
            }
        } catch (StreamException ignored) {
            // swallow
        }
    }

    /**
     * Needs a current item, because its kind is read. The current item moves to history after a
     * SWITCH broadcast, and the next queued item then starts.
     */
    public static void switchToItem(String bookId, Context context) {
        if (pendingItem != null) {
            setPendingItem(null);
        }
        notifyItemChange(bookId, getCurrent(), SyncOp.SWITCH, context);
        if (isLastItem(bookId, current.getKind())) {
            clearLastItem();
        }
        if (history == null) {
            history = new LinkedList<DownloadItem>();
        }
        postProgressUpdate(context);
        history.add(getCurrent());
        clearCurrent();
        if (queue != null && queue.size() != 0) {
            startNextItem(context);
        }
    }

    /**
     * Does nothing when idle. Any status other than COMPLETED also ends every waiting item with
     * the same status and reason. For example, ABORTED with queue [B, C] while A runs leaves
     * history ending A, B, C, an empty queue, and nothing started.
     */
    public static void finishCurrent(DownloadRequest status, ErrorInfo reason, Context context) {
        DownloadItem item = getCurrent();
        if (item == null) return;

        if (history == null) {
            history = new LinkedList<DownloadItem>();
        }
        item.setStatus(status);
        if (reason != null) {
            item.setReason(reason.toString());
        }
        if (isLastItem(item.getBookId(), item.getKind())) {
            clearLastItem();
        }
        history.add(item);
        clearCurrent();
        postProgressUpdate(context);
        // A cancelled item is announced as removed, and its pending mark is dropped.
        if (DownloadRequest.CANCELLED == status) {
            notifyItemChange(item.getBookId(), null, SyncOp.REMOVE, context);
            setPendingItem(null);
        }

        if (DownloadRequest.COMPLETED != status && queue != null && queue.size() > 0) {
            Iterator<DownloadItem> iter = queue.iterator();
            while (iter.hasNext()) {
                DownloadItem remaining = iter.next();
                remaining.setStatus(status);
                if (reason != null) {
                    remaining.setReason(reason.toString());
                }
                if (isLastItem(remaining.getBookId(), remaining.getKind())) {
                    clearLastItem();
                }
                notifyItemChange(remaining.getBookId(), null, SyncOp.REMOVE, context);
                history.add(remaining);
            }
            clearQueue();
        }

        // COMPLETE goes out only for COMPLETED; every other status is sent as UPDATE with the item
        // and its new status.
        notifyItemChange(
                item.getBookId(),
                item,
                DownloadRequest.COMPLETED == status ? SyncOp.COMPLETE : SyncOp.UPDATE,
                context);

        // Only a completed item lets the queue continue; other statuses have already emptied it.
        if (DownloadRequest.COMPLETED == status && queue != null && queue.size() != 0) {
            startNextItem(context);
        }
    }

    public static void enqueueSafely(DownloadItem item, Context context) {
        try {
            // Index -1 asks for no position: priority items go first, others last.
            enqueueItem(item, -1, context);
        } catch (StreamException ignored) {
            // swallow
        }
    }

    public static void setLastItem(DownloadItem item) { lastItem = item; }

    /**
     * Acts only on the BOOK kind of the given id, in both queue and history.
     */
    public static void discardItem(String bookId, Context context) {
        removeFromQueue(bookId, ContentKind.BOOK, context);
        if (isInHistory(bookId, ContentKind.BOOK)) {
            removeFromHistory(bookId, ContentKind.BOOK);
        }
    }

    public static boolean hasQueuedItems() {
        // Counts history too, so ended items alone make this true, unlike hasActiveItem.
        if (getAllItems() != null && !getAllItems().isEmpty()) {
            return true;
        }
        return false;
    }

    public static DownloadItem getLastItem() {
        return lastItem;
    }

    /**
     * The OPEN broadcast carries both the book entry and the current item. A pending current item
     * is dropped, and otherwise it is kept in history; in both cases the next queued item then
     * starts.
     */
    public static void onBookOpened(BookFileInfo entry, Context context) {
        postProgressUpdate(context);
        sendUpdateBroadcast(entry.getBookId(), entry, getCurrent(), SyncOp.OPEN, context);
        if (history == null) {
            history = new LinkedList<DownloadItem>();
        }
        if (getPendingItem() != null) {
            setPendingItem(null);
        } else {
            history.add(getCurrent());
        }
        clearCurrent();
        if (queue != null && queue.size() != 0) {
            startNextItem(context);
        }
    }

    public static DownloadItem getPendingItem() {
        return pendingItem;
    }

    public static void setPendingItem(DownloadItem item) {
        pendingItem = item;
    }

    /**
     * The first call creates a horizontal bar with the download drawable. Later calls post a task
     * that makes the bar visible, which runs on the thread that owns the bar's view. A
     * StreamException yields null.
     */
    public static DownloadProgressBar ensureProgressBar(Context context) {
        try {
            if (progressBar == null) {
                progressBar = new DownloadProgressBar(
                        context, null, android.R.attr.progressBarStyleHorizontal);
                progressBar.setProgressDrawable(
                        context.getResources().getDrawable(R.drawable.download_progress_style));
            } else {
                final DownloadProgressBar pb = progressBar;
                pb.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PlaybackQueue.getProgressBar().setVisibility(android.view.View.VISIBLE);
                        } catch (StreamException ignored) {
                        }
                    }
                });
            }
            return progressBar;
        } catch (StreamException exc) {
            return null;
        }
    }

    public static DownloadProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Posts a reset of the bar to zero; nothing is done when no bar could be obtained.
     */
    public static void postProgressUpdate(Context context) {
        final DownloadProgressBar bar = ensureProgressBar(context);
        if (bar != null) {
            bar.post(new Runnable() {
                @Override
                public void run() {
                    bar.setProgress(0);
                }
            });
        }
    }

    /**
     * Only the running item and waiting items count; history is ignored.
     */
    public static boolean hasActiveItem() {
        try {
            if (current != null || (queue != null && queue.size() > 0)) {
                return true;
            }
        } catch (StreamException ignored) {
            // swallow
        }
        return false;
    }

    /**
     * Sends a broadcast without a book entry; exceptions are ignored here as well.
     */
    public static void notifyItemChange(String bookId, DownloadItem item, SyncOp syncOp, Context context) {
        try {
            sendUpdateBroadcast(bookId, null, item, syncOp, context);
        } catch (StreamException ignored) {
            // swallow
        }
    }

    /**
     * bookId must not be null, since equals is called on it.
     */
    public static boolean isLastItem(String bookId, ContentKind kind) {
        DownloadItem last = getLastItem();
        return last != null
                && bookId.equals(last.getBookId())
                && last.getKind() == kind;
    }

    public static void setPosition(int pos) {
        position = pos;
    }

    // the download service reports back

    public static boolean contains(String bookId, ContentKind kind) {
        // Checks only the last priority item, not the queue or the current item.
        return isLastItem(bookId, kind);
    }

    /** The downloaded book is to be opened now. */
    public static void startNext(BookFileInfo entry, Context context) {
        // Entry point for the download service: the current item is finished as opened.
        onBookOpened(entry, context);
    }

    public static void notifyCompleted(String bookId, Context context) {
        // The current item goes to history and the queue moves on.
        switchToItem(bookId, context);
    }

    /** The download waits for later: the item leaves the queue. */
    public static void notifyDeferred(String bookId, Context context) {
        // The current item is dropped without a history entry.
        finishItem(bookId, context);
    }

    public static void notifyResult(DownloadRequest result, ErrorInfo reason, Context context) {
        // The result becomes the item's status; only COMPLETED lets the queue continue.
        finishCurrent(result, reason, context);
    }

    /** The service ended while an item was still running: that item and the waiting ones stop. */
    public static void detach(Context context) {
        if (getCurrent() != null) {
            // ABORTED is not COMPLETED, so waiting items are ended too and nothing new starts.
            finishCurrent(DownloadRequest.ABORTED, null, context);
        }
    }

    // the screens' names for the queue state

    public static DownloadProgressBar getProgressView(Context context) {
        // Name used by the screens; same as ensureProgressBar, including making an existing bar
        // visible.
        return ensureProgressBar(context);
    }

    public static boolean isRunning() {
        // True while an item runs or waits.
        return hasActiveItem();
    }

    public static boolean isDownloading(String bookId, ContentKind kind) {
        // Matches only the running item, not waiting ones.
        return isCurrent(bookId, kind);
    }
}
