package jp.galnorex.kreader.android.epub.viewer.epub.epubviewer;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.widget.EditText;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

import jp.cdjapan.ebook.android.R;
import jp.galnorex.kreader.android.epub.bookshelf.jp.galnorex.kreader.android.epub.LoginActivity;
import jp.galnorex.kreader.android.epub.zookeeper.jp.galnorex.kreader.android.epub.CryptoUtil;
import jp.galnorex.kreader.stubs.StoreServer;

/**
 * The small books of the viewer tests: a reflowable novel (3 chapters, nav and NCX) and a
 * fixed-layout comic (3 PNG pages, right to left), as plain EPUB files or DRM-encrypted the way
 * EncryptedEntryReader reads them; the intents that open them in PageViewActivity; a sign-in.
 */
public final class TestBooks {
    public static final String[] CHAPTER_TITLES = {"One", "Two", "Three"};

    private TestBooks() {
    }

    /**
     * Robolectric's createPipe is a plain file: a reader can meet its end before the writer's data
     * (OCFContentProvider serves the book's files through a pipe, with their length). Here the stream
     * of such a descriptor waits, as a pipe's does, until its length is read (at most 5 s).
     * Use with @Config(shadows = TestBooks.PipeRead.class).
     */
    @Implements(AssetFileDescriptor.class)
    public static class PipeRead {
        @RealObject
        private AssetFileDescriptor real;

        @Implementation
        protected FileInputStream createInputStream() throws IOException {
            // An unknown length (negative) or a non-zero offset is not the pipe case handled here,
            // so the original stream is used.
            final long length = real.getLength();
            if (length < 0 || real.getStartOffset() != 0) {
                return reflector(Original.class, real).createInputStream();
            }
            // AutoCloseInputStream closes the descriptor when the stream is closed.
            return new ParcelFileDescriptor.AutoCloseInputStream(real.getParcelFileDescriptor()) {
                private long position;

                @Override
                public int read() throws IOException {
                    byte[] one = new byte[1];
                    // Masked to 0..255, so a data byte 0xff is not mistaken for end of stream
                    // (-1).
                    return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
                }

                @Override
                public int read(byte[] b, int off, int len) throws IOException {
                    int n = -1;
                    // Retries every 5 ms while nothing arrives and bytes remain, at most 1000
                    // times (5 s). Once position reaches length, the loop is skipped and -1 is
                    // returned.
                    for (int i = 0; n <= 0 && position < length && i < 1000; i++) {
                        // Asks for no more than the bytes left, so it never reads past the
                        // declared length.
                        n = super.read(b, off, (int) Math.min(len, length - position));
                        if (n <= 0) {
                            try {
                                Thread.sleep(5);
                            } catch (InterruptedException e) {
                                throw new java.io.InterruptedIOException();
                            }
                        }
                    }
                    // Math.max keeps a -1 returned after a timeout from moving position back.
                    position += Math.max(n, 0);
                    return n;
                }
            };
        }

        @ForType(AssetFileDescriptor.class)
        interface Original {
            @Direct
            FileInputStream createInputStream();
        }
    }

