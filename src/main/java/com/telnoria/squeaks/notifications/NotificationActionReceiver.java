/*
 * Handles taps on notification actions by sending the chosen response for a squeak to its site. On
 * success it clears the notification, and on failure it shows a toast. The boolean extra under
 * KEY_IS_2 picks the path: when true, a JSON action description is parsed into a Squeak.Action and
 * executed; otherwise an integer code selects one of three preset requests (got it, completed,
 * comment) that the private send methods post. Each pending callback is held in the shared static
 * _stupidMap from just before dispatch until its success or failure handler removes it.
 */
package com.telnoria.squeaks.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.RemoteInput;

import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.message.squeak.Squeak;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.utility.Common;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A <pre>BroadcastReceiver</pre> used to respond to notification actions,
 * <b>not broadcasted upon receiving Squeak messages from sites</b>.
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    /** Specifies whether the intent was sent using Squeaks v2 specs. */
    public static final String KEY_IS_2 = "is2";
    /** The ID of the Squeak that this action was raised off of. */
    public static final String KEY_SQUEAK_ID = "squeakID";
    /** The ID of the site to which the Squeak with the given ID belongs. */
    public static final String KEY_SITE_ID = "siteID";
    /** Used to let the method remove the notification when the corresponding action was completed
     * successfully.
     */
    public static final String KEY_NOTIFICATION_ID = "notificationID";

    /**
     * The new-style path reads a JSON string under this key, while the old-style path reads an int
     * code under the same literal name "action".
     */
    public static final String KEY_ACTION = "action";
    /**
     * Looked up in the RemoteInput results bundle, not in the intent extras, to get the text the
     * user typed.
     */
    public static final String KEY_COMMENT_TEXT = "commentText";

    /**
     * Integer codes for the preset actions of old-style notifications; UNKNOWN stands for any code
     * not listed, and it leads to no request being sent.
     */
    public enum Action {
        GOT_IT(0),
        COMPLETED(1),
        COMMENT(2),
        UNKNOWN(-1);

        private int _value;
        public int toInt() {
            return _value;
        }
        Action(int value) {
            _value = value;
        }
        /**
         * Scans every constant linearly, so fromInt(2) yields COMMENT and fromInt(7) yields
         * UNKNOWN.
         */
        public static Action fromInt(int value) {
            for (Action a : values()) {
                if (value == a._value)
                    return a;
            }
            return UNKNOWN;
        }
    }

    // Keeps pending callbacks referenced until they complete
    private static Map<UUID, Object> _stupidMap = new HashMap<>();

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Without extras there is no site or squeak to act on, so the broadcast is ignored.
        final Bundle bundle = intent.getExtras();
        if (bundle == null)
            return;
        // A missing flag defaults to false, which sends the intent down the old-style
        // preset-action path.
        boolean is2 = bundle.getBoolean(KEY_IS_2, false);
        String siteID = bundle.getString(KEY_SITE_ID);
        final String squeakID = bundle.getString(KEY_SQUEAK_ID);
        // getInt yields 0 when the extra is absent, so notification 0 would be the one cancelled
        // on success.
        final int notificationID = bundle.getInt(KEY_NOTIFICATION_ID);
        String commentText = null;
        if (is2) {
            // Site IDs are normalised before lookup by dropping hyphens and lowercasing, so
            // "AB-12-CD" is looked up as "ab12cd".
            final Site site = Sites.getSite(siteID.replace("-", "").toLowerCase());
            if (site != null) {
                Log.d("site", "site: " + site.getName());
            }
            if (site == null) {
                // Toasts are posted to the main looper so they are shown from the UI thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Error performing Squeak action; invalid Installation ID", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // This is 2 and it's an action
            try {
                // The action extra must be a JSON object string; a malformed one throws
                // JSONException and lands in the catch below, which toasts an invalid-action
                // error.
                final Squeak.Action action = new Squeak.Action(new JSONObject(bundle.getString(KEY_ACTION)));
                // The ID is reserved before the callback is built so that both outcomes can
                // capture it and remove their own map entry.
                final UUID stupidID = Common.findUniqueIdForMap(_stupidMap);
                Squeak.ActionCallback callback = new Squeak.ActionCallback() {
                    @Override
                    public void onSuccess() {
                        _stupidMap.remove(stupidID);
                        NotificationManager notificationManager =
                                (NotificationManager) SqueaksApplication.getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                        // Success removes the notification whose ID arrived with the intent, so a
                        // completed action no longer shows.
                        notificationManager.cancel(notificationID);
                    }
                    @Override
                    public void onError(final String description) {
                        _stupidMap.remove(stupidID);
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SqueaksApplication.getApplicationInstance(), "Error sending '" + action.getName() + "' action; " + description, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                };
                // Stored before execute so the callback stays referenced for as long as the action
                // runs.
                _stupidMap.put(stupidID, callback);
                action.execute(site, squeakID, callback);
            } catch (JSONException e) {
                // An action that cannot be parsed is logged and reported to the user
                Log.e("NAR", "onReceive: A JSON error occurred.", e);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Error performing Squeak action; invalid action", Toast.LENGTH_SHORT).show();
                    }
                });
            }

        } else {
            // It's old-style Squeaks - these all have preset actions
            Action action = Action.fromInt(bundle.getInt("action"));
            // Only comments need user text, and it is read before the site lookup, so a reply with
            // no results stops here.
            if (action == Action.COMMENT) {
                Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
                // A null bundle means the intent carried no remote-input results, so there is no
                // comment to send.
                if (remoteInput == null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Could not send comment; comment empty.", Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                commentText = remoteInput.getString(KEY_COMMENT_TEXT);
            }

            // Same normalisation as the new-style branch: hyphens removed, then lowercased.
            final Site site = Sites.getSite(siteID.replace("-", "").toLowerCase());
            if (site != null) {
                Log.d("site", "site: " + site.getName());
            }
            if (site == null) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Error performing Squeak action; invalid Installation ID", Toast.LENGTH_SHORT).show();
                    }
                });
                return;
            }
            // UNKNOWN, which covers any unlisted code, falls to default and sends nothing, so the
            // notification stays in place.
            switch (action) {
                case GOT_IT:
                    sendGotIt(site, squeakID, notificationID);
                    break;
                case COMPLETED:
                    sendCompleted(site, squeakID, notificationID);
                    break;
                case COMMENT:
                    sendComment(site, squeakID, notificationID, commentText);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Posts an acknowledgement with empty notes to /squeaks/<id>/gotit. Success cancels the
     * notification, and failure toasts the message passed to onFail.
     */
    private void sendGotIt(Site site, String id, final int notificationID) {
        final UUID stupidID = Common.findUniqueIdForMap(_stupidMap);
        NetworkHelper.SingleJsonCallback callback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                _stupidMap.remove(stupidID);
                NotificationManager notificationManager =
                        (NotificationManager) SqueaksApplication.getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationID);
            }

            @Override
            public void onFail(NetworkHelper.FailReason reason, final String failMsg) {
                _stupidMap.remove(stupidID);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SqueaksApplication.getApplicationInstance(), "Error acknowledging Squeak; " + failMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        JSONObject obj = new JSONObject();
        // put declares JSONException; if it were thrown, nothing is posted and the callback is
        // never registered in the map.
        try {
            obj.put("notes","");
        } catch (JSONException e) {
            Log.e("NAR", "sendGotIt: A JSON error occurred.", e);
            return;
        }
        // Registered right before posting so the pending request keeps its callback alive until
        // onSuccess or onFail removes it.
        _stupidMap.put(stupidID, callback);
        NetworkHelper.postJsonToSite(site, "/squeaks/" + id + "/gotit", obj, callback, true);
    }

    /**
     * Same flow as sendGotIt, but it posts to /squeaks/<id>/complete and uses its own failure
     * text.
     */
    private void sendCompleted(Site site, String id, final int notificationID) {
        final UUID stupidID = Common.findUniqueIdForMap(_stupidMap);
        NetworkHelper.SingleJsonCallback callback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                _stupidMap.remove(stupidID);
                NotificationManager notificationManager =
                        (NotificationManager) SqueaksApplication.getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationID);
            }

            @Override
            public void onFail(NetworkHelper.FailReason reason, final String failMsg) {
                _stupidMap.remove(stupidID);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SqueaksApplication.getApplicationInstance(), "Error completing Squeak; " + failMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        JSONObject obj = new JSONObject();
        try {
            obj.put("notes","");
        } catch (JSONException e) {
            Log.e("NAR", "sendGotIt: A JSON error occurred.", e);
            return;
        }
        _stupidMap.put(stupidID, callback);
        NetworkHelper.postJsonToSite(site, "/squeaks/" + id + "/complete", obj, callback, true);
    }

    /**
     * Same flow as sendGotIt, but the body holds the user's comment under "comment" and is posted
     * to /squeaks/<id>/comment.
     */
    private void sendComment(final Site site, final String id, final int notificationID, String comment) {
        final UUID stupidID = Common.findUniqueIdForMap(_stupidMap);
        NetworkHelper.SingleJsonCallback callback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject jsonResponse) {
                _stupidMap.remove(stupidID);
                NotificationManager notificationManager =
                        (NotificationManager) SqueaksApplication.getApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationID);
            }

            @Override
            public void onFail(NetworkHelper.FailReason reason, final String failMsg) {
                _stupidMap.remove(stupidID);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(SqueaksApplication.getApplicationInstance(), "Error commenting on Squeak; " + failMsg, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        };
        JSONObject obj = new JSONObject();
        try {
            obj.put("comment", comment);
        } catch (JSONException e) {
            Log.e("NAR", "sendGotIt: A JSON error occurred.", e);
            return;
        }
        _stupidMap.put(stupidID, callback);
        NetworkHelper.postJsonToSite(site, "/squeaks/" + id + "/comment", obj, callback, true);
    }
}
