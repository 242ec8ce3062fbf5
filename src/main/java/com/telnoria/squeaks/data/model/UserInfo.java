/*
 * Holds one signed-in user of a Site (account fields, auth token and a nested Preferences object)
 * and moves that data between a server JSON reply, SharedPreferences and outgoing JSON. A UserInfo
 * is built either from the login reply or from values stored earlier by savePreferences.
 * refreshPreferences re-fetches the preferences and reports the outcome to weakly held
 * UpdateListeners. Preference changes are not applied locally: each setter posts to a
 * /userPreferences/ endpoint, and a PreferencesCallback feeds the server's reply into
 * Preferences.update() before calling the caller's ChangePreferencesCallback. The active source is
 * the one exception, because the requested ID shows through a temporary field until the reply
 * arrives.
 */
package com.telnoria.squeaks.data.model;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;

import com.telnoria.squeaks.data.library.MediaLibrary;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.source.Source;
import com.telnoria.squeaks.network.NetworkHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializes back to JSON through the toJSONObject override of InfoBase, and owns the nested
 * Preferences, enums, callbacks and listener interfaces used by the rest of the class.
 */
public class UserInfo extends InfoBase {

    private static final String JSON_ID = "id";
    private static final String JSON_ACCOUNT_NAME = "accountName";
    private static final String JSON_FRIENDLY_NAME = "friendlyName";
    private static final String JSON_EMAIL = "email";
    private static final String JSON_IS_ADMIN = "isAdmin";
    private static final String JSON_IS_READ_ONLY = "isReadOnly";
    private static final String JSON_TOKEN = "token";
    private static final String JSON_PROFILE_IMAGE = "profileImage";
    private static final String JSON_PREFERENCES = "userPreferences";
    /**
     * Public, unlike the other keys, so code outside this class can read or check the stored token
     * under the same key that savePreferences writes.
     */
    public static final String PREFS_TOKEN = "currentUser_Token";
    private static final String PREFS_ID = "currentUser_ID";
    private static final String PREFS_ACCOUNT_NAME = "currentUser_AccountName";
    private static final String PREFS_FRIENDLY_NAME = "currentUser_FriendlyName";
    private static final String PREFS_EMAIL = "currentUser_Email";
    private static final String PREFS_IS_ADMIN = "currentUser_IsAdmin";
    private static final String PREFS_IS_READ_ONLY = "currentUser_IsReadOnly";

    /**
     * The site this user belongs to; every network call and source lookup here, including those
     * made by Preferences, goes through it.
     */
    private Site _site;
    private String _id;
    private String _accountName;
    private String _friendlyName;
    private String _email;
    private boolean _isAdmin;
    private boolean _isReadOnly;
    private String _token;
    private Preferences _preferences;
    private String _profileImagePath;
    private MediaLibraryImageCallback _mediaLibraryImageCallback;
    /**
     * Listeners are held through WeakReference, so registering does not keep a listener alive, and
     * a collected one is dropped the next time notifyUpdateListeners runs.
     */
    private List<WeakReference<UpdateListener>> _updateListeners = new ArrayList<>();

    // Create the User.
    public UserInfo(Site site, JSONObject jo) {
        super();

        _site = site;

        // Get the basic user info.
        _id = jo.optString(JSON_ID, "ID_NOT_FOUND");
        _accountName = jo.optString(JSON_ACCOUNT_NAME, "ACCOUNT_NAME_NOT_FOUND");
        _friendlyName = jo.optString(JSON_FRIENDLY_NAME, "FRIENDLY_NAME_NOT_FOUND");
        _email = jo.optString(JSON_EMAIL, "EMAIL_NOT_FOUND");
        _isAdmin = jo.optBoolean(JSON_IS_ADMIN, false);
        _isReadOnly = jo.optBoolean(JSON_IS_READ_ONLY, false);
        // A missing key never throws: each string field falls back to a *_NOT_FOUND marker and
        // each flag to false, so a reply without "token" still builds a user whose getToken()
        // returns "TOKEN_NOT_FOUND".
        _token = jo.optString(JSON_TOKEN, "TOKEN_NOT_FOUND");
        // Preferences is only built when the reply has a "userPreferences" object. Otherwise
        // _preferences stays null, and savePreferences() below then skips it.
        JSONObject preferencesObject = jo.optJSONObject(JSON_PREFERENCES);
        if (preferencesObject != null) {
            _preferences = new Preferences(preferencesObject);
        }
    }

