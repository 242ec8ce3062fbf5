/*
 * Runs HTTP requests against a site's active endpoint on AsyncTask background threads and hands
 * the outcome to callbacks on the main thread. The site-bound methods first block on a
 * CountDownLatch until the site's network state manager reports a state. They then build the URL
 * from the active endpoint plus a path and map HTTP statuses and socket exceptions to a
 * FailReason. On host, not-found, no-network, timeout or JSON failures they flag the site for a
 * state recheck and try once more. Starting a request shows the registered activity spinners, and
 * completion hides them. TaskHandle tracks cancellable requests in a static map keyed by UUID.
 */
package com.telnoria.squeaks.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.message.ServerResponse;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.SiteNetworkState;
import com.telnoria.squeaks.data.model.site.SiteNetworkStateManager;
import com.telnoria.squeaks.utility.Common;
import com.telnoria.squeaks.view.ActivityView;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Performs network requests to Squeaks sites, providing UI feedback, network error handling,
 * token handling for Server Responses, and thread handling.</p>
 */
@SuppressWarnings("unused")
public class NetworkHelper {
    /**
     * Connect timeout in milliseconds for the connections opened in this class, except the
     * reachability probe in checkConnection, which takes its timeout as an argument.
     */
    private static final int CONNECT_TIMEOUT = 5000;
    /**
     * Read timeout of 30 seconds, used by getJsonFromExternal, getJsonArrayFromSite and
     * checkConnection; the other JSON calls pass the literal 60000 instead.
     */
    private static final int READ_TIMEOUT = 30000;
    /**
     * Read timeout of 60 seconds for file downloads and uploads and for postAzureToSite. It bounds
     * the wait for a single read on the socket, not the length of the whole transfer, so a slow
     * but steady download can run far longer than a minute.
     */
    private static final int FILE_READ_TIMEOUT = 60000;

    /**
     * Possible reasons that a request could fail.
     */
    public enum FailReason
    {
        /** No network connection was available. */
        NO_NETWORK_CONNECTION,
        /** The URL was not known or routable. */
        NOT_FOUND,
        /** The inputted host name is not known or cannot be reached. */
        UNKNOWN_HOST,
        /** There was no user logged in and the method requested the current user to be logged in. */
        NOT_LOGGED_IN,
        /** This error is returned when a call fails due to a logged in user not having the authorizations
         * necessary to perform whatever it is they are trying to do. */
        NOT_AUTHORIZED,
        /** The URL made for access to the desired endpoint was malformed or incorrect somehow. */
        MALFORMED_URL,
        /** A connection for the desired operations timed out. */
        TIMEOUT,
        /** Catch all; some exceptional error occurred. */
        OTHER,
        /** The server encountered an error and returned a relevant response */
        SERVER_ERROR,
        /** Something went wrong with parsing JSON data */
        JSON_ERROR,
        /** Task was cancelled */
        CANCELLED,
        /** Like a 409 error where there is some conflict processing the request */
        CONFLICT,
        /** A ConnectException was thrown and no other specific error presented itself */
        CONNECT_ERROR,
        /** Connection was refused. */
        REFUSED;
    }

    /**
     * Activity views that show or hide the network spinner. Weak references let a destroyed
     * activity be collected even if it never unregisters; cleared entries are dropped lazily by
     * the show and hide loops rather than by a separate sweep.
     */
    private static List<WeakReference<ActivityView>> _activityViews = new ArrayList<>();

    /**
     * Adds a weak reference to the view and ignores null. No duplicate check is made, so
     * registering the same view twice adds two entries; unregisterActivityView walks the whole
     * list and removes both.
     */
    public static void registerActivityView(ActivityView activityView) {
        if (activityView != null) {
            _activityViews.add(new WeakReference<ActivityView>(activityView));
        }
    }

    /**
     * Removes every entry whose referent is the given view, compared by identity rather than
     * equals. Passing null also removes entries whose referent has been collected, because a
     * cleared reference returns null and so matches.
     */
    public static void unregisterActivityView(ActivityView activityView) {
        Iterator<WeakReference<ActivityView>> iterator = _activityViews.iterator();

        while (iterator.hasNext()) {
            ActivityView element = iterator.next().get();

            if (element == activityView) {
                iterator.remove();
            }
        }
    }

    /**
     * The spinner update is posted to the main looper, since views must be touched on the main
     * thread. It is posted at the front of the queue from the calling thread, so it runs before a
     * completion that is already queued.
     */
    public static void showActivityViewSpinner() {
        // The Thread object only carries the runnable: run() executes it directly on the calling
        // thread and no new thread starts, so the post to the main looper is queued before this
        // method returns.
        System.out.println("activity spinner");
        final Looper main = Looper.getMainLooper();

        Thread thread = new Thread(new Runnable() {
            public void run() {
                Handler handler = new Handler(main);

                handler.postAtFrontOfQueue(new Runnable() {
                    public void run() {
                        // Runs on the main thread once the posted runnable is reached; cleared
                        // references are removed through the iterator so the list does not keep
                        // growing with dead activities.
                        Iterator<WeakReference<ActivityView>> iterator = _activityViews.iterator();

                        while (iterator.hasNext()) {
                            ActivityView element = iterator.next().get();

                            if (element != null) {
                                element.showNetworkSpinner();
                            }
                            else {
                                iterator.remove();
                            }
                        }
                    }
                });
            }
        });

        thread.run();
    }

    /**
     * Touches the views directly on the caller's thread. Within this class it is called from
     * onPostExecute and onCancelled, which AsyncTask runs on the main thread, so no post is
     * needed. Dead references are removed while iterating.
     */
    public static void hideActivityViewSpinner() {
        Iterator<WeakReference<ActivityView>> iterator = _activityViews.iterator();

        while (iterator.hasNext()) {
            ActivityView element = iterator.next().get();

            if (element != null) {
                element.hideNetworkSpinner();
            }
            else {
                iterator.remove();
            }
        }
    }

    /**
     * Wraps the callback in a new TaskHandle and starts the request with one retry allowed. The
     * handle keeps the callback only weakly, so the caller must hold its own reference for a
     * result to be delivered.
     */
    public static TaskHandle<SingleJsonCallback> postAzureToSite(final Site site,
                                                                 final String urlFragment,
                                                                 final String bearerToken,
                                                                 final SingleJsonCallback callback) {
        TaskHandle<SingleJsonCallback> handle = new TaskHandle<SingleJsonCallback>();
        handle.setCallback(callback);

        return postAzureToSite(site, urlFragment, bearerToken, handle, true);
    }

    /**
     * Sends a POST with no request body to the active endpoint plus urlFragment, using bearerToken
     * verbatim as the Authorization header, and reports the parsed server result. Unlike the other
     * site methods no logged-in check is made here; the token comes from the caller. The retry
     * path reuses the same handle with doRetry false.
     */
    public static TaskHandle<SingleJsonCallback> postAzureToSite(final Site site, final String urlFragment, final String bearerToken, final TaskHandle<SingleJsonCallback> handle, final boolean doRetry) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            // Outcome fields written by doInBackground and read by onPostExecute; AsyncTask makes
            // the background writes visible to the main-thread callbacks without extra
            // synchronization.
            private JSONObject _json;
            private String _failDetails;
            private FailReason _failReason;

            // Sets the three outcome fields together: success passes a result with a null reason
            // and details, failure passes a null result with a reason and text.
            private void setVariables(JSONObject json, FailReason failReason, String failDetails) {
                _json = json;
                _failDetails = failDetails;
                _failReason = failReason;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                URL url;
                InputStream stream = null;
                HttpURLConnection urlConnection = null;

                // A one-count latch is stored under a random UUID in the static
                // _stupidCountDownMap before getState is asked, so the GetStateCallback created
                // with the same UUID can find it and count it down whenever the state manager
                // reports, on whatever thread that happens.
                final UUID uuid = UUID.randomUUID();
                _stupidCountDownMap.put(uuid, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(uuid));

                try {
                    Log.d("NetworkHelper", "postJsonToSite: latch encountered");

                    CountDownLatch latch = _stupidCountDownMap.get(uuid);
                    if (latch != null) {
                        // await has no timeout: this background thread stays blocked until the
                        // state manager calls back, or until cancelTask interrupts it, which lands
                        // in the catch below.
                        latch.await();
                    }

                    Log.d("NetworkHelper", "postJsonToSite: latch released");
                } catch (InterruptedException e) {
                    // An interrupted wait means the task was cancelled, so no request is sent.
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " + e.getMessage(), e);
                    setVariables(null, FailReason.CANCELLED, "Task was cancelled.");
                    return false;
                }

                // The state is read again after the wait. NONE ends the request before a URL is
                // built; NO_NETWORK_CONNECTION is one of the reasons onPostExecute treats as
                // retry-eligible.
                if (site.getNetworkStateManager().getState() == SiteNetworkState.NONE) {
                    setVariables(null, FailReason.NO_NETWORK_CONNECTION, "No connection to the site was available.");
                    return false;
                }

                try {
                    // Endpoint and fragment are joined as plain text, so the fragment must supply
                    // its own separator. Example: an endpoint ending in /api with fragment /users
                    // gives .../api/users, while users without the slash gives .../apiusers. A
                    // null endpoint becomes the text null, which has no protocol and ends in
                    // MALFORMED_URL.
                    url = new URL(site.getNetworkStateManager().getActiveEndpoint() + urlFragment);
                } catch (MalformedURLException e) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + e.getMessage());

