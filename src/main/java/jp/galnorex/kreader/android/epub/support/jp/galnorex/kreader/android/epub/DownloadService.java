package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.media.session.MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookEntry;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.BookFileInfoItem;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.DownloadStatus;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.ExtendedBookFile;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.BookRepository;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseHelper;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.PrimaryBookDatabase;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.SecondaryBookDatabase;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.AbortException;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookApi;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookDownloader;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookKeys;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.BookRecord;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.CopyException;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadChecker;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadItem;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.DownloadTracker;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ErrorInfo;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ErrorReporter;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.NetworkException2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.NotFoundException;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.UnsupportedFormatException2;
import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.WriteException;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.ArchiveException;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.BookStorage;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.DownloadResult;

public class DownloadService extends IntentService {
    public static final String TAG = "";
    private DatabaseHelper helper = new DatabaseHelper(this);
    private SQLiteDatabase database;
    private BookRepository repository;
    private BookEntry bookFile;
    private boolean hasFiles = false;
    private DownloadItem item;
    private String bookKey = "";
    private String localPath;
    private String message;
    private DownloadResult result = null;
    private ErrorInfo errorInfo;

    static {
        MediaControllerCompat$MediaControllerImplApi21$ExtraBinderRequestResultReceiver0.a();
    }

    public DownloadService() {
        super(SubstringDecryptor.substring(-55, "\r%<\"!!.4\u00027!\"<52"));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PlaybackQueue.detach(this);
        if (this.helper != null) {
            this.helper.close();
        }
        if (this.database != null) {
            this.database.close();
        }
    }

    @Override
    public void onHandleIntent(Intent intent) {
        try {
            result = null;
            hasFiles = false;

            // Intent経由でDownloadItemインスタンスを取得
            item = (DownloadItem) intent.getSerializableExtra(StringDecryptor.regionMatches("19 655:8\u001f10kHlek", 885));
            database = helper.getWritableDatabase();
            if (this.item.isPurchase()) {
                this.repository = new PrimaryBookDatabase(this.database);
            } else if (this.item.isTrial()) {
                this.repository = new SecondaryBookDatabase(this.database);
            } else {
                this.repository = new BookDatabase2(this.database);
            }

            this.bookFile = this.repository.getBook(this.item.getId());
            if (this.bookFile != null) {
                if (this.bookFile.isPresent(this)) {
                    this.bookFile.open(this, this.repository);
                }
            }

            DownloadRequest result = performDownload();
            if (DownloadRequest.DOWNLOADED == result) {
                result = handleFailure();
                if (DownloadRequest.COMPLETED == result) {
                    if (this.item.isQueued()) {
                        boolean isPriorityItem = PlaybackQueue.contains(this.item.getId(), this.item.getCode());
                        if (isPriorityItem) {
                            PlaybackQueue.startNext(repository.findEntry(this.item.getId()), this);
                            return;
                        }
                    }
                    PlaybackQueue.notifyCompleted(this.item.getId(), this);
                    return;
                }
                if (DownloadRequest.DEFERRED == result) {
                    PlaybackQueue.notifyDeferred(this.item.getId(), this);
                    return;
                }
            }
            PlaybackQueue.notifyResult(result, this.errorInfo, this);
        } catch (ServiceException e) {
            // サービス側の例外では何も通知せずに終了する
        }
    }

