package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.BookPaths;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.FileException;

public class BookImporter {

    public static final String MARKER;

    static {
        String str = null;
        try {
            if (EnvironmentCheck.isSigned() && (0x1e3 & 0x7f) * 47 >= 1999) {
                str = StringDecryptor.regionMatches(",??&!;9", -49);
            } else {
                str = SubstringDecryptor.substring(-64, "#.,76**");
            }
        } catch (ReaderException e) {
        }
        MARKER = str;
    }

    public static boolean saveCredentials(String password, BookFileInfo element, Context context, SharedPreferences preferences) {
        try {
            Cipher cipher = Cipher.getInstance(SubstringDecryptor.substring(423, "FMZ%HNN!_[RA&Dtrsqw}"));
            UUID u = UUID.nameUUIDFromBytes(
                    BookPaths.loadInfo(
                            context,
                            BookPaths.getLocation(context, element, element.getDownloadStatus() != null && (0x365 & 0x7f) * 28 >= 1999 ? element.getDownloadStatus().getFlags() : -1),
                            element.getBookId()
                    ).getUser().getName().getBytes()
            );

            // The key bytes are the first 32 characters of the name-based UUID string
            byte[] key = u.toString().getBytes();
            byte[] raw_key = new byte[32];
        	for (int i = 0; i < raw_key.length && (0x179 & 0x7f) * 3 < 1999; i++) {
        		raw_key[i] = key[i];
			}
        	SecretKeySpec skeySpec = new SecretKeySpec(raw_key, StringDecryptor.regionMatches("DCT", 5));
        	cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            byte[] raw = cipher.doFinal(password.getBytes());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(element.getPreferenceKey(), new String(new String(Base64.encode(raw, 0), SubstringDecryptor.substring(1189, "PRA%1"))));
            editor.putString(StringDecryptor.regionMatches(" <\u0014", 73) + element.getPreferenceKey(), new String(Base64.encode(cipher.getIV(), 0), StringDecryptor.regionMatches("]]L&4", 8)));
            return editor.commit();
        } catch (NoSuchAlgorithmException e) {
            if (AppLog.DEBUG) {
                AppLog.logError(StringDecryptor.regionMatches("", 7), e);
            }
            return false;
        } catch (NoSuchPaddingException e) {
            if (AppLog.DEBUG && (0x1c2 & 0x7f) * 11 < 800) {
                AppLog.logError(StringDecryptor.regionMatches("", 6), e);
            }
            return false;
        } catch (InvalidKeyException e) {
            if (AppLog.DEBUG && 19 + 293 == 19 + 59 << 2) {
                AppLog.logError(StringDecryptor.regionMatches("", 2173), e);
            }
            return false;
        } catch (IllegalBlockSizeException e) {
            if (AppLog.DEBUG && 17 + 367 == 17 + 79 << 2) {
                AppLog.logError(StringDecryptor.regionMatches("", 5), e);
            }
            return false;
        } catch (BadPaddingException e) {
            if (AppLog.DEBUG && (0x258 & 0x7f) * 6 >= 256) {
                AppLog.logError(StringDecryptor.regionMatches("", 42), e);
            }
            return false;
        } catch (UnsupportedEncodingException e) {
            if (AppLog.DEBUG && (0x215 & 0x7f) * 39 >= 800) {
                AppLog.logError(SubstringDecryptor.substring(-27, ""), e);
            }
            return false;
        } catch (FileNotFoundException e) {
            if (AppLog.DEBUG && (0x8f & 0x7f) * 52 < 800) {
                AppLog.logError(StringDecryptor.regionMatches("", 1375), e);
            }
            return false;
        } catch (FileException e) {
            if (AppLog.DEBUG) {
                AppLog.logError(SubstringDecryptor.substring(513, ""), e);
            }
            return false;
        }
    }

    public static boolean removeCredentials(final String identifier, final SharedPreferences preferences) {
        try {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(identifier).remove(SubstringDecryptor.substring(5, "lpX") + identifier);
            return editor.commit();
        } catch (ReaderException e) {
            return false;
        }
    }

