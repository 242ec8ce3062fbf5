/*
 * Models a team as a Source that reads a description and three membership flags from its JSON,
 * writes them back in toJSONObject, and lets the current user join or leave. Joining or leaving
 * posts to the site. On success, the team returned by the server is rebuilt through the Source
 * factory, its membership flag is copied here, the site database copy is replaced, and the user's
 * team preferences are updated before the caller is told. Each pending request callback is held in
 * a list until it finishes.
 */
package com.telnoria.squeaks.data.model.source.concrete;

import android.util.Log;

import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.source.Source;
import com.telnoria.squeaks.network.NetworkHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Team extends Source {

    /**********
     * Members
     */
    private String _description;
    /**
     * The constructor always assigns these, using false when a key is absent, and the getters
     * below still treat null as false.
     */
    private Boolean _isMember;
    private Boolean _isManager;
    private Boolean _canChangeMembership;

    /**********
     * String Constants
     */
    private static final String JSON_DESCRIPTION = "description";
    private static final String JSON_IS_MEMBER = "isMember";
    private static final String JSON_IS_MANAGER = "isManager";
    private static final String JSON_CAN_CHANGE_MEMBERSHIP = "canChangeMembership";

    /**********
     * Callbacks
     */
    private List<NetworkHelper.SingleJsonCallback> _changeFollowingCallbacks = new ArrayList<>();

/*******************************************************************************************************************************/
// region Getters & Setters

    public String getDescription() {
        return _description;
    }

    public boolean isMember() {
        return _isMember != null && _isMember;
    }

    public boolean isManager() {
        return _isManager != null && _isManager;
    }

    public boolean canChangeMembership() {
        return _canChangeMembership != null && _canChangeMembership;
    }

// endregion
/*******************************************************************************************************************************/
// region Constructors

    public Team(Site site, JSONObject teamJSON) {
        super(site, teamJSON);

        _description = teamJSON.optString(JSON_DESCRIPTION);
        _isMember = teamJSON.optBoolean(JSON_IS_MEMBER, false);
        _isManager = teamJSON.optBoolean(JSON_IS_MANAGER, false);
        _canChangeMembership = teamJSON.optBoolean(JSON_CAN_CHANGE_MEMBERSHIP, false);
    }

// endregion
/*******************************************************************************************************************************/
// region Methods

    @Override
    public JSONObject toJSONObject() {
        JSONObject teamJSON = super.toJSONObject();
        try {
            // Each field is written only when isFieldSet accepts it. A JSONException is logged,
            // and the partly filled object is still returned.
            if (isFieldSet(_description)) {
                teamJSON.put(JSON_DESCRIPTION, _description);
            }
            if (isFieldSet(_isMember)) {
                teamJSON.put(JSON_IS_MEMBER, _isMember.booleanValue());
            }
            if (isFieldSet(_isManager)) {
                teamJSON.put(JSON_IS_MANAGER, _isManager.booleanValue());
            }
            if (isFieldSet(_canChangeMembership)) {
                teamJSON.put(JSON_CAN_CHANGE_MEMBERSHIP, _canChangeMembership.booleanValue());
            }
        } catch (JSONException e) {
            Log.e("Team", "An error occurred while attempting to serialize team: " + e.getMessage(), e);
        }

        return teamJSON;
    }

    @Override
    public void changeFollowing(final boolean following, UserInfo.ChangePreferencesCallback callback ) {

        // Only a weak reference to the caller's callback is kept, so a pending request does not
        // keep it reachable; if it has been collected, the result is dropped silently.
        final WeakReference<UserInfo.ChangePreferencesCallback> weakCallback = new WeakReference<>(callback);

        NetworkHelper.SingleJsonCallback modifyTeamCallback = new NetworkHelper.SingleJsonCallback() {

            @Override
            public void onSuccess(JSONObject updatedTeamJSON) {
                // Removing itself first means the list drops this request whichever branch
                // follows.
                _changeFollowingCallbacks.remove(this);

                Source updatedTeam = Source.Factory.buildSource(getSite(), updatedTeamJSON);
                // A response that the factory does not turn into a Team is reported as a failure
                // and changes nothing locally.
                if (!(updatedTeam instanceof Team)) {
                    if (weakCallback.get() != null) {
                        weakCallback.get().onFailure();
                    }
                    return;
                }

                // Only membership is copied from the server's version; the description and the
                // other two flags keep their old values on this object, while the database
                // receives the whole updated team.
                _isMember = ((Team) updatedTeam)._isMember;
                getSite().getDatabase().sources().updateSource(updatedTeam);

                if (following) {
                    // The user's team preferences gain this team's ID on join and lose it on
                    // leave.
                    getSite().getCurrentUser().getPreferences().getTeams().add(getID());
                } else {
                    getSite().getCurrentUser().getPreferences().getTeams().remove(getID());
                }

                if (weakCallback.get() != null) {
                    weakCallback.get().onSuccess();
                }
            }

            @Override
            public void onFail(NetworkHelper.FailReason reason, String message) {
                _changeFollowingCallbacks.remove(this);

                if (weakCallback.get() != null) {
                    weakCallback.get().onFailure();
                }
            }
        };

        _changeFollowingCallbacks.add(modifyTeamCallback);

        // For a join with team T and user U the path is /teams/T/join/U, and leaving uses /leave/
        // instead; the body is an empty JSON object.
        NetworkHelper.postJsonToSite(
                getSite(),
                "/teams/" + this.getID() + (following ? "/join/" : "/leave/") +
                    getSite().getCurrentUser().getID(),
                new JSONObject(),
                modifyTeamCallback,
                true);
    }

// endregion
/*******************************************************************************************************************************/
}