    /**
     * Every chapter has an audio element for ../a.mp3, i.e. OEBPS/a.mp3, which the audio test
     * resolves from chapter 1.
     */
    public static File novel(File dir) throws IOException {
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder(), nav = new StringBuilder(),
                ncx = new StringBuilder();
        // open writes the mimetype and container entries first.
        ZipOutputStream zip = open(new File(dir, "novel.epub"));
        for (int i = 1; i <= CHAPTER_TITLES.length; i++) {
            String title = CHAPTER_TITLES[i - 1];
            // The manifest ids c1..c3 are what the CFI "[c1]" in ReaderJobTest names.
            manifest.append("<item id='c").append(i).append("' href='text/c").append(i)
                    .append(".xhtml' media-type='application/xhtml+xml'/>");
            spine.append("<itemref idref='c").append(i).append("'/>");
            nav.append("<li><a href='text/c").append(i).append(".xhtml'>").append(title).append("</a></li>");
            ncx.append("<navPoint id='n").append(i).append("' playOrder='").append(i).append("'><navLabel><text>")
                    .append(title).append("</text></navLabel><content src='text/c").append(i).append(".xhtml'/></navPoint>");
            put(zip, "OEBPS/text/c" + i + ".xhtml", xhtml(title, "<h1>" + title + "</h1><p>Chapter " + i
                    + " of the test novel.</p><audio src='../a.mp3' controls='controls'/>"));
        }
        put(zip, "OEBPS/nav.xhtml", xhtml("Contents", "<nav epub:type='toc'><ol>" + nav + "</ol></nav>"));
        put(zip, "OEBPS/toc.ncx", "<ncx xmlns='http://www.daisy.org/z3986/2005/ncx/' version='2005-1'><navMap>"
                + ncx + "</navMap></ncx>");
        // The file holds three bytes. The tests register its duration with ShadowMediaPlayer
        // rather than decoding it.
        put(zip, "OEBPS/a.mp3", "ID3");
        manifest.append("<item id='nav' href='nav.xhtml' properties='nav' media-type='application/xhtml+xml'/>")
                .append("<item id='ncx' href='toc.ncx' media-type='application/x-dtbncx+xml'/>")
                .append("<item id='a' href='a.mp3' media-type='audio/mpeg'/>");
        opf(zip, "Test Novel", "", manifest, "<spine toc='ncx'>" + spine + "</spine>");
        zip.close();
        return new File(dir, "novel.epub");
    }

    public static File comic(File dir) throws IOException {
        StringBuilder manifest = new StringBuilder(), spine = new StringBuilder();
        ZipOutputStream zip = open(new File(dir, "comic.epub"));
        // Odd pages are right spreads and even pages left: p1 right, p2 left, p3 right.
        for (int i = 1; i <= 3; i++) {
            manifest.append("<item id='p").append(i).append("' href='p").append(i)
                    .append(".png' media-type='image/png'/>");
            spine.append("<itemref idref='p").append(i).append("' properties='page-spread-")
                    .append(i % 2 == 1 ? "right" : "left").append("'/>");
            BufferedImage image = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
            // One white pixel at (i, i) makes each page's image different.
            image.setRGB(i, i, 0xffffff);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            zip.putNextEntry(new ZipEntry("OEBPS/p" + i + ".png"));
            zip.write(png.toByteArray());
        }
        manifest.append("<item id='nav' href='nav.xhtml' properties='nav' media-type='application/xhtml+xml'/>");
        put(zip, "OEBPS/nav.xhtml", xhtml("Contents", "<nav epub:type='toc'><ol><li><a href='p1.png'>Cover</a></li></ol></nav>"));
        // pre-paginated makes the book fixed-layout; the spine's rtl sets the right-to-left
        // direction the comic test checks.
        opf(zip, "Test Comic", "<meta property='rendition:layout'>pre-paginated</meta>"
                + "<meta property='rendition:spread'>landscape</meta>", manifest,
                "<spine page-progression-direction='rtl'>" + spine + "</spine>");
        zip.close();
        return new File(dir, "comic.epub");
    }

