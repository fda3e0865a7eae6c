package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.format.Time;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;

public class Prefs {
    public static final String EMPTY_STRING = "";
    public static final String EMPTY_DEFAULT = "";
    public static final String DEFAULT_TEXT = "";
    public static final String NO_VALUE = "";
    public static final String KEY_SEPARATOR = "";
    public static final String BLANK = "";
    public static final String EMPTY_PREFIX = "";
    public static final String EMPTY_SUFFIX = "";
    public static final String EMPTY_NAME = "";
    public static final String EMPTY_LABEL = "";
    public static final String EMPTY_TEXT = "";
    private static String sharedFlagFile = StringDecryptor.regionMatches("!;5'33\u0007?6:;", -46);
    private static String sharedFlagKey = StringDecryptor.regionMatches("$08(>8\u001b2>g", 119);
    private static String itemPrefsFile = SubstringDecryptor.substring(5, "lrbeVzyik}");
    private static String itemSetFile = StringDecryptor.regionMatches("`~naR}jd", 41);
    private static String itemKey = SubstringDecryptor.substring(4, "mqcj");
    private static String itemFlagKey = SubstringDecryptor.substring(3021, "$:*=\u0017>23");
    private static String consentFile = StringDecryptor.regionMatches("gjhtmg~", 4);
    private static String consentKey = StringDecryptor.regionMatches("`kkubf}", 3);
    private static String activationFile = StringDecryptor.regionMatches("6;-3-=)70n", 1271);
    private static String activationKey = StringDecryptor.regionMatches("z\u007fiwi!5+,*", -69);
    private static String tokenFile = SubstringDecryptor.substring(68, "0*-\"&");
    private static String tokenKey = StringDecryptor.regionMatches(";?:7=", 79);
    private static String appFile = StringDecryptor.regionMatches("fxy", 7);
    private static String appKey = SubstringDecryptor.substring(5, "dvw");
    private static String counterFile = SubstringDecryptor.substring(-15, "2=&:!3%");
    private static String counterKey = StringDecryptor.regionMatches("dg|d\u007fi\u007f", 7);
    private static String boolKeyFile = SubstringDecryptor.substring(-21, ")#\"\"\u0010;4+");
    private static String boolKey = SubstringDecryptor.substring(1173, "wyxt");
    private static String timeFile = StringDecryptor.regionMatches("%;>1", 81);
    private static String timeKey = SubstringDecryptor.substring(55, "cqt\u007f");
    private static String countFile = StringDecryptor.regionMatches("vybvm", 1045);
    private static String countKey = SubstringDecryptor.substring(6, "eh}g~");
    private static String sessionFile = SubstringDecryptor.substring(147, "`qfe~ww");
    private static String sessionKey = SubstringDecryptor.substring(30, "mzsrklj");
    public static String introFile = SubstringDecryptor.substring(5, "lhszf");
    public static String introKey = SubstringDecryptor.substring(-36, "53*-/");
    public static String countAFile = SubstringDecryptor.substring(5, "firf}Uj");
    public static String countAKey = SubstringDecryptor.substring(3, "`kphsI");
    public static String syncFile = SubstringDecryptor.substring(273, "bk}w");
    public static String syncKey = SubstringDecryptor.substring(118, "%.6:");
    public static String dialogFile = SubstringDecryptor.substring(-74, "r~yuu|");
    public static String dialogKey = StringDecryptor.regionMatches("97>,.%", 221);
    public static String entryFile = StringDecryptor.regionMatches("pxcj`", 53);
    public static String entryKey = StringDecryptor.regionMatches("fjqt~", 131);
    public static String permFile = StringDecryptor.regionMatches("eseu", 533);
    public static String permKeyB = StringDecryptor.regionMatches("sawkE", 3);
    public static String permKeyC = StringDecryptor.regionMatches("+9/3\u001c", 1147);
    public static String permKeyA = SubstringDecryptor.substring(115, "#1';\u0016");
    public static String feedFile = SubstringDecryptor.substring(89, "??>8");
    public static String feedKey = SubstringDecryptor.substring(-18, "(*55");
    public static String msgFile = SubstringDecryptor.substring(6, "kto");
    public static String msgKeyA = SubstringDecryptor.substring(3969, "lqdE");
    public static String msgKeyC = StringDecryptor.regionMatches("opcF", 34);
    public static String msgKeyB = StringDecryptor.regionMatches("ktoK", 6);
    public static String ctxFile = StringDecryptor.regionMatches("9/$", -6);
    public static String ctxFlagKey = SubstringDecryptor.substring(5, "fr\u007fNekl");
    public static String altFlagKey = SubstringDecryptor.substring(343, "64-\u001c7=:");
    public static String stringKey = StringDecryptor.regionMatches("-+2(,$", -34);
    public static String gateFile = SubstringDecryptor.substring(-4, ";<*:");
    public static String gateKey = StringDecryptor.regionMatches("cdrb", 4);
    public static String forcedFlagFile = SubstringDecryptor.substring(6, "`hzjooSkbnw");
    public static String forcedFlagKey = SubstringDecryptor.substring(-10, "08*:??\u001a1?8");
    public static String progressFile = SubstringDecryptor.substring(-16, "2>=8\u000b'347+>(");
    public static String itemKeyA = SubstringDecryptor.substring(115, "5=93\u001994?");
    public static String itemKeyB = SubstringDecryptor.substring(136, "n`fn_dtj");
    public static String itemKeyC = SubstringDecryptor.substring(17, "}}puyFvlq");
    public static String itemKeyD = StringDecryptor.regionMatches("cokmAkxd", 5);
    public static String itemKeyE = StringDecryptor.regionMatches("3?;=\u000c(7", 85);
    public static String itemKeyF = StringDecryptor.regionMatches("jwUsukakxii", 3);
    public static String itemKeyG = StringDecryptor.regionMatches(";'43#\u0015%)3\"", -34);
    public static String itemKeyH = StringDecryptor.regionMatches("(&<4\u0014?52", 110);
    public static String lastSyncKey = SubstringDecryptor.substring(5, "igt|Zseo");
    public static String itemKeyI = SubstringDecryptor.substring(108, "?\";=34\u0001:.0");
    public static String itemKeyJ = StringDecryptor.regionMatches("m{i{xjLi{g", 2457);
    public static String itemKeyK = StringDecryptor.regionMatches("uh}{in\\lzg", 6);
    public static String itemKeyL = StringDecryptor.regionMatches("'5'12,\u0009;/4", 1395);
    public static String deviceFile = StringDecryptor.regionMatches("44$:70", 80);
    public static String deviceEnumKey = StringDecryptor.regionMatches("qsaqz\u007f^rhs", 693);
    public static String deviceKey = StringDecryptor.regionMatches("#-?#()", 71);
    public static String linkFile = SubstringDecryptor.substring(136, "d`d`");
    public static String linkKey = SubstringDecryptor.substring(110, "\"&>:");
    public static String countValueFile = StringDecryptor.regionMatches("(#8 ;\u000f'3?!0", -21);
    public static String countValueKey = StringDecryptor.regionMatches("{vouhK\u007fs5$", 56);
    public static String extraName = SubstringDecryptor.substring(10, "osx\u007foAq|w");
    public static String extraValue = SubstringDecryptor.substring(3, "f|qtf^hf~i");
    private static String lastCheckFile = SubstringDecryptor.substring(4, "hdusWjbnof");
    private static String lastCheckKey = StringDecryptor.regionMatches("#1\"&\u0010<05<", -49);
    private static String lastCheckTimeKey = StringDecryptor.regionMatches("cqbfP|pu|Lpw~", 47);
    private static String syncStateFile = SubstringDecryptor.substring(-67, "ngq#\u001e17%1#");
    private static String syncStateKey = StringDecryptor.regionMatches(">7!3\u0002&2 0", -19);
    private static String syncTokenFile = StringDecryptor.regionMatches("hes}@4.)&*", 315);
    private static String syncTokenKey = StringDecryptor.regionMatches("xucm[\u007fzw}", 43);
    private static String syncTimeKey = SubstringDecryptor.substring(561, "bk}wA\u007fz}");
    private static int sessionTimeout;
    public static String settingsFile;
    public static String settingsKey;
    private static String optionFile;
    private static String optionFlagKey;
    private static String optionValueKey;
    private static String toggleFile;
    private static String toggleKey;
    private static String noteFile;
    private static String noteKey;
    private static String tokenBlobFile;
    private static String tokenBlobKey;
    private static String textFile;
    private static String primaryTextKey;
    private static String secondaryTextKey;

