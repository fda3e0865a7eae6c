/*
 * Classifies short string codes. isSpecialCode matches a code against two fixed two-character
 * values, and both category helpers delegate to it, so hidden and unshareable categories form the
 * same set. isAllowedCode accepts an empty code and rejects exactly one fixed value.
 */
package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;

public class ValueChecks
{
    public final static String CODE_01 = "01";
    public final static String CODE_11 = "11";
    public final static String CODE_02 = "02";
    public final static String CODE_03 = "03";
    public final static String CODE_51 = "51";
    public final static String CODE_52 = "52";

    /**
     * 特殊コードのチェック
     */
    public static boolean isSpecialCode(String hierarchyCode) {
        boolean isRet = false;
        // A code that StringUtils.isEmpty reports as empty is never special.
        if (StringUtils.isEmpty(hierarchyCode)) {
            return isRet;
        }

        if (SubstringDecryptor.substring(-18, "{~").equals(hierarchyCode) ||
                StringDecryptor.regionMatches("17", 4).equals(hierarchyCode)){
            isRet = true;
        }
        return isRet;
    }

    public static boolean isAllowedCode(String extensionCode){
        boolean isRet = false;
        try {
            // Unlike isSpecialCode, an empty code counts as allowed here.
            if (StringUtils.isEmpty(extensionCode)) {
                return true;
            }

            if (SubstringDecryptor.substring(1071, "?!").equals(extensionCode)){
                return false;
            }else{
                isRet = true;
            }

        } catch (ImportException2 e) {
            // Any ImportException2 thrown during the check makes the code count as not allowed.
            isRet = false;
        }
        return isRet;
    }

    /** Books of the special (adult) categories are left out while the category filter is on. */
    public static boolean isHiddenCategory(String category) {
        return isSpecialCode(category);
    }

    /**
     * This uses the same rule as isHiddenCategory, so a change to isSpecialCode alters both
     * sharing and hiding at once.
     */
    public static boolean isUnshareableCategory(String category) {
        return isSpecialCode(category);
    }
}
