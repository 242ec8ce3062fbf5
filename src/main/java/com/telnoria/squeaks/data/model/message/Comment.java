/*
 * Represents a comment-type message built on the shared message base. The no-argument constructor
 * marks it as a comment, and the JSON constructor defers entirely to the base. It reads no extra
 * JSON fields and writes none back. It also holds an HTML page template with CSS rules for media,
 * mention tags and hashtag tags.
 */
package com.telnoria.squeaks.data.model.message;

import com.telnoria.squeaks.data.model.site.Site;

import org.json.JSONException;
import org.json.JSONObject;

public class Comment extends MessageBase {

    /**
     * The doubled percent signs and the single %s slot make this a format template: under
     * String.format the %s receives the comment body and each %% becomes one literal percent in
     * the CSS.
     */
    private final static String HTML_BODY = "<html><head>" +
            "<style>" +
                "video { display: inline; height: auto; max-width: 100%%; } " +
                "img { image-orientation: from-image; display: inline;height: auto; max-width: 100%%; } " +
                ".ig-post-mention { " +
                    "border-radius: 4px; " +
                    "margin: -4px 5px 10px 0; " +
                    "color: rgba(0,0,0,.87); " +
                    "background-color: rgba(255,255,61,.32); " +
                    "font-size: 12px; " +
                    "font-weight: 700; " +
                    "text-align: center; " +
                    "height: 16px; " +
                    "padding: 2px 7px 2px 7px; " +
                    "text-transform: lowercase; " +
                "} " +
                ".ig-post-tag { " +
                "border-radius: 4px; " +
                "margin: -4px 5px 10px 0; " +
                "color: rgba(0,0,0,.87); " +
                "background-color: rgba(57,120,255,.24); " +
                "font-size: 12px; " +
                "font-weight: 700; " +
                "text-align: center; " +
                "height: 16px; " +
                "padding: 2px 7px 2px 7px; " +
                "text-transform: lowercase; " +
                "}</style>" +
            "</head><body " +
                "style=\"word-wrap:break-word; font-style: italic; margin: 0; padding: 0; background-color: #FFFFFF; color: rgba(0,0,0,.87)\">%s" +
            "</body></html>";


    public Comment() {
        super();
        setType(Type.COMMENT);
    }



    public Comment(Site site, JSONObject json) {
        super(site, json);
    }


    /**
     * Comments have no JSON fields beyond those the base class handles, so this hook does nothing.
     */
    @Override
    protected void implementationUpdateFields(JSONObject json) {

    }


    /**
     * Adds nothing to the outgoing JSON and returns the given object unchanged.
     */
    @Override
    protected JSONObject setJSONObject(JSONObject json) throws JSONException {
        return json;
    }
}
