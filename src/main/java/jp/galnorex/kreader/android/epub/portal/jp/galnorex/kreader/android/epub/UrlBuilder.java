package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.SecureRandom;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthClient;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppVersion;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ConnectivityCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EnvironmentCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.LocaleUtils;
import jp.cdjapan.ebook.android.R;

public class UrlBuilder {

    public static String getMypageUrl(Context context) {
        try {
            String GALNOREX_SUBSCRIPTION_MYPAGE_URL = ApiResult.getServerUrl() + context.getString(R.string.SUBSCRIPTION_MYPAGE_URL);
            return GALNOREX_SUBSCRIPTION_MYPAGE_URL;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getStoreUrl(Context context) {
        try {
            String GALNOREX_STORE_URL = ApiResult.getServerUrl() + context.getString(R.string.STORE_URL);

            if (GALNOREX_STORE_URL.startsWith("")) {
                if (LocaleUtils.isJapaneseLocale()) {
                    String url = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE)
                            + StringDecryptor.regionMatches(")t|fxn#\u007fkyyte", 6)
                            + StringDecryptor.regionMatches("r\".>6o", 77)
                            + Locale.getDefault().getLanguage();
                    return url;
                } else {
                    String url = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_GLOBAL_URL_BASE)
                            + StringDecryptor.regionMatches("d?9!=5~ 6\"<3 ", 1643);
                    return url;
                }
            } else {
                String url = GALNOREX_STORE_URL
                        + StringDecryptor.regionMatches("b<*&87$", 333)
                        + SubstringDecryptor.substring(153, "&vzrz#")
                        + Locale.getDefault().getLanguage();
                return url;
            }
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getStoreTopUrl(Context context) {
        try {
            String GALNOREX_STORE_URL = ApiResult.getServerUrl() + context.getString(R.string.STORE_URL);

            if (GALNOREX_STORE_URL.startsWith("")) {
                if (LocaleUtils.isJapaneseLocale()) {
                    String url = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE)
                            + StringDecryptor.regionMatches(",wqium&~d|", 3)
                            + StringDecryptor.regionMatches("<hdh`5", 3)
                            + Locale.getDefault().getLanguage();
                    return url;
                } else {
                    String url = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_GLOBAL_URL_BASE)
                            + StringDecryptor.regionMatches("({}eyi\"z``", 39);
                    return url;
                }
            } else {
                String url = GALNOREX_STORE_URL
                        + SubstringDecryptor.substring(11, "$xb~")
                        + StringDecryptor.regionMatches("&vzrz#", -71)
                        + Locale.getDefault().getLanguage();
                return url;
            }
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getStoreUrlForLocale(Context context) {
        try {
            String GALNOREX_STORE_URL = ApiResult.getServerUrl() + context.getString(R.string.STORE_URL);

            if (GALNOREX_STORE_URL.startsWith("")) {
                if (LocaleUtils.isJapaneseLocale()) {
                    String url = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE)
                            + SubstringDecryptor.substring(437, ":ecwk\u007f4usoj)3;")
                            + SubstringDecryptor.substring(6, "9kigm6")
                            + Locale.getDefault().getLanguage();
                    return url;
                } else {
                    String url = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_GLOBAL_URL_BASE)
                            + StringDecryptor.regionMatches("e88\"<*\u007f8<\"!<$.", -22);
                    return url;
                }
            } else {
                String url = GALNOREX_STORE_URL
                        + StringDecryptor.regionMatches(",mkwra{s", 1443)
                        + SubstringDecryptor.substring(111, "p<0<4i")
                        + Locale.getDefault().getLanguage();
                return url;
            }
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getStoreUrlAlt(Context context) {
        try {
            String GALNOREX_STORE_URL = ApiResult.getServerUrl() + context.getString(R.string.STORE_URL);

            if (GALNOREX_STORE_URL.startsWith("")) {
                String url = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE)
                        + SubstringDecryptor.substring(1739, "d?9!=5~>:708$=")
                        + StringDecryptor.regionMatches("l8480e", -13)
                        + Locale.getDefault().getLanguage();
                return url;
            } else if (EnvironmentCheck.isDebugEnvironment()) {
                String baseStoreUrl = GALNOREX_STORE_URL
                        + StringDecryptor.regionMatches("*jnkldxi", 5);
                return appendUserId(baseStoreUrl, context);

            } else {
                return GALNOREX_STORE_URL
                        + SubstringDecryptor.substring(11, "$`dmj~bw")
                        + SubstringDecryptor.substring(198, "y+)'-v")
                        + Locale.getDefault().getLanguage();
            }
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getIdUrl(Context context) {
        try {
            return ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE_ID_URL) + StringDecryptor.regionMatches(",auseiyc$hhxfst=rwzrr'", 3);
        } catch (PortalAuthException e) {
            return null;
        }
    }

    private static String getPortalBaseUrl(String path, Context context) {
        boolean matchesFirstPrefix = path.startsWith(StringDecryptor.regionMatches("+dvw'", 4));
        boolean matchesSecondPrefix = path.startsWith(StringDecryptor.regionMatches("\u007f4\"&64&>w", 112));
        if (matchesFirstPrefix) {
            return ApiResult.getServerUrl() + context.getString(R.string.PortalUrlBaseApp);
        } else if (matchesSecondPrefix) {
            String appUrlBase = ApiResult.getServerUrl() + context.getString(R.string.PortalUrlBaseApp);
            return appUrlBase;
        } else {
            return ApiResult.getServerUrl() + context.getString(R.string.PortalUrlBase);
        }
    }

    public static String getPortalUrl(String path, Context context) {
        try {
            path = getPortalPathUrl(path, context);
            return path;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    // Returns paths that already match the first prefix unchanged; otherwise normalizes the path before resolving it on the portal
    public static String resolvePortalUrl(String path, Context context) {
        try {
            if (path.startsWith(SubstringDecryptor.substring(7, "o|}z"))) {
                return path;
            }
            String relativePath = path.startsWith(StringDecryptor.regionMatches("**", 4))
                    ? path.replace(SubstringDecryptor.substring(3, "-+"), "")
                    : StringDecryptor.regionMatches("-+", 3) + path;
            return getPortalPathUrl(StringDecryptor.regionMatches("}2$%y", -14) + relativePath, context);
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getPortalPathWithOffset(String path, Context context) {
        return getPortalPathUrl(path, context);
    }

    public static String getGlobalStoreUrl(Context context) {
        return ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_GLOBAL_URL_BASE);
    }

    public static String getPortalPathUrl(String path, Context context) {
        try {
            path = getPortalBaseUrl(path, context) + path;
            return path;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getDeviceRegistUrl(Context context) {
        try {
            String url = ApiResult.getServerUrl() + context.getString(R.string.DOWNLOAD_DEVICE_REGIST_URL) + SubstringDecryptor.substring(-72, "7zr~\u007fv");
            return url;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getDeviceRegistUrlWithSuffix(Context context) {
        try {
            String url = ApiResult.getServerUrl() + context.getString(R.string.DOWNLOAD_DEVICE_REGIST_URL) + StringDecryptor.regionMatches("t/)?+52", 91);
            return url;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getDeviceRegistUrlPlain(Context context) {
        try {
            String url = ApiResult.getServerUrl() + context.getString(R.string.DOWNLOAD_DEVICE_REGIST_URL);
            return url;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getStoreUrlWithSuffix(Context context) {
        String GALNOREX_STORE_URL = ApiResult.getServerUrl() + context.getString(R.string.STORE_URL);

        if (GALNOREX_STORE_URL.startsWith("")) {
            String url = buildGalnorexPathUrl(GALNOREX_STORE_URL, context)
                    + SubstringDecryptor.substring(441, "?vzrz#")
                    + Locale.getDefault().getLanguage();
            return url;
        }
        if (EnvironmentCheck.isDebugEnvironment()) {
            return appendUserId(GALNOREX_STORE_URL, context);
        }
        String url = GALNOREX_STORE_URL
                + StringDecryptor.regionMatches("4`l`h-", 1323)
                + Locale.getDefault().getLanguage();
        return url;
    }

    public static String getPortalUrlWithPath(String path, Context context) {
        try {
            String portalUrlWithPath = ApiResult.getServerUrl() + context.getString(R.string.PortalUrlBase) + path
                    + SubstringDecryptor.substring(20, "+tfgN|hhurp\"")
                    + AppVersion.getVersionName(context);
            return portalUrlWithPath;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String buildPortalPageUrl(String path, Context context) {
        try {
            if (EnvironmentCheck.isDebugEnvironment()) {
                return ApiResult.getServerUrl() + context.getString(R.string.PortalUrlBase)
                        + SubstringDecryptor.substring(175, " `~`guy")
                        + SubstringDecryptor.substring(-34, "q/!&'l")
                        + path;
            }
            if (EnvironmentCheck.isSigned()) {
                return ApiResult.getServerUrl() + context.getString(R.string.PortalUrlBase)
                        + SubstringDecryptor.substring(28, "3mqmt`n")
                        + SubstringDecryptor.substring(1525, "z&6?<u")
                        + path;
            }
            return ApiResult.getServerUrl() + context.getString(R.string.PortalUrlBase)
                    + StringDecryptor.regionMatches(",tjtsie", 3)
                    + StringDecryptor.regionMatches("m3%\"#h", -30)
                    + path;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getFontDownloadUrl(Context context) {
        try {
            String url = getPortalPathUrl(context.getString(R.string.FontDownloadPath), context);
            return url;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getPromotionImageUrl(Context context) {
        try {
            String url = getPortalPathUrl(context.getString(R.string.PromotionListImagePath), context);
            return url;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getSdcardHelpUrl(Context context) {
        try {
            if (EnvironmentCheck.isDebugEnvironment()
                    && (5 * 546) >= 1365) {
                String url = buildLocalizedUrl(context.getString(R.string.TW_SdcardPath), context);
                return url;
            }
            String url = buildLocalizedUrl(context.getString(R.string.SdcardPath), context);
            return url;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getAppHelpUrl(Context context) {
        try {
            if (EnvironmentCheck.isDebugEnvironment()
                    && (681 / 3) <= 227) {
                String url = buildLocalizedUrl(context.getString(R.string.TW_AppHelpPath), context);
                return url;
            }
            String url = buildLocalizedUrl(context.getString(R.string.AppHelpPath), context);
            return url;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getViewerHelpUrl(Context context) {
        try {
            if (EnvironmentCheck.isDebugEnvironment()
                    && -1386 < -18 * 63) {
                String url = buildLocalizedUrl(context.getString(R.string.TW_ViewerHelpPath), context);
                return url;
            }
            String url = buildLocalizedUrl(context.getString(R.string.ViewerHelpPath), context);
            return url;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getUserGuideUrl(Context context) {
        try {
            String GALNOREX_USERGUIDE_URL = buildLocalizedUrl(context.getString(R.string.UserGuidePath), context);
            return GALNOREX_USERGUIDE_URL;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getLocalizedStoreUrl(Context context) {
        try {
            if (EnvironmentCheck.isSigned()) {
                String url = ApiResult.getServerUrl() + context.getString(R.string.AppContactPath);
                return url;
            } else {
                String url = ApiResult.getServerUrl() + context.getString(R.string.STORE_URL_HTTPS);

                if (url.startsWith("")) {
                    String GALNOREX_DIR_URL = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE)
                            + StringDecryptor.regionMatches(")t|fxn#~k{dx|tg", 38)
                            + StringDecryptor.regionMatches("9kigm6", 6)
                            + Locale.getDefault().getLanguage();
                    return GALNOREX_DIR_URL;
                } else {
                    if (EnvironmentCheck.isDebugEnvironment()) {
                        String baseStoreUrl = url
                                + StringDecryptor.regionMatches("y$=-.22:-", -42);
                        return appendUserId(baseStoreUrl, context);
                    } else {
                        String baseStoreUrl = url
                                + StringDecryptor.regionMatches("*ub|}cek~", 5)
                                + SubstringDecryptor.substring(7, "8dhdl1")
                                + Locale.getDefault().getLanguage();
                        return baseStoreUrl;
                    }
                }
            }
        } catch (PortalAuthException e) {
            return null;
        }
    }

    // 获取商店跳转地图的链接
    public static String getStoreMapPath(Context context) {
        try {
            if (ConnectivityCheck.isConnected(context)
                    && (89 * 11) >= 256) {
                return getPortalUrlWithPath(context.getString(R.string.StoreMapPathForNormal), context);
            } else {
                return getPortalUrlWithPath(context.getString(R.string.StoreMapPathForLarge), context);
            }
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getLocalStoreUrl(Context context) {
        try {
            String GALNOREX_STORE_URL = ApiResult.getServerUrl() + context.getString(R.string.STORE_URL);

            if (GALNOREX_STORE_URL.startsWith("")) {
                if (LocaleUtils.isJapaneseLocale()) {
                    String url = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE)
                            + StringDecryptor.regionMatches("b=;?#7|7:8#9:.", 589)
                            + StringDecryptor.regionMatches("n>2:2k", -47)
                            + Locale.getDefault().getLanguage();
                    return url;
                } else {
                    String url = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_GLOBAL_URL_BASE)
                            + StringDecryptor.regionMatches(")t|fxn#naadpqg", 6);
                    return url;
                }
            } else {
                if (EnvironmentCheck.isDebugEnvironment()
                        && (923 % 30) < 1999) {
                    String baseUrl = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE_HTTPS)
                            + StringDecryptor.regionMatches("&y\u007fc\u007fk s~|guvb", 3721);
                    return appendUserId(baseUrl, context);
                }
                String storeUrl = GALNOREX_STORE_URL
                        + SubstringDecryptor.substring(5, "*ehf}khx")
                        + StringDecryptor.regionMatches("b2>nf?", 253)
                        + Locale.getDefault().getLanguage();
                return storeUrl;
            }
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String buildLocalizedUrl(String path, Context context) {
        String baseUrl = null;

        if (EnvironmentCheck.isDebugEnvironment()) {
            baseUrl = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE) + path;
        } else if (EnvironmentCheck.isSigned()) {
            String baseUrlPart1 = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE)
                    + StringDecryptor.regionMatches("$dhb\u007f", 779);
            String baseUrlPart2 = path
                    + StringDecryptor.regionMatches("~.\"*\"{", 1121)
                    + Locale.getDefault().getLanguage()
                    + StringDecryptor.regionMatches("6~a.", 48)
                    + StringDecryptor.regionMatches(", +\">;7", -51);
            baseUrl = baseUrlPart1 + baseUrlPart2;
        } else {
            String baseUrlPart1 = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE)
                    + StringDecryptor.regionMatches("a'5=\"", 110);
            String baseUrlPart2 = path
                    + SubstringDecryptor.substring(6, "9kigm6")
                    + Locale.getDefault().getLanguage()
                    + StringDecryptor.regionMatches("o%8q", 969)
                    + SubstringDecryptor.substring(-5, ":29,0ie");
            baseUrl = baseUrlPart1 + baseUrlPart2;
        }

        return baseUrl;
    }

    public static void installDefaultSslSocketFactory() {
        if (AppLog.DEBUG) {
            AppLog.logError(SubstringDecryptor.substring(3, ""));
        }
        // Install a socket factory that uses the platform's default trust managers
        try {
            SSLContext sc = SSLContext.getInstance(StringDecryptor.regionMatches("\u0003\u0014\n", 1271));
            sc.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String buildGalnorexUrl(Context context, String extraPart) {
        try {
            String GALNOREX_DIR_URL = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE)
                    + StringDecryptor.regionMatches("'lz~nl~f", 136)
                    + StringDecryptor.regionMatches(".qfvlct", 1665)
                    + SubstringDecryptor.substring(3, ",fjil{")
                    + SubstringDecryptor.substring(126, "q")
                    + ""
                    + extraPart;
            return GALNOREX_DIR_URL;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String buildBaseUrl(Context context, String extraPart) {
        try {
            String GALNOREX_DIR_URL = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE)
                    + StringDecryptor.regionMatches("6\u007fki\u007f\u007fo)", 185)
                    + SubstringDecryptor.substring(4, "+gihcz")
                    + StringDecryptor.regionMatches("02$.\"0 \"", 1599)
                    + SubstringDecryptor.substring(77, "b")
                    + ""
                    + extraPart;
            return GALNOREX_DIR_URL;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String buildStoreUrl(Context context, String path) {
        try {
            String GALNOREX_STORE_URL = ApiResult.getServerUrl() + context.getString(R.string.STORE_URL);

            if (GALNOREX_STORE_URL.startsWith("")) {
                String url = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE)
                        + SubstringDecryptor.substring(-71, "6ioso{003-'1&2h")
                        + path
                        + StringDecryptor.regionMatches("~.\"*\"{", 97)
                        + Locale.getDefault().getLanguage();
                return url;
            } else {
                String url = GALNOREX_STORE_URL
                        + SubstringDecryptor.substring(30, "1ornfvgq)")
                        + path
                        + SubstringDecryptor.substring(46, "1cq\u007fu.")
                        + Locale.getDefault().getLanguage();
                return url;
            }
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String buildAdultUrl(Context context, String pathSegment) {
        try {
            String urlString = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_ADULT_URL_BASE)
                    + SubstringDecryptor.substring(73, "f9?#?+`15'? z&%7=/8(r")
                    + pathSegment
                    + SubstringDecryptor.substring(-57, "x$($,q")
                    + Locale.getDefault().getLanguage();
            return urlString;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String buildGalnorexPathUrl(String basePath, Context context) {
        try {
            String INFOSERVER_URL = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE)
                    + SubstringDecryptor.substring(-6, "u((2,:")
                    + basePath
                    + StringDecryptor.regionMatches("~#34\u0013#5; %%q", -31)
                    + AppVersion.getVersionName(context);
            return INFOSERVER_URL;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getHttpsBaseUrl(Context context) {
        try {
            String url = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE_HTTPS)
                    + StringDecryptor.regionMatches("*cw}kk{e\"cjcbstq:uxmwn", 5);
            return url;
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String getHttpsBaseUrlWithSuffix(Context context) {
        try {
            String url = ApiResult.getServerUrl() + context.getString(R.string.GALNOREX_URL_BASE_HTTPS)
                    + SubstringDecryptor.substring(4, "+vrhzl%");
            return appendUserId(url, context);
        } catch (PortalAuthException e) {
            return null;
        }
    }

    public static String appendUserId(String urlString, Context context) {
        boolean isAuthenticated = new AuthClient(context).isAuthenticated();
        if (isAuthenticated) {
            int userId = AppPreferences.getStoredUserId(context);

            if (userId != -1) {
                try {
                    String userIdEncrypted = CipherHelper.encrypt(String.valueOf(userId));
                    String encodedUserId = URLEncoder.encode(userIdEncrypted, SubstringDecryptor.substring(1989, "02!eq"));
                    urlString = urlString
                            + StringDecryptor.regionMatches(")tup~&", 22)
                            + encodedUserId;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidAlgorithmParameterException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                }
            }
        }
        return urlString;
    }

    public static final String emptyPrefixV = "";
    public static final String emptyPrefixN = "";
    public static final String emptyPrefixF = "";
    public static final String emptyPrefixG = "";
    public static final String emptyPrefixP = "";
    public static final String emptyPrefixK = "";
    public static final String emptyPrefixW = "";
    public static final String emptyPrefixT = "";
}
