package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfo;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookshelfItem;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileOps.FileOpResult;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StringUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadRequest;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.BookDetailKeys;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageSpaceChecker;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ErrorKind;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.DownloadResult;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 書籍ファイルとリソースファイルをダウンロードして保存するクラス
 */
public class BookFileDownloader {

    static {
        try {
            cacheFileName = SubstringDecryptor.substring(2809,"v8436-p");
        } catch (InvalidStateException e) {
        }
    }

    private final StorageConstants storageType;
    private final Context context;
    private final ProgressDialog progressDialog;
    private static BookRecord.ContentKind lastStatus;
    public static String cacheFileName;

    public BookFileDownloader(final StorageConstants storageType, final Context context) {
        this(null, storageType, context);
    }

    public BookFileDownloader(final ProgressDialog progressDialog, final StorageConstants storageType, final Context context) {
        this.context = context;
        this.progressDialog = progressDialog;
        this.storageType = storageType;
    }

    public static BookRecord.ContentKind getLastStatus() {
        return lastStatus;
    }

    public void downloadWithFallback(final BookFileInfo bookFileInfo, final HashMap<String, String> responseMap,
                             final DownloadResult downloadResult, final String filePath,
                             final String resPath) throws ApiException {
        String bookId = bookFileInfo.getId();
        try {
            if (downloadResult.hasResources()) {
                boolean r = relocateFile(responseMap.get(BookDetailKeys.RESOURCE_PATH), resPath);
                if (!r) {
                    throw new BaseApiException(context, StringDecryptor.regionMatches("",1073), bookId, lastStatus, storageType, new Throwable());
                }
            }
            if (progressDialog != null) {
                progressDialog.incrementProgressBy(1);
            }
            if (downloadResult.hasContent()) {
                boolean r = relocateFile(responseMap.get(BookDetailKeys.CONTENT_PATH), filePath);
                if (!r) {
                    throw new BaseApiException(context, SubstringDecryptor.substring(195,""), bookId, lastStatus, storageType, new Throwable());
                }
            }
            if (progressDialog != null) {
                progressDialog.incrementProgressBy(1);
            }
        } catch (ApiException e) {
            throw new ApiException();
        }
    }

    private static boolean isLocalOnly(final BookFileInfo bookItem, final StorageConstants storageType, final Context context) {
        try {
            return (storageType != null) ? dealWithStorageType(storageType) : (bookItem.isReadyForOpen(context) || bookItem.isInExternalStorage(context));
        } catch (InvalidStateException e) {
        }
        return false;
    }

    private static boolean dealWithStorageType(final StorageConstants storageType) {
        switch (storageType) {
            case INTERNAL:
                return false;
            case EXTERNAL:
            case SD_CARD:
                return true;
            default:
                return false;
        }
    }

    private boolean relocateFile(String srcPath, String dstPath) {
        File SourceFile = new File(srcPath);
        boolean ret = false;
        File SRC;
        try {
            String DIR = URLDecoder.decode(SourceFile.getName(), SubstringDecryptor.substring(42,"\u007f\u007fj 6"));
            String encryptName = CipherHelper.encryptFileName(DIR);
            String TempPath = SourceFile.getParentFile().getAbsolutePath();
            SRC = new File(TempPath, encryptName);
        } catch (UnsupportedEncodingException e) {
            return ret;
        }
        String basePath = null;
        switch (storageType) {
            case INTERNAL:
                basePath = context.getFilesDir().getAbsolutePath() + "" + cacheFileName;
                break;
            case EXTERNAL:
                basePath = context.getExternalFilesDir(null).getAbsolutePath() + "" + cacheFileName;
                break;
            case SD_CARD:
                SharedPreferences sharedPreferences = context.getApplicationContext().getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
                final String sdcardPath = sharedPreferences.getString(SubstringDecryptor.substring(-12,"2<:2\u00088.3"), "");
                if (!sdcardPath.endsWith(StringDecryptor.regionMatches("iy}w`",47))) {
                    basePath = sdcardPath + SubstringDecryptor.substring(5,"*Gil{ebh\"jndp=") + context.getPackageName() + SubstringDecryptor.substring(891,"t:42:s") + "" + cacheFileName;
                }
                else {
                    basePath = sdcardPath + "" + cacheFileName;
                }
                break;
        }
        File DST;
        if (!StringUtils.isEmpty(basePath)) {
            DST = new File(basePath, dstPath);
        } else {
            DST = null;
        }
        if (DST != null) {
            FileUtils.copyRecursively(SRC, DST);
            ret = DST.exists();
        }
        return ret;
    }

