package com.telnoria.squeaks.network;
import android.os.AsyncTask;
import android.util.Log;
import com.telnoria.squeaks.data.model.UserInfo;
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
 *
 * Contains methods for performing JSON transmissions.
 */
public class NetworkHelper {


    //Latches that block a request until the site's network state has been determined.
    private static Map<UUID, CountDownLatch> _stupidCountDownMap = new ConcurrentHashMap<UUID, CountDownLatch>();

    private static class GetStateCallback implements SiteNetworkStateManager.GetStateCallback {
        private UUID _stupidID;
        /**
         * Keeps each callback strongly reachable from construction until it has delivered a state.
         */
        private static final List<GetStateCallback> _instances = new ArrayList<GetStateCallback>();
        GetStateCallback(UUID stupidID) { _stupidID = stupidID; _instances.add(this); }

        @Override
        public void onDeterminedState(SiteNetworkState result) {
            _instances.remove(this);
            // Only the first delivery releases and removes the latch. A repeated call for the same
            // ID finds no entry and does nothing.
            if (_stupidCountDownMap.containsKey(_stupidID)) {
                _stupidCountDownMap.get(_stupidID).countDown();
                _stupidCountDownMap.remove(_stupidID);
            }
        }
    }


    //Enums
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
        REFUSED,
    }

    //Callbacks
    public interface ArrayJsonCallback {
        void onSuccess(JSONArray result);
        void onFail(FailReason reason, String extendedFailReason);
    }

    /**
     * Attempts to fetch a JSONArray from the specified endpoint of a site. If successful then the result parameter
     * will contain the JSONArray. Otherwise the operation failed.
     */
    public static void getJsonArrayFromSite(Site site, String urlFragment, ArrayJsonCallback callback, boolean needsAuth, boolean doRetry) {

        final Site site2 = site;
        final String urlFragment2 = urlFragment;
        // Held weakly, so if the caller is garbage-collected before the task finishes, the result
        // is dropped and only logged.
        final WeakReference<ArrayJsonCallback> callback2 = new WeakReference<ArrayJsonCallback>(callback);
        final boolean needsAuth2 = needsAuth;
        final boolean doRetry2 = doRetry;

        // Checked on the calling thread. The callback fires before this method returns, and
        // neither the task nor the spinner is started.
        if (needsAuth2 && !site2.isLoggedIn()) {
            if (callback2.get() != null)
                callback2.get().onFail(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");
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
                UserInfo userInfo = site2.getCurrentUser();
                if (userInfo == null && needsAuth2) {
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }
                //Wait until the network state manager has determined the current state.
                UUID stupidTemp = UUID.randomUUID();
                // The latch is registered before getState is called, so a state delivered
                // synchronously still finds it. If the latch has already been removed, the check
                // below skips the wait.
                _stupidCountDownMap.put(stupidTemp, new CountDownLatch(1));
                site2.getNetworkStateManager().getState(new GetStateCallback(stupidTemp));
                try {
                    Log.d("NetworkHelper", "getJsonArrayFromSite: latch encountered");
                    if (_stupidCountDownMap.containsKey(stupidTemp)) {
                        _stupidCountDownMap.get(stupidTemp).await();
                    }
                    Log.d("NetworkHelper", "getJsonArrayFromSite: latch released");
                } catch (InterruptedException e) {
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: "
                        + e.getMessage(), e);
                }

                if (site2.getNetworkStateManager().getState() == SiteNetworkState.NONE) {
                    setVariables(null, FailReason.NO_NETWORK_CONNECTION, "No connection to the site was available.");
                    return false;
                }

                String endpoint = site2.getNetworkStateManager().getActiveEndpoint();
                URL url = null;
                try {
                    // Plain concatenation, so the endpoint and fragment must already carry any
                    // separator between them.
                    url = new URL(endpoint + urlFragment2);
                } catch (MalformedURLException e) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + e.getMessage());
                    return false;
                }

                // Stays empty when no auth is needed, in which case no Authorization header is
                // sent.
                String token = "";
                if (needsAuth2)
                    token = site2.getCurrentUser().getToken();

                HttpURLConnection connection = null;
                InputStream in = null;
                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.setUseCaches(false);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("Content-Type", "text/json");
                    if (needsAuth2)
                        connection.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", token));
                    connection.setRequestProperty("charset", "utf-8");
                    // Waits 5 seconds to connect and 30 seconds between reads.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(30000);
                    in = connection.getInputStream();
                    String responseString = Common.getStringFromWebInputStream(in);
                    try {
                        // The body must be a JSON array. A JSON object or empty body ends up as
                        // JSON_ERROR.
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
                    // getInputStream throws for HTTP error statuses as well as for transport
                    // failures. The status code is used to tell them apart.
                    int responseCode;
                    try {
                        // getResponseCode can rethrow the original connection failure. That is
                        // what reaches the UnknownHost, timeout and connect handlers below.
                        if (connection != null) {
                            responseCode = connection.getResponseCode();
                            switch (responseCode) {
                                case HttpURLConnection.HTTP_NOT_FOUND: {
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    break;
                                }
                                // A 401 without the expected code in "Message" is reported as
                                // NOT_FOUND, which makes it eligible for the state recheck and
                                // retry.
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
                // Reached only after a failure branch has set the reason. Success returns from
                // inside the try.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean isSuccess) {
                super.onPostExecute(isSuccess);
                // Hidden on every completion, balancing the show in the caller. A retry shows it
                // again.
                hideActivityViewSpinner();
                if (isSuccess) {
                    if (callback2.get() != null) {
                        callback2.get().onSuccess(_jsonArray);
                        Log.d("NetworkHelper", "getJsonArrayFromSite: callback made");
                    } else {
                        Log.d("NetworkHelper", "getJsonArrayFromSite: reference died");
                    }
                } else {
                    // Only these reasons trigger a recheck and retry. NOT_AUTHORIZED,
                    // SERVER_ERROR, CONNECT_ERROR and OTHER go straight to onFail.
                    if (_failReason == FailReason.UNKNOWN_HOST || _failReason == FailReason.NOT_FOUND ||
                            _failReason == FailReason.NO_NETWORK_CONNECTION || _failReason == FailReason.TIMEOUT ||
                            _failReason == FailReason.JSON_ERROR) { //Have the network state checked again and retry once.
                        // The recheck is requested even when no retry follows.
                        site2.getNetworkStateManager().setDoCheck(true);

                        if (callback2.get() != null && doRetry2) {
                            // Passes doRetry false, so a request is retried at most once. If the
                            // callback has been collected, neither a retry nor onFail happens.
                            getJsonArrayFromSite(site2, urlFragment2, callback2.get(), needsAuth2, false);
                        } else if (callback2.get() != null) {
                            callback2.get().onFail(_failReason, _failDetails);
                        }
                        return;
                    }
                    if (callback2.get() != null) {
                        callback2.get().onFail(_failReason, _failDetails);
                        Log.d("NetworkHelper", "getJsonArrayFromSite: callback made");
                    } else {
                        Log.d("NetworkHelper", "getJsonArrayFromSite: reference died");
                    }
                }

            }
        }.execute();
        // Runs on the calling thread right after execute, and is skipped by the not-logged-in
        // early return above.
        showActivityViewSpinner();
    }
}
