package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.support.AsyncTaskWrapper;
import jp.cdjapan.ebook.android.R;

/**
 * Posts the texts to share to the store ({@link PostRequest}) in the background before the
 * share screen opens.
 */
public class SharePreparationTask extends AsyncTaskWrapper {

    public interface Callback {
        void onComplete(boolean flag, String errorMessage);
    }

    private final Context context;
    private final List<String> texts;
    private final Callback callback;

    public SharePreparationTask(Activity activity, List<String> texts, Callback callback) {
        this.context = activity.getApplicationContext();
        this.texts = texts;
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] params) {
        try {
            // Starts at SUCCESS, so an empty list of texts reports success without sending any
            // request.
            ApiResult.ResultCode result = ApiResult.ResultCode.SUCCESS;
            for (String text : texts) {
                result = PostRequest.send(AuthSession.getAuthToken(context), text, context, false);
                // Stops at the first text the store refuses. Later texts are not posted, and the
                // earlier ones are not taken back.
                if (result != ApiResult.ResultCode.SUCCESS) {
                    break;
                }
            }
            return result;
        } catch (ApiException e) {
            return null;
        }
    }

    @Override
    public void onPostExecute(Object result) {
        if (result == ApiResult.ResultCode.SUCCESS) {
            callback.onComplete(true, null);
        } else {
            // A refusal and an ApiException (null) both show the same failure text.
            callback.onComplete(false, context.getString(R.string.SNS_SHARE_FAILED));
        }
    }
}
