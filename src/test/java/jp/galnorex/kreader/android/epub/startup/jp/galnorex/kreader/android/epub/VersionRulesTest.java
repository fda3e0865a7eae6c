package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Version / StartupVersion: the comparison the start-up and VersionCheckTask rest on. */
public class VersionRulesTest {

    // Major outranks minor outranks patch. The separator decodes to "", so each part is one character.
    @Test
    public void comparesMajorThenMinorThenPatch() {
        assertTrue(new Version("210").compareVersions(new Version("199")) > 0);
        assertTrue(new Version("129").compareVersions(new Version("130")) < 0);
        assertTrue(new Version("127").compareVersions(new StartupVersion("128")) < 0);
        assertEquals(0, new StartupVersion("127").compareTo(new Version("127")));
    }

    // With the separator "" a dotted version such as "1.2.7" splits into "." parts and does not parse.
    @Test(expected = NumberFormatException.class)
    public void dottedVersionDoesNotParse() {
        new Version("1.2.7");
    }
}
