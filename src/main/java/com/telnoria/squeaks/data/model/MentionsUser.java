/*
 * Represents a user who can be mentioned, read from a JSON object into a friendly name, profile
 * image path, account name and id, and written back under the same four keys. The Site it is built
 * with supplies the media library that fetches the profile image, keyed by the user id.
 */
package com.telnoria.squeaks.data.model;

import android.graphics.Bitmap;

import com.telnoria.squeaks.data.library.MediaLibrary;
import com.telnoria.squeaks.data.model.site.Site;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class MentionsUser {
    private Site _site;

    private String _friendlyName;
    public String getFriendlyName() {
        return _friendlyName;
    }

    private String _profileImageURL;
    public String getProfileImageURL() {
        return _profileImageURL;
    }
    /**
     * Drops a leading "/api" so the path suits the media library: "/api/img/7" becomes "/img/7",
     * while null or the "N/A" default comes back unchanged.
     */
    private String getFullProfileImagePath() {
        return _profileImageURL != null && _profileImageURL.startsWith("/api") ? _profileImageURL.substring(4) : getProfileImageURL();
    }

    /**
     * The callback is held only weakly, so a caller that has been collected before the image
     * arrives gets no call; a failure reports null to onEnd.
     */
    public Bitmap getProfileImage(final Principal.GetPortraitCallback callback) {
        final WeakReference<Principal.GetPortraitCallback> weakCallback = new WeakReference<>(callback);
        return _site.getMediaLibrary().getImage(_userID, this.getFullProfileImagePath(), true, new MediaLibrary.GetImageCallback() {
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

    private String _accountName;
    public String getAccountName() {
        return _accountName;
    }

    private String _userID;
    public String getUserID() { return _userID; }

    /**
     * Any absent key takes the text "N/A", so these four fields are not null after construction.
     */
    public MentionsUser(final Site site, JSONObject jsonObject) {
        this._site = site;

        this._friendlyName = jsonObject.optString("friendlyName", "N/A");
        this._profileImageURL = jsonObject.optString("profileImage", "N/A");
        this._accountName = jsonObject.optString("name", "N/A");
        this._userID = jsonObject.optString("id", "N/A");
    }

    public JSONObject toJSONObject() throws JSONException {
        JSONObject outJSONObject = new JSONObject();
        outJSONObject.put("friendlyName", this._friendlyName);
        outJSONObject.put("profileImage", this._profileImageURL);
        outJSONObject.put("name", this._accountName);
        outJSONObject.put("id", this._userID);
        return outJSONObject;
    }
}
