package com.talbeza.util.epub;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the navMap of an EPUB 2 NCX document into nav points, in document order (parents first).
 */
final class NCXParser extends DefaultHandler {
    /**
     * Elements outside this namespace are ignored, including an NCX that uses no namespace.
     */
    private static final String NS_NCX = "http://www.daisy.org/z3986/2005/ncx/";

    private final String mPath;
    private final List<EPUBPublication.NavPoint> mNavPoints = new ArrayList<EPUBPublication.NavPoint>();
    /** Nesting level of the current navPoint: 0 for a navPoint directly in the navMap, -1 outside. */
    private int mLevel = -1;
    private boolean mInNavMap;
    private boolean mInLabel;
    private final List<Integer> mPlayOrders = new ArrayList<Integer>();
    private final StringBuilder mLabel = new StringBuilder();

    NCXParser(String path) {
        mPath = path;
    }

    EPUBPublication.NavPoint[] parse(AbstractOCFContainer container) throws IOException {
        container.parse(mPath, this);
        return mNavPoints.toArray(new EPUBPublication.NavPoint[mNavPoints.size()]);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (!NS_NCX.equals(uri)) {
            return;
        }
        if ("navMap".equals(localName)) {
            mInNavMap = true;
        } else if (mInNavMap && "navPoint".equals(localName)) {
            // mLevel indexes mPlayOrders, which holds one entry per open navPoint, so
            // mPlayOrders.get(mLevel) is the play order of the innermost one.
            mLevel++;
            mLabel.setLength(0);
            // A missing or malformed playOrder becomes 0 but is still pushed, so the stack stays
            // aligned with mLevel.
            int playOrder = 0;
            try {
                playOrder = Integer.parseInt(attributes.getValue("", "playOrder").trim());
            } catch (RuntimeException e) {
                // playOrder is missing or malformed
            }
            mPlayOrders.add(playOrder);
        } else if (mLevel >= 0 && "navLabel".equals(localName)) {
            mInLabel = true;
        } else if (mLevel >= 0 && "content".equals(localName)) {
            String src = attributes.getValue("", "src");
            URI target = src == null ? null : AbstractOCFContainer.resolve(mPath, src);
            // The label is the text read since the innermost navPoint opened, with whitespace runs
            // collapsed to one space.
            mNavPoints.add(new EPUBPublicationImpl.NavPointImpl(mLabel.toString().replaceAll("\\s+", " ").trim(),
                    target, mLevel, mPlayOrders.get(mLevel)));
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        if (mInLabel) {
            mLabel.append(ch, start, length);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if (!NS_NCX.equals(uri)) {
            return;
        }
        if ("navMap".equals(localName)) {
            mInNavMap = false;
        } else if (mInNavMap && "navPoint".equals(localName)) {
            // mLevel is an int, so this removes by index (the innermost entry), not by value.
            mPlayOrders.remove(mLevel);
            mLevel--;
        } else if ("navLabel".equals(localName)) {
            mInLabel = false;
        }
    }
}
