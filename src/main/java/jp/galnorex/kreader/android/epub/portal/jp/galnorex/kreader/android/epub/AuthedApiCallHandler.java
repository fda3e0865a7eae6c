package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * Hears the end of an {@link AuthedApiCaller} call.
 */
public interface AuthedApiCallHandler {

    /**
     * AuthedApiCaller calls this only when the result was SUCCESS.
     */
    void onFinished();

    /**
     * Called for any other result code or an ApiException.
     */
    void onFail();
}
