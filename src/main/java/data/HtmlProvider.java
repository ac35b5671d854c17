/*
 * Produces a self-submitting HTML page from the JSON book info held by PhotoBookInfoHolder: the
 * "url" entry becomes the form's action, and each other entry becomes a hidden input. Keys, values
 * and the action are HTML-escaped with TextUtils.htmlEncode before they go into attributes.
 * getInstance lazily creates one shared instance under the class lock.
 */
package data;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

import photobook.PhotoBookInfoHolder;

/**
 * Builds the photobook page of NFWebviewActivity (page type 1) from the book info that
 * PhotoBookInfoHolder holds: a form that posts the info's fields to its "url" entry on load.
 */
public class HtmlProvider {
    private static HtmlProvider instance;

    public static synchronized HtmlProvider getInstance() {
        if (instance == null) instance = new HtmlProvider();
        return instance;
    }

    public String build() {
        String action = "";
        StringBuilder fields = new StringBuilder();
        try {
            JSONObject info = new JSONObject(PhotoBookInfoHolder.getInstance().getBookInfo());
            Iterator<String> keys = info.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if ("url".equals(key)) {
                    action = info.getString(key);
                } else {
                    fields.append("<input type=\"hidden\" name=\"").append(TextUtils.htmlEncode(key))
                            .append("\" value=\"").append(TextUtils.htmlEncode(info.optString(key))).append("\">");
                }
            }
        } catch (JSONException e) {
        }
        // With no url entry, or when the info is not valid JSON, action stays empty and the body
        // gets no onload, so the form is never sent; fields appended before an exception are kept.
        String onLoad = action.isEmpty() ? "" : " onload=\"document.forms[0].submit()\"";
        return "<html><head><meta charset=\"utf-8\"></head><body" + onLoad + "><form method=\"post\" action=\""
                + TextUtils.htmlEncode(action) + "\">" + fields + "</form></body></html>";
    }
}
