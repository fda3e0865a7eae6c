/*
 * Downloads or copies an EPUB book into app storage, opens it with BookPaths.loadBook and turns
 * each failure into a typed DownloadException. The public static entry points put the book id,
 * content kind, context and a cleared result into static fields shared with one static instance.
 * They then either copy a local file or start an HTTP request through the inherited executePost or
 * executeGet. In the overridden callbacks, handleResponse maps the status code to a result code or
 * an exception, and storeStream writes the body to a temporary file, loads it, moves it to its
 * final place and leaves the loaded book in the static result. The static fields keep their values
 * between calls, so each call sees what the previous one left unless it overwrites them.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import jp.galnorex.kreader.android.epub.auth.jp.galnorex.kreader.android.epub.AuthSession;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppPreferences;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.ContentErrorType;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileErrorType;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.FileUtil;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.JsonHelper;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.NetworkUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageSpaceChecker;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.BookPaths;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CipherHelper;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.DownloadResult;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.FileException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONObject;

public class EpubDownloader extends AuthenticatedRequestHandler {
   /**
    * Set only by fetchBook and openCachedBook, yet saveStream, storeStream, getStatusCode and
    * handleResponse all read it, so those methods depend on one of those entry points having run
    * first.
    */
   private static Context appContext;
   private static String bookId;
   private static BookRecord.ContentKind contentKind;
   /**
    * Holds the loaded book of the latest call. fetchBook and openCachedBook clear it and then
    * return whatever it holds after the request, so a request that never stores a body returns
    * null instead of an earlier book.
    */
   private static DownloadResult result;
   /**
    * Single shared instance on which the static entry points run their requests.
    */
   private static EpubDownloader instance = new EpubDownloader();
   private static final StorageConstants STORAGE = StorageConstants.INTERNAL;
   /**
    * Copy buffer reused by saveStream; each loop pass reads at most its 1024 bytes.
    */
   private final byte[] buffer = new byte[1024];

   /**
    * Copies source to target and loads the copy. On any load failure target is deleted before the
    * exception is thrown. The network check comes first, so without a connection nothing is
    * copied; appContext is not set here.
    */
   public static DownloadResult openBook(String bookId, File source, File target, Context context) throws DownloadException {
      EpubDownloader.bookId = bookId;
      contentKind = BookRecord.ContentKind.LOCAL;
      if (!NetworkUtils.isNetworkConnected(context)) {
         throw new NoNetworkException(SubstringDecryptor.substring(1035, ""));
      } else {
         FileUtil.copyRecursively(source, target);

         try {
            // loadBook returns null for content it cannot use. That case and an IOException both
            // become UnsupportedFormatException, told apart by INVALID_CONTENT or READ_ERROR.
            result = BookPaths.loadBook(context, target.getAbsolutePath(), bookId);
            if (result == null) {
               target.delete();
               throw new UnsupportedFormatException(context, bookId, contentKind, STORAGE, ContentErrorType.INVALID_CONTENT, new Throwable());
            }

            return result;
         } catch (IOException e) {
            target.delete();
            throw new UnsupportedFormatException(context, bookId, contentKind, STORAGE, ContentErrorType.READ_ERROR, new Throwable());
         } catch (FileException e) {
            target.delete();
            throw new BaseApiException(context, e.getReason().toString(), contentKind, STORAGE, new Throwable());
         }
      }
   }

   /**
    * Posts the encrypted book id to url and returns the book stored from the response. fileName
    * and bookId are passed as the extra request arguments that storeStream reads as args[0] and
    * args[1].
    */
   public static DownloadResult fetchBook(String bookId, BookRecord.ContentKind kind, String url, String fileName, Context context) throws DownloadException {
      EpubDownloader.bookId = bookId;
      contentKind = kind;
      result = null;
      appContext = context;
      Map<String, String> params = new HashMap<>();
      // The single request parameter holds the book id encrypted with the current session token
      // from AuthSession.
      params.put(SubstringDecryptor.substring(28, "~rqtKd{"), CipherHelper.encrypt(bookId, AuthSession.getToken(context)));
      if (UsageTracker.enabled) {
         UsageTracker.track(context);
      }
      instance.executePost(url, params, context, fileName, bookId);
      return result;
   }

   /**
    * Same flow as fetchBook, but with a GET and no parameters; a ProcessingException yields null
    * instead of an exception. contentKind keeps the value the previous call set, so errors raised
    * here carry that kind.
    */
   public static DownloadResult openCachedBook(String bookId, String url, String fileName, Context context) throws DownloadException {
      try {
         EpubDownloader.bookId = bookId;
         result = null;
         appContext = context;
         instance.executeGet(url, null, context, fileName, bookId);
         return result;
      } catch (ProcessingException e) {
         return null;
      }
   }

   /**
    * Writes the whole stream to a private file in the app files directory (mode 0 is
    * Context.MODE_PRIVATE, which replaces an existing file) and logs a digest of the bytes. An
    * IOException becomes a BaseApiException. The input stream is not closed here; storeStream does
    * that.
    */
   private final void saveStream(InputStream stream, String fileName) throws DownloadException {
      FileOutputStream out = null;
      // set once the copy has finished, to pick the matching message when closing fails
      boolean completed = false;

      try {
         out = appContext.openFileOutput(fileName, 0);
         MessageDigest digest = MessageDigest.getInstance(StringDecryptor.regionMatches("^P ", 19));
         // Keeps a second, in-memory copy of every byte so the digest can be taken over the whole
         // body after the loop, so memory use grows with the download size.
         ByteArrayOutputStream copy = new ByteArrayOutputStream();

         int read;
         while ((read = stream.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            copy.write(buffer, 0, read);
         }

         AppLog.info(Arrays.toString(digest.digest(copy.toByteArray())));
         // Closing inside the try, before completed is set, turns a close failure into the
         // IOException path; the finally block closes again and only logs.
         out.close();
         completed = true;
      } catch (IOException e) {
         if (AppLog.DEBUG) {
            AppLog.debug(SubstringDecryptor.substring(3, ""), e);
         }
         throw new BaseApiException(appContext, StringDecryptor.regionMatches("", 3), bookId, contentKind, STORAGE, e);
      } catch (NoSuchAlgorithmException e) {
         e.printStackTrace();
      } finally {
         if (out != null) {
            try {
               out.close();
            } catch (IOException e) {
               if (AppLog.DEBUG) {
                  AppLog.warn(StringDecryptor.regionMatches("", completed ? -38 : 5), e);
               }
            }
         }
      }
   }

   /** The error answer of the store, as text for the exception message. */
   private static String extractError(JSONObject error) {
      // A null object gives the text "null".
      return String.valueOf(error);
   }

   /**
    * Returns the HTTP status code. A ProcessingException yields 0, which matches no case in
    * handleResponse and so ends in its default error.
    */
   private final int getStatusCode(HttpResponse response) {
      try {
         // a debug preference can simulate a request timeout
         if (AppLog.DEBUG && AppPreferences.isTimeoutForced(appContext)) {
            return 408;
         }

         return response.getStatusLine().getStatusCode();
      } catch (ProcessingException e) {
         return 0;
      }
   }

   /**
    * Logs the method and URI in debug builds, then leaves the decision to the inherited
    * beforeRequest.
    */
   @Override
   public final ApiResult.ResultCode beforeRequest(HttpUriRequest request, Context context, Object... args) throws DownloadException {
      if (AppLog.DEBUG) {
         AppLog.debug(StringDecryptor.regionMatches("", 156) + request.getMethod()
               + SubstringDecryptor.substring(2585, "") + request.getURI());
      }

      return super.beforeRequest(request, context, args);
   }

   /**
    * Stores the body under a temporary name, loads it, and on success moves it to fileName, either
    * inside the book's numbered directory or at the files root. For fileName "a.epub" the body is
    * first written to "tmp_a.epub". The stream is closed on every path, before any exception is
    * rethrown.
    */
   @Override
   public ApiResult.ResultCode storeStream(InputStream stream, Object... args) throws DownloadException {
      // Cleared first so a failure below leaves no earlier book in result.
      result = null;
      String fileName = (String) args[0];
      String bookKey = (String) args[1];
      String tempName = "tmp_" + fileName;
      saveStream(stream, tempName);

      try {
         try {
            result = BookPaths.loadBook(appContext, appContext.getFilesDir().getAbsolutePath() + "/" + tempName, bookKey);
            if (result == null) {
               // The temporary file stays in place here; only a file already named fileName at the
               // files root is deleted.
               appContext.deleteFile(fileName);
               throw new UnsupportedFormatException(appContext, bookKey, contentKind, STORAGE, ContentErrorType.INVALID_CONTENT, new Throwable());
            }

            // A positive directory id puts the book in its own subdirectory, created on demand. A
            // failed mkdirs throws, while an existing directory is reused.
            if (result.getMetadata().getDirectoryId() > 0) {
               File directory = new File(appContext.getFilesDir().getAbsolutePath() + ""
                     + BookPaths.BOOKS_DIR + result.getMetadata().getDirectoryId());
               if (!directory.exists()) {
                  if (!directory.mkdirs()) {
                     if (AppLog.DEBUG) {
                        AppLog.error(StringDecryptor.regionMatches("", 429) + directory);
                     }
                     throw new NotFoundException(appContext, bookKey, contentKind, STORAGE, FileErrorType.DIRECTORY_NOT_CREATED,
                           new Throwable(), directory.getAbsolutePath());
                  }
               }

               File tempFile = new File(appContext.getFilesDir() + "/" + tempName);
               // Removes any earlier file named fileName at the files root. A false result only
               // means there was none or it could not be deleted, and is not an error.
               if (appContext.deleteFile(fileName)) {
                  if (AppLog.DEBUG) {
                     AppLog.info(SubstringDecryptor.substring(1595, ""));
                  }
               }

               // A failed rename is only logged, so the method still reports SUCCESS with the book
               // loaded from the temporary path.
               if (tempFile.renameTo(new File(directory, fileName))) {
                  if (AppLog.DEBUG) {
                     AppLog.info(StringDecryptor.regionMatches("", -45));
                  }
               } else if (AppLog.DEBUG) {
                  AppLog.info(StringDecryptor.regionMatches("", -37));
               }
            } else {
               // Without a directory id the book replaces fileName directly in the files
               // directory.
               File filesDir = appContext.getFilesDir();
               File tempFile = new File(appContext.getFilesDir() + "/" + tempName);
               appContext.deleteFile(fileName);
               if (tempFile.renameTo(new File(filesDir, fileName))) {
                  if (AppLog.DEBUG) {
                     AppLog.info(StringDecryptor.regionMatches("", 4));
                  }
               } else if (AppLog.DEBUG) {
                  AppLog.info(StringDecryptor.regionMatches("", 167));
               }
            }
         } catch (IOException e) {
            // A read failure removes the temporary file; a FileException instead removes fileName.
            appContext.deleteFile(tempName);
            throw new UnsupportedFormatException(appContext, bookKey, contentKind, STORAGE, ContentErrorType.READ_ERROR, new Throwable());
         } catch (FileException e) {
            appContext.deleteFile(fileName);
            throw new BaseApiException(appContext, e.getReason().toString(), bookKey, contentKind, STORAGE, new Throwable());
         }
      } catch (Throwable e) {
         // Everything is caught only to close the stream, then the same exception is rethrown
         // unchanged.
         if (stream != null) {
            try {
               stream.close();
            } catch (IOException closeError) {
               if (AppLog.DEBUG) {
                  AppLog.warn(StringDecryptor.regionMatches("", 165), closeError);
               }
            }
         }
         throw e;
      }

      // Success path: the stream is closed here, and a close failure is only logged.
      if (stream != null) {
         try {
            stream.close();
         } catch (IOException e) {
            if (AppLog.DEBUG) {
               AppLog.warn(SubstringDecryptor.substring(84, ""), e);
            }
         }
      }

      return ApiResult.ResultCode.SUCCESS;
   }

   /**
    * Returns UNAUTHORIZED for 401 and 403 and TIMEOUT for 408, and throws for 404, 409 and every
    * other code. Only 200 hands the response on to the inherited handleResponse.
    */
   @Override
   public ApiResult.ResultCode handleResponse(HttpResponse response, Object... args) throws DownloadException {
      switch (getStatusCode(response)) {
      case 200:
         // Fails before any byte is stored when internal storage cannot hold the entity's declared
         // length.
         if (!StorageSpaceChecker.hasEnoughSpace(response.getEntity().getContentLength(), StorageConstants.INTERNAL, appContext)) {
            throw new ContentRequestException(appContext, bookId, contentKind, STORAGE, new Throwable());
         }

         return super.handleResponse(response, args);
      case 401:
         return ApiResult.ResultCode.UNAUTHORIZED;
      case 403:
         // A 403 also clears the saved session and records UNAUTHORIZED in it, while 401 only
         // returns the code.
         AuthSession.clear(appContext);
         AuthSession.setResultCode(ApiResult.ResultCode.UNAUTHORIZED);
         return ApiResult.ResultCode.UNAUTHORIZED;
      // Parses the body as a JSON error and puts its text in the exception message. Parsing
      // failures throw with the status code instead, and the content stream is closed on both
      // paths.
      case 404: {
         HttpEntity entity = response.getEntity();
         InputStream content = null;
         Object message;

         try {
            try {
               content = entity.getContent();
               message = extractError(JsonHelper.readJsonObject(content));
            } catch (IllegalStateException e) {
               throw new BaseApiException(appContext, SubstringDecryptor.substring(6, "")
                     + response.getStatusLine().getStatusCode(), bookId, contentKind, STORAGE, new Throwable());
            } catch (IOException e) {
               throw new BaseApiException(appContext, SubstringDecryptor.substring(57, "")
                     + response.getStatusLine().getStatusCode(), bookId, contentKind, STORAGE, new Throwable());
            }
         } catch (Throwable e) {
            if (content != null) {
               try {
                  content.close();
               } catch (IOException closeError) {
                  if (AppLog.DEBUG) {
                     AppLog.warn(StringDecryptor.regionMatches("", 207), closeError);
                  }
               }
            }
            throw e;
         }

         if (content != null) {
            try {
               content.close();
            } catch (IOException e) {
               if (AppLog.DEBUG) {
                  AppLog.warn(SubstringDecryptor.substring(4, ""), e);
               }
            }
         }

         throw new BaseApiException(appContext, StringDecryptor.regionMatches("", 6) + message, bookId, contentKind, STORAGE, new Throwable());
      }
      case 408:
         // Records TIMEOUT in the session as well as returning it; this is also the path taken
         // when getStatusCode forces 408.
         AuthSession.setResultCode(ApiResult.ResultCode.TIMEOUT);
         return ApiResult.ResultCode.TIMEOUT;
      case 409:
         throw new BaseApiException(appContext, SubstringDecryptor.substring(43, "") + ApiResult.ResultCode.CONFLICT,
               bookId, contentKind, STORAGE, new Throwable());
      default:
         if (AppLog.DEBUG) {
            AppLog.error(StringDecryptor.regionMatches("", 5));
         }

         throw new BaseApiException(appContext, SubstringDecryptor.substring(7, "") + response.getStatusLine().getStatusCode(),
               bookId, contentKind, STORAGE, new Throwable());
      }
   }
}
