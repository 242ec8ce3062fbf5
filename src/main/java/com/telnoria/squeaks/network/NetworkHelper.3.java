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
 * NetworkHelper
 * This helper class provides methods for making Squeaks networks requests.
 */
@SuppressWarnings("unused")
public class NetworkHelper {

    /**
     * Latches keyed by a random ID per request. The background thread waits on its latch until
     * GetStateCallback counts it down. The map is concurrent because the waiting thread and the
     * callback can run on different threads.
     */
    private static Map<UUID, CountDownLatch> _stupidCountDownMap = new ConcurrentHashMap<>();

    /**
     * UNKNOWN_HOST, NOT_FOUND, NO_NETWORK_CONNECTION, TIMEOUT and JSON_ERROR trigger a state
     * recheck and a single retry.
     */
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
        CONNECT_ERROR, REFUSED
    }

    /**
     * Each finished attempt calls at most one of these, on the main thread. The exception is
     * NOT_LOGGED_IN before any task starts, which is called on the caller's thread.
     */
    public interface SingleJsonCallback {
        void onFail(FailReason reason, String details);
        void onSuccess(JSONObject data);
    }

    public static TaskHandle<SingleJsonCallback> patchJsonToSite(final Site site,
                                                                 final String urlFragment,
                                                                 final JSONObject json,
                                                                 final SingleJsonCallback callback,
                                                                 boolean needsAuth) {
        // Retrying is on by default.
        return patchJsonToSite(site, urlFragment, json, callback, needsAuth, true);
    }

    public static TaskHandle<SingleJsonCallback> patchJsonToSite(final Site site,
                                                                 final String urlFragment,
                                                                 final JSONObject json,
                                                                 final SingleJsonCallback callback,
                                                                 boolean needsAuth,
                                                                 boolean doRetry) {
        // A fresh handle wraps the callback, so the retry can reuse it.
        TaskHandle<SingleJsonCallback> h = new TaskHandle<>();
        h.setCallback(callback);
        return patchJsonToSite(site, urlFragment, json, h, needsAuth, doRetry);
    }

    public static TaskHandle<SingleJsonCallback> patchJsonToSite(final Site site,
                                                                 final String urlFragment,
                                                                 final JSONObject json,
                                                                 final TaskHandle<SingleJsonCallback> taskHandle,
                                                                 final boolean needsAuth,
                                                                 final boolean doRetry) {
        // ensure user is logged in
        if ((needsAuth && !site.isLoggedIn())) {
            if (taskHandle.getCallback() != null) {
                taskHandle.getCallback().onFail(FailReason.NOT_LOGGED_IN,
                        "There is no user logged into the site.");
            }
            // No handle is returned in this case. The callback has already been told, on the
            // calling thread.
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

                // The user is checked again on the background thread, because the login can change
                // after the check before the task started. This guarantees getCurrentUser() is
                // non-null at the token read below.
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
                // The latch is stored before the state request so a callback that fires
                // immediately still finds it. If the callback has already removed the entry, the
                // wait below is skipped.
                _stupidCountDownMap.put(stupidID, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(stupidID));

                //wait for the state check to complete
                try {
                    Log.d("NetworkHelper", "patchJsonToSite: latch encountered");
                    if (_stupidCountDownMap.containsKey(stupidID)) {
                        _stupidCountDownMap.get(stupidID).await();
                    }
                    Log.d("NetworkHelper", "patchJsonToSite: latch released");
                } catch (InterruptedException e) {
                    Log.e("Network Helper", "An error occurred where a network state check task " +
                            "was interrupted: " + e.getMessage(), e);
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

                if (needsAuth) {
                    authToken = site.getCurrentUser().getToken();
                }

                try {
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("PATCH");
                    conn.setRequestProperty("Content-Type", "text/json");
                    if (needsAuth) {
                        conn.setRequestProperty("Authorization",
                                String.format("SQUEAKS-01 %s", authToken));
                    }
                    conn.setRequestProperty("charset", "utf-8");

                    // The connect timeout is 5 s and the read timeout is 60 s. Either one surfaces
                    // as SocketTimeoutException.
                    conn.setConnectTimeout(5000);
                    conn.setReadTimeout(60000);

                    DataOutputStream os = new DataOutputStream(conn.getOutputStream());
                    // The body is encoded as UTF-8 to match the charset header.
                    byte[] writeBytes = json.toString().getBytes("UTF-8");
                    os.write(writeBytes);
                    os.flush();
                    os.close();

                    is = conn.getInputStream();
                    response = new ServerResponse(is);
                    // Server errors are joined with "; ", so ["a", "b"] becomes "a; b". An empty
                    // error list gives "".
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
                        if (conn != null && conn.getResponseCode() == 404) {
                            setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                            return false;
                        }
                        if (conn != null && conn.getResponseCode() == 500) {
                            setVariables(null, FailReason.SERVER_ERROR,
                                    "The server suffered an internal error.");
                            return false;
                        }
                        // A 401 counts as NOT_AUTHORIZED only when the body's Message contains
                        // that code. Any other 401, including a body that is not JSON, is reported
                        // as NOT_FOUND and so is retried in onPostExecute.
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
                        // A 409 body is parsed as a ServerResponse, and its result text becomes
                        // the fail details.
                        if (conn != null && conn.getResponseCode() == 409) {
                            response = new ServerResponse(conn.getErrorStream());
                            setVariables(null, FailReason.CONFLICT, response.getResultAsString());
                            return false;
                        }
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

                // The task is unregistered and the spinner hidden before any callback, including
                // the retry, which shows its own spinner and registers itself again.
                taskHandle.unregisterTask();
                NetworkHelper.hideActivityViewSpinner();

                if (success) {
                    if (taskHandle.getCallback() != null) {
                        taskHandle.getCallback().onSuccess(_json);
                    }
                }
                else {
                    // These reasons may come from a stale endpoint or state. They force a fresh
                    // network state check and retry once, with doRetry false so the retry cannot
                    // retry again. The same handle is reused, so the caller's callback only hears
                    // the retry's outcome.
                    if (_failReason == FailReason.UNKNOWN_HOST
                            || _failReason == FailReason.NOT_FOUND
                            || _failReason == FailReason.NO_NETWORK_CONNECTION
                            || _failReason == FailReason.TIMEOUT
                            || _failReason == FailReason.JSON_ERROR
                            ) {
                        site.getNetworkStateManager().setDoCheck(true);
                        // With no callback there is nothing to report to, so no retry is made
                        // either.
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

                // AsyncTask calls onCancelled instead of onPostExecute, so this is the only
                // callback a cancelled task sends.
                if (taskHandle.getCallback() != null) {
                    taskHandle.getCallback().onFail(FailReason.CANCELLED,
                            "Task was cancelled.");
                }
            }
        };
        // Each started task shows the spinner once. onPostExecute or onCancelled hides it.
        task.execute();
        NetworkHelper.showActivityViewSpinner();
        taskHandle.setTask(task);
        taskHandle.registerTask();
        return taskHandle;
    }

    public static TaskHandle<SingleJsonCallback> postDataToSite(final Site site, final String urlFragment, final byte[] data, final SingleJsonCallback callback, boolean needsAuth) {
        // Retrying is on by default.
        return postDataToSite(site, urlFragment, data, callback, needsAuth, true);
    }

    public static TaskHandle<SingleJsonCallback> postDataToSite(final Site site, final String urlFragment, final byte[] data, final SingleJsonCallback callback, boolean needsAuth, boolean doRetry) {
        TaskHandle<SingleJsonCallback> h = new TaskHandle<>();
        h.setCallback(callback);
        return postDataToSite(site, urlFragment, data, h, needsAuth, doRetry);
    }

    private static class GetStateCallback implements SiteNetworkStateManager.GetStateCallback {

        /**
         * A strong reference is kept to every pending callback until onDeterminedState runs, so it
         * stays reachable while the state manager works.
         */
        private static final List<GetStateCallback> _instances = new ArrayList<>();

        private UUID _stupidID;

        GetStateCallback(UUID stupidID) {
            _stupidID = stupidID;
            _instances.add(this);
        }

        @Override
        public void onDeterminedState(SiteNetworkState state) {
            _instances.remove(this);

            // Counting down releases the waiting request. The entry is then removed so the map
            // does not keep finished requests.
            if (_stupidCountDownMap.containsKey(_stupidID)) {
                _stupidCountDownMap.get(_stupidID).countDown();
                _stupidCountDownMap.remove(_stupidID);
            }
        }
    }
}
