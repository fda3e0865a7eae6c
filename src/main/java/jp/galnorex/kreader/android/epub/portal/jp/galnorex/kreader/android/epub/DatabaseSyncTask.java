package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDao;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.ProgressDao;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.SyncDao;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookItem;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.EpubApplication;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseSyncTask extends AuthenticatedRequestHandler {
    private static BookDao bookDao;
    private static Context appContext;
    private static SyncDao syncDao;
    private static ProgressDao progressDao;
    private static SQLiteDatabase database;
    private static int batchSize;
    private static int processedCount;
    private static String endpointPath;
    private static DatabaseSyncTask instance;
    private static String pendingUrl;

    private final void storeItems(List<BookItem> list) {
        int index = 0;
        while (index < list.size()) {
            BookItem item = list.get(index);
            String uuid = item.getUuid();
            String kind = item.getKind();
            String version = item.getVersion();
            String location = item.getLocation();
            if (StringUtils.isEmpty(location)) {
                location = SubstringDecryptor.decode(156, "rhrs");
            }
            int order = Integer.parseInt(item.getOrder());
            int page = Integer.parseInt(item.getPage());
            String label = item.getLabel();
            String extra = item.getExtra();
            int flag = Integer.parseInt(item.getFlag());
            Integer number;
            try {
                String numberText = item.getNumberText();
                if (!StringUtils.isEmpty(numberText) && !StringDecryptor.decode("g\u007fg`", 9).equalsIgnoreCase(numberText)) {
                    number = Integer.valueOf(item.getNumberText());
                } else {
                    number = null;
                }
            }
            catch (Exception exception) {
                if (AppLog.DEBUG) {
                    AppLog.logError(SubstringDecryptor.decode(5, "vcualyBh%") + item.getNumberText() + SubstringDecryptor.decode(-44, "}u56675/|-?-3$b7+e\u000f)<,-.>"), exception);
                }
                number = null;
            }
            String detailA;
            try {
                detailA = item.getDetailA();
                if (StringUtils.isEmpty(detailA) || StringDecryptor.decode("6,67", 88).equalsIgnoreCase(detailA)) {
                    detailA = null;
                }
            }
            catch (Exception exception) {
                detailA = null;
            }
            String detailB;
            try {
                detailB = item.getDetailB();
                if (StringUtils.isEmpty(detailB) || StringDecryptor.decode("wowp", -71).equalsIgnoreCase(detailB)) {
                    detailB = null;
                }
            }
            catch (Exception exception) {
                detailB = null;
            }
            String[] names = bookDao.listNames();
            Map<String, String> nameMap = new HashMap<>();
            for (String name : names) {
                nameMap.put(name, name);
            }
            if (nameMap.containsKey(uuid)) {
                if (AppLog.DEBUG) {
                    AppLog.logDebug(StringDecryptor.decode("\0?<8\u001e<q", -45) + uuid + StringDecryptor.decode("zt<%w/83/|;1- egskq*'\u007f`fg,ok/cz{c4ay7mi~zhx0", 115));
                }
            } else {
                int action = Integer.parseInt(item.getAction());
                if (bookDao.exists(uuid)) {
                    if (action == 0) {
                        bookDao.upsertBook(uuid, kind, version, flag, order, page, label, extra, number, detailA, detailB);
                    }
                    if (action == 1) {
                        this.deleteBook(uuid);
                        DatabaseSyncTask.addProcessed(1);
                    }
                } else if (action == 0) {
                    bookDao.insertBookRecord(uuid, kind, version, location, flag, order, page, label, false, extra, number, detailA, detailB);
                }
            }
            ++index;
        }
    }

    public static void resetProcessedCount() {
        processedCount = 0;
    }

    private final List<BookItem> parseItems(JSONObject jsonObject) throws PortalException, JSONException {
        try {
            return BookItem.fromJson(jsonObject);
        }
        catch (IgnorableException ignored) {
            return null;
        }
    }

    private final void updateProgress(Long id, String key) {
        if (!bookDao.isPageInRange(appContext, key, progressDao.countRemaining(id))) {
            int remaining = progressDao.countRemaining(id);
            int value = bookDao.getShelfEntry(appContext, key).getValue();
            progressDao.updateRecords(id, remaining - value);
        }
        syncDao.deleteAndNotify(id, key, appContext, progressDao);
    }

    private final void updateProgressById(String id, String key) {
        try {
            this.updateProgress(Long.valueOf(Long.parseLong(id)), key);
        }
        catch (IgnorableException ignored) {
        }
    }

    public static int getProcessedCount() {
        return processedCount;
    }

    private final void deleteBook(String key) {
        try {
            String[] ids = syncDao.getNamesByKey(key);
            int length = ids.length;
            int index = 0;
            while (index < length) {
                String id = ids[index];
                this.updateProgressById(id, "4");
                ++index;
            }
            bookDao.deleteRecord(key);
        }
        catch (IgnorableException ignored) {
        }
    }

    static {
        try {
            DatabaseSyncTask.instance = new DatabaseSyncTask();
            endpointPath = ApiResult.buildPath(SubstringDecryptor.decode(17, ">wcawwgq6wb3\u007fqpkrjfhc)cmec}i\u007fw"));
            processedCount = 0;
            batchSize = 100;
        }
        catch (IgnorableException ignored) {
        }
    }

    @Override
    public ApiResult.ResultCode execute(JSONObject jsonObject, Object ... args) throws PortalException, JSONException {
        List<BookItem> list = this.parseItems(jsonObject);
        try {
            database.beginTransaction();
            this.storeItems(list);
            database.setTransactionSuccessful();
        }
        catch (Throwable throwable) {
            database.endTransaction();
            throw throwable;
        }
        database.endTransaction();
        try {
            AppPreferences.storeValue(appContext, jsonObject.getString(StringDecryptor.decode("a}cdLh~n", 4)));
            if (!jsonObject.isNull(StringDecryptor.decode("/';0\u00104+", 225))) {
                if (!StringUtils.isEmpty(jsonObject.getString(StringDecryptor.decode("j`~s]{f", 4)))) {
                    pendingUrl = jsonObject.getString(SubstringDecryptor.decode(1363, "=1-\"\u0002*5"));
                    return DatabaseSyncTask.fetch(appContext, bookDao);
                }
            }
        }
        catch (JSONException jsonException) {
            throw new PortalException(jsonException);
        }
        pendingUrl = null;
        return ApiResult.ResultCode.OK;
    }

    public static ApiResult.ResultCode fetch(Context context, EpubDatabase dao) throws PortalException {
        try {
            // In mode 99 no request is made
            if (EpubApplication.runMode == 99) {
                return ApiResult.ResultCode.OK;
            }
            if (appContext == null || syncDao == null || bookDao == null || progressDao == null) {
                DatabaseSyncTask.appContext = context;
                DatabaseHelper helper = new DatabaseHelper(context);
                database = helper.getWritableDatabase();
                DatabaseSyncTask.syncDao = new SyncDao(database);
                bookDao = new BookDao(database);
                progressDao = new ProgressDao(context, database);
            }
            if (pendingUrl != null) return instance.requestWith(pendingUrl, null, context);
            String path = endpointPath;
            Map<String, String> params = new HashMap<>();
            String token = AppPreferences.readToken(context);
            if (token == null) {
                params.put(StringDecryptor.decode("}pj@}os", 48), String.valueOf(batchSize));
                return instance.requestWith(path, params, context);
            }
            params.put(SubstringDecryptor.decode(59, "o}oyz4\u0005#7!"), token);
            params.put(SubstringDecryptor.decode(-21, "&-5\u001d&*4"), String.valueOf(batchSize));
            return instance.requestWith(path, params, context);
        }
        catch (IgnorableException ignored) {
            return null;
        }
    }

    private static void addProcessed(int count) {
        try {
            processedCount += count;
        }
        catch (IgnorableException ignored) {
        }
    }
}
