/*
 * The constructors set at most one of the two extra fields, and getCode narrows a stored result
 * code to one of the three Code values.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;

/** A failed store request or download step: its message, and the server's result code or HTTP status when known. */
public class DownloadException2 extends RuntimeException {

    /** The store's refusals a download can meet. */
    public enum Code {
        LIMIT_REACHED, UNAVAILABLE, INVALID
    }

    /**
     * Set only by the message-and-result-code constructor; otherwise null.
     */
    private ApiResult.ResultCode resultCode;
    /**
     * Boxed so that null means no HTTP status was given.
     */
    private Integer statusCode;

    public DownloadException2() {
    }

    public DownloadException2(String message) {
        super(message);
    }

    public DownloadException2(Throwable cause) {
        super(cause);
    }

    public DownloadException2(String message, Throwable cause) {
        super(message, cause);
    }

    public DownloadException2(String message, ApiResult.ResultCode resultCode) {
        super(message);
        this.resultCode = resultCode;
    }

    public DownloadException2(String message, int statusCode) {
        super(message);
        this.statusCode = Integer.valueOf(statusCode);
    }

    public ApiResult.ResultCode getResultCode() {
        return resultCode;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    /**
     * Returns null when no result code was stored, as with a status-only exception, or when the
     * code has no download meaning.
     */
    public Code getCode() {
        if (resultCode == null) {
            return null;
        }
        switch (resultCode) {
            case LIMIT_EXCEEDED:
                return Code.LIMIT_REACHED;
            case UNAVAILABLE:
                return Code.UNAVAILABLE;
            // Both invalid cases collapse into INVALID, so only getResultCode tells them apart.
            case INVALIDATED:
            case INVALID_RESPONSE:
                return Code.INVALID;
            default:
                return null;
        }
    }
}
