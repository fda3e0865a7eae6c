package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/** Where books are kept: the app's own storage, its folder on external storage, or the chosen SD card folder. */
public enum StorageConstants {
    INTERNAL,
    EXTERNAL,
    SD_CARD;

    public static final StorageConstants DEFAULT = INTERNAL;
    public static final StorageConstants INTERNAL_STORAGE = INTERNAL;
    /**
     * Each alias names INTERNAL, and SHELF names SD_CARD. They are the same constants, not further
     * places.
     */
    public static final StorageConstants STORAGE_PATH = INTERNAL;
    public static final StorageConstants MIN_FREE_SPACE = INTERNAL;
    public static final StorageConstants SHELF = SD_CARD;

    public static StorageConstants fromString(String name) {
        for (StorageConstants value : values()) {
            // The name must match exactly, case included. Unknown or null names give INTERNAL.
            if (value.name().equals(name)) {
                return value;
            }
        }
        return DEFAULT;
    }
}
