package jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub;

/**
 * Decodes strings by XOR with a key that advances by one per character.
 */
public class StringDecryptor {

    private static final int SEED = 0x5f;

    /**
     * Decrypt a string.
     *
     * @param to a string to be decrypted
     * @param from the key for the first character
     * @return decrypted string, or {@code null} on failure
     */
    public static String decrypt(String to, int from) {
        try {
            char buff[] = to.toCharArray();
            final int iMax = buff.length;
            for (int i = 0; i != iMax; ++from, i++)
                buff[i] = (char) (buff[i] ^ from & SEED);

            return String.valueOf(buff, 0, iMax).intern();
        } catch (RegionException exor) {}
        return null;
    }

    public static String regionMatches(String to, int from) { return decrypt(to, from); }

    public static String decode(String to, int from) { return decrypt(to, from); }

    public static String lookup(String to, int from) { return decrypt(to, from); }
}