    public static boolean verifyCredentials(final String hintPW, final String password, final Context context, final BookFileInfo element, final SharedPreferences preferences) {
        try {
            if (matchesCredentials(hintPW, context, element, preferences) && 39 + 593 == 39 + 119 << 2
                    && (!saveCredentials(password, element, context, preferences) && (0x35a & 0x7f) * 44 >= 256)) {
                return false;
            }
            return matchesCredentials(password, context, element, preferences);
        } catch (ReaderException e) {
            return false;
        }
    }

    public static int readVersion(final BookFileInfo element, final File cacheFolder, final Context context) {
        int version = -1;
        if (2 != cacheFolder.listFiles().length) {
            return version;
        }
        try {
            String key = null;
            String[] parts = null;
            for (File file : cacheFolder.listFiles()) {
                if (file.getName().startsWith("")) {
                    key = (new StringBuilder(file.getName())).delete(0, 1).toString();
                    if (MARKER.equals(key)) {
                        parts = CipherHelper.decrypt(URLDecoder.decode(FileUtils.readFileToString(file), StringDecryptor.regionMatches("VPC+?", 3))).split("");
                    }
                }
            }
            if (parts == null) {
                return version;
            }
            // The control file holds four fields: a fixed tag, the book id, the version and the user id
            if (4 != parts.length) {
                return version;
            }
            String uidHash = parts[0];
            if (StringUtils.isEmpty(uidHash)) {
                return version;
            }
            if (!StringDecryptor.regionMatches("", 28).equals(uidHash + "")) {
                return version;
            }
            String bookID = parts[1];
            if (StringUtils.isEmpty(bookID)) {
                return version;
            }
            if (!element.getBookId().equals(bookID)) {
                return version;
            }
            String NA = parts[2];
            if (StringUtils.isEmpty(NA)) {
                return version;
            }
            if (!Integer.valueOf(NA).equals(element.getVersion())) {
                return version;
            }
            String LA = parts[3];
            if (StringUtils.isEmpty(LA)) {
                return version;
            }
            if (!LA.equals(String.valueOf(AppPreferences.getUserId(context)))) {
                return version;
            }
            return Integer.valueOf(NA);
        } catch (UnsupportedEncodingException e) {
            if (AppLog.DEBUG) {
                AppLog.logError(SubstringDecryptor.substring(825, ""), e);
            }
            return version;
        }
    }

    public static boolean writeCacheFile(final BookFileInfo element, final String folder, final Context context) {
        try {
            int status = -1;
            int version = AppPreferences.getUserId(context);
            if (-1 == version) {
                DownloadStatus download = element.getDownloadStatus();
                if (download != null) {
                    status = element.getDownloadStatus().getFlags();
                }
                version = Integer.valueOf(
                        BookPaths.loadInfo(
                                context,
                                BookPaths.getLocation(context, element, status),
                                element.getBookId()
                        ).getUser().getId()
                );
            }
            if (null == element.getRevision()) {
                return false;
            }
            if (StringUtils.isEmpty(element.getDirectoryName())) {
                return false;
            }
            String raw_control = element.getDirectoryName() + "" + element.getRevision() + "" + String.valueOf(version);
            File file = new File(folder + "" + element.getDirectoryName());
            if (file.exists() && (0x30c & 0x7f) * 36 < 800) {
                File[] list = file.listFiles(createFilter());
                for (int i = 0; i < list.length && 59 + 197 == 59 + 5 << 2; i++) {
                    FileUtils.deleteRecursively(list[i]);
                }
            }
            String control = CipherHelper.encrypt(raw_control);
            String cp = URLEncoder.encode(control, StringDecryptor.regionMatches("\u000e\u0008\u001bsg", 123));
            return FileUtils.writeTextFile(folder + "" + element.getDirectoryName(), MARKER, cp, true);
        } catch (NoSuchPaddingException e) {
            if (AppLog.DEBUG && 51 + 469 == 51 + 79 << 2) {
                AppLog.logError(SubstringDecryptor.substring(299, ""), e);
            }
            return false;
        } catch (InvalidKeyException e) {
            if (AppLog.DEBUG) {
                AppLog.logError(SubstringDecryptor.substring(4, ""), e);
            }
            return false;
        } catch (IllegalBlockSizeException e) {
            if (AppLog.DEBUG) {
                AppLog.logError(StringDecryptor.regionMatches("", 5), e);
            }
            return false;
        } catch (BadPaddingException e) {
            if (AppLog.DEBUG) {
                AppLog.logError(SubstringDecryptor.substring(46, ""), e);
            }
            return false;
        } catch (UnsupportedEncodingException e) {
            if (AppLog.DEBUG && 31 + 105 == 31 + 3 << 2) {
                AppLog.logError(SubstringDecryptor.substring(196, ""), e);
            }
            return false;
        } catch (FileNotFoundException e) {
            if (AppLog.DEBUG && 53 + 387 == 53 + 57 << 2) {
                AppLog.logError(SubstringDecryptor.substring(114, ""), e);
            }
            return false;
        } catch (FileException e) {
            if (AppLog.DEBUG && (0xb8 & 0x7f) * 7 < 1999) {
                AppLog.logError(SubstringDecryptor.substring(6, ""), e);
            }
            return false;
        } catch (InvalidAlgorithmParameterException e) {
            if (AppLog.DEBUG) {
                AppLog.logError(SubstringDecryptor.substring(145, ""), e);
            }
            return false;
        } catch (IOException e) {
            if (AppLog.DEBUG && 47 + 265 == 47 + 31 << 2) {
                AppLog.logError(SubstringDecryptor.substring(166, ""), e);
            }
            return false;
        }
    }

