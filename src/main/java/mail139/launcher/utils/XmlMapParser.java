package mail139.launcher.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;

/**
 * Reads a pushed message's XML content (such as {@code <mail><mailMsgId>42</mailMsgId><mailFrom>a@b</mailFrom></mail>})
 * into a map of each element that holds text to that text; null when the content holds no such element.
 */
public class XmlMapParser {

    public static HashMap<String, String> parse(String xml) throws XmlPullParserException, IOException {
        if (xml == null || xml.trim().isEmpty()) return null;
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        HashMap<String, String> map = new HashMap<>();
        String name = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG) {
                name = parser.getName();
            } else if (event == XmlPullParser.TEXT && name != null && !parser.isWhitespace()) {
                map.put(name, parser.getText());
            } else if (event == XmlPullParser.END_TAG) {
                name = null;
            }
        }
        return map.isEmpty() ? null : map;
    }
}
