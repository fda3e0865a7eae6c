/*
 * Serializes the entries held in an EpubStore, together with file names from an EpubDatabase2,
 * into an XML string and posts it as one request parameter. submitSnapshot drives the flow.
 * buildXml walks the entries and each entry's file names, then all file names, then the shared-ID
 * file names, and a Transformer writes the DOM out as text. A build failure ends the call with
 * INTERNAL_ERROR before any request is made. handleResponse judges a reply by HTTP status alone.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

import android.content.Context;

import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.galnorex.kreader.android.epub.mypage.jp.galnorex.kreader.android.epub.ApiException;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.DatabaseIds;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubDatabase2;
import jp.galnorex.kreader.android.epub.database.jp.galnorex.kreader.android.epub.EpubStore;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.StringDecryptor;
import jp.galnorex.kreader.android.epub.jp.galnorex.kreader.android.epub.SubstringDecryptor;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.AppLog;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * XMLスナップショットリクエスト送信。
 */
public class XmlSnapshotRequest extends BaseRequest {

    /** Context。 */
    private final Context context;

    /** エントリー情報。 */
    private final EpubStore database;

    /** ファイル名情報。 */
    private final EpubDatabase2 preferences;

    /**
     * コンストラクタ。
     * 
     * @param context
     *            Context。
     * @param database
     *            エントリー情報。
     * @param preferences
     *            ファイル名情報。
     */
    public XmlSnapshotRequest(Context context, EpubStore database, EpubDatabase2 preferences) {
        // All three references are queried on each buildXml call rather than at construction, so
        // each snapshot reflects their contents when it is built.
        this.context = context;
        this.database = database;
        this.preferences = preferences;
    }

    /**
     * スナップショット送信。
     * 
     * @return リクエスト結果。
     * @throws ApiException
     *             通信エラー。
     */
    public ApiResult.ResultCode submitSnapshot() throws ApiException {

        // Declared outside the try so the parameter map below can use it; that code is reached
        // only after buildXml succeeded.
        String xml = null;
        try {
            xml = buildXml();

            if (AppLog.DEBUG) {
                AppLog.logInfo(SubstringDecryptor.substring(6, "") + xml);
            }

        } catch (Exception e) {
            // Any failure while building or serializing the XML, including an unsupported charset
            // during URL encoding, returns INTERNAL_ERROR and sends nothing.
            return ApiResult.ResultCode.INTERNAL_ERROR;
        }

        // endpoint
        String endpoint = ApiResult.buildUrl(SubstringDecryptor.substring(84, "{0&\":8*2s0'p3/#37-)3"));

        // parameters
        Map<String, String> parameters = new HashMap<String, String>();
        // One fixed pair plus the serialized XML under its own key; a HashMap gives no defined
        // iteration order for the two pairs.
        parameters.put(SubstringDecryptor.substring(5, "ciueh~"), SubstringDecryptor.substring(5, "}kk"));
        parameters.put(SubstringDecryptor.substring(6, "~jd"), xml);

        // Uses the inherited send with this instance's context; unlike the static request classes,
        // the endpoint is rebuilt on every call.
        return send(endpoint, parameters, context);
    }

