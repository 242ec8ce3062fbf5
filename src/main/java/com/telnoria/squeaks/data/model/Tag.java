/*
 * Holds a keyword and the names of the teams attached to it, read from and written to JSON under
 * "keyword" and "teams". It can also join those team names into one display string.
 */
package com.telnoria.squeaks.data.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Tag {
    private String _keyword;
    public String getKeyword() {
        return _keyword;
    }

    /**
     * getTeams returns this list itself, so changes a caller makes appear in both toJSONObject and
     * getTeamsString.
     */
    private List<String> _teams = new ArrayList<>();
    public List<String> getTeams() {
        return _teams;
    }

    public Tag(JSONObject jsonObject) {
        // An absent keyword reads as "N/A".
        this._keyword = jsonObject.optString("keyword", "N/A");
        this.parseTeams(jsonObject.optJSONArray("teams"));
    }

    private void parseTeams(JSONArray jsonArray) {
        // Clearing first leaves only what the array supplies; a missing array leaves the list
        // empty.
        _teams.clear();
        if (jsonArray == null) return;
        for (int i = 0; i < jsonArray.length(); i++) {
            _teams.add(jsonArray.optString(i));
        }

    }

    private JSONArray serializeTeams() {
        JSONArray outJSONArray = new JSONArray();
        for (String team : _teams) {
            outJSONArray.put(team);
        }
        return outJSONArray;
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject outJSONObject = new JSONObject();
        outJSONObject.put("keyword", this._keyword);
        outJSONObject.put("teams", this.serializeTeams());
        return outJSONObject;
    }

    /**
     * Teams come back as an array of strings from the server. Use this to turn the array into a comma separated string
     * @return Teams comma separated in a string
     */
    public String getTeamsString() {
        // Puts ", " between items, so ["Ops", "Dev"] gives "Ops, Dev" and an empty list gives "".
        StringBuilder builder = new StringBuilder();
        for (String team : _teams) {
            if (builder.toString().length() == 0) {
                builder.append(team);
            } else {
                builder.append(", ");
                builder.append(team);
            }
        }

        return builder.toString();
    }
}
