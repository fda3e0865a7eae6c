/*
 * Holds a lookup table mapping each PortalClient.Status ordinal to a case number from 1 to 5,
 * filled once during class initialization, so a switch on a portal status can branch on these
 * fixed numbers. Each entry is set inside its own try block, so a status the loaded enum lacks is
 * skipped, and any status not listed reads as 0.
 */
package jp.galnorex.kreader.android.epub.bookshelf;

import jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub.PortalClient;

public class BookshelfSetTransportActivity$12 {
    public static final int[] $SwitchMap$jp$galnorex$kreader$android$epub$portal$jp$galnorex$kreader$android$epub$PortalClient$Status = new int[PortalClient.Status.values().length];

    static {
        // SUCCESS gets 1 and SERVER_ERROR gets 5; the order of these statements, not the enum's,
        // fixes the numbers.
        try {
            $SwitchMap$jp$galnorex$kreader$android$epub$portal$jp$galnorex$kreader$android$epub$PortalClient$Status[PortalClient.Status.SUCCESS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$galnorex$kreader$android$epub$portal$jp$galnorex$kreader$android$epub$PortalClient$Status[PortalClient.Status.NOT_FOUND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$galnorex$kreader$android$epub$portal$jp$galnorex$kreader$android$epub$PortalClient$Status[PortalClient.Status.UNAUTHORIZED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$galnorex$kreader$android$epub$portal$jp$galnorex$kreader$android$epub$PortalClient$Status[PortalClient.Status.NETWORK_ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$jp$galnorex$kreader$android$epub$portal$jp$galnorex$kreader$android$epub$PortalClient$Status[PortalClient.Status.SERVER_ERROR.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
    }
}