    private final void deleteTempFiles(BookFileInfo resource, String filePath, String resPath) {
        File contentDirectory = resource.resolveFile(context, filePath, storageType);
        if (contentDirectory != null) {
            FileUtils.deleteRecursively(contentDirectory);
        }
        File imageDirectory = resource.resolveFile(context, resPath, storageType);
        if (imageDirectory != null) {
            FileUtils.deleteRecursively(imageDirectory);
        }
    }

    public void download(final BookFileInfo bookFileInfo, final DownloadResult downloadResult,
                         final String filePath, final String resPath) throws ApiException {
        try {
            ResultCode bookFileResult = ResultCode.SUCCESS;
            ResultCode resFileResult = ResultCode.SUCCESS;
            final String bookId = bookFileInfo.getId();
            BookRecord.ContentKind statusCode = null;
            if (bookFileInfo.isLocked()) {
                statusCode = BookRecord.ContentKind.LOCKED;
            } else if (bookFileInfo.isRemoteOnly()) {
                statusCode = BookRecord.ContentKind.REMOTE;
            } else if (bookFileInfo instanceof BookshelfItem) {
                statusCode = BookRecord.ContentKind.BOOKSHELF;
            } else {
                statusCode = BookRecord.ContentKind.DEFAULT;
            }
            lastStatus = statusCode;
            if (downloadResult.hasContent()) {
                bookFileResult = new StreamFileLoader(context, bookFileInfo, storageType).fetchFromUrl(filePath);
            }
            if (progressDialog != null) {
                progressDialog.incrementProgressBy(1);
            }
            if (ResultCode.SUCCESS != bookFileResult) {
                deleteTempFiles(bookFileInfo, filePath, resPath);
                throw new BaseApiException(context, SubstringDecryptor.substring(222,"") + DownloadRequest.CONTENT_LABEL,
                        bookId, lastStatus, storageType, new Throwable());
            } else if (downloadResult.hasResources()) {
                resFileResult = new StorageFileLoader(context, bookFileInfo, storageType).loadResource(downloadResult,
                        resPath);
            }
            if (progressDialog != null) {
                progressDialog.incrementProgressBy(1);
            }
            if (ResultCode.SUCCESS != resFileResult) {
                deleteTempFiles(bookFileInfo, filePath, resPath);
                throw new BaseApiException(context, SubstringDecryptor.substring(6,"") + DownloadRequest.RESOURCE_LABEL,
                        bookId, lastStatus, storageType, new Throwable());
            }
        } catch (ApiException e) {
            deleteTempFiles(bookFileInfo, filePath, resPath);
            throw e;
        }
    }

    public static boolean isOfflineAvailable(BookFileInfo bookInfo, StorageConstants storageType, Context context) {
        try {
            return isLocalOnly(bookInfo, storageType, context);
        } catch (InvalidStateException e) {
            return false;
        }
    }

    /** 書籍ファイル読み込みクラス */
    private static class StreamFileLoader extends AuthenticatedRequestHandler {
        private final Context appContext;
        private final byte[] buffer;
        private final BookFileInfo resource;
        private final StorageConstants storageType;

        public StreamFileLoader(final Context appContext, final BookFileInfo resource,
                                final StorageConstants storageType) {
            super();
            this.buffer = new byte[1024];
            this.appContext = appContext;
            this.resource = resource;
            this.storageType = storageType;
        }