    // Create the User.
    public UserInfo(Site site, SharedPreferences sp) {
        super();

        // Set the basic user info.
        _site = site;
        // Keys come from the PREFS_* names written by savePreferences; when nothing was saved, the
        // same *_NOT_FOUND markers and false defaults as the JSON constructor apply.
        _id = sp.getString(PREFS_ID, "ID_NOT_FOUND");
        _accountName = sp.getString(PREFS_ACCOUNT_NAME, "ACCOUNT_NAME_NOT_FOUND");
        _friendlyName = sp.getString(PREFS_FRIENDLY_NAME, "FRIENDLY_NAME_NOT_FOUND");
        _email = sp.getString(PREFS_EMAIL, "EMAIL_NOT_FOUND");
        _isAdmin = sp.getBoolean(PREFS_IS_ADMIN, false);
        _isReadOnly = sp.getBoolean(PREFS_IS_READ_ONLY, false);
        _token = sp.getString(PREFS_TOKEN, "TOKEN_NOT_FOUND");
        // Unlike the JSON constructor, this one always builds a Preferences, so getPreferences()
        // is non-null for a user restored from storage.
        _preferences = new Preferences(sp);
    }

    public Site getSite() {
        return _site;
    }

    public String getID() {
        return _id;
    }

    public String getAccountName() {
        return _accountName;
    }

    public String getFriendlyName() {
        return _friendlyName;
    }

    public String getEmail() {
        return _email;
    }

    public boolean isAdmin() {
        return _isAdmin;
    }

    public boolean isReadOnly() {
        return _isReadOnly;
    }

    public String getToken() {
        return _token;
    }

    /**
     * Returns the held object itself. refreshPreferences swaps in a new Preferences, so a
     * reference taken before a refresh keeps the old values.
     */
    public Preferences getPreferences() {
        return _preferences;
    }

    /**
     * No duplicate check: adding the same listener twice stores two references, and it is then
     * notified twice per update.
     */
    public void addUpdateListener(UpdateListener listener) {
        if (listener != null) _updateListeners.add(new WeakReference<>(listener));
    }

    /**
     * Matches by identity (==), not equals(). Every entry for that listener is removed, which also
     * undoes a double registration.
     */
    public void removeUpdateListener(UpdateListener listener) {
        if (listener == null) return;

        Iterator<WeakReference<UpdateListener>> i = _updateListeners.iterator();
        while (i.hasNext()) {
            // Iterator.remove() is used so the list can shrink while it is being walked without a
            // ConcurrentModificationException.
            if (i.next().get() == listener) i.remove();
        }
    }

    /**
     * Entries whose listener has been collected are pruned here. A copy of the list is walked, so
     * a listener may call add/removeUpdateListener from inside onUpdate (the splash presenter
     * removes itself when it shows the EULA).
     */
    public void notifyUpdateListeners(boolean success, NetworkHelper.FailReason failReason) {
        Iterator<WeakReference<UpdateListener>> i = new ArrayList<>(_updateListeners).iterator();
        WeakReference<UpdateListener> weakRef;
        while (i.hasNext()) {
            weakRef = i.next();
            // On each update, every live listener receives this same UserInfo, so a listener can
            // read getPreferences() from the user argument.
            if (weakRef.get() != null) weakRef.get().onUpdate(success, this, failReason);
            else _updateListeners.remove(weakRef);
        }
    }

    /**
     * apply() updates the in-memory SharedPreferences at once and writes to disk in the
     * background, so this returns without reporting success. Preferences are only written when
     * present (see the JSON constructor).
     */
    public void savePreferences(SharedPreferences sp) {
        sp.edit()
                .putString(PREFS_ID, _id)
                .putBoolean(PREFS_IS_ADMIN, _isAdmin)
                .putBoolean(PREFS_IS_READ_ONLY, _isReadOnly)
                .putString(PREFS_ACCOUNT_NAME, _accountName)
                .putString(PREFS_FRIENDLY_NAME, _friendlyName)
                .putString(PREFS_EMAIL, _email)
                .putString(PREFS_TOKEN, _token)
                .apply();
        if (_preferences != null) _preferences.savePreferences(sp);
    }

    /**
     * Static so it can run with no UserInfo instance, such as on sign-out. It removes the listed
     * user and preference keys, after which UserInfo(site, sp) reads the *_NOT_FOUND and false
     * defaults for them.
     */
    public static void clearPreferences(SharedPreferences sp) {
        sp.edit()
                .remove(PREFS_TOKEN)
                .remove(PREFS_EMAIL)
                .remove(PREFS_ACCOUNT_NAME)
                .remove(PREFS_FRIENDLY_NAME)
                .remove(PREFS_ID)
                .remove(PREFS_IS_ADMIN)
                .remove(PREFS_IS_READ_ONLY)
                .remove(Preferences.PREFS_PINNED_MESSAGES)
                .remove(Preferences.PREFS_ACTIVE_SOURCE_ID)
                .remove(Preferences.PREFS_ALLOW_PUSH_NOTIFICATIONS)
                .remove(Preferences.PREFS_ALLOW_EMAIL_NOTIFICATIONS)
                .remove(Preferences.PREFS_METRIC_ORDER_TYPE)
                .remove("activeSubSource")
                .remove("follows")
                .remove("teams")
                .remove("muteList")
                .remove("displayChangeType")
                .apply();
    }

