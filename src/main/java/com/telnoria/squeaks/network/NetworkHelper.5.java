package com.telnoria.squeaks.network;
import android.os.AsyncTask;
import android.util.Log;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.message.ServerResponse;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.SiteNetworkState;
import com.telnoria.squeaks.data.model.site.SiteNetworkStateManager;
import com.telnoria.squeaks.utility.Common;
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
 * <p>Performs network requests to Squeaks sites, providing UI feedback, network error handling,
 * token handling for Server Responses, and thread handling.</p>
 */
public class NetworkHelper {
    /** Latches used to wait linearly for the completion of a SiteNetworkStateManager.getState() operation. */
    private static Map<UUID, CountDownLatch> _stupidCountDownMap = new ConcurrentHashMap<>();

    /** Callback for SiteNetworkStateManager.getState(); used to count down a latch. */
    private static class GetStateCallback implements SiteNetworkStateManager.GetStateCallback {
        /**
         * Holds each callback until its state is determined, then drops it in onDeterminedState.
         */
        private static final List<GetStateCallback> _instances = new ArrayList<>();
        private UUID _stupidID;

        GetStateCallback(UUID id)
        {
            _stupidID = id;
            _instances.add(this);
        }

        @Override
        public void onDeterminedState(SiteNetworkState state) {
            _instances.remove(this);
            // Counts down and then removes the entry, so the waiting task is released once and the
            // map does not keep finished ids. A callback whose id is absent does nothing.
            if (_stupidCountDownMap.containsKey(_stupidID))
            {
                _stupidCountDownMap.get(_stupidID).countDown();
                _stupidCountDownMap.remove(_stupidID);
            }
        }
    }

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
        // Fails synchronously on the caller's thread. No task is started and no spinner is shown.
        if (needsAuth)
        {
            if (!site.isLoggedIn())
            {
                if (handle.getCallback() != null)
                    handle.getCallback().onFail(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");
                return null;
            }
        }

        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            private FailReason _failReason;
            private String _failDetails;

            // Written in doInBackground and read in onPostExecute. AsyncTask makes these writes
            // visible on the main thread.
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

                // Login is checked again in the background because the user can change after the
                // first check. Without needsAuth a null user is allowed.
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
                // the containsKey check below skips the wait.
                _stupidCountDownMap.put(stupidID, new CountDownLatch(1));

                final NetworkHelper.GetStateCallback callback = new NetworkHelper.GetStateCallback(stupidID);
                site.getNetworkStateManager().getState(callback);
                try
                {
                    Log.d("NetworkHelper", "deleteFromSite: latch encountered");
                    if (_stupidCountDownMap.containsKey(stupidID))
                        _stupidCountDownMap.get(stupidID).await();

                    Log.d("NetworkHelper", "deleteFromSite: latch released");
                }
                catch (InterruptedException e)
                {
                    // An interrupted wait is only logged. The task still goes on to read the
                    // current network state.
                    Log.e("Network Helper", "deleteFromSite: An error occurred where a " +
                            "network state check task was interrupted: " + e.getMessage(), e);
                }

                // check to see if network state is good
                if (site.getNetworkStateManager().getState() == SiteNetworkState.NONE)
                {
                    // Only NONE stops the call. Any other state goes ahead with the active
                    // endpoint.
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

                if (needsAuth)
                    token = site.getCurrentUser().getToken();

                try
                {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestMethod("DELETE");
                    if (needsAuth)
                        urlConnection.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", token));
                    // A connect wait is capped at 5 s and a read at 60 s. Either limit ends up as
                    // TIMEOUT.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(60000);

                    // HttpURLConnection throws an IOException here for 4xx and 5xx status codes,
                    // so HTTP errors are handled in the catch block, where the body is read from
                    // getErrorStream instead.
                    inStream = urlConnection.getInputStream();
                    ServerResponse response = new ServerResponse(inStream);

                    // A successful HTTP status can still carry a failed ServerResponse. The error
                    // messages are joined with "; ", e.g. ["a", "b"] gives "a; b", and an empty
                    // list gives "".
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
                        // onPostExecute branches on the returned Boolean, so these fields are only
                        // read on failure.
                        setVariables(null, null);
                        return true;
                    }
                }
                catch (IOException ex)
                {
                    int code;
                    try
                    {
                        // The connection is null only when openConnection itself threw.
                        if (urlConnection != null)
                        {
                            // Asking for the response code again re-runs the request state, so a
                            // timeout, unknown host or refused connection is thrown again here and
                            // reaches the specific catches below rather than the outer
                            // IOException.
                            code = urlConnection.getResponseCode();
                            switch (code)
                            {
                                case 404:
                                    setVariables(FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    break;
                                // A 401 counts as NOT_AUTHORIZED only when the JSON body's Message
                                // contains "05042004". Any other 401, including one with an
                                // unparseable body, is reported as NOT_FOUND, which forces a
                                // network check and allows a retry.
                                case 401:
                                    // Unauthorized error is returned when server is out of service; use some logic to
                                    // ensure this is the case and not just an error from Security.
                                    String errorString = Common.getStringFromWebInputStream(urlConnection.getErrorStream());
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
                                    // Unlisted codes pass the raw error body through as the
                                    // detail.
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
                    // Every path through the catch sets a reason before returning false.
                    return false;
                }
                finally
                {
                    // Runs on success and failure alike. A failure to close the stream is only
                    // logged.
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
                super.onPostExecute(success);
                // Cleanup comes before the callback or the retry. The retry shows the spinner
                // again and re-registers the same handle.
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (success)
                {
                    if (handle.getCallback() != null)
                        handle.getCallback().onSuccess();
                }
                else
                {
                    // Network-type failures force a state recheck and retry once, because the
                    // retry passes doRetry as false. With no callback, no retry is made.
                    if (_failReason == FailReason.UNKNOWN_HOST || _failReason == FailReason.NOT_FOUND ||
                            _failReason == FailReason.NO_NETWORK_CONNECTION || _failReason == FailReason.TIMEOUT ||
                            _failReason == FailReason.JSON_ERROR)
                    {
                        // force a check on failed attempts
                        site.getNetworkStateManager().setDoCheck(true);
                        // activate a retry
                        if (handle.getCallback() != null)
                        {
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
                super.onCancelled();
                handle.unregisterTask();
                // onPostExecute is not called for a cancelled task, so the same cleanup is
                // repeated here.
                hideActivityViewSpinner();
                if (handle.getCallback() != null)
                    handle.getCallback().onFail(FailReason.CANCELLED, "Task was cancelled.");
            }
        };
        // onPostExecute runs on the main thread, so when called from there the handle is
        // registered below before the task can unregister it.
        task.execute();

        showActivityViewSpinner();
        handle.setTask(task);
        handle.registerTask();
        return handle;
    }
}