        @Override
        public int getCacheDuration() {
            return 604800000;
        }

        public ResultCode fetchFromUrl(final String url) throws ApiException {
            String uri = null;
            if (resource.isLocked()) {
                uri = String.format(ApiResult.getApiUrl(SubstringDecryptor.substring(2013,"r;/5##3-j+>g+%$'bk<\u007f==0?02477.>2)")),
                        new Object[] { resource.getId() });
            } else if (resource instanceof BookshelfItem) {
                uri = String.format(ApiResult.getApiUrl(SubstringDecryptor.substring(6,")bx|hj|d!bi>`vzaw{7<i4\u007frpkeov")),
                        new Object[] { resource.getId() });
            } else {
                uri = String.format(ApiResult.getApiUrl(StringDecryptor.regionMatches("?tbfvtf~7tc4~rqt/$q,gjhsmg~",144)),
                        new Object[] { resource.getId() });
            }
            return fetch(uri, null, appContext, url);
        }

        private final void writeStreamToFile(final InputStream stream, final String fileName) {
            FileOutputStream fos = null;
            // 書き込みが最後まで終わったかでクローズ失敗時のログを切り替える
            boolean completed = false;
            try {
                fos = appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int bytesRead = 0;
                do {
                    bytesRead = stream.read(buffer);
                    if (bytesRead == -1) {
                        fos.close();
                        completed = true;
                        break;
                    }
                    fos.write(buffer, 0, bytesRead);
                    bos.write(buffer, 0, bytesRead);
                } while (true);
            } catch (IOException e) {
                if (AppLog.DEBUG) {
                    AppLog.logInfoWithCause(SubstringDecryptor.substring(71,""), e);
                }
                FileUtils.deleteRecursively(new File(appContext.getFilesDir().getAbsolutePath() + "/" + fileName));
                throw new RuntimeException(StringDecryptor.regionMatches("",91), e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e2) {
                        if (AppLog.DEBUG) {
                            AppLog.logInfoWithException(completed ? SubstringDecryptor.substring(9,"")
                                    : SubstringDecryptor.substring(5,""), e2);
                        }
                    }
                }
            }
        }

        @Override
        public final ResultCode executeRequest(final HttpUriRequest request, final Context context,
                                               final Object... args) throws ApiException {
            if (AppLog.DEBUG) {
                AppLog.logInfo(SubstringDecryptor.substring(76,"") + request.getMethod()
                        + SubstringDecryptor.substring(31,"") + request.getURI());
            }
            return super.executeRequest(request, context, args);
        }