    /**
     * Fetches /userPreferences/<user ID> from the site. The reply goes to _singleJsonCallback,
     * which replaces the preferences and notifies listeners.
     */
    public void refreshPreferences() {
        NetworkHelper.getJsonFromSite(_site, "/userPreferences/" + getID(), _singleJsonCallback, true);
    }

    /**
     * One shared callback instance serves every refresh of this user, so overlapping refreshes
     * each replace _preferences in the order their replies arrive.
     */
    private NetworkHelper.SingleJsonCallback _singleJsonCallback = new NetworkHelper.SingleJsonCallback() {
        @Override
        public void onSuccess(JSONObject jo) {
            // A new Preferences is built rather than update() being called on the old one, so
            // objects taken from getPreferences() earlier are not changed.
            _preferences = new Preferences(jo);
            notifyUpdateListeners(true, null);
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String failDetails) {
            // On failure the current preferences are left as they were, and listeners get
            // success=false with the reason.
            notifyUpdateListeners(false, failReason);
        }
    };

    /**
     * Null string fields are left out of the object, while both flags are always written. The
     * token and the nested preferences are included when set.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();
        try {
            if (_id != null)          jo.put(JSON_ID, _id);
            if (_accountName != null) jo.put(JSON_ACCOUNT_NAME, _accountName);
            if (_friendlyName != null)jo.put(JSON_FRIENDLY_NAME, _friendlyName);
            if (_email != null)       jo.put(JSON_EMAIL, _email);
                                      jo.put(JSON_IS_ADMIN, _isAdmin);
                                      jo.put(JSON_IS_READ_ONLY, _isReadOnly);
            if (_token != null)       jo.put(JSON_TOKEN, _token);
            if (_preferences != null) jo.put(JSON_PREFERENCES, _preferences.toJSONObject());
        } catch (JSONException e) {
            // A JSONException is only logged, and whatever keys were already put are still
            // returned.
            Log.e("UserInfo", e.getMessage(), e);
        }
        return jo;
    }

    /**
     * Adapts a MediaLibrary image result to GetPortraitCallback. The portrait callback is held
     * weakly, so if it has been collected neither result is delivered.
     */
    private class MediaLibraryImageCallback implements MediaLibrary.GetImageCallback {

        WeakReference<GetPortraitCallback> _getPortraitCallbackWeakReference;

        public MediaLibraryImageCallback(GetPortraitCallback callback) {
            _getPortraitCallbackWeakReference = new WeakReference<GetPortraitCallback>(callback);
        }

        @Override
        public void onSuccess(Bitmap bitmap) {
            if (_getPortraitCallbackWeakReference.get() != null) _getPortraitCallbackWeakReference.get().onEnd(bitmap);
        }

        @Override
        public void onFailure(String details) {
            // A failed load reaches the caller as onEnd(null); the failure details are not passed
            // on.
            if (_getPortraitCallbackWeakReference.get() != null) _getPortraitCallbackWeakReference.get().onEnd(null);
        }
    }

    /**
     * Stored and sent as its int code rather than its name, through toInt()/fromInt().
     */
    public enum MetricOrderType {
        ALPHA(0),
        RED_YELLOW_GREEN(1),
        CUSTOM(2);

        private int _value;

        public int toInt() {
            return _value;
        }

        MetricOrderType(int value) {
            _value = value;
        }

        /**
         * Linear search over the three values. For example, fromInt(2) returns CUSTOM.
         */
        public static MetricOrderType fromInt(int value) {
            MetricOrderType[] values = MetricOrderType.values();
            for (MetricOrderType type : values) {
                if (type.toInt() == value) return type;
            }

            // Any unknown code falls back to RED_YELLOW_GREEN, the same value that the default
            // code 1 used by both constructors and update() maps to. For example, fromInt(7)
            // returns RED_YELLOW_GREEN.
            return RED_YELLOW_GREEN;
        }
    }

    public enum MetricDisplayChangeType {
        PERCENT_CHANGE(0),
        DELTA_VALUE(1),
        NONE(2);

        private int _i;

        public int toInt() {
            return _i;
        }

        MetricDisplayChangeType(int i) {
            _i = i;
        }

        /**
         * Works like MetricOrderType.fromInt. fromInt(1) returns DELTA_VALUE.
         */
        public static MetricDisplayChangeType fromInt(int i) {
            MetricDisplayChangeType[] values = MetricDisplayChangeType.values();
            for (MetricDisplayChangeType value : values) {
                if (value.toInt() == i) return value;
            }

            // Unknown codes fall back to NONE, which is also what the default code 2 used when
            // reading yields.
            return NONE;
        }
    }

    /**
     * A non-static inner class: each Preferences uses its enclosing UserInfo's _site for network
     * posts and source lookups.
     */
    public class Preferences extends InfoBase {

