/*
 * Models a server principal, such as a user, team or data source, identified by an integer type
 * code. It is parsed from JSON together with a nested list of follower principals and serialized
 * back to JSON. Each instance keeps the Site it came from: the site supplies the media library for
 * loading portraits and the current user for isCurrentUser. Followers are parsed recursively
 * through the same constructor and share the parent's site. Serialization goes through
 * InfoBase.isFieldSet, so null or blank values are left out.
 */
package com.telnoria.squeaks.data.model;

import android.graphics.Bitmap;
import android.util.Log;

import com.telnoria.squeaks.data.library.MediaLibrary;
import com.telnoria.squeaks.data.model.site.Site;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
    PRINCIPAL: mapping of the server's principal object
 */

public class Principal extends InfoBase {
    /**
     * Each kind carries the text matched by fromString, a label for display and the integer code
     * stored in JSON; an absent type reads as 0, so it becomes UNKNOWN, never ALL.
     */
    public enum Type {
        UNKNOWN ("Unknown", "Unknown", 0),
        ALL ("Everything", "Everything", -1),
        USER ("User", "User",1),
        DATA_SOURCE ("DataSource", "Data Source",2),
        TEAM ("Team", "Team",3);

        private String _parseString;
        private String _friendlyString;
        private int _id;
        public int getID() { return _id; }
        public String toString() { return _parseString; }
        public String getFriendlyType() { return _friendlyString; }

        Type(String parseString, String friendlyString, int id) {
            this._parseString = parseString;
            this._friendlyString = friendlyString;
            this._id = id;
        }

        // for when we parse a type
        public static Type fromInt(int id) {
            // Codes with no match fall back to UNKNOWN; for example, 7 returns UNKNOWN rather than
            // throwing.
            for (Type type : Type.values()) {
                if (type.getID() == id) {
                    return type;
                }
            }
            return UNKNOWN;
        }

        // for when we parse a type
        public static Type fromString(String parseString) {
            // The comparison ignores case, so "team" and "TEAM" both give TEAM.
            for (Type type : Type.values()) {
                if (type.toString().toLowerCase().equals(parseString.toLowerCase())) {
                    return type;
                }
            }
            return UNKNOWN;
        }

    }

    public static final String JSON_ID = "id";
    public static final String JSON_NAME = "name";
    public static final String JSON_FRIENDLY_NAME = "friendlyName";
    public static final String JSON_TYPE = "type";
    public static final String JSON_IS_PUBLIC = "isPublic";
    public static final String JSON_PROFILE_IMAGE = "profileImage";
    public static final String JSON_DEVICE_NAME = "deviceName";

    private Site _site;
    private String _id;
    private String _name;
    private String _friendlyName;
    private Type _type;
    /**
     * Starts false and is reassigned only from optBoolean, so it stays non-null and toJSONObject
     * always writes isPublic.
     */
    private Boolean _isPublic = false;
    private String _deviceName;
    private String _profileImagePath;
    private List<Principal> _followers;

