package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.Arrays;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;

/**
 * The details of a download failure, carried in the message of the download exceptions
 * so the download service can report them; also the task that sends the ids of the books
 * found on the device after a restore to the store.
 */
public class ErrorInfo extends AsyncTaskWrapper {

    public interface Listener {
        void onResponseReceived(Void result);

        void onResponseFailed(ApiServiceException exception);
    }

    /** Starts a message built by {@link #format}. */
    private static final char MARK = '\u001e';
    /**
     * A detail that itself contains a tab splits into extra parts on parse.
     */
    private static final String SEPARATOR = "\t";

    private final String[] parts;
    private final Context context;
    private final Listener listener;

    /**
     * A parsed instance has no context or listener, so it is not meant to be executed.
     */
    private ErrorInfo(String[] parts) {
        this.parts = parts;
        this.context = null;
        this.listener = null;
    }

    public ErrorInfo(Context context, String[] ids, Listener listener) {
        this.parts = ids;
        this.context = context;
        this.listener = listener;
    }

    /** An exception message that {@link #parse} turns back into the details. */
    public static String format(Object... details) {
        // The mark lets parse tell these messages apart. Details go in through append, so null
        // becomes "null". For example, format("a", 3) gives the mark, then "a", a tab and "3".
        StringBuilder message = new StringBuilder().append(MARK);
        for (int i = 0; i < details.length; i++) {
            if (i > 0) {
                message.append(SEPARATOR);
            }
            message.append(details[i]);
        }
        return message.toString();
    }

    /** The details of a message built by {@link #format}, or null for any other message. */
    public static ErrorInfo parse(String message) {
        // null, empty or unmarked messages give null.
        if (message == null || message.length() == 0 || message.charAt(0) != MARK) {
            return null;
        }
        // The limit of -1 keeps trailing empty parts. For example, "a" followed by a tab gives
        // ["a", ""].
        return new ErrorInfo(message.substring(1).split(SEPARATOR, -1));
    }

    @Override
    public String toString() {
        // Rejoins the parts with tabs, without the leading mark.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                text.append(SEPARATOR);
            }
            text.append(parts[i]);
        }
        return text.toString();
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            return BatchRequest.postBatch(Arrays.asList(parts), context);
        } catch (ApiException e) {
            // The exception is returned as the result so onPostExecute can tell it from a result
            // code.
            return e;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        // Only SUCCESS counts as received. Any other code is reported as a failure.
        if (result == ApiResult.ResultCode.SUCCESS) {
            listener.onResponseReceived(null);
        } else if (result instanceof ApiServiceException) {
            listener.onResponseFailed((ApiServiceException) result);
        } else {
            // Any other result code or exception is wrapped with its text. For example, null gives
            // "null".
            listener.onResponseFailed(new ApiServiceException(String.valueOf(result)));
        }
    }
}