        private static final String JSON_ALLOW_EMAIL_NOTIFICATIONS = "allowEmailNotifications";
        private static final String JSON_ALLOW_PUSH_NOTIFICATIONS = "allowPushNotifications";
        private static final String JSON_IS_EULA_ACKNOWLEDGED = "isEulaAcknowledged";
        private static final String JSON_PINNED_MESSAGES = "pinnedMessages";
        /**
         * The PREFS_* keys below are private to this class, but the enclosing UserInfo can still
         * name them in clearPreferences because nested classes share private access.
         */
        private static final String PREFS_ALLOW_PUSH_NOTIFICATIONS = "currentUser_Preferences_allowPushNotifications";
        private static final String PREFS_ALLOW_EMAIL_NOTIFICATIONS = "currentUser_Preferences_allowEmailNotifications";
        private static final String PREFS_IS_EULA_ACKNOWLEDGED = "currentUser_Preferences_isEulaAcknowledged";
        private static final String PREFS_PINNED_MESSAGES = "currentUser_Preferences_pinnedMessages";
        private static final String PREFS_ACTIVE_SOURCE_ID = "currentUser_Preferences_activeSourceID";
        private static final String PREFS_METRIC_ORDER_TYPE = "currentUser_Preferences_metricOrderType";
        private boolean _allowPushNotifications;
        private boolean _allowEmailNotifications;
        /**
         * Pinned IDs, follows and mute list are plain string IDs. Teams holds only the "id" taken
         * from each team object.
         */
        private List<String> _pinnedMessageIDs;
        private List<String> _follows;
        private List<String> _teams;
        private List<String> _muteList;
        private String _activeSourceID;
        /**
         * The active source ID requested by setActiveSourceID but not yet confirmed. While
         * non-null, getActiveSourceID() returns it instead of _activeSourceID.
         */
        private String _tempActiveSourceID;
        private String _activeSourceSubSource;
        private boolean _isEulaAcknowledged;
        private MetricOrderType _metricOrderType;
        private Map<UUID, Object> _stupidMap = new HashMap<UUID, Object>();
        private MetricDisplayChangeType _metricDisplayChangeType;

        private static final String JSON_ACTIVE_SOURCE = "activeSource";
        private static final String JSON_METRIC_ORDER_TYPE = "metricOrderType";


        // Constructor for copy.
        private Preferences() {
            super();
        }

        /**
         * Reads the shape of a server preferences reply. Absent keys give false flags, empty lists
         * and default enum codes.
         */
        private Preferences(JSONObject jo) {
            super();

            // Get allow notification flags.
            _allowEmailNotifications = jo.optBoolean(JSON_ALLOW_EMAIL_NOTIFICATIONS, false);
            _allowPushNotifications = jo.optBoolean(JSON_ALLOW_PUSH_NOTIFICATIONS, false);

            // Get if the EULA have been acknowledged.
            _isEulaAcknowledged = jo.optBoolean(JSON_IS_EULA_ACKNOWLEDGED, false);

            // Get pinned message IDs.
            JSONArray pinned = jo.optJSONArray(JSON_PINNED_MESSAGES);
            List<String> pinnedMessageIDs = new ArrayList<String>();
            if (pinned != null) {
                String id;
                for (int i = 0; i < pinned.length(); i++) {
                    id = pinned.optString(i);
                    if (id != null) pinnedMessageIDs.add(id);
                }
            }
            _pinnedMessageIDs = pinnedMessageIDs;

            // The mute list and follows are arrays of plain ID strings, read the same way as the
            // pinned messages.
            JSONArray muteList = jo.optJSONArray("muteList");
            List<String> muteListArray = new ArrayList<String>();
            if (muteList != null) {
                String id;
                for (int i = 0; i < muteList.length(); i++) {
                    id = muteList.optString(i);
                    if (id != null) muteListArray.add(id);
                }
            }
            _muteList = muteListArray;

            JSONArray follows = jo.optJSONArray("follows");
            List<String> followList = new ArrayList<String>();
            if (follows != null) {
                String id;
                for (int i = 0; i < follows.length(); i++) {
                    id = follows.optString(i);
                    if (id != null) followList.add(id);
                }
            }
            _follows = followList;

            JSONArray teams = jo.optJSONArray("teams");
            List<String> teamList = new ArrayList<String>();
            if (teams != null) {
                String id;
                for (int i = 0; i < teams.length(); i++) {
                    // Unlike the other lists, each teams element is read as an object and only its
                    // "id" string is kept.
                    id = teams.optJSONObject(i).optString("id");
                    if (id != null) teamList.add(id);
                }
            }
            _teams = teamList;

            // Default codes 1 and 2 give RED_YELLOW_GREEN and NONE when the keys are missing.
            _metricOrderType = MetricOrderType.fromInt(jo.optInt(JSON_METRIC_ORDER_TYPE, 1));
            _metricDisplayChangeType = MetricDisplayChangeType.fromInt(jo.optInt("displayChangeType", 2));

            // Get active source ID.
            JSONObject activeSourceObject = jo.optJSONObject(JSON_ACTIVE_SOURCE);
            // A missing "activeSource" key passes null to the factory. When no Source comes back,
            // the active source ID is null and the sub-source stays null on this new object.
            Source activeSource = Source.Factory.buildSource(_site, activeSourceObject);
            if (activeSource == null) {
                _activeSourceID = null;
            } else {
                _activeSourceID = activeSource.getID();
                _activeSourceSubSource = activeSource.getSubSource();

                // Look the active source up in the site's source manager.
                _site.getSourceManager().getSource(_activeSourceID);
            }
        }

