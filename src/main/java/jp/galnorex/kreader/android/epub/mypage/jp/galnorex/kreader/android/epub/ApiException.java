package jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;

/**
 * A failed store/portal API call; the result code or HTTP status, when given, is in the message.
 */
public class ApiException extends RuntimeException {

    private ApiResult.ResultCode resultCode;

    public ApiException() {
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(Throwable cause) {
        super(cause);
    }

    public ApiException(String message, Throwable cause) {
        super(message, cause);
    }

    public ApiException(String message, ApiResult.ResultCode resultCode) {
        // A null resultCode still builds, and the message then ends in "null".
        super(message + " " + resultCode);
        this.resultCode = resultCode;
    }

    /** The result code the call failed with; null when none was given. */
    public ApiResult.ResultCode getResultCode() {
        return resultCode;
    }

    /**
     * resultCode stays null here, and the status exists only in the message: ("Fetch failed", 404)
     * gives "Fetch failed 404".
     */
    public ApiException(String message, int statusCode) {
        super(message + " " + statusCode);
    }
}
