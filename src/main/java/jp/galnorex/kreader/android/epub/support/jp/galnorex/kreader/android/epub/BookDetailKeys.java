package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/** Keys of a book's file maps: its main file and its second file, as File or as path. */
public class BookDetailKeys {
    public static final String PRIMARY_FILE = "primary";
    public static final String SECONDARY_FILE = "secondary";
    /**
     * The aliases below share these two strings, so a map written under one name is read under any
     * other with the same string. Changing PRIMARY_FILE or SECONDARY_FILE moves them all.
     */
    public static final String FIRST_FILE_KEY = PRIMARY_FILE;
    public static final String SECOND_FILE_KEY = SECONDARY_FILE;
    public static final String FILE_PATH = PRIMARY_FILE;
    public static final String EXTRA_FILE_PATH = SECONDARY_FILE;
    public static final String CONTENT_PATH = FILE_PATH;
    public static final String RESOURCE_PATH = EXTRA_FILE_PATH;
    public static final String IMAGE_PATH = "imagePath";
    public static final String IMAGE_URL = "imageUrl";
}
