package com.talbeza.util.epub;

import org.json.JSONException;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a package document (OPF) and the navigation it refers to into an {@link EPUBPublicationImpl}.
 */
final class PackageDocumentParser extends DefaultHandler {
    private static final String NS_DC = "http://purl.org/dc/elements/1.1/";
    private static final Pattern VIEWPORT_WIDTH = Pattern.compile("width\\s*=\\s*(\\d+)");
    private static final Pattern VIEWPORT_HEIGHT = Pattern.compile("height\\s*=\\s*(\\d+)");

    private final AbstractOCFContainer mContainer;
    private final String mPath;
    private final EPUBPublicationImpl mPublication = new EPUBPublicationImpl();

    private final Map<String, EPUBPublicationImpl.ManifestItemImpl> mManifest =
            new HashMap<String, EPUBPublicationImpl.ManifestItemImpl>();
    private final List<EPUBPublicationImpl.ManifestItemImpl> mManifestItems =
            new ArrayList<EPUBPublicationImpl.ManifestItemImpl>();
    private final List<String[]> mItemRefs = new ArrayList<String[]>(); // idref, linear, properties
    private final Map<String, String> mMeta = new HashMap<String, String>();
    private String mTocId;
    private String mDate;

    /** Collects the text of the current metadata element; null outside one. */
    private StringBuilder mText;
    private String mTextProperty;

    PackageDocumentParser(AbstractOCFContainer container, String path) {
        mContainer = container;
        mPath = path;
    }

    EPUBPublicationImpl parse() throws IOException {
        int slash = mPath.lastIndexOf('/');
        // Directory of the package document with its trailing slash, e.g. "OEBPS/content.opf"
        // gives "OEBPS/"; "" when the document is at the root.
        mPublication.mPath = slash < 0 ? "" : mPath.substring(0, slash + 1);
        mContainer.parse(mPath, this);

        // mMeta and mDate are filled only during the SAX pass, so the date and the spine must be
        // built after it.
        mPublication.mDefaultDate = parseDate(mDate);
        mPublication.mEBPAJGuideVersion = mMeta.get("ebpaj:guide-version");
        buildSpine();
        // The first item with the nav property and the first JSON-LD item are used; later ones are
        // ignored.
        for (EPUBPublicationImpl.ManifestItemImpl item : mManifestItems) {
            if (item.mProperties.contains("nav") && mPublication.mNavigationDocumentPath == null) {
                mPublication.mNavigationDocumentPath = item.mPath;
            } else if ("application/ld+json".equals(item.mMediaType) && mPublication.mRichNavigationDocumentPath == null) {
                mPublication.mRichNavigationDocumentPath = item.mPath;
            }
        }
        readNavigation();
        return mPublication;
    }

