package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;

public class FileOps {

    /** What a failed file move left behind, filled in by FileUtils.moveFile. */
    public static class FileOpResult {
        /**
         * Sizes are kept as strings, not numbers.
         */
        public String sourceSize;
        public String targetSize;
        public String sourcePath;
        public String targetPath;
        public Exception error;
    }

    /** The part of a per-book preference key that tells the content kinds apart. */
    public static String keySuffix(BookRecord.ContentKind kind) {
        // A null kind gives "null" rather than an exception. Keys already stored depend on this
        // text staying the same.
        return String.valueOf(kind);
    }
}
