/*
 * Builds a numeric code from a device id. Random digits pad the id's length up to the ten digits
 * of Integer.MAX_VALUE, the id's bitwise complement follows, and a modulus 10 weight 3 check digit
 * computed over both closes the code. buildSignedCode drives this whole path and calls
 * computeCheckDigit once, while convert is a separate path helper. computeCheckDigit and
 * buildSignedCode catch only CodeGenerationException, falling back to 0 and null.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import java.util.Random;

/**
 * Utility class for generating codes with a check digit.
 */
public class CodeGenerator {

    /**
     * Set once by the static block below; stays null if that lookup throws
     * CodeGenerationException.
     */
    private static String checksumPrefix;

    static {
        try {
            checksumPrefix = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor.regionMatches("", 215);
        }
        catch (CodeGenerationException e) {
        }
    }

    /**
     * Calculates check digit by modulus 10 weight 3
     *
     * @param codeStr Digits to check.
     * @return Check digit.
     */
    private static int computeCheckDigit(final String codeStr) {
        String digit;
        int digitValue;
        int incrementCount;
        int result = 0;
        int total = 0;
        try {
            // Weights depend on the distance from the right end: the last character gets weight 1,
            // the one before it weight 3, and so on alternately. For example, "12" gives 1×3 + 2 =
            // 5, so the check digit is 5 (5 + 5 = 10).
            for (int i = 0; i < codeStr.length(); ++i) {
                incrementCount = i + 1;
                digit = codeStr.substring(i, incrementCount);
                // Characters that fail this match add nothing to either sum, but because the
                // weight is taken from i they still occupy a position.
                if (digit.matches(jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(8, "S9'2Q"))) {
                    digitValue = Integer.parseInt(digit);
                    int index = codeStr.length() - i;
                    int remainder = index % 2;
                    if (remainder == 0)
                        total += digitValue;
                    else
                        result += digitValue;
                }
            }
            // A weighted sum already divisible by 10 skips this return and reaches the final
            // return 0.
            int modValue = (total * 3 + result) % 10;
            if (modValue > 0)
                return 10 - modValue;
        }
        catch (CodeGenerationException e) {
        }
        return 0;
    }

    public static String buildSignedCode(final String deviceId) {
        try {
            String code = jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor.substring(55, "");
            StringBuilder randsStr = new StringBuilder();
            final long nowMillis = System.currentTimeMillis();
            // Seeded with the current time, so two calls in the same millisecond pad with the same
            // digits.
            final Random rand = new Random(nowMillis);
            final String tmp = String.valueOf(Integer.MAX_VALUE);
            int i = deviceId.length();
            // Integer.MAX_VALUE has ten digits, so a 4-character id gets 6 random digits, and an
            // id of ten or more characters gets none.
            if (i < tmp.length()) {
                for (; i < tmp.length(); ++i) {
                    int addNum = rand.nextInt(10);
                    randsStr.append(addNum);
                }
            }
            // deviceId must parse as an int, and a NumberFormatException is not caught here. For
            // example, "1234" becomes ~1234 = -1235, so the minus sign is part of the string given
            // to the check digit.
            final String rever = String.valueOf(~Integer.parseInt(deviceId));

            final String padded = randsStr + rever;
            final int check = computeCheckDigit(padded);
            // The result joins the prefix, the padding, the complement and the check digit, for
            // example prefix + "583920" + "-1235" + check.
            code = code + randsStr + rever + check;
            return code;
        }
        catch (CodeGenerationException e) {
            return null;
        }
    }

    /** The absolute form of a book file's path, as the viewer opens it. */
    public static String convert(final String path) {
        // A null path returns null, and a relative path is resolved against the process's current
        // directory.
        return path == null ? null : new java.io.File(path).getAbsolutePath();
    }
}