    /**
     * XML作成。
     * 
     * @return XMLデータ。
     * @throws Exception
     *             XMLの作成失敗時。
     */
    private final String buildXml() throws Exception {
        
        // Document
        Document document = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().getDOMImplementation()
                .createDocument("", StringDecryptor.regionMatches("!=5%%?7-", 82), null);

        Element root = document.getDocumentElement();
        root.setAttribute(SubstringDecryptor.substring(1887, ")%31*++"), SubstringDecryptor.substring(-28, "u"));
        root.setAttribute(SubstringDecryptor.substring(166, "bb~`in"), "");

        // -- エントリーを列挙
        Element entries = document.createElement(StringDecryptor.regionMatches("r~}xg}s{n|i", 144));
        int index = 0;
        // index counts entries across the whole list from 0, and the post-increment writes the
        // current value before advancing, so entries get 0, 1, 2 in iteration order.
        for (EpubStore.Slot slot : database.getEntries()) {

            Element entry = document.createElement(StringDecryptor.regionMatches("4872)3918", -42));
            // URLEncoder.encode with the given charset name throws UnsupportedEncodingException if
            // the name is unsupported, which submitSnapshot turns into INTERNAL_ERROR.
            String id = isUrlEncodingAvailable() ? URLEncoder.encode(slot.value, SubstringDecryptor.substring(5, "pra%1")) : slot.value;
            entry.setAttribute(SubstringDecryptor.substring(-5, "5=0;"), id);
            entry.setAttribute(SubstringDecryptor.substring(73, "&8/)?"), String.valueOf(index++));
            // The value comes from a second lookup keyed by the slot's key, while the id attribute
            // uses the slot's value.
            entry.setAttribute(StringDecryptor.regionMatches("jqrr", 153),
                    database.getValueById(slot.key));

            // エントリーのファイル名
            int i = 0;
            // i restarts at 0 for each entry: entry A with files x and y, followed by entry B with
            // file z, gives x index 0, y index 1 and z index 0.
            for (String path : preferences.getFileNames(slot.key)) {

                Element fileElement = document.createElement(StringDecryptor.regionMatches("dhgb", 6));
                fileElement.setAttribute(SubstringDecryptor.substring(71, ".,"), path);
                fileElement.setAttribute(StringDecryptor.regionMatches("lvacu", 3), String.valueOf(i++));
                entry.appendChild(fileElement);
            }

            // Each entry is attached only after all of its file children are in place.
            entries.appendChild(entry);
        }
        // Root children follow this order: entries first, then all file names, then shared file
        // names.
        root.appendChild(entries);

        // -- 全ファイル名
        Element allFiles = document.createElement(StringDecryptor.regionMatches("%'&!8", 71));
        int allIndex = 0;
        // allIndex runs over every file name as one sequence, independent of the per-entry
        // numbering above.
        for (String path : preferences.getAllFileNames()) {
            Element fileElement = document.createElement(SubstringDecryptor.substring(6, "dhgb"));
            fileElement.setAttribute(SubstringDecryptor.substring(-91, "lb"), path);
            fileElement.setAttribute(StringDecryptor.regionMatches(",6!#5", -29), String.valueOf(allIndex++));
            allFiles.appendChild(fileElement);
        }
        root.appendChild(allFiles);

        // -- 共有IDのファイル名
        Element sharedFiles = document.createElement(SubstringDecryptor.substring(4, "qkgt{`meii"));
        int sharedIndex = 0;
        // Same element layout as the per-entry files, but listed for the shared ID and numbered
        // from 0 on their own.
        for (String path : preferences.getFileNames(DatabaseIds.SHARED_ID)) {
            Element fileElement = document.createElement(SubstringDecryptor.substring(93, "?10+"));
            fileElement.setAttribute(StringDecryptor.regionMatches("!-", 72), path);
            fileElement.setAttribute(SubstringDecryptor.substring(3, "lvacu"), String.valueOf(sharedIndex++));
            sharedFiles.appendChild(fileElement);
        }
        root.appendChild(sharedFiles);

        // transformer
        StringWriter stringWriter = new StringWriter();
        // newTransformer with no stylesheet gives an identity transform, so the DOM is written out
        // as built, apart from the two output properties set below.
        Transformer transformer = TransformerFactory.newInstance()
                .newTransformer();
        transformer.setOutputProperty(SubstringDecryptor.substring(867, "&*&)#!'-"), SubstringDecryptor.substring(1653, " \"1ua"));
        transformer.setOutputProperty(
                SubstringDecryptor.substring(74, "#%(( ;"),
                StringDecryptor.regionMatches("xx", 54));

        // The whole document is serialized into the StringWriter before its text is returned.
        transformer.transform(new DOMSource(document), new StreamResult(stringWriter));

        return stringWriter.toString();
    }

    /** IDをURLエンコードするかどうか。 */
    public static boolean isUrlEncodingAvailable() {
        boolean available = false;
        try {
            // Sets the flag only when the parsed integer is greater than 1; a
            // NumberFormatException leaves it false.
            if (1 < Integer.parseInt("")) {
                available = true;
            }
        } catch (NumberFormatException e) {

        }
        return available;
    }

    @Override
    public ApiResult.ResultCode handleResponse(HttpResponse response, Object... parameters) throws ApiException {

        try {
            // Only status 200 counts as SUCCESS; any other code, such as 201 or 204, gives
            // HTTP_ERROR, and the body is never read.
            int status_code = response.getStatusLine().getStatusCode();
            if (status_code != HttpStatus.SC_OK) {
                return ApiResult.ResultCode.HTTP_ERROR;
            }

            return ApiResult.ResultCode.SUCCESS;

        } catch (NetworkException e) {

            // On NetworkException the result is null, not a result code.
            return null;
        }

    }
}
