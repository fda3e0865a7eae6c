package com.talbeza.util.epub;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the nav elements of an EPUB 3 navigation document into navigation lists.
 * Item URIs are relative to the container root; an item is hidden when it or an enclosing
 * element of the nav has the hidden attribute.
 */
final class NavigationDocumentParser extends NavigationBuilder {
    private static final String NS_XHTML = "http://www.w3.org/1999/xhtml";
    private static final String NS_OPS = "http://www.idpf.org/2007/ops";

    private final String mPath;
    private final List<EPUBPublication.NavigationList> mLists = new ArrayList<EPUBPublication.NavigationList>();
    private final NavigationListBuilder mList = new NavigationListBuilder();
    private final NavigationItemBuilder mItem = new NavigationItemBuilder();

    private boolean mInNav;
    private int mOlDepth;
    /** Depth of the elements in the nav that carry the hidden attribute, innermost last. */
    private final List<Integer> mHiddenDepths = new ArrayList<Integer>();
    private int mDepth;
    /** Depth of the heading element being read, or 0. */
    private int mHeadingDepth;
    /** Depth of the label (a or span) being read, or 0. */
    private int mLabelDepth;
    /** Whether the current li already has its label. */
    private boolean mLabelDone;
    private final StringBuilder mText = new StringBuilder();

    NavigationDocumentParser(String path) {
        mPath = path;
    }

    List<EPUBPublication.NavigationList> parse(AbstractOCFContainer container) throws IOException {
        container.parse(mPath, new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                start(uri, localName, attributes);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                if (mHeadingDepth > 0 || mLabelDepth > 0) {
                    mText.append(ch, start, length);
                }
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                end(uri, localName);
            }
        });
        return mLists;
    }

    private void start(String uri, String localName, Attributes attributes) {
        if (!NS_XHTML.equals(uri)) {
            if (mInNav) {
                // Foreign elements inside a nav still count towards mDepth, because end()
                // decrements for every namespace and the depths must match.
                mDepth++;
            }
            return;
        }
        if (!mInNav) {
            if (!"nav".equals(localName)) {
                return;
            }
            // Each nav starts fresh: the nav element itself gets depth 1, and its list is added
            // once depth returns to 0.
            mInNav = true;
            mDepth = 0;
            mOlDepth = 0;
            mHiddenDepths.clear();
            mList.initialize();
            mList.setTypes(types(attributes));
        }
        mDepth++;
        // Recorded before the label check, so a hidden element nested in a label is still popped
        // at its own end tag.
        if (attributes.getValue("", "hidden") != null) {
            mHiddenDepths.add(mDepth);
        }
        // Inside a heading or label, nested elements only count towards depth; an ol, li or a
        // there is not interpreted.
        if (mLabelDepth > 0 || mHeadingDepth > 0) {
            return;
        }
        if ("ol".equals(localName)) {
            mOlDepth++;
        } else if ("li".equals(localName)) {
            // Only the first a or span of each li becomes an item; an li in a nested ol gets its
            // own.
            mLabelDone = false;
        } else if (mOlDepth == 0 && localName.length() == 2 && localName.charAt(0) == 'h'
                && localName.charAt(1) >= '1' && localName.charAt(1) <= '6') {
            mHeadingDepth = mDepth;
            mText.setLength(0);
        } else if (mOlDepth > 0 && !mLabelDone && ("a".equals(localName) || "span".equals(localName))) {
            mLabelDepth = mDepth;
            mLabelDone = true;
            mText.setLength(0);
            mItem.initialize();
            // Items of the outermost ol get nest level 0; an a in an li of an ol inside an li of
            // the outer ol gets 1.
            mItem.setNestLevel(mOlDepth - 1);
            mItem.setTypes(types(attributes));
            // Hidden if any open element of the nav, the label included, carries the hidden
            // attribute.
            mItem.setHidden(!mHiddenDepths.isEmpty());
            String href = attributes.getValue("", "href");
            if (href != null) {
                mItem.setURI(AbstractOCFContainer.resolve(mPath, href));
            }
        }
    }

    private void end(String uri, String localName) {
        if (!mInNav) {
            return;
        }
        // End tags are matched by depth; mDepth still holds the depth of the element being closed
        // here.
        if (mDepth == mHeadingDepth) {
            mList.appendHeadingText(collapse(mText));
            mHeadingDepth = 0;
        } else if (mDepth == mLabelDepth) {
            mItem.appendCaption(collapse(mText));
            mList.addItem(mItem.create());
            mLabelDepth = 0;
        } else if (mLabelDepth == 0 && mHeadingDepth == 0 && NS_XHTML.equals(uri) && "ol".equals(localName)) {
            mOlDepth--;
        }
        // Popped before mDepth is decremented, since entries hold the depth of the element that
        // opened them.
        if (!mHiddenDepths.isEmpty() && mHiddenDepths.get(mHiddenDepths.size() - 1) == mDepth) {
            mHiddenDepths.remove(mHiddenDepths.size() - 1);
        }
        mDepth--;
        if (mDepth == 0) {
            mLists.add(mList.create());
            mInNav = false;
        }
    }

    private static String[] types(Attributes attributes) {
        List<String> types = PackageDocumentParser.split(attributes.getValue(NS_OPS, "type"));
        // null rather than an empty array when there is no epub:type.
        return types.isEmpty() ? null : types.toArray(new String[types.size()]);
    }

    private static String collapse(CharSequence text) {
        return text.toString().replaceAll("\\s+", " ").trim();
    }
}
