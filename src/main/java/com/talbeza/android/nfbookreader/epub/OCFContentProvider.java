/*
 * Serves files from registered EPUB OCF containers through a content provider, so readers can open
 * book content by URI whatever the package format. registerOCFContainer stores a container under a
 * numbered base URI and returns a URIConverter; openAssetFile later parses a requested URI back to
 * that base, looks up the container, and streams the entry to the caller. Media files are copied
 * to cached temporary files on disk, and other content is sent through a pipe fed by a writer
 * thread or, where no pipe method exists, through a MemoryFile. unregisterOCFContainer drops the
 * container and deletes its cached temporary files. The registry and the temp-file cache are
 * static, so each is shared by every provider instance and guarded by its own lock.
 */
package com.talbeza.android.nfbookreader.epub;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.MemoryFile;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;

import com.talbeza.android.nfbookreader.Log;
import com.talbeza.android.nfbookreader.StaticConfig;
import com.talbeza.util.epub.OCFContainer;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * パッケージ形態（zip、folder等）の違いに依存しないでOCFに対するアクセスを提供するためのContentProvider。
 *
 * 登録されたOCFContainerごとに「BASE_URI_PREFIX + ID + "/"」というベースURIを割り当て、
 * その下位のパスをコンテナ内のコンテンツとして開く。
 */
public class OCFContentProvider extends ContentProvider {
    // OCFコンテナは1つではなく複数を同時に読み込む可能性があるため、各コンテナをURIで識別する。
    // そして、コンテンツのアクセス先を解決する際に、アクセスしようとするURIがどのOCFコンテナに属するかを調べる。
    private static final Map<String, OCFContainer> sMap = new WeakHashMap<String, OCFContainer>();
    /**
     * Increased by one per registration inside the sMap lock, so successive registrations get
     * different base URIs, such as ".../content/0/" and then ".../content/1/".
     */
    private static int sNextId = 0;

    public static final String PATH_CONTENT = "content";
    public static final String PATH_PREFIX = "/" + PATH_CONTENT + "/"; // contentPathを指定する際、この文字列で始まっていなければならない
    /**
     * OCFContentProviderに格納されるデータにアクセスするためのURIのprefix。
     * このprefixの後に「コンテナID/」が続き、その直後のパスをコンテナ内のファイルとみなしてオープンする。
     */
    public static final String BASE_URI_PREFIX = "content://" + StaticConfig.OCF_CONTENT_PROVIDER_AUTHORITY + PATH_PREFIX;

    @Override
    public boolean onCreate() {
        // Deletes temporary media files left in the directory and recreates it empty, so the
        // in-memory cache, which starts empty, matches the disk.
        clearDirectory();

        return false;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        /*
         * ContentProviderにデータを入れることはないので実装しない。
         */
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        /*
         * ContentProviderにデータを入れることはないので実装しない。
         */
        return null;
    }

