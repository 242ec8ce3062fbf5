/*
 * Holds one alert for a site: the alerted Squeak, its display timestamp and last-action text, and
 * a local pending-acknowledgement flag. An alert is either built empty from a site or parsed from
 * a server JSON object. acknowledge posts an empty JSON body to the site's "alerts/<message
 * id>/acknowledge" path through NetworkHelper, so a message must be set before it is called.
 */
package com.telnoria.squeaks.data.model.message.squeak;

import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.network.NetworkHelper;

import org.json.JSONObject;

/**
 * A class used to model an alerted message waiting for the user.
 */
public class Alert {
    private static final String JSON_MESSAGE = "message";
    private static final String JSON_DISPLAY_TIMESTAMP = "displayTimestamp";
    private static final String JSON_LAST_ACTION = "lastAction";

    private Site _site;
    private String _displayTimestamp;
    private String _lastAction;
    private Squeak _message;
    /**
     * Never read from JSON; it starts false and changes only through setPendingAcknowledgement.
     */
    private boolean _pendingAcknowledgement = false;

    public Alert(Site site) {
        _site = site;
    }

    public Alert(Site site, JSONObject object) {
        _site = site;

        // When the "message" key is absent, _message stays null, and acknowledge then has no
        // message ID to put in its path.
        _message = object.has(JSON_MESSAGE)
                ? new Squeak(site, object.optJSONObject(JSON_MESSAGE))
                : null;

        // optString yields an empty string, not null, for a missing key, so both text fields are
        // non-null after this constructor.
        _displayTimestamp = object.optString(JSON_DISPLAY_TIMESTAMP);
        _lastAction = object.optString(JSON_LAST_ACTION);
    }

    public Site getSite() {
        return _site;
    }

    public Squeak getMessage() {
        return _message;
    }

    public String getDisplayTimestamp() {
        return _displayTimestamp;
    }

    public String getLastAction() {
        return _lastAction;
    }

    public boolean isPendingAcknowledgement() {
        return _pendingAcknowledgement;
    }

    public void setMessage(Squeak squeak) {
        _message = squeak;
    }

    public void setDisplayTimestamp(String displayTimestamp) {
        _displayTimestamp = displayTimestamp;
    }

    public void setLastAction(String lastAction) {
        _lastAction = lastAction;
    }

    public void setPendingAcknowledgement(boolean pendingAcknowledgement) {
        _pendingAcknowledgement = pendingAcknowledgement;
    }

    public void acknowledge(NetworkHelper.SingleJsonCallback callback) {
        JSONObject object = new JSONObject();

        NetworkHelper.postJsonToSite(_site, "alerts/" + _message.getID() + "/acknowledge", object, callback, true);
    }
}
