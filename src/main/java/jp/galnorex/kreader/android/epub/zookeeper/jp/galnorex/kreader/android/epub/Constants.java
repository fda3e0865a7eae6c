package jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub;

/**
 * Settings of the key store: RSA key pair files, the PEM framing of the public key, and the
 * salt the private key's protection key is hashed from.
 */
public class Constants {
    /**
     * Chunk size for reading cipher streams.
     */
    public static final int BUFFER_SIZE = 4096;
    public static final String KEY_ALGORITHM = "RSA";
    public static final int KEY_SIZE = 2048;
    public static final int LINE_LENGTH = 64;
    public static final String PRIVATE_KEY_FILE = "private.key";
    public static final String PUBLIC_KEY_FILE = "public.pem";
    public static final String PUBLIC_KEY_ASSET_SUFFIX = "public.pem";
    /**
     * Header and footer end in a newline; the Base64 body between them is broken into
     * LINE_LENGTH-character lines.
     */
    public static final String PUBLIC_KEY_HEADER = "-----BEGIN PUBLIC KEY-----\n";
    public static final String PUBLIC_KEY_FOOTER = "-----END PUBLIC KEY-----\n";
    /**
     * This is also CipherHelper's default key material. Changing it leaves everything already
     * encrypted with it, including stored file names, unreadable.
     */
    public static final String SALT = "jp.galnorex.kreader.android.epub";
}
