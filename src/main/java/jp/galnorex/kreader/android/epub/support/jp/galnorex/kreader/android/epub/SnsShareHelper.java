package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.talbeza.android.nfbookreader.BookPageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.RecordTable;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.SharePreparationTask;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.SnsTargetChooserTask;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ShareChooser.ShareChooserItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ShareTargets.ShareTarget;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.ContinuationsPurchaseActivity;
import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.PageViewActivity;
import jp.galnorex.kreader.android.epub.widget.crop.CropImage;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.EventTracker;
import jp.galnorex.kreader.android.epub.widget.jp.galnorex.kreader.android.epub.WebViewHolder;
import jp.cdjapan.ebook.android.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SnsShareHelper {
    public static final String EMPTY_TEXT_1 = "";
    public static final String EMPTY_TEXT_2 = "";
    public static final String EMPTY_TEXT_3 = "";
    public static final String EMPTY_TEXT_4 = "";
    public static final int REQUEST_CODE_PICK = 901;
    public static final int REQUEST_CODE_SHARE = 902;
    public static final String EMPTY_TEXT_5 = "";
    public static final String EMPTY_TEXT_6 = "";
    public static final String EMPTY_TEXT_7 = "";
    public static final String EMPTY_TEXT_8 = "";
    public static final String EMPTY_TEXT_9 = "";
    public static final String EMPTY_TEXT_10 = "";
    public static final String EMPTY_TEXT_11 = "";
    public static final String EMPTY_TEXT_12 = "";
    public static final String EMPTY_TEXT_13 = "";
    public static final String EMPTY_TEXT_14 = "";
    public static final String EMPTY_TEXT_15 = "";
    public static final String EMPTY_TEXT_16 = "";
    public static final String EMPTY_TEXT_17 = "";
    public static final String EMPTY_TEXT_18 = "";
    public static final String EMPTY_TEXT_19 = "";
    public static final String EMPTY_TEXT_20 = "";

    public static Intent createCropIntent(Activity activity, Uri uri, String titleText, String snsSubject, String snsText,
                                          String bookTitle, String productId, int rating,
                                          Map<String, Object> bookInfo) {
        Intent intent = new Intent(activity, CropImage.class);
        intent.setDataAndType(uri, StringDecryptor.regionMatches("\u007fzy~\u007f46", -106));
        intent.putExtra(SubstringDecryptor.substring(155, "tiinjt"), uri);
        intent.putExtra(StringDecryptor.regionMatches("|eizgBpfz{", 43), 0.6f);
        intent.putExtra(SubstringDecryptor.substring(987, "394974\u0013#7-*"), 0.6f);
        if (snsSubject != null) {
            intent.putExtra(SubstringDecryptor.substring(5, "vht\\lr\u007f"), snsText);
            intent.putExtra(SubstringDecryptor.substring(194, "1-7\u00163%\",)?"), snsSubject);
        }
        intent.putExtra(SubstringDecryptor.substring(-79, "s}|\u007fA\u007fct|"), bookTitle);
        intent.putExtra(SubstringDecryptor.substring(5, "uthl|i\u007fEi"), productId);
        intent.putExtra(StringDecryptor.regionMatches("wgsagm", 1029), rating);
        intent.putExtra(StringDecryptor.regionMatches("|`~gi", -88), titleText);
        if (bookInfo != null) {
            intent.putExtra(StringDecryptor.regionMatches("", 3),
                    (String[]) bookInfo.get(StringDecryptor.regionMatches("cqpriuc@nx", 34)));
            intent.putExtra(StringDecryptor.regionMatches("", 3),
                    (int[]) bookInfo.get(StringDecryptor.regionMatches(",#0/6", 833)));
            intent.putExtra(StringDecryptor.regionMatches("", 45),
                    ((Float) bookInfo.get(SubstringDecryptor.substring(5, ""))).floatValue());
            intent.putExtra(SubstringDecryptor.substring(84, ""),
                    Boolean.valueOf((String) bookInfo.get(StringDecryptor.regionMatches("", 46))));
        }
        return intent;
    }

    public static File createShareDir(Context context) {
        File dir = new File(context.getFilesDir() + "" + SubstringDecryptor.substring(2301, "r-7asg"));
        if (!dir.exists() || !dir.isDirectory()) {
            if (dir.mkdir()) {
                if (AppLog.DEBUG) {
                    AppLog.logDebug(SubstringDecryptor.substring(6, "") + dir.getAbsolutePath());
                }
            } else {
                if (AppLog.DEBUG) {
                    AppLog.logError(SubstringDecryptor.substring(72, "") + dir.getAbsolutePath());
                }
            }
        }
        return new File(context.getFilesDir() + "" + SubstringDecryptor.substring(207, "`#93!1") + ""
                + SubstringDecryptor.substring(50, "=`|tdr6it|"));
    }

    private static void runAsyncShare(final Activity activity, final String shareText, final Intent imageIntent,
                                      final Uri uri, final RecordTable.Record targetRecord) {
        try {
            List<String> extensions = new ArrayList<>();
            extensions.add(shareText);
            SharePreparationTask task = new SharePreparationTask(activity, extensions, new SharePreparationTask.Callback() {
                @Override
                public void onComplete(boolean flag, String errorMessage) {
                    if (flag) {
                        addSavedShareTarget(activity, targetRecord);
                        tryStartShareActivity(activity, imageIntent, uri);
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(errorMessage);
                        builder.setPositiveButton(R.string.OK, null);
                        builder.show();
                    }
                }
            });
            task.executeOnLegacy(new Void[0]);
        } catch (SupportFailure e) {
        }
    }

    private static void saveItemsToDb(Context context, List<RecordTable.Record> records) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();

        try {
            RecordTable table = new RecordTable(db);
            for (RecordTable.Record record : records) {
                table.insert(record);
            }
        } finally {
            db.close();
            helper.close();
        }
    }

    private static String buildShareMessage(Activity activity, String loopPageId, String continuationText,
                                            int rating, String extraInfo, boolean hasHashTag) {
        int templateId;
        templateId = hasHashTag ? R.string.SNS_COOPERATION_MESSAGE_TEXT_SHARE_HASHTAG : R.string.SNS_COOPERATION_MESSAGE_TEXT_SHARE;

        return activity.getString(templateId,
                continuationText, buildRatingText(rating), extraInfo, loopPageId);
    }

    private static String buildShareMessage(Activity activity, String text, String subjectText, int rating, boolean withTags) {
        String stars = buildRatingText(rating);
        int templateId;
        templateId = activity instanceof ContinuationsPurchaseActivity
                ? (withTags ? R.string.SNS_COOPERATION_MESSAGE_HASHTAG : R.string.SNS_COOPERATION_MESSAGE)
                : (withTags ? R.string.DETAIL_SNS_COOPERATION_MESSAGE_HASHTAG : R.string.DETAIL_SNS_COOPERATION_MESSAGE);

        return activity.getString(templateId,
                subjectText, stars, text);
    }

    public static String truncateText(String content, int maxLen) {
        if (AppLog.DEBUG) {
            AppLog.logDebug(StringDecryptor.regionMatches("", 6) + content.length()
                    + StringDecryptor.regionMatches("", 315) + content);
        }

        if (!StringUtils.isEmpty(content)) {
            if (maxLen <= 0) {
                return "";
            }

            if (maxLen >= content.length()) {
                return content;
            }

            if (maxLen - "".length() >= 0) {
                if (maxLen - "".length() < content.length()) {
                    content = content.substring(0, maxLen - "".length()) +
                            "";
                }
            }

            if (AppLog.DEBUG) {
                AppLog.logDebug(SubstringDecryptor.substring(3, "") + content.length()
                        + StringDecryptor.regionMatches("", 49) + content);
            }
            return content;
        } else {
            return "";
        }
    }

    private static void trackSnsEvent(Activity activity) {
        try {
            EventTracker.sendEvent(activity, activity.getText(R.string.GA_ACTION_CATEGORY_SNS_NAME),
                    activity.getClass().getName(), activity.getText(R.string.GA_ACTION_SNS_NAME));
        } catch (SupportFailure ex) {}
    }

    public static void shareToSns(Activity activity, String text, Intent shareIntent, Uri imageUri, RecordTable.Record record) {
        try {
            runAsyncShare(activity, text, shareIntent, imageUri, record);
        } catch (SupportFailure ex) {}
    }

    private static void shareWithSavedTargets(final Context context, RecordTable.Record record) {
        try {
            if (EnvironmentCheck.isTestBuild()) {
                return;
            }

            List<RecordTable.Record> savedItems = loadSavedItems(context);
            savedItems.add(0, record);
            SnsTargetChooserTask task = new SnsTargetChooserTask(context, savedItems,
                    new SnsTargetChooserTask.ChooserCallback() {
                        @Override
                        public void onComplete(List<RecordTable.Record> selectedItems) {
                            saveItemsSafely(context, selectedItems);
                            if (AppLog.DEBUG) {
                                AppLog.logDebug(StringDecryptor.regionMatches("", 325)
                                        + (selectedItems != null ? selectedItems.size() : 0));
                            }
                        }

                        @Override
                        public void onFailure(Context ctx, RecordTable.Record record) {
                            if (AppLog.DEBUG) {
                                AppLog.logDebug(SubstringDecryptor.substring(44, "") + record.toString());
                            }
                        }
                    });

            task.executeOnLegacy(new Void[0]);
        } catch (SupportFailure ex) {}
    }

    private static String buildRatingText(int starRating) {
        String result = "";
        StringBuilder builder = new StringBuilder();
        if (starRating > 0) {
            for (int star = 0; star < 5; ++star) {
                builder.append(star < starRating ? "★" : "☆");
            }
            result = new String(builder);
        }
        return result;
    }

    private static List<RecordTable.Record> loadSavedItems(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        SQLiteDatabase db = helper.getWritableDatabase();
        List<RecordTable.Record> items = new ArrayList<>();
        try {
            RecordTable table = new RecordTable(db);
            for (RecordTable.Record record : table.findAll()) {
                items.add(record);
            }
            table.clear();
            return items;
        } finally {
            db.close();
            helper.close();
        }
    }

    public static File createShareImageFile(Context context) {
        File file;
        try {
            String directoryName = context.getResources().getString(R.string.SNS_COOPERATION_IMAGE_SHARE_FOLDER);
            File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), directoryName);
            if (!dir.exists()) {
                if (dir.mkdirs()) {
                    if (AppLog.DEBUG) {
                        AppLog.logDebug(SubstringDecryptor.substring(4, "") + dir.getAbsolutePath());
                    }
                } else if (AppLog.DEBUG) {
                    AppLog.logError(SubstringDecryptor.substring(6, "") + dir.getAbsolutePath());
                }
            }

            SimpleDateFormat dateFormat = new SimpleDateFormat(SubstringDecryptor.substring(3, "z}|\u007fJEmnCD`c|c"));
            String dateStamp = dateFormat.format(new Date()).toString();
            String fileName = dateStamp + SubstringDecryptor.substring(85, "{&9?");
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/" + directoryName + "/" + fileName);
        } catch (SupportFailure ex) {
            file = null;
        }

        return file;
    }

    private static void showNotFoundDialog(Activity activity) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setMessage(R.string.SNS_COOPERATION_NOT_FOUND_APPLICATION_MESSAGE);
            dialogBuilder.setPositiveButton(R.string.OK, null);
            dialogBuilder.show();
        } catch (SupportFailure ex) {}
    }

    public static void saveItemsSafely(Context context, List<RecordTable.Record> items) {
        try {
            saveItemsToDb(context, items);
        } catch (SupportFailure ex) {
        }
    }

    public static void addSavedShareTarget(Context context, RecordTable.Record record) {
        try {
            shareWithSavedTargets(context, record);
        } catch (SupportFailure ex) {}
    }

    private static List<ShareChooserItem> buildShareIntents(Activity activity, String pageType, String detailText,
                                                            String subjectText, Uri imageUri) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(SubstringDecryptor.substring(795, "zrylpie,jjqci|'khxdaa>BW]P"));
        shareIntent.setType(StringDecryptor.regionMatches("p`~s'yfjec", 4));
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> resolveList = packageManager.queryIntentActivities(shareIntent, 65536);
        String appName;
        if (AppLog.DEBUG) {
            appName = SubstringDecryptor.substring(6, "");
            for (ResolveInfo info : resolveList) {
                appName = appName + info.loadLabel(packageManager).toString() + "";
            }
            AppLog.logDebug(appName);
        }
        List<ShareChooserItem> chooserItems = new ArrayList<>();
        Collections.sort(resolveList, new ResolveInfo.DisplayNameComparator(packageManager));
        if (AppLog.DEBUG) {
            AppLog.logDebug(StringDecryptor.regionMatches("", 5) + Locale.getDefault().toString());
            appName = SubstringDecryptor.substring(165, "");
            for (ResolveInfo info : resolveList) {
                appName = appName + info.loadLabel(packageManager).toString() + "";
            }
            AppLog.logDebug(appName);
        }
        boolean isViewer = activity instanceof PageViewActivity;
        boolean isChooser = activity instanceof CropImage;

        for (ResolveInfo info : resolveList) {
            String packageName = info.activityInfo.packageName;
            String labelText = info.loadLabel(packageManager).toString();
            Drawable icon = info.activityInfo.applicationInfo.loadIcon(packageManager);
            Intent intent = new Intent(shareIntent);
            intent.setPackage(packageName);
            intent.setClassName(packageName, info.activityInfo.name);
            intent.setFlags(536870912);
            // pick the extras layout by target package
            byte actionCode = -1;
            switch (packageName.hashCode()) {
                case 714499313:
                    if (packageName.equals(SubstringDecryptor.substring(4, "gjk)nhinnbad>zsgu{w"))) {
                        actionCode = 0;
                    }
                    break;
                case 10619783:
                    if (packageName.equals(SubstringDecryptor.substring(59, "xsp0k7(67!7h&&-8$%)"))) {
                        actionCode = 1;
                    }
                    break;
                case 40464080:
                    if (packageName.equals(SubstringDecryptor.substring(1599, "|/,l$+*!+-g+%(?!&4\u007f3#$&x37:)"))) {
                        actionCode = 3;
                    }
                    break;
                case 40819247:
                    if (packageName.equals(StringDecryptor.regionMatches("vyz6~ut{q{1!/&1+,\"i)9:8b=\":#", -75))) {
                        actionCode = 2;
                    }
                    break;
            }

            switch (actionCode) {
                case 0:
                    if (imageUri != null) {
                        intent.setType(StringDecryptor.regionMatches("lkfol%!", 5));
                        intent.putExtra(StringDecryptor.regionMatches("bjatham$bbykad?wk`gw9KMH^]P", 3), imageUri);
                    } else {
                        intent.putExtra(SubstringDecryptor.substring(-98, "\u007fqdsmj`+oi|ld\u007f\"hv{bp<GQMB"), pageType);
                    }

                    chooserItems.add(new ShareChooserItem(intent, labelText, icon));
                    break;
                case 1:
                    intent.putExtra(StringDecryptor.regionMatches(":29,0)%l**1#)<g/38?/a\u0004\u0014\n\u0007", 731), detailText);
                    if (imageUri != null) {
                        intent.putExtra(StringDecryptor.regionMatches("2:1$81=t22);1t/g{pwg)[]XNM@", 115), imageUri);
                    }

                    chooserItems.add(new ShareChooserItem(intent, labelText, icon));
                    break;
                case 2:
                    intent.putExtra(SubstringDecryptor.substring(-46, "3=0'9><w35(80+n$:76$h\u0013\r\u0011\u001e"), subjectText);
                    if (imageUri != null) {
                        intent.putExtra(StringDecryptor.regionMatches("l`kb~{w:|xc}wn5yejm!o\u0011\u0017\u0016\u0000\u0007\n", 173), imageUri);
                    }

                    chooserItems.add(new ShareChooserItem(intent, labelText, icon));
                    break;
                case 3: {
                    String targetClassName = info.activityInfo.name;
                    if (!StringUtils.isEmpty(targetClassName)) {
                        targetClassName = targetClassName.toLowerCase();
                    }

                    if (targetClassName != null && targetClassName.contains(StringDecryptor.regionMatches("{usk~r\u007fm$", -72))) {
                        continue;
                    }

                    intent.putExtra(StringDecryptor.regionMatches("ffmxdei f~ew}`;solk{5HXFK", 3591), subjectText);
                    if (imageUri != null) {
                        intent.putExtra(SubstringDecryptor.substring(4, "ekbug`n%eczj~e<vladv6JNIY\\S"), imageUri);
                    }

                    chooserItems.add(new ShareChooserItem(intent, labelText, icon));
                    break;
                }
                default:
                    intent.putExtra(StringDecryptor.regionMatches("ignycdj!y\u007ffvza8r`mhz2I[GT", 8), subjectText);
                    if (imageUri != null) {
                        intent.putExtra(StringDecryptor.regionMatches("\"*!4(!-d\"\"9+!$\u007f7+ '7y\u000b\r\u0008\u001e\u001d\u0010", 1763), imageUri);
                    }

                    chooserItems.add(new ShareChooserItem(intent, labelText, icon));
                    break;
            }
        }

        return chooserItems;
    }

    public static RecordTable.Record tryBuildShareItem(Context context, Map<String, Object> params, String snsName) {
        RecordTable.Record result = null;
        try {
            result = buildShareItem(context, params, snsName);
        } catch (SupportFailure ex) {}

        return result;
    }

    public static JSONObject tryCreateJsonPayload(Context context, String param1, Map<String, Object> param2) {
        JSONObject object = null;
        try {
            object = createJsonPayload(context, param1, param2);
        } catch (SupportFailure ex) {}

        return object;
    }

    public static List<ShareTarget> buildShareTargets(Activity activity, Uri imageUri, String text, String message, String extra,
                                                      String id, String title, int rating, Map<String, Object> params) {
        List<ShareTarget> targets;
        try {
            Intent intent = createCropIntent(activity, imageUri, text, message, extra, id, title, rating, params);
            if (intent != null) {
                targets = Arrays.asList(new ShareTarget(intent, null, null));
                return targets;
            }

            Intent shareIntent = new Intent(SubstringDecryptor.substring(1911, "66=(459p6nugmp+gd|`ee\"^KAT"));
            shareIntent.setType(SubstringDecryptor.substring(5, "lkfol%!"));
            PackageManager packageManager = activity.getPackageManager();
            List<ResolveInfo> resolveList = packageManager.queryIntentActivities(shareIntent, 65536);
            targets = new ArrayList<>();
            for (ResolveInfo info : resolveList) {
                Intent copyIntent = new Intent(shareIntent);
                copyIntent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                copyIntent.setData(imageUri);
                copyIntent.putExtra(StringDecryptor.regionMatches("s}pgy~|7suhxpkn$:76$h\u0014\u001c\u001b\u000f\n\u0001", 50), imageUri);
                String label = info.activityInfo.applicationInfo.loadLabel(packageManager).toString();
                Drawable icon = info.activityInfo.applicationInfo.loadIcon(packageManager);
                targets.add(new ShareTarget(copyIntent, label, icon));
            }

            return targets;
        } catch (SupportFailure ex) {
            return null;
        }
    }

    public static void insertImageToMediaStore(Context context, File file) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{SubstringDecryptor.substring(5, "Zoc")};
        StringDecryptor.regionMatches("\u0008<8.:ab", -9);
        String[] selectionArgs = new String[]{file.getAbsolutePath()};
        String existingId = null;
        Cursor cursor = context.getContentResolver().query(uri, projection, SubstringDecryptor.substring(783, "Ptpfr)*"),
                selectionArgs, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            existingId = cursor.getString(0);
        }

        cursor.close();
        ContentValues values = new ContentValues();
        values.put(StringDecryptor.regionMatches("\u000c04\"6", 627), file.getPath());
        values.put(SubstringDecryptor.substring(341, "\n%>\"<"), Long.valueOf(file.length()));
        values.put(StringDecryptor.regionMatches("\u0013)'< =3*\u000b;7:=", 76), file.getName());
        values.put(SubstringDecryptor.substring(195, "7-1*\""), file.getName());
        values.put(SubstringDecryptor.substring(-55, "-+?)9/$5?"), Long.valueOf(System.currentTimeMillis()));
        values.put(StringDecryptor.regionMatches("36-$\u001d7=5#", 94), StringDecryptor.regionMatches("ojino$|ci", 6));
        values.put(SubstringDecryptor.substring(371, "<&<39,8.233"), Integer.valueOf(0));
        if (StringUtils.isEmpty(existingId)) {
            context.getContentResolver().insert(uri, values);
        } else {
            context.getContentResolver().update(uri, values, SubstringDecryptor.substring(87, "\u00081=g") + existingId, null);
        }

        context.getContentResolver().notifyChange(uri, null);
    }

    public static List<ShareTarget> getShareTargets(Activity activity, Uri imageUri) {
        List<ShareTarget> targets = null;
        try {
            targets = buildShareTargets(activity, imageUri, null, null, null, null, null, 0, null);
        } catch (SupportFailure ex) {}

        return targets;
    }

    public static boolean saveScreenshot(Activity activity) {
        boolean saved = false;
        Bitmap captureBitmap = null;

        try {
            if (activity instanceof PageViewActivity) {
                BookPageView view = (BookPageView) activity.findViewById(R.id.bookPageView);
                int width = view.getWidth();
                int height = view.getHeight();
                captureBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(captureBitmap);
                view.testDraw(canvas);
            } else {
                ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
                root.setDrawingCacheEnabled(true);
                Bitmap cached = root.getDrawingCache();
                if (cached != null) {
                    captureBitmap = Bitmap.createBitmap(cached);
                    root.setDrawingCacheEnabled(false);
                }
            }

            if (captureBitmap != null) {
                File dir = createShareDir(activity.getApplicationContext());
                saved = FileUtils.savePng(captureBitmap, dir.getAbsolutePath(), 100);
                return saved;
            }
        } catch (SupportFailure ex) {}

        return saved;
    }

    private static RecordTable.Record buildShareItem(Context context, Map<String, Object> bookData, String publisher) {
        RecordTable.Record record = new RecordTable.Record();
        record.bookId = (String) bookData.get(StringDecryptor.regionMatches("akjmNl", 3));
        record.title = (String) bookData.get(SubstringDecryptor.substring(6, "rn|eo"));
        record.author = (String) bookData.get(SubstringDecryptor.substring(119, "6--24."));
        record.coverPath = String.valueOf(AppPreferences.getVersionCode(context));
        String userAgent = WebViewHolder.getInstance().getUserAgentSuffix(context);
        record.filePath = System.getProperty(SubstringDecryptor.substring(3, "kpqv)inoex")) + " " + userAgent;
        record.publisher = publisher;
        record.format = (String) bookData.get(SubstringDecryptor.substring(2709, "syeuxn"));
        record.language = Build.MODEL;
        record.updatedAt = DateFormatUtils.formatDateSimple(new Date());
        if (AppLog.DEBUG) {
            AppLog.logDebug(record.toString());
        }

        return record;
    }

    public static void shareContent(final Activity activity, final String snsType, String linkText, String title, int rating,
                                    String comment, final Uri imageUri, final Map<String, Object> bookInfo) {
        String titleText = title;
        trackSnsEvent(activity);
        boolean isChooser = activity instanceof CropImage;
        if (isChooser && !Environment.getExternalStorageState().equals(StringDecryptor.regionMatches("kh}g~nh", 6))) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.SNS_COOPERATION_NOT_STORAGE_ACCESS_MESSAGE);
            builder.setPositiveButton(R.string.OK, null);
            builder.show();
        } else {
            boolean isViewer = activity instanceof PageViewActivity;
            final boolean hasImage = isChooser && imageUri != null || isViewer && !StringUtils.isEmpty(comment);

            String stList = linkText;
            if (linkText == null) {
                stList = "";
            }

            String imageToken = UUID.randomUUID().toString();
            if (hasImage && !StringUtils.isEmpty(stList)) {
                if (stList.indexOf("") > 0) {
                    stList = stList + "";
                } else {
                    stList = stList + "";
                }

                stList = stList + SubstringDecryptor.substring(2499, "") + imageToken;
            }

            if (bookInfo != null) {
                bookInfo.put(SubstringDecryptor.substring(51, "zytqrLvq~r"), imageToken);
            }

            String bodyText = buildShareMessage(activity, stList, title, rating, false);
            if (!StringUtils.isEmpty(comment)) {
                bodyText = buildShareMessage(activity, stList, title, rating, comment, false);
            }

            String dialogTitle = getChooserTitle(activity);
            int tagLength = 23;
            if (stList.isEmpty()) {
                tagLength = 0;
            }

            if (title == null) {
                titleText = "";
            }

            int messageLimit = 140;
            String message;
            if (!StringUtils.isEmpty(comment)) {
                String shortTitle = titleText.length() > 50 ? truncateText(titleText, 50) : titleText;
                String template = buildShareMessage(activity, "", shortTitle, rating, comment, true);
                int maxLen = comment.length() + messageLimit - template.length() - tagLength;
                message = buildShareMessage(activity, stList, shortTitle, rating, truncateText(comment, maxLen), true);
            } else {
                String template = buildShareMessage(activity, "", titleText, rating, true);
                int maxLen = titleText.length() + messageLimit - template.length() - tagLength;
                message = buildShareMessage(activity, stList, truncateText(titleText, maxLen), rating, true);
            }

            if (AppLog.DEBUG) {
                AppLog.logDebug(SubstringDecryptor.substring(62, "") + message.length()
                        + StringDecryptor.regionMatches("", 4) + message);
            }

            List<ShareChooserItem> itemList = buildShareIntents(activity, stList, message, bodyText, imageUri);
            if (itemList != null && itemList.size() > 0) {
                try {
                    ShareChooser.show(activity, new ShareChooser.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(Intent intent) {
                            if (hasImage) {
                                RecordTable.Record record = tryBuildShareItem(activity, bookInfo, snsType);
                                JSONObject payload = tryCreateJsonPayload(activity, snsType, bookInfo);
                                shareToSns(activity, String.valueOf(payload), intent, imageUri, record);
                            } else {
                                tryStartShareActivity(activity, intent, imageUri);
                            }
                        }
                    }, dialogTitle, itemList.toArray(new ShareChooserItem[itemList.size()]));
                } catch (ActivityNotFoundException e) {
                    showNotFoundDialog(activity);
                }

            } else {
                showNotFoundDialog(activity);
            }
        }
    }

    public static void tryStartShareActivity(Activity activity, Intent shareIntent, Uri imageUri) {
        try {
            startShareActivity(activity, shareIntent, imageUri);
        } catch (SupportFailure ex) {}
    }

    private static String getChooserTitle(Activity activity) {
        String result = null;
        try {
            int titleResourceId = activity instanceof ContinuationsPurchaseActivity ? R.string.CONTINUATIONS_CHOOSER_TITLE : R.string.DETAIL_CONTINUATIONS_CHOOSER_TITLE;
            result = activity.getString(titleResourceId);
        } catch (SupportFailure ex) {}

        return result;
    }

    private static JSONObject createJsonPayload(Context context, String subject, Map<String, Object> productInfo) {
        JSONObject shareData = new JSONObject();

        try {
            Object subjectValue = subject == null ? JSONObject.NULL : subject;
            shareData.put(SubstringDecryptor.substring(3, "pqglbk}"), subjectValue);
            String[] artworkIds = (String[]) productInfo.get(SubstringDecryptor.substring(3, "bvqqhzbCo\u007f"));
            Object artworksValue;
            String artworkKey;
            if (artworkIds != null) {
                JSONArray artworksList = new JSONArray();
                artworksValue = artworksList;
                for (String artworkId : artworkIds) {
                    artworksList.put(artworkId);
                }
                artworkKey = StringDecryptor.regionMatches("~ruulvnOc{", 159);
            } else {
                artworkKey = SubstringDecryptor.substring(531, "rfaaxjrS\u007fo");
                artworksValue = JSONObject.NULL;
            }

            shareData.put(artworkKey, artworksValue);
            int[] masks = (int[]) productInfo.get(StringDecryptor.regionMatches("v}nul", 27));
            if (masks != null) {
                JSONArray masksValue = new JSONArray();

                for (int maskValue : masks) {
                    // Integer.MIN_VALUE stands for a missing entry
                    if (Integer.MIN_VALUE == maskValue) {
                        masksValue.put(JSONObject.NULL);
                    } else {
                        masksValue.put(maskValue);
                    }
                }

                shareData.put(StringDecryptor.regionMatches("idul{", 4), masksValue);
            } else {
                shareData.put(StringDecryptor.regionMatches("jizax", 295), JSONObject.NULL);
            }

            Object userId = (String) productInfo.get(StringDecryptor.regionMatches("bk|hRx", 151));
            shareData.put(StringDecryptor.regionMatches("pubz@n", 5), userId == null ? JSONObject.NULL : userId);
            Object snsPage = (String) productInfo.get(StringDecryptor.regionMatches("osmO!&'", 188));
            shareData.put(StringDecryptor.regionMatches("8\">\u001e.74", 459), snsPage == null ? JSONObject.NULL : snsPage);
            Object snsType = (String) productInfo.get(StringDecryptor.regionMatches("> <\u0004(\"6", 109));
            shareData.put(SubstringDecryptor.substring(3, "pjvR~xl"), snsType == null ? JSONObject.NULL : snsType);
        } catch (JSONException e) {
            AppLog.logException(StringDecryptor.regionMatches("", -75), e);
        }

        if (AppLog.DEBUG) {
            AppLog.logDebug(shareData.toString());
        }

        return shareData;
    }

    private static void startShareActivity(Activity activity, Intent shareIntent, Uri imageUri) {
        if (imageUri != null) {
            File cacheDir = createShareDir(activity);
            String imagePath = imageUri.getPath();
            File imageFile = new File(imagePath);
            FileUtils.copyFile(cacheDir, imageFile);
            if (!imageFile.exists()) {
                AppLog.logError(StringDecryptor.regionMatches("", 52) + imageFile);
            }

            Context appContext = activity.getApplicationContext();
            insertImageToMediaStore(appContext, imageFile);
        }

        activity.startActivityForResult(shareIntent, REQUEST_CODE_SHARE);
    }

    public static void share(Activity activity, String snsType, String linkText, String title, int rating,
                             String comment, Uri imageUri, Map<String, Object> bookInfo) {
        shareContent(activity, snsType, linkText, title, rating, comment, imageUri, bookInfo);
    }
}
