package com.talbeza.util.epub.cfi;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateful constructor of {@link Step}s.
 * <pre>
 * fragment-cfi = 
 *     'epubcfi(', path, ')'
 * 
 * path = 
 *     steps, '!', steps
 * 
 * steps =
 *     step, { step }
 * 
 * step =
 *     '/', integer, [ '[', assertion ']' ]
 * 
 * assertion =
 *     str
 * 
 * integer =
 *     digit, { digit }
 * 
 * digit =
 *     '0'...'9'
 * 
 * str = 
 *     { '^]', '^,', '^;', '^(', '^)', '^^', char|'^['|'^]' }
 * 
 * char =
 *     (* any char except ^[ ^] ^( ^) ^, ^;  ^^ *)
 * </pre>
 * 
 * Use {@link #parseBeginningStepsOfFragment(String)} or
 * {@link #parseBeginningStepsOfPath(String)}.
 */
public final class CFIParser {
    public static final String FRAGMENT_PREFIX = "epubcfi(";
    public static final String FRAGMENT_SUFFIX = ")";
    
    /**
     * Escape a string so that {@link #parseAssertion()} can parse it as an assertion.
     * @param str A string.
     * @return A string escaped so that an assertion can be parsed.
     */
    public static String escape(String str) {
        // Escape '[', ']', ',', ';', '(', ')' and '^'.
        return str.replaceAll("([\\[\\],;^\\(\\)])", "^$1");
    }
    
    private static boolean isDigit(final char c) {
        return '0' <= c && c <= '9';
    }
    
    private final String mSource;
    private int mIndex;
    private CFIParser(final String fragment) {
        // Rejects null here rather than at the first charAt call in a parse method.
        if (fragment == null) {
            throw new NullPointerException();
        }
        mSource = fragment;
        mIndex = 0;
    }
    
    /**
     * Parse an assertion after the current index as follows.
     * <ol>
     *   <li>if the current char is '^', 
     *     append the next char and take next next.
     *     If there is no next char, a syntax error is thrown.</li>
     *   <li>if the current char is other than ']',
     *     append it and take next char.</li> 
     *   <li>if the current char is ']',
     *     end parsing and return the String.</li>
     *   <li>if there is no next char,
     *     end parsing and return the String.</li>
     * </ol> 
     * @return parsed assertion.
     * @throws CFISyntaxException if '^' is the last char.
     */
    private String parseAssertion() throws CFISyntaxException {
        final StringBuilder result = new StringBuilder();
        // The closing ']' is left unconsumed so parseStep can check for it. Reaching the end
        // returns the text read so far, and parseStep then throws for the missing ']'.
        while (mIndex < mSource.length() && mSource.charAt(mIndex) != ']') {
            // An escaped char is appended without being tested against ']', so "a^]b" yields "a]b"
            // instead of ending the assertion.
            if (mSource.charAt(mIndex) == '^') {
                mIndex++;
                if (mIndex >= mSource.length()) {
                    throw new CFISyntaxException();
                }
            }
            final char c = mSource.charAt(mIndex);
            result.append(c);
            mIndex++;
        }
        return result.toString();
    }
    
    /**
     * Parse a fragment-cfi.
     * see {@link #FRAGMENT_PREFIX} and {@link #FRAGMENT_SUFFIX} 
     * of a fragment-cfi.
     * @param fragmentWithoutHash A fragment-cfi without a hash.
     * @return the steps before '!' and the remainder after it.
     * @throws CFISyntaxException if the fragment-cfi is invalid.
     */
    public static StepsAndRemainder parseBeginningStepsOfFragment(
            final String fragmentWithoutHash)
            throws CFISyntaxException {
        // A null argument throws NullPointerException here. The prefix ends with '(', so a string
        // passing both checks has at least 9 chars and the substring bounds stay valid.
        // "epubcfi()" leaves an empty path, which the step parser rejects.
        if (!fragmentWithoutHash.startsWith(FRAGMENT_PREFIX)
                || !fragmentWithoutHash.endsWith(FRAGMENT_SUFFIX)) {
            throw new CFISyntaxException();
        }
        return parseBeginningStepsOfPath(
                fragmentWithoutHash.substring(
                                  FRAGMENT_PREFIX.length(),
                                  fragmentWithoutHash.length()
                                  - FRAGMENT_SUFFIX.length()));
    }

    /**
     * Parse a path.
     * @param path A path.
     * @return the steps before '!' and the remainder after it.
     * @throws CFISyntaxException if the path is invalid.
     */
    public static StepsAndRemainder parseBeginningStepsOfPath(final String path)
            throws CFISyntaxException {
        return new CFIParser(path).parseBeginningStepsOfPath();
    }

    /**
     * Parse a path from the current index.
     * @return parsed steps.
     * @throws CFISyntaxException if the fragment-cfi is invalid.
     */
    private StepsAndRemainder parseBeginningStepsOfPath() throws CFISyntaxException {
        final List<Step> steps = parseStepsUntilExclamation();
        // parseStepsUntilExclamation returns only while the current char is '!', so this skips
        // exactly that char.
        mIndex++; // Skip bang.
        // Everything after the first '!' is returned unparsed. For example, "/6/4!/2" gives steps
        // 6 and 4 with remainder "/2", and "/6!" gives an empty remainder.
        final String remainder = mSource.substring(mIndex);
        return new StepsAndRemainder(steps, remainder);
    }

    /**
     * Parse the digits at the current index as an integer.
     * @return the parsed integer.
     * @throws CFISyntaxException if the digits are invalid as an Integer.
     */
    private int parseInteger() throws CFISyntaxException {
        final int begin = mIndex;
        // Only '0' to '9' are consumed, so a sign is never part of the integer.
        while (mIndex < mSource.length() && isDigit(mSource.charAt(mIndex))) {
            mIndex++;
        }
        try {
            // No digits leaves an empty substring, and "3000000000" exceeds Integer.MAX_VALUE.
            // Both raise NumberFormatException, which becomes a syntax error.
            return Integer.parseInt(mSource.substring(begin, mIndex));
        } catch (NumberFormatException e) {
            throw new CFISyntaxException(e);
        }
    }

    /**
     * Parse a step at the current index.
     * The step is a part of path-cfi.
     * @return parsed step.
     * @throws CFISyntaxException if the fragment-cfi is invalid.
     */
    private Step parseStep() throws CFISyntaxException {
        if (mIndex < mSource.length() && mSource.charAt(mIndex) == '/') {
            mIndex++;
        } else {
            throw new CFISyntaxException();
        }
        final int integer = parseInteger();
        String assertion = null;
        if (mIndex < mSource.length() && mSource.charAt(mIndex) == '[') {
            mIndex++;
            assertion = parseAssertion();
        } else {
            // A step without '[' carries a null assertion, whereas "[]" gives an empty string.
            return new Step(integer, assertion);
        }
        // Parse ']' of Step.
        if (mIndex < mSource.length() && mSource.charAt(mIndex) == ']') {
            mIndex++;
        } else {
            throw new CFISyntaxException();
        }
        return new Step(integer, assertion);
    }

    /**
     * Parse steps from the current index until '!' of path is appeared.
     * The '!' itself is not consumed.
     * @return parsed steps.
     * @throws CFISyntaxException if the end is reached without '!'
     *         or there is no step before '!'.
     */
    private List<Step> parseStepsUntilExclamation() throws CFISyntaxException {
        final List<Step> result = new ArrayList<>();
        while (true) {
            // Each pass either consumes at least '/' or throws, so the loop always ends.
            if (mIndex >= mSource.length()) {
                throw new CFISyntaxException();
            } else if (mSource.charAt(mIndex) == '!') {
                if (!result.isEmpty()) {
                    return result;
                } else {
                    throw new CFISyntaxException();
                }
            }
            result.add(parseStep());
        }
    }
}
