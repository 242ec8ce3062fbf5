package com.telnoria.squeaks.network;

import android.os.AsyncTask;
import android.util.Log;
import com.telnoria.squeaks.data.model.UserInfo;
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {

    /**
     * Holds one latch of count 1 per pending request, keyed by that request's UUID. The callback
     * counts it down and then removes it, so an entry exists only while a state check is
     * outstanding.
     */
    private static Map<UUID, CountDownLatch> _stupidCountDownMap = new ConcurrentHashMap<>();

    private static class GetStateCallback implements SiteNetworkStateManager.GetStateCallback {

        /**
         * Keeps each callback referenced until its first onDeterminedState removes it.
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
            // A second onDeterminedState for the same id finds no entry and does nothing.
            if (_stupidCountDownMap.containsKey(_stupidID)) {
                _stupidCountDownMap.get(_stupidID).countDown();
                _stupidCountDownMap.remove(_stupidID);
            }
        }
    }

    //--- For basic gets and posts; used to retrieve a single JSONObject result from the server
    public interface SingleJsonCallback {
        void onSuccess(JSONObject jsonObj);

        void onFail(FailReason reason, String details);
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

    //--- This handles all post-style communications with the server that return single JSONObject results
    public static TaskHandle<SingleJsonCallback> postJsonToSite(final Site site, final String urlFragment, final JSONObject json, final SingleJsonCallback callback, final boolean needsAuth, final boolean doRetry) {
        // Wraps the plain callback in a fresh handle so the caller can track or cancel the task.
        final TaskHandle<SingleJsonCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        return postJsonToSite(site, urlFragment, json, handle, needsAuth, doRetry);
    }

    public static TaskHandle<SingleJsonCallback> postJsonToSite(final Site site, final String urlFragment, final JSONObject json, final SingleJsonCallback callback, final boolean needsAuth, final boolean doRetry, final boolean processResponse) {
        final TaskHandle<SingleJsonCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        return postJsonToSite(site, urlFragment, json, handle, needsAuth, doRetry, processResponse);
    }

    public static TaskHandle<SingleJsonCallback> postJsonToSite(final Site site, final String urlFragment, final JSONObject json, final TaskHandle<SingleJsonCallback> handle, final boolean needsAuth, final boolean doRetry) {

        // Responses are parsed as ServerResponse by default.
        return postJsonToSite(site, urlFragment, json, handle, needsAuth, doRetry, true);
    }

    public static TaskHandle<SingleJsonCallback> postJsonToSite(final Site site, final String urlFragment, final JSONObject json, final TaskHandle<SingleJsonCallback> handle, final boolean needsAuth, final boolean doRetry, final boolean processResponse) {

        // Fails synchronously on the caller's thread and returns null rather than a handle, so
        // callers must allow for a null return.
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

                boolean result = false;
                UserInfo user = site.getCurrentUser();
                // The login is checked again on the background thread before any network work.
                if (user == null && needsAuth) {
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }

                //--- Wait until the network state manager has determined the site's state
                UUID stupidID = UUID.randomUUID();
                _stupidCountDownMap.put(stupidID, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(stupidID));

                try {
                    Log.d("NetworkHelper", "postJsonToSite: latch encountered");
                    // If getState ran the callback synchronously, the entry is already gone and
                    // the wait is skipped. Otherwise this blocks the background thread, with no
                    // timeout, until onDeterminedState counts the latch down.
                    if (_stupidCountDownMap.containsKey(stupidID)) {
                        _stupidCountDownMap.get(stupidID).await();
                    }
                    Log.d("NetworkHelper", "postJsonToSite: latch released");
                }
                catch (InterruptedException ex) {
                    // After an interrupt the task still goes on to read the current state.
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " + ex.getMessage(), ex);
                }

                //--- Now that everything is good; actually pull from the server
                URL url;
                // The state is read again after the wait, and only NONE aborts here.
                SiteNetworkState state = site.getNetworkStateManager().getState();
                if (state == SiteNetworkState.NONE) {
                    setVariables(null, FailReason.NO_NETWORK_CONNECTION, "No connection to the site was available.");
                    return false;
                }

                try {
                    // Plain string concatenation, with no separator added between the endpoint and
                    // the fragment.
                    url = new URL(site.getNetworkStateManager().getActiveEndpoint() + urlFragment);
                }
                catch (MalformedURLException malEx) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + malEx.getMessage());
                    return false;
                }

                //--- begin HTTP call
                HttpURLConnection urlConnection = null;
                InputStream inputStream = null;
                String token = "";
                if (needsAuth)
                    token = site.getCurrentUser().getToken();

                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "text/json");
                    if (needsAuth)
                        urlConnection.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", token));
                    urlConnection.setRequestProperty("charset", "utf-8");
                    // The connect timeout is 5 s and the read timeout 60 s. Exceeding either
                    // surfaces as SocketTimeoutException and maps to TIMEOUT.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(60000);

                    DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
                    // The body is encoded as UTF-8, matching the charset property set above.
                    byte[] data = json.toString().getBytes(StandardCharsets.UTF_8);
                    out.write(data);
                    out.flush();
                    out.close();

                    // HttpURLConnection throws IOException here for status codes of 400 and above.
                    // The catch block below then reads the code and the error stream.
                    inputStream = urlConnection.getInputStream();

                    if (processResponse) {
                        ServerResponse response = new ServerResponse((inputStream));

                        if (response.getFailed()) {
                            String failMsg = "";
                            ArrayList<String> msgs = response.getErrors();
                            // Errors are joined with "; ", so ["a", "b"] gives "a; b" and an empty
                            // list gives "".
                            for (Iterator<String> it = msgs.iterator(); it.hasNext(); ) {
                                String str = it.next();
                                failMsg += str;
                                if (it.hasNext())
                                    failMsg += "; ";
                            }
                            setVariables(null, FailReason.SERVER_ERROR, failMsg);
                        }
                        else {
                            JSONObject resultJSON = response.getResultAsJSONObject();
                            setVariables(resultJSON, null, null);
                            result = true;
                        }
                    }
                    else {
                        // With processResponse false, the body is never read and success is
                        // reported with a null JSONObject.
                        result = true;
                    }
                }
                catch (IOException ex) {
                    //--- First, check to see if this is a "not authorized" response from the server.
                    try {

                        // A null connection means openConnection itself failed, so there is no
                        // response code to inspect.
                        if (urlConnection == null) {
                            setVariables(null, FailReason.OTHER, ex.getMessage());
                            return false;
                        }

                        // Reading the code can itself throw a timeout, unknown host or connect
                        // error. The inner catches map those, and they must stay ordered before
                        // the generic IOException.
                        String resultCode = String.valueOf(urlConnection.getResponseCode());

                        switch (resultCode) {
                            // A 401 counts as NOT_AUTHORIZED only when its body parses as JSON and
                            // either Message contains the marker or hasErrors is true. Any other
                            // 401 falls through to the 404 handling.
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

                            case "409":
                                ServerResponse response = new ServerResponse(urlConnection.getErrorStream());
                                setVariables(null, FailReason.CONFLICT, response.getResultAsString());
                                return false;

                            case "500":
                                setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                return false;

                            default:
                                // For unlisted codes, the raw error-stream body becomes the fail
                                // details.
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
                    // This runs on every exit, including the early returns inside the catch
                    // blocks.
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
                // The task is unregistered before any callback runs, on both the success and the
                // failure path.
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (success) {
                    if (handle.getCallback() != null)
                        handle.getCallback().onSuccess(_json);
                }
                else {
                    // Only these transient reasons force the network state manager to re-check and
                    // are retried. The retry reuses the same handle, so its callback and task
                    // tracking carry over, and passes doRetry as false, so there is at most one
                    // retry. SERVER_ERROR, NOT_AUTHORIZED, CONFLICT and the rest go straight to
                    // onFail.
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
        // execute must be called on the UI thread, and onPostExecute and onCancelled are posted to
        // that thread. So they run only after setTask and registerTask below have finished.
        task.execute();
        showActivityViewSpinner();
        handle.setTask(task);
        handle.registerTask();

        return handle;
    }
}
