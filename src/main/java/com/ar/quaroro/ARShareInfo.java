/*
 * Parses a share payload JSON string into image URL, link, content and title fields. Any missing
 * key leaves its field null, and malformed input leaves all of them null. Each slash in the
 * content then becomes a line break.
 */
package com.ar.quaroro;

import org.json.JSONException;
import org.json.JSONObject;

public class ARShareInfo {
    private static final String KEY_IMG_URL = "imageUrl";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_LINK_URL = "linkUrl";
    private static final String KEY_TITLE = "title";

    public String imgUrl;
    public String lineLink;
    public String content;
    public String title;

    public ARShareInfo(String shareInfo) {
        try {
            final JSONObject info = new JSONObject(shareInfo);
            imgUrl = getString(info, KEY_IMG_URL);
            lineLink = getString(info, KEY_LINK_URL);
            content = getString(info, KEY_CONTENT);
            title = getString(info, KEY_TITLE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        init();
    }

    private void init() {
        if (content != null) {
            // Example: the content "Top/Bottom" becomes two lines, "Top" and "Bottom".
            content = content.replaceAll("/", "\n");
        }
    }

    /**
     * Returns null when the key is absent or its value can't be read as a string.
     */
    public String getString(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // The labels printed for content and title differ from the field names.
        s.append("imgUrl").append(" = ").append(imgUrl).append("\n");
        s.append("lineLink").append(" = ").append(lineLink).append("\n");
        s.append("descContent").append(" = ").append(content).append("\n");
        s.append("shareTitle").append(" = ").append(title).append("\n");
        return s.toString();
    }

}