    // SAX

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Any element in the Dublin Core namespace starts text collection, keyed "dc:" plus its
        // local name.
        if (NS_DC.equals(uri)) {
            mText = new StringBuilder();
            mTextProperty = "dc:" + localName;
            return;
        }
        if (!AbstractOCFContainer.NS_OPF.equals(uri)) {
            return;
        }
        if ("package".equals(localName)) {
            mPublication.mEBPAJGuide = findPrefix(attributes.getValue("", "prefix"), "ebpaj");
        } else if ("meta".equals(localName)) {
            String property = attributes.getValue("", "property");
            String name = attributes.getValue("", "name");
            // meta elements with refines are skipped; name/content pairs are stored directly, as
            // they carry no text to collect.
            if (property != null && attributes.getValue("", "refines") == null) {
                mText = new StringBuilder();
                mTextProperty = property;
            } else if (name != null && attributes.getValue("", "content") != null) {
                putMeta(name, attributes.getValue("", "content"));
            }
        } else if ("item".equals(localName)) {
            String id = attributes.getValue("", "id");
            String href = attributes.getValue("", "href");
            URI resolved = href == null ? null : AbstractOCFContainer.resolve(mPath, href);
            // Items without an id or href are dropped; itemrefs naming them are skipped in
            // buildSpine.
            if (id == null || resolved == null) {
                return;
            }
            String mediaType = attributes.getValue("", "media-type");
            EPUBPublicationImpl.ManifestItemImpl item = new EPUBPublicationImpl.ManifestItemImpl(id, href,
                    EPUBPublicationImpl.toPath(resolved), mediaType == null ? "" : mediaType,
                    attributes.getValue("", "fallback"), split(attributes.getValue("", "properties")));
            // On a duplicate id the map keeps the last item, while the list keeps both.
            mManifest.put(id, item);
            mManifestItems.add(item);
        } else if ("spine".equals(localName)) {
            mTocId = attributes.getValue("", "toc");
            String direction = attributes.getValue("", "page-progression-direction");
            // Any other value leaves the publication's default direction.
            if ("rtl".equals(direction)) {
                mPublication.mPageProgressionDirection = PageProgressionDirection.RIGHT_TO_LEFT;
            } else if ("ltr".equals(direction)) {
                mPublication.mPageProgressionDirection = PageProgressionDirection.LEFT_TO_RIGHT;
            }
        } else if ("itemref".equals(localName)) {
            mItemRefs.add(new String[] {attributes.getValue("", "idref"), attributes.getValue("", "linear"),
                    attributes.getValue("", "properties")});
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (mText != null) {
            mText.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // The first end tag after a metadata start ends collection and clears mText.
        if (mText == null) {
            return;
        }
        String text = mText.toString().trim();
        String property = mTextProperty;
        mText = null;
        // The first title and first date win; creators and languages collect every occurrence in
        // order.
        if ("dc:title".equals(property)) {
            if (mPublication.mDefaultTitle == null) {
                mPublication.mDefaultTitle = text;
            }
        } else if ("dc:creator".equals(property)) {
            mPublication.mCreators.add(text);
        } else if ("dc:language".equals(property)) {
            mPublication.mLanguages.add(text);
        } else if ("dc:date".equals(property)) {
            if (mDate == null) {
                mDate = text;
            }
        } else if (!property.startsWith("dc:")) {
            putMeta(property, text);
        }
    }

    private void putMeta(String property, String value) {
        // The first value of a property wins; each access: property name is recorded once, in
        // order of appearance.
        if (!mMeta.containsKey(property)) {
            mMeta.put(property, value);
        }
        if (property.startsWith("access:") && !mPublication.mAccessMetaProperties.contains(property)) {
            mPublication.mAccessMetaProperties.add(property);
        }
    }

    // spine

    private void buildSpine() {
        SpreadLayoutSpec.RenditionLayout globalLayout = toLayout(mMeta.get("rendition:layout"),
                SpreadLayoutSpec.RenditionLayout.UNDEFINED);
        SpreadLayoutSpec.RenditionSpread spread = SpreadLayoutSpec.RenditionSpread.AUTO;
        String spreadValue = mMeta.get("rendition:spread");
        if ("none".equals(spreadValue)) {
            spread = SpreadLayoutSpec.RenditionSpread.NONE;
        } else if ("landscape".equals(spreadValue)) {
            spread = SpreadLayoutSpec.RenditionSpread.LANDSCAPE;
        } else if ("both".equals(spreadValue) || "portrait".equals(spreadValue)) {
            spread = SpreadLayoutSpec.RenditionSpread.BOTH;
        }
        SpreadLayoutSpec.DeviceOrientation orientation = toOrientation(mMeta.get("rendition:orientation"),
                SpreadLayoutSpec.DeviceOrientation.BOTH);
        SpreadLayoutSpec.AccessScroll scroll = SpreadLayoutSpec.AccessScroll.NONE;
        String scrollValue = mMeta.get("access:scroll");
        if ("vertical".equals(scrollValue)) {
            scroll = SpreadLayoutSpec.AccessScroll.VERTICAL;
        } else if ("horizontal".equals(scrollValue)) {
            scroll = SpreadLayoutSpec.AccessScroll.HORIZONTAL;
        }
        SpreadLayoutSpec.AccessOrientation accessOrientation = SpreadLayoutSpec.AccessOrientation.BOTH;
        String accessOrientationValue = mMeta.get("access:orientation");
        if ("portrait".equals(accessOrientationValue)) {
            accessOrientation = SpreadLayoutSpec.AccessOrientation.PORTRAIT;
        } else if ("landscape".equals(accessOrientationValue)) {
            accessOrientation = SpreadLayoutSpec.AccessOrientation.LANDSCAPE;
        }
        Rectangle viewport = toViewport(mMeta.get("rendition:viewport"));

        // Skipped itemrefs still advance i, so the number passed below keeps gaps: the third
        // itemref always gets 6.
        for (int i = 0; i < mItemRefs.size(); i++) {
            String[] itemRef = mItemRefs.get(i);
            EPUBPublicationImpl.ManifestItemImpl item = mManifest.get(itemRef[0]);
            if (item == null) {
                continue;
            }
            List<ManifestItem> chain = new ArrayList<ManifestItem>();
            Set<String> seen = new HashSet<String>();
            boolean circular = false;
            // Follows fallbacks until an item has none, names an unknown id, or repeats an id; the
            // chain holds each item once and circular marks the repeat.
            for (EPUBPublicationImpl.ManifestItemImpl next = item; next != null; next = mManifest.get(next.mFallback)) {
                if (!seen.add(next.mId)) {
                    circular = true;
                    break;
                }
                chain.add(next);
                if (next.mFallback == null) {
                    break;
                }
            }

            List<String> properties = split(itemRef[2]);
            SpreadLayoutSpec.PageSide side = SpreadLayoutSpec.PageSide.AUTO;
            SpreadLayoutSpec.PageSpread pageSpread = SpreadLayoutSpec.PageSpread.AUTO;
            SpreadLayoutSpec.RenditionLayout layout = globalLayout;
            SpreadLayoutSpec.DeviceOrientation itemOrientation = orientation;
            // When properties of one kind repeat, the last one wins.
            for (String p : properties) {
                if (p.equals("page-spread-left") || p.equals("rendition:page-spread-left")) {
                    side = SpreadLayoutSpec.PageSide.LEFT;
                } else if (p.equals("page-spread-right") || p.equals("rendition:page-spread-right")) {
                    side = SpreadLayoutSpec.PageSide.RIGHT;
                } else if (p.equals("page-spread-center") || p.equals("rendition:page-spread-center")) {
                    side = SpreadLayoutSpec.PageSide.CENTER;
                } else if (p.equals("rendition:spread-none")) {
                    pageSpread = SpreadLayoutSpec.PageSpread.NONE;
                } else if (p.equals("rendition:spread-landscape")) {
                    pageSpread = SpreadLayoutSpec.PageSpread.LANDSCAPE;
                } else if (p.equals("rendition:spread-both") || p.equals("rendition:spread-portrait")) {
                    pageSpread = SpreadLayoutSpec.PageSpread.BOTH;
                } else if (p.startsWith("rendition:layout-")) {
                    // An unknown layout or orientation suffix keeps the value so far.
                    layout = toLayout(p.substring("rendition:layout-".length()), layout);
                } else if (p.startsWith("rendition:orientation-")) {
                    itemOrientation = toOrientation(p.substring("rendition:orientation-".length()), itemOrientation);
                }
            }
            SpreadLayoutSpec spec = new SpreadLayoutSpec(pageSpread, side, itemOrientation, viewport, layout,
                    spread, scroll, accessOrientation, globalLayout);
            mPublication.mSpine.add(new EPUBPublicationImpl.SpineItemRefImpl(
                    chain.toArray(new ManifestItem[chain.size()]), circular, !"no".equals(itemRef[1]), spec,
                    (i + 1) * 2));
        }
    }

    private static SpreadLayoutSpec.RenditionLayout toLayout(String value,
            SpreadLayoutSpec.RenditionLayout defaultValue) {
        if ("pre-paginated".equals(value)) {
            return SpreadLayoutSpec.RenditionLayout.PREPAGINATED;
        } else if ("reflowable".equals(value)) {
            return SpreadLayoutSpec.RenditionLayout.REFLOWABLE;
        }
        return defaultValue;
    }

    private static SpreadLayoutSpec.DeviceOrientation toOrientation(String value,
            SpreadLayoutSpec.DeviceOrientation defaultValue) {
        if ("portrait".equals(value)) {
            return SpreadLayoutSpec.DeviceOrientation.PORTRAIT;
        } else if ("landscape".equals(value)) {
            return SpreadLayoutSpec.DeviceOrientation.LANDSCAPE;
        } else if ("auto".equals(value)) {
            return SpreadLayoutSpec.DeviceOrientation.BOTH;
        }
        return defaultValue;
    }

    /**
     * "width=1200, height=1600" gives Rectangle(0, 0, 1200, 1600); null if either key is missing.
     * A digit run beyond the int range throws NumberFormatException.
     */
    private static Rectangle toViewport(String value) {
        if (value == null) {
            return null;
        }
        Matcher width = VIEWPORT_WIDTH.matcher(value);
        Matcher height = VIEWPORT_HEIGHT.matcher(value);
        if (!width.find() || !height.find()) {
            return null;
        }
        return new Rectangle(0, 0, Integer.parseInt(width.group(1)), Integer.parseInt(height.group(1)));
    }

    // navigation

    private void readNavigation() throws IOException {
        String navPath = mPublication.mNavigationDocumentPath;
        if (navPath != null) {
            // Both the EPUB 3 navigation document and the NCX are read when both are present.
            mPublication.mNavigationLists.addAll(new NavigationDocumentParser(navPath).parse(mContainer));
        }
        // The spine's toc id is tried first, then the first manifest item with the NCX media type.
        EPUBPublicationImpl.ManifestItemImpl ncx = mTocId == null ? null : mManifest.get(mTocId);
        if (ncx == null) {
            for (EPUBPublicationImpl.ManifestItemImpl item : mManifestItems) {
                if ("application/x-dtbncx+xml".equals(item.mMediaType)) {
                    ncx = item;
                    break;
                }
            }
        }
        if (ncx != null) {
            mPublication.mNavPoints = new NCXParser(ncx.mPath).parse(mContainer);
        }
        final String richPath = mPublication.mRichNavigationDocumentPath;
        if (richPath != null) {
            // The stream is closed even on failure; JSON errors surface as IOException with the
            // path prefixed.
            InputStream in = mContainer.openContent(richPath);
            try {
                mPublication.mRichNavigationItems = new MetadataParser(new URIFilter() {
                    @Override
                    public URI filter(String uriString) {
                        return AbstractOCFContainer.resolve(richPath, uriString);
                    }
                }).parse(in);
            } catch (JSONException e) {
                throw new IOException(richPath + ": " + e.getMessage(), e);
            } finally {
                in.close();
            }
        }
    }

    // utilities

    static List<String> split(String value) {
        // null or blank gives an empty list; otherwise a fixed-size list of the
        // whitespace-separated tokens.
        if (value == null || value.trim().length() == 0) {
            return Collections.emptyList();
        }
        return Arrays.asList(value.trim().split("\\s+"));
    }

    /** The IRI bound to a prefix in a package@prefix attribute ("p1: iri1 p2: iri2"), or null. */
    private static String findPrefix(String prefixes, String name) {
        List<String> tokens = split(prefixes);
        // i + 1 < size, so a prefix at the end with no IRI after it is ignored.
        for (int i = 0; i + 1 < tokens.size(); i++) {
            if (tokens.get(i).equals(name + ":")) {
                return tokens.get(i + 1);
            }
        }
        return null;
    }

    /** Parses a W3CDTF date (YYYY, YYYY-MM, YYYY-MM-DD or a full date and time); null if it isn't one. */
    static Date parseDate(String value) {
        if (value == null) {
            return null;
        }
        String text = value.trim();
        // SimpleDateFormat's Z pattern wants "+0000" or "+0900", so "Z" and "+09:00" are rewritten
        // to that form.
        if (text.endsWith("Z")) {
            text = text.substring(0, text.length() - 1) + "+0000";
        } else if (text.matches(".*T.*[+-]\\d\\d:\\d\\d")) {
            text = text.substring(0, text.length() - 3) + text.substring(text.length() - 2);
        }
        // Tried longest first; a pattern only counts when it consumes the whole text, so "yyyy"
        // never accepts the start of a longer value. A time with no zone matches none.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd", "yyyy-MM", "yyyy"};
        for (String pattern : patterns) {
            // A new strict UTC format each time, as SimpleDateFormat keeps parse state; date-only
            // values become UTC midnight.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }
}
