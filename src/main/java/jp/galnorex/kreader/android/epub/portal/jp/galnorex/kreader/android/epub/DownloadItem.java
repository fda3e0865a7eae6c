package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFile;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadRequest;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.MemoryConfig;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.BookPaths;

/**
 * A book queued for the background download service: what to fetch, how it was
 * bought, where to keep it and how its download ended.
 */
public class DownloadItem extends BookRecord {

    private static final long serialVersionUID = 1L;

    /** How the user holds the book. */
    public enum Holding {
        PURCHASE, TRIAL, SAMPLE, RENTAL, SUBSCRIPTION, DIRECT, LOCAL
    }

    private final ContentKind kind;
    private final Holding holding;
    private final MemoryConfig memoryConfig;
    private final String localPath;
    private boolean priority;
    private boolean queued;
    private boolean downloading;
    private DownloadRequest request;
    private String reason;
    private String errorUrl;
    private String errorDetail;

    /**
     * @param localPath the file name the book's descriptor is stored under; null for BookPaths.basePath and the name of its book file
     */
    public DownloadItem(String bookId, ContentKind kind, Holding holding, MemoryConfig memoryConfig, String localPath) {
        // The book id is fixed. getId and getUuid both return it.
        super(bookId);
        this.kind = kind;
        this.holding = holding;
        this.memoryConfig = memoryConfig;
        this.localPath = localPath;
    }

    public String getId() {
        return getBookId();
    }

    public String getUuid() {
        return getBookId();
    }

    public ContentKind getKind() {
        return kind;
    }

    /**
     * getKind, getCode and getProductId all return the same kind.
     */
    public ContentKind getCode() {
        return kind;
    }

    public ContentKind getProductId() {
        return kind;
    }

    public MemoryConfig getMemoryConfig() {
        return memoryConfig;
    }

    public String getLocalPath(BookFile bookFile) {
        // Without a given path, the base path is followed by the file's name. For example,
        // "books/" and "a.epub" give "books/a.epub".
        return localPath != null ? localPath : BookPaths.basePath + bookFile.getName();
    }

    public boolean isPurchase() {
        return holding == Holding.PURCHASE;
    }

    public boolean isTrial() {
        return holding == Holding.TRIAL;
    }

    public boolean isSample() {
        return holding == Holding.SAMPLE;
    }

    public boolean isRental() {
        return holding == Holding.RENTAL;
    }

    public boolean isSubscription() {
        // A subscription either by how it is held or by the kind of content.
        return holding == Holding.SUBSCRIPTION || kind == ContentKind.SUBSCRIPTION;
    }

    public boolean isDirect() {
        return holding == Holding.DIRECT;
    }

    public boolean isLocal() {
        return holding == Holding.LOCAL;
    }

    public boolean isPriority() {
        return priority;
    }

    public boolean isQueued() {
        return queued;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /** How the download ended; null while it has not. */
    public DownloadRequest getRequest() {
        return request;
    }

    public void setStatus(DownloadRequest request) {
        this.request = request;
    }

    /** The failure's details; they are also what an error report of this download sends. */
    public void setReason(String reason) {
        this.reason = reason;
        // The error URL always mirrors the reason. A later call overwrites both.
        this.errorUrl = reason;
    }

    public String getErrorCode() {
        return reason;
    }

    /** The failure, or null when the download has not failed. */
    public String getError() {
        // null before an outcome is set or when it is COMPLETED. Otherwise the reason if one is
        // set, else the outcome's own text.
        return request == null || request == DownloadRequest.COMPLETED ? null : reason != null ? reason : request.toString();
    }

    public String getErrorUrl() {
        return errorUrl;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
