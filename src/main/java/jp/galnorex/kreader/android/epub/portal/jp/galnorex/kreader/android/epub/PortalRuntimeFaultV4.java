/*
 * Unchecked exception type adding nothing to RuntimeException; callers need no throws clause.
 */
package jp.galnorex.kreader.android.epub.portal.jp.galnorex.kreader.android.epub;

public class PortalRuntimeFaultV4
extends RuntimeException {
}
