package com.talbeza.util.epub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import jp.galnorex.kreader.android.epub.viewer.epub.epubviewer.TestBooks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The EPUB container, package document and navigation as the reader reads them (TestBooks' books). */
public class EPUBContainerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void novelPackageAndNavigation() throws IOException {
        EPUBPublication epub = new ZipOCFContainer(TestBooks.novel(tmp.getRoot())).getEPUBPublication();
        assertEquals("Test Novel", epub.getDefaultTitle());
        assertArrayEquals(new String[] {"Tester"}, epub.getCreators());
        // The package directory, with a trailing slash.
        assertEquals("OEBPS/", epub.getPath());
        EPUBPublication.SpineItemRef[] spine = epub.getSpineList();
        assertEquals(3, spine.length);
        // Item paths are given from the container root, so they carry the package directory.
        assertEquals("OEBPS/text/c2.xhtml", spine[1].getFallbackChain()[0].getPath());
        // CFI steps of spine items: /2, /4, /6...
        assertEquals(4, spine[1].getCFIIndex());
        assertEquals(SpreadLayoutSpec.RenditionLayout.UNDEFINED, spine[0].getSpreadLayoutSpec().getRenditionLayout());
        EPUBPublication.NavigationItem[] toc = epub.getNavigationList(EPUBPublication.NAVIGATION_TYPE_TOC).getItems();
        assertEquals(3, toc.length);
        assertEquals("Three", toc[2].getCaption());
        assertEquals("OEBPS/text/c3.xhtml", toc[2].getPath());
        EPUBPublication.NavPoint[] ncx = epub.getNavPoints();
        // Play order counts from 1, so the second point has 2.
        assertEquals(2, ncx[1].getPlayOrder());
        assertEquals("Two", ncx[1].getDefaultLabel());
    }

    @Test
    public void comicSpreadsRightToLeft() throws IOException {
        EPUBPublication epub = new ZipOCFContainer(TestBooks.comic(tmp.getRoot())).getEPUBPublication();
        assertEquals(PageProgressionDirection.RIGHT_TO_LEFT, epub.getPageProgressionDirection());
        SpreadLayoutSpec first = epub.getSpineList()[0].getSpreadLayoutSpec();
        // The package-wide layout, as set for the whole book.
        assertEquals(SpreadLayoutSpec.RenditionLayout.PREPAGINATED, first.getGlobalRenditionLayout());
        assertEquals(SpreadLayoutSpec.PageSide.RIGHT, first.getPageSide());
        assertEquals(SpreadLayoutSpec.PageSide.LEFT, epub.getSpineList()[1].getSpreadLayoutSpec().getPageSide());
        // rendition:spread landscape: facing pages in landscape only
        assertTrue(first.isSpread(false));
        assertTrue(!first.isSpread(true));
    }

    @Test
    public void containerWithoutRootfileIsNoBook() throws IOException {
        File file = tmp.newFile("empty.epub");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        zip.putNextEntry(new ZipEntry("META-INF/container.xml"));
        // A container element with no rootfiles, so there is no package document to find.
        zip.write("<container xmlns='urn:oasis:names:tc:opendocument:xmlns:container'/>".getBytes("UTF-8"));
        // Closing writes the zip's central directory; without it the file would not read as a zip.
        zip.close();
        try {
            // The constructor itself rejects the container with an IOException.
            new ZipOCFContainer(file);
            fail();
        } catch (IOException expected) {
        }
    }
}