        @Override
        public ResultCode processStream(final InputStream stream, final Object... args) throws ApiException {
            final String fileName = (String) args[0];
            final String resourceId = resource.getId();
            final String tmpFilePath = "" + fileName;
            writeStreamToFile(stream, tmpFilePath);
            try {
                File cacheDirectory = null;
                if (storageType != null) {
                    if (storageType.equals(StorageConstants.EXTERNAL)) {
                        cacheDirectory = new File(appContext.getExternalFilesDir(null) + "" + BookFileDownloader.cacheFileName);
                    } else if (storageType.equals(StorageConstants.SD_CARD)) {
                        final File tempDirectory = new File(appContext.getExternalFilesDir(null).getAbsolutePath());
                        if (!tempDirectory.exists()) {
                            boolean isCreated = tempDirectory.mkdirs();
                            if (!isCreated) {
                                throw new NotFoundException(appContext, resourceId, lastStatus, storageType, ErrorKind.UNKNOWN, new Throwable(), tempDirectory.getAbsolutePath());
                            }
                        }
                        SharedPreferences sharedPreferences = appContext.getApplicationContext().getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
                        String tempSdcardPath = sharedPreferences.getString(StringDecryptor.regionMatches("meak_qez",299), "");
                        if (!tempSdcardPath.endsWith(SubstringDecryptor.substring(3,"emict"))) {
                            tempSdcardPath += StringDecryptor.regionMatches("*Gil{ebh\"jndp=",805) + appContext.getPackageName() + StringDecryptor.regionMatches("+cokmz",4);
                        }
                        cacheDirectory = new File(tempSdcardPath + "" + BookFileDownloader.cacheFileName);
                    } else {
                        cacheDirectory = new File(appContext.getFilesDir() + "" + BookFileDownloader.cacheFileName);
                    }
                } else {
                    cacheDirectory = new File(resource.getStorageDirectory(appContext) + "" + BookFileDownloader.cacheFileName);
                }
                if (!cacheDirectory.exists()) {
                    boolean r = cacheDirectory.mkdirs();
                    if (!r) {
                        if (AppLog.DEBUG) {
                            AppLog.logError(StringDecryptor.regionMatches("",-95) + cacheDirectory);
                        }
                        throw new NotFoundException(appContext, resourceId, lastStatus, storageType, ErrorKind.UNKNOWN, new Throwable(), cacheDirectory.getAbsolutePath());
                    }
                }
                final File srcFile = new File(appContext.getFilesDir() + "/" + tmpFilePath);
                final File dstFile = new File(cacheDirectory, fileName);
                final FileOpResult result = new FileOpResult();
                boolean r2 = FileUtils.moveFileWithResult(srcFile, dstFile.getAbsolutePath(), isOfflineAvailable(resource, storageType, appContext), result);
                if (!r2) {
                    throw new BaseApiException(appContext, StringDecryptor.regionMatches("",555) + DownloadRequest.CONTENT_LABEL,
                            resourceId, lastStatus, storageType, result, new Throwable(result.error));
                } else {
                    if (srcFile.exists()) {
                        r2 = srcFile.delete();
                        if (!r2) {
                            throw new BaseApiException(appContext, StringDecryptor.regionMatches("",6) + DownloadRequest.CONTENT_LABEL, resourceId, lastStatus, storageType, new Throwable());
                        }
                    }
                }
            } catch (Throwable e) {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e1) {
                        if (AppLog.DEBUG) {
                            AppLog.logInfoWithException(StringDecryptor.regionMatches("",4), e1);
                        }
                    }
                }
                throw e;
            }
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    if (AppLog.DEBUG) {
                        AppLog.logInfoWithException(SubstringDecryptor.substring(6,""), e);
                    }
                }
            }
            return ResultCode.SUCCESS;
        }

        @Override
        public int getMaxRetries() {
            return 2000;
        }

        @Override
        public ResultCode handleResponse(final HttpResponse response, final Object... args) throws ApiException {
            if (response.getStatusLine().getStatusCode() == 401) {
                return ResultCode.AUTH_ERROR;
            }
            if (response.getStatusLine().getStatusCode() == 403) {
                return ResultCode.AUTH_ERROR;
            }
            if (response.getStatusLine().getStatusCode() == 404) {
                if (AppLog.DEBUG) {
                    AppLog.logError(StringDecryptor.regionMatches("",29));
                }
                return ResultCode.ERROR;
            }
            if (response.getStatusLine().getStatusCode() == 400) {
                if (AppLog.DEBUG) {
                    AppLog.logError(SubstringDecryptor.substring(1575,""));
                }
                return ResultCode.BAD_REQUEST;
            }
            if (response.getStatusLine().getStatusCode() != 200) {
                if (AppLog.DEBUG) {
                    AppLog.logError(SubstringDecryptor.substring(3,""));
                }
                return ResultCode.ERROR;
            }
            final HttpEntity entity = response.getEntity();
            boolean enough = StorageSpaceChecker.hasEnoughSpace(entity.getContentLength(), StorageConstants.INTERNAL, appContext);
            if (!enough) {
                throw new ContentRequestException(appContext, resource.getId(), lastStatus, storageType, new Throwable());
            }
            return super.handleResponse(response, args);
        }
    }

    /** リソースファイル読み込みクラス */
    private static class StorageFileLoader extends AuthenticatedRequestHandler {
        private final Context appContext;
        private final byte[] buffer;
        private final BookFileInfo resource;
        private final StorageConstants storageType;

        public StorageFileLoader(final Context appContext, final BookFileInfo resource,
                                 final StorageConstants storageType) {
            super();
            this.buffer = new byte[1024];
            this.appContext = appContext;
            this.resource = resource;
            this.storageType = storageType;
        }

        @Override
        public int getCacheDuration() {
            return 604800000;
        }

        public ResultCode loadResource(final DownloadResult downloadResult, final String imageFilePath) throws ApiException {
            try {
                String uri = null;
                if (resource.isLocked()) {
                    uri = String.format(ApiResult.getApiUrl(StringDecryptor.regionMatches("f/;9//?9~?*{7983v\u007f(s11<kdfqavirzjo",105)), new Object[] { resource.getId() });
                } else if (resource instanceof BookshelfItem) {
                    uri = String.format(ApiResult.getApiUrl(StringDecryptor.regionMatches("i\"8<(*<$a\")~ 6:!7;w|)t.8-053!&",70)), new Object[] { resource.getId() });
                } else {
                    uri = String.format(ApiResult.getApiUrl(SubstringDecryptor.substring(-56,"g,:>.,>&\u007f<+|6:9<w|)t.8-053!&")), new Object[] { resource.getId() });
                }
                return fetch(uri, null, appContext, downloadResult, imageFilePath);
            } catch (InvalidStateException e) {
                return null;
            }
        }

        private final void writeStreamToFile(final InputStream stream, final String fileName) throws ApiException {
            FileOutputStream fos = null;
            // 書き込みが最後まで終わったかでクローズ失敗時のログを切り替える
            boolean completed = false;
            try {
                fos = appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                int bytesRead = 0;
                do {
                    bytesRead = stream.read(buffer);
                    if (bytesRead == -1) {
                        fos.close();
                        completed = true;
                        break;
                    } else {
                        fos.write(buffer, 0, bytesRead);
                        bos.write(buffer, 0, bytesRead);
                    }
                } while (true);
            } catch (IOException e) {
                if (AppLog.DEBUG) {
                    AppLog.logInfoWithCause(SubstringDecryptor.substring(533,""), e);
                }
                FileUtils.deleteRecursively(new File(appContext.getFilesDir() + "/" + fileName));
                throw new BaseApiException(appContext, SubstringDecryptor.substring(98,""), resource.getId(),
                        getLastStatus(), storageType, e);
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e2) {
                        if (AppLog.DEBUG) {
                            AppLog.logInfoWithException(completed ? SubstringDecryptor.substring(585,"")
                                    : StringDecryptor.regionMatches("",1595), e2);
                        }
                    }
                }
            }
        }

        @Override
        public final ResultCode executeRequest(final HttpUriRequest request, final Context context,
                                               final Object... args) throws ApiException {
            if (AppLog.DEBUG) {
                AppLog.logInfo(StringDecryptor.regionMatches("",1517) + request.getMethod()
                        + SubstringDecryptor.substring(3,"") + request.getURI());
            }
            return super.executeRequest(request, context, args);
        }

        @Override
        public ResultCode processStream(final InputStream stream, final Object... args) throws ApiException {
            try {
                final DownloadResult downloadResult = (DownloadResult) args[0];
                final String correctResFilePath = (String) args[1];
                final String resourceId = resource.getId();
                final String tmpFilePath = "" + correctResFilePath;
                writeStreamToFile(stream, tmpFilePath);
                File cacheDirectory = null;
                if (storageType != null) {
                    if (storageType.equals(StorageConstants.EXTERNAL)) {
                        cacheDirectory = new File(appContext.getExternalFilesDir(null) + "" + BookFileDownloader.cacheFileName);
                    } else if (storageType.equals(StorageConstants.SD_CARD)) {
                        final File tempDirectory = new File(appContext.getExternalFilesDir(null).getAbsolutePath());
                        if (!tempDirectory.exists()) {
                            final boolean isCreated = tempDirectory.mkdirs();
                            if (!isCreated) {
                                throw new NotFoundException(appContext, resourceId, lastStatus, storageType, ErrorKind.UNKNOWN, new Throwable(), tempDirectory.getAbsolutePath());
                            }
                        }
                        SharedPreferences sharedPreferences = appContext.getApplicationContext().getSharedPreferences(appContext.getPackageName(), Context.MODE_PRIVATE);
                        String tempSdcardPath = sharedPreferences.getString(SubstringDecryptor.substring(897,"gkoaUgs`"), "");
                        if (!tempSdcardPath.endsWith(SubstringDecryptor.substring(437,"s\u007f{}j"))) {
                            tempSdcardPath = tempSdcardPath + StringDecryptor.regionMatches("4]szm/(&l $2&g",315) + appContext.getPackageName() + StringDecryptor.regionMatches("%meak|",42);
                        }
                        cacheDirectory = new File(tempSdcardPath + "" + BookFileDownloader.cacheFileName);
                    } else {
                        cacheDirectory = new File(appContext.getFilesDir() + "" + BookFileDownloader.cacheFileName);
                    }
                }
                else {
                    cacheDirectory = new File(resource.getStorageDirectory(appContext) + "" + BookFileDownloader.cacheFileName);
                }
                if (!cacheDirectory.exists()) {
                    final boolean isCreated = cacheDirectory.mkdirs();
                    if (!isCreated) {
                        throw new NotFoundException(appContext, resourceId, lastStatus, storageType, ErrorKind.UNKNOWN, new Throwable(), cacheDirectory.getAbsolutePath());
                    }
                }
                final File srcFile = new File(appContext.getFilesDir() + "/" + tmpFilePath);
                final File dstFile = new File(cacheDirectory, correctResFilePath);
                boolean r = FileUtils.moveFile(srcFile, dstFile.getAbsolutePath(), isOfflineAvailable(resource, storageType, appContext));
                if (!r) {
                    throw new BaseApiException(appContext, SubstringDecryptor.substring(4,"") + DownloadRequest.RESOURCE_LABEL, resourceId, lastStatus, storageType, new Throwable());
                }
                if (srcFile.exists()) {
                    r = srcFile.delete();
                    if (!r) {
                        throw new BaseApiException(appContext, StringDecryptor.regionMatches("",100) + DownloadRequest.RESOURCE_LABEL, resourceId
                                , lastStatus, storageType, new Throwable());
                    }
                }
                return ResultCode.SUCCESS;
            } catch (InvalidStateException e) {
                return null;
            }
        }

        @Override
        public int getMaxRetries() {
            return 2000;
        }

        @Override
        public ResultCode handleResponse(final HttpResponse response, final Object... args) throws ApiException {
            if (response.getStatusLine().getStatusCode() == 401) {
                return ResultCode.AUTH_ERROR;
            }
            if (response.getStatusLine().getStatusCode() == 403) {
                return ResultCode.AUTH_ERROR;
            }
            if (response.getStatusLine().getStatusCode() == 404) {
                if (AppLog.DEBUG) {
                    AppLog.logError(SubstringDecryptor.substring(399,""));
                }
                return ResultCode.ERROR;
            }
            if (response.getStatusLine().getStatusCode() == 400) {
                if (AppLog.DEBUG) {
                    AppLog.logError(StringDecryptor.regionMatches("",147));
                }
                return ResultCode.ERROR;
            }
            if (response.getStatusLine().getStatusCode() != 200) {
                if (AppLog.DEBUG) {
                    AppLog.logError(StringDecryptor.regionMatches("",3363));
                }
                return ResultCode.ERROR;
            }
            final HttpEntity entity = response.getEntity();
            boolean enough = StorageSpaceChecker.hasEnoughSpace(entity.getContentLength(), StorageConstants.INTERNAL, appContext);
            if (!enough) {
                throw new ContentRequestException(appContext, resource.getId(), lastStatus, storageType
                        , new Throwable());
            }
            return super.handleResponse(response, args);
        }
    }
}
