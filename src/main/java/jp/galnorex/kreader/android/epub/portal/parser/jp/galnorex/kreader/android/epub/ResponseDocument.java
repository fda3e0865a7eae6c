package jp.galnorex.kreader.android.epub.portal.parser.jp.galnorex.kreader.android.epub;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An XML answer of the store, read as a tree of elements.
 */
public class ResponseDocument {

    /** An element: its child elements by name, and values from its attributes or child texts. */
    public static class Element {
        private final org.w3c.dom.Element element;

        Element(org.w3c.dom.Element element) {
            this.element = element;
        }

        /** The first child element of that name, or null. */
        public Element getChild(String name) {
            // Builds the whole list of matches even though only the first is used.
            List<Element> children = getChildren(name);
            return children.isEmpty() ? null : children.get(0);
        }

        public List<Element> getChildren(String name) {
            List<Element> children = new ArrayList<Element>();
            NodeList nodes = element.getChildNodes();
            // Only direct children are seen, in document order; text, comments and deeper elements
            // are skipped.
            for (int i = 0; i < nodes.getLength(); i++) {
                Node node = nodes.item(i);
                // The name must match exactly and is case-sensitive.
                if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
                    children.add(new Element((org.w3c.dom.Element) node));
                }
            }
            return children;
        }

        /** The attribute of that name, else the text of the child element of that name; null when neither is there. */
        public String getValue(String name) {
            // An attribute wins over a child element of the same name.
            if (element.hasAttribute(name)) {
                return element.getAttribute(name);
            }
            Element child = getChild(name);
            // getTextContent joins the text of all nodes nested in the child.
            return child == null ? null : child.element.getTextContent();
        }
    }

    private final Element root;

    public ResponseDocument(InputStream in) throws Exception {
        // The whole stream is parsed at once with the factory's default settings; a malformed
        // document throws.
        root = new Element(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement());
    }

    public Element getRoot() {
        return root;
    }
}