        /**
         * Rebuilds preferences from the keys written by savePreferences. The active source ID and
         * sub-source default to null.
         */
        private Preferences(SharedPreferences sp) {
            super();

            _allowEmailNotifications = sp.getBoolean(PREFS_ALLOW_EMAIL_NOTIFICATIONS, false);
            _allowPushNotifications = sp.getBoolean(PREFS_ALLOW_PUSH_NOTIFICATIONS, false);
            _isEulaAcknowledged = sp.getBoolean(PREFS_IS_EULA_ACKNOWLEDGED, false);
            _activeSourceID = sp.getString(PREFS_ACTIVE_SOURCE_ID, null);
            _activeSourceSubSource = sp.getString("activeSubSource", null);

            // Lists were stored as string sets, so they come back in the set's iteration order,
            // not in the order they were saved.
            _pinnedMessageIDs = new ArrayList<>();
            Set<String> pinnedMessages = sp.getStringSet(PREFS_PINNED_MESSAGES, null);
            if (pinnedMessages != null) {
                for (String item : pinnedMessages) {
                    _pinnedMessageIDs.add(item);
                }
            }

            _follows = new ArrayList<>();
            Set<String> follows = sp.getStringSet("follows", null);
            if (follows != null) {
                for (String item : follows) {
                    _follows.add(item);
                }
            }

            _teams = new ArrayList<>();
            Set<String> teams = sp.getStringSet("teams", null);
            if (teams != null) {
                for (String item : teams) {
                    _teams.add(item);
                }
            }

            _muteList = new ArrayList<>();
            Set<String> muteList = sp.getStringSet("muteList", null);
            if (muteList != null) {
                for (String item : muteList) {
                    _muteList.add(item);
                }
            }

            // Same default codes as the JSON constructor, so an empty store gives RED_YELLOW_GREEN
            // and NONE.
            _metricOrderType = MetricOrderType.fromInt(sp.getInt(PREFS_METRIC_ORDER_TYPE, 1));
            _metricDisplayChangeType = MetricDisplayChangeType.fromInt(sp.getInt("displayChangeType", 2));
        }

        public boolean isAllowingEmailNotifications() {
            return _allowEmailNotifications;
        }

        public boolean isAllowingPushNotifications() {
            return _allowPushNotifications;
        }

        public boolean isEulaAcknowledged() {
            return _isEulaAcknowledged;
        }

        /**
         * Returns a copy, so a caller changing the list does not change the stored pinned IDs.
         */
        public List<String> getPinnedMessageIDs() {
            return new ArrayList<>(_pinnedMessageIDs);
        }

        /**
         * A pending request wins. For example, with _activeSourceID "a" and setActiveSourceID("b")
         * in flight, this returns "b". After the reply, both fields hold the server's value.
         */
        public String getActiveSourceID() {
            return _tempActiveSourceID == null ? _activeSourceID : _tempActiveSourceID;
        }

        public String getActiveSourceSubSource() {
            return _activeSourceSubSource;
        }

        /**
         * Returns the held list, not a copy. update() assigns a new list rather than changing this
         * one, so a reference taken earlier keeps the old contents.
         */
        public List<String> getMuteList() {
            return _muteList;
        }

        public List<String> getFollows() {
            return _follows;
        }

        public List<String> getTeams() {
            return _teams;
        }

        public MetricOrderType getMetricOrderType() {
            return _metricOrderType;
        }

        public MetricDisplayChangeType getMetricDisplayChangeType() {
            return _metricDisplayChangeType;
        }

        /**
         * Calls the three-argument form with no sub-source, so the URL never has the
         * ?subSource=Metrics suffix.
         */
        public void setActiveSourceID(final String sourceID, ChangePreferencesCallback callback) {
            setActiveSourceID(sourceID, null, callback);
        }

