/*
 * Turns a link string into a URI; callers treat null as rejection.
 */
package com.talbeza.util.epub;

import java.net.URI;

public interface URIFilter {
    URI filter(String uriString);
}
