package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

/**
 * Unchecked and without a message, so callers need not declare it.
 */
public class CodeGenerationException extends RuntimeException {
}