        /**
         * The temporary ID is set before posting, so getActiveSourceID() reflects the choice at
         * once. On success it is overwritten with the server's confirmed ID. On failure it is reset
         * to the confirmed ID.
         */
        public void setActiveSourceID(final String sourceID, final String subSource, ChangePreferencesCallback callback) {
            // The caller's ChangePreferencesCallback is held weakly by PreferencesCallback. The
            // caller has to keep its own reference to it, or onSuccess/onFailure may never be
            // called.
            PreferencesCallback preferencesCallback = new PreferencesCallback(this, callback);
            // Set before the request is sent, so the UI sees the new choice while the post is in
            // flight.
            _tempActiveSourceID = sourceID;
            // The path uses the site's current user ID. For example, with sourceID "abc" and
            // subSource "METRICS", the lower-cased check matches and "?subSource=Metrics" is
            // appended; any other sub-source adds nothing.
            NetworkHelper.postJsonToSite(
                    _site,
                    "/userPreferences/" + _site.getCurrentUser().getID() +
                            "/setActiveSource/" + sourceID +
                            (subSource != null && subSource.toLowerCase().equals("metrics") ? "?subSource=Metrics" : ""),
                    new JSONObject(),
                    preferencesCallback,
                    true);
        }

        /**
         * Local pinned IDs change only when the server's reply comes back through
         * PreferencesCallback and update().
         */
        public void addPinnedMessageID(final String messageID, ChangePreferencesCallback callback) {
            PreferencesCallback preferencesCallback = new PreferencesCallback(this, callback);
            NetworkHelper.postJsonToSite(
                    _site,
                    "/userPreferences/" + _site.getCurrentUser().getID() + "/pinMessage/" + messageID,
                    new JSONObject(),
                    preferencesCallback,
                    true);
        }

        /**
         * Like addPinnedMessageID, but uses the unpin path. The removal shows locally only after
         * the reply is applied.
         */
        public void removePinnedMessageID(final String messageID, ChangePreferencesCallback callback) {
            PreferencesCallback preferencesCallback = new PreferencesCallback(this, callback);
            NetworkHelper.postJsonToSite(
                    _site,
                    "/userPreferences/" + _site.getCurrentUser().getID() + "/unpinMessage/" + messageID,
                    new JSONObject(),
                    preferencesCallback,
                    true);
        }

        /**
         * The flag is encoded in the path as "true" or "false" with an empty JSON body.
         * isAllowingEmailNotifications() changes only after the reply is applied.
         */
        public void allowEmailNotifications(final boolean allow, ChangePreferencesCallback callback) {
            PreferencesCallback preferencesCallback = new PreferencesCallback(this, callback);
            NetworkHelper.postJsonToSite(
                    _site,
                    "/userPreferences/" + _site.getCurrentUser().getID() + "/allowEmailNotification/" + (allow ? "true" : "false"),
                    new JSONObject(),
                    preferencesCallback,
                    true);
        }

        /**
         * Same pattern as allowEmailNotifications, for the push notification flag.
         */
        public void allowPushNotifications(final boolean allow, ChangePreferencesCallback callback) {
            PreferencesCallback preferencesCallback = new PreferencesCallback(this, callback);
            NetworkHelper.postJsonToSite(
                    _site,
                    "/userPreferences/" + _site.getCurrentUser().getID() + "/allowPushNotification/" + (allow ? "true" : "false"),
                    new JSONObject(),
                    preferencesCallback,
                    true);
        }

        /**
         * Unlike the JSON posts above, this sends an empty byte body through postDataToSite, and
         * it takes the user ID in the path from getID() rather than from the site's current user.
         */
        public void follow(String sourceID, ChangePreferencesCallback callback) {
            PreferencesCallback preferencesCallback = new PreferencesCallback(this, callback);
            NetworkHelper.postDataToSite(
                    _site,
                    "/userPreferences/" + getID() + "/follow/" + sourceID,
                    new byte[0],
                    preferencesCallback,
                    true);
        }

        /**
         * Mirrors follow() with the unfollow path. The follows list changes only after update()
         * applies the reply.
         */
        public void unfollow(String sourceID, ChangePreferencesCallback callback) {
            PreferencesCallback preferencesCallback = new PreferencesCallback(this, callback);
            NetworkHelper.postDataToSite(
                    _site,
                    "/userPreferences/" + getID() + "/unfollow/" + sourceID,
                    new byte[0],
                    preferencesCallback,
                    true);
        }

        /**
         * Same empty-body post as follow(). The mute list is refreshed from the reply.
         */
        public void muteSource(String sourceID, ChangePreferencesCallback callback) {
            PreferencesCallback preferencesCallback = new PreferencesCallback(this, callback);
            NetworkHelper.postDataToSite(
                    _site,
                    "/userPreferences/" + getID() + "/mute/" + sourceID,
                    new byte[0],
                    preferencesCallback,
                    true);
        }

        /**
         * Mirrors muteSource() with the unmute path.
         */
        public void unmuteSource(String sourceID, ChangePreferencesCallback callback) {
            PreferencesCallback preferencesCallback = new PreferencesCallback(this, callback);
            NetworkHelper.postDataToSite(
                    _site,
                    "/userPreferences/" + getID() + "/unmute/" + sourceID,
                    new byte[0],
                    preferencesCallback,
                    true);
        }