    /**
     * Content is reached only through openAssetFile, so there is no table to query and null is
     * returned.
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        /*
         * ContentProviderにデータを入れることはないので実装しない。
         */
        return 0;
    }

    @Override
    public AssetFileDescriptor openAssetFile(final Uri uri, final String mode) throws FileNotFoundException {
        final String uriString = uri.toString();
        if (uriString.startsWith(BASE_URI_PREFIX) == false) { // スキームとオーソリティが一致しない場合は例外
            throw new FileNotFoundException(uriString);
        }
        final int idx = uriString.indexOf('/', BASE_URI_PREFIX.length());
        if (idx < 0) { // コンテナIDの後にスラッシュが無い場合は例外
            throw new FileNotFoundException(uriString);
        }

        // 指定されたuriと一致するベースを持つコンテナを検索
        final OCFContainer container = getOCFContainer(uriString.substring(0, idx + 1));
        if (container == null) {
            // コンテナが既に登録解除されている場合は例外
            throw new FileNotFoundException("container closed");
        }

        // OCFコンテナ内の相対パスを取得
        final String contentPath = uri.getPath().substring(idx - (BASE_URI_PREFIX.length() - PATH_PREFIX.length()) + 1);
        try {
            // A negative size is rejected below, and the size becomes the declared length of every
            // descriptor this method returns.
            final long fileSize = container.getContentSize(contentPath);
            if (0 <= fileSize) {
                final InputStream sourceStream = container.openContent(contentPath);
                if (sourceStream != null) {
                    // メディアファイルはローカルの一時ファイル経由で渡す
                    String fileExtension = getFileExtensionFromUrl(uriString);
                    // Extension matching is exact and case-sensitive, so "mp4" takes the
                    // temporary-file path while "MP4" does not.
                    if (MEDIA_EXTENSIONS.contains(fileExtension)) {
                        return createAssetFileDescriptorUsingLocalFile(sourceStream, fileSize, uriString);

                    } else if (sCreatePipeMethod != null) {
                        return createAssetFileDescriptorUsingPipe(sourceStream, fileSize);
                    } else {
                        return createAssetFileDescriptorUsingMemoryFile(sourceStream, fileSize);
                    }
                } else {
                    throw new FileNotFoundException("openContent returned null");
                }
            } else {
                throw new FileNotFoundException("getContentSize returned negative");
            }
        } catch (IOException e) {
            // openAssetFile may only throw FileNotFoundException, so IO errors are wrapped with
            // the original as the cause.
            FileNotFoundException fe = new FileNotFoundException(uri.toString());
            fe.initCause(e);
            throw fe;
        }
    }

    /**
     * 新しいベースURIでOCFContainerを登録し、そのベースURIに対する変換を行うURIConverterを返す。
     * @param container 登録するOCFContainer
     * @return このコンテナのコンテントに変換を行うURIConverterオブジェクト
     */
    public static URIConverter registerOCFContainer(OCFContainer container) {
        URIConverter converter;
        // The ID increment and the map insert share one lock, so two concurrent registrations
        // cannot receive the same base URI.
        synchronized (sMap) {
            converter = new URIConverter(sNextId++);
            // The key is the converter's own string object, and sMap holds keys weakly, so the
            // entry stays at least as long as the converter is reachable.
            sMap.put(converter.mBaseURIString, container);
        }
        return converter;
    }

    /**
     * ベースURIに対するOCFContainer登録の解除を行い、そのコンテナ用の一時ファイルを削除する。
     * @param converter 登録時に返されたURIConverter
     * @return 登録解除したOCFContainer
     */
    public static OCFContainer unregisterOCFContainer(URIConverter converter) {
        OCFContainer container;
        //同期はsMap使用部分だけでOK
        synchronized (sMap) {
            // A converter built from a URI has a null base string, so this removal finds nothing
            // and no temporary files are deleted.
            container = sMap.remove(converter.mBaseURIString);
        }
        if (converter.mBaseURIString != null){
            removeTempFiles(converter.mBaseURIString);
        }
        return container;
    }

    /**
     * ベースURI文字列に対応するOCFコンテナを返す。
     * @param baseUriString ベースURI文字列
     * @return 登録されているOCFContainer。無い場合はnull。
     */
    public static OCFContainer getOCFContainer(final String baseUriString) {
        synchronized (sMap) {
            return sMap.get(baseUriString);
        }
    }

    /**
     * OCFコンテナのベースURIを基準にURIを変換するためのクラス。
     */
    public static final class URIConverter {
        private final URI mBaseURI;
        private final String mBaseURIString;

        /**
         * Builds the base URI "BASE_URI_PREFIX + id + /" under which registerOCFContainer stores
         * the container.
         */
        public URIConverter(int id) {
            this(OCFContentProvider.BASE_URI_PREFIX + id + "/");
        }

        public URIConverter(String baseURIString) {
            if (baseURIString == null) {
                throw new NullPointerException();
            }
            mBaseURIString = baseURIString;
            mBaseURI = URI.create(baseURIString);
        }

        /**
         * The base string is left null, so this converter can convert URIs but does not match any
         * registered container.
         */
        public URIConverter(URI baseURI) {
            if (baseURI == null) {
                throw new NullPointerException();
            }
            mBaseURI = baseURI;
            mBaseURIString = null;
        }

        /**
         * このURIConverterのベースURIを基準にuriを絶対参照に変換する。
         * @param uri 変換するURI
         * @return 絶対URI。ベースURIの下位に無い場合はnull。
         */
        public URI absolutize(URI uri) {
            return OCFContentProvider.absolutize(mBaseURI, uri);
        }

        public URI relativize(URI uri) {
            return OCFContentProvider.relativize(mBaseURI, uri);
        }
    }

    /**
     * baseUriを基準にして与えたuriを絶対参照に変換する。
     */
    public static URI absolutize(URI baseUri, URI uri) {
        if (uri == null) {
            return null;
        }

        String uriRawPath = uri.getRawPath();
        // An empty reference, with no scheme, authority, query or fragment, means the base itself,
        // so the base is returned directly instead of being passed to resolve.
        if (uriRawPath != null && uriRawPath.length() == 0
            && uri.getScheme() == null && uri.getRawAuthority() == null && uri.getRawQuery() == null
            && uri.getRawFragment() == null) {
            return baseUri;
        }

        URI ret = baseUri.resolve(uri);
        // Resolved results that lie outside the base, such as "../other.html" from the base
        // ".../content/3/", are rejected by checking whether a relative form exists.
        if (relativize(baseUri, ret) == null) { // baseUriの下位に無い場合は相対参照が取得できない
            return null;
        }
        return ret;
    }

    public static URI relativize(URI baseUri, URI uri) {
        if (uri == null) {
            return null;
        }

        URI ret = baseUri.relativize(uri);
        if (ret.equals(uri)) { // 結果が元のURIに等しい場合は、baseUriの下位にないので相対参照が取得できない
            return null;
        }
        return ret;
    }

    /**
     * URLからクエリとディレクトリ部分を除いたファイル名の拡張子を返す。無い場合は空文字列。
     */
    public static String getFileExtensionFromUrl(String url) {
        if (url != null && url.length() > 0) {
            // A "?" at index 0 is not treated as a query, and fragments after "#" are not removed.
            int queryPos = url.lastIndexOf('?');
            if (queryPos > 0) {
                url = url.substring(0, queryPos);
            }
            int filenamePos = url.lastIndexOf('/');
            // For ".../video/clip.mp4?t=1", the query is cut first, then everything up to the last
            // slash, leaving "clip.mp4" and returning "mp4". A name with no dot returns "".
            if (filenamePos >= 0) {
                url = url.substring(filenamePos + 1);
            }
            if (url.length() > 0) {
                int dotPos = url.lastIndexOf('.');
                if (dotPos >= 0) {
                    return url.substring(dotPos + 1);
                }
            }
        }
        return "";
    }

    private void clearDirectory() {
        File videoDir = getMediaTemporaryDirectory();
        if (videoDir.exists()) {
            Log.d("Video Directory exists");
            // Only files directly inside the directory are deleted before the directory itself,
            // then mkdir recreates it.
            for (File file : videoDir.listFiles()) {
                Log.d("Video delete " + file.getPath());
                file.delete();
            }
            videoDir.delete();
        }
        videoDir.mkdir();
    }

    /**
     * 10 MiB, or 10485760 bytes, that must remain free on top of a new media file's size before it
     * is written.
     */
    public static final long MINIMUM_DISK_SPACE = 10 * 1024 * 1024;
    private static final String MEDIA_TEMPORARY_DIRECTORY = "epub_media_temp";
    private static final String MEDIA_TEMPORARY_FILE_PREFIX = "epub";
    /**
     * Extensions whose content is handed out as a real on-disk file instead of a pipe or
     * MemoryFile.
     */
    private static final Set<String> MEDIA_EXTENSIONS = new HashSet<String>();
    static {
        MEDIA_EXTENSIONS.add("m4v"); // VIDEO_TYPE_MP4
        MEDIA_EXTENSIONS.add("3gp"); // VIDEO_TYPE_3GP
        MEDIA_EXTENSIONS.add("mp4"); // VIDEO_TYPE_MP4

        MEDIA_EXTENSIONS.add("m4a");
        MEDIA_EXTENSIONS.add("aac");
        MEDIA_EXTENSIONS.add("ts"); // AUDIO_TYPE_MP2TS
        MEDIA_EXTENSIONS.add("flac"); // AUDIO_TYPE_FLAC

        MEDIA_EXTENSIONS.add("mp3");
        MEDIA_EXTENSIONS.add("mid");
        MEDIA_EXTENSIONS.add("xmf");
        MEDIA_EXTENSIONS.add("mxmf");
        MEDIA_EXTENSIONS.add("rtttl");
        MEDIA_EXTENSIONS.add("rtx");
        MEDIA_EXTENSIONS.add("ota");
        MEDIA_EXTENSIONS.add("imy");

        MEDIA_EXTENSIONS.add("ogg");
        MEDIA_EXTENSIONS.add("mkv"); // MATROSKA
        MEDIA_EXTENSIONS.add("wav"); // WAV
        MEDIA_EXTENSIONS.add("webm"); // WEBM
    }

    private AssetFileDescriptor createAssetFileDescriptorUsingLocalFile(InputStream sourceInputStream, final long fileSize, final String uriString) throws IOException {
        // The lock is held across the lookup, the cache trimming and the whole copy, so two
        // requests for the same URI cannot both create a temporary file.
        synchronized (sLocalTempFileCache) {
            // The cache key is the full request URI string, including any query, so the same entry
            // opened with a different query is copied again.
            File temporaryFile = getFileFromCache(uriString);
            if (temporaryFile == null) {
                // ファイルが存在しない場合、ディスク容量を確認。容量が足りなければキャッシュを削除。
                reduceCacheFile(fileSize);
                temporaryFile = createLocalTempFile(sourceInputStream, fileSize);

                // キャッシュに格納
                setFileToCache(uriString, temporaryFile);
            } else {
                // On a cache hit the newly opened container stream is not needed, so it is closed
                // here.
                sourceInputStream.close();
            }
            ParcelFileDescriptor pipeInputStream = ParcelFileDescriptor.open(temporaryFile, ParcelFileDescriptor.MODE_READ_ONLY);
            // The descriptor covers bytes 0 to fileSize of the temporary file, using the size
            // reported by the container.
            return new AssetFileDescriptor(pipeInputStream, 0, fileSize);
        }
    }

    private File createLocalTempFile(InputStream sourceInputStream, final long fileSize) throws IOException {
        // The buffer is capped at 10 KiB and shrinks to fileSize for smaller files. For a
        // zero-byte file it is empty, read returns 0, and an empty file is produced.
        int bufferSize = 1024 * 10;
        if (fileSize < bufferSize) {
            bufferSize = (int) fileSize;
        }
        Log.d("Video write to file");
        byte[] buffer = new byte[bufferSize];
        int readSize;
        int offset = 0;
        File temporaryFile = null;
        try {
            // A null suffix makes createTempFile use its default suffix, inside the directory that
            // clearDirectory empties at startup.
            temporaryFile = File.createTempFile(MEDIA_TEMPORARY_FILE_PREFIX, null, getMediaTemporaryDirectory());

            FileOutputStream out = new FileOutputStream(temporaryFile);
            while ((readSize = sourceInputStream.read(buffer)) > 0) {
                out.write(buffer, offset, readSize);
            }

            sourceInputStream.close();
            out.close();

            return temporaryFile;

        } catch (IOException e) {
            // A partly written file is deleted before the exception propagates, so no incomplete
            // file stays in the directory.
            if (temporaryFile != null) {
                temporaryFile.delete();
            }
            throw e;
        }

    }

    private long getUsableSpace(StatFs statfs) {
        // The multiply is done in long: 4096-byte blocks times 1,000,000 available blocks is
        // 4,096,000,000, which would overflow an int.
        return (long) statfs.getBlockSize() * statfs.getAvailableBlocks();
    }

    private File getMediaTemporaryDirectory() {
        return new File(getContext().getApplicationInfo().dataDir, MEDIA_TEMPORARY_DIRECTORY);
    }

    private boolean reduceCacheFile(final long fileSize) {
        synchronized (sLocalTempFileCache) {
            StatFs statfs = new StatFs(getMediaTemporaryDirectory().getAbsolutePath());
            // Entries are deleted in the HashMap's unspecified order until free space reaches
            // MINIMUM_DISK_SPACE plus fileSize. A 5 MiB file needs 15728640 free bytes. Removing
            // through the iterator keeps the iteration valid.
            for (Iterator<Map.Entry<String, File>> iterator = sLocalTempFileCache.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, File> cache = iterator.next();
                if (getUsableSpace(statfs) < MINIMUM_DISK_SPACE + fileSize) {
                    Log.d("removing cache : " + cache.getKey());
                    cache.getValue().delete();
                    iterator.remove();
                } else {
                    Log.d("cache reduced.");
                    return true;
                }
            }
            Log.d("reducing cache : " + (getUsableSpace(statfs) >= MINIMUM_DISK_SPACE + fileSize));
            return getUsableSpace(statfs) >= MINIMUM_DISK_SPACE + fileSize;
        }
    }
    /**
     * Maps a request URI string to its temporary media file. All access happens while synchronized
     * on this map, so getFileFromCache and setFileToCache assume the caller holds that lock.
     */
    private static final Map<String, File> sLocalTempFileCache = new HashMap<String, File>();

    private static String convertToBaseUri(String entry){
        int idx = BASE_URI_PREFIX.length();
        idx = entry.indexOf('/', idx);
        if (idx < 0) {
            return null;
        }
        idx++;
        return entry.substring(0, idx);
    }

    private File getFileFromCache(String key){
        return sLocalTempFileCache.get(key);
    }

    private void setFileToCache(String key, File file){
        sLocalTempFileCache.put(key, file);
    }

    private static void removeTempFiles(String baseURIString) {
        synchronized (sLocalTempFileCache) {
            for (Iterator<Map.Entry<String, File>> iterator = sLocalTempFileCache.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, File> entry = iterator.next();
                // Only cache entries whose URI lies under the unregistered container's base are
                // removed and their files deleted.
                if (baseURIString.equals(convertToBaseUri(entry.getKey()))) {
                    iterator.remove();
                    File cache = entry.getValue();
                    cache.delete();
                }
            }
        }
    }

    private static AssetFileDescriptor createAssetFileDescriptorUsingPipe(InputStream sourceInputStream, final long fileSize) throws IOException {
        // パイプを生成し、書き込み側へ別スレッドでsourceInputStreamの内容を転送する。
        ParcelFileDescriptor[] parcelFileDescriptors = createPipe();
        sendInputStreamToParcelFileDescriptor(fileSize, sourceInputStream, parcelFileDescriptors[1]);
        return new AssetFileDescriptor(parcelFileDescriptors[0], 0, fileSize);
    }

    private AssetFileDescriptor createAssetFileDescriptorUsingMemoryFile(InputStream sourceInputStream, final long fileSize) throws IOException {
        // Use a byte array as a buffer for data transfer
        int bufferSize = 10 * 1024;
        if (fileSize < bufferSize) {
            bufferSize = (int)fileSize;
        }
        byte[] buffer = new byte[bufferSize];

        // 内容をMemoryFileにコピーし、そのファイルディスクリプタを返す。
        final MemoryFile memoryFile = new MemoryFile(null, (int)fileSize);
        int readSize;
        int offset = 0;
        while ((readSize = sourceInputStream.read(buffer)) > 0) {
            memoryFile.writeBytes(buffer, 0, offset, readSize);
            offset += readSize;
        }
        sourceInputStream.close();

        Parcel parcel = Parcel.obtain();

        // Reflective call; wrap its checked exceptions.
        try {
            FileDescriptor sMemoryFileDescriptor = null;
            if (sGetFileDescriptor != null) {
                sMemoryFileDescriptor = (FileDescriptor) sGetFileDescriptor.invoke(memoryFile);
            } else {
                Log.e("sGetFileDescriptor = null");
            }
            // Writing the raw descriptor into a Parcel and reading it back is the route used here
            // to turn a FileDescriptor into the ParcelFileDescriptor that AssetFileDescriptor
            // needs.
            parcel.writeFileDescriptor(sMemoryFileDescriptor);
            memoryFile.close();

            // Now build a file descriptor from it.
            parcel.setDataPosition(0);
            ParcelFileDescriptor pfd = parcel.readFileDescriptor();
            parcel.recycle();

            return new AssetFileDescriptor(pfd, 0, fileSize);
        } catch (InvocationTargetException exc) {
            throw new RuntimeException(exc);
        } catch (IllegalAccessException exc) {
            throw new RuntimeException(exc);
        }
    }

    /**
     * ParcelFileDescriptor.createPipe()。取得できない場合はnull。
     */
    public static final Method sCreatePipeMethod;

    /**
     * MemoryFile.getFileDescriptor()。createPipe()が取得できない場合のみ取得を試みる。取得できない場合はnull。
     */
    public static final Method sGetFileDescriptor;

    static {
        Method createPipeMethod = null;
        try {
            // A null parameter-type array looks up the no-argument createPipe(). Its presence
            // decides between the pipe path and the MemoryFile path in openAssetFile.
            createPipeMethod = ParcelFileDescriptor.class.getMethod("createPipe", (Class[]) null);
        } catch (NoSuchMethodException e) {
            // 取得できない場合はnullのまま
        }
        sCreatePipeMethod = createPipeMethod;

        Method getFileDescriptorMethod = null;
        // getFileDescriptor is looked up only when createPipe is missing, because only the
        // MemoryFile path uses it.
        if (sCreatePipeMethod == null) {
            try {
                getFileDescriptorMethod = MemoryFile.class.getMethod("getFileDescriptor");
            } catch (NoSuchMethodException e) {
                // 取得できない場合はnullのまま
            }
        }
        sGetFileDescriptor = getFileDescriptorMethod;
    }

    private static ParcelFileDescriptor[] createPipe() {
        // Use sCreatePipeMethod to create a pipe.
        try {
            // Called only when sCreatePipeMethod is non-null, because openAssetFile checks this
            // before choosing the pipe path.
            return (ParcelFileDescriptor[]) sCreatePipeMethod.invoke(null);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new IllegalAccessError(sCreatePipeMethod.toString());
        } catch (InvocationTargetException e) {
            final Throwable targetException = e.getTargetException();
            // Unchecked exceptions from createPipe are rethrown as they are, and checked ones are
            // wrapped, since this method declares no checked exceptions.
            if (targetException instanceof RuntimeException) {
                throw (RuntimeException) targetException;
            } else if (targetException instanceof Error) {
                throw (Error) targetException;
            } else {
                throw new UndeclaredThrowableException(targetException, sCreatePipeMethod.toString());
            }
        }
    }

    /**
     * sourceInputStreamの中身を別スレッドで指定したパイプに書き出す。
     *
     * @param fileSize 書き出すバイト数
     * @param sourceInputStream 読み込み元
     * @param writeFileDescriptor 書き込み先のパイプ
     * @throws IOException ディスクリプタのクローズ時にエラーが発生
     */
    private static void sendInputStreamToParcelFileDescriptor(final long fileSize,
            final InputStream sourceInputStream, final ParcelFileDescriptor writeFileDescriptor)
            throws IOException {
        if (fileSize == 0) {
            // ゼロバイトだったらリソースを解放して終わり。
            writeFileDescriptor.close();
            return;
        }

        final ParcelFileDescriptor.AutoCloseOutputStream out =
                new ParcelFileDescriptor.AutoCloseOutputStream(writeFileDescriptor);
        // The copy runs on its own thread so openAssetFile can return the read end at once.
        // Writing on the caller's thread could block once the pipe buffer fills while nobody
        // reads.
        new Thread("OCFContentProvider pipe writer") {
            @Override
            public void run() {
                // Read all the data from the input and write it to the output stream
                try {
                    // The buffer is at most 1 MiB. For fileSize 3145828, three full 1 MiB reads
                    // are followed by one read limited to the remaining 100 bytes, and a short or
                    // empty read ends the copy early.
                    final int min = (int)Math.min(fileSize, 1024 * 1024);
                    byte[] buf = new byte[min];
                    long n = fileSize;
                    int m;
                    do {
                        m = sourceInputStream.read(buf, 0, (int)Math.min(n, buf.length));
                        if (m <= 0) {
                            break;
                        }
                        out.write(buf, 0, m);
                        n -= m;
                    } while (n > 0);
                    try {
                        sourceInputStream.close();
                    } catch (IOException ignore) {
                    }
                    try {
                        // Closing the write end signals end of stream to the reader holding the
                        // read end.
                        out.close();
                    } catch (IOException ignore) {
                    }
                } catch (Throwable exc) {
                    // Ignore all errors here
                }
            }
        }.start();
    }
}
