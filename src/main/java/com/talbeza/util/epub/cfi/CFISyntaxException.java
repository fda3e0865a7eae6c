/*
 * Checked exception for malformed CFI text, thrown by CFIParser for a bad prefix or suffix, a
 * missing step or '!', or a trailing '^'.
 */
package com.talbeza.util.epub.cfi;

public class CFISyntaxException extends Exception {
    private static final long serialVersionUID = -7087444613044014850L;
    public CFISyntaxException() {
    }
    public CFISyntaxException(String message) {
        super(message);
    }
    public CFISyntaxException(String message, Throwable throwable) {
        super(message, throwable);
    }
    /**
     * CFIParser wraps the NumberFormatException here when a step's digit run is empty or too large
     * for an int.
     */
    public CFISyntaxException(Throwable throwable) {
        super(throwable);
    }
}