    public String getID() {
        return _id;
    }
    public String getName() {
        System.out.println("principal accessor: " + _name);
        return _name;
    }
    /**
     * Sets both the name and the friendly name, so a later toJSONObject writes the new text under
     * both keys.
     */
    public void setName(String name) {
        _friendlyName = name;
        _name = name;
    }
    public String getFriendlyName() {
        return _friendlyName;
    }
    public void setProfileImagePath(String imagePath) {
        this._profileImagePath = imagePath;
    }
    public String getProfileImagePath() {
        // Strips a leading "/api", so "/api/p/3.png" becomes "/p/3.png"; toJSONObject still writes
        // the stored path with its prefix.
        return _profileImagePath != null && _profileImagePath.startsWith("/api") ? _profileImagePath.substring(4) : _profileImagePath;
    }
    public Bitmap getProfileImage(final GetPortraitCallback callback) {
        final WeakReference<GetPortraitCallback> weakCallback = new WeakReference<>(callback);
        // Team images use "team." plus the id as their key, so a team does not share a key with a
        // user of the same id; a failure reaches the weakly held callback as null.
        return _site.getMediaLibrary().getImage((this.getType() == Type.TEAM ? "team." + this.getID() : this.getID()), this.getProfileImagePath(), true, new MediaLibrary.GetImageCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                if (weakCallback.get() != null) weakCallback.get().onEnd(bitmap);
            }

            @Override
            public void onFailure(String string) {
                if (weakCallback.get() != null) weakCallback.get().onEnd(null);
            }
        });
    }

    public Type getType() {
        return _type;
    }
    public boolean isPublic() {
        return _isPublic != null && _isPublic;
    }
    public String getDeviceName() {
        return _deviceName;
    }
    public Site getSite() {
        return _site;
    }
    /**
     * True only when this principal's id equals the id of the site's current user.
     */
    public boolean isCurrentUser() {
        return this.getSite().getCurrentUser().getID().equals(this.getID());
    }
    public List<Principal> getFollowers() {
        return _followers;
    }

    public Principal(Site site, JSONObject jsonObject) {
        this._site = site;

        // A null object leaves everything except the site unset: the id, names, type and followers
        // stay null, and isPublic stays false.
        if (jsonObject == null) return;
        this._id = jsonObject.optString(JSON_ID);
        this._name = jsonObject.optString(JSON_NAME);
        this._friendlyName = jsonObject.optString(JSON_FRIENDLY_NAME);
        // A missing or non-numeric type reads as 0 and so maps to UNKNOWN.
        this._type = Type.fromInt(jsonObject.optInt(JSON_TYPE));
        this._deviceName = jsonObject.optString(JSON_DEVICE_NAME);
        this._isPublic = jsonObject.optBoolean(JSON_IS_PUBLIC, false);
        this._profileImagePath = jsonObject.optString(JSON_PROFILE_IMAGE);
        // Followers stay null, not empty, when the key is absent or not an array, and toJSONObject
        // then leaves them out.
        this._followers = jsonObject.optJSONArray("followers") != null ? parseFollowers(jsonObject.optJSONArray("followers")) : null;
    }

    private List<Principal> parseFollowers(JSONArray jsonArray) {
        List<Principal> outPrincipals = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            // An element that is not an object comes back null from optJSONObject and yields a
            // Principal with only the site set.
            outPrincipals.add(new Principal(_site, jsonArray.optJSONObject(i)));
        }
        return outPrincipals;
    }

    private JSONArray serializeFollowers(List<Principal> principals) {
        JSONArray outJSONArray = new JSONArray();
        for (Principal principal : principals) {
            // Recurses, so followers of followers are written as well.
            outJSONArray.put(principal.toJSONObject());
        }
        return outJSONArray;
    }

    /**
     * @return JSONObject representing this principal
     */
    public JSONObject toJSONObject() {
        JSONObject outObject = new JSONObject();

        try {
            if (isFieldSet(this._id))               outObject.put(JSON_ID, this._id);
            if (isFieldSet(this._name))             outObject.put(JSON_NAME, this._name);
            if (isFieldSet(this._friendlyName))     outObject.put(JSON_FRIENDLY_NAME, this._friendlyName);
            if (isFieldSet(this._profileImagePath)) outObject.put(JSON_PROFILE_IMAGE, this._profileImagePath);
            // The type is written as its integer code, which matches what the constructor reads
            // with optInt.
            if (isFieldSet(this._type))             outObject.put(JSON_TYPE, this._type.getID());
            if (isFieldSet(this._isPublic))         outObject.put(JSON_IS_PUBLIC, this._isPublic.booleanValue());
            if (isFieldSet(this._deviceName))       outObject.put(JSON_DEVICE_NAME, this._deviceName);
            // An empty follower list is not null, so it is still written, as an empty array.
            if (isFieldSet(this._followers))        outObject.put("followers", serializeFollowers(_followers));
        } catch (JSONException jsonException) {
            Log.e("Principal", "Error serializing principal: " + jsonException.getMessage(), jsonException);
        }

        return outObject;
    }

    public interface GetPortraitCallback {
        void onEnd(Bitmap data);
    }
}
