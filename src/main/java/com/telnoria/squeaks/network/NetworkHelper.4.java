package com.telnoria.squeaks.network;
import android.os.AsyncTask;
import android.util.Log;
import com.telnoria.squeaks.data.model.message.ServerResponse;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.SiteNetworkState;
import com.telnoria.squeaks.data.model.site.SiteNetworkStateManager;
import com.telnoria.squeaks.utility.Common;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issues requests to a site from a background task, waiting first for the site's network state,
 * and reports the result on the main thread.
 */
public class NetworkHelper {
    // Failure reason enum -> used for callbacks
    public enum FailReason {
        NO_NETWORK_CONNECTION, NOT_FOUND, UNKNOWN_HOST, NOT_LOGGED_IN,
        NOT_AUTHORIZED, MALFORMED_URL, TIMEOUT, OTHER, SERVER_ERROR, JSON_ERROR,
        CANCELLED, CONFLICT, CONNECT_ERROR, REFUSED
    }

    /**
     * Latches used to wait until a network state check has finished.
     */
    private static Map<UUID, CountDownLatch> _stupidCountDownMap = new ConcurrentHashMap<>();

    //<editor-fold desc="Callback Interfaces">

    /**
     * Callback used as a backcall once state has been determined.
     */
    private static class GetStateCallback implements SiteNetworkStateManager.GetStateCallback {
        /**
         * Each pending callback stays in this static list from construction until its state is
         * determined, so it is held here while the worker thread waits.
         */
        private UUID _stupidID;
        private static final List<GetStateCallback> _instances = new ArrayList<>();

        GetStateCallback(UUID stupidID) {
            _stupidID = stupidID;
            _instances.add(this);
        }

        @Override
        public void onDeterminedState(SiteNetworkState state) {
            _instances.remove(this);
            if (_stupidCountDownMap.containsKey(_stupidID)) {
                // The latch is removed before it is released, so a key is awaited and released
                // only once.
                CountDownLatch latch = _stupidCountDownMap.remove(_stupidID);
                latch.countDown();
            }
        }
    }

    /**
     * Callback used when only a single JSON record needs to be retrieved.
     */
    public interface SingleJsonCallback {
        void onSuccess(JSONObject json);

        void onFail(FailReason reason, String failDetails);
    }

    /**
     * Standard deletion callback.
     */
    public interface DeleteCallback {
        void onSuccess();

        void onFail(FailReason reason, String failDetails);
    }

    //</editor-fold>

    //<editor-fold desc="Network Requests">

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
            // The method returns null without starting a task or registering the handle, so
            // callers must handle a null return.
            if (handle.getCallback() != null) {
                handle.getCallback().onFail(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");
            }
            return null;
        }

        // The fields below are written on the worker thread and read in onPostExecute after
        // doInBackground returns.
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
                // The latch is stored before getState is called, so that a callback which fires at
                // once, even on this thread, still finds its latch and releases it.
                _stupidCountDownMap.put(stupidKey, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(stupidKey));
                try {
                    Log.d("NetworkHelper", "postJsonToSite: latch encountered");
                    // The callback removes the latch when it fires, so by now it may already be
                    // gone and there is nothing to wait for.
                    if (_stupidCountDownMap.containsKey(stupidKey)) {
                        _stupidCountDownMap.get(stupidKey).await();
                    }
                    Log.d("NetworkHelper", "postJsonToSite: latch released");
                } catch (InterruptedException e) {
                    // When interrupted, the task does not wait any longer; it goes on to read
                    // whatever state the manager holds now.
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " + e.getMessage(), e);
                }

                // Check if there's a state (if we couldn't reach the site from any endpoints, kill the operation...)
                if (site.getNetworkStateManager().getState() == SiteNetworkState.NONE) {
                    setVariables(null, FailReason.NO_NETWORK_CONNECTION, "No connection to the site was available.");
                    return false;
                }

                // Get the URL
                URL url;
                try {
                    // The fragment is appended as it stands, so any slash between the endpoint and
                    // the path must come from one of the two strings.
                    url = new URL(site.getNetworkStateManager().getActiveEndpoint() + urlFragment);
                } catch (MalformedURLException e) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + e.getMessage());
                    return false;
                }

                // Need to get the authentication string (if the request is not anon.)
                String token = needsAuth ? site.getCurrentUser().getToken() : "";

                HttpURLConnection conn = null;
                InputStream is = null;
                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    conn.setRequestProperty("Content-Type", "text/json");
                    if (needsAuth) {
                        conn.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", token));
                    }
                    conn.setRequestProperty("charset", "utf-8");
                    // 5 seconds to connect and 60 seconds to read; either limit surfaces as a
                    // SocketTimeoutException and becomes TIMEOUT.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(60000);
                    DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                    wr.write(data);
                    wr.flush();
                    wr.close();
                    is = conn.getInputStream();

                    ServerResponse response = new ServerResponse(is);
                    if (response.getFailed()) {
                        // Error on server
                        StringBuilder errors = new StringBuilder();
                        // Server errors are joined with "; ", e.g. ["a", "b"] gives "a; b". An
                        // empty list gives an empty string.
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
                        if (conn != null) {
                            // Reading the response code can itself throw the timeout, unknown host
                            // or connect exceptions caught below, because the first failure may
                            // have come before any response.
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
                                    try {
                                        JSONObject json = new JSONObject(rawOutput);
                                        if (json.has("Message") && !json.isNull("Message")) {
                                            // Only a 401 whose Message contains this marker counts
                                            // as NOT_AUTHORIZED; any other 401, including one with
                                            // a body that is not JSON, falls through to NOT_FOUND
                                            // below.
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
                                    // A conflict body is read from the error stream, and its
                                    // result string becomes the failure details.
                                    ServerResponse rsp = new ServerResponse(conn.getErrorStream());
                                    setVariables(null, FailReason.CONFLICT, rsp.getResultAsString());
                                    return false;
                                default:
                                    // OTHER
                                    setVariables(null, FailReason.OTHER, Common.getStringFromWebInputStream(conn.getErrorStream()));
                                    return false;
                            }
                        } else {
                            // A null connection means openConnection failed, so there is no
                            // response code to read.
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
                    // This runs on every return path, including success.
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
                super.onPostExecute(success);
                // The task is unregistered and the spinner hidden before the callback runs, so a
                // callback that starts a new request begins from a clean handle.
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
                        // A retry needs a callback to report to; without one, nothing is retried.
                        if (handle.getCallback() != null && doRetry) {
                            // The retry reuses the same handle with doRetry false, so a request is
                            // retried at most once, and the first failure is not reported. If the
                            // user has logged out since, the retry reports NOT_LOGGED_IN instead.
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
                // After cancellation onPostExecute is not called, so the cleanup and the CANCELLED
                // report happen here instead.
                super.onCancelled();
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (handle.getCallback() != null) {
                    handle.getCallback().onFail(FailReason.CANCELLED, "Task was cancelled.");
                }
            }
        };
        // execute must be called on the main thread, and onPostExecute and onCancelled run there
        // too, so registering the task after execute still comes before it is unregistered.
        getTask.execute();
        // Each started task shows the spinner once, and it is hidden once in onPostExecute or
        // onCancelled; a retry shows it again.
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
        // Defaults to allowing one retry.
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
        TaskHandle<DeleteCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        // The callback is wrapped in a new handle, so each call gets its own handle.
        return deleteFromSite(site, urlFragment, handle, needsAuth, doRetry);
    }

    //</editor-fold>
}
