/*
 * Stand-in for the store/portal server (sign-in, purchases, book files, bookshelf sets), which is
 * not to be had here. A small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver) on a port
 * chosen at start; start() points the app's one address setting, the system property
 * "kreader.server" (ApiResult.getServerUrl()), at it. Answers are computed from each request and
 * what earlier requests and the test's own calls stored:
 *   sign-in, session, device, notices, share records, time, version, pages (answerCore):
 *   POST /epubapi/auth/login loginId, password, publicKey -> 200 {result SUCCESS, userId, userStatus, sessionId,
 *                                       accessToken, refreshToken, expiresIn} for a held account (addAccount), its
 *                                       device's public key (PEM) kept; else 200 {result AUTH_ERROR}
 *   GET  /epubapi/auth/session/{accessToken}   -> {valid}: whether the access token was issued
 *   POST /epubapi/auth/token grantType=refreshToken, accessToken -> new session and tokens for an issued
 *                                       access token, else 401; expireSessions() ends the session ids: an
 *                                       /epubapi/my/ request with an ended one (X-Session-Id) answers 401
 *   GET  /epubapi/device/acode?cmid=    -> {acode}: a number per encrypted user id, kept
 *   GET  /epubapi/device/reservation[/status|/check]?deviceId=|progress=&token=|sessionId= -> registers the device
 *                                       {valid}, or its state {reserved, deviceName}; 401 without a session
 *   GET  /epubapi/records               -> [] (asked without an account: no records)
 *   GET  /epubapi/time                  -> {time} now, RFC 3339 UTC
 *   GET  /epubapi/app/version           -> {requiredVersion, latestVersion} set by setAppVersions, else 404
 *   GET  /information/message.json?t    -> {maintenance:{default:{message, version, showOnce}}} set by setNotice,
 *                                       else 404
 *   POST /reserve/share (form)          -> 200, the record kept (shareRecords())
 *   POST /epubapi/my/share/{accessToken} (form) -> 200 and kept (sharePosts()) for an issued token, else 401
 *   GET  /store/..., /help/..., /mypage... -> an HTML page naming the path
 *   GET  /purchase productId         -> 200 {productId, paid}: unpaid unless setPaid(productId)
 *   GET  /books/{id}                 -> the file put there by putBook, else 404
 * Store books, purchases, downloads, reading states, shelf sets, reports (one account's data, as the
 * test's calls and earlier requests stored it):
 *   GET  /epubapi/my/purchase/list ?maxSize=&fp=   -> {books:[BookInfo of each paid book], nextUrl, fp}
 *   GET  /epubapi/my/bookshelf/delivery             -> {execDate, nextUrl:null, skins:[]}
 *   POST /epubapi/my/book/{id}/license  bookKey     -> the book's descriptor {book_id, ok, state, flags,
 *                                                      content, resources:false, product_id, key (putKey's
 *                                                      content key wrapped with the account's device public key,
 *                                                      RSA, base64), user:{id, name} of the session's account};
 *                                                      402 unpaid
 *   GET  /epubapi/my/book/{id}/content              -> the book's file; 402 unpaid; unknown book 404
 *   POST /epubapi/my/readingstate/{id} [bookmark, lastReadDate] -> keeps the sent bookmark when it is newer;
 *                                                      {bookId, bookmark, position, completed,
 *                                                      lastReadDate, progressDate} (RFC 3339), else 404
 *   GET  /epubapi/my/readingstate/list              -> {readingStates:[...], nextUrl:null, revision}
 *   POST /epubapi/my/bookshelfset/transaction/begin format, entries (JSON array of the books: bookId,
 *                                                      filePath, position, progress, downloaded, title)
 *                                                   -> opens a transaction: {setId, tranId, setName}
 *   POST /epubapi/my/bookshelfset/transaction/commit setId, tranId, setName, bookshelfsort
 *                                                   -> {setUpdateTime}; 409 when the transaction or its
 *                                                      set is gone (deleteShelfSet)
 *   GET  /epubapi/my/bookshelfset/list              -> [{setId, setName, bookshelfsort, setUpdateTime, books}]
 *   GET  /epubapi/series/books/{id}                 -> [store items (BookInfo keys) of the book's series with
 *                                                      a higher volume]; unknown book 404 {message}
 *   GET  /epubapi/books/related/{id}                -> [store items of the other series]
 *   GET  /epubapi/book/detail ?bookId=              -> {BookInfo keys, result:SUCCESS}, else {result:NOT_FOUND, status, message}
 *   POST /epubapi/my/skin/delivered  format, skinId -> {results:[{skinId, result:SUCCESS}]}
 *   POST /epubapi/error/report/{details}            -> 200, the report is kept (reports())
 *   any other path (the app's lost paths decode to "" and land on "/") -> 404
 * The /purchase path and its keys are the stand-in's own. Run alone with: java -cp kreader-stubs-1.0.jar jp.galnorex.kreader.stubs.StoreServer
 */