        /**
         * isEulaAcknowledged() stays false until the server's reply has been applied through
         * update().
         */
        public void acknowledgeEULA(ChangePreferencesCallback callback) {
            PreferencesCallback preferencesCallback = new PreferencesCallback(this, callback);
            NetworkHelper.postJsonToSite(
                    _site,
                    "/userPreferences/" + _site.getCurrentUser().getID() + "/acknowledgeeula",
                    new JSONObject(),
                    preferencesCallback,
                    true);
        }

        /**
         * Replaces every field from the reply. Keys that are absent reset flags to false and lists
         * to empty. _activeSourceSubSource is only updated when the reply has an active source.
         */
        public void update(JSONObject jo) {
            // Get allow notification flags.
            _allowEmailNotifications = jo.optBoolean(JSON_ALLOW_EMAIL_NOTIFICATIONS, false);
            _allowPushNotifications = jo.optBoolean(JSON_ALLOW_PUSH_NOTIFICATIONS, false);

            // Get if the EULA have been acknowledged.
            _isEulaAcknowledged = jo.optBoolean(JSON_IS_EULA_ACKNOWLEDGED, false);

            // Get pinned message IDs.
            JSONArray pinned = jo.optJSONArray(JSON_PINNED_MESSAGES);
            // Each list is built fresh and assigned at the end, so lists handed out earlier by
            // getMuteList/getFollows/getTeams are not changed.
            List<String> pinnedStrings = new ArrayList<String>();
            if (pinned != null) {
                String id;
                for (int i = 0; i < pinned.length(); i++) {
                    id = pinned.optString(i);
                    if (id != null) pinnedStrings.add(id);
                }
            }
            _pinnedMessageIDs = pinnedStrings;

            // Get mute list.
            JSONArray muteList = jo.optJSONArray("muteList");
            List<String> muteListArray = new ArrayList<String>();
            if (muteList != null) {
                String id;
                for (int i = 0; i < muteList.length(); i++) {
                    id = muteList.optString(i);
                    if (id != null) muteListArray.add(id);
                }
            }
            _muteList = muteListArray;

            // Get follows.
            JSONArray follows = jo.optJSONArray("follows");
            List<String> followList = new ArrayList<String>();
            if (follows != null) {
                String id;
                for (int i = 0; i < follows.length(); i++) {
                    id = follows.optString(i);
                    if (id != null) followList.add(id);
                }
            }
            _follows = followList;

            // Get teams.
            JSONArray teams = jo.optJSONArray("teams");
            List<String> teamList = new ArrayList<String>();
            if (teams != null) {
                String id;
                for (int i = 0; i < teams.length(); i++) {
                    // As in the constructor, only each team object's "id" is kept.
                    id = teams.optJSONObject(i).optString("id");
                    if (id != null) teamList.add(id);
                }
            }
            _teams = teamList;

            // Get active source ID.
            JSONObject activeSourceObject = jo.optJSONObject(JSON_ACTIVE_SOURCE);
            // A reply without an active source clears _activeSourceID. PreferencesCallback then
            // copies that null into the temporary ID, so getActiveSourceID() returns null.
            Source activeSource = Source.Factory.buildSource(_site, activeSourceObject);
            if (activeSource == null) {
                _activeSourceID = null;
            } else {
                _activeSourceID = activeSource.getID();
                _activeSourceSubSource = activeSource.getSubSource();
            }
            // Missing codes reset the enums to RED_YELLOW_GREEN and NONE rather than keeping the
            // previous values.
            _metricOrderType = MetricOrderType.fromInt(jo.optInt(JSON_METRIC_ORDER_TYPE, 1));
            _metricDisplayChangeType = MetricDisplayChangeType.fromInt(jo.optInt("displayChangeType", 2));
        }

        // Make a shallow copy of the Preferences object.  Follows, teams, mute list and sub-source are not copied.
        public Preferences copy() {
            // _tempActiveSourceID is not copied either, so the copy's getActiveSourceID() returns
            // the confirmed ID. The copy keeps the same enclosing UserInfo and site.
            Preferences newPreferences = new Preferences();
            // The pinned list is a new ArrayList, so adding or removing IDs on the copy's list
            // does not reach the original.
            newPreferences._pinnedMessageIDs = new ArrayList<String>(_pinnedMessageIDs);
            newPreferences._activeSourceID = _activeSourceID;
            newPreferences._isEulaAcknowledged = _isEulaAcknowledged;
            newPreferences._allowEmailNotifications = _allowEmailNotifications;
            newPreferences._allowPushNotifications = _allowPushNotifications;
            newPreferences._metricOrderType = _metricOrderType;
            newPreferences._metricDisplayChangeType = _metricDisplayChangeType;
            return newPreferences;
        }

