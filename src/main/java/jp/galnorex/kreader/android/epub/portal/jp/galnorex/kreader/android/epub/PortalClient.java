package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

/**
 * How a call to the store ended, as the screens that talk to it tell the user.
 */
public class PortalClient {

    /**
     * Five outcomes of a store call. ErrorType below has only the three kinds to show.
     */
    public enum Status {
        SUCCESS, NOT_FOUND, UNAUTHORIZED, NETWORK_ERROR, SERVER_ERROR
    }

    /** The error to show, NONE when there is none. */
    public enum ErrorType {
        NONE, NETWORK, SERVER
    }
}
