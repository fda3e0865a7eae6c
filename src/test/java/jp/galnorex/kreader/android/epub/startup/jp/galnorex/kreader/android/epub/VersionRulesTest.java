package jp.galnorex.kreader.android.epub.startup.jp.galnorex.kreader.android.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Version / StartupVersion: the comparison the start-up and VersionCheckTask rest on. */
public class VersionRulesTest {

    // Major outranks minor outranks patch; each part is a number, not a digit.
    @Test
    public void comparesMajorThenMinorThenPatch() {
        assertTrue(new Version("2.1.0").compareVersions(new Version("1.9.9")) > 0);
        assertTrue(new Version("1.2.9").compareVersions(new Version("1.3.0")) < 0);
        // 10 is compared as a number, so 1.2.9 < 1.2.10, whereas a string comparison would put
        // "10" before "9". Version and StartupVersion also compare with each other.
        assertTrue(new Version("1.2.9").compareVersions(new StartupVersion("1.2.10")) < 0);
        assertEquals(0, new StartupVersion("1.2.7").compareTo(new Version("1.2.7")));
    }

    // Only "major.minor.patch" is a version.
    @Test
    public void onlyThreeNumberedPartsAreValid() {
        // Parts may have more than one digit.
        assertTrue(StartupVersion.isValidVersion("10.2.33"));
        // Two parts are not enough.
        assertFalse(StartupVersion.isValidVersion("1.2"));
        // Every part must be numeric.
        assertFalse(StartupVersion.isValidVersion("1.2.x"));
    }
}
