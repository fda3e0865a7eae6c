package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.os.StatFs;

import java.io.File;

/** Free space checks before a book, a download or a move is written. */
public class StorageSpaceChecker {

    /**
     * EXTERNAL and SD_CARD may come back null when shared storage isn't there. SD_CARD with no
     * storage path set falls back to the app's external files folder. Every other storage value
     * means internal files.
     */
    private static File getDirectory(StorageConstants storage, Context context) {
        switch (storage) {
            case EXTERNAL:
                return context.getExternalFilesDir(null);
            case SD_CARD:
                String path = AppPreferences.getStoragePath(context);
                return StringUtils.isEmpty(path) ? context.getExternalFilesDir(null) : new File(path);
            default:
                return context.getFilesDir();
        }
    }

    /** Whether the folder (or its nearest existing parent) has room for the given bytes. */
    public static boolean hasSpaceIn(long size, String path, Context context) {
        File dir = path == null ? null : new File(path);
        // Walking up to the nearest existing folder lets a folder that isn't created yet be
        // checked on the volume it will be made on.
        while (dir != null && !dir.exists()) {
            dir = dir.getParentFile();
        }
        // The walk ends at null for a null path, or when no part of the path exists.
        if (dir == null) {
            return false;
        }
        // The test is strictly greater, so exactly the free byte count is reported as not enough.
        return new StatFs(dir.getAbsolutePath()).getAvailableBytes() > size;
    }

    public static boolean hasEnoughSpace(long size, StorageConstants storage, Context context) {
        File dir = getDirectory(storage, context);
        // getExternalFilesDir gives null when shared storage is unavailable, and that counts as no
        // space.
        return dir != null && hasSpaceIn(size, dir.getAbsolutePath(), context);
    }

    public static boolean hasFreeSpace(long size, StorageConstants storage, Context context) {
        return hasEnoughSpace(size, storage, context);
    }

    public static boolean hasSpaceFor(long size, StorageConstants storage, Context context) {
        return hasEnoughSpace(size, storage, context);
    }

    /** The library's book limit setting; 0 when it is not set or not a number. */
    public static int parseLimit(String value, Context context) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static String getCurrentId(Context context) {
        return AppPreferences.getCurrentId(context);
    }
}
