/*
 * Holds an escalation rule's id and display name, tied to the Site it belongs to, and converts it
 * to and from a flat JSON object with "id" and "name" keys. The static list builder turns a JSON
 * array into rules that all share the given site.
 */
package com.telnoria.squeaks.data.model;

import android.util.Log;

import com.telnoria.squeaks.data.model.site.Site;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EscalationRule {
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

    public EscalationRule(Site site, String id, String name) {
        this._site = site;
        this._id = id;
        this._name = name;
    }

    /**
     * Absent keys become empty strings, since optString without a fallback returns "" rather than
     * null.
     */
    public EscalationRule(Site site, JSONObject jsonObject) {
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
            Log.e("EscalationR", "toJSONObject: why???", jsonException);
        }
        return outJSONObject;
    }


    /**
     * Keeps the array's order; each element is read with optJSONObject and passed to the JSON
     * constructor with the same site.
     */
    public static List<EscalationRule> getEscalationRulesFromJSONArray(Site site, JSONArray jsonArray) {
        List<EscalationRule> outDataSources = new ArrayList<>();

        for (int i = 0; i < jsonArray.length(); i++) {
            outDataSources.add(new EscalationRule(site, jsonArray.optJSONObject(i)));
        }
        return outDataSources;
    }

    /**
     * Returns only the name, so any text built from toString shows the name and not the id.
     */
    public String toString() {
        return _name;
    }
}
