/*
 * Holds a message workflow's id and name together with the Site it came from, and maps it to and
 * from a JSON object keyed "id" and "name". A static helper builds a list of workflows from a JSON
 * array, passing the same site to each one.
 */
package com.telnoria.squeaks.data.model;

import android.util.Log;

import com.telnoria.squeaks.data.model.site.Site;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageWorkflow {
    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";

    private Site _site;
    public Site getSite() {
        return _site;
    }

    private String _id;
    public String getId() {
        return _id;
    }

    private String _name;
    public String getName() {
        return _name;
    }

    public MessageWorkflow(Site site, String id, String name) {
        this._site = site;
        this._id = id;
        this._name = name;
    }

    /**
     * optString without a fallback gives "" for an absent key, so id and name end up empty rather
     * than null.
     */
    public MessageWorkflow(Site site, JSONObject jsonObject) {
        this._site = site;
        this._id = jsonObject.optString(JSON_ID);
        this._name = jsonObject.optString(JSON_NAME);
    }

    public JSONObject toJSONObject() {
        JSONObject outJSONObject = new JSONObject();
        try {
            outJSONObject.put(JSON_ID, this._id);
            outJSONObject.put(JSON_NAME, this._name);
        } catch (JSONException jsonException) {
            Log.e("MWorkflow", "toJSONObject: why???", jsonException);
        }
        return outJSONObject;
    }


    /**
     * Builds one workflow for each array element, in array order, through the JSON constructor.
     */
    public static List<MessageWorkflow> getMessageWorkflowsFromJSONArray(Site site, JSONArray jsonArray) {
        List<MessageWorkflow> outDataSources = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            outDataSources.add(new MessageWorkflow(site, jsonArray.optJSONObject(i)));
        }
        return outDataSources;
    }

    /**
     * Only the name is returned, so the id never shows where toString is used as a label.
     */
    public String toString() {
        return _name;
    }
}
