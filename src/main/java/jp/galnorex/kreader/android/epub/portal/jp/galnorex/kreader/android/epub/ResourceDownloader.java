/*
 * Downloads a list of resources over HTTP into the app's private files and checks each one against
 * a 16-byte digest that the server sends ahead of the content. downloadFiles opens each connection
 * and hands the response to processResponse on the shared instance. processResponse checks the
 * status, the length and free internal storage, then passes the body to saveStream. saveStream
 * streams the body to a file, advancing the progress dialog and checking for cancellation between
 * chunks, and deletes the file on cancel or I/O failure. The static context is set by
 * downloadFiles and read by the other two methods, so downloadFiles must run first.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DownloadException2;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.DebugLog;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.NetworkUtils;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.RuntimeCheck;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageConstants;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.StorageSpaceChecker;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class ResourceDownloader extends CheckHelper {
    /**
     * Set on each downloadFiles call and used by processResponse and saveStream for the storage
     * check and file access; a later call replaces it.
     */
    private static Context appContext;
    /**
     * Maximum for the progress dialog, fixed once by the static initializer; saveStream adds
     * written byte counts to the progress, so this is treated as a byte total.
     */
    private static int maxProgress;
    /**
     * Shared instance built in the static initializer; the static entry point routes each response
     * through it because processResponse and saveStream are instance overrides.
     */
    private static ResourceDownloader instance;

    /**
     * requests and resourceNames are parallel lists: the URL at index j is saved under the name at
     * index j, so resourceNames needs at least as many entries as requests. Downloads run one
     * after another, and the first failure throws and stops the loop, leaving earlier files in
     * place.
     */
    public static void downloadFiles(ArrayList<String> requests, Context context, ArrayList<String> resourceNames, ProgressDialog progressBar) throws DownloadException2 {
        ResourceDownloader.appContext = context;
        // Clears any earlier cancellation, so that saveStream, which polls
        // CheckHelper.isCancelled() for each chunk, does not abort the new run at once.
        CheckHelper.resetCancellation();
        progressBar.setMax(maxProgress);
        // Connectivity is checked once, before any client is created; a later disconnect surfaces
        // as a failure of execute instead.
        if (!NetworkUtils.isNetworkConnected(context)) {
            throw new NetworkException2(SubstringDecryptor.substring(144, "ttdzwp6~k9u}z0rvnd"));
        }
        for (int j = 0; j < requests.size(); ++j) {
            HttpResponse response = null;
            // A new client is created for each request, so the timeouts set below apply to this
            // request only.
            HttpClient client = new DefaultHttpClient();
            try {
                URL url = new URL(requests.get(j));
                HttpGet method = new HttpGet(url.toURI());
                HttpParams httpParams = client.getParams();
                // 90000 ms, used both for connecting and for waiting on socket reads.
                int timeout = 90000;
                HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
                HttpConnectionParams.setSoTimeout(httpParams, timeout);
                response = client.execute(method);
            } catch (IOException ex) {
                if (DebugLog.DEBUG) {
                    DebugLog.logError(SubstringDecryptor.substring(357, "#'.$,.k8\"n?\">16'&v%=(/>/)"), ex);
                }
                // Covers URL parsing and network errors from execute; the next handler wraps any
                // other failure, such as URISyntaxException from toURI, with the same message.
                throw new DownloadException2(StringDecryptor.regionMatches("eeljbl)~d,}|`sta`4gsfm|io", 3), ex);
            } catch (Exception ex) {
                throw new DownloadException2(StringDecryptor.regionMatches("eeljbl)~d,}|`sta`4gsfm|io", 3), ex);
            }
            // Passes the file name and the dialog as varargs; saveStream reads the name from
            // args[0] and finds the dialog by its type.
            instance.processResponse(response, resourceNames.get(j), progressBar);
        }
    }

    @Override
    public jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode saveStream(InputStream inputStream, Object... args) throws DownloadException2 {
        // The first argument must be the target file name; a missing or non-String first argument
        // fails here before any file is opened.
        String resourceName = (String) args[0];
        byte[] buf = new byte[1024];
        ProgressDialog progressDialog = null;
        // The dialog may sit at any position; the last ProgressDialog found wins, and if there is
        // none, progress is not reported.
        for (int i = 0; i < args.length; ++i) {
            Object argItem = args[i];
            if (argItem instanceof ProgressDialog) {
                progressDialog = (ProgressDialog) argItem;
            }
        }

        FileOutputStream fileOutputStream = null;
        try {
            // MODE_PRIVATE replaces any existing file of the same name.
            fileOutputStream = ResourceDownloader.appContext.openFileOutput(resourceName, Context.MODE_PRIVATE);
            // The stream starts with the expected digest of the content that follows it.
            byte[] digestBytes = new byte[16];
            // Reads the digest header; if this read returns fewer than 16 bytes, the response is
            // treated as malformed.
            int headerLength = inputStream.read(digestBytes);
            if (headerLength < digestBytes.length) {
                throw new IOException(SubstringDecryptor.substring(66, "&,3+*()-//l.!!$4<''u\"87y)33/*\u007fh}sum"));
            }
            if (DebugLog.DEBUG) {
                DebugLog.logVerbose(StringDecryptor.regionMatches("?7au0%74z(9/(:r!8#", -14) + Arrays.toString(digestBytes));
            }
            // Only the first 16 bytes of this digest are compared with the header below.
            MessageDigest messageDigest = MessageDigest.getInstance(StringDecryptor.regionMatches("n`0", 3));
            while (true) {
                // Cancellation is polled before each read, so a cancel takes effect within one
                // 1024-byte chunk.
                if (CheckHelper.isCancelled()) {
                    throw new CheckHelper.CancelledException();
                }
                int len = inputStream.read(buf);
                if (len == -1) {
                    break;
                }
                // Each chunk is hashed and then written, so the digest covers exactly the bytes
                // saved. Progress grows by len: three full chunks and then 200 bytes raise it by
                // 3272.
                messageDigest.update(buf, 0, len);
                fileOutputStream.write(buf, 0, len);
                if (progressDialog != null) {
                    progressDialog.setProgress(progressDialog.getProgress() + len);
                }
            }
            byte[] actualDigestBytes = messageDigest.digest();
            if (DebugLog.DEBUG) {
                DebugLog.logVerbose(StringDecryptor.regionMatches("jl<*m~bc/vx~v4/6", 39) + Arrays.toString(actualDigestBytes));
            }
            // Any mismatching byte throws IOException, which the handler below turns into deletion
            // of the file and a DownloadException2; a header [3, …] against a digest [4, …] fails
            // at index 0.
            for (int i2 = 0; i2 < digestBytes.length; ++i2) {
                if (digestBytes[i2] != actualDigestBytes[i2]) {
                    throw new IOException(SubstringDecryptor.substring(799, "rd4\"gk`ui/}*fmymg"));
                }
            }
        } catch (CheckHelper.CancelledException ex) {
            if (DebugLog.DEBUG) {
                DebugLog.logError(StringDecryptor.regionMatches("8=3=:,a6,d!)0&%%*(m- >%7='!", 1755), ex);
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException closeEx) {
                    if (DebugLog.DEBUG) {
                        DebugLog.logInfoWithException(SubstringDecryptor.substring(153, "\u007f{rpxz?tn\"`hjub(ocgi~"), closeEx);
                    }
                }
            }
            appContext.deleteFile(resourceName);
            throw new DownloadException2(StringDecryptor.regionMatches("`ekebd)~d,iax~}}rp5uxvm\u007fuoi", 3), ex);
        } catch (IOException ex) {
            if (DebugLog.DEBUG) {
                DebugLog.logError(SubstringDecryptor.substring(69, "#'.$,.k8\"n+?&<?;42w;64/93-+"), ex);
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException closeEx) {
                    if (DebugLog.DEBUG) {
                        DebugLog.logInfoWithException(SubstringDecryptor.substring(243, "55<:2<y.4|>20sd\"emict"), closeEx);
                    }
                }
            }
            appContext.deleteFile(resourceName);
            throw new DownloadException2(SubstringDecryptor.substring(5, "cgndln+xb.k\u007ff|\u007f{tr7{vtoysmk"), ex);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException closeEx) {
                    if (DebugLog.DEBUG) {
                        DebugLog.logInfoWithException(StringDecryptor.regionMatches("\u007f{rpxz?4.b (*5\"h/#')>", 185), closeEx);
                    }
                }
            }
            return jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode.SUCCESS;
        } catch (Throwable thrown) {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException closeEx) {
                    if (DebugLog.DEBUG) {
                        DebugLog.logInfoWithException(StringDecryptor.regionMatches("`faeoo,ya/s}}`q5p~t|i", 6), closeEx);
                    }
                }
            }
            throw thrown;
        }
        // On normal completion the file is closed; a failure to close is only logged, and the
        // result stays SUCCESS.
        if (fileOutputStream != null) {
            try {
                fileOutputStream.close();
            } catch (IOException closeEx) {
                if (DebugLog.DEBUG) {
                    DebugLog.logInfoWithException(StringDecryptor.regionMatches("vp{\u007fqq6cw9ywsn{?fhnfw", 16), closeEx);
                }
            }
        }
        return jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode.SUCCESS;
    }

    @Override
    public jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.ApiResult.ResultCode processResponse(HttpResponse response, Object... objects) throws DownloadException2 {
        InputStream inputStream = null;
        try {
            // Only status 200 is accepted; any other code is reported through a DownloadException2
            // that carries the code.
            if (response.getStatusLine().getStatusCode() != 200) {
                if (DebugLog.DEBUG) {
                    DebugLog.logWarning(SubstringDecryptor.substring(53, "sw~t|~;hr>{/6,/+$\"g.&$?l+'#5"));
                }
                throw new DownloadException2(SubstringDecryptor.substring(36, "bdokmm*\u007fc-j`g\u007f~|uq6qwwn;ztrz"), response.getStatusLine().getStatusCode());
            } else {
                inputStream = response.getEntity().getContent();
                long contentLength = response.getEntity().getContentLength();
                // A negative length means the server sent no Content-Length; without it the
                // free-space check cannot run, so the response is rejected.
                if (contentLength < 0L) throw new ContentRequestException();
                // The declared length is checked against free internal storage before any byte is
                // written.
                boolean available = StorageSpaceChecker.hasEnoughSpace(contentLength, StorageConstants.INTERNAL_STORAGE, ResourceDownloader.appContext);
                if (!available) {
                    throw new ContentRequestException();
                }
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Delegates to the shared instance rather than this, with the same varargs, so args[0] is
        // still the file name.
        return ResourceDownloader.instance.saveStream(inputStream, objects);
    }

    static {
        // The instance is built first; RuntimeCheck.isActive() then chooses between two fixed
        // progress maxima.
        try {
            instance = new ResourceDownloader();
            if (RuntimeCheck.isActive()) {
                ResourceDownloader.maxProgress = 28143616;
            } else {
                ResourceDownloader.maxProgress = 17192836;
            }
        } catch (InitializationException e) {
        }
    }

}
