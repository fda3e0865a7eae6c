/*
 * Builds the text of a post to a social network from a string resource. The resource is filled
 * with the work's title, a page segment and a message. The constructor fixes the message once,
 * adding a suffix read from preferences when the message is non-empty. formatMessage later picks
 * one of two resources depending on the cooperation flag.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.cdjapan.ebook.android.R;

/**
 * SNSへの投稿文を作成するクラス
 *
 */
public class SnsShareMessage {

    /** 投稿文に付加するメッセージ部分 */
    private final String message;

    /** 作品のタイトル */
    private final String title;

    /** ページ数 */
    private final int pageCount;

    /** 協賛かどうかのフラグ */
    private final boolean cooperation;

    private final Context context;

    public SnsShareMessage(final String message,
                           final String title,
                           final int pagecount,
                           final boolean cooperation,
                           final Context context) {
        this.title = title;
        pageCount = pagecount;
        this.cooperation = cooperation;
        this.context = context;

        // A null or empty message becomes "" and skips the preference lookup, so no stray
        // separator or suffix appears.
        if (StringUtils.isEmpty(message)) {
            this.message = "";
        } else {
            this.message = appendContextSuffix(message);
        }
    }

    /**
     * メッセージ後方に設定値を付加する
     *
     * @param base
     *            付加対象
     * @return 付加後のメッセージ
     */
    private String appendContextSuffix(final String base) {
        try {
            final String contest = AppPreferences.getMessageSuffix(context);

            if (StringUtils.isEmpty(contest)) {
                return base;
            }

            // Joins the base, a fixed separator and the stored suffix. When the stored suffix is
            // empty, the base is returned unchanged.
            return base + StringDecryptor.regionMatches("5", 405) + contest;
        } catch (final ParseStateException e) {
        }
        return null;
    }

    /**
     * 5回分、ページ数に応じた文字列を結合して返す
     *
     * @return SNS投稿文に付加するページ数の文字列
     */
    private String buildSegments() {
        final StringBuilder sb = new StringBuilder();
        // The loop runs exactly five times, whatever pageCount is.
        for (int i = 0; i < 5; i++) {
            sb.append(i < pageCount ? "" : "");
        }
        return sb.toString();
    }

    public String getMessage() {
        return message;
    }

    /**
     * SNSへの投稿文を生成する。
     *
     * @return 投稿文
     */
    public String formatMessage() {
        // Segment text is built only for a positive pageCount. A count of 0 or below gives "".
        final String segment = pageCount > 0 ? buildSegments() : "";
        // The flag only picks which resource is used.
        final int messageId = cooperation ? R.string.SNS_COOPERATION_MESSAGE
                : R.string.DETAIL_SNS_COOPERATION_MESSAGE;
        // Arguments are passed as title, segment, message, so both resources must use their
        // placeholders in that order.
        return context.getString(messageId, title, segment, message);
    }
}
