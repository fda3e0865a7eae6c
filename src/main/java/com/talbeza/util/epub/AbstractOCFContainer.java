package com.talbeza.util.epub;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * An {@link OCFContainer} whose publications are read from META-INF/container.xml and the package
 * documents it names. Subclasses give access to the files of the container and call {@link #load()}.
 */
public abstract class AbstractOCFContainer implements OCFContainer {
    static final String NS_OPF = "http://www.idpf.org/2007/opf";
    private static final String NS_CONTAINER = "urn:oasis:names:tc:opendocument:xmlns:container";

    /** Rootfile full-path → publication, in the order of container.xml. */
    private final Map<String, EPUBPublication> mPublications = new LinkedHashMap<String, EPUBPublication>();

    /**
     * Reads the container: container.xml, then each package document with its navigation.
     *
     * @throws IOException if a file can't be read or isn't well-formed, or there is no rootfile
     */
    protected final void load() throws IOException {
        // Every rootfile path found in container.xml, in document order.
        final List<String> rootPaths = new ArrayList<String>();
        parse("META-INF/container.xml", new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // Only rootfile elements in the container namespace count. A rootfile without a
                // full-path, or with an empty one, is skipped.
                if (NS_CONTAINER.equals(uri) && "rootfile".equals(localName)) {
                    String path = attributes.getValue("", "full-path");
                    if (path != null && path.length() > 0) {
                        rootPaths.add(path);
                    }
                }
            }
        });
        // Fail here rather than leave a loaded container with no publication.
        if (rootPaths.isEmpty()) {
            throw new IOException("no rootfile in container.xml");
        }
        for (String rootPath : rootPaths) {
            // A repeated full-path is parsed again and replaces the earlier publication. The
            // LinkedHashMap keeps the position where that path first appeared.
            mPublications.put(rootPath, new PackageDocumentParser(this, rootPath).parse());
        }
    }

    /** Parses an XML file of the container with a namespace aware SAX parser; external entities are not read. */
    final void parse(String path, DefaultHandler handler) throws IOException {
        InputStream in = openContent(path);
        if (in == null) {
            throw new IOException("cannot open " + path);
        }
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            org.xml.sax.XMLReader reader = factory.newSAXParser().getXMLReader();
            reader.setContentHandler(handler);
            reader.setEntityResolver(new org.xml.sax.EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    // Any DTD or external entity reads as empty input, so nothing outside the
                    // container is fetched.
                    return new InputSource(new StringReader(""));
                }
            });
            reader.parse(new InputSource(in));
        } catch (SAXException e) {
            // Prefixes the file path so a malformed package can be told apart from a malformed
            // container.xml.
            throw new IOException(path + ": " + e.getMessage(), e);
        } catch (ParserConfigurationException e) {
            throw new IOException(e);
        } finally {
            // Closed on every path, including parse failures.
            in.close();
        }
    }

    /** The URI, relative to the container root, of a reference made from the file at basePath; null if invalid. */
    static URI resolve(String basePath, String reference) {
        String trimmed = reference.trim();
        try {
            URI target;
            try {
                target = new URI(trimmed);
            } catch (URISyntaxException e) {
                // not escaped as it should be (e.g. a space in a file name)
                int hash = trimmed.indexOf('#');
                // The multi-argument constructor quotes illegal characters. Splitting at the first
                // '#' keeps the fragment a fragment instead of quoting it to %23.
                target = hash < 0 ? new URI(null, null, trimmed, null)
                        : new URI(null, null, trimmed.substring(0, hash), trimmed.substring(hash + 1));
            }
            // basePath is quoted the same way, then the reference is resolved against it. For
            // example, "OEBPS/content.opf" with "text/ch 1.xhtml#p2" gives
            // "OEBPS/text/ch%201.xhtml#p2".
            return new URI(null, null, basePath, null).resolve(target);
        } catch (URISyntaxException e) {
            // A malformed reference yields null and never an exception.
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String[] getIDList() {
        return mPublications.keySet().toArray(new String[mPublications.size()]);
    }

    @Override
    public EPUBPublication[] getEPUBPublications() {
        return mPublications.values().toArray(new EPUBPublication[mPublications.size()]);
    }

    @Override
    public EPUBPublication getEPUBPublication() {
        // This is the first rootfile in container.xml order. It is null only when load has not
        // filled the map.
        return mPublications.isEmpty() ? null : mPublications.values().iterator().next();
    }

    /** @param id the full-path of the rendition's package document */
    @Override
    public EPUBPublication getEPUBPublication(String id) {
        return mPublications.get(id);
    }
}
