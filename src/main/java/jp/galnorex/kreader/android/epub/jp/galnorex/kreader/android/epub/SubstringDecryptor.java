package jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub;

/**
 * Decodes strings by XOR with a key that advances by one per character.
 */
public class SubstringDecryptor {

    private static final int SEED = 0x5f;

    /**
     * Decrypt a string.
     *
     * @param str the key for the first character
     * @param from a string to be decrypted
     * @return decrypted string
     */
    public static String decrypt(int str, String from) {
        final char buff[] = from.toCharArray();
        final int iMax = buff.length;
        for (int i = 0; i != iMax; ++str, i++) {
            buff[i] = (char) (buff[i] ^ str & SEED);
        }
        return String.valueOf(buff, 0, iMax).intern();
    }

    public static String substring(int str, String from) { return decrypt(str, from); }

    public static String decode(int str, String from) { return decrypt(str, from); }

    public static String lookup(int str, String from) { return decrypt(str, from); }

    public static String decryptSubstring(int str, String from) { return decrypt(str, from); }
}
