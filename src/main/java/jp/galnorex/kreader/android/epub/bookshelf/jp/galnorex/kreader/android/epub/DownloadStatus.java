/*
 * Holds one download's state code, message, flags, book key, byte size and part as a serializable
 * bean. Static predicates each match one state code from 1 to 6, and the instance checks are built
 * on them. No predicate matches state 0, the default of a new object. A fresh status is therefore
 * neither pending, active nor done until setState is called.
 */
package jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub;

import java.io.Serializable;

public class DownloadStatus implements Serializable {

    /**
     * A fixed version id lets Java serialization accept stored instances whose class carries the
     * same id.
     */
    private static final long serialVersionUID = 1L;

    private int state;
    private String message;
    /**
     * flags is read back by getId, getResumePosition and hasFlags, so writing it changes all three
     * results.
     */
    private int flags;
    private String bookKey;
    private int byteSize;
    private int part;

    public static boolean isPending(final int state) {
        return 1 == state;
    }

    public static boolean isCancelled(final int state) {
        return 4 == state;
    }

    public static boolean isFailed(final int state) {
        return 3 == state;
    }

    public static boolean isDone(final int state) {
        return 5 == state;
    }

    public static boolean isActive(final int state) {
        return 2 == state;
    }

    public static boolean isRemoved(final int state) {
        return 6 == state;
    }

    /**
     * Only strictly positive values pass; zero and negatives give false, which hasFlags relies on.
     */
    public static boolean isPositive(final int value) {
        return value > 0;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        try {
            this.message = message;
        } catch (final BookshelfCacheException ex) {
        }
    }

    public int getState() {
        return state;
    }

    public void setState(final int state) {
        try {
            this.state = state;
        } catch (final BookshelfCacheException ex) {
        }
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(final int flags) {
        try {
            this.flags = flags;
        } catch (final BookshelfCacheException ex) {
        }
    }

    public String getBookKey() {
        return bookKey;
    }

    public void setBookKey(final String bookKey) {
        this.bookKey = bookKey;
    }

    public int getByteSize() {
        return byteSize;
    }

    public void setByteSize(final int byteSize) {
        this.byteSize = byteSize;
    }

    public int getPart() {
        return part;
    }

    public void setPart(final int part) {
        this.part = part;
    }

    /** The storage the book was downloaded to (its index, as BookPaths counts them). */
    public int getId() {
        // Returns flags unchanged, the same value as getFlags and getResumePosition.
        return flags;
    }

    /** The storage index a broken-off download goes on with. */
    public int getResumePosition() {
        return flags;
    }

    public boolean isActive() {
        return DownloadStatus.isActive(state);
    }

    /**
     * True only for state code 1, the code isPending tests.
     */
    public boolean isReady() {
        try {
            return DownloadStatus.isPending(state);
        } catch (final BookshelfCacheException ex) {
            return false;
        }
    }

    public boolean hasFlags() {
        try {
            return DownloadStatus.isPositive(flags);
        } catch (final BookshelfCacheException ex) {
            return false;
        }
    }
}
