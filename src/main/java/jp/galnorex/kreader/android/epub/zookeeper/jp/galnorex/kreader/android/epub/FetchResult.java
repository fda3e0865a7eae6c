package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

import java.io.File;

import org.json.JSONObject;

/**
 * A book descriptor as the download service reads it: see DownloadResult.
 */
public class FetchResult extends DownloadResult {

    public FetchResult(JSONObject json, File directory) {
        super(json, directory);
    }

    public boolean isSuccess() {
        return isOk();
    }

    public Info getState() {
        return getInfo();
    }
}
