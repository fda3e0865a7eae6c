package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;

/**
 * Asks the store whether a book may be bought or downloaded (serial code check); the
 * answer is the result code the store sends.
 */
public class ResultChecker extends AuthenticatedRequestHandler {

    /**
     * Sends the book id and returns the store's result code. A failed request throws ApiException
     * instead of returning a code.
     */
    public static ResultCode check(String bookId, Context context) throws ApiException {
        // the path and the parameter's name were lost with the decrypted strings
        Map<String, String> params = new HashMap<String, String>();
        params.put("", bookId);
        return new ResultChecker().send(buildUrl(""), params, context);
    }
}