    /**
     * Runs the main looper, its clock going on with the real one (the engine works on its own threads
     * too), until the condition holds, at most 20 s.
     */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 400 rounds of 50 ms, i.e. 20 s. The looper clock moves 50 ms per round so
        // delayed posts run too. A timeout does not fail; callers assert after.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        // One more idle runs whatever the last state change posted.
        ShadowLooper.idleMainLooper();
    }

    /** Starts the reader and waits until its first page is rendered. */
    public static ActivityController<PageViewActivity> open(Intent intent) throws InterruptedException {
        ActivityController<PageViewActivity> controller = Robolectric.buildActivity(PageViewActivity.class, intent).setup();
        final BookView view = controller.get().getBookView();
        // Integer.MIN_VALUE is taken here as meaning no page has been shown yet.
        idleUntil(() -> view != null && view.getCurrentPageNo() != Integer.MIN_VALUE && !isLoading(view));
        return controller;
    }

    public static boolean isLoading(BookView view) {
        return view.isComic() ? view.getComicView().isLoading() : view.getNovelView().isLoading();
    }

    /** The intent EpubBook.openBook starts the reader with, for a book without DRM. */
    public static Intent intent(Context context, File book, String bookId) {
        return new Intent(context, PageViewActivity.class).setData(Uri.fromFile(book))
                .putExtra(PageViewActivity.EXTRA_BOOK_ID, bookId)
                .putExtra(PageViewActivity.EXTRA_HAS_VIEWER_OPTIONS, false);
    }

    /** The content key of the DRM books: the store is given it plain (putKey) and wraps it for the device. */
    public static final byte[] CONTENT_KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);

    /** A DRM book: the book encrypted with CONTENT_KEY and the product id as password. */
    public static File drmBook(File book, String productId) throws Exception {
        // Writes drm-<name> next to the plain book, using the product id as the password.
        return encrypt(book, new File(book.getParentFile(), "drm-" + book.getName()), productId, CONTENT_KEY);
    }

    /**
     * Adds the account "reader" to the store and signs in with it through the login screen, as a user
     * does (LoginJobTest): the fields typed in, the button tapped; the bookshelves it starts are taken.
     */
    public static void signIn(StoreServer server) throws InterruptedException {
        server.addAccount("reader", "secret");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.LoginUserIdEdit)).setText("reader");
        ((EditText) login.findViewById(R.id.LoginPasswordEdit)).setText("secret");
        login.findViewById(R.id.LoginButton).performClick();
        // The login finishes only after the store's answer arrives on another thread.
        idleUntil(() -> login.isFinishing());
        // Takes the bookshelf the login started, so a later getNextStartedActivity in a test gets
        // its own activity.
        Shadows.shadowOf(login).getNextStartedActivity();
    }

    /** Each entry becomes one leading byte, then its content password-encrypted (CryptoUtil) and XOR-ed with the key. */
    public static File encrypt(File epub, File out, String password, byte[] key) throws Exception {
        ZipFile in = new ZipFile(epub);
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out));
        // One salt, derived from the password, is used for every entry of the book.
        byte[] salt = CryptoUtil.hashSalt(password);
        for (Enumeration<? extends ZipEntry> e = in.entries(); e.hasMoreElements(); ) {
            ZipEntry entry = e.nextElement();
            byte[] data = CryptoUtil.encrypt(read(in.getInputStream(entry)),
                    CryptoUtil.encryptHolder(password.toCharArray(), salt), salt);
            for (int i = 0; i < data.length; i++) {
                // The key repeats over the data: byte i is XOR-ed with key[i % key.length], so
                // with the 16-byte CONTENT_KEY byte 17 uses key[1].
                data[i] ^= key[i % key.length];
            }
            zip.putNextEntry(new ZipEntry(entry.getName()));
            // Each entry starts with the single byte 1, followed by the encrypted data.
            zip.write(1);
            zip.write(data);
        }
        in.close();
        zip.close();
        return out;
    }

    private static ZipOutputStream open(File file) throws IOException {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        // mimetype must be the first entry of an EPUB container, so it is written before anything
        // else.
        put(zip, "mimetype", "application/epub+zip");
        put(zip, "META-INF/container.xml", "<container xmlns='urn:oasis:names:tc:opendocument:xmlns:container' "
                + "version='1.0'><rootfiles><rootfile full-path='OEBPS/book.opf' "
                + "media-type='application/oebps-package+xml'/></rootfiles></container>");
        return zip;
    }

    private static void opf(ZipOutputStream zip, String title, String meta, CharSequence manifest, String spine)
            throws IOException {
        // unique-identifier='id' must match the id of dc:identifier.
        put(zip, "OEBPS/book.opf", "<package xmlns='http://www.idpf.org/2007/opf' version='3.0' unique-identifier='id'>"
                + "<metadata xmlns:dc='http://purl.org/dc/elements/1.1/'><dc:identifier id='id'>test</dc:identifier>"
                + "<dc:title>" + title + "</dc:title><dc:creator>Tester</dc:creator><dc:language>en</dc:language>"
                + "<dc:date>2015-04-01</dc:date>" + meta + "</metadata><manifest>" + manifest + "</manifest>" + spine
                + "</package>");
    }

    private static String xhtml(String title, String body) {
        // The epub namespace is declared so that epub:type='toc' in the nav parses.
        return "<?xml version='1.0' encoding='UTF-8'?><html xmlns='http://www.w3.org/1999/xhtml' "
                + "xmlns:epub='http://www.idpf.org/2007/ops'><head><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private static void put(ZipOutputStream zip, String name, String text) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