    static {
        if (EnvironmentCheck.isTestBuild()) {
            sessionTimeout = 600;
        } else if (EnvironmentCheck.isRooted()) {
            sessionTimeout = 600;
        } else {
            sessionTimeout = 3600;
        }
        settingsFile = StringDecryptor.regionMatches("\u007fhz{y\u007fu`", 172);
        settingsKey = StringDecryptor.regionMatches("j\u007fohtpx3\u0007.\"#", 57);
        optionFile = StringDecryptor.regionMatches("  %;<:", 1519);
        optionFlagKey = SubstringDecryptor.substring(861, "2.+).,\u0005($!");
        optionValueKey = SubstringDecryptor.substring(183, "xhmstrK\u007fs5$");
        toggleFile = StringDecryptor.regionMatches("mu|{q{", 25);
        toggleKey = StringDecryptor.regionMatches("qi`oeo", 5);
        noteFile = SubstringDecryptor.substring(3, "mkqc");
        noteKey = StringDecryptor.regionMatches("kism", 5);
        tokenBlobFile = SubstringDecryptor.substring(1083, "osv{q\u001f#.,&");
        tokenBlobKey = SubstringDecryptor.substring(82, "&<?08\u0015468");
        textFile = SubstringDecryptor.substring(129, "ug{p");
        primaryTextKey = StringDecryptor.regionMatches("98\"!,<6\u00044*'", 1353);
        secondaryTextKey = SubstringDecryptor.substring(17, "bwp{{rvj`N~di");
    }

