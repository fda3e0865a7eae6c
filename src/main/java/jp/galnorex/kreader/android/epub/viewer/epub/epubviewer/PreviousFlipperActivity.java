package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.BookInfo;
import jp.galnorex.kreader.android.epub.portal.value.jp.galnorex.kreader.android.epub.ViewerOptions;
import jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub.CoverImageLoader;
import jp.galnorex.kreader.android.epub.widget.HeaderView;
import jp.cdjapan.ebook.android.R;

/**
 * The preview (trial read) of a book from its detail: the cover, then the store's preview pages.
 * A page number given in the link's query is kept in viewerOptions, where the reader opens the book.
 */
public class PreviousFlipperActivity extends Activity {
    public static final String EXTRA_BOOK_ID = "previewBookId";
    public static final String EXTRA_BOOKSHELF_KEY = "previewBookshelfKey";
    public static final String EXTRA_DETAIL_JSON = "previewDetailJson";
    public static final String EXTRA_PRODUCT_ID = "previewProductId";
    public static final String EXTRA_COVER_URL = "previewCoverUrl";
    public static final String EXTRA_QUERY_VALUE = "previewQueryValue";

    /**
     * This is static and reset on every create, so the last preview opened decides it.
     */
    public static ViewerOptions viewerOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.previous_flipper);
        ((HeaderView) findViewById(R.id.headerView1)).setTitle(R.string.PREVIEW_ACTIVITY_TITLE);

        String query = getIntent().getStringExtra(EXTRA_QUERY_VALUE);
        // The query counts as a page only when it is non-empty and all digits. Otherwise this is
        // set to null, so options left by an earlier preview do not carry over.
        viewerOptions = !TextUtils.isEmpty(query) && TextUtils.isDigitsOnly(query)
                ? new ViewerOptions(Integer.parseInt(query), 0, 0, 0, 0) : null;

        ImageView cover = (ImageView) findViewById(R.id.previewCover);
        String coverUrl = getIntent().getStringExtra(EXTRA_COVER_URL);
        if (!TextUtils.isEmpty(coverUrl)) {
            // The cover is loaded at the view's layout size.
            CoverImageLoader.load(coverUrl, cover, this,
                    new Rect(0, 0, cover.getLayoutParams().width, cover.getLayoutParams().height), false, false);
        }

        String previewUrl = null;
        String detail = getIntent().getStringExtra(EXTRA_DETAIL_JSON);
        if (detail != null) {
            // A detail that is not valid JSON just means there is no preview URL, and the web view
            // stays blank.
            try {
                previewUrl = new BookInfo(new JSONObject(detail)).getPreviewUrl();
            } catch (JSONException e) {
                previewUrl = null;
            }
        }
        WebView pages = (WebView) findViewById(R.id.previewWebView);
        // With a client set, links followed in the preview load in this view instead of a browser.
        pages.setWebViewClient(new WebViewClient());
        if (!TextUtils.isEmpty(previewUrl)) {
            pages.loadUrl(previewUrl);
        }
    }
}