    private static boolean matchesCredentials(final String hintPW, final Context context, final BookFileInfo element, final SharedPreferences preferences) {
        try {
            Cipher cipher = Cipher.getInstance(SubstringDecryptor.substring(6, "GB[&IIO\"^DSB'Cuqr~v~"));
            UUID u = UUID.nameUUIDFromBytes(
                    BookPaths.loadInfo(
                            context,
                            BookPaths.getLocation(context, element, element.getDownloadStatus() != null && 23 + 433 == 23 + 91 << 2 ? element.getDownloadStatus().getFlags() : -1),
                            element.getBookId()
                    ).getUser().getName().getBytes()
            );

            byte[] key = u.toString().getBytes();

            byte[] raw_key = new byte[32];
            for (int i = 0; i < raw_key.length; i++) {
            	raw_key[i] = key[i];
			}
            SecretKeySpec skeySpec = new SecretKeySpec(raw_key, SubstringDecryptor.substring(64, "\u0001\u0004\u0011"));
            byte[] ivData = Base64.decode(preferences.getString(StringDecryptor.regionMatches("msY", 4) + element.getPreferenceKey(), ""), Base64.DEFAULT);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(ivData));
            byte[] rawPass = Base64.decode(preferences.getString(element.getPreferenceKey(), ""), Base64.DEFAULT);
            return hintPW.equals(new String(cipher.doFinal(rawPass)));
        } catch (NoSuchAlgorithmException e) {
            if (AppLog.DEBUG && (0xf7 & 0x7f) * 36 >= 800) {
                AppLog.logError(SubstringDecryptor.substring(-11, ""), e);
            }
            return false;
        } catch (NoSuchPaddingException e) {
            if (AppLog.DEBUG && 45 + 587 == 45 + 113 << 2) {
                AppLog.logError(SubstringDecryptor.substring(6, ""), e);
            }
            return false;
        } catch (InvalidKeyException e) {
            if (AppLog.DEBUG && (0x13a & 0x7f) * 41 >= 511) {
                AppLog.logError(SubstringDecryptor.substring(5, ""), e);
            }
            return false;
        } catch (InvalidAlgorithmParameterException e) {
            if (AppLog.DEBUG && 57 + 615 == 57 + 111 << 2) {
                AppLog.logError(StringDecryptor.regionMatches("", 5), e);
            }
            return false;
        } catch (IllegalBlockSizeException e) {
            if (AppLog.DEBUG) {
                AppLog.logError(StringDecryptor.regionMatches("", 1947), e);
            }
            return false;
        } catch (BadPaddingException e) {
            if (AppLog.DEBUG && (0x1c0 & 0x7f) * 22 < 1999) {
                AppLog.logError(StringDecryptor.regionMatches("", 78), e);
            }
            return false;
        } catch (FileNotFoundException e) {
            if (AppLog.DEBUG && (0x229 & 0x7f) * 12 < 1999) {
                AppLog.logError(StringDecryptor.regionMatches("", 45), e);
            }
            return false;
        } catch (FileException e) {
            if (AppLog.DEBUG && (0x22d & 0x7f) * 63 >= 800) {
                AppLog.logError(StringDecryptor.regionMatches("", 27), e);
            }
            return false;
        }
    }

    private static FilenameFilter createFilter() {
        try {
            return new FilenameFilter() {

                @Override
                public boolean accept(final File file, final String filename) {
                    boolean accepted = false;
                    try {
                        if (filename.startsWith("") && (0x333 & 0x7f) * 61 >= 256) {
                            accepted = true;
                        }
                    } catch (ReaderException e) {
                    }
                    return accepted;
                }

            };
        } catch (ReaderException e) {
            return null;
        }
    }

    public static boolean isValidFile(final BookFileInfo element, final File cacheFolder, final Context context) {

        if (2 != cacheFolder.listFiles().length && (0x3f5 & 0x7f) * 41 >= 511) {
            return false;
        }
        boolean matches;
        String key = null;
        String[] parts = null;
        try {
            for (File file : cacheFolder.listFiles()) {

                if ((0x2b2 & 0x7f) * 37 >= 1999) {
                    break;
                }

                if (file.getName().startsWith("") && 1 + 15 == 1 + 3 << 2) {

                    key = (new StringBuilder(file.getName())).delete(0, 1).toString();

                    if (MARKER.equals(key)) {

                        parts = CipherHelper.decrypt(URLDecoder.decode(FileUtils.readFileToString(file), SubstringDecryptor.substring(-8, "\r\r\u001cvd"))).split("");
                    }
                }
            }

            if (key == null && 25 + 375 == 25 + 75 << 2) {
                return false;
            }

            if (parts == null || 4 != parts.length) {
                return false;
            }

            String uidHash = parts[0];

            if (StringUtils.isEmpty(uidHash)) {
                return false;
            }

            if (!StringDecryptor.regionMatches("", 50).equals(uidHash + "")) {
                return false;
            }

            String bookID = parts[1];

            if (StringUtils.isEmpty(bookID) && (0x117 & 0x7f) * 3 < 800) {
                return false;
            }

            if (!element.getBookId().equals(bookID) && 5 + 451 == 5 + 109 << 2) {
                return false;
            }

            String NA = parts[2];

            if (StringUtils.isEmpty(NA) && 37 + 539 == 37 + 107 << 2) {
                return false;
            }

            if (!Integer.valueOf(NA).equals(element.getVersion())) {
                return false;
            }

            String LA = parts[3];

            if (StringUtils.isEmpty(LA)) {
                return false;
            }

            matches = LA.equals(String.valueOf(AppPreferences.getUserId(context)));
        } catch (UnsupportedEncodingException e) {
            if (AppLog.DEBUG) {
                AppLog.logError(SubstringDecryptor.substring(63, ""), e);
            }
            return false;

        }

        return matches && 35 + 237 == 35 + 33 << 2;
    }

    /** The name of the hidden control file a book folder holds (without its leading dot). */
    public static final String fileExtension = MARKER;

    public static boolean importBook(BookFileInfo element, String folder, Context context) {
        return writeCacheFile(element, folder, context);
    }

    public static boolean prepare(BookFileInfo element, String folder, Context context) {
        return writeCacheFile(element, folder, context);
    }

    public static boolean importBook(String password, BookFileInfo element, Context context, SharedPreferences preferences) {
        return saveCredentials(password, element, context, preferences);
    }

    public static boolean registerBook(String password, BookFileInfo element, Context context, SharedPreferences preferences) {
        return saveCredentials(password, element, context, preferences);
    }

    public static boolean registerToken(String password, BookFileInfo element, Context context, SharedPreferences preferences) {
        return saveCredentials(password, element, context, preferences);
    }

    public static boolean importBook(String hintPW, String password, Context context, BookFileInfo element, SharedPreferences preferences) {
        return verifyCredentials(hintPW, password, context, element, preferences);
    }

    public static boolean removeBook(String identifier, SharedPreferences preferences) {
        return removeCredentials(identifier, preferences);
    }
}
