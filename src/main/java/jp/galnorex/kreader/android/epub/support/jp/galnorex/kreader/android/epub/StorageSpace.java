package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;

/** The space checks in the terms of StorageType; StorageSpaceChecker does them. */
public class StorageSpace extends StorageSpaceChecker {

    public static boolean hasSpaceAt(long size, String path, Context context) {
        return hasSpaceIn(size, path, context);
    }

    public static boolean hasSpace(long size, StorageType storage, Context context) {
        // A null storage throws here. Any type other than EXTERNAL_FILES or SD_CARD is checked
        // against internal storage.
        switch (storage) {
            case EXTERNAL_FILES:
                return hasEnoughSpace(size, StorageConstants.EXTERNAL, context);
            case SD_CARD:
                return hasEnoughSpace(size, StorageConstants.SD_CARD, context);
            default:
                return hasEnoughSpace(size, StorageConstants.INTERNAL, context);
        }
    }
}