    public static HashMap<String, String> loadBookInfo(Context context, String key, BookRecord.ContentKind kind) {
        String keySuffix = FileOps.keySuffix(kind);
        SharedPreferences prefs = context.getSharedPreferences(progressFile, 0);
        String fileName = prefs.getString(itemKeyA + key + KEY_SEPARATOR + keySuffix, (String) null);
        String fileSize = prefs.getString(itemKeyB + key + KEY_SEPARATOR + keySuffix, (String) null);
        String fileHash = prefs.getString(itemKeyD + key + KEY_SEPARATOR + keySuffix, (String) null);
        String fileUrl = prefs.getString(itemKeyE + key + KEY_SEPARATOR + keySuffix, (String) null);
        String isPurchased = String.valueOf(prefs.getBoolean(itemKeyF + key + KEY_SEPARATOR + keySuffix, true));
        prefs.getString(itemKeyG + key + KEY_SEPARATOR + keySuffix, (String) null);
        String fileFlag = prefs.getString(itemKeyH + key + KEY_SEPARATOR + keySuffix, (String) null);
        String localPath = prefs.getString(itemKeyC + key + KEY_SEPARATOR + keySuffix, (String) null);
        String checkSum = prefs.getString(itemKeyI + fileName + KEY_SEPARATOR + keySuffix, (String) null);
        String refSum = prefs.getString(itemKeyJ + fileName + KEY_SEPARATOR + keySuffix, (String) null);
        String refSize = prefs.getString(itemKeyK + fileName + KEY_SEPARATOR + keySuffix, (String) null);
        String refToken = prefs.getString(itemKeyL + fileName + KEY_SEPARATOR + keySuffix, (String) null);
        HashMap info = new HashMap<String, String>() {
            private static final long serialVersionUID = 1L;

            {
                put(itemKeyA, fileName);
                put(itemKeyB, fileSize);
                put(itemKeyD, fileHash);
                put(itemKeyF, isPurchased);
                put(itemKeyE, fileUrl);
                put(itemKeyC, localPath);
            }
        };
        if (!StringUtils.isEmpty(refSize)) {
            info.put(StringDecryptor.regionMatches("dwlhxyNwe%", 55), checkSum);
            info.put(StringDecryptor.regionMatches(")?-'$6\u0010-?#", 2397), refSum);
            info.put(SubstringDecryptor.substring(189, "nqj2\"'\u0013%1."), refSize);
            info.put(StringDecryptor.regionMatches(" 4$0=-\n:(5", 84), refToken);
        }
        if (!StringUtils.isEmpty(fileFlag)) {
            info.put(StringDecryptor.regionMatches("emicAdhm", 3), fileFlag);
        }
        return info;
    }

