/*
 * Models a followable source of squeaks built from server JSON, keeping a follow flag, an optional
 * sub-source and the JSON it came from. The nested Factory turns JSON into a concrete subclass.
 * Entries whose id matches the current user or the fixed id it checks resolve to shared instances
 * held by the site's source manager. All other entries are built according to their type code.
 * buildSources does this for a whole array on a worker thread and blocks until it finishes, while
 * changeFollowing posts a new follow state and updates the current user's preferences before
 * telling the caller.
 */
package com.telnoria.squeaks.data.model.source;

import android.util.Log;

import com.telnoria.squeaks.data.model.Principal;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.message.squeak.Squeaks;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.source.concrete.DataSource;
import com.telnoria.squeaks.data.model.source.concrete.Everything;
import com.telnoria.squeaks.data.model.source.concrete.Team;
import com.telnoria.squeaks.data.model.source.concrete.User;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.utility.Common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Source extends Principal {
    private static final String JSON_IS_FOLLOWING = "isFollowing";

    /**
     * Null only when the constructor got no JSON; isFollowing reads null as false, and
     * toJSONObject passes it through isFieldSet before writing it.
     */
    private Boolean _isFollowing = null;
    /**
     * Stored as given by the constructor, and getRawJSON returns this same object.
     */
    private JSONObject _rawJSON;
    private String _subSource;

    private Squeaks _squeaksManager = new Squeaks(this);
    /**
     * Holds each pending follow-change callback strongly while its request runs; the callback
     * removes itself on either outcome.
     */
    private List<NetworkHelper.SingleJsonCallback> _changeFollowingCallbacks = new ArrayList<NetworkHelper.SingleJsonCallback>();

    public Source(Site site, JSONObject jsonObject) {
        super(site, jsonObject);

        // With no JSON the fields keep their defaults: the follow state, raw JSON and sub-source
        // all stay null.
        if (jsonObject == null) {
            return;
        }

        this._isFollowing = jsonObject.optBoolean(JSON_IS_FOLLOWING, false);

        this._rawJSON = jsonObject;

        this._subSource = jsonObject.optString("subSource", null);

        // A literal "null" string is stored as no sub-source, so getDatabaseID treats it the same
        // as an absent one.
        if (this._subSource != null) {
            this._subSource = this._subSource.equals("null") ? null : this._subSource;
        }
    }

    /**
     * Adds the sub-source as a suffix only when it is non-blank and the server version is unknown
     * or greater than Common.VERSION_3_0_0_15. For id "a1" with sub-source "metrics" on a newer
     * server this gives "a1_metrics"; with a blank sub-source, or a known version not greater than
     * that one, it gives "a1".
     */
    public String getDatabaseID() {
        if (this._subSource == null || this._subSource.trim().length() == 0 ||
                (this.getSite().getServerVersion() != null &&
                this.getSite().getServerVersion().isGreaterThan(Common.VERSION_3_0_0_15) == false)) {
            return this.getID();
        } else {
            return this.getID() + "_" + this._subSource;
        }
    }

    public boolean isFollowing() {
        return this._isFollowing != null && this._isFollowing.booleanValue();
    }

    public String getEndpointFragment() {
        return "/squeaks";
    }

    public Squeaks getSqueaksManager() {
        return this._squeaksManager;
    }

    public String getSubSource() {
        return this._subSource;
    }

    public JSONObject getRawJSON() {
        return this._rawJSON;
    }

    public void changeFollowing(final boolean isFollowing, UserInfo.ChangePreferencesCallback callback) {
        // Held weakly so a pending request does not keep the caller reachable; if the caller is
        // collected before the reply, the outcome is dropped without notice.
        final WeakReference<UserInfo.ChangePreferencesCallback> weakCallback = new WeakReference<UserInfo.ChangePreferencesCallback>(callback);

        NetworkHelper.SingleJsonCallback internalCallback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                Source.this._changeFollowingCallbacks.remove(this);

                // For servers newer than Common.VERSION_1_0_5_0, or of unknown version, the
                // response replaces the local preferences; for older ones the follows list is
                // edited locally, adding or removing this source's id as requested.
                if (Source.this.getSite().getServerVersion() == null ||
                        Source.this.getSite().getServerVersion().isGreaterThan(Common.VERSION_1_0_5_0)) {
                    Source.this.getSite().getCurrentUser().getPreferences().update(jsonObject);
                } else {
                    if (isFollowing) {
                        Source.this.getSite().getCurrentUser().getPreferences().getFollows().add(Source.this.getID());
                    } else {
                        Source.this.getSite().getCurrentUser().getPreferences().getFollows().remove(Source.this.getID());
                    }
                }

                if (weakCallback.get() != null) {
                    weakCallback.get().onSuccess();
                }
            }

            @Override
            public void onFail(NetworkHelper.FailReason reason, String errorMessage) {
                Source.this._changeFollowingCallbacks.remove(this);

                if (weakCallback.get() != null) {
                    weakCallback.get().onFailure();
                }
            }
        };

        // Registered before the body is built so the callback stays reachable until a reply runs
        // it.
        this._changeFollowingCallbacks.add(internalCallback);

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("sourceID", this.getID());
            jsonObject.put(JSON_IS_FOLLOWING, isFollowing);
        } catch (JSONException e) {
            if (weakCallback.get() != null) {
                weakCallback.get().onFailure();
            }

            return;
        }

        NetworkHelper.postJsonToSite(this.getSite(), "/userPreferences/changeFollowing", jsonObject, internalCallback, true);
    }

    @Override
    public void setName(String aName) {
        super.setName(aName);
    }

    @Override
    public void setProfileImagePath(String filename) {
        super.setProfileImagePath(filename);
    }

    @Override
    public String getName() {
        return super.getName();
    }

    /**
     * Adds the follow state and sub-source to the base JSON only where isFieldSet allows; a put
     * failure is logged and the partly filled object is still returned.
     */
    @Override
    public JSONObject toJSONObject() {
        JSONObject jsonObject = super.toJSONObject();

        try {
            if (this.isFieldSet(this._isFollowing)) {
                jsonObject.put(JSON_IS_FOLLOWING, this._isFollowing.booleanValue());
            }

            if (this.isFieldSet(this._subSource)) {
                jsonObject.put("subSource", this._subSource);
            }
        } catch (JSONException e) {
            Log.e("Source", "An error occurred while attempting to serialize source: " + e.getMessage(), e);
        }

        return jsonObject;
    }

    public static class Factory {
        /**
         * Special ids are checked before the type code. When the id equals the current user's id,
         * a sub-source of "Metrics" in any case returns MY_METRICS and any other sub-source
         * returns MY_SQUEAKS; neither path builds a new object, so callers get the shared
         * instance.
         */
        public static Source buildSource(Site site, JSONObject jsonObject) {
            String sourceID = jsonObject.optString("id", null);

            if (sourceID != null && site.getCurrentUser() != null && sourceID.equals(site.getCurrentUser().getID())) {
                String subSource = jsonObject.optString("subSource", null);
                if (subSource != null && subSource.toLowerCase().equals("metrics")) {
                    return site.getSourceManager().MY_METRICS;
                } else {
                    return site.getSourceManager().MY_SQUEAKS;
                }
            } else if (sourceID != null && sourceID.equals("00000000-0000-0000-0000-000000000000")) {
                String subSource = jsonObject.optString("subSource", null);
                if (subSource != null && subSource.toLowerCase().equals("metrics")) {
                    return site.getSourceManager().ALL_METRICS;
                } else {
                    return site.getSourceManager().EVERYTHING;
                }
            }

            // A missing type gives UNKNOWN; UNKNOWN, and any other type without a case below, ends
            // at the Team fallback.
            Type type = Type.fromInt(jsonObject.optInt("type", Type.UNKNOWN.getID()));

            switch (type) {
                case USER:
                    return new User(site, jsonObject);
                case TEAM:
                    return new Team(site, jsonObject);
                case DATA_SOURCE:
                    return new DataSource(site, jsonObject);
                case ALL:
                    return new Everything(site, jsonObject);
            }

            // Default fallback - team.
            return new Team(site, jsonObject);
        }

        /**
         * The calling thread blocks on the latch until the worker has walked the whole array.
         */
        static List<Source> buildSources(final Site site, final JSONArray sourceJSONArray) {
            // Each result goes into the slot matching its index, so the returned list keeps the
            // array's order.
            final Source[] sources = new Source[sourceJSONArray.length()];
            final Object lock = new Object();
            final CountDownLatch latch = new CountDownLatch(1);

            new Thread() {
                public void run() {

                    try {
                        for (int i = 0; i < sourceJSONArray.length(); i++) {
                            // An element that is not a JSON object fails the cast with a
                            // RuntimeException, which is logged, and its slot stays null. For
                            // three elements where the second fails, the result holds the first
                            // and third in that order.
                            try {
                                Source newSource = buildSource(site, (JSONObject)sourceJSONArray.opt(i));
                                synchronized (lock) {
                                    sources[i] = newSource;
                                }
                            } catch (RuntimeException e) {
                                Log.e("Source", "buildSources: Could not build source.", e);
                            }
                        }
                    } finally {
                        // Counted down in finally so the waiting caller is released even if
                        // something other than a RuntimeException escapes the loop.
                        latch.countDown();
                    }
                }
            }.start();

            try {
                // If the wait is interrupted, the list is returned at once, and slots not yet
                // built are left out.
                latch.await();
            } catch (InterruptedException e) {
                Log.e("Source", "buildSources: Latch error.", e);
            }

            // Entries that could not be built are dropped; updateSources needs non-null sources.
            List<Source> result = new ArrayList<Source>(Arrays.asList(sources));
            result.removeAll(Collections.singleton(null));
            return result;
        }
    }
}
