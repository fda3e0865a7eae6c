/*
 * Turns a JSON-LD style navigation document into a read-only list of rich navigation items. parse
 * decodes the stream as UTF-8 and finds the root key that @context maps to the navigation IRI. It
 * then reads that nested object's own @context for the Dublin Core and Article prefixes, and its
 * @graph array for entries. Each graph entry becomes one item, with its thumbnail and href strings
 * passed through the shared URIFilter; entries missing a required field are dropped.
 */
package com.talbeza.util.epub;

import com.talbeza.guava.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MetadataParser {
    private static final String ACCESS_NAVIGATION_IRI = "http://www.access-company.com/2014/navigation-json";
    private static final String SCHEMA_ARTICLE_IRI = "http://schema.org/Article/";
    private static final String DCMI_IRI = "http://purl.org/dc/elements/1.1/";
    /**
     * Returned by toUri when the filter rejects a string, so a rejected link is still a non-null
     * URI.
     */
    private static final URI EMPTY_URI = URI.create("");

    /**
     * Applied to every thumbnail and href string; a null result is treated as rejection.
     */
    private final URIFilter mUriFilter;

    public MetadataParser(URIFilter filter) {
        mUriFilter = filter;
    }

    public List<EPUBPublication.RichNavigationItem> parse(InputStream is) throws IOException, JSONException {
        String json = new String(ByteStreams.toByteArray(is), "UTF-8");

        // A malformed document throws JSONException here, but a missing navigation object only
        // yields an empty list.
        return Collections.unmodifiableList(translateGraphAsRichNavigationItemArray(extractNavigationFromJson(new JSONObject(json))));
    }

    private JSONObject extractContextFromJson(JSONObject root) {
        try {
            return root.getJSONObject("@context");
        } catch (JSONException ignore) {
            return new JSONObject();
        }
    }

    private JSONArray extractGraphFromJson(JSONObject root) {
        try {
            return root.getJSONArray("@graph");
        } catch (JSONException ignore) {
            return new JSONArray();
        }
    }

    private String extractNavigationArticleKeyNameFromJson(JSONObject root) {
        return extractKeyNameUsingContextIRI(root, SCHEMA_ARTICLE_IRI);
    }

    private String extractNavigationDCMIKeyNameFromJson(JSONObject root) {
        return extractKeyNameUsingContextIRI(root, DCMI_IRI);
    }

    private JSONObject extractNavigationFromJson(JSONObject root) {
        String navigationKeyName = extractNavigationKeyNameFromJson(root);

        try {
            return root.getJSONObject(navigationKeyName);
        } catch (JSONException ignore) {
            return new JSONObject();
        }
    }

    private String extractNavigationKeyNameFromJson(JSONObject root) {
        return extractKeyNameUsingContextIRI(root, ACCESS_NAVIGATION_IRI);
    }

    private String extractKeyNameUsingContextIRI(JSONObject root, String keyIRI) {
        JSONObject context = extractContextFromJson(root);
        Iterator<String> it = context.keys();

        while (it.hasNext()) {
            String key = it.next();

            try {
                String value = context.getString(key);

                if (keyIRI.equals(value)) {
                    return key;
                }
            } catch (JSONException ignore) {}
        }

        return null;
    }

    /**
     * A null namespace means the key is used unprefixed; otherwise prefix and name are joined by a
     * colon, so "dc" and "title" read "dc:title".
     */
    private String extractValueAsString(JSONObject object, String namespace, String keyName) throws JSONException {
        if (namespace != null) {
            return object.getString(namespace + ":" + keyName);
        } else {
            return object.getString(keyName);
        }
    }

    /**
     * Elements that getString rejects are skipped instead of failing the whole array, but a
     * missing array still throws.
     */
    private List<String> extractValueAsStringArray(JSONObject object, String namespace, String keyName) throws JSONException {
        if (namespace != null) {
            keyName = namespace + ":" + keyName;
        }

        JSONArray array = object.getJSONArray(keyName);
        List<String> result = new ArrayList<String>();

        for (int index = 0, length = array.length(); index < length; index++) {
            try {
                result.add(array.getString(index));
            } catch (JSONException ignore) {}
        }

        return result;
    }

    /**
     * A null string stays null, while a string the filter rejects becomes EMPTY_URI.
     */
    private URI toUri(String uriString) {
        if (uriString == null) {
            return null;
        }

        URI uri = mUriFilter.filter(uriString);

        if (uri == null) {
            uri = EMPTY_URI;
        }

        return uri;
    }

    /**
     * All five fields are required: any missing one throws JSONException and the caller drops this
     * entry. href is always read without a prefix.
     */
    private EPUBPublicationImpl.RichNavigationItemImpl translateGraphAsRichNavigationItem(JSONObject object, String dcmiPrefix, String articlePrefix) throws JSONException {
        String title = extractValueAsString(object, dcmiPrefix, "title");
        List<String> creators = extractValueAsStringArray(object, dcmiPrefix, "creator");
        String identifier = extractValueAsString(object, dcmiPrefix, "identifier");
        String thumbnail = extractValueAsString(object, articlePrefix, "thumbnailUrl");
        String href = extractValueAsString(object, null, "href");
        EPUBPublicationImpl.RichNavigationItemImpl richNavigationItem = new EPUBPublicationImpl.RichNavigationItemImpl(title, creators, identifier, toUri(thumbnail), toUri(href));

        return richNavigationItem;
    }

    private List<EPUBPublication.RichNavigationItem> translateGraphAsRichNavigationItemArray(JSONObject root) {
        String dcmiPrefix = extractNavigationDCMIKeyNameFromJson(root);
        String articlePrefix = extractNavigationArticleKeyNameFromJson(root);
        JSONArray graph = extractGraphFromJson(root);
        List<EPUBPublication.RichNavigationItem> result = new ArrayList<EPUBPublication.RichNavigationItem>();

        // Entries that are not objects or lack a field are skipped one by one, so a bad entry does
        // not lose the others.
        for (int index = 0, length = graph.length(); index < length; index++) {
            try {
                EPUBPublication.RichNavigationItem item = translateGraphAsRichNavigationItem(graph.getJSONObject(index), dcmiPrefix, articlePrefix);

                result.add(item);
            } catch (JSONException ignore) {}
        }

        return result;
    }
}
