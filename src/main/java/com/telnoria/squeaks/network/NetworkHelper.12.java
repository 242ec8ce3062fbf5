package com.telnoria.squeaks.network;

import android.os.AsyncTask;
import android.util.Log;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.SiteNetworkState;
import com.telnoria.squeaks.data.model.site.SiteNetworkStateManager;
import com.telnoria.squeaks.utility.Common;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This NetworkHelper should be used as a helper for site functions within the software to function properly. The
 * functions inside are all static.
 */
@SuppressWarnings("unused")
public class NetworkHelper {

    /**
     * Each pending request's UUID maps to a latch with count 1. The background thread waits on it
     * until the state callback counts it down and removes the entry.
     */
    private static Map<UUID, CountDownLatch> _stupidCountDownMap = new ConcurrentHashMap<>();

    private static class GetStateCallback implements SiteNetworkStateManager.GetStateCallback {

        private UUID _stupidID;
        /**
         * This static list holds a strong reference to each pending callback until
         * onDeterminedState removes it.
         */
        private static final List<GetStateCallback> _instances = new ArrayList<>();

        GetStateCallback(UUID guid) {
            _stupidID = guid;
            _instances.add(this);
        }

        @Override
        public void onDeterminedState(SiteNetworkState state) {
            _instances.remove(this);
            // Count down before removing the entry. If the callback runs before the waiting thread
            // looks up its latch, the entry is already gone and that thread skips the wait.
            if (_stupidCountDownMap.containsKey(_stupidID)) {
                _stupidCountDownMap.get(_stupidID).countDown();
                _stupidCountDownMap.remove(_stupidID);
            }
        }
    }

    public enum FailReason {
        NO_NETWORK_CONNECTION,
        NOT_FOUND,
        UNKNOWN_HOST,
        NOT_LOGGED_IN,
        NOT_AUTHORIZED,
        MALFORMED_URL,
        TIMEOUT,
        OTHER,
        SERVER_ERROR,
        JSON_ERROR,
        CANCELLED,
        CONFLICT,
        CONNECT_ERROR,
        REFUSED
    }

    /**
     * Callback for returning JSON objects from the site to the user
     */
    public interface SingleJsonCallback {
        void onSuccess(JSONObject sent);
        void onFail(FailReason reason, String details);
    }

    /**
     * Same contract as SingleJsonCallback, for endpoints that return an array.
     */
    public interface ArrayJsonCallback {
        void onSuccess(JSONArray sent);
        void onFail(FailReason reason, String details);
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

        // The task holds the callback only weakly, so every use checks get() for null in case it
        // was collected meanwhile.
        final WeakReference<SingleJsonCallback> callbackRef = new WeakReference<>(callback);

        // Check to see first off if we need a guest or logged in user
        if (needsAuth && !site.isLoggedIn()) {
            // This failure is reported on the caller's thread, before any task starts or spinner
            // is shown.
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
                // The latch is stored before getState is called, so a callback that fires
                // immediately still finds it.
                _stupidCountDownMap.put(guid, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(guid));
                try {
                    Log.d("NetworkHelper", "getJsonFromSite: latch encountered");
                    // An absent entry means the state was already determined and there is nothing
                    // to wait for.
                    if (_stupidCountDownMap.containsKey(guid)) {
                        _stupidCountDownMap.get(guid).await();
                    }
                    Log.d("NetworkHelper", "getJsonFromSite: latch released");
                } catch (InterruptedException e) {
                    // After an interrupt the request goes on with whatever state the manager
                    // currently holds.
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " +
                    e.getMessage(), e);
                }
                if (site.getNetworkStateManager().getState() == SiteNetworkState.NONE) {
                    setVariables(null, FailReason.NO_NETWORK_CONNECTION, "No connection to the site was available.");
                    return false;
                }
                URL url;
                try {
                    // No separator is added. An endpoint ending in "/" plus a fragment of "user"
                    // gives ".../user".
                    url = new URL(site.getNetworkStateManager().getActiveEndpoint() + fragment);
                } catch (MalformedURLException e) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + e.getMessage());
                    return false;
                }
                // Without auth the token stays empty and no Authorization header is sent.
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
                    // Connecting may take up to 5 s and each read up to 60 s before a
                    // SocketTimeoutException.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(60000);

                    // Connect and read data
                    is = connection.getInputStream();
                    String stringResponse = null;
                    JSONObject jsonObject;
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
                    // The original exception is not examined. Its kind is recovered from what
                    // getResponseCode or reading the error stream throws, as the catches below
                    // show.
                    try {
                        if (connection != null) {
                            // Check the error stream to see what we can retrieve
                            int responseCode = connection.getResponseCode();
                            // Only a 401 whose Message contains the marker string counts as
                            // NOT_AUTHORIZED. Any other 401 falls through to NOT_FOUND, which
                            // triggers a recheck.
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
                            // The connection is null only when openConnection itself threw.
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

                    // Disconnect and close run on success and on every failure path.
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

                // Hidden on every outcome, pairing with the show after execute().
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
                        // A retry passes doRetry as false, so a request makes at most two
                        // attempts. The retry's result reaches the callback instead of this one.
                        if (callbackRef.get() != null && doRetry) {
                            // One time only do we recheck; the retry is made without a further retry.
                            NetworkHelper.getJsonFromSite(site, fragment,
                                    callbackRef.get(), needsAuth, false);
                        } else if (callbackRef.get() != null){
                            callbackRef.get().onFail(_failReason, _failDetails);
                        }
                        return;
                    }

                    // Other errors, such as NOT_AUTHORIZED, are passed to the callback without a retry
                    if (callbackRef.get() != null) {
                        callbackRef.get().onFail(_failReason, _failDetails);
                    }
                }
            }
        }.execute();
        // Shown on the caller's thread after the task is queued. The early NOT_LOGGED_IN return
        // never reaches here, so it needs no hide.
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
        // Array requests default to one retry on the failures that trigger a recheck.
        getJsonArrayFromSite(site, fragment, callback, needsAuth, true);
    }
}
