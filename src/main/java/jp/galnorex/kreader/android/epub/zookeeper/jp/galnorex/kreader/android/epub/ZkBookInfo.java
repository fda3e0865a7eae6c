package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

import java.io.File;

import org.json.JSONObject;

/**
 * A book's descriptor as the viewer opens it: product, cover, content key, package document
 * (OPF), and which extra files the book needs.
 */
public class ZkBookInfo extends DownloadResult {

    public static class Package {
        private final String opf;

        Package(String opf) {
            this.opf = opf;
        }

        public String getOpf() {
            return opf;
        }
    }

    public ZkBookInfo(JSONObject json, File directory) {
        super(json, directory);
    }

    /**
     * optString and optBoolean never throw: a missing field reads as an empty string or false, so
     * an absent field is no error.
     */
    public String getProductId() {
        return json.optString("product_id");
    }

    public String getCoverUrl() {
        return json.optString("cover_url");
    }

    public String getKey() {
        return json.optString("key");
    }

    /**
     * A new Package on each call; without "opf" its getOpf() is empty.
     */
    public Package getPackage() {
        return new Package(json.optString("opf"));
    }

    public boolean needsPrimaryFile() {
        return json.optBoolean("primary_file");
    }

    public boolean needsSecondaryFile() {
        return json.optBoolean("secondary_file");
    }

    /**
     * False when neither flag is present.
     */
    public boolean hasExtraFiles() {
        return needsPrimaryFile() || needsSecondaryFile();
    }
}