package jp.galnorex.kreader.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class StoreServer {

    public static final String SERVER_PROPERTY = "kreader.server";

    private static StoreServer instance;

    private final HttpServer http;
    private final Map<String, String> accounts = new HashMap<String, String>();
    private final Map<String, String> publicKeys = new HashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> refreshTokens = new HashMap<String, String>();
    private final Map<String, String> accessTokens = new HashMap<String, String>();
    private final Map<String, byte[]> books = new HashMap<String, byte[]>();
    private final Set<String> paid = new HashSet<String>();
    private final Map<String, Map<String, String>> shelfSets = new LinkedHashMap<String, Map<String, String>>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private StoreServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /**
     * Starts the stand-in once per JVM (classes keep URLs built at load, so the address stays),
     * points "kreader.server" at it and empties its stores and request log.
     */
    public static synchronized StoreServer start() {
        try {
            if (instance == null) {
                instance = new StoreServer();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        synchronized (instance) {
            instance.accounts.clear();
            instance.publicKeys.clear();
            instance.sessions.clear();
            instance.refreshTokens.clear();
            instance.accessTokens.clear();
            instance.endedSessions.clear();
            instance.deviceCodes.clear();
            instance.reservedDevices.clear();
            instance.shareRecords.clear();
            instance.sharePosts.clear();
            instance.notice = null;
            instance.appVersions = null;
            instance.books.clear();
            instance.paid.clear();
            instance.shelfSets.clear();
            instance.requests.clear();
            instance.storeBooks.clear();
            instance.readingStates.clear();
            instance.transactions.clear();
            instance.transactionBooks.clear();
            instance.reports.clear();
            instance.revision = 0;
        }
        System.setProperty(SERVER_PROPERTY, instance.url());
        return instance;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized void addAccount(String loginId, String password) {
        accounts.put(loginId, password);
    }

    /** Puts a book file to download; returns the address it is served at. */
    public synchronized String putBook(String bookId, byte[] content) {
        books.put(bookId, content);
        return url() + "/books/" + bookId;
    }

    public synchronized void setPaid(String productId) {
        paid.add(productId);
    }

    /** "METHOD /path?query" of each request the handler received, in order. */
    public List<String> requests() {
        return new ArrayList<String>(requests);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        requests.add(ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
        Map<String, String> params = parse(query);
        params.putAll(parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        synchronized (this) {
            if (answerCore(ex, path, params)) {
                // sign-in, device, notices, share records, time, version, pages: answered
            } else if (path.equals("/purchase")) {
                String product = params.get("productId");
                json(ex, 200, "{\"productId\":" + quote(product) + ",\"paid\":" + paid.contains(product) + "}");
            } else if (path.startsWith("/books/") && books.containsKey(path.substring(7))) {
                send(ex, 200, "application/octet-stream", books.get(path.substring(7)));
            } else if (answerContent(ex, path, params)) {
                return;
            } else {
                json(ex, 404, "{\"error\":" + quote("no endpoint " + path) + "}");
            }
        }
    }

    // ---- portalcontent: store books, purchases, downloads, reading states, shelf sets, reports

    /** A store book a test put: its details as BookInfo keys, its file, its series and volume. */
    private static final class Book {
        final Map<String, String> info = new LinkedHashMap<String, String>();
        byte[] file;
    }

    private final Map<String, Book> storeBooks = new LinkedHashMap<String, Book>();
    private final Map<String, Map<String, String>> readingStates = new LinkedHashMap<String, Map<String, String>>();
    private final Map<String, String> transactions = new HashMap<String, String>();
    private final Map<String, String> transactionBooks = new HashMap<String, String>();
    private final List<String> reports = new ArrayList<String>();
    private final Map<String, String[]> keys = new HashMap<String, String[]>();
    private int revision;

    /** Puts a store book (title, series id, volume, price) with its EPUB file; unpaid until setPaid(bookId). */
    public synchronized void putBook(String bookId, String title, String series, int volume, int price, byte[] content) {
        Book book = new Book();
        book.info.put("bookId", bookId);
        book.info.put("title", title);
        book.info.put("series", series);
        book.info.put("volume", String.valueOf(volume));
        book.info.put("price", String.valueOf(price));
        book.info.put("free", String.valueOf(price == 0));
        book.file = content;
        storeBooks.put(bookId, book);
        books.put(bookId, content);
    }

    /**
     * The licence of a store book: the product id its entries are encrypted with and its plain content key.
     * The book is then a DRM book: its book info carries its DRM type under "format" (BookInfo's key, kept as the DRM type).
     */
    public synchronized void putKey(String bookId, String productId, byte[] key) {
        keys.put(bookId, new String[] {productId, java.util.Base64.getEncoder().encodeToString(key)});
        storeBooks.get(bookId).info.put("format", "zookeeper");
    }

    /** The member id of an account: the one its sign-in answers and its licences name. */
    private static int memberId(String loginId) {
        return loginId.hashCode() & 0xffff;
    }

    /** The content key (base64) wrapped with the public key the account's device sent at sign-in (RSA), base64; "" without them. */
    private String wrap(String user, String key) throws IOException {
        String pem = publicKeys.get(user);
        if (pem == null || key.isEmpty()) {
            return "";
        }
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("RSA");
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, java.security.KeyFactory.getInstance("RSA").generatePublic(new java.security.spec.X509EncodedKeySpec(
                    java.util.Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", "")))));
            return java.util.Base64.getEncoder().encodeToString(cipher.doFinal(java.util.Base64.getDecoder().decode(key)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The reading state the server holds for a book (bookmark, position, completed, lastReadDate, progressDate), or null. */
    public synchronized Map<String, String> readingState(String bookId) {
        Map<String, String> state = readingStates.get(bookId);
        return state == null ? null : new LinkedHashMap<String, String>(state);
    }

    /** Stores a reading state as another device would have sent it, at the given time. */
    public synchronized void putReadingState(String bookId, String bookmark, int position, boolean completed, long millis) {
        Map<String, String> state = new LinkedHashMap<String, String>();
        state.put("bookId", bookId);
        state.put("bookmark", bookmark);
        state.put("position", String.valueOf(position));
        state.put("completed", String.valueOf(completed));
        state.put("lastReadDate", rfc3339(millis));
        state.put("progressDate", rfc3339(millis));
        readingStates.put(bookId, state);
        revision++;
    }

    /** The bookshelf sets committed so far: setId, setName, bookshelfsort, setUpdateTime, books (the entries sent) each. */
    public synchronized List<Map<String, String>> shelfSets() {
        return new ArrayList<Map<String, String>>(shelfSets.values());
    }

    /** Deletes a set on the server, as another device would: its open transactions then fail (409). */
    public synchronized void deleteShelfSet(String setId) {
        shelfSets.remove(setId);
        transactions.values().remove(setId);
    }

    /** The error reports taken, each as the path after /epubapi/error/report/. */
    public synchronized List<String> reports() {
        return new ArrayList<String>(reports);
    }

    private boolean answerContent(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        String[] part = path.split("/");
        if (path.equals("/epubapi/my/purchase/list")) {
            List<Map<String, String>> owned = new ArrayList<Map<String, String>>();
            for (Book book : storeBooks.values()) {
                if (paid.contains(book.info.get("bookId"))) {
                    owned.add(book.info);
                }
            }
            json(ex, 200, "{\"books\":" + array(owned) + ",\"nextUrl\":null,\"fp\":" + quote(String.valueOf(owned.size())) + "}");
        } else if (path.equals("/epubapi/my/bookshelf/delivery")) {
            json(ex, 200, "{\"execDate\":" + quote(now) + ",\"nextUrl\":null,\"skins\":[]}");
        } else if (path.equals("/epubapi/my/bookshelfset/list")) {
            json(ex, 200, array(shelfSets.values()));
        } else if (path.equals("/epubapi/my/bookshelfset/transaction/begin") && params.get("entries") != null) {
            String setId = String.valueOf(shelfSets.size() + transactions.size() + 1);
            String tranId = UUID.randomUUID().toString();
            transactions.put(tranId, setId);
            transactionBooks.put(tranId, params.get("entries"));
            json(ex, 200, "{\"setId\":" + quote(setId) + ",\"tranId\":" + quote(tranId)
                    + ",\"setName\":" + quote("bookshelf set " + setId) + "}");
        } else if (path.equals("/epubapi/my/bookshelfset/transaction/commit") && params.get("setId") != null) {
            if (!params.get("setId").equals(transactions.remove(params.get("tranId")))) {
                json(ex, 409, "{\"error\":\"no such bookshelf set transaction\"}");
                return true;
            }
            Map<String, String> set = new LinkedHashMap<String, String>();
            for (String key : new String[] {"setId", "setName", "bookshelfsort"}) {
                set.put(key, params.get(key));
            }
            set.put("setUpdateTime", now);
            set.put("books", transactionBooks.remove(params.get("tranId")));
            shelfSets.put(params.get("setId"), set);
            json(ex, 200, "{\"setUpdateTime\":" + quote(now) + "}");
        } else if (path.equals("/epubapi/my/readingstate/list")) {
            json(ex, 200, "{\"readingStates\":" + array(readingStates.values()) + ",\"nextUrl\":null,\"revision\":" + revision + "}");
        } else if (path.startsWith("/epubapi/my/readingstate/") && part.length == 5) {
            // the device sends its bookmark with its time: the newer one is kept, the kept state answered
            Map<String, String> state = readingStates.get(part[4]);
            String sent = params.get("lastReadDate");
            if (sent != null && (state == null || java.time.OffsetDateTime.parse(sent).isAfter(java.time.OffsetDateTime.parse(state.get("lastReadDate"))))) {
                state = state == null ? new LinkedHashMap<String, String>() : state;
                state.put("bookId", part[4]);
                state.put("bookmark", params.get("bookmark"));
                state.put("lastReadDate", sent);
                readingStates.put(part[4], state);
                revision++;
            }
            json(ex, state == null ? 404 : 200, state == null ? "{\"error\":\"no reading state\"}" : object(state));
        } else if (path.startsWith("/epubapi/my/book/") && part.length == 6 && storeBooks.containsKey(part[4])) {
            // license: the book's descriptor (DownloadResult keys); content: its file; unpaid books answer 402
            Book book = storeBooks.get(part[4]);
            if (!paid.contains(part[4])) {
                json(ex, 402, "{\"error\":\"unpaid\",\"bookId\":" + quote(part[4]) + "}");
            } else if (part[5].equals("license")) {
                // licensed to the signed-in account (its session header), else to the one account a test added
                String user = sessions.get(ex.getRequestHeaders().getFirst("X-Session-Id"));
                user = user != null ? user : accounts.isEmpty() ? "reader" : accounts.keySet().iterator().next();
                String[] key = keys.containsKey(part[4]) ? keys.get(part[4]) : new String[] {"", ""};
                json(ex, 200, "{\"book_id\":" + quote(part[4]) + ",\"ok\":true,\"state\":5,\"flags\":0,"
                        + "\"content\":" + quote(part[4] + ".epub") + ",\"resources\":false,"
                        + "\"product_id\":" + quote(key[0]) + ",\"key\":" + quote(wrap(user, key[1])) + ",\"user\":{\"id\":\""
                        + memberId(user) + "\",\"name\":" + quote(user) + "}}");
            } else if (part[5].equals("content")) {
                send(ex, 200, "application/epub+zip", book.file);
            } else {
                return false;
            }
        } else if (path.startsWith("/epubapi/series/books/") || path.startsWith("/epubapi/books/related/")) {
            // the next volumes of the book's series, or the books of the other series: store items (BookInfo keys)
            Book of = storeBooks.get(part[4]);
            if (of == null) {
                json(ex, 404, "{\"message\":\"no such book\"}");
                return true;
            }
            List<Map<String, String>> items = new ArrayList<Map<String, String>>();
            for (Book book : storeBooks.values()) {
                boolean sameSeries = book.info.get("series").equals(of.info.get("series"));
                if (part[2].equals("series") ? sameSeries && Integer.parseInt(book.info.get("volume")) > Integer.parseInt(of.info.get("volume")) : !sameSeries) {
                    items.add(book.info);
                }
            }
            json(ex, 200, array(items));
        } else if (path.equals("/epubapi/book/detail")) {
            Book book = storeBooks.get(params.get("bookId"));
            String found = book == null ? "{\"result\":\"NOT_FOUND\",\"status\":\"NOT_FOUND\",\"message\":\"no such book\"}" : object(book.info);
            json(ex, 200, book == null ? found : found.substring(0, found.length() - 1) + ",\"result\":\"SUCCESS\"}");
        } else if (path.equals("/epubapi/my/skin/delivered")) {
            json(ex, 200, "{\"results\":[{\"skinId\":" + quote(params.get("skinId")) + ",\"result\":\"SUCCESS\"}]}");
        } else if (path.startsWith("/epubapi/error/report/")) {
            reports.add(path.substring("/epubapi/error/report/".length()));
            json(ex, 200, "{}");
        } else {
            return false;
        }
        return true;
    }

    // ---- portalcore: sign-in, session, tokens, device registration, notices, share records, time,
    // ---- app version, web pages

    private final Set<String> endedSessions = new HashSet<String>();
    private final Map<String, String> deviceCodes = new HashMap<String, String>();
    private final Set<String> reservedDevices = new HashSet<String>();
    private final List<Map<String, String>> shareRecords = new ArrayList<Map<String, String>>();
    private final List<Map<String, String>> sharePosts = new ArrayList<Map<String, String>>();
    private String[] notice;
    private String[] appVersions;

    /** The notice the app's notice file answers (InformationMessageLoader), shown once per version. */
    public synchronized void setNotice(String message, int version) {
        notice = new String[] {message, String.valueOf(version)};
    }

    /** The app versions the store asks for (VersionInfoApi): the oldest one that may run, the latest. */
    public synchronized void setAppVersions(String required, String latest) {
        appVersions = new String[] {required, latest};
    }

    /** The share records posted (ReservePoster), each as its form fields. */
    public synchronized List<Map<String, String>> shareRecords() {
        return new ArrayList<Map<String, String>>(shareRecords);
    }

    /** The share texts posted (PostRequest), each as its form fields. */
    public synchronized List<Map<String, String>> sharePosts() {
        return new ArrayList<Map<String, String>>(sharePosts);
    }

    private boolean answerCore(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        String method = ex.getRequestMethod();
        // a retried request carries its session header again: the last one counts
        List<String> session = ex.getRequestHeaders().getOrDefault("X-Session-Id", Collections.<String>emptyList());
        if (path.startsWith("/epubapi/my/") && !session.isEmpty() && endedSessions.contains(session.get(session.size() - 1))) {
            json(ex, 401, "{\"result\":\"SESSION_EXPIRED\"}");
        } else if (path.startsWith("/epubapi/auth/")) {
            answerAuth(ex, path, params);
        } else if (path.equals("/epubapi/device/acode") && params.get("cmid") != null) {
            if (!deviceCodes.containsKey(params.get("cmid"))) {
                deviceCodes.put(params.get("cmid"), String.valueOf(deviceCodes.size() + 1));
            }
            json(ex, 200, "{\"acode\":" + quote(deviceCodes.get(params.get("cmid"))) + "}");
        } else if (path.startsWith("/epubapi/device/reservation")) {
            boolean signedIn = accessTokens.containsKey(params.get("token")) || sessions.containsKey(params.get("sessionId"));
            // ProgressRequest names its encrypted device value "progress"
            String device = params.containsKey("deviceId") ? params.get("deviceId") : params.get("progress");
            if (!signedIn || device == null) {
                json(ex, 401, "{\"result\":\"AUTH_ERROR\"}");
            } else if (path.endsWith("/status")) {
                json(ex, 200, "{\"reserved\":" + quote(String.valueOf(reservedDevices.contains(device)))
                        + ",\"deviceName\":" + quote("device " + device.hashCode()) + "}");
            } else {
                reservedDevices.add(device);
                json(ex, 200, "{\"valid\":true}");
            }
        } else if (path.equals("/epubapi/records")) {
            // RecordSyncer asks without an account: the store holds no records for it
            json(ex, 200, "[]");
        } else if (path.equals("/epubapi/time")) {
            json(ex, 200, "{\"time\":" + quote(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", java.util.Locale.US) {
                { setTimeZone(java.util.TimeZone.getTimeZone("UTC")); }
            }.format(new Date())) + "}");
        } else if (path.equals("/epubapi/app/version") && appVersions != null) {
            json(ex, 200, "{\"requiredVersion\":" + quote(appVersions[0]) + ",\"latestVersion\":" + quote(appVersions[1]) + "}");
        } else if (path.equals("/information/message.json") && notice != null) {
            json(ex, 200, "{\"maintenance\":{\"default\":{\"message\":" + quote(notice[0]) + ",\"version\":" + quote(notice[1])
                    + ",\"showOnce\":1}}}");
        } else if (path.equals("/reserve/share") && method.equals("POST")) {
            shareRecords.add(params);
            json(ex, 200, "{\"result\":\"SUCCESS\"}");
        } else if (path.startsWith("/epubapi/my/share/") && method.equals("POST")) {
            boolean signedIn = accessTokens.containsKey(path.substring(18));
            if (signedIn) {
                sharePosts.add(params);
            }
            json(ex, signedIn ? 200 : 401, "{\"result\":" + (signedIn ? "\"SUCCESS\"}" : "\"AUTH_ERROR\"}"));
        } else if (method.equals("GET") && (path.startsWith("/store/") || path.startsWith("/help/") || path.startsWith("/mypage"))) {
            String title = path.startsWith("/mypage") ? "My Page" : path;
            send(ex, 200, "text/html; charset=UTF-8", ("<html><head><title>" + title + "</title></head><body><h1>" + title
                    + "</h1><p>" + params + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        } else {
            return false;
        }
        return true;
    }

    /** Ends every session id issued so far (as a server-side expiry): requests with one answer 401 until renewed. */
    public synchronized void expireSessions() {
        endedSessions.addAll(sessions.keySet());
        sessions.clear();
    }

    private void answerAuth(HttpExchange ex, String path, Map<String, String> params) throws IOException {
        if (path.equals("/epubapi/auth/login")) {
            String loginId = params.get("loginId");
            String password = accounts.get(loginId);
            boolean known = password != null && password.equals(params.get("password"));
            if (known) {
                publicKeys.put(loginId, params.get("publicKey"));
            }
            // the member's id (the one the licence names) and status (1: a member)
            json(ex, 200, known ? "{\"result\":\"SUCCESS\",\"userId\":" + memberId(loginId) + ",\"userStatus\":1,"
                    + tokens(loginId).substring(1) : "{\"result\":\"AUTH_ERROR\"}");
        } else if (path.startsWith("/epubapi/auth/session/")) {
            json(ex, 200, "{\"valid\":" + accessTokens.containsKey(path.substring(22)) + "}");
        } else if (path.equals("/epubapi/auth/token") && "refreshToken".equals(params.get("grantType"))
                && accessTokens.containsKey(params.get("accessToken"))) {
            json(ex, 200, tokens(accessTokens.remove(params.get("accessToken"))));
        } else {
            json(ex, 401, "{\"result\":\"AUTH_ERROR\"}");
        }
    }

    private static String rfc3339(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private static String array(Iterable<Map<String, String>> objects) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> o : objects) {
            sb.append(sb.length() > 1 ? "," : "").append(object(o));
        }
        return sb.append("]").toString();
    }

    // ---- end portalcontent


    /** A new session id, access and refresh token for the account. */
    private String tokens(String loginId) {
        String session = UUID.randomUUID().toString();
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        sessions.put(session, loginId);
        accessTokens.put(access, loginId);
        refreshTokens.put(refresh, loginId);
        return "{\"sessionId\":" + quote(session) + ",\"accessToken\":" + quote(access) + ",\"refreshToken\":" + quote(refresh)
                + ",\"expiresIn\":3600}";
    }

    private static String object(Map<String, String> map) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append(quote(e.getKey())).append(':').append(quote(e.getValue()));
        }
        return sb.append('}').toString();
    }

    private static String quote(String s) {
        if (s == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> map = new HashMap<String, String>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "application/json; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) {
        System.out.println(start().url());
    }
}