    private final DownloadRequest performDownload() {
        BookEntry downloadstatus = null;
        if (!this.item.isLocal()) {
            this.bookKey = BookKeys.keyOf(bookFile);
            this.message = String.format(ApiResult.template(StringDecryptor.regionMatches("\"k\u007fessc}:{n7{utw2;lo-+ !+5\"", 3245)), this.item.getId());

            if (this.bookFile.isAlternate()) {
                this.message = String.format(ApiResult.template(SubstringDecryptor.substring(4, "+`vrjhzb#`w dc{rx:3d7usxysmz")), this.item.getId());
            }
            if (this.bookFile.isUpdatable()) {
                if (((PrimaryBookDatabase) this.repository).hasNote(this.item.getId())) {
                    downloadstatus = ((PrimaryBookDatabase) this.repository).findBookOrNull(this.item.getId());
                    // 端末に保存済みのファイルがすべて揃っている場合だけhasFilesを立てる
                    if (downloadstatus.isPresent(this)
                            && downloadstatus.getBytesDownloaded() >= this.bookFile.getPosition()) {
                        if (downloadstatus.getStatus() == null) {
                            this.hasFiles = false;
                        } else {
                            File file = new File(BookStorage.getFilePath(this, downloadstatus, downloadstatus.getStatus().getFlags()));
                            if (file.exists()) {
                                try {
                                    if (BookStorage.openArchive(this, file.getAbsolutePath(), downloadstatus.getName()).isValid()) {
                                        Iterator<Map.Entry<String, String>> iterator = downloadstatus.getFileMap(this)
                                                .entrySet().iterator();
                                        while (iterator.hasNext()) {
                                            File entryFile = downloadstatus.resolveFile(this, iterator.next().getValue(), null);
                                            if (entryFile != null && entryFile.exists()) {
                                                this.hasFiles = true;
                                            } else {
                                                this.hasFiles = false;
                                                break;
                                            }
                                        }
                                    }
                                } catch (UnsupportedEncodingException | FileNotFoundException | ArchiveException e) {
                                    this.hasFiles = false;
                                }
                            }
                        }
                    }
                }
                this.message = String.format(ApiResult.template(SubstringDecryptor.substring(341, "z3'-;;+5r3&o#-,/jc4g<:/-9+")), this.item.getId());
            }
            if (this.bookFile instanceof ExtendedBookFile) {
                this.message = String.format(ApiResult.template(StringDecryptor.regionMatches("5~lh|~0(m.=j4\"&=+'ch=`<816:&3", 58)), this.item.getId());
            }

            this.localPath = this.item.getLocalPath(this.bookFile);
            if (DownloadChecker.isUpToDate(this, this.bookFile, this.repository)) {
                return DownloadRequest.SKIPPED;
            }
        }
        try {
            if (this.hasFiles) {
                if (downloadstatus != null) {
                    File file = new File(BookStorage.getFilePath(this, downloadstatus, downloadstatus.getStatus().getFlags()));
                    File file2 = new File(BookStorage.getFilePath(this, this.bookFile, downloadstatus.getStatus().getFlags()));
                    this.result = BookApi.openBook(this.item.getId(), file, file2, this);
                }
            } else {
                this.result = BookApi.fetchBook(this.item.getId(), this.item.getCode(), this.message, this.localPath, this);
            }

            if (this.result == null) {
                if (ApiResult.ResultCode.SESSION_EXPIRED.equals(AuthSession.getLastResultCode())) {
                    return DownloadRequest.SESSION_EXPIRED;
                }
                if (ApiResult.ResultCode.REJECTED.equals(AuthSession.getLastResultCode())) {
                    return DownloadRequest.REJECTED;
                }
                new ErrorReporter(this.getApplicationContext()).executeOnLegacy(new String[]{ErrorType.NO_RESULT.toString()});
                return DownloadRequest.FAILED;
            }

            String flame = null;
            String flameKey = null;
            if (this.result.isSuccess()) {
                flame = UUID.randomUUID().toString();
                flameKey = UUID.randomUUID().toString();

                if (this.hasFiles) {
                    new BookDownloader(this.item.getMemoryConfig(), this.getApplicationContext()).downloadWithFallback(this.bookFile,
                            ((PrimaryBookDatabase) this.repository).getBookPaths(downloadstatus, this.getApplicationContext()),
                            this.result, flame, flameKey);
                } else {
                    new BookDownloader(this.item.getMemoryConfig(), this.getApplicationContext()).download(this.bookFile,
                            this.result, flame, flameKey);
                }
            }

            if (!this.item.isLocal()) {
                DownloadStatus status = new DownloadStatus();
                status.setMessage(this.bookFile.getKey());
                status.setBookKey(this.bookFile.getKey());
                status.setFlags(this.result.getState().getFlags());
                status.setState(this.result.getState().getState());

                this.bookFile.setDownloadStatus(status);
                this.repository.putStatus(status);

                if (this.result.isSuccess()) {
                    if (!(StrUtil.isEmpty(flame) && StrUtil.isEmpty(flameKey))) {
                        this.repository.upsertPath(flame, flameKey, this.bookFile.getDirectory() + this.bookFile.getName());
                    }
                }
            }
        } catch (AbortException e) {
            return DownloadRequest.ABORTED;
        } catch (DownloadException2 e) {
            if (e.getResultCode() != null) {
                return DownloadRequest.of(e.getResultCode());
            }

            if (e.getStatusCode() != null) {
                if (e.getStatusCode() == 404) {
                    return DownloadRequest.NOT_FOUND;
                }
            }

            if (e instanceof NetworkException2) {
                return DownloadRequest.NETWORK_ERROR;
            }

            if (e.getCode() != null) {
                switch (e.getCode()) {
                    case LIMIT_REACHED:
                        return DownloadRequest.LIMIT_REACHED;

                    case UNAVAILABLE:
                        return DownloadRequest.UNAVAILABLE;

                    case INVALID:
                        return DownloadRequest.INVALID;

                    default:
                        return DownloadRequest.NOT_FOUND;
                }
            }

            if (!this.item.isLocal()) {
                if (e instanceof UnsupportedFormatException2) {
                    new ErrorReporter(this.getApplicationContext()).executeOnLegacy(new String[]{((UnsupportedFormatException2) e).getDetail().toString()});
                    return DownloadRequest.UNSUPPORTED_FORMAT;
                }
            }

            errorInfo = ErrorInfo.parse(e.getMessage());
            if (errorInfo != null) {
                new ErrorReporter(this.getApplicationContext()).executeOnLegacy(new String[]{errorInfo.toString()});
                return DownloadRequest.SERVER_ERROR;
            }

            StackTraceElement[] stackTrace = e.getStackTrace();
            if (stackTrace.length > 0) {
                StackTraceElement element = stackTrace[0];
                String className = StrUtil.stripSuffix(element.getClassName(), StringDecryptor.regionMatches("/", 43));
                if (StrUtil.isEmpty(className)) {
                    className = StringDecryptor.regionMatches("mwqusjp", 24);
                }

                String methodName = element.getMethodName();
                if (StrUtil.isEmpty(methodName)) {
                    methodName = SubstringDecryptor.substring(161, "tlhjjqi");
                }

                String lineNumber = element.getLineNumber() >= 0 ? String.valueOf(element.getLineNumber()) : StringDecryptor.regionMatches("ltprriq", 1849);

                new ErrorReporter(this.getApplicationContext()).executeOnLegacy(new String[]{ErrorType.EXCEPTION.toString(), className, methodName, lineNumber});
            } else {
                new ErrorReporter(this.getApplicationContext()).executeOnLegacy(new String[]{ErrorType.EXCEPTION.toString()});
            }
            return DownloadRequest.FAILED;
        }
        return DownloadRequest.DOWNLOADED;
    }