                    return false;
                }

                try {
                    // A new connection is opened for each attempt, including a retry; the finally
                    // block disconnects it whether the request succeeds, fails or returns early.
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestMethod("POST");
                    // Content-Type is sent as text/json even though this method writes no body;
                    // charset travels as a separate custom header, not as a Content-Type
                    // parameter.
                    urlConnection.setRequestProperty("Content-Type", "text/json");
                    urlConnection.setRequestProperty("Authorization", bearerToken);
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
                    urlConnection.setReadTimeout(FILE_READ_TIMEOUT);
                    // Opening the input stream performs the exchange. HttpURLConnection throws an
                    // IOException here for a status of 400 or above, which moves control to the
                    // status-code switch in the catch block; below 400 the body goes to
                    // ServerResponse.
                    stream = urlConnection.getInputStream();

                    // ServerResponse decides success from the body rather than the status. A body
                    // marked as failed becomes SERVER_ERROR with its messages joined by a
                    // semicolon and a space. Example: errors A and B give the details A; B, and an
                    // empty error list gives an empty string.
                    ServerResponse response = new ServerResponse(stream);
                    if (response.getFailed()) {
                        String errorDetails = "";
                        Iterator<String> iterator = response.getErrors().iterator();
                        while (iterator.hasNext()) {
                            errorDetails += iterator.next();

                            if (iterator.hasNext()) {
                                errorDetails += "; ";
                            }
                        }

                        setVariables(null, FailReason.SERVER_ERROR, errorDetails);

                        return false;
                    }

                    // Success stores the result object for onPostExecute and leaves the reason and
                    // details null.
                    setVariables(response.getResultAsJSONObject(), null, null);

                    return true;
                } catch (IOException e) {
                    // The status is read from the same connection after the stream failed. If
                    // getResponseCode itself throws, that exception, not the one caught above,
                    // decides between TIMEOUT, UNKNOWN_HOST, CONNECT_ERROR and OTHER in the
                    // handlers below.
                    try {
                        // Without a connection there is no response code to inspect
                        if (urlConnection != null) {
                            switch (urlConnection.getResponseCode()) {
                                // A 401 counts as NOT_AUTHORIZED when its JSON body has a Message
                                // containing the checked code or a non-null errors entry; the
                                // details are then the joined errors if present, otherwise a fixed
                                // text. Any other 401, including a body that is not JSON, is
                                // reported as NOT_FOUND, which onPostExecute retries. Example: a
                                // body with errors set to a list holding expired gives
                                // NOT_AUTHORIZED with details expired.
                                case 401:
                                    String errorString = Common.getStringFromWebInputStream(urlConnection.getErrorStream());

                                    try {
                                        JSONObject errorJson = new JSONObject(errorString);

                                        if ((errorJson.has("Message") && !errorJson.isNull("Message") && errorJson.getString("Message").contains("05042004")) || hasErrors(errorJson)) {
                                            setVariables(null, FailReason.NOT_AUTHORIZED, (hasErrors(errorJson) ? getErrors(errorJson) : "User does not have authorization to use endpoint."));

                                            return false;
                                        }
                                    } catch (JSONException je) {
                                        Log.e("NetworkHelper", "Server returned an illegitimate \"Not Authorized\" code; likely due to the fact the server is down.");
                                    }

                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");

                                    return false;
                                case 404:
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    return false;
                                case 500:
                                    setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                    return false;
                                case 409:
                                    // A 409 body is parsed as a server response and its result
                                    // text becomes the CONFLICT details; CONFLICT is not
                                    // retry-eligible, so it goes straight to the callback.
                                    ServerResponse response = new ServerResponse(urlConnection.getErrorStream());
                                    setVariables(null, FailReason.CONFLICT, response.getResultAsString());

                                    return false;
                                default:
                                    // Statuses other than 401, 404, 409 and 500 report the raw
                                    // error body text as the OTHER details, for example a 403
                                    // page.
                                    setVariables(null, FailReason.OTHER, Common.getStringFromWebInputStream(urlConnection.getErrorStream()));
                                    return false;
                            }
                        }

                        // Reached when openConnection itself threw, so no connection exists and
                        // there is no status to read; the caught exception's message becomes the
                        // details.
                        setVariables(null, FailReason.OTHER, e.getMessage());
                        return false;
                    } catch (SocketTimeoutException te) {
                        Log.e("NetworkHelper", "PostJSONToSite: Connection timeout.");
                        setVariables(null, FailReason.TIMEOUT, "Connection timeout.");
                        return false;
                    } catch (UnknownHostException he) {
                        Log.e("NetworkHelper", "PostJSONToSite: Unknown host.");
                        setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");
                        return false;
                    } catch (ConnectException ce) {
                        Log.e("NetworkHelper", "PostJSONToSite: A connection exception occurred: " + ce.getMessage(), ce);
                        setVariables(null, FailReason.CONNECT_ERROR, ce.getMessage());
                        return false;
                    } catch (IOException ie) {
                        Log.e("NetworkHelper", "What the hell; " + ie.getMessage(), ie);
                        setVariables(null, FailReason.OTHER, ie.getMessage());
                        return false;
                    }
                } finally {
                    // The connection is disconnected before its input stream is closed; both steps
                    // run on success, on failure and on each early return from the try.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException ex) {
                            Log.e("NetworkHelper", ex.getMessage(), ex);
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                handle.unregisterTask();
                hideActivityViewSpinner();

                if (isSuccess) {
                    if (handle.getCallback() != null) {
                        handle.getCallback().onSuccess(_json);
                    }
                }
                else {
                    // UNKNOWN_HOST, NOT_FOUND, NO_NETWORK_CONNECTION, TIMEOUT and JSON_ERROR set
                    // the state manager to check again and, when doRetry is true, start the same
                    // request once more with doRetry false, so a second failure reaches the
                    // callback. Example: first attempt times out, recheck flagged, retry sent;
                    // retry times out, onFail(TIMEOUT). A collected callback gets neither a retry
                    // nor a report.
                    if (_failReason == FailReason.UNKNOWN_HOST || _failReason == FailReason.NOT_FOUND || _failReason == FailReason.NO_NETWORK_CONNECTION || _failReason == FailReason.TIMEOUT || _failReason == FailReason.JSON_ERROR) {
                        site.getNetworkStateManager().setDoCheck(true);

                        if (handle.getCallback() != null && doRetry) {
                            postAzureToSite(site, urlFragment, bearerToken, handle, false);
                        }
                        else if (handle.getCallback() != null) {
                            handle.getCallback().onFail(_failReason, _failDetails);
                        }
                    }
                    else {
                        if (handle.getCallback() != null) {
                            handle.getCallback().onFail(_failReason, _failDetails);
                        }
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                handle.unregisterTask();
                hideActivityViewSpinner();

                if (handle.getCallback() != null) {
                    handle.getCallback().onFail(FailReason.CANCELLED, "Task was cancelled.");
                }
            }
        };

        // If this method runs on the main thread, onPostExecute cannot run before it returns, so
        // setTask and registerTask below still happen before the handle is unregistered.
        task.execute();
        showActivityViewSpinner();

        handle.setTask(task);
        handle.registerTask();
        return handle;
    }

    /**
     * Convenience overload: one retry allowed and the response parsed through ServerResponse.
     */
    public static TaskHandle<SingleJsonCallback> postJsonToSite(Site site, String urlFragment, JSONObject json, SingleJsonCallback callback, boolean needsAuth) {
        return postJsonToSite(site, urlFragment, json, callback, needsAuth, true);
    }

    /**
     * Callback handler for methods that return a single JSON Object as the result.
     */
    public interface SingleJsonCallback {
        /**
         * Receives either a failure reason with details or the parsed result object; onSuccess can
         * receive null when postJsonToSite runs with processResponse false.
         */
        void onFail(FailReason reason, String message);
        void onSuccess(JSONObject siteOrDevice);
    }

    // ========================================= CRAPPY HACK ========================================

    private static Map<UUID, CountDownLatch> _stupidCountDownMap = new ConcurrentHashMap<>();

    /**
     * Callback used as a backcall once state has been determined.
     */
    private static class GetStateCallback implements SiteNetworkStateManager.GetStateCallback {
        /**
         * Bridges the state manager's callback to the waiting background thread. onDeterminedState
         * removes the latch stored under _stupidID in the static ConcurrentHashMap
         * _stupidCountDownMap and counts it down, releasing the await in the request that created
         * it; the reported state itself is ignored and re-read by the waiter.
         */
        private UUID _stupidID;
        /**
         * Holds a strong reference to each pending callback from construction until
         * onDeterminedState runs, so the callback stays reachable however the state manager stores
         * it.
         */
        private static final List<GetStateCallback> _instances = new ArrayList<>();

        GetStateCallback(UUID stupidID) {
            _stupidID = stupidID;
            _instances.add(this);
        }

        @Override
        public void onDeterminedState(SiteNetworkState state) {
            // Removing the map entry before counting down lets a waiter that looks later see null
            // and skip its await. A second call on the same callback finds no key and does
            // nothing.
            _instances.remove(this);
            if (_stupidCountDownMap.containsKey(_stupidID)) {
                CountDownLatch latch = _stupidCountDownMap.remove(_stupidID);
                latch.countDown();
            }
        }
    }

    //--- This handles all post-style communications with the server that return single JSONObject results
    public static TaskHandle<SingleJsonCallback> postJsonToSite(final Site site, final String urlFragment, final JSONObject json, final SingleJsonCallback callback, final boolean needsAuth, final boolean doRetry) {
        // Builds a handle around the callback; with no response flag given here, the chain ends in
        // the seven-argument overload with processResponse true.
        final TaskHandle<SingleJsonCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        return postJsonToSite(site, urlFragment, json, handle, needsAuth, doRetry);
    }

    /**
     * Same as the overload above but lets the caller skip reading the response; a successful call
     * then reports a null result.
     */
    public static TaskHandle<SingleJsonCallback> postJsonToSite(final Site site, final String urlFragment, final JSONObject json, final SingleJsonCallback callback, final boolean needsAuth, final boolean doRetry, final boolean processResponse) {
        final TaskHandle<SingleJsonCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        return postJsonToSite(site, urlFragment, json, handle, needsAuth, doRetry, processResponse);
    }

    /**
     * Handle-based overload used by the retry path of the six-argument form; responses are parsed.
     */
    public static TaskHandle<SingleJsonCallback> postJsonToSite(final Site site, final String urlFragment, final JSONObject json, final TaskHandle<SingleJsonCallback> handle, final boolean needsAuth, final boolean doRetry) {

        return postJsonToSite(site, urlFragment, json, handle, needsAuth, doRetry, true);
    }

    /**
     * Performs a JSON POST to the site. The logged-in check runs on the calling thread, so a
     * missing user is reported synchronously, no task, spinner or registration follows, and null
     * is returned instead of the handle.
     */
    public static TaskHandle<SingleJsonCallback> postJsonToSite(final Site site, final String urlFragment, final JSONObject json, final TaskHandle<SingleJsonCallback> handle, final boolean needsAuth, final boolean doRetry, final boolean processResponse) {

        if (needsAuth && !site.isLoggedIn()) {
            if (handle.getCallback() != null)
                handle.getCallback().onFail(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");
            return null;
        }

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

            private JSONObject _json;
            private String _failDetails;
            private FailReason _failReason;

            private void setVariables(JSONObject json, FailReason failReason, String failDetails) {
                _json = json;
                _failDetails = failDetails;
                _failReason = failReason;
            }

            @Override
            protected Boolean doInBackground(Void... param) {

                // result starts false and is set true on the two success paths, so a
                // server-reported failure falls through the finally block to the return at the
                // end.
                boolean result = false;
                // The user is checked again on the background thread; a user gone by now fails
                // with NOT_LOGGED_IN before the state wait.
                UserInfo user = site.getCurrentUser();
                if (user == null && needsAuth) {
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }

                //--- Wait until the network state manager has determined the site's state
                UUID stupidID = UUID.randomUUID();
                // Same latch handshake as postAzureToSite: store the latch, ask for the state,
                // then block without a time limit until GetStateCallback releases it.
                _stupidCountDownMap.put(stupidID, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(stupidID));

                try {
                    Log.d("NetworkHelper", "postJsonToSite: latch encountered");
                    CountDownLatch latch = _stupidCountDownMap.get(stupidID);
                    if (latch != null) {
                        latch.await();
                    }
                    Log.d("NetworkHelper", "postJsonToSite: latch released");
                }
                catch (InterruptedException ex) {
                    // An interrupted wait means the task was cancelled, so no request is sent.
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " + ex.getMessage(), ex);
                    setVariables(null, FailReason.CANCELLED, "Task was cancelled.");
                    return false;
                }

                //--- Now that everything is good; actually pull from the server
                URL url;
                // NONE after the wait fails at once with NO_NETWORK_CONNECTION, which the
                // completion handler retries after flagging a recheck.
                SiteNetworkState state = site.getNetworkStateManager().getState();
                if (state == SiteNetworkState.NONE) {
                    setVariables(null, FailReason.NO_NETWORK_CONNECTION, "No connection to the site was available.");
                    return false;
                }

                try {
                    url = new URL(site.getNetworkStateManager().getActiveEndpoint() + urlFragment);
                }
                catch (MalformedURLException malEx) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + malEx.getMessage());
                    return false;
                }

                //--- begin HTTP call
                HttpURLConnection urlConnection = null;
                InputStream inputStream = null;
                // token stays empty for anonymous calls, and the Authorization header is then left
                // off rather than sent empty.
                String token = "";
                if (needsAuth)
                    token = site.getCurrentUser().getToken();

                // A fresh connection per attempt; everything up to getInputStream only configures
                // it and sends nothing on its own.
                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "text/json");
                    if (needsAuth)
                        urlConnection.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", token));
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
                    // Read timeout given as the literal 60000, the same value as FILE_READ_TIMEOUT
                    // but not tied to it.
                    urlConnection.setReadTimeout(60000);

                    // The body is the JSON text encoded as UTF-8 and written in one piece; closing
                    // the stream finishes the body before getInputStream reads the reply. Example:
                    // the object with key n and value é is 9 characters but 10 bytes, since é
                    // takes two.
                    DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                    byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
                    out.write(data);
                    out.flush();
                    out.close();

                    // A status of 400 or more throws here whatever processResponse says, so HTTP
                    // failures are classified in the catch block in both modes.
                    inputStream = urlConnection.getInputStream();

                    // With processResponse false the body is not read and the call counts as
                    // success with a null result.
                    if (processResponse) {
                        ServerResponse response = new ServerResponse((inputStream));

                        if (response.getFailed()) {
                            String failMsg = "";
                            List<String> msgs = response.getErrors();
                            for (Iterator<String> it = msgs.iterator(); it.hasNext(); ) {
                                String str = it.next();
                                failMsg += str;
                                if (it.hasNext())
                                    failMsg += "; ";
                            }
                            // A server-reported failure leaves result false; control continues
                            // through the finally block to the final return.
                            setVariables(null, FailReason.SERVER_ERROR, failMsg);
                        }
                        else {
                            JSONObject resultJSON = response.getResultAsJSONObject();
                            setVariables(resultJSON, null, null);
                            result = true;
                        }
                    }
                    else {
                        result = true;
                    }
                }
                catch (IOException ex) {
                    //--- First, check to see if this is a "not authorized" response from the server.
                    try {

                        // A null connection means openConnection threw, so there is nothing to
                        // inspect and the exception message is reported.
                        if (urlConnection == null) {
                            setVariables(null, FailReason.OTHER, ex.getMessage());
                            return false;
                        }

                        // The status is switched on as text; String.valueOf turns 404 into the
                        // string 404 that the case labels compare against.
                        String resultCode = String.valueOf(urlConnection.getResponseCode());

                        switch (resultCode) {
                            // A 401 whose JSON Message contains the checked code, or whose body
                            // has a non-null errors entry, becomes NOT_AUTHORIZED with the joined
                            // errors or a fixed text and returns here.
                            case "401":
                                String responseType = Common.getStringFromWebInputStream(urlConnection.getErrorStream());

                                try {
                                    JSONObject errorJSON = new JSONObject(responseType);

                                    //TODO: Verify this; may need to use code instead of text.

                                    if ((errorJSON.has("Message") && !errorJSON.isNull("Message") && errorJSON.getString("Message").contains("05042004")) || hasErrors(errorJSON)) {
                                        String errorString;

                                        if (hasErrors(errorJSON))
                                            errorString = getErrors(errorJSON);
                                        else
                                            errorString = "User does not have authorization to use endpoint.";

                                        setVariables(null, FailReason.NOT_AUTHORIZED, errorString);
                                        return false;
                                    }
                                }
                                catch (JSONException jsonEx) {
                                    Log.e("NetworkHelper", "Server returned an illegitimate \"Not Authorized\" code; likely due to the fact the server is down.");
                                }

                                //--- If we got here, we might as well just fall and go to 404
                            case "404":
                                setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                return false;

                            // A 409 body is parsed as a server response and its result text
                            // becomes the CONFLICT details; CONFLICT is not retried.
                            case "409":
                                ServerResponse response = new ServerResponse(urlConnection.getErrorStream());
                                setVariables(null, FailReason.CONFLICT, response.getResultAsString());
                                return false;

                            case "500":
                                setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                return false;

                            // Statuses such as 400 or 403 report the error body text as OTHER,
                            // which is passed to the callback without a retry.
                            default:
                                setVariables(null, FailReason.OTHER, Common.getStringFromWebInputStream(urlConnection.getErrorStream()));
                                return false;
                        }
                    }
                    catch (SocketTimeoutException tex) {
                        Log.e("NetworkHelper", "PostJSONToSite: Connection timeout.");
                        setVariables(null, FailReason.TIMEOUT, "Connection timeout.");
                        return false;
                    }
                    catch (UnknownHostException unknownEx) {
                        Log.e("NetworkHelper", "PostJSONToSite: Unknown host.");
                        setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");
                        return false;
                    }
                    catch (ConnectException cex) {
                        Log.e("NetworkHelper", "PostJSONToSite: A connection exception occurred: " + cex.getMessage(), cex);
                        setVariables(null, FailReason.CONNECT_ERROR, cex.getMessage());
                        return false;
                    }
                    catch (IOException ex2) {
                        Log.e("NetworkHelper", "What the hell; " + ex2.getMessage(), ex2);
                        setVariables(null, FailReason.OTHER, ex2.getMessage());
                        return false;
                    }
                }
                finally {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    if (inputStream != null)
                        try {
                            inputStream.close();
                        }
                        catch (IOException ex) {
                            Log.e("NetworkHelper", ex.getMessage(), ex);
                        }
                }

                return result;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (success) {
                    if (handle.getCallback() != null)
                        handle.getCallback().onSuccess(_json);
                }
                else {
                    if (_failReason == FailReason.UNKNOWN_HOST || _failReason == FailReason.NOT_FOUND || _failReason == FailReason.NO_NETWORK_CONNECTION || _failReason == FailReason.TIMEOUT || _failReason == FailReason.JSON_ERROR) {
                        site.getNetworkStateManager().setDoCheck(true);
                        if (handle.getCallback() != null && doRetry)
                            postJsonToSite(site, urlFragment, json, handle, needsAuth, false, processResponse);
                        else if (handle.getCallback() != null)
                            handle.getCallback().onFail(_failReason, _failDetails);
                    }
                    else {
                        if (handle.getCallback() != null)
                            handle.getCallback().onFail(_failReason, _failDetails);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (handle.getCallback() != null)
                    handle.getCallback().onFail(FailReason.CANCELLED, "Task was cancelled.");
            }
        };
        // Same start order as the other site methods: execute, show the spinner, attach the task
        // to the handle, then register it.
        task.execute();
        showActivityViewSpinner();
        handle.setTask(task);
        handle.registerTask();

        return handle;
    }

    /**
     * Convenience overload with one retry allowed.
     */
    public static TaskHandle<SingleJsonCallback> patchJsonToSite(final Site site,
                                                                 final String urlFragment,
                                                                 final JSONObject json,
                                                                 final SingleJsonCallback callback,
                                                                 boolean needsAuth) {
        return patchJsonToSite(site, urlFragment, json, callback, needsAuth, true);
    }

    /**
     * Wraps the callback weakly in a new handle before starting the request.
     */
    public static TaskHandle<SingleJsonCallback> patchJsonToSite(final Site site,
                                                                 final String urlFragment,
                                                                 final JSONObject json,
                                                                 final SingleJsonCallback callback,
                                                                 boolean needsAuth,
                                                                 boolean doRetry) {
        TaskHandle<SingleJsonCallback> h = new TaskHandle<>();
        h.setCallback(callback);
        return patchJsonToSite(site, urlFragment, json, h, needsAuth, doRetry);
    }

    /**
     * Sends the JSON as a PATCH request and otherwise follows postJsonToSite, with two
     * differences: the response is parsed in every case, and a 401 counts as NOT_AUTHORIZED only
     * when its Message contains the checked code, not when the body carries an errors list.
     */
    public static TaskHandle<SingleJsonCallback> patchJsonToSite(final Site site,
                                                                 final String urlFragment,
                                                                 final JSONObject json,
                                                                 final TaskHandle<SingleJsonCallback> taskHandle,
                                                                 final boolean needsAuth,
                                                                 final boolean doRetry) {
        // ensure user is logged in
        if ((needsAuth && !site.isLoggedIn())) {
            // A missing user is reported synchronously and null is returned, so callers must cope
            // with a null handle.
            if (taskHandle.getCallback() != null) {
                taskHandle.getCallback().onFail(FailReason.NOT_LOGGED_IN,
                        "There is no user logged into the site.");
            }
            return null;
        }

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            private JSONObject _json;
            private String _failDetails;
            private FailReason _failReason;

            private void setVariables(JSONObject json, FailReason reason, String details) {
                _json = json;
                _failDetails = details;
                _failReason = reason;
            }
            @Override
            protected Boolean doInBackground(Void... voids) {
                // only needed if the endpoint requires authentication
                String authToken = "";

                // Rechecked in the background, since the login can be gone by the time the task
                // runs; no state wait happens in that case.
                if (site.getCurrentUser() == null && needsAuth) {
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }

                URL url;
                InputStream is = null;
                HttpURLConnection conn = null;
                ServerResponse response;

                // do a network state check. this may take a while.
                final UUID stupidID = UUID.randomUUID();
                // The await below has no time limit; a cancellation with interruption is what ends
                // it early.
                _stupidCountDownMap.put(stupidID, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(stupidID));

                //wait for the state check to complete
                try {
                    Log.d("NetworkHelper", "patchJsonToSite: latch encountered");
                    CountDownLatch latch = _stupidCountDownMap.get(stupidID);
                    if (latch != null) {
                        latch.await();
                    }
                    Log.d("NetworkHelper", "patchJsonToSite: latch released");
                } catch (InterruptedException e) {
                    Log.e("Network Helper", "An error occurred where a network state check task " +
                            "was interrupted: " + e.getMessage(), e);
                    setVariables(null, FailReason.CANCELLED, "Task was cancelled.");
                    return false;
                }

                // transfer if a connection is available
                if (site.getNetworkStateManager().getState() == SiteNetworkState.NONE) {
                    setVariables(null, FailReason.NO_NETWORK_CONNECTION,
                            "No connection to the site was available.");
                    return false;
                }

                try {
                    url = new URL(site.getNetworkStateManager().getActiveEndpoint() + urlFragment);
                } catch (MalformedURLException e) {
                    setVariables(null, FailReason.MALFORMED_URL,
                            "The URL was malformed; extended: " + e.getMessage());
                    return false;
                }

                // The token is read after the state check and URL are settled, from whichever user
                // is current at that moment.
                if (needsAuth) {
                    authToken = site.getCurrentUser().getToken();
                }

                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    // The method string is set to PATCH; headers and body match postJsonToSite.
                    conn.setRequestMethod("PATCH");
                    conn.setRequestProperty("Content-Type", "text/json");
                    if (needsAuth) {
                        conn.setRequestProperty("Authorization",
                                String.format("SQUEAKS-01 %s", authToken));
                    }
                    conn.setRequestProperty("charset", "utf-8");

                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(60000);

                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    // Naming the charset by string gives the same bytes as StandardCharsets.UTF_8
                    // but declares UnsupportedEncodingException, an IOException that the catch
                    // below would handle.
                    byte[] writeBytes = json.toString().getBytes("UTF-8");
                    os.write(writeBytes);
                    os.flush();
                    os.close();

                    is = conn.getInputStream();
                    // A failed server response becomes SERVER_ERROR with its messages separated by
                    // a semicolon and a space; otherwise the result object is handed to onSuccess.
                    response = new ServerResponse(is);
                    if (response.getFailed()) {
                        String errstr = "";
                        Iterator<String> errIt = response.getErrors().iterator();
                        while (errIt.hasNext()) {
                            errstr += errIt.next();
                            if (errIt.hasNext()) {
                                errstr += "; ";
                            }
                        }
                        setVariables(null, FailReason.SERVER_ERROR, errstr);
                        return false;
                    }
                    else {
                        setVariables(response.getResultAsJSONObject(), null, null);
                        return true;
                    }
                } catch (IOException ie) {
                    // inspect the response code to classify the failure
                    try {
                        // Statuses are tested in the order 404, 500, 401, 409, then anything else;
                        // each branch returns, so the order does not change the outcome.
                        if (conn != null && conn.getResponseCode() == 404) {
                            setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                            return false;
                        }
                        if (conn != null && conn.getResponseCode() == 500) {
                            setVariables(null, FailReason.SERVER_ERROR,
                                    "The server suffered an internal error.");
                            return false;
                        }
                        // The 401 error body is read; a JSON Message containing the checked code
                        // gives NOT_AUTHORIZED, while any other 401, even one whose body is not
                        // JSON, becomes NOT_FOUND and so retry-eligible.
                        if (conn != null && conn.getResponseCode() == 401) {
                            String errstr = Common.getStringFromWebInputStream(conn.getErrorStream());
                            try {
                                JSONObject errobj = new JSONObject(errstr);
                                if (errobj.has("Message") && !errobj.isNull("Message")) {
                                    if (errobj.getString("Message").contains("05042004")) {
                                        setVariables(null, FailReason.NOT_AUTHORIZED,
                                                "User does not have authorization to use endpoint.");
                                        return false;
                                    }
                                }
                            } catch (JSONException je) {
                                Log.e("NetworkHelper",
                                        "Server returned an illegitimate \"Not Authorized\" code; " +
                                                "likely due to the fact the server is down.");
                            }

                            setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString()
                                    + "' was not found.");
                            return false;
                        }
                        if (conn != null && conn.getResponseCode() == 409) {
                            response = new ServerResponse(conn.getErrorStream());
                            setVariables(null, FailReason.CONFLICT, response.getResultAsString());
                            return false;
                        }
                        // Remaining statuses report the error body as OTHER; without a connection
                        // the caught exception's message is used instead.
                        if (conn != null) {
                            setVariables(null, FailReason.OTHER,
                                    Common.getStringFromWebInputStream(conn.getErrorStream()));
                        }
                        else {
                            setVariables(null, FailReason.OTHER, ie.getMessage());
                        }
                        return false;
                    } catch (SocketTimeoutException ste) {
                        Log.e("NetworkHelper", "patchJsonToSite: Connection timeout.");
                        setVariables(null, FailReason.TIMEOUT, "Connection timeout.");
                        return false;
                    } catch (UnknownHostException uhe) {
                        Log.e("NetworkHelper", "patchJsonToSite: Unknown host.");
                        setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");
                        return false;
                    } catch (ConnectException ce) {
                        Log.e("NetworkHelper", "patchJsonToSite: A connection exception occurred: " + ce.getMessage(), ce);
                        setVariables(null, FailReason.CONNECT_ERROR, ce.getMessage());
                        return false;
                    }
                    catch (IOException ioe) {
                        Log.e("NetworkHelper", "patchJsonToSite: What the hell; " + ioe.getMessage(), ioe);
                        setVariables(null, FailReason.OTHER, ioe.getMessage());
                        return false;
                    }

                }
                finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ex) {
                            Log.e("NetworkHelper", "patchJsonToSite: " + ex.getMessage(), ex);
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);

                taskHandle.unregisterTask();
                NetworkHelper.hideActivityViewSpinner();

                if (success) {
                    if (taskHandle.getCallback() != null) {
                        taskHandle.getCallback().onSuccess(_json);
                    }
                }
                else {
                    if (_failReason == FailReason.UNKNOWN_HOST
                            || _failReason == FailReason.NOT_FOUND
                            || _failReason == FailReason.NO_NETWORK_CONNECTION
                            || _failReason == FailReason.TIMEOUT
                            || _failReason == FailReason.JSON_ERROR
                            ) {
                        site.getNetworkStateManager().setDoCheck(true);
                        if (taskHandle.getCallback() != null && doRetry) {
                            patchJsonToSite(site, urlFragment, json, taskHandle,
                                    needsAuth, false);
                        }
                        else if (taskHandle.getCallback() != null) {
                            taskHandle.getCallback().onFail(_failReason, _failDetails);
                        }
                    }
                    else if (taskHandle.getCallback() != null) {
                        taskHandle.getCallback().onFail(_failReason, _failDetails);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                taskHandle.unregisterTask();
                NetworkHelper.hideActivityViewSpinner();

                if (taskHandle.getCallback() != null) {
                    taskHandle.getCallback().onFail(FailReason.CANCELLED,
                            "Task was cancelled.");
                }
            }
        };
        // Start order matches the other site methods, so a handle returned here already holds its
        // task and ID.
        task.execute();
        NetworkHelper.showActivityViewSpinner();
        taskHandle.setTask(task);
        taskHandle.registerTask();
        return taskHandle;
    }

    /**
     * Convenience overload with one retry allowed.
     */
    public static TaskHandle<SingleJsonCallback> postDataToSite(final Site site, final String urlFragment, final byte[] data, final SingleJsonCallback callback, boolean needsAuth) {
        return postDataToSite(site, urlFragment, data, callback, needsAuth, true);
    }

    /**
     * Creates a handle around the callback and starts the upload.
     */
    public static TaskHandle<SingleJsonCallback> postDataToSite(final Site site, final String urlFragment, final byte[] data, final SingleJsonCallback callback, boolean needsAuth, boolean doRetry) {
        TaskHandle<SingleJsonCallback> h = new TaskHandle<>();
        h.setCallback(callback);
        return postDataToSite(site, urlFragment, data, h, needsAuth, doRetry);
    }

    /**
     * Interface for callback after attempting to delete.
     */
    public interface DeleteCallback {
        /**
         * Called when the call was successful.
         */
        public void onSuccess();

        /**
         * Called when something went wrong that prevented fulfillment of the request.
         * @param reason generalized reason for the failure
         * @param errorMsg a more detailed description of the error, if applicable. May return the message returned by exceptions.
         */
        public void onFail(FailReason reason, String errorMsg);
    }

    /**
     * Communicates with a specified site, POSTs it the data, returns its output to callback.
     *
     * @param site        the site to which to communicate
     * @param urlFragment the endpoint path to which to send the data
     * @param data        the data to POST
     * @param handle      a handle for the task
     * @param needsAuth   true if authentication is required to be made
     * @param doRetry     true if the connection may be retried for certain failure scenarios
     * @return the <i>TaskHandle</i> of the task, or null if no user is logged in
     */
    public static TaskHandle<SingleJsonCallback> postDataToSite(final Site site, final String urlFragment,
                                                                          final byte[] data, final TaskHandle<SingleJsonCallback> handle,
                                                                          final boolean needsAuth, final boolean doRetry) {
        // Don't bother if there's no currently logged in user.
        if (needsAuth && !site.isLoggedIn()) {
            // Reported synchronously; no task starts and null is returned.
            if (handle.getCallback() != null) {
                handle.getCallback().onFail(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");
            }
            return null;
        }

        // Posts the raw bytes with the same headers as postJsonToSite, including Content-Type
        // text/json, whatever the bytes contain.
        AsyncTask<Void, Void, Boolean> getTask = new AsyncTask<Void, Void, Boolean>() {
            private JSONObject _json;
            private String _failDetails;
            private FailReason _failReason;

            /**
             * Sets the result data and failure details; convenience.
             *
             * @param json          the JSON result (could be null)
             * @param reason        the reason for failure
             * @param rawErrorCodes details of the failure
             */
            private void setVariables(JSONObject json, FailReason reason, String rawErrorCodes) {
                _json = json;
                _failDetails = rawErrorCodes;
                _failReason = reason;
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // First, make sure the site actually has a user logged into it, otherwise ignore
                if (site.getCurrentUser() == null && needsAuth) {
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }

                // We need to make sure a state has been determined locally. If it
                // has not, then block this thread until a state has been determined.
                UUID stupidKey = UUID.randomUUID();
                _stupidCountDownMap.put(stupidKey, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(stupidKey));
                try {
                    Log.d("NetworkHelper", "postJsonToSite: latch encountered");
                    // The map is consulted after getState returns; the await is unbounded, and
                    // cancelTask interrupts it, which the catch turns into CANCELLED.
                    CountDownLatch latch = _stupidCountDownMap.get(stupidKey);
                    if (latch != null) {
                        latch.await();
                    }
                    Log.d("NetworkHelper", "postJsonToSite: latch released");
                } catch (InterruptedException e) {
                    // An interrupted wait means the task was cancelled, so no request is sent.
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " + e.getMessage(), e);
                    setVariables(null, FailReason.CANCELLED, "Task was cancelled.");
                    return false;
                }

                // Check if there's a state (if we couldn't reach the site from any endpoints, kill the operation...)
                if (site.getNetworkStateManager().getState() == SiteNetworkState.NONE) {
                    setVariables(null, FailReason.NO_NETWORK_CONNECTION, "No connection to the site was available.");
                    return false;
                }

                // Get the URL
                URL url;
                try {
                    url = new URL(site.getNetworkStateManager().getActiveEndpoint() + urlFragment);
                } catch (MalformedURLException e) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + e.getMessage());
                    return false;
                }

                // Need to get the authentication string (if the request is not anon.)
                String token = needsAuth ? site.getCurrentUser().getToken() : "";

                // The token line above reads the current user again; when needsAuth is false it is
                // empty and no Authorization header is sent.
                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "text/json");
                    // The header takes the form SQUEAKS-01, a space, then the token.
                    if (needsAuth) {
                        conn.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", token));
                    }
                    conn.setRequestProperty("charset", "utf-8");
                    conn.setConnectTimeout(CONNECT_TIMEOUT);
                    conn.setReadTimeout(60000);
                    // The array is written exactly as given, with no encoding step; an empty array
                    // sends an empty body. Closing the stream completes the request body before
                    // the reply is read.
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    wr.close();
                    is = conn.getInputStream();

                    ServerResponse response = new ServerResponse(is);
                    if (response.getFailed()) {
                        // Error on server
                        StringBuilder errors = new StringBuilder();
                        // Joins the server's errors with a semicolon and a space; a single error
                        // comes through unchanged and an empty list gives an empty string.
                        for (Iterator<String> iterator = response.getErrors().iterator(); iterator.hasNext(); ) {
                            String error = iterator.next();
                            errors.append(error);
                            if (iterator.hasNext()) {
                                errors.append("; ");
                            }
                        }
                        setVariables(null, FailReason.SERVER_ERROR, errors.toString());
                        return false;
                    } else {
                        // Worked, and there should be a result in the data segment
                        setVariables(response.getResultAsJSONObject(), null, null);
                        return true;
                    }
                } catch (IOException e) {
                    // Work out the failure from the response code; reading it may fail as well
                    try {
                        // Every case returns, so no status falls through into the next one.
                        if (conn != null) {
                            int rCode = conn.getResponseCode();
                            switch (rCode) {

                                case 500: // Server Error
                                    setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                    return false;
                                case 404: // Not Found:
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    return false;
                                case 401: // Unauthorized
                                    // Can't get anything from a standard 401 here; so need to figure out if there's otherwise an error
                                    String rawOutput = Common.getStringFromWebInputStream(conn.getErrorStream());
                                    // Here a Message containing the checked code is the sole
                                    // trigger for NOT_AUTHORIZED; an errors entry in the body does
                                    // not count, unlike postJsonToSite.
                                    try {
                                        JSONObject json = new JSONObject(rawOutput);
                                        if (json.has("Message") && !json.isNull("Message")) {
                                            if (json.getString("Message").contains("05042004")) {
                                                // Yes, unauthorized
                                                setVariables(null, FailReason.NOT_AUTHORIZED, "User does not have authorization to use endpoint.");
                                                return false;
                                            }
                                        }
                                    } catch (JSONException e2) {
                                        Log.e("NetworkHelper", "Server returned an illegitimate \"Not Authorized\" code; likely due to the fact the server is down.");
                                    }
                                    // Something else
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    return false;
                                case 409: // Conflict (ServerResponseCode)
                                    ServerResponse rsp = new ServerResponse(conn.getErrorStream());
                                    setVariables(null, FailReason.CONFLICT, rsp.getResultAsString());
                                    return false;
                                default:
                                    // OTHER
                                    setVariables(null, FailReason.OTHER, Common.getStringFromWebInputStream(conn.getErrorStream()));
                                    return false;
                            }
                        } else {
                            // No connection object exists when openConnection failed, so the
                            // caught exception's message is reported as OTHER.
                            setVariables(null, FailReason.OTHER, e.getMessage());
                            return false;
                        }
                    } catch (SocketTimeoutException e1) {
                        Log.e("NetworkHelper", "PostJSONToSite: Connection timeout.");
                        setVariables(null, FailReason.TIMEOUT, "Connection timeout.");
                        return false;
                    } catch (UnknownHostException e1) {
                        Log.e("NetworkHelper", "PostJSONToSite: Unknown host.");
                        setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");
                        return false;
                    } catch (ConnectException e1) {
                        Log.e("NetworkHelper", "PostJSONToSite: A connection exception occurred: " + e1.getMessage(), e1);
                        setVariables(null, FailReason.CONNECT_ERROR, e1.getMessage());
                        return false;
                    } catch (IOException e1) {
                        Log.e("NetworkHelper", "What the hell; " + e1.getMessage(), e1);
                        setVariables(null, FailReason.OTHER, e1.getMessage());
                        return false;
                    }
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e) {
                            Log.e("NetworkHelper", e.getMessage(), e);
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean success) {
                // Unregistering first matters because the retry below reuses this handle and
                // registers it under a new ID.
                super.onPostExecute(success);
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (success) {
                    // Succeeded
                    if (handle.getCallback() != null) {
                        handle.getCallback().onSuccess(_json);
                    }
                } else {
                    // It's possible that the site suffered something that would force the app to need to recheck, check
                    if (_failReason == FailReason.UNKNOWN_HOST ||
                            _failReason == FailReason.NOT_FOUND ||
                            _failReason == FailReason.NO_NETWORK_CONNECTION ||
                            _failReason == FailReason.TIMEOUT ||
                            _failReason == FailReason.JSON_ERROR) {
                        // The network state needs to be re-checked.
                        site.getNetworkStateManager().setDoCheck(true);
                        if (handle.getCallback() != null && doRetry) {
                            // The retry sends the same byte array again with doRetry false, so any
                            // second failure reaches the callback.
                            postDataToSite(site, urlFragment, data, handle, needsAuth, false);
                        } else {
                            if (handle.getCallback() != null) {
                                handle.getCallback().onFail(_failReason, _failDetails);
                            }
                        }
                    } else {
                        // Otherwise, just report the failure
                        if (handle.getCallback() != null) {
                            handle.getCallback().onFail(_failReason, _failDetails);
                        }
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (handle.getCallback() != null) {
                    handle.getCallback().onFail(FailReason.CANCELLED, "Task was cancelled.");
                }
            }
        };
        // Start order matches the other site methods: execute, spinner, setTask, registerTask.
        getTask.execute();
        showActivityViewSpinner();

        // Lastly, manage the handle
        handle.setTask(getTask);
        handle.registerTask();
        return handle;
    }

    /**
     * Communicates with a specified site and transmits a DELETE request to the specified endpoint,
     * retrying once for certain failures.
     *
     * @param site        the site to which to communicate
     * @param urlFragment the endpoint path
     * @param callback    the callback to be notified of the result
     * @param needsAuth   whether or not auth is needed
     * @return the TaskHandle of the task
     */
    public static TaskHandle<DeleteCallback> deleteFromSite(final Site site, final String urlFragment,
                                                                    final DeleteCallback callback, final boolean needsAuth) {
        return deleteFromSite(site, urlFragment, callback, needsAuth, true);
    }

    /**
     * Communicates with a specified site and transmits a DELETE request to the specified endpoint.
     *
     * @param site        the site to which to communicate
     * @param urlFragment the endpoint path
     * @param callback    the callback to be notified of the result
     * @param needsAuth   whether or not auth is needed
     * @param doRetry     true if the request may be retried for certain failures
     * @return the TaskHandle of the task
     */
    public static TaskHandle<DeleteCallback> deleteFromSite(final Site site, final String urlFragment,
                                                                    final DeleteCallback callback, final boolean needsAuth, final boolean doRetry) {
        // The handle keeps the callback weakly; the caller must keep its own reference for
        // onSuccess or onFail to be delivered.
        TaskHandle<DeleteCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        return deleteFromSite(site, urlFragment, handle, needsAuth, doRetry);
    }

    /**
     * Deletes a resource from the site.
     *
     * @param site the site from which the call is to be made.
     * @param urlFragment the endpoint of the resource.
     * @param handle task handle.
     * @param needsAuth whether the call requires a logged in user.
     * @param doRetry whether a network related failure is retried once.
     * @return the task handle, or null if a required user is not logged in.
     */
    public static TaskHandle<DeleteCallback> deleteFromSite(final Site site, final String urlFragment,
                                                            final TaskHandle<DeleteCallback> handle,
                                                            final boolean needsAuth, final boolean doRetry)
    {
        // The login check runs before any task is created; a missing user is reported
        // synchronously and null returned.
        if (needsAuth)
        {
            if (!site.isLoggedIn())
            {
                if (handle.getCallback() != null)
                    handle.getCallback().onFail(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");
                return null;
            }
        }

        // DELETE variant: no body and no Content-Type header. Success is decided by parsing the
        // reply as a server response, and onSuccess receives no data.
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            private FailReason _failReason;
            private String _failDetails;

            // Keeps a reason and details without a result field, since a DELETE hands nothing to
            // the callback.
            private void setVariables(FailReason reason, String details)
            {
                _failReason = reason;
                _failDetails = details;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                URL url;
                HttpURLConnection urlConnection = null;
                InputStream inStream = null;
                String token = "";

                // Read once; a null user with needsAuth ends the task before the state wait.
                final UserInfo user = site.getCurrentUser();

                // Verify a user is logged in when the call requires one
                if (user == null && needsAuth)
                {
                    setVariables(FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }

                // Wait for the site's network state check to finish
                final UUID stupidID = UUID.randomUUID();
                // The latch is stored before getState is called so the callback can find it even
                // if it fires at once. If the callback has already counted down and removed it,
                // the null check below skips the wait.
                _stupidCountDownMap.put(stupidID, new CountDownLatch(1));

                // The callback object also keeps itself reachable through GetStateCallback's
                // static list until the state is reported.
                final NetworkHelper.GetStateCallback callback = new NetworkHelper.GetStateCallback(stupidID);
                site.getNetworkStateManager().getState(callback);
                try
                {
                    Log.d("NetworkHelper", "deleteFromSite: latch encountered");
                    CountDownLatch latch = _stupidCountDownMap.get(stupidID);
                    if (latch != null)
                        latch.await();

                    Log.d("NetworkHelper", "deleteFromSite: latch released");
                }
                catch (InterruptedException e)
                {
                    // An interrupted wait means the task was cancelled, so no request is sent.
                    Log.e("Network Helper", "deleteFromSite: An error occurred where a " +
                            "network state check task was interrupted: " + e.getMessage(), e);
                    setVariables(FailReason.CANCELLED, "Task was cancelled.");
                    return false;
                }

                // check to see if network state is good
                if (site.getNetworkStateManager().getState() == SiteNetworkState.NONE)
                {
                    setVariables(FailReason.NO_NETWORK_CONNECTION, "No connection to the site was available.");
                    return false;
                }


                try
                {
                    url = new URL(site.getNetworkStateManager().getActiveEndpoint() + urlFragment);
                }
                catch (MalformedURLException ex)
                {
                    setVariables(FailReason.MALFORMED_URL, "The URL was malformed; extended: " + ex.getMessage());
                    return false;
                }

                // The token comes from the site's current user at this point, after the wait.
                if (needsAuth)
                    token = site.getCurrentUser().getToken();

                try
                {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    // No Content-Type or charset header is set because nothing is written; the
                    // request goes out when getInputStream is called.
                    urlConnection.setRequestMethod("DELETE");
                    if (needsAuth)
                        urlConnection.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", token));
                    urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
                    urlConnection.setReadTimeout(60000);

                    inStream = urlConnection.getInputStream();
                    ServerResponse response = new ServerResponse(inStream);

                    // A failed server response gives SERVER_ERROR with messages joined by a
                    // semicolon and a space; otherwise the call succeeds with both fields null.
                    if (response.getFailed())
                    {
                        String msgs = "";
                        for (Iterator<String> itr = response.getErrors().iterator(); itr.hasNext(); )
                        {
                            msgs += itr.next();
                            if (itr.hasNext())
                                msgs += "; ";
                        }

                        setVariables(FailReason.SERVER_ERROR, msgs);
                        return false;
                    }
                    else
                    {
                        setVariables(null, null);
                        return true;
                    }
                }
                catch (IOException ex)
                {
                    // Each case records the outcome and breaks; the single return false after the
                    // try covers the switch and the exception handlers alike.
                    int code;
                    try
                    {
                        if (urlConnection != null)
                        {
                            code = urlConnection.getResponseCode();
                            switch (code)
                            {
                                case 404:
                                    setVariables(FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    break;
                                case 401:
                                    // Unauthorized error is returned when server is out of service; use some logic to
                                    // ensure this is the case and not just an error from Security.
                                    String errorString = Common.getStringFromWebInputStream(urlConnection.getErrorStream());
                                    // authEx records whether the body matched the checked code;
                                    // when it did not, or the body was not JSON, the 401 is
                                    // reported as NOT_FOUND and becomes retry-eligible.
                                    boolean authEx = false;
                                    try
                                    {
                                        JSONObject errorObj = new JSONObject(errorString);
                                        if (errorObj.has("Message") && !errorObj.isNull("Message") && errorObj.getString("Message").contains("05042004"))
                                        {
                                            setVariables(FailReason.NOT_AUTHORIZED, "User does not have authorization to use endpoint.");
                                            authEx = true;
                                        }
                                    }
                                    catch (JSONException jsonex)
                                    {
                                        Log.e("NetworkHelper", "Server returned an illegitimate \"Not Authorized\" code; likely due to the fact the server is down.");
                                    }
                                    if (!authEx)
                                        setVariables(FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    break;
                                case 500:
                                    setVariables(FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                    break;
                                case 409:
                                    // conflict occurred
                                    ServerResponse resp = new ServerResponse(urlConnection.getErrorStream());
                                    setVariables(FailReason.CONFLICT, resp.getResultAsString());
                                    break;
                                default:
                                    setVariables(FailReason.OTHER, Common.getStringFromWebInputStream(urlConnection.getErrorStream()));
                                    break;
                            }
                        }
                        else
                        {
                            setVariables(FailReason.OTHER, ex.getMessage());
                        }
                    }
                    catch (SocketTimeoutException sockEx)
                    {
                        Log.e("NetworkHelper", "deleteFromSite: Connection timeout.");
                        setVariables(FailReason.TIMEOUT, "Connection timeout.");
                    }
                    catch (UnknownHostException unkEx)
                    {
                        Log.e("NetworkHelper", "deleteFromSite: Unknown host.");
                        setVariables(FailReason.UNKNOWN_HOST, "Unknown host.");
                    }
                    catch (ConnectException conEx)
                    {
                        Log.e("NetworkHelper", "deleteFromSite: A connection exception occurred: " + conEx.getMessage(), conEx);
                        setVariables(FailReason.CONNECT_ERROR, conEx.getMessage());
                    }
                    catch (IOException ex2)
                    {
                        Log.e("NetworkHelper", "What the hell; " + ex2.getMessage(), ex2);
                        setVariables(FailReason.OTHER, ex2.getMessage());
                    }
                    // Reached from every branch of the classification above, including the four
                    // exception handlers.
                    return false;
                }
                finally
                {
                    if (urlConnection != null)
                        urlConnection.disconnect();
                    if (inStream != null)
                    {
                        try
                        {
                            inStream.close();
                        } catch (IOException e) {
                            Log.e("NetworkHelper", e.getMessage(), e);
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean success)
            {
                // Unregisters the handle and hides the spinner, then calls onSuccess with no
                // arguments or classifies the failure.
                super.onPostExecute(success);
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (success)
                {
                    if (handle.getCallback() != null)
                        handle.getCallback().onSuccess();
                }
                else
                {
                    if (_failReason == FailReason.UNKNOWN_HOST || _failReason == FailReason.NOT_FOUND ||
                            _failReason == FailReason.NO_NETWORK_CONNECTION || _failReason == FailReason.TIMEOUT ||
                            _failReason == FailReason.JSON_ERROR)
                    {
                        // force a check on failed attempts
                        site.getNetworkStateManager().setDoCheck(true);
                        // activate a retry
                        if (handle.getCallback() != null)
                        {
                            // With doRetry the handle is reused and retry turned off; without it
                            // the reason stored by this attempt goes to the callback.
                            if (doRetry)
                                deleteFromSite(site, urlFragment, handle, needsAuth, false);
                            else
                                handle.getCallback().onFail(_failReason, _failDetails);
                        }
                    }
                    else
                    {
                        if (handle.getCallback() != null)
                            handle.getCallback().onFail(_failReason, _failDetails);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                // Delivers CANCELLED without considering a retry.
                super.onCancelled();
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (handle.getCallback() != null)
                    handle.getCallback().onFail(FailReason.CANCELLED, "Task was cancelled.");
            }
        };
        // Started before the spinner is shown and the handle registered, as in the other methods.
        task.execute();

        showActivityViewSpinner();
        handle.setTask(task);
        handle.registerTask();
        return handle;
    }

    /**
     * Interface to callback methods defined while getting a file.
     */
    public interface FileGetCallback {

        /**
         * Called as the progress of an operation is made.  Update the user interface with the provided progress report.
         *
         * @param progress An object containing the state of the operation.
         */
        void onProgress(FileTaskProgressReport progress);

        /**
         * Called when getting a file is successful.
         *
         * @param fileData The file.
         */
        void onSuccess(byte[] fileData);

        /**
         * Called when getting a file is unsuccessful.
         *
         * @param reason The reason for failure.
         */
        void onFail(FailReason reason, String message);
    }

    /**
     * Download a file from an arbitrary URL.
     *
     * @param url      The URL of the file.
     * @param callback Called with progress reports and when the download ends.
     * @return The handle of the started task, or null if there is no network connection.
     */
    public static TaskHandle<FileGetCallback> getFileFromExternal(final URL url, final FileGetCallback callback) {

        // The callback goes into a handle so the download can be cancelled through
        // TaskHandle.cancelTask.
        final TaskHandle<FileGetCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);

        // GlobalNetwork is checked on the calling thread; with no network the callback hears
        // NO_NETWORK_CONNECTION synchronously and no task starts.
        if (GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.NONE) {
            if (handle.getCallback() != null) {
                handle.getCallback().onFail(FailReason.NO_NETWORK_CONNECTION, "No network connection was found.");
            }
            return null;
        }

        // Downloads the URL into memory with no site state wait, no Authorization header and no
        // retry.
        AsyncTask<Void, FileTaskProgressReport, Boolean> task = new AsyncTask<Void, FileTaskProgressReport, Boolean>() {

            private String _failDetails;
            private FailReason _failReason;
            private byte[] _fileData;

            private void setVariables(byte[] fileData, FailReason failReason, String failDetails) {
                _fileData = fileData;
                _failDetails = failDetails;
                _failReason = failReason;
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // The whole body is buffered here, so memory use grows with the file size, and
                // toByteArray copies it once more on success.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                HttpURLConnection connection = null;
                InputStream inputStream = null;

                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(FILE_READ_TIMEOUT);
                    inputStream = connection.getInputStream();

                    // getContentLength returns -1 when the server gives no length; that -1 is
                    // passed as the total in each progress report.
                    int contentLength = connection.getContentLength();
                    // An initial report of zero bytes lets the UI show the total before data
                    // arrives.
                    publishProgress(new FileTaskProgressReport(0, contentLength));

                    // Reads in 4096-byte blocks and reports the running total after each block.
                    // Example: a 10000-byte body whose reads fill the buffer reports 0, 4096, 8192
                    // and 10000.
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = inputStream.read(buffer)) > 0) {
                        // Cancellation is tested after each read returns. A cancelled AsyncTask
                        // goes to onCancelled rather than onPostExecute, so the callback learns of
                        // it there.
                        if (isCancelled()) {
                            setVariables(null, FailReason.CANCELLED, "The task was cancelled.");
                            return false;
                        }
                        outputStream.write(buffer, 0, read);
                        publishProgress(new FileTaskProgressReport(outputStream.size(), contentLength));
                    }

                    setVariables(outputStream.toByteArray(), null, null);
                    return true;
                } catch (IOException e) {
                    // No connection means openConnection threw; otherwise the status picks the
                    // reason.
                    try {
                        if (connection == null) {
                            setVariables(null, FailReason.OTHER, e.getMessage());
                            return false;
                        }

                        switch (connection.getResponseCode()) {
                            // The braces only scope errorString; when the checked code is absent,
                            // no statement leaves the block, so control continues into case 404.
                            case 401: {
                                String errorString = Common.getStringFromWebInputStream(connection.getErrorStream());
                                try {
                                    JSONObject object = new JSONObject(errorString);
                                    if (object.has("Message") && !object.isNull("Message")
                                            && object.getString("Message").contains("05042004")) {
                                        setVariables(null, FailReason.NOT_AUTHORIZED,
                                                "User does not have authorization to use endpoint.");
                                        return false;
                                    }
                                } catch (JSONException jsonException) {
                                    Log.e("NetworkHelper", "Server returned an illegitimate \"Not Authorized\" code; likely due to the fact the server is down.");
                                }
                                //Any other 401 is reported as not found
                            }
                            case 404:
                                setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                return false;
                            case 500:
                                setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                return false;
                            default:
                                // Statuses other than 401, 404 and 500 report the error body as
                                // OTHER.
                                setVariables(null, FailReason.OTHER, Common.getStringFromWebInputStream(connection.getErrorStream()));
                                return false;
                        }
                    } catch (SocketTimeoutException e2) {
                        Log.e("NetworkHelper", "GetFileFromExternal: Connection timeout.");
                        setVariables(null, FailReason.TIMEOUT, "Connection timeout.");
                        return false;
                    } catch (UnknownHostException e2) {
                        Log.e("NetworkHelper", "GetFileFromExternal: Unknown host.");
                        setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");
                        return false;
                    } catch (ConnectException e2) {
                        Log.e("NetworkHelper", "GetFileFromExternal: A connection exception occurred: " + e2.getMessage(), e2);
                        setVariables(null, FailReason.CONNECT_ERROR, e2.getMessage());
                        return false;
                    } catch (IOException e2) {
                        Log.e("NetworkHelper", "What the hell; " + e2.getMessage(), e2);
                        setVariables(null, FailReason.OTHER, e2.getMessage());
                        return false;
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        outputStream.close();
                    } catch (IOException e) {
                        Log.e("NetworkHelper", e.getMessage(), e);
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);

                handle.unregisterTask();

                NetworkHelper.hideActivityViewSpinner();

                if (isSuccess) {
                    if (handle.getCallback() != null) {
                        handle.getCallback().onSuccess(_fileData);
                    }
                } else {
                    if (handle.getCallback() != null) {
                        handle.getCallback().onFail(_failReason, _failDetails);
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                handle.unregisterTask();

                NetworkHelper.hideActivityViewSpinner();

                if (handle.getCallback() != null) {
                    handle.getCallback().onFail(FailReason.CANCELLED, "Task cancelled.");
                }
            }

            @Override
            protected void onProgressUpdate(FileTaskProgressReport... values) {
                super.onProgressUpdate(values);

                if (values != null && values.length != 0 && handle.getCallback() != null) {
                    handle.getCallback().onProgress(values[0]);
                }
            }
        };

        task.execute();

        showActivityViewSpinner();

        handle.setTask(task);
        handle.registerTask();

        return handle;
    }

    /**
     * Download a file from a site, retrying on failure.
     *
     * @param site        The site to download from.
     * @param urlFragment The path of the file on the site.
     * @param callback    Called with progress reports and when the download ends.
     * @param needsAuth   Whether the request needs authentication.
     */
    public static TaskHandle<FileGetCallback> getFileFromSite(final Site site, final String urlFragment,
            final FileGetCallback callback, final boolean needsAuth) {
        return getFileFromSite(site, urlFragment, callback, needsAuth, true);
    }

    /**
     * Download a file from a site.
     *
     * @param site        The site to download from.
     * @param urlFragment The path of the file on the site.
     * @param callback    Called with progress reports and when the download ends.
     * @param needsAuth   Whether the request needs authentication.
     * @param doRetry     Whether to retry on failure.
     */
    public static TaskHandle<FileGetCallback> getFileFromSite(final Site site, final String urlFragment,
            final FileGetCallback callback, final boolean needsAuth, final boolean doRetry) {
        // Wraps the callback weakly in a new handle.
        TaskHandle<FileGetCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        return getFileFromSite(site, urlFragment, handle, needsAuth, doRetry);
    }

    /**
     * Downloads a site file into memory. A null site returns null without calling back, and a
     * missing user with needsAuth is reported synchronously with a null return.
     */
    public static TaskHandle<FileGetCallback> getFileFromSite(final Site site, final String urlFragment,
            final TaskHandle<FileGetCallback> handle, final boolean needsAuth, boolean doRetry) {
        if (site == null) {
            return null;
        } else if (needsAuth && !site.isLoggedIn()) {
            if (handle.getCallback() != null) {
                handle.getCallback().onFail(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");
            }
            return null;
        }
        AsyncTask<Void,FileTaskProgressReport,Boolean> task = new AsyncTask<Void, FileTaskProgressReport, Boolean>() {
            private byte[] _fileData;

            private String _failDetails;
            private FailReason _failReason;
            private void setVariables(byte[] fileData, FailReason failReason, String failDetails) {
                _fileData = fileData;
                _failDetails = failDetails;
                _failReason = failReason;
            }
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean toReturn = false;
                // The whole request runs when a user exists or auth is not needed; otherwise
                // NOT_LOGGED_IN is stored and false returned at the end.
                if (site.getCurrentUser() != null || !needsAuth) {
                    // Wait until the site's network state has been determined.
                    UUID stupidID = UUID.randomUUID();
                    _stupidCountDownMap.put(stupidID, new CountDownLatch(1));
                    site.getNetworkStateManager().getState(new GetStateCallback(stupidID));
                    try {
                        Log.d("NetworkHelper", "getFileFromSite: latch encountered");
                        CountDownLatch latch = _stupidCountDownMap.get(stupidID);
                        if (latch != null) {
                            latch.await();
                        }
                        Log.d("NetworkHelper", "getFileFromSite: latch released");
                    } catch (InterruptedException e) {
                        Log.e("Network Helper",
                                "An error occurred where a network state check task was interrupted: " + e.getMessage(), e);
                        setVariables(null, FailReason.CANCELLED, "Task was cancelled.");
                        return false;
                    }
                    URL url;
                    try {
                        url = new URL(site.getNetworkStateManager().getActiveEndpoint() + urlFragment);
                    } catch (MalformedURLException e) {
                        setVariables(null, FailReason.MALFORMED_URL,
                                "The URL was malformed; extended: " + e.getMessage());
                        return false;
                    }

                    // The token is empty unless auth is needed and a user is present, and the
                    // header below is added for authenticated calls alone.
                    String usernameOrToken = (needsAuth && site.getCurrentUser() != null) ?
                            site.getCurrentUser().getToken() : "";
                    HttpURLConnection urlConnection = null;
                    InputStream is = null;
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    try {

                        urlConnection = (HttpURLConnection) url.openConnection();
                        if (needsAuth) {
                            urlConnection.setRequestProperty("Authorization",
                                    String.format("SQUEAKS-01 %s", usernameOrToken));
                        }
                        urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
                        urlConnection.setReadTimeout(FILE_READ_TIMEOUT);

                        is = urlConnection.getInputStream();
                        int fileSize = urlConnection.getContentLength();
                        this.publishProgress(new FileTaskProgressReport(0, fileSize));
                        byte[] buffer = new byte[4096];
                        int len;
                        // isDone ends the loop on cancellation without returning early, so the
                        // finally block and the single return at the end handle both outcomes;
                        // toReturn stays false when cancelled.
                        boolean isDone = false;
                        // The loop ends when read returns -1 at the end of the stream or isDone is
                        // set; each appended chunk triggers a progress report with the running
                        // total.
                        while (!isDone && (len = is.read(buffer)) > 0) {
                            if (!isCancelled()) {
                                output.write(buffer, 0, len);
                                this.publishProgress(new FileTaskProgressReport(output.size(), fileSize));
                            } else {
                                setVariables(null, FailReason.CANCELLED, "The task was cancelled.");
                                isDone = true;
                            }
                        }
                        if (!isDone) {
                            toReturn = true;
                            setVariables(output.toByteArray(), null, null);
                        }
                    } catch (IOException ex) {
                        // Work out the failure from the response code, if a connection was made.
                        try {
                            if (urlConnection == null) {
                                setVariables(null, FailReason.OTHER, ex.getMessage());
                                return false;
                            }
                            // The status picks the reason; a break from any case reaches the
                            // return of toReturn, which is still false.
                            int errorCode = urlConnection.getResponseCode();
                            switch (errorCode) {
                                // A JSON Message containing the checked code breaks out of the
                                // switch with NOT_AUTHORIZED.
                                case 401:
                                    String resultString = Common.getStringFromWebInputStream(urlConnection.getErrorStream());
                                    JSONObject json;
                                    try {
                                        json = new JSONObject(resultString);
                                        if (json.has("Message") && !json.isNull("Message") &&
                                                json.getString("Message").contains("05042004")) {
                                            setVariables(null, FailReason.NOT_AUTHORIZED,
                                                    "User does not have authorization to use endpoint.");
                                            break;
                                        }
                                    } catch (JSONException e) {
                                        Log.e("NetworkHelper", "Server returned an illegitimate \"Not Authorized\" code; " +
                                                "likely due to the fact the server is down.");
                                    }
                                    //Any other "Not Authorized" response is treated as not found. Fall through.
                                case 404:
                                    setVariables(null, FailReason.NOT_FOUND,
                                            "Endpoint at '" + url.toString() + "' was not found.");
                                    break;
                                case 500:
                                    setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                    break;
                                default:
                                    setVariables(null, FailReason.OTHER,
                                            Common.getStringFromWebInputStream(urlConnection.getErrorStream()));
                                    break;
                            }
                        } catch (SocketTimeoutException e) {
                            Log.e("NetworkHelper", "GetFileFromSite: Connection timeout.");
                            setVariables(null, FailReason.TIMEOUT, "Connection timeout.");
                        } catch (UnknownHostException e) {
                            Log.e("NetworkHelper", "GetFileFromSite: Unknown host.");
                            setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");
                        } catch (ConnectException e) {
                            Log.e("NetworkHelper", "GetFileFromSite: A connection exception occurred: " + e.getMessage(), e);
                            setVariables(null, FailReason.CONNECT_ERROR, e.getMessage());
                        }
                        catch (IOException e) {
                            Log.e("NetworkHelper", "What the hell; " + e.getMessage(), e);
                            setVariables(null, FailReason.OTHER, e.getMessage());
                        }
                    } finally {
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ex) {
                                Log.e("NetworkHelper", ex.getMessage(), ex);
                            }
                        }
                    }
                } else {
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                }
                return toReturn;
            }
            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (result) {
                    if (handle.getCallback() != null) {
                        handle.getCallback().onSuccess(_fileData);
                    }
                } else {
                    switch (_failReason) {
                        case UNKNOWN_HOST:
                        case NOT_FOUND:
                        case NO_NETWORK_CONNECTION:
                        case TIMEOUT:
                        case JSON_ERROR:
                            site.getNetworkStateManager().setDoCheck(true);
                            if (handle.getCallback() != null && doRetry) {
                                getFileFromSite(site, urlFragment, handle, needsAuth, false);
                            } else if (handle.getCallback() != null) {
                                handle.getCallback().onFail(_failReason, _failDetails);
                            }
                            break;
                        default:
                            if (handle.getCallback() != null) {
                                handle.getCallback().onFail(_failReason, _failDetails);
                            }
                            break;
                    }

                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (handle.getCallback() != null) {
                    handle.getCallback().onFail(FailReason.CANCELLED, "Task cancelled.");
                }
            }

            @Override
            protected void onProgressUpdate(FileTaskProgressReport... values) {
                super.onProgressUpdate(values);
                if (values != null && values.length != 0) {
                    if (handle.getCallback() != null) {
                        handle.getCallback().onProgress(values[0]);
                    }
                }
            }
        };
        task.execute();
        showActivityViewSpinner();
        handle.setTask(task);
        handle.registerTask();
        return handle;
    }

    /**
     * Callback handler for methods used to download File attachments/references, like a {@link File},
     * from a server.
     */
    public interface ReferenceDownloadCallback {
        /**
         * Failure arrives through onFailure, and onSuccess receives the File written on disk.
         */
        void onFailure(FailReason reason, String message);
        void onProgress(FileTaskProgressReport progress);
        void onSuccess(File destination);
    }

    public static TaskHandle<ReferenceDownloadCallback> downloadReferenceAndSave(final Reference reference,
                                                                                 final ReferenceDownloadCallback callback) {
        // Convenience overload with one retry allowed.
        return downloadReferenceAndSave(reference, callback, true);
    }
    public static TaskHandle<ReferenceDownloadCallback> downloadReferenceAndSave(final Reference reference,
                                                                                 final ReferenceDownloadCallback callback,
                                                                                 final boolean doRetry) {
        // Wraps the callback weakly in a new handle.
        TaskHandle<ReferenceDownloadCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        return downloadReferenceAndSave(reference, handle, doRetry);
    }

    /**
     * Downloads a reference's route with the current user's token and writes it into the public
     * Downloads folder under the reference's name, adding a numbered suffix when that name is
     * taken. A logged-in user is required; this method has no needsAuth option.
     */
    public static TaskHandle<ReferenceDownloadCallback> downloadReferenceAndSave(final Reference reference,
                                                                                 final TaskHandle<ReferenceDownloadCallback> handle, final boolean doRetry){
        final Site site = reference.getSite();



        if(!site.isLoggedIn()){
            if(handle.getCallback() != null)
                handle.getCallback().onFailure(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");

            return null;
        }

        AsyncTask<Void, FileTaskProgressReport, Boolean> task = new AsyncTask<Void, FileTaskProgressReport, Boolean>() {

            private File _file;
            private FailReason _failReason;
            private String _failDetails;

            private void setVariables(File file, FailReason reason, String details){
                _file = file;
                _failDetails = details;
                _failReason = reason;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                // Checked again in the background; a missing user fails before the state wait.
                if(site.getCurrentUser() == null){
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }

                // Latch wait for the site's state, with the same unbounded await as the other site
                // methods.
                final UUID requestId = UUID.randomUUID();
                _stupidCountDownMap.put(requestId, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(requestId));
                try{
                    Log.d("NetworkHelper", "downloadReferenceAndSave: latch encountered");
                    CountDownLatch latch = _stupidCountDownMap.get(requestId);
                    if(latch != null)
                        latch.await();

                    Log.d("NetworkHelper", "downloadReferenceAndSave: latch released");

                }catch (InterruptedException ex){
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " + ex.getMessage(), ex);
                    setVariables(null, FailReason.CANCELLED, "Task was cancelled.");
                    return false;
                }

                URL endpoint;
                try{
                    // The URL is the active endpoint followed by the reference's route, joined as
                    // text.
                    endpoint = new URL(site.getNetworkStateManager().getActiveEndpoint() + reference.getRoute());
                    Log.d("FileRoute", "File Route: " + reference.getRoute());
                }catch(MalformedURLException ex){
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + ex.getMessage());

                    return false;
                }


                final String token = site.getCurrentUser().getToken();
                HttpURLConnection connection = null;
                InputStream is = null;
                FileOutputStream fos = null;

                try{
                    // Authorization is always sent, since login is required; no request method is
                    // set, so HttpURLConnection uses its default GET.
                    connection = (HttpURLConnection) endpoint.openConnection();
                    connection.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", token));
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(FILE_READ_TIMEOUT);

                    is = connection.getInputStream();
                    // The total may be -1 when the length is unknown; it is passed to progress
                    // reports unchanged.
                    int totalBytes = connection.getContentLength();
                    Log.d("CHECKME" , "TotalBytes: " + totalBytes);

                    publishProgress(new FileTaskProgressReport(0, totalBytes));

                    int bytesRead;
                    byte[] buffer = new byte[4096];
                    // The name check runs after the response headers arrive but before any file is
                    // created. Canonical paths are compared, so a name such as ../x or a/../../x
                    // resolves outside Downloads and is rejected with OTHER.
                    File requestedFile = new File(getDownloadsFolderPath(), reference.getName());
                    if(!isInsideFolder(new File(getDownloadsFolderPath(), "."), requestedFile)){
                        setVariables(null, FailReason.OTHER, "The file name '" + reference.getName() + "' is not valid.");
                        return false;
                    }
                    // Picks a free name: when the name exists, a (1) suffix is added or an
                    // existing number raised until no file of that name exists.
                    File file = getNonConflictingFile(requestedFile);
                    // Opening with append false truncates, though getNonConflictingFile has
                    // already picked a name with no existing file.
                    fos = new FileOutputStream(file, false);

                    while((bytesRead = is.read(buffer)) > 0){
                        if(isCancelled()){
                            setVariables(null, FailReason.CANCELLED, "The task was cancelled.");
                            return false;
                        }

                        fos.write(buffer, 0, bytesRead);
                        // Progress uses the file's length on disk; FileOutputStream writes
                        // straight through, so after each write the length equals the bytes
                        // received, cast to int.
                        publishProgress(new FileTaskProgressReport((int) file.length(), totalBytes));
                    }

                    setVariables(file, null, null);

                    return true;
                }catch (IOException ex){
                    // With a connection the status picks the reason; without one the exception
                    // message is used.
                    if(connection != null){
                        try{
                            switch (connection.getResponseCode()) {
                                case 401:
                                    String errorStr = Common.getStringFromWebInputStream(connection.getErrorStream());

                                    // isNotAuthorized records a matching Message; a 401 that does
                                    // not match, or whose body is not JSON, becomes NOT_FOUND and
                                    // is retry-eligible.
                                    boolean isNotAuthorized = false;

                                    try {
                                        JSONObject jsonObject = new JSONObject(errorStr);
                                        if (jsonObject.has("Message") && !jsonObject.isNull("Message") && jsonObject.getString("Message").contains("05042004")) {
                                            isNotAuthorized = true;
                                        }
                                    } catch (JSONException ex1) {
                                        Log.e("NetworkHelper", "Server returned an illegitimate \"Not Authorized\" code; likely due to the fact the server is down.");
                                    }

                                    if(isNotAuthorized){
                                        setVariables(null, FailReason.NOT_AUTHORIZED, "User does not have authorization to use endpoint.");
                                    }else{
                                        setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + endpoint.toString() + "' was not found.");
                                    }
                                    break;
                                case 404:
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + endpoint.toString() + "' was not found.");
                                    break;
                                case 500:
                                    setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                    break;
                                default:
                                    setVariables(null, FailReason.OTHER, Common.getStringFromWebInputStream(connection.getErrorStream()));
                            }
                        }catch(SocketTimeoutException exTimeOut){
                            Log.e("NetworkHelper", "DownloadReferenceAndSave: Connection timeout.");
                            setVariables(null, FailReason.TIMEOUT, "Connection timeout.");

                        }catch (UnknownHostException exUnknownHost){
                            Log.e("NetworkHelper", "DownloadReferenceAndSave: Unknown host.");
                            setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");

                        }catch (ConnectException exCE){
                            Log.e("NetworkHelper", "DownloadReferenceAndSave: A connection exception occurred: " + exCE.getMessage(), exCE);
                            setVariables(null, FailReason.CONNECT_ERROR, exCE.getMessage());

                        }catch (IOException ioEx){
                            Log.e("NetworkHelper", "What the hell; " + ex.getMessage(), ex);
                            setVariables(null, FailReason.OTHER, ex.getMessage());
                        }
                    }else{
                        setVariables(null, FailReason.OTHER, ex.getMessage());

                    }

                    // Each classified failure returns false here once the handlers have run.
                    return false;
                }finally {
                    // Disconnects first, then closes the network stream and the file stream, each
                    // in its own try so one failure does not skip the next.
                    if (connection != null){
                        connection.disconnect();
                    }

                    if(is != null){
                        try{
                            is.close();
                        }catch (IOException ex){
                            Log.e("NetworkHelper", ex.getMessage(), ex);
                        }
                    }

                    if(fos != null){
                        try{
                            fos.close();
                        }catch (IOException ex){
                            Log.e("NetworkHelper", ex.getMessage(), ex);
                        }
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();

                handle.unregisterTask();

                hideActivityViewSpinner();

                if(handle.getCallback() != null)
                    handle.getCallback().onFailure(FailReason.CANCELLED, "Task was cancelled.");
            }

            @Override
            protected void onProgressUpdate(FileTaskProgressReport... values) {
                super.onProgressUpdate(values);

                if(values != null && values.length > 0){
                    if(handle.getCallback() != null)
                        handle.getCallback().onProgress(values[0]);
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                handle.unregisterTask();

                hideActivityViewSpinner();

                if(aBoolean){
                    if (handle.getCallback() != null)
                        handle.getCallback().onSuccess(_file);
                } else {
                    if(_failReason == FailReason.UNKNOWN_HOST || _failReason == FailReason.NOT_FOUND || _failReason == FailReason.NO_NETWORK_CONNECTION || _failReason == FailReason.TIMEOUT || _failReason == FailReason.JSON_ERROR) {
                        site.getNetworkStateManager().setDoCheck(true);

                        if (handle.getCallback() != null && doRetry) {
                            downloadReferenceAndSave(reference, handle, false);
                        } else {
                            if (handle.getCallback() != null)
                                handle.getCallback().onFailure(_failReason, _failDetails);
                        }
                    }else{
                        if(handle.getCallback() != null)
                            handle.getCallback().onFailure(_failReason, _failDetails);
                    }
                }
            }
        };

        task.execute();
        showActivityViewSpinner();

        handle.setTask(task);

        handle.registerTask();

        return handle;
    }

    /**
     * Returns true when file's canonical path lies under folder. A separator is appended to the
     * base first, so a sibling such as Downloads2 is not taken as inside. Example: base
     * /s/Download becomes /s/Download/, so /s/Download/a.txt passes and /s/Downloads/a.txt fails.
     * getCanonicalPath can throw IOException, which the caller's catch handles.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String basePath = folder.getCanonicalPath();
        if(!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    public static TaskHandle<ReferenceDownloadCallback> downloadReferenceAndSaveToCache(final Reference reference,
                                                                                        final ReferenceDownloadCallback callback){
        return downloadReferenceAndSaveToCache(reference, callback, true);
    }

    public static TaskHandle<ReferenceDownloadCallback> downloadReferenceAndSaveToCache(final Reference reference,
                                                                                        final ReferenceDownloadCallback callback, final boolean doRetry){
        // Wraps the callback weakly in a new handle.
        TaskHandle<ReferenceDownloadCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        return downloadReferenceAndSaveToCache(reference, handle, doRetry);
    }

    /**
     * Callback handler for methods used to send file data to a server.
     */
    public interface FileSendCallback {
        /**
         * onSuccess receives the Reference built from the server's result for the uploaded file.
         */
        void onFail(FailReason reason, String message);
        void onProgress(FileTaskProgressReport progress);
        void onSuccess(Reference reference);
    }

    /**
     * Like downloadReferenceAndSave, but writes into a new temporary file in the app cache
     * directory, so no name check or conflict handling is needed.
     */
    public static TaskHandle<ReferenceDownloadCallback> downloadReferenceAndSaveToCache(final Reference reference,
                                                                                        final TaskHandle<ReferenceDownloadCallback> handle,
                                                                                        final boolean doRetry) {
        final Site site = reference.getSite();

        if (!site.isLoggedIn()) {
            if (handle.getCallback() != null) {
                handle.getCallback().onFailure(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");
            }
            return null;
        }

        // The anonymous task is executed inline; execute returns the same AsyncTask, so task and
        // setTask below refer to the running task.
        AsyncTask<Void, FileTaskProgressReport, Boolean> task = new AsyncTask<Void, FileTaskProgressReport, Boolean>() {

            private File _file;
            private FailReason _failReason;
            private String _failDetails;

            private void setVariables(File file, FailReason failReason, String failDetails) {
                this._file = file;
                this._failReason = failReason;
                this._failDetails = failDetails;
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                // result is assigned on both the success and failure paths before the finally
                // block.
                Boolean result;
                UserInfo user = site.getCurrentUser();
                if (user == null) {
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }

                // Wait until the network state manager has determined the site's state
                UUID stupidID = UUID.randomUUID();
                _stupidCountDownMap.put(stupidID, new CountDownLatch(1));

                site.getNetworkStateManager().getState(new GetStateCallback(stupidID));
                try {
                    Log.d("NetworkHelper", "downloadReferenceAndSave: latch encountered");
                    CountDownLatch latch = _stupidCountDownMap.get(stupidID);
                    if (latch != null) {
                        latch.await();
                    }
                    Log.d("NetworkHelper", "downloadReferenceAndSave: latch released");
                } catch (InterruptedException exception) {
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " + exception.getMessage(), exception);
                    setVariables(null, FailReason.CANCELLED, "Task was cancelled.");
                    return false;
                }

                SiteNetworkStateManager stateManager = site.getNetworkStateManager();

                URL url;
                try {
                    url = new URL(stateManager.getActiveEndpoint() + reference.getRoute());
                    Log.d("FileRoute", "File Route: " + reference.getRoute());
                } catch (MalformedURLException e) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + e.getMessage());
                    return false;
                }

                HttpURLConnection connection = null;
                // The token is read from the current user after the wait; the user was found
                // non-null at the start of doInBackground.
                String token = site.getCurrentUser().getToken();
                InputStream input = null;
                FileOutputStream outputStream = null;

                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", token));
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(FILE_READ_TIMEOUT);

                    input = connection.getInputStream();
                    int totalBytes = connection.getContentLength();

                    Log.d("CHECKME", "TotalBytes: " + totalBytes);
                    publishProgress(new FileTaskProgressReport(0, totalBytes));

                    int bytesRead;
                    byte[] data = new byte[4096];

                    // File.createTempFile with a null suffix names the file SQUEAKS, random
                    // digits, then .tmp, and creates it empty before any data is written.
                    File cacheFile = getNewCacheFile();
                    outputStream = new FileOutputStream(cacheFile, false);

                    while ((bytesRead = input.read(data)) > 0) {
                        if (isCancelled()) {
                            setVariables(null, FailReason.CANCELLED, "The task was cancelled.");
                            return false;
                        }
                        outputStream.write(data, 0, bytesRead);
                        // Progress is the temp file's length, which grows with each write.
                        publishProgress(new FileTaskProgressReport((int) cacheFile.length(), totalBytes));
                    }
                    setVariables(cacheFile, null, null);
                    result = true;
                } catch (IOException exception) {
                    if (connection != null) {
                        try {
                            int responseCode = connection.getResponseCode();
                            switch (responseCode) {
                                // Statuses map as in downloadReferenceAndSave: 404 and a
                                // non-matching 401 give NOT_FOUND, a matching 401 NOT_AUTHORIZED,
                                // 500 SERVER_ERROR, and others OTHER with the error body.
                                case 404:
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    break;
                                case 401:
                                    String stringResponse = Common.getStringFromWebInputStream(connection.getErrorStream());
                                    try {
                                        JSONObject response = new JSONObject(stringResponse);
                                        if (response.has("Message") && !response.isNull("Message")) {
                                            String returnedMessage = response.getString("Message");
                                            if (returnedMessage.contains("05042004")) {
                                                setVariables(null, FailReason.NOT_AUTHORIZED, "User does not have authorization to use endpoint.");
                                                // break leaves the switch here, skipping the
                                                // NOT_FOUND assignment after the try.
                                                break;
                                            }
                                        }
                                    } catch (JSONException e) {
                                        Log.e("NetworkHelper", "Server returned an illegitimate \"Not Authorized\" code; likely due to the fact the server is down.");
                                    }
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    break;
                                case 500:
                                    setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                    break;
                                default:
                                    stringResponse = Common.getStringFromWebInputStream(connection.getErrorStream());
                                    setVariables(null, FailReason.OTHER, stringResponse);
                                    break;
                            }
                        } catch (SocketTimeoutException e) {
                            Log.e("NetworkHelper", "DownloadReferenceAndSave: Connection timeout.");
                            setVariables(null, FailReason.TIMEOUT, "Connection timeout.");
                        } catch (UnknownHostException e) {
                            Log.e("NetworkHelper", "DownloadReferenceAndSave: Unknown host.");
                            setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");
                        } catch (ConnectException e) {
                            Log.e("NetworkHelper", "DownloadReferenceAndSave: A connection exception occurred: " + e.getMessage(), e);
                            setVariables(null, FailReason.CONNECT_ERROR, e.getMessage());
                        } catch (IOException e) {
                            Log.e("NetworkHelper", "What the hell; " + exception.getMessage(), exception);
                            setVariables(null, FailReason.OTHER, exception.getMessage());
                        }
                    } else {
                        setVariables(null, FailReason.OTHER, exception.getMessage());
                    }
                    result = false;
                } finally {
                    // The file stream is closed before the network stream here; both close on
                    // every path.
                    if (connection != null) connection.disconnect();
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            Log.e("NetworkHelper", e.getMessage(), e);
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            Log.e("NetworkHelper", e.getMessage(), e);
                        }
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (aBoolean) {
                    if (handle.getCallback() != null) {
                        handle.getCallback().onSuccess(_file);
                    }
                } else {
                    if (_failReason == FailReason.UNKNOWN_HOST
                            || _failReason == FailReason.NOT_FOUND
                            || _failReason == FailReason.NO_NETWORK_CONNECTION
                            || _failReason == FailReason.TIMEOUT
                            || _failReason == FailReason.JSON_ERROR) {
                        site.getNetworkStateManager().setDoCheck(true);
                        if (handle.getCallback() != null && doRetry) {
                            downloadReferenceAndSaveToCache(reference, handle, false);
                        } else {
                            if (handle.getCallback() != null) {
                                handle.getCallback().onFailure(_failReason, _failDetails);
                            }
                        }
                    } else {
                        if (handle.getCallback() != null) {
                            handle.getCallback().onFailure(_failReason, _failDetails);
                        }
                    }
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (handle.getCallback() != null) {
                    handle.getCallback().onFailure(FailReason.CANCELLED, "Task was cancelled.");
                }
            }

            @Override
            protected void onProgressUpdate(FileTaskProgressReport... progress) {
                super.onProgressUpdate(progress);
                if (progress == null || progress.length == 0) {
                    return;
                }
                if (handle.getCallback() != null) {
                    handle.getCallback().onProgress(progress[0]);
                }
            }
        }.execute();
        // The spinner is shown after the task has started, as elsewhere.
        showActivityViewSpinner();
        handle.setTask(task);
        handle.registerTask();
        return handle;
    }

    public static TaskHandle<FileSendCallback> sendFileToSite(final Site site, final String urlFragment, final Uri fileUri, final FileSendCallback callback) {
        // Default overload: one retry allowed.
        return sendFileToSite(site, urlFragment, fileUri, callback, true);
    }

    public static TaskHandle<FileSendCallback> sendFileToSite(final Site site, final String urlFragment, final Uri fileUri, final FileSendCallback callback, final boolean doRetry) {
        // Wraps the callback weakly in a new handle.
        TaskHandle<FileSendCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        return sendFileToSite(site, urlFragment, fileUri, handle, doRetry);
    }

    /**
     * Chunk length for setChunkedStreamingMode and size of the read buffer: 1024 × 1024 =
     * 1,048,576 bytes.
     */
    private static final int CHUNK_SIZE = 1024 * 1024;

    /**
     * Uploads a file as a multipart/form-data POST with one part named file and returns the
     * server's Reference for it. A logged-in user is required. The content is streamed from a
     * content resolver or the file system in chunks, with a progress report after each chunk.
     */
    public static TaskHandle<FileSendCallback> sendFileToSite(final Site site, final String uriExtension, final Uri fileToSendUri, final TaskHandle<FileSendCallback> fileSendCallbackHandle, final boolean shouldRetry) {
        if (!site.isLoggedIn()) {
            if (fileSendCallbackHandle.getCallback() != null) {
                fileSendCallbackHandle.getCallback().onFail(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");
            }
            return null;
        }

        AsyncTask<Void, FileTaskProgressReport, Boolean> asyncTask = new AsyncTask<Void, FileTaskProgressReport, Boolean>() {

            private Reference _reference;
            private FailReason _failReason;
            private String _failDetails;

            private void setVariables(Reference reference, FailReason failReason, String failDetails){
                _reference = reference;
                _failDetails = failDetails;
                _failReason = failReason;
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // Background recheck of the user; NOT_LOGGED_IN is not retry-eligible.
                if (site.getCurrentUser() == null){
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }

                //use a stupid countdown latch to try to deal with getting the current state.
                final UUID stupidID = UUID.randomUUID();
                _stupidCountDownMap.put(stupidID, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(stupidID));
                try {
                    Log.d("NetworkHelper", "sendFileToSite: latch encountered");
                    CountDownLatch latch = _stupidCountDownMap.get(stupidID);
                    if (latch != null) {
                        latch.await();
                    }
                    Log.d("NetworkHelper", "sendFileToSite: latch released");
                } catch (InterruptedException e) {
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " + e.getMessage(), e);
                    setVariables(null, FailReason.CANCELLED, "Task was cancelled.");
                    return false;
                }

                // NONE ends the upload before the file is opened.
                if (site.getNetworkStateManager().getState() == SiteNetworkState.NONE){
                    setVariables(null, FailReason.NO_NETWORK_CONNECTION, "No connection to the site was available.");
                    return false;
                }

                URL url = null;
                try {
                    url = new URL(site.getNetworkStateManager().getActiveEndpoint() + uriExtension);
                }
                catch (MalformedURLException e) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + e.getMessage());
                    return false;
                }

                HttpURLConnection connection = null;
                String boundary = "--squeak_Boundary";
                InputStream fileInputStream = null;
                String mimeType;
                String displayFileName;

                try {
                    // The scheme test is a case-insensitive prefix check on the URI text; content
                    // URIs use the application's ContentResolver for both the MIME type and the
                    // stream, and anything else is treated as a file path.
                    boolean fromContentProvider = fileToSendUri.toString().toLowerCase().startsWith("content://");
                    if (fromContentProvider) {
                        // getType returns null for an unknown type, and the part header then reads
                        // Content-Type: null.
                        mimeType = SqueaksApplication.getApplicationInstance().getContentResolver().getType(fileToSendUri);
                    }
                    else{
                        mimeType = Common.getMimeType(fileToSendUri.toString());
                    }
                    // The display name becomes the filename in the part header.
                    displayFileName = Common.getUriDisplayName(fileToSendUri);
                    if (fromContentProvider) {
                        fileInputStream = SqueaksApplication.getApplicationInstance().getContentResolver().openInputStream(fileToSendUri);
                    }
                    else{
                        // Other URIs are opened by path; an absent file throws
                        // FileNotFoundException before any connection exists, so the outer catch
                        // reports OTHER with its message.
                        File fileToSend = new File(fileToSendUri.getPath());
                        fileInputStream = new FileInputStream(fileToSend);
                    }
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    // setDoOutput allows a request body, and chunked streaming sends it in chunks
                    // of up to CHUNK_SIZE bytes, so the upload length need not be known in
                    // advance.
                    connection.setDoOutput(true);
                    connection.setChunkedStreamingMode(CHUNK_SIZE);
                    connection.setRequestMethod("POST");
                    // The token is read from the current user inside the header call.
                    connection.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", site.getCurrentUser().getToken()));
                    connection.setRequestProperty("Connection","keep-alive");
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(FILE_READ_TIMEOUT);
                    // A cancellation seen before the output stream opens ends the task with
                    // nothing sent; the stream closed here is closed again in the finally block,
                    // which has no further effect.
                    if (isCancelled()){
                        fileInputStream.close();
                        setVariables(null, FailReason.CANCELLED, "Task was cancelled.");
                        return false;
                    }

                    // Opening the output stream connects and starts the chunked body.
                    DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());

                    // With boundary --squeak_Boundary, the opening delimiter line is
                    // ----squeak_Boundary, since multipart puts two dashes before the boundary
                    // declared in Content-Type.
                    dataOutputStream.writeBytes("--" + boundary + "\r\n");

                    // The part header names the form field file and gives the display name and the
                    // MIME type; the empty line written next ends the part headers.
                    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + displayFileName + "\""
                            + "\r\n" + "Content-Type: " + mimeType + "\r\n");
                    dataOutputStream.writeBytes("\r\n");//initial line break

                    int bytesAvailable = fileInputStream.available();
                    // The buffer is CHUNK_SIZE bytes, whatever available() reports. The loop stops
                    // when a read returns -1 at the end of the stream.
                    int bufferSize = CHUNK_SIZE; //stop at 1 MB
                    byte[] buffer = new byte[bufferSize];
                    // The first chunk is read before the loop so the loop condition can test its
                    // size; an empty file reads -1, writes no data and gives an empty part.
                    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    int totalBytesWritten = 0;
                    try {
                        while (bytesRead > 0 && !isCancelled()) {
                            if (isCancelled()){
                                setVariables(null, FailReason.CANCELLED, "Task was cancelled.");
                                return false;
                            }
                            try {
                                //write out the buffer to the output stream.
                                dataOutputStream.write(buffer, 0, bytesRead);
                            }
                            catch (OutOfMemoryError e) {
                                setVariables(null, FailReason.OTHER, "Out of memory");
                                Log.e("NetworkHelper", "Out of memory: " + e.getMessage(), e);
                                return false;
                            }
                            totalBytesWritten += bytesRead;
                            // The total is the URI's length cast to int; a length above
                            // 2,147,483,647 bytes wraps when cast. Example: after two full chunks
                            // of a 3,000,000-byte file the report is 2,097,152 of 3,000,000.
                            publishProgress(new FileTaskProgressReport(totalBytesWritten, (int) Common.getUriFileLength(fileToSendUri)));
                            bytesAvailable = fileInputStream.available();
                            bufferSize = Math.min(bytesAvailable, CHUNK_SIZE);
                            bytesRead = fileInputStream.read(buffer, 0, buffer.length);

                        }
                    }
                    catch (Exception exception){
                        setVariables(null, FailReason.OTHER, exception.getMessage());
                        Log.e("NetworkHelper", "An error occurred while attempting to write out file to network:: " + exception.getMessage(), exception);
                        return false;
                    }
                    finally {
                        // Closed once the body is sent or has failed; the outer finally closes it
                        // again, which has no further effect.
                        fileInputStream.close();
                    }




                    // The CRLF ends the file data, and the closing delimiter ----squeak_Boundary--
                    // ends the multipart body.
                    dataOutputStream.writeBytes("\r\n"); //finish off the input.
                    dataOutputStream.writeBytes("--" + boundary + "--" + "\r\n");

                    dataOutputStream.flush();
                    // Closing the body stream finishes the chunked request; getInputStream then
                    // waits for the reply.
                    dataOutputStream.close();


                    // The reply is parsed as a server response; a failed one becomes SERVER_ERROR
                    // with messages joined by a semicolon and a space, otherwise its result object
                    // becomes the new Reference.
                    ServerResponse serverResponse = new ServerResponse(connection.getInputStream());
                    if (serverResponse.getFailed()) {
                        StringBuilder errors = new StringBuilder();
                        for (Iterator<String> iterator = serverResponse.getErrors().iterator(); iterator.hasNext(); ) {
                            errors.append(iterator.next());
                            if (iterator.hasNext()) {
                                errors.append("; ");
                            }
                        }
                        setVariables(null, FailReason.SERVER_ERROR, errors.toString());
                        return false;
                    }
                    setVariables(new Reference(site, serverResponse.getResultAsJSONObject()), null, null);
                    return true;
                }
                catch (IOException ioException) {
                    try {
                        if (connection != null){
                            int responseCode = connection.getResponseCode();
                            switch (responseCode){
                                // A 401 whose JSON Message contains the checked code is
                                // NOT_AUTHORIZED; otherwise the flag stays false and NOT_FOUND is
                                // set below. A 409 falls to the default case here and reports
                                // OTHER with the error body.
                                case HttpURLConnection.HTTP_UNAUTHORIZED: { //for unauthorized, try to extract more specifics from data
                                    String jsonResponse = Common.getStringFromWebInputStream(connection.getErrorStream());
                                    boolean couldSetErrorToUserNotAuthorized = false;
                                    try {
                                        JSONObject errorJsonObject = new JSONObject(jsonResponse);
                                        if (errorJsonObject.has("Message") && !errorJsonObject.isNull("Message")) {
                                            String errorMessage = errorJsonObject.getString("Message");
                                            if (errorMessage.contains("05042004")) { //we don't have permissions.
                                                couldSetErrorToUserNotAuthorized = true;
                                                setVariables(null, FailReason.NOT_AUTHORIZED,
                                                        "User does not have authorization to use endpoint.");
                                            }
                                        }
                                    }
                                    catch (JSONException exp){
                                        Log.e("NetworkHelper", "Server returned an illegitimate \"Not Authorized\" code; likely due to the fact the server is down.");
                                    }
                                    if (!couldSetErrorToUserNotAuthorized){
                                        setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    }
                                    break;
                                }
                                case HttpURLConnection.HTTP_NOT_FOUND:
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    break;
                                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                    setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                    break;
                                default:
                                    setVariables(null, FailReason.OTHER, Common.getStringFromWebInputStream(connection.getErrorStream()));
                                    break;
                            }
                        }
                        else {
                            setVariables(null, FailReason.OTHER, ioException.getMessage());
                        }
                    }
                    catch (SocketTimeoutException exp) {
                        Log.e("NetworkHelper", "SendFileToSite: Connection timeout.");
                        setVariables(null, FailReason.TIMEOUT, "Connection timeout.");
                    }
                    catch (UnknownHostException expt) {
                        Log.e("NetworkHelper", "SendFileToSite: Unknown host.");
                        setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");
                    }
                    catch (ConnectException e){
                        Log.e("NetworkHelper", "SendFileToSite: A connection exception occurred: " + e.getMessage(), e);
                        setVariables(null, FailReason.CONNECT_ERROR, e.getMessage());
                    }
                    catch (IOException expt) {
                        Log.e("NetworkHelper", "What the hell; " + expt.getMessage(), expt);
                        setVariables(null, FailReason.OTHER, expt.getMessage());
                    }
                }
                finally {
                    // The connection and the file stream are released on every path, success or
                    // failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            Log.e("NetworkHelper", e.getMessage(), e);
                        }
                    }
                }
                // The failure paths that did not return earlier end here with false.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                fileSendCallbackHandle.unregisterTask();
                hideActivityViewSpinner();
                if (result){
                    if (fileSendCallbackHandle.getCallback() != null) {
                        fileSendCallbackHandle.getCallback().onSuccess(_reference);
                    }
                }
                else{
                    // notOnline is true for the five retry-eligible reasons; the retry uploads the
                    // same URI again from the start with shouldRetry false.
                    boolean notOnline = _failReason == FailReason.UNKNOWN_HOST || _failReason == FailReason.NOT_FOUND || _failReason == FailReason.NO_NETWORK_CONNECTION || _failReason == FailReason.TIMEOUT || _failReason == FailReason.JSON_ERROR;
                    if (notOnline){
                        site.getNetworkStateManager().setDoCheck(true);
                        if (fileSendCallbackHandle.getCallback() != null && shouldRetry) { //try again, without a further retry.
                            sendFileToSite(site, uriExtension, fileToSendUri, fileSendCallbackHandle, false);
                        }
                        else{
                            if (fileSendCallbackHandle.getCallback() != null) {
                                fileSendCallbackHandle.getCallback().onFail(_failReason, _failDetails);
                            }
                        }
                    }
                    else {
                        if (fileSendCallbackHandle.getCallback() != null) {
                            fileSendCallbackHandle.getCallback().onFail(_failReason, _failDetails);
                        }
                    }

                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                fileSendCallbackHandle.unregisterTask();
                hideActivityViewSpinner();
                if (fileSendCallbackHandle.getCallback() != null) {
                    fileSendCallbackHandle.getCallback().onFail(FailReason.CANCELLED, "Task was cancelled.");
                }
            }

            @Override
            protected void onProgressUpdate(FileTaskProgressReport... values) {
                super.onProgressUpdate(values);
                if (fileSendCallbackHandle.getCallback() != null) {
                    if (values != null && values.length > 0) {
                        fileSendCallbackHandle.getCallback().onProgress(values[0]);
                    }
                }
            }

        };
        // Started before the spinner is shown and the handle attached and registered.
        asyncTask.execute();
        showActivityViewSpinner();
        fileSendCallbackHandle.setTask(asyncTask);
        fileSendCallbackHandle.registerTask();
        return fileSendCallbackHandle;
    }

    /**
     * Fetches a JSON object with a GET from a given URL, with an optional raw Authorization value,
     * and returns nothing: there is no handle to cancel it through, and no retry.
     */
    public static void getJsonFromExternal(final URL url, final SingleJsonCallback callback, final String authToken) {
        // The callback is held weakly; the caller must keep it reachable until the reply arrives,
        // or the result is dropped without notice.
        final WeakReference<SingleJsonCallback> callbackRef = new WeakReference<>(callback);

        // No network is reported synchronously on the calling thread before any task starts.
        if (GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.NONE) {
            if (callbackRef.get() != null) {
                callbackRef.get().onFail(FailReason.NO_NETWORK_CONNECTION, "No network connection was found.");
            }
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            private JSONObject _result;
            private String _failDetails;
            private FailReason _failReason;

            private void setVariables(JSONObject result, FailReason failReason, String failDetails) {
                _result = result;
                _failDetails = failDetails;
                _failReason = failReason;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                HttpURLConnection urlConnection = null;
                InputStream in = null;

                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);

                    urlConnection.setRequestMethod("GET");
                    // GET with Content-Type and charset headers, as the site calls send.
                    urlConnection.setRequestProperty("Content-Type", "text/json");
                    urlConnection.setRequestProperty("charset", "utf-8");

                    // The value is used exactly as passed; null means no Authorization header is
                    // sent.
                    if (authToken != null) {
                        urlConnection.setRequestProperty("Authorization", authToken);
                    }

                    urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
                    urlConnection.setReadTimeout(READ_TIMEOUT);

                    in = urlConnection.getInputStream();

                    // A body that is not a JSON object fails with JSON_ERROR, which this method
                    // reports directly since its completion handler never retries.
                    try {
                        JSONObject result = new JSONObject(Common.getStringFromWebInputStream(in));

                        setVariables(result, null, null);
                        return true;
                    } catch (JSONException e) {
                        Log.e("NetworkHelper", "getJSONFromExternal: JSON ERROR", e);

                        setVariables(null, FailReason.JSON_ERROR, "An error occurred while attempting to parse the server's response.");
                        return false;
                    }
                } catch (IOException ex) {
                    try {
                        if (urlConnection != null) {
                            switch (urlConnection.getResponseCode()) {
                                // A 401 here is NOT_AUTHORIZED without the body being read, unlike
                                // the site methods.
                                case 401:
                                    setVariables(null, FailReason.NOT_AUTHORIZED, "User does not have authorization to use endpoint.");
                                    return false;
                                case 404:
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    return false;
                                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                    setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                    return false;
                                // Other statuses parse the error body as a server response and
                                // report its string result, or its JSON result as text when the
                                // type is not STRING.
                                default:
                                    ServerResponse serverResponse = new ServerResponse(urlConnection.getErrorStream());
                                    if (serverResponse.getResultType() == ServerResponse.ResultType.STRING) {
                                        setVariables(null, FailReason.OTHER, serverResponse.getResultAsString());
                                    }
                                    else {
                                        setVariables(null, FailReason.OTHER, serverResponse.getResultAsJSONObject().toString());
                                    }

                                    return false;
                            }
                        }

                        setVariables(null, FailReason.OTHER, ex.getMessage());
                        return false;
                    } catch (UnknownHostException e) {
                        Log.e("NetworkHelper", "GetJSONFromExternal: Unknown host.");

                        setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");
                        return false;
                    } catch (SocketTimeoutException e) {
                        Log.e("NetworkHelper", "GetJSONFromExternal: Connection timeout.");

                        setVariables(null, FailReason.TIMEOUT, "Connection timeout.");
                        return false;
                    } catch (ConnectException e) {
                        Log.e("NetworkHelper", "GetJSONFromExternal: A connection exception occurred: " + e.getMessage(), e);

                        // A ConnectException whose message contains ECONNREFUSED is reported as
                        // REFUSED; this is the sole place REFUSED is set.
                        if (e.getMessage().contains("ECONNREFUSED")) {
                            setVariables(null, FailReason.REFUSED, "Connection was refused.");
                        }
                        else {
                            setVariables(null, FailReason.CONNECT_ERROR, e.getMessage());
                        }

                        return false;
                    } catch (IOException e) {
                        Log.e("NetworkHelper", "What the hell; " + e.getMessage(), e);
                        setVariables(null, FailReason.OTHER, e.getMessage());
                        return false;
                    }
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.e("NetworkHelper", e.getMessage(), e);
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);

                hideActivityViewSpinner();

                if (isSuccess) {
                    if (callbackRef.get() != null) {
                        callbackRef.get().onSuccess(_result);
                    }
                } else {
                    if (callbackRef.get() != null) {
                        callbackRef.get().onFail(_failReason, _failDetails);
                    }
                }
            }
        }.execute();

        showActivityViewSpinner();
    }

    public static void getJsonFromSite(final Site site, final String urlFragment, final SingleJsonCallback callback, final boolean needsAuth) {
        // Default overload: one retry allowed.
        getJsonFromSite(site, urlFragment, callback, needsAuth, true);
    }

    /**
     * Callback handler for methods that return a JSON Array as the result.
     */
    public interface ArrayJsonCallback {
        /**
         * onSuccess receives the parsed array.
         */
        void onFail(FailReason reason, String message);
        void onSuccess(JSONArray users);
    }

    /**
     * Gets a JSON object from the site. The JSON object is returned in a callback.
     *
     * Asynchronous operation. Callback occurs on UI Thread.
     *
     * @param site The site that you want to query
     * @param fragment The URL fragment attached to the site that defines the endpoint that you're calling (IE: user).
     * @param callback The callback that this function uses to access method results
     */
    public static void getJsonFromSite(final Site site, final String fragment,
                                       final SingleJsonCallback callback, final boolean needsAuth,
                                       final boolean doRetry) {

        // Held weakly; the retry passes the live callback on, and if it has been collected the
        // result is dropped.
        final WeakReference<SingleJsonCallback> callbackRef = new WeakReference<>(callback);

        // Check to see first off if we need a guest or logged in user
        if (needsAuth && !site.isLoggedIn()) {
            if (callbackRef.get() != null) {
                callbackRef.get().onFail(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");
            }
            return;
        }

        // Execute in background
        new AsyncTask<Void, Void, Boolean>() {

            // Variables for returning after completion
            private JSONObject _jsonObject;
            private String _failDetails;
            private FailReason _failReason;

            // Set variables helper
            private void setVariables(final JSONObject jsonObj, final FailReason failReason, final String failDetails) {
                _jsonObject = jsonObj;
                _failDetails = failDetails;
                _failReason = failReason;
            }

            @Override
            protected Boolean doInBackground(Void... voids) {

                // Check for conditions outside of try block
                if (site.getCurrentUser() == null && needsAuth) {
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }
                // Wait until the network state manager has determined the site's state
                UUID guid = UUID.randomUUID();
                _stupidCountDownMap.put(guid, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(guid));
                // An interrupted wait is logged in the catch below and the request goes on to the
                // state check rather than ending with CANCELLED.
                try {
                    Log.d("NetworkHelper", "getJsonFromSite: latch encountered");
                    CountDownLatch latch = _stupidCountDownMap.get(guid);
                    if (latch != null) {
                        latch.await();
                    }
                    Log.d("NetworkHelper", "getJsonFromSite: latch released");
                } catch (InterruptedException e) {
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " +
                    e.getMessage(), e);
                }
                if (site.getNetworkStateManager().getState() == SiteNetworkState.NONE) {
                    setVariables(null, FailReason.NO_NETWORK_CONNECTION, "No connection to the site was available.");
                    return false;
                }
                URL url;
                try {
                    url = new URL(site.getNetworkStateManager().getActiveEndpoint() + fragment);
                } catch (MalformedURLException e) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + e.getMessage());
                    return false;
                }
                // Token read from the current user for authenticated calls; anonymous calls send
                // no Authorization header.
                String token = needsAuth ? site.getCurrentUser().getToken() : "";
                // Start attempting to retrieve data
                HttpURLConnection connection = null;
                InputStream is = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();

                    // Set options for the connection
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "text/json");
                    if (needsAuth) {
                        connection.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", token));
                    }
                    connection.setRequestProperty("charset", "utf-8");
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    // 60-second read timeout here, while getJsonArrayFromSite uses READ_TIMEOUT's
                    // 30 seconds.
                    connection.setReadTimeout(60000);

                    // Connect and read data
                    is = connection.getInputStream();
                    String stringResponse = null;
                    JSONObject jsonObject;
                    // A reply that is not a JSON object is reported as OTHER with the raw text, or
                    // a fixed note if the text is null; OTHER is not retried. Example: a body of
                    // [1,2] fails to parse as an object and [1,2] becomes the details.
                    try {
                        stringResponse = Common.getStringFromWebInputStream(is);
                        jsonObject = new JSONObject(stringResponse);
                    } catch (JSONException ex) {
                        Log.e("NetworkHelper", "What the hell; " + ex.getMessage(), ex);
                        if (stringResponse != null) {
                            setVariables(null, FailReason.OTHER, stringResponse);
                        } else {
                            setVariables(null, FailReason.OTHER, "StringResponse is null.");
                        }
                        return false;
                    }
                    setVariables(jsonObject, null, null);
                    return true;
                } catch (IOException ex) {
                    try {
                        if (connection != null) {
                            // Check the error stream to see what we can retrieve
                            int responseCode = connection.getResponseCode();
                            if (responseCode == 401) {
                                String responseMessage = Common.getStringFromWebInputStream(connection.getErrorStream());
                                // Try to fathom the error code
                                try {
                                    JSONObject errorObject = new JSONObject(responseMessage);
                                    if (errorObject.has("Message")) {
                                        if (!errorObject.isNull("Message")) {
                                            String message = errorObject.getString("Message");
                                            if (message.contains("05042004")) {
                                                setVariables(null, FailReason.NOT_AUTHORIZED,
                                                        "User does not have authorization to use endpoint.");
                                                return false;
                                            }
                                        }
                                    }
                                } catch (JSONException jx) {
                                    Log.e("NetworkHelper", "Server returned an illegitimate \"Not Authorized\" code; " +
                                    "likely due to the fact the server is down.");
                                }
                                setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' " +
                                        "was not found.");
                            } else if (responseCode == 404) {
                                setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() +
                                        "' was not found.");
                            } else if (responseCode == 500) {
                                setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal " +
                                        "error.");
                            } else {
                                String message = Common.getStringFromWebInputStream(connection.getErrorStream());
                                setVariables(null, FailReason.OTHER, message);
                            }
                        } else {
                            setVariables(null, FailReason.OTHER, ex.getMessage());
                        }
                    } catch (UnknownHostException uhx) {
                        Log.e("NetworkHelper", "GetJSONFromSite: Unknown host.");
                        setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");
                    } catch (SocketTimeoutException stx) {
                        Log.e("NetworkHelper", "GetJSONFromSite: Connection timeout.");
                        setVariables(null, FailReason.TIMEOUT, "Connection timeout.");
                    } catch (ConnectException cx) {
                        // This error occurred while attempting to connect to the host
                        Log.e("NetworkHelper", "GetJSONFromSite: A connection exception occurred: " +
                                cx.getMessage(), cx);
                        setVariables(null, FailReason.CONNECT_ERROR, cx.getMessage());
                    } catch (IOException iox) {
                        Log.e("NetworkHelper", "getJsonFromSite: An error occurred while attempting to deserialize server " +
                                        "response; " + iox.getMessage(), iox);
                        setVariables(null, FailReason.JSON_ERROR, iox.getMessage());
                    }
                    return false;
                } finally {

                    if (connection != null) {
                        connection.disconnect();
                    }
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ex) {
                            Log.e("NetworkHelper", ex.getMessage(), ex);
                        }
                    }
                }
            }



            @Override
            protected void onPostExecute(Boolean successful) {
                super.onPostExecute(successful);

                hideActivityViewSpinner();

                // Evaluate the result and perform proper callback
                if (successful) {
                    if (callbackRef.get() != null) {
                        callbackRef.get().onSuccess(_jsonObject);
                    }
                } else {
                    // Check some potential error states and automatically set site to recheck.
                    // If we detect that the site has lost network authority, then attempt to recheck
                    if (_failReason == FailReason.UNKNOWN_HOST ||
                            _failReason == FailReason.NOT_FOUND ||
                            _failReason == FailReason.NO_NETWORK_CONNECTION ||
                            _failReason == FailReason.TIMEOUT ||
                            _failReason == FailReason.JSON_ERROR) {
                        site.getNetworkStateManager().setDoCheck(true);
                        if (callbackRef.get() != null && doRetry) {
                            // One time only do we recheck; the retry is made without a further retry.
                            NetworkHelper.getJsonFromSite(site, fragment,
                                    callbackRef.get(), needsAuth, false);
                        } else if (callbackRef.get() != null){
                            callbackRef.get().onFail(_failReason, _failDetails);
                        }
                        // The return keeps the retry-eligible reasons from also reaching the
                        // general report below.
                        return;
                    }

                    // Other errors, such as NOT_AUTHORIZED, are passed to the callback without a retry
                    if (callbackRef.get() != null) {
                        callbackRef.get().onFail(_failReason, _failDetails);
                    }
                }
            }
        }.execute();
        showActivityViewSpinner();
    }

    /**
     * Gets a JSONArray from the site. The JSONArray is returned in the callback
     *
     * Asynchronous operation. Callback occurs on UI Thread.
     *
     * @param site The site that you want to query
     * @param fragment The URL fragment attached to the site that defines the endpoint that you're calling (IE: user).
     * @param callback The callback that this function uses to access method results
     * @param needsAuth Whether the request needs to be made by an authorized user
     */
    public static void getJsonArrayFromSite(final Site site, final String fragment,
                                            final ArrayJsonCallback callback, final boolean needsAuth) {
        // Default overload: one retry allowed.
        getJsonArrayFromSite(site, fragment, callback, needsAuth, true);
    }

    /**
     * Attempts to fetch a JSONArray from the specified endpoint of a site. If successful then the result parameter
     * will contain the JSONArray. Otherwise the operation failed.
     */
    public static void getJsonArrayFromSite(Site site, String urlFragment, ArrayJsonCallback callback, boolean needsAuth, boolean doRetry) {

        // Held weakly; a collected callback means the outcome is logged as a dead reference rather
        // than delivered.
        final WeakReference<ArrayJsonCallback> callbackRef = new WeakReference<ArrayJsonCallback>(callback);

        if (needsAuth && !site.isLoggedIn()) {
            if (callbackRef.get() != null)
                callbackRef.get().onFail(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");
            return;
        }

        new AsyncTask<Void, Void, Boolean>() {
            private JSONArray _jsonArray;
            private FailReason _failReason;
            private String _failDetails;

            private void setVariables(JSONArray jsonArray, FailReason failReason, String failDetails) {
                _jsonArray = jsonArray;
                _failDetails = failDetails;
                _failReason = failReason;
            }
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Rechecked in the background; a missing user with needsAuth fails before the
                // state wait.
                UserInfo userInfo = site.getCurrentUser();
                if (userInfo == null && needsAuth) {
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }
                //Wait until the network state manager has determined the current state.
                UUID stupidTemp = UUID.randomUUID();
                _stupidCountDownMap.put(stupidTemp, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(stupidTemp));
                // As in getJsonFromSite, an interrupted wait is only logged and the request
                // continues to the state check.
                try {
                    Log.d("NetworkHelper", "getJsonArrayFromSite: latch encountered");
                    CountDownLatch latch = _stupidCountDownMap.get(stupidTemp);
                    if (latch != null) {
                        latch.await();
                    }
                    Log.d("NetworkHelper", "getJsonArrayFromSite: latch released");
                } catch (InterruptedException e) {
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: "
                        + e.getMessage(), e);
                }

                if (site.getNetworkStateManager().getState() == SiteNetworkState.NONE) {
                    setVariables(null, FailReason.NO_NETWORK_CONNECTION, "No connection to the site was available.");
                    return false;
                }

                // String.valueOf turns a null endpoint into the text null, so the URL has no
                // protocol and the call fails with MALFORMED_URL.
                String endpoint = String.valueOf(site.getNetworkStateManager().getActiveEndpoint());
                URL url = null;
                try {
                    url = new URL(endpoint + urlFragment);
                } catch (MalformedURLException e) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + e.getMessage());
                    return false;
                }

                String token = "";
                if (needsAuth)
                    token = site.getCurrentUser().getToken();

                HttpURLConnection connection = null;
                InputStream in = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "text/json");
                    if (needsAuth)
                        connection.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", token));
                    connection.setRequestProperty("charset", "utf-8");
                    connection.setConnectTimeout(CONNECT_TIMEOUT);
                    connection.setReadTimeout(READ_TIMEOUT);
                    in = connection.getInputStream();
                    // The whole body is read as text before parsing, so the text is still at hand
                    // for the failure details if parsing fails.
                    String responseString = Common.getStringFromWebInputStream(in);
                    try {
                        // A body that is not a JSON array gives JSON_ERROR, which is
                        // retry-eligible. Null or blank text gives a note naming the status,
                        // otherwise the text itself is the details. Example: status 200 with a
                        // body of two spaces gives HTTP OK; ResponseString is empty.
                        JSONArray jObjArray = new JSONArray(responseString);
                        setVariables(jObjArray, null, null);
                        return true;
                    } catch (JSONException e) {
                        Log.e("NetworkHelper", "Error parsing data to JSON Array: " + e.getMessage(), e);
                        //Check response code.
                        int responseCode = connection.getResponseCode();
                        if (responseCode == HttpURLConnection.HTTP_OK) {
                            if (responseString == null)
                                setVariables(null, FailReason.JSON_ERROR, "HTTP OK; ResponseString is null.");
                            else if (responseString.trim().length() == 0)
                                setVariables(null, FailReason.JSON_ERROR, "HTTP OK; ResponseString is empty.");
                            else
                                setVariables(null, FailReason.JSON_ERROR, responseString);
                        } else {
                            if (responseString == null)
                                setVariables(null, FailReason.JSON_ERROR, "HTTP " + responseCode + "; ResponseString is null.");
                            else if (responseString.trim().length() == 0)
                                setVariables(null, FailReason.JSON_ERROR, "HTTP " + responseCode + "; ResponseString is empty.");
                            else
                                setVariables(null, FailReason.JSON_ERROR, responseString);
                        }
                    }
                } catch (IOException e) {
                    int responseCode;
                    try {
                        if (connection != null) {
                            responseCode = connection.getResponseCode();
                            switch (responseCode) {
                                case HttpURLConnection.HTTP_NOT_FOUND: {
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    break;
                                }
                                // The test is inverted compared with the other methods: an absent,
                                // null or non-matching Message breaks with NOT_FOUND, and a
                                // matching one reaches NOT_AUTHORIZED below.
                                case HttpURLConnection.HTTP_UNAUTHORIZED: {
                                    //Only a message carrying the authorization error code counts as "not authorized".
                                    String responseString = Common.getStringFromWebInputStream(connection.getErrorStream());

                                    try {
                                        JSONObject responseObj = new JSONObject(responseString);
                                        if (!responseObj.has("Message") || responseObj.isNull("Message") ||
                                                !responseObj.getString("Message").contains("05042004")) {

                                            setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                            break;
                                        }
                                    } catch (JSONException e2) {
                                        Log.e("NetworkHelper", "Server returned an illegitimate \"Not Authorized\" code; likely due to the fact the server is down.");
                                        setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                        break;
                                    }

                                    setVariables(null, FailReason.NOT_AUTHORIZED, "User does not have authorization to use endpoint.");
                                    break;
                                }
                                case HttpURLConnection.HTTP_INTERNAL_ERROR: {
                                    setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                    break;
                                }
                                default: {
                                    String responseString = Common.getStringFromWebInputStream(connection.getErrorStream());
                                    setVariables(null, FailReason.OTHER, responseString);
                                    break;
                                }
                            }
                        } else {
                            setVariables(null, FailReason.OTHER, e.getMessage());
                        }
                    } catch (UnknownHostException e2) {
                        Log.e("NetworkHelper", "GetJSONArrayFromSite: Unknown host.");
                        setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");
                    } catch (SocketTimeoutException e2) {
                        Log.e("NetworkHelper", "GetJSONArrayFromSite: Connection timeout.");
                        setVariables(null, FailReason.TIMEOUT, "Connection timeout.");
                    } catch (ConnectException e2) {
                        Log.e("NetworkHelper", "GetJSONArrayFromSite: A connection exception occurred: " + e2.getMessage(), e2);
                        setVariables(null, FailReason.CONNECT_ERROR, e2.getMessage());
                    } catch (IOException e2) {
                        Log.e("NetworkHelper", "What the hell; " + e2.getMessage(), e2);
                        setVariables(null, FailReason.OTHER, e2.getMessage());
                    }
                } finally {
                    if (connection != null)
                        connection.disconnect();
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            Log.e("NetworkHelper", e.getMessage(), e);
                        }
                    }
                }
                // Reached after each failure path; success returns inside the try.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                hideActivityViewSpinner();
                if (isSuccess) {
                    if (callbackRef.get() != null) {
                        callbackRef.get().onSuccess(_jsonArray);
                        Log.d("NetworkHelper", "getJsonArrayFromSite: callback made");
                    } else {
                        Log.d("NetworkHelper", "getJsonArrayFromSite: reference died");
                    }
                } else {
                    if (_failReason == FailReason.UNKNOWN_HOST || _failReason == FailReason.NOT_FOUND ||
                            _failReason == FailReason.NO_NETWORK_CONNECTION || _failReason == FailReason.TIMEOUT ||
                            _failReason == FailReason.JSON_ERROR) { //Have the network state checked again and retry once.
                        site.getNetworkStateManager().setDoCheck(true);

                        if (callbackRef.get() != null && doRetry) {
                            getJsonArrayFromSite(site, urlFragment, callbackRef.get(), needsAuth, false);
                        } else if (callbackRef.get() != null) {
                            callbackRef.get().onFail(_failReason, _failDetails);
                        }
                        return;
                    }
                    if (callbackRef.get() != null) {
                        callbackRef.get().onFail(_failReason, _failDetails);
                        Log.d("NetworkHelper", "getJsonArrayFromSite: callback made");
                    } else {
                        Log.d("NetworkHelper", "getJsonArrayFromSite: reference died");
                    }
                }

            }
        }.execute();
        showActivityViewSpinner();
    }

    /**
     * This method is called to determine a {@link SiteNetworkState} between a device and a site.
     * It sends a request to the local endpoint of the site and, failing that, to the remote endpoint
     * to verify whether a connection can be established.
     * @param site      Site object to check endpoints for.
     * @param callback  Callback made when a state is determined.
     * @param timeout   Connect timeout for each request.
     * @param endOnCallingThread    Make the onCheck callback on the calling thread if set to true and executes the task using an AsyncTask.
     */
    public static void checkSiteNetworkState(
            final Site site, final StateCheckCallback callback, final int timeout, boolean endOnCallingThread) {
        // A null site or no global network reports NONE synchronously on the calling thread,
        // whatever endOnCallingThread says.
        if(site == null) {
            callback.onCheckEnd(SiteNetworkState.NONE);
            return;
        }
        if(GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.NONE) {
            callback.onCheckEnd(SiteNetworkState.NONE);
            return;
        }
        //Depending where the callback should be returned on, execute over different methods.
        if(endOnCallingThread) {
            //callback on calling thread
            new AsyncTask<Void, Void, SiteNetworkState>() {
                @Override
                protected SiteNetworkState doInBackground(Void... params) {
                    // MOBILE and NETWORKED use the same order: the local endpoint is probed first,
                    // then the remote one unless its text contains the checked marker; the first
                    // to answer 200 decides LOCAL or REMOTE, and no answer gives NONE. Any other
                    // global state gives NONE without probing.
                    if (GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.MOBILE) {
                        if (checkConnection(site.getLocalEndpoint(), timeout)) {
                            return  SiteNetworkState.LOCAL;
                        } else if (!site.getRemoteEndpoint().toString().contains("ig-null-m")
                                && checkConnection(site.getRemoteEndpoint(), timeout)) {
                            return  SiteNetworkState.REMOTE;
                        } else {
                            return  SiteNetworkState.NONE;

                        }
                    } else if (GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.NETWORKED) {
                        if (checkConnection(site.getLocalEndpoint(), timeout)) {
                            return  SiteNetworkState.LOCAL;
                        } else if (!site.getRemoteEndpoint().toString().contains("ig-null-m")
                                && checkConnection(site.getRemoteEndpoint(), timeout)) {
                            return  SiteNetworkState.REMOTE;
                        } else {
                            return  SiteNetworkState.NONE;
                        }
                    } else {
                        return  SiteNetworkState.NONE;
                    }
                }

                @Override
                protected void onPostExecute(SiteNetworkState state) {
                    super.onPostExecute(state);
                    if (callback != null) {
                        callback.onCheckEnd(state);
                        Log.d("NetworkHelper", "checkSiteNetworkState: callback made");
                    } else {
                        Log.d("NetworkHelper", "checkSiteNetworkState: callback reference died");
                    }
                }
            }.execute();
        } else {
            //callback on background thread
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.MOBILE) {
                        if (checkConnection(site.getLocalEndpoint(), timeout)) {
                            callback.onCheckEnd(SiteNetworkState.LOCAL);
                        } else if (!site.getRemoteEndpoint().toString().contains("ig-null-m")
                                && checkConnection(site.getRemoteEndpoint(), timeout)) {
                            callback.onCheckEnd(SiteNetworkState.REMOTE);
                        } else {
                            callback.onCheckEnd(SiteNetworkState.NONE);
                        }
                    } else if (GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.NETWORKED) {
                        if (checkConnection(site.getLocalEndpoint(), timeout)) {
                            callback.onCheckEnd(SiteNetworkState.LOCAL);
                        } else if (!site.getRemoteEndpoint().toString().contains("ig-null-m")
                                && checkConnection(site.getRemoteEndpoint(), timeout)) {
                            callback.onCheckEnd(SiteNetworkState.REMOTE);
                        } else {
                            callback.onCheckEnd(SiteNetworkState.NONE);
                        }
                    } else {
                        callback.onCheckEnd(SiteNetworkState.NONE);
                    }
                }
            };
            new Thread(r).start();
        }
    }

    /**
     * Probes the endpoint with a GET and returns true for status 200 alone; any IOException,
     * including a connect or read timeout, returns false. The connect step uses the caller's
     * timeout and reading uses READ_TIMEOUT.
     */
    private static boolean checkConnection(URL endpoint, int timeout) {
        HttpURLConnection conn = null;
        boolean success;
        try {
            // The probe path is appended as text. Example: an endpoint ending in /api is probed at
            // /api/about/version.
            URL url = new URL(endpoint.toString() + "/about/version");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.connect();
            success = conn.getResponseCode() == 200;
        } catch (IOException ex) {
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return success;
    }

    /**
     * Callback made when the network state of a site has been determined.
     */
    public interface StateCheckCallback {
        /**
         * Receives LOCAL, REMOTE or NONE from checkSiteNetworkState.
         */
        void onCheckEnd(SiteNetworkState siteNetworkState);
    }

    /**
     * Convenience method for generating a unique file object from within the Downloads directory.
     */
    private static File getNonConflictingFile(File target) {
        // Returns target unchanged when it does not exist; otherwise builds a new name and
        // recurses until a free name is found.
        if (target.exists()) {
            // We've got a filename conflict, so we must modify the filename and try again.
            String patternStr = "(?s)\\(([0-9]+)\\)(?!.*?\\([0-9]+\\))";
            // The pattern matches a parenthesised number with no later parenthesised number after
            // it, that is, the last (n) in the name; (?s) lets the lookahead cross line breaks. A
            // number too large for int makes parseInt throw NumberFormatException.
            Pattern pattern = Pattern.compile(patternStr);
            String orig = target.getName();
            Matcher matcher = pattern.matcher(orig);
            File newTarget = null;
            String fileName = null;
            // See if we already have a (number) suffix.
            while (matcher.find()) {
                // We do, so increment that number rather than create a new pattern.
                fileName = orig.replaceFirst(patternStr, "(" + (Integer.parseInt(matcher.group(1)) + 1) + ")");
            }
            // Example of the numbered branch: report (2).pdf is taken, so the last (2) becomes
            // (3), giving report (3).pdf; report (1) (4).txt becomes report (1) (5).txt.
            if (fileName == null) {
                // We don't, so let's create one.
                int dotIndex = orig.lastIndexOf('.');
                // Without a number, (1) goes before the last dot, or at the end when there is
                // none. Example: notes.tar.gz becomes notes.tar (1).gz, README becomes README (1),
                // and .hidden becomes  (1).hidden.
                if (dotIndex < 0) {
                    // No extension, so just append the suffix.
                    fileName = orig + " (1)";
                } else {
                    String fileNameNoExt = orig.substring(0, dotIndex);
                    String extension = orig.substring(dotIndex + 1);
                    fileName = fileNameNoExt + " (1)" + "." + extension;
                }
                // The candidate is placed in the downloads folder rather than target's parent
                // directory, and the recursion repeats until a name is free.
                newTarget = NetworkHelper.getNonConflictingFile(new File(NetworkHelper.getDownloadsFolderPath(), fileName));
            } else {
                // We've incremented a pre-existing number, so let's check it and repeat as necessary.
                newTarget = NetworkHelper.getNonConflictingFile(new File(NetworkHelper.getDownloadsFolderPath(), fileName));
            }
            target = newTarget;
        }
        return target;
    }

    /**
     * Public Downloads directory on external storage, shared by the download method and the
     * conflict resolver.
     */
    private static File getDownloadsFolderPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Creates a new temporary file in the application's cache directory.
     */
    private static File getNewCacheFile() throws IOException {
        // The file is created empty in the application's cache directory before being returned;
        // the caller writes the data into it.
        return File.createTempFile("SQUEAKS", null, SqueaksApplication.getApplicationInstance().getCacheDir());
    }

    /**
     * This method inspects the response {@link JSONObject} to determine if any error occurred with
     * the request, i.e. whether a non-null "errors" key is present.
     * @param result the response result to inspect.
     * @return true if errors are present, otherwise no errors are present
     */
    private static boolean hasErrors(JSONObject result) {
        // True when the key is present and its value is not JSON null; an empty array still
        // counts. Example: errors set to an empty list returns true, errors set to null returns
        // false.
        return result.has("errors") && !result.isNull("errors");
    }

    /**
     * This method will extract the errors from the response {@link JSONObject}.
     * See {@link #hasErrors(JSONObject)} for more info.
     * @param result The result to inspect.
     * @return A string comprising all the error messages.
     */
    private static String getErrors(JSONObject result) {
        // Concatenates the array's entries with no separator; a non-array value yields an empty
        // string, and optString turns non-string entries into text. Example: entries a and b give
        // ab.
        if(!hasErrors(result))
            return "";
        JSONArray errors = result.optJSONArray("errors");
        if(errors == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < errors.length(); i++) {
            String err = errors.optString(i, "");
            sb.append(err);
        }
        return sb.toString();
    }

    /**
     * Handle for background tasks to be used to provide cancellation and a common ID
     * among different task types.
     * @param <T> The type that this handle represents for it's callbacks.
     */
    public static class TaskHandle<T> {
        /**
         * Registry shared by every handle, holding each one from registerTask until
         * unregisterTask.
         */
        private static Map<UUID, TaskHandle> _activeTasks = new HashMap<>();
        /**
         * Guards _callbackRef, which the caller sets and the task callbacks read on the main
         * thread.
         */
        private final Object _callbackLock = new Object();
        private AsyncTask _task;
        private UUID _id;
        /**
         * Weak, so a handle in the static registry does not keep a callback alive; a collected
         * callback makes getCallback return null, which stops retries and reports.
         */
        private WeakReference<T> _callbackRef;
        /**
         * Package-private constructors: handles are made by NetworkHelper's methods, and the task
         * is attached later with setTask.
         */
        TaskHandle() {

        }
        TaskHandle(AsyncTask task) {
            _task = task;
        }

        /**
         * Fetch the unique ID of the request handled by this object.
         * @return the unique ID.
         */
        public UUID getId() {
            // Null until registerTask runs, and replaced each time a retry registers the handle
            // again.
            return _id;
        }

        /**
         * Fetch an active task given it's id. Will return null if no task exists or incompatible
         * casting occurred.
         * @param id    ID of the {@link TaskHandle}
         * @param <T>   the callback type handled by this handle.
         * @return  an instance of TaskHandle with type T or null.
         */
        public static <T> TaskHandle<T> getActiveTask(UUID id) {
            // Returns null for an unknown or unregistered ID; the stored handle is returned as the
            // caller's type T without a checked cast.
            if (!_activeTasks.containsKey(id)) {
                return null;
            }
            try {
                return _activeTasks.get(id);
            } catch (ClassCastException providedConflictingType) {
                Log.e("NetworkHelper", "TaskHandle.getActiveTask: A casting error occurred.", providedConflictingType);
                return null;
            }
        }

        /**
         * Register this {@link TaskHandle} to a background map.
         * @return the unique ID to get this handle later through {@link #getActiveTask(UUID)}.
         */
        UUID registerTask() {
            // Takes an ID from Common.findUniqueIdForMap and stores the handle under it. A retry
            // unregisters the old ID in onPostExecute and calls this again, so callers should
            // re-read getId. Example: first attempt registered under A times out, retry registered
            // under B; getActiveTask(A) then returns null.
            _id = Common.findUniqueIdForMap(_activeTasks);
            _activeTasks.put(_id, this);
            return _id;
        }

        /**
         * Unregister this {@link TaskHandle} from the background map such that {@link #getActiveTask(UUID)}
         * will return null.
         */
        void unregisterTask() {
            // Removes the current ID from the registry; the handle keeps its ID value.
            _activeTasks.remove(_id);
        }

        /**
         * Fetch the callback for this task handle. This may return null if the callback is dead.
         * Be sure to add null checks for this case!
         * @return the callback reference or null if the reference is no longer held by the VM.
         */
        T getCallback() {
            synchronized (_callbackLock) {
                // Returns null both before setCallback and after the referent is collected.
                return _callbackRef == null ? null : _callbackRef.get();
            }
        }

        /**
         * Set the instance of the callback for this task handle.
         * @param callback the callback reference to set.
         */
        public void setCallback(final T callback) {
            synchronized (_callbackLock) {
                // Replaces the reference; the handle holds the callback weakly.
                _callbackRef = new WeakReference<>(callback);
            }
        }

        /**
         * Set the {@link AsyncTask} for this handle.
         * @param task  the task to set.
         */
        void setTask(AsyncTask task) {
            // Called after execute in each starter method, and again on a retry with the new task.
            _task = task;
        }

        /**
         * Cancel the background task of this TaskHandle.
         */
        public void cancelTask() {
            if (_task != null) {
                // cancel(true) interrupts the background thread, which breaks a pending latch
                // await, and makes AsyncTask call onCancelled instead of onPostExecute, so the
                // callback receives CANCELLED. A task that has already finished is unaffected.
                _task.cancel(true); //try to also interrupt the task if it's running.
            }
        }

    }
}