        /**
         * Only _activeSourceID is written, never the temporary ID, so a pending choice is not
         * persisted.
         */
        public void savePreferences(SharedPreferences sp) {
            sp.edit()
                    .putBoolean(PREFS_ALLOW_EMAIL_NOTIFICATIONS, _allowEmailNotifications)
                    .putBoolean(PREFS_ALLOW_PUSH_NOTIFICATIONS, _allowPushNotifications)
                    .putBoolean(PREFS_IS_EULA_ACKNOWLEDGED, _isEulaAcknowledged)
                    .putString(PREFS_ACTIVE_SOURCE_ID, _activeSourceID)
                    .putStringSet(PREFS_PINNED_MESSAGES, new HashSet<String>(_pinnedMessageIDs))
                    .putString("activeSubSource", _activeSourceSubSource)
                    .putInt(PREFS_METRIC_ORDER_TYPE, _metricOrderType.toInt())
                    .putStringSet("follows", new HashSet<String>(_follows))
                    .putStringSet("teams", new HashSet<String>(_teams))
                    .putStringSet("muteList", new HashSet<String>(_muteList))
                    .putInt("displayChangeType", _metricDisplayChangeType.toInt())
                    .apply();
        }

        @Override
        public JSONObject toJSONObject() {
            JSONObject jo = new JSONObject();
            try {
                jo.put(JSON_ID, getID());
                // The active source is written as the Source that the site's source manager
                // returns for _activeSourceID, serialized with its own toJSONObject().
                jo.put(JSON_ACTIVE_SOURCE, _site.getSourceManager().getSource(_activeSourceID).toJSONObject());
                jo.put(JSON_ALLOW_EMAIL_NOTIFICATIONS, isAllowingEmailNotifications());
                jo.put(JSON_ALLOW_PUSH_NOTIFICATIONS, isAllowingPushNotifications());
                jo.put(JSON_PINNED_MESSAGES, serializeStringList(_pinnedMessageIDs));
                jo.put("activeSubSource", _activeSourceSubSource);
                jo.put(JSON_IS_EULA_ACKNOWLEDGED, _isEulaAcknowledged);
                jo.put(JSON_METRIC_ORDER_TYPE, _metricOrderType.toInt());
                jo.put("displayChangeType", _metricDisplayChangeType.toInt());
            } catch (JSONException e) {
                // As in UserInfo.toJSONObject, an exception is only logged and the partly filled
                // object is returned.
                Log.e("UserInfo", e.getMessage(), e);
            }
            return jo;
        }
    }

    /**
     * Bridges one preferences POST reply back to a Preferences object and the caller's
     * ChangePreferencesCallback. Each change request gets its own instance.
     */
    private static class PreferencesCallback implements NetworkHelper.SingleJsonCallback {

        /**
         * A static list holds each pending callback strongly from construction until onSuccess or
         * onFail removes it, so it stays reachable until its reply arrives.
         */
        private static final List<PreferencesCallback> _instances = new ArrayList<PreferencesCallback>();
        private WeakReference<ChangePreferencesCallback> _callbackWeakReference;
        private Preferences _preferences;

        PreferencesCallback(Preferences preferences, ChangePreferencesCallback callback) {
            _instances.add(this);
            _callbackWeakReference = new WeakReference<ChangePreferencesCallback>(callback);
            _preferences = preferences;
        }

        @Override
        public void onSuccess(JSONObject jo) {
            _instances.remove(this);
            // update() runs first, so the next line copies the server-confirmed active source into
            // the temporary ID rather than the stale one.
            _preferences.update(jo);
            _preferences._tempActiveSourceID = _preferences._activeSourceID;
            if (_callbackWeakReference.get() != null) _callbackWeakReference.get().onSuccess();
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String details) {
            _instances.remove(this);
            Log.e("UserInfo", "PreferencesCallback.onFail: Operation failed - (" + failReason.toString() + ")" + details);
            // On failure the temporary ID is reset to the last confirmed ID, which undoes the
            // early switch made by setActiveSourceID.
            _preferences._tempActiveSourceID = _preferences._activeSourceID;
            // The caller gets no failure reason; it is only written to the log above.
            if (_callbackWeakReference.get() != null) _callbackWeakReference.get().onFailure();
        }
    }

    /**
     * Called by notifyUpdateListeners after each refreshPreferences. failReason is null when
     * success is true.
     */
    public interface UpdateListener {
        void onUpdate(boolean success, UserInfo user, NetworkHelper.FailReason failReason);
    }

    /**
     * Carries no data: after onSuccess, the caller reads the new values from the Preferences it
     * changed.
     */
    public interface ChangePreferencesCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * bitmap is null when the image could not be loaded.
     */
    public interface GetPortraitCallback {
        void onEnd(Bitmap bitmap);
    }
}
