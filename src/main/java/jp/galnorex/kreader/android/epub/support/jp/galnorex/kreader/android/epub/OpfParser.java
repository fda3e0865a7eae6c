package jp.galnorex.kreader.android.epub.support.jp.galnorex.kreader.android.epub;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

/**
 * Reads a book's OPF package document: its Dublin Core metadata (title, creator, language...)
 * by element name, and the spine's page-progression-direction.
 */
public class OpfParser {

    public static HashMap<String, String> parse(String opf) {
        HashMap<String, String> info = new HashMap<String, String>();
        // Empty input gives an empty map; this method never returns null.
        if (StringUtils.isEmpty(opf)) {
            return info;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces on, getName gives local names, so dc:title is stored as "title".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader(opf));
            boolean inMetadata = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("metadata".equals(name)) {
                        inMetadata = true;
                    } else if ("spine".equals(name)) {
                        String direction = parser.getAttributeValue(null, "page-progression-direction");
                        if (direction != null) {
                            info.put("page-progression-direction", direction);
                        }
                    } else if (inMetadata && !info.containsKey(name)) {
                        // nextText throws on an element holding child elements. That ends the
                        // parse, and what was read before is kept.
                        String text = parser.nextText();
                        if (text != null) {
                            info.put(name, text.trim());
                        }
                    }
                } else if (event == XmlPullParser.END_TAG && "metadata".equals(parser.getName())) {
                    inMetadata = false;
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // what was read before the error is kept
        }
        return info;
    }
}