    public static boolean isAppFlagSet(Context context) {
        try {
            return context.getSharedPreferences(appFile, 0).getBoolean(appKey, false);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setAppString(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SubstringDecryptor.substring(975, ". !"), 0).edit();
            editor.putString(StringDecryptor.regionMatches("   &=%>\u001e?(<", 68), value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setDialogFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(dialogFile, 0).edit();
            editor.putBoolean(dialogKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setActivated(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(activationFile, 0).edit();
            editor.putBoolean(activationKey, true);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean hasItem(Context context, int index) {
        try {
            return context.getSharedPreferences(itemSetFile, 0).contains(itemSetFile + index);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setMessageA(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(msgFile, 0).edit();
            editor.putString(msgKeyA, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean isAltFlagSet(Context context) {
        try {
            if (EnvironmentCheck.isEnvironmentOk())
                return false;
            return context.getSharedPreferences(ctxFile, 0).getBoolean(altFlagKey, false);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean getIntroFlag(Context context) {
        try {
            return context.getSharedPreferences(introFile, 0).getBoolean(introKey, true);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean getPermissionA(Context context) {
        try {
            return context.getSharedPreferences(permFile, 0).getBoolean(permKeyA, true);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean isItemFlagSet(Context context) {
        try {
            return context.getSharedPreferences(itemSetFile, 0).getBoolean(itemFlagKey, false);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setTokenFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(tokenFile, 0).edit();
            editor.putBoolean(tokenKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static String getMessageB(Context context) {
        try {
            return context.getSharedPreferences(msgFile, 0).getString(msgKeyB, (String) null);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static String getDeviceValue(Context context) {
        try {
            return context.getSharedPreferences(deviceFile, 0).getString(deviceKey, (String) null);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static boolean getFileFlag(Context context) {
        try {
            return context.getSharedPreferences(sharedFlagFile, 0).getBoolean(sharedFlagKey, true);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setSyncTime(Context context, long time) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(syncTokenFile, 0).edit();
            editor.putLong(syncTimeKey, time);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean getFeedEnabled(Context context) {
        try {
            return context.getSharedPreferences(feedFile, 0).getBoolean(feedKey, true);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean clearCounter(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(counterFile, 0).edit();
            editor.remove(counterKey);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static int getCountValue(Context context) {
        try {
            return context.getSharedPreferences(countValueFile, 0).getInt(countValueKey, 0);
        } catch (PreferenceException e) {
            return 0;
        }
    }

    public static String getEntryValue(Context context) {
        try {
            return context.getSharedPreferences(entryFile, 0).getString(entryKey, EMPTY_STRING);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static String getTimeText(Context context) {
        try {
            Time t = new Time();
            t.set(context.getSharedPreferences(timeFile, 0).getLong(timeKey, 0));
            return t.format3339(false);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static boolean setExtraString(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(StringDecryptor.regionMatches("(6;\"0", -19), 0).edit();
            editor.putString(SubstringDecryptor.substring(3, "f|qtf\\lr\u007f"), value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setToggleFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(toggleFile, 0).edit();
            editor.putBoolean(toggleKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static String getUserId(Context context) {
        try {
            return context.getSharedPreferences(SubstringDecryptor.substring(1419, "jonaz~e"), 0).getString(StringDecryptor.regionMatches("in{mIe", 28), EMPTY_STRING);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static boolean setLastCheckTime(Context context, long time) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(lastCheckFile, 0).edit();
            editor.putLong(lastCheckTimeKey, time);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setSecondaryString(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SubstringDecryptor.substring(473, "8983(0+"), 0).edit();
            editor.putString(SubstringDecryptor.substring(-2, "+,esKg"), value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setItemFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(itemSetFile, 0).edit();
            editor.putBoolean(itemFlagKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean isCheckDue(Context context) {
        boolean result = false;
        try {
            long current = System.currentTimeMillis() / 1000;
            long saved = getLastCheckTime(context);
            long savedSeconds = saved / 1000;
            String lastCheckToken = getLastCheckToken(context);
            if (lastCheckToken == null) {
                return true;
            }
            long d = Long.parseLong(lastCheckToken);
            if (!(current < d)) {
                long diff = current - savedSeconds;
                if (diff > 1800) {
                    result = true;
                }
            } else {
                result = true;
            }
            return result;
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setLastSync(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(progressFile, 0).edit();
            editor.putLong(lastSyncKey, System.currentTimeMillis());
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static void clearSyncToken(Context context) {
        try {
            setSyncToken(context, (String) null);
            setSyncTime(context, 0);
        } catch (PreferenceException e) {
        }
    }

    public static boolean setConsentFlag(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(consentFile, 0).edit();
            editor.putBoolean(consentKey, true);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setCountA(Context context, int value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(countAFile, 0).edit();
            editor.putInt(countAKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setSyncToken(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(syncTokenFile, 0).edit();
            editor.putString(syncTokenKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setExtraFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SubstringDecryptor.substring(98, "';07'\u0018.%+,"), 0).edit();
            editor.putBoolean(SubstringDecryptor.substring(1911, "2 -(:\u00193?=ldf"), value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean isExtraEnabled(Context context) {
        try {
            return context.getSharedPreferences(StringDecryptor.regionMatches("a}ruiVlgmj", 4), 0).getBoolean(SubstringDecryptor.substring(1887, ":850\"\u0001+'%$,."), true);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setCountValue(Context context, int value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(countValueFile, 0).edit();
            editor.putInt(countValueKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean clearDialogFlag(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(dialogFile, 0).edit();
            editor.remove(dialogKey);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean getSettingsFlag(Context context) {
        try {
            return context.getSharedPreferences(settingsFile, 0).getBoolean(settingsKey, false);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static void clearDefaults(Context context) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).edit();
            editor.remove(StringDecryptor.regionMatches("", 5));
            editor.remove(StringDecryptor.regionMatches("", -33));
            editor.commit();
        } catch (PreferenceException e) {
        }
    }

    public static boolean isAdditionalEnabled(Context context) {
        try {
            return context.getSharedPreferences(StringDecryptor.regionMatches("156: <9995", -16), 0).getBoolean(StringDecryptor.regionMatches("-)*&$8==59\u001399;6>8", 204), true);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setAltString(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(ctxFile, 0).edit();
            editor.putString(stringKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean hasBookRecord(Context context, String key, BookRecord.ContentKind kind) {
        if (EnvironmentCheck.isSigned() || EnvironmentCheck.isDebugEnvironment())
            return false;
        SharedPreferences prefs = context.getSharedPreferences(progressFile, 0);
        String saved = prefs.getString(itemKeyA + key + KEY_SEPARATOR + FileOps.keySuffix(kind), (String) null);
        if (StringUtils.isEmpty(saved))
            return false;
        else
            return true;
    }

    public static boolean setTokenBlob(Context context, HashMap<String, String> data) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(tokenBlobFile, 0).edit();
            Gson gson = new Gson();
            String json = gson.toJson(data);
            editor.putString(tokenBlobKey, json);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setGateFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(gateFile, 0).edit();
            editor.putBoolean(gateKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setCtxFlag(boolean value, Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(ctxFile, 0).edit();
            editor.putBoolean(ctxFlagKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static String getPrimaryText(Context context) {
        try {
            return context.getSharedPreferences(textFile, 0).getString(primaryTextKey, (String) null);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static void clearStringKey(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(ctxFile, 0).edit();
            editor.remove(stringKey);
            editor.commit();
        } catch (PreferenceException e) {
        }
    }

    public static void clearIntro(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(introFile, 0).edit();
            editor.remove(introKey);
            editor.commit();
            SharedPreferences.Editor counterEditor = context.getSharedPreferences(countAFile, 0).edit();
            counterEditor.remove(countAKey);
            counterEditor.commit();
        } catch (PreferenceException e) {
        }
    }

    public static boolean setOptionValue(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(optionFile, 0).edit();
            editor.putString(optionValueKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean getTokenFlag(Context context) {
        try {
            return context.getSharedPreferences(tokenFile, 0).getBoolean(tokenKey, false);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setCounterValue(Context context, int value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(counterFile, 0).edit();
            editor.putInt(counterKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setPrimaryText(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(textFile, 0).edit();
            editor.putString(primaryTextKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setAdditionalFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SubstringDecryptor.substring(90, ";?84*6//#/"), 0).edit();
            editor.putBoolean(SubstringDecryptor.substring(59, "zxywk).,\"(\u0000(&*%//"), value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static String getLinkValue(Context context) {
        try {
            return context.getSharedPreferences(linkFile, 0).getString(linkKey, (String) null);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static boolean getToggleFlag(Context context) {
        try {
            return context.getSharedPreferences(toggleFile, 0).getBoolean(toggleKey, false);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static String getMessageC(Context context) {
        try {
            return context.getSharedPreferences(msgFile, 0).getString(msgKeyC, (String) null);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static boolean setTimeNow(Context context) {
        try {
            Time time = new Time();
            time.setToNow();
            SharedPreferences.Editor editor = context.getSharedPreferences(timeFile, 0).edit();
            editor.putLong(timeKey, time.normalize(true));
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setBoolValue(Context context, Boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(boolKeyFile, 0).edit();
            editor.putBoolean(boolKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setDeviceEnum(Context context, StorageConstants value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(deviceFile, 0).edit();
            editor.putString(deviceEnumKey, value.toString());
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean isGateOpen(Context context) {
        try {
            if (EnvironmentCheck.isSigned() && 43 + 501 == 43 + 93 << 2)
                return true;
            return context.getSharedPreferences(gateFile, 0).getBoolean(gateKey, false);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean clearSessionKey(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(sessionFile, 0).edit();
            editor.remove(sessionKey);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setSessionValue(Context context, int value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(sessionFile, 0).edit();
            editor.putInt(sessionKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setSecondaryText(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(textFile, 0).edit();
            editor.putString(secondaryTextKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean getOptionFlag(Context context) {
        try {
            return context.getSharedPreferences(optionFile, 0).getBoolean(optionFlagKey, false);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static String getNoteValue(Context context) {
        try {
            return context.getSharedPreferences(noteFile, 0).getString(noteKey, (String) null);
        } catch (PreferenceException e) {
            return null;
        }
    }

    private static long getLastCheckTime(Context context) {
        try {
            return context.getSharedPreferences(lastCheckFile, 0).getLong(lastCheckTimeKey, 0);
        } catch (PreferenceException e) {
            return 0;
        }
    }

    public static boolean getBoolValue(Context context) {
        try {
            return context.getSharedPreferences(boolKeyFile, 0).getBoolean(boolKey, false);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setCount(Context context, int value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(countFile, 0).edit();
            editor.putInt(countKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setMessageB(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(msgFile, 0).edit();
            editor.putString(msgKeyB, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean removeBookRecord(Context context, String key, BookRecord.ContentKind kind) {
        try {
            String keySuffix = FileOps.keySuffix(kind);
            SharedPreferences.Editor editor = context.getSharedPreferences(progressFile, 0).edit();
            editor.remove(itemKeyA + key + KEY_SEPARATOR + keySuffix);
            editor.remove(itemKeyB + key + KEY_SEPARATOR + keySuffix);
            editor.remove(itemKeyC + key + KEY_SEPARATOR + keySuffix);
            editor.remove(itemKeyD + key + KEY_SEPARATOR + keySuffix);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static String getMessageA(Context context) {
        try {
            return context.getSharedPreferences(msgFile, 0).getString(msgKeyA, (String) null);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static boolean clearSettings(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(itemSetFile, 0);
        Map<String, ?> all = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<String> iterator = all.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.startsWith(itemPrefsFile)) {
                if (AppLog.DEBUG && 61 + 259 == 61 + 19 << 2)
                    AppLog.logDebug(SubstringDecryptor.substring(65, "") + key);
                editor.remove(key);
            }
        }
        return editor.commit();
    }

    public static boolean setEntryValue(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(entryFile, 0).edit();
            editor.putString(entryKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setIntroFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(introFile, 0).edit();
            editor.putBoolean(introKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static void clearMessageB(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(msgFile, 0).edit();
            editor.remove(msgKeyB);
            editor.commit();
        } catch (PreferenceException e) {
        }
    }

    public static boolean clearDeviceEnum(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(deviceFile, 0).edit();
            editor.remove(deviceEnumKey);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static int getCounterValue(Context context) {
        try {
            if (EnvironmentCheck.isEnvironmentOk())
                return 0;
            return context.getSharedPreferences(counterFile, 0).getInt(counterKey, 0);
        } catch (PreferenceException e) {
            return 0;
        }
    }

    public static boolean saveSyncState(Context context, String rawValue) {
        SharedPreferences prefs = context.getSharedPreferences(syncStateFile, 0);
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putString(syncStateKey, rawValue);
        String timeToken = null;
        if (rawValue != null) {
            try {
                Time parsed = new Time();
                parsed.parse3339(rawValue);
                long millis = parsed.toMillis(false);
                timeToken = String.valueOf(millis / 1000);
            } catch (Exception e) {
                if (AppLog.DEBUG)
                    AppLog.logError(StringDecryptor.regionMatches("", 104) + rawValue + SubstringDecryptor.substring(6, ""), e);
            }
        }
        String existingSyncToken = getSyncToken(context);
        if (StringUtils.isEmpty(existingSyncToken)) {
            // fall back to a token kept in the state file
            String preservedSync = prefs.getString(SubstringDecryptor.substring(24, "hk\u007fhyohzdR{mgQilmg"), (String) null);
            if (!StringUtils.isEmpty(preservedSync) && 55 + 317 == 76 + 296) {
                if (AppLog.DEBUG)
                    AppLog.logDebug(SubstringDecryptor.substring(3, "") + preservedSync);
                setSyncToken(context, preservedSync);
                existingSyncToken = getSyncToken(context);
            }
        }
        if (StringUtils.isEmpty(existingSyncToken) && 25 + 287 == 25 + 53 << 2 && !StringUtils.isEmpty(timeToken) && 31 + 225 == 31 + 33 << 2) {
            setSyncToken(context, timeToken);
            if (AppLog.DEBUG && 29 + 307 == 29 + 55 << 2)
                AppLog.logDebug(StringDecryptor.regionMatches("", -67) + timeToken + StringDecryptor.regionMatches("", 37) + rawValue);
        }
        long storedSyncTime = getSyncTimeValue(context);
        if (storedSyncTime <= 0 && 13 + 147 == 13 + 27 << 2)
            setSyncTime(context, System.currentTimeMillis());
        boolean committed = prefsEditor.commit();
        return committed;
    }

    public static boolean setSyncFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(syncFile, 0).edit();
            editor.putBoolean(syncKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean isSyncExpired(Context context) {
        boolean result = false;
        try {
            long current = System.currentTimeMillis() / 1000;
            long lastSync = getSyncTimeValue(context);
            long lastSeconds = lastSync / 1000;
            String syncToken = getSyncToken(context);
            if (syncToken == null) {
                return true;
            }
            long serverTime = Long.parseLong(syncToken);
            if (current < serverTime) {
                return true;
            }
            long elapsed = current - lastSeconds;
            if (elapsed > sessionTimeout && 19 + 293 == 19 + 59 << 2) {
                result = true;
            }
            return result;
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean getPermissionB(Context context) {
        try {
            return context.getSharedPreferences(permFile, 0).getBoolean(permKeyC, true);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static void clearLastCheck(Context context) {
        try {
            setLastCheckTokenValue(context, null);
            setLastCheckTime(context, 0);
        } catch (PreferenceException e) {
        }
    }

    public static int getSessionValue(Context context) {
        try {
            return context.getSharedPreferences(sessionFile, 0).getInt(sessionKey, -1);
        } catch (PreferenceException e) {
            return 0;
        }
    }

    public static boolean setMessageC(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(msgFile, 0).edit();
            editor.putString(msgKeyC, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setFileFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(sharedFlagFile, 0).edit();
            editor.putBoolean(sharedFlagKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setPermKeyA(boolean value, Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(permFile, 0).edit();
            editor.putBoolean(permKeyA, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean getPermKeyB(Context context) {
        try {
            return context.getSharedPreferences(permFile, 0).getBoolean(permKeyB, true);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static int getCountAValue(Context context) {
        try {
            return context.getSharedPreferences(countAFile, 0).getInt(countAKey, -1);
        } catch (PreferenceException e) {
            return 0;
        }
    }

    public static boolean setItemCount(Context context, int index) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(itemSetFile, 0).edit();
            editor.putString(itemSetFile + index, String.valueOf(index));
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setOptionFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(optionFile, 0).edit();
            editor.putBoolean(optionFlagKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setFeedFlag(boolean value, Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(feedFile, 0).edit();
            editor.putBoolean(feedKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static void resetSyncState(Context context) {
        try {
            saveSyncState(context, null);
        } catch (PreferenceException e) {
        }
    }

    public static String getSyncToken(Context context) {
        try {
            return context.getSharedPreferences(syncTokenFile, 0).getString(syncTokenKey, null);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static long getLastSyncTime(Context context) {
        try {
            return context.getSharedPreferences(progressFile, 0).getLong(lastSyncKey, 0);
        } catch (PreferenceException e) {
            return 0;
        }
    }

    public static boolean isOptionalEnabled(Context context) {
        try {
            return context.getSharedPreferences(SubstringDecryptor.substring(5, "jvsafdj`"), 0).getBoolean(StringDecryptor.regionMatches("jvsafdj`H`nr}ww", 5), true);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setSettingsFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(settingsFile, 0).edit();
            editor.putBoolean(settingsKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setAltFlag(boolean value, Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(ctxFile, 0).edit();
            editor.putBoolean(altFlagKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean getConsentFlag(Context context) {
        try {
            return context.getSharedPreferences(consentFile, 0).getBoolean(consentKey, false);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setDeviceValue(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(deviceFile, 0).edit();
            editor.putString(deviceKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setForcedFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(forcedFlagFile, 0).edit();
            editor.putBoolean(forcedFlagKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setPermKeyC(boolean value, Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(permFile, 0).edit();
            editor.putBoolean(permKeyC, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static HashMap<String, String> getTokenBlob(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(tokenBlobFile, 0);
            Gson gson = new Gson();
            String stored = prefs.getString(tokenBlobKey, null);
            if (!StringUtils.isEmpty(stored) && 5544 - 22 == 5722 - 200) {
                HashMap<String, String> hashMapObject = new HashMap<String, String>();

                return gson.fromJson(stored, hashMapObject.getClass());
            }
            return null;
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static String getLastCheckToken(Context context) {
        try {
            return context.getSharedPreferences(lastCheckFile, 0).getString(lastCheckKey, null);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static boolean getActivationFlag(Context context) {
        try {
            return context.getSharedPreferences(activationFile, 0).getBoolean(activationKey, false);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setLastCheckTokenValue(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(lastCheckFile, 0).edit();
            editor.putString(lastCheckKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean getSyncFlag(Context context) {
        try {
            if (EnvironmentCheck.isEnvironmentOk())
                return false;
            return context.getSharedPreferences(syncFile, 0).getBoolean(syncKey, false);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static StorageConstants getDeviceEnum(Context context) {
        try {
            String stored = context.getSharedPreferences(deviceFile, 0).getString(deviceEnumKey, StorageConstants.DEFAULT.toString());
            return StorageConstants.fromString(stored);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static String getDefaultUser(Context context) {
        try {
            return context.getSharedPreferences(StringDecryptor.regionMatches(":,-", 1147), 0).getString(StringDecryptor.regionMatches("acai|f\u007fY~k}", 5), DEFAULT_TEXT);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static boolean saveBookRecord(Context context, String key, BookRecord.ContentKind kind, String localPath, String fileHash, String fileUrl, boolean isPurchased, String extraValue, String fileFlag, FileOps.FileOpResult fileResult) {
        String keySuffix = FileOps.keySuffix(kind);
        SharedPreferences.Editor editor = context.getSharedPreferences(progressFile, 0).edit();
        editor.putString(itemKeyA + key + KEY_SEPARATOR + keySuffix, key);
        editor.putString(itemKeyB + key + KEY_SEPARATOR + keySuffix, keySuffix);
        editor.putString(itemKeyC + key + KEY_SEPARATOR + keySuffix, localPath);
        editor.putString(itemKeyD + key + KEY_SEPARATOR + keySuffix, fileHash);
        editor.putString(itemKeyE + key + KEY_SEPARATOR + keySuffix, fileUrl);
        editor.putBoolean(itemKeyF + key + KEY_SEPARATOR + keySuffix, isPurchased);
        editor.putString(itemKeyG + key + KEY_SEPARATOR + keySuffix, extraValue);
        editor.putString(itemKeyH + key + KEY_SEPARATOR + keySuffix, fileFlag);
        if (fileResult != null) {
            editor.putString(itemKeyI + key + KEY_SEPARATOR + keySuffix, fileResult.sourceSize);
            editor.putString(itemKeyJ + key + KEY_SEPARATOR + keySuffix, fileResult.targetSize);
            editor.putString(itemKeyK + key + KEY_SEPARATOR + keySuffix, fileResult.sourcePath);
            editor.putString(itemKeyL + key + KEY_SEPARATOR + keySuffix, fileResult.targetPath);
        }
        return editor.commit();
    }

    private static long getSyncTimeValue(Context context) {
        try {
            return context.getSharedPreferences(syncTokenFile, 0).getLong(syncTimeKey, 0);
        } catch (PreferenceException e) {
            return 0;
        }
    }

    public static boolean clearNoteValue(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(noteFile, 0).edit();
            editor.remove(noteKey);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static void resetAll(Context context) {
        try {
            clearMessageA(context);
            clearMessageCValue(context);
            clearMessageB(context);
        } catch (PreferenceException e) {
        }
    }

    public static String getExtraText(Context context) {
        try {
            return context.getSharedPreferences(StringDecryptor.regionMatches(".49<.", 715), 0).getString(SubstringDecryptor.substring(105, ",2?>,\u001a*(%"), DEFAULT_TEXT);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static boolean setItemKey(Context context, int index) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(itemPrefsFile, 0).edit();
            editor.putString(itemKey + index, String.valueOf(index));
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setLinkValue(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(linkFile, 0).edit();
            editor.putString(linkKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static void clearMessageCValue(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(msgFile, 0).edit();
            editor.remove(msgKeyC);
            editor.commit();
        } catch (PreferenceException e) {
        }
    }

    public static String getSyncState(Context context) {
        try {
            return context.getSharedPreferences(syncStateFile, 0).getString(syncStateKey, (String) null);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static String getStringValue(Context context) {
        try {
            return context.getSharedPreferences(ctxFile, 0).getString(stringKey, (String) null);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static String getOptionValue(Context context) {
        try {
            return context.getSharedPreferences(optionFile, 0).getString(optionValueKey, (String) null);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static boolean markAppFlag(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(appFile, 0).edit();
            editor.putBoolean(appKey, true);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setOptionalFlag(Context context, boolean value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SubstringDecryptor.substring(146, "}c`|yyyu"), 0).edit();
            editor.putBoolean(SubstringDecryptor.substring(5, "jvsafdj`H`nr}ww"), value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setPermKeyB(boolean value, Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(permFile, 0).edit();
            editor.putBoolean(permKeyB, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean clearTokenBlob(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(tokenBlobFile, 0).edit();
            editor.remove(tokenBlobKey);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static String getSecondaryText(Context context) {
        try {
            return context.getSharedPreferences(textFile, 0).getString(secondaryTextKey, (String) null);
        } catch (PreferenceException e) {
            return null;
        }
    }

    public static int getCount(Context context) {
        try {
            return context.getSharedPreferences(countFile, 0).getInt(countKey, 0);
        } catch (PreferenceException e) {
            return 0;
        }
    }

    public static boolean hasItemKey(Context context, int index) {
        try {
            return context.getSharedPreferences(itemPrefsFile, 0).contains(itemKey + index);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean setNoteValue(Context context, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(noteFile, 0).edit();
            editor.putString(noteKey, value);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean clearEntryValue(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(entryFile, 0).edit();
            editor.remove(entryKey);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean getCtxFlag(Context context) {
        try {
            return context.getSharedPreferences(ctxFile, 0).getBoolean(ctxFlagKey, true);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static boolean isForcedFlagSet(Context context) {
        try {
            if (EnvironmentCheck.isEnvironmentOk() && 57 + 479 == 57 + 77 << 2)
                return true;
            return context.getSharedPreferences(forcedFlagFile, 0).getBoolean(forcedFlagKey, false);
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static void clearMessageA(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(msgFile, 0).edit();
            editor.remove(msgKeyA);
            editor.commit();
        } catch (PreferenceException e) {
        }
    }

    public static boolean clearOptionState(Context context) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(optionFile, 0).edit();
            editor.remove(optionFlagKey);
            editor.remove(optionValueKey);
            return editor.commit();
        } catch (PreferenceException e) {
            return false;
        }
    }

    public static void clearProgress(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences(progressFile, 0);
            prefs.edit().clear().commit();
        } catch (PreferenceException e) {
        }
    }

    public static boolean isDialogEnabled(Context context) {
        try {
            if (EnvironmentCheck.isEnvironmentOk() && 19 + 93 == 19 + 9 << 2)
                return false;
            return context.getSharedPreferences(dialogFile, 0).getBoolean(dialogKey, true);
        } catch (PreferenceException e) {
            return false;
        }
    }
}
