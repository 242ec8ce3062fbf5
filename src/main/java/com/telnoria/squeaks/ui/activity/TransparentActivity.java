/*
 * Runs an action on a squeak without a screen of its own. The extras name a site, a squeak, an
 * Action code and a notification ID. onCreate dispatches on the Action, and doGotIt or doCompleted
 * shows a confirmation dialog whose positive button calls sendGotIt or sendCompleted to post JSON
 * to the site. Each send creates an ActionCallback that cancels the notification on success or
 * shows an error toast on failure. Any dismissal of the dialog finishes the activity, so the
 * callback takes its context from the application instance, not from the activity.
 */
package com.telnoria.squeaks.ui.activity;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.network.NetworkHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class TransparentActivity extends AppCompatActivity {
    public static final String KEY_SITE_ID = "siteID";
    public static final String KEY_SQUEAK_ID = "squeakID";
    public static final String KEY_ACTION = "action";
    public static final String KEY_NOTIFICATION_ID = "notificationID";
    public static final String KEY_COMMENT_TEXT = "commentText";

    /**
     * Action codes travel as ints in the bundle, and toInt and fromInt convert between the two
     * forms; an int with no matching constant becomes UNKNOWN, so fromInt(5) returns UNKNOWN.
     */
    public enum Action {
        GOT_IT (0),
        COMPLETED (1),
        COMMENT (2),
        UNKNOWN(-1);

        private int _value;

        Action(int value) {
            _value = value;
        }

        public int toInt() {
            return _value;
        }

        public static Action fromInt(int value) {
            for (Action action : Action.values()) {
                if (value == action._value) {
                    return action;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Each send replaces the callback held in its field, so only the most recent request of each
     * kind stays referenced here.
     */
    private ActionCallback _gotItCallback;
    private ActionCallback _completedCallback;
    private AlertDialog _alertDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When saved state lacks a site ID the extras take its place, and the bundle is then read
        // without a null check, so the activity must be started with extras.
        if (savedInstanceState == null || !savedInstanceState.containsKey(KEY_SITE_ID)) {
            savedInstanceState = getIntent().getExtras();
        }


        final String siteID = savedInstanceState.getString(KEY_SITE_ID);
        final String squeakID = savedInstanceState.getString(KEY_SQUEAK_ID);
        // Bundle.getInt returns 0 for a missing key, so an absent action code becomes GOT_IT and
        // an absent notification ID becomes 0.
        Action action = Action.fromInt(savedInstanceState.getInt(KEY_ACTION));
        int notificationID = savedInstanceState.getInt(KEY_NOTIFICATION_ID);

        Site site = Sites.getSite(siteID);

        switch (action) {
            case GOT_IT:
                doGotIt(site, squeakID, notificationID);
                break;
            case COMPLETED:
                doCompleted(site, squeakID, notificationID);
                break;
            case COMMENT:
                String commentText = savedInstanceState.getString(KEY_COMMENT_TEXT);
                doComment(site, squeakID, notificationID, commentText);
                break;
        }
    }

    private void doGotIt(final Site site, final String squeakID, final int notificationID) {
        // The negative button has no listener, so pressing it only dismisses the dialog; that
        // dismissal, like the one after the positive button starts the request, triggers the
        // listener that finishes the activity.
        _alertDialog = new AlertDialog.Builder(this)
                .setMessage("Claim Squeak?")
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("CLAIM", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendGotIt(site, squeakID, notificationID);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();

        _alertDialog.show();
    }

    private void doComment(final Site site, final String squeakID, final int notificationID, final String commentText) {

    }

    private void doCompleted(final Site site, final String squeakID, final int notificationID) {
        // The same dialog flow as doGotIt, with a different message and button label, leading to
        // the complete request.
        _alertDialog = new AlertDialog.Builder(this)
                .setMessage("Complete Squeak?")
                .setNegativeButton("CANCEL", null)
                .setPositiveButton("COMPLETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendCompleted(site, squeakID, notificationID);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .create();

        _alertDialog.show();
    }


    private void sendGotIt(Site site, String squeakID, final int notificationID) {
        // The prefix is joined directly to the failure message in the toast, giving "Error
        // acknowledging Squeak; " followed by the text from NetworkHelper.
        _gotItCallback = new ActionCallback(notificationID,"Error acknowledging Squeak; ");

        JSONObject params = new JSONObject();

        try {
            // The body is always {"notes": ""}; on a JSON error the request is only logged and
            // never sent.
            params.put("notes", "");
        } catch (JSONException ex) {
            Log.e("NAR", "sendGotIt: A JSON error occurred.", ex);
            return;
        }

        // The squeak ID goes into the path as given, so ID 42 produces /squeaks/42/gotit.
        String method = "/squeaks/" + squeakID + "/gotit";

        NetworkHelper.postJsonToSite(site, method, params, _gotItCallback, true);
    }


    private void sendCompleted(Site site, String squeakID, final int notificationID) {
        _completedCallback = new ActionCallback(notificationID,"Error completing Squeak; ");

        JSONObject params = new JSONObject();

        try {
            params.put("notes", "");
        } catch (JSONException ex) {
            Log.e("NAR", "sendGotIt: A JSON error occurred.", ex);
            return;
        }

        // Same path shape as the acknowledge request, ending in /complete, so ID 42 produces
        // /squeaks/42/complete.
        String method = "/squeaks/" + squeakID + "/complete";

        NetworkHelper.postJsonToSite(site, method, params, _completedCallback, true);
    }



    /**
     * One class serves both actions; the notification ID and the message prefix are fixed when it
     * is constructed.
     */
    private class ActionCallback implements NetworkHelper.SingleJsonCallback {
        private int _notificationID;
        private String _errorPreMessage;


        public ActionCallback(int notificationID, String errorPreMessage) {
            _notificationID = notificationID;
            _errorPreMessage = errorPreMessage;
        }


        @Override
        public void onSuccess(JSONObject jsonObject) {
            NotificationManager notificationManager = (NotificationManager)SqueaksApplication.getApplicationInstance().getSystemService(NOTIFICATION_SERVICE);
            // The notification that carried the action is cancelled by its ID only after the site
            // accepts the request.
            notificationManager.cancel(_notificationID);
        }

        @Override
        public void onFail(NetworkHelper.FailReason reason, final String errorMsg) {
            // The toast is posted to the main looper so it can be shown whichever thread reports
            // the failure, and it uses the application context because the activity may already be
            // finished.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable(){
                public void run(){
                    Toast.makeText(SqueaksApplication.getApplicationInstance(), _errorPreMessage + errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

}
