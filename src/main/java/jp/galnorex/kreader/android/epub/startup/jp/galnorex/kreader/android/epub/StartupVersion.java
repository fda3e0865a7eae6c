package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;

/**
 * バージョンを比較するクラスです.
 * バージョン文字列から new StartupVersion(...) とすればオブジェクトができ,
 * 大小比較にて利用できます.
 */
public class StartupVersion implements Comparable {
    /**
     * メジャーバージョン.
     */
    public int major;
    /**
     * マイナーバージョン.
     */
    public int minor;
    /**
     * パッチレベル.
     */
    public int patch;

    /**
     * コンストラクタ.
     *
     * @param source バージョンを指す文字列
     */
    public StartupVersion(String source) {
        String[] values = source.split(StringDecryptor.regionMatches("A0", 61));
        major = Integer.parseInt(values[0]);
        minor = Integer.parseInt(values[1]);
        patch = Integer.parseInt(values[2]);
    }

    /**
     * 与えられた文字列が正しいバージョン表現かどうか判断します.
     * 正しさの判断は正規表現を利用します.
     *
     * @param version 調べたい文字列
     * @return 正しいバージョンの形式ならtrue, 違うならfalse
     */
    public static boolean isValidVersion(String version) {
        do {
            if (StringUtils.isEmpty(version)) break;
            if (version.matches(SubstringDecryptor.substring(211, "\r\u00081}\u000bv\u0005>p\u0000s\u0002;ke"))) {
                return true;
            }
        } while (false);
        return false;
    }

    /**
     * 自身と与えた条件のバージョンを比較します.
     * {@see Comparable}
     *
     * @param o 比較するバージョン
     * @return 自身が大きい場合 1以上, 同じ場合0, 小さい場合 -1以下となります.
     */
    @Override
    public int compareTo(Object o) {
        return compareVersions((StartupVersion) o);
    }

    /**
     * バージョンの文字列表現を生成します.
     *
     * @return 文字列表現
     */
    @Override
    public String toString() {
        return major + "" + minor + "" + patch;
    }

    /**
     * 自身と与えた条件のバージョンを比較します.
     * 優先度はメジャーバージョン, マイナーバージョン, パッチレベルの順とします.
     *
     * @param comparison 与えるオブジェクト
     * @return 自身が大きい場合 1以上, 同じ場合0, 小さい場合 -1以下となります.
     */
    public int compareVersions(StartupVersion comparison) {
        int result = 0;
        if (major == comparison.major) {
            if (minor == comparison.minor) {
                if (patch == comparison.patch) {
                    // 等しい
                } else {
                    result = patch - comparison.patch;
                }
            } else {
                result = minor - comparison.minor;
            }
        } else {
            result = major - comparison.major;
        }
        return result;
    }
}
