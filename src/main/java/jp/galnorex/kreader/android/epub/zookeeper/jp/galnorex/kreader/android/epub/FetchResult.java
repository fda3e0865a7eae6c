package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

import java.io.File;

import org.json.JSONObject;

/**
 * The download service's name for a book descriptor: see DownloadResult.
 */
public class FetchResult extends DownloadResult {

    /**
     * Adds nothing to DownloadResult, so both names read one descriptor alike.
     */
    public FetchResult(JSONObject json, File directory) {
        super(json, directory);
    }
}