    private final DownloadRequest handleFailure() {
        try {
            if (!this.item.isLocal()) {
                if (this.item.isDirect()) {
                    DownloadTracker.trackDirect(this.item.getId(), bookKey, this, null, this.item.getMemoryConfig());
                } else if (this.item.isPurchase()) {
                    if (this.hasFiles) {
                        final BookEntry rStatus = ((PrimaryBookDatabase) this.repository).findBookOrNull(this.item.getId());
                        DownloadTracker.trackExisting(rStatus, this.bookKey, this, null, this.item.getMemoryConfig());
                        saveState(this.bookKey, rStatus.getPosition());
                        this.repository.removeRecord(this.bookFile);
                        this.repository.saveSubtitle(this.bookFile, rStatus.getSubtitle());
                    } else {
                        DownloadTracker.trackPurchase(this.item.getId(), this.bookKey, this, null, this.item.getMemoryConfig(), !this.result.isSuccess());
                    }
                } else if (this.repository instanceof SecondaryBookDatabase) {
                    DownloadTracker.trackSecondary(this.item.getId(), bookKey, this, null, this.item.getMemoryConfig(), !this.result.isSuccess());
                } else {
                    DownloadTracker.trackDefault(this.item.getId(), BookKeys.keyOf(this.bookFile), this, null, this.item.getMemoryConfig(), !this.result.isSuccess());
                }
            }

            if (!this.item.isLocal()) {
                if (!this.hasFiles) {
                    saveState(bookKey, this.bookFile.getPosition());
                    repository.removeRecord(bookFile);
                    repository.saveSubtitle(this.bookFile, DownloadTracker.getDefaultValue());
                }

                if (this.bookFile instanceof BookFileInfoItem) {
                    if (MemoryConfig.DEFAULT == this.item.getMemoryConfig()) {
                        ((BookFileInfoItem) this.bookFile).setDownloadedFlag(this.bookFile.getFile(this), this);
                    }
                }
            }

            if (this.bookFile != null) {
                SharedPreferences settings = getSharedPreferences(getPackageName(), MODE_PRIVATE);
                BookImporter.prepare(bookFile, this.bookFile.getFile(this).getParentFile().getParentFile().getAbsolutePath(), this);
                if (false == BookImporter.importBook(bookFile.getKey(), bookFile, this, settings)) {
                    return DownloadRequest.FAILED;
                }
            }

            return DownloadRequest.COMPLETED;
        } catch (AbortException e) {
            recordFailure(DownloadService.this, this.item, this.repository);
            return DownloadRequest.ABORTED;
        } catch (DecodeException e) {
            recordFailure(DownloadService.this, this.item, this.repository);
            return DownloadRequest.DECODE_ERROR;
        } catch (WriteException e) {
            recordFailure(DownloadService.this, this.item, this.repository);
            return DownloadRequest.WRITE_ERROR;
        } catch (CopyException e) {
            recordFailure(DownloadService.this, this.item, this.repository);
            return DownloadRequest.COPY_ERROR;
        } catch (DownloadException2 e) {
            recordFailure(DownloadService.this, this.item, this.repository);

            if (e.getStatusCode() != null) {
                if (e.getStatusCode() == 404) {
                    return DownloadRequest.NOT_FOUND;
                }
            }

            if (e.getCode() != null) {
                switch (e.getCode()) {
                    case LIMIT_REACHED:
                        return DownloadRequest.LIMIT_REACHED;

                    case UNAVAILABLE:
                        return DownloadRequest.UNAVAILABLE;

                    case INVALID:
                        return DownloadRequest.INVALID;

                    default:
                        return DownloadRequest.NOT_FOUND;
                }
            }

            if (DownloadTracker.isPending()) {
                if (this.item.isTrial()) {
                    DownloadTracker.reset();
                }
                return DownloadRequest.DEFERRED;
            }

            if (e instanceof NetworkException2) {
                return DownloadRequest.NETWORK_ERROR;
            }

            if (!this.item.isLocal()) {
                if (!(e instanceof NotFoundException)) {
                    return DownloadRequest.FAILED;
                }
                errorInfo = ErrorInfo.parse(e.getMessage());
                if (errorInfo != null) {
                    new ErrorReporter(DownloadService.this.getApplicationContext()).
                            executeOnLegacy(new String[]{errorInfo.toString()});
                } else {
                    new ErrorReporter(DownloadService.this.getApplicationContext()).
                            executeOnLegacy(new String[]{""});
                }
                return DownloadRequest.CONTENT_ERROR;
            }
            return DownloadRequest.FAILED;
        }
    }

    public void saveState(String bookKey, Integer rating) {
        try {
            bookFile.setStoragePath(bookKey);
            bookFile.setPosition(rating);
        } catch (ServiceException e) {
        } // end try catch
    }

    private final void recordFailure(Context context, BookRecord bookItem, BookRepository repository) {
        if (bookItem.getSource() != null && !bookItem.isRetry()) {
            return;
        }
        if (this.bookFile.isUpdatable() && this.hasFiles) {
            return;
        }
        BookStorage.deleteFiles(context, this.bookFile);
        repository.deleteBook(this.bookFile);
        repository.deleteRelated(this.bookFile, context);
    }
}
