package com.telnoria.squeaks.network;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.telnoria.squeaks.data.model.message.ServerResponse;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.SiteNetworkState;
import com.telnoria.squeaks.data.model.site.SiteNetworkStateManager;
import com.telnoria.squeaks.utility.Common;
import com.telnoria.squeaks.view.ActivityView;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {
    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 30000;
    private static final int FILE_READ_TIMEOUT = 60000;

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
     * The views are held weakly so registration does not keep them alive. Cleared references are
     * pruned when the spinner is shown or hidden.
     */
    private static List<WeakReference<ActivityView>> _activityViews = new ArrayList<>();

    public static void registerActivityView(ActivityView activityView) {
        if (activityView != null) {
            _activityViews.add(new WeakReference<ActivityView>(activityView));
        }
    }

    /**
     * Views are matched by identity. Passing null removes the references whose view has been
     * collected.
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
     * thread. The extra thread only does the posting.
     */
    public static void showActivityViewSpinner() {
        System.out.println("activity spinner");
        final Looper main = Looper.getMainLooper();

        Thread thread = new Thread(new Runnable() {
            public void run() {
                Handler handler = new Handler(main);

                handler.post(new Runnable() {
                    public void run() {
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

        thread.start();
    }

    /**
     * Runs on the caller's thread. Here it is called from onPostExecute and onCancelled, which run
     * on the main thread.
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
     * Convenience overload: it creates a new handle for the callback and allows one retry.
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
     * doRetry is true on the first attempt and false on the retry made from onPostExecute.
     */
    public static TaskHandle<SingleJsonCallback> postAzureToSite(final Site site, final String urlFragment, final String bearerToken, final TaskHandle<SingleJsonCallback> handle, final boolean doRetry) {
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
            protected Boolean doInBackground(Void... params) {
                URL url;
                InputStream stream = null;
                HttpURLConnection urlConnection = null;

                final UUID uuid = UUID.randomUUID();
                // The latch goes into the map before getState is called, so the callback can find
                // and release it even if it fires immediately.
                _stupidCountDownMap.put(uuid, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(uuid));

                try {
                    Log.d("NetworkHelper", "postJsonToSite: latch encountered");

                    // If getState called back synchronously, the entry has already been counted
                    // down and removed, so there is nothing to await. Otherwise this background
                    // thread blocks until onDeterminedState runs.
                    if (_stupidCountDownMap.containsKey(uuid)) {
                        _stupidCountDownMap.get(uuid).await();
                    }

                    Log.d("NetworkHelper", "postJsonToSite: latch released");
                } catch (InterruptedException e) {
                    // An interrupted wait is only logged, and the request carries on with whatever
                    // state the manager reports.
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " + e.getMessage(), e);
                }

                // The state is read only after the latch is released, so it reflects the check
                // that was just requested.
                if (site.getNetworkStateManager().getState() == SiteNetworkState.NONE) {
                    setVariables(null, FailReason.NO_NETWORK_CONNECTION, "No connection to the site was available.");
                    return false;
                }

                try {
                    // The endpoint and fragment are joined with no separator added, so any slash
                    // must already be in one of them.
                    url = new URL(site.getNetworkStateManager().getActiveEndpoint() + urlFragment);
                } catch (MalformedURLException e) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + e.getMessage());

                    return false;
                }

                try {
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setDoInput(true);
                    urlConnection.setUseCaches(false);
                    urlConnection.setRequestMethod("POST");
                    urlConnection.setRequestProperty("Content-Type", "text/json");
                    urlConnection.setRequestProperty("Authorization", bearerToken);
                    urlConnection.setRequestProperty("charset", "utf-8");
                    urlConnection.setConnectTimeout(CONNECT_TIMEOUT);
                    // Reads use FILE_READ_TIMEOUT (60 s), not READ_TIMEOUT. Connecting is limited
                    // to 5 s.
                    urlConnection.setReadTimeout(FILE_READ_TIMEOUT);
                    // No body is written, so this sends an empty POST. For an HTTP error status,
                    // getInputStream throws IOException, and the status is then handled in the
                    // catch below.
                    stream = urlConnection.getInputStream();

                    ServerResponse response = new ServerResponse(stream);
                    if (response.getFailed()) {
                        // The errors are joined with "; ", so ["a", "b"] gives "a; b". An empty
                        // list gives "".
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

                    setVariables(response.getResultAsJSONObject(), null, null);

                    return true;
                } catch (IOException e) {
                    try {
                        // Without a connection there is no response code to inspect
                        if (urlConnection != null) {
                            // getResponseCode and getErrorStream can throw too. The catches below
                            // handle those, not the outer exception.
                            switch (urlConnection.getResponseCode()) {
                                case 401:
                                    String errorString = Common.getStringFromWebInputStream(urlConnection.getErrorStream());

                                    try {
                                        JSONObject errorJson = new JSONObject(errorString);

                                        // A 401 counts as NOT_AUTHORIZED only when Message
                                        // contains this marker or the body has errors. Any other
                                        // 401 falls through to NOT_FOUND, which allows a retry.
                                        if ((errorJson.has("Message") && !errorJson.isNull("Message") && errorJson.getString("Message").contains("05042004")) || hasErrors(errorJson)) {
                                            setVariables(null, FailReason.NOT_AUTHORIZED, (hasErrors(errorJson) ? getErrors(errorJson) : "User does not have authorization to use endpoint."));

                                            return false;
                                        }
                                    } catch (JSONException je) {
                                        // If the 401 body is not JSON, it is treated as NOT_FOUND
                                        // below.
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
                                    // A 409 body is parsed as a ServerResponse, and its result
                                    // string becomes the fail details.
                                    ServerResponse response = new ServerResponse(urlConnection.getErrorStream());
                                    setVariables(null, FailReason.CONFLICT, response.getResultAsString());

                                    return false;
                                default:
                                    // Any other status passes the raw error body text through as
                                    // the details.
                                    setVariables(null, FailReason.OTHER, Common.getStringFromWebInputStream(urlConnection.getErrorStream()));
                                    return false;
                            }
                        }

                        // Only reached when openConnection itself failed, because every switch
                        // branch returns.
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
                // The handle is unregistered before any callback runs, so a retry can register the
                // same handle again.
                handle.unregisterTask();
                hideActivityViewSpinner();

                if (isSuccess) {
                    if (handle.getCallback() != null) {
                        handle.getCallback().onSuccess(_json);
                    }
                }
                else {
                    // Only these reasons mark the site for a new network check and allow a retry.
                    // Every other reason goes straight to onFail.
                    if (_failReason == FailReason.UNKNOWN_HOST || _failReason == FailReason.NOT_FOUND || _failReason == FailReason.NO_NETWORK_CONNECTION || _failReason == FailReason.TIMEOUT || _failReason == FailReason.JSON_ERROR) {
                        site.getNetworkStateManager().setDoCheck(true);

                        // The retry passes doRetry false, so each request is retried at most once.
                        // It reuses this handle, so the caller's callback and handle stay valid.
                        // Without a callback, nothing is retried.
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
                    // Cancellation is reported through onFail with CANCELLED, never through
                    // onSuccess.
                    handle.getCallback().onFail(FailReason.CANCELLED, "Task was cancelled.");
                }
            }
        };

        task.execute();
        showActivityViewSpinner();

        // The task is bound to the handle after execute. A retry rebinds the same handle to its
        // new task.
        handle.setTask(task);
        handle.registerTask();
        return handle;
    }

    public static TaskHandle<SingleJsonCallback> postJsonToSite(Site site, String urlFragment, JSONObject json, SingleJsonCallback callback, boolean needsAuth) {
        return postJsonToSite(site, urlFragment, json, callback, needsAuth, true);
    }

    public interface SingleJsonCallback {
        public void onSuccess(JSONObject json);
        public void onFail(FailReason failReason, String failDetails);
    }

    // ========================================= CRAPPY HACK ========================================

    private static Map<UUID, CountDownLatch> _stupidCountDownMap = new ConcurrentHashMap<>();

    /**
     * Bridges the manager's asynchronous state check to the latch that the waiting task blocks on.
     */
    private static class GetStateCallback implements SiteNetworkStateManager.GetStateCallback {
        /**
         * Keeps each instance strongly reachable until its state has been determined.
         */
        private static final List<GetStateCallback> _instances = new ArrayList<GetStateCallback>();
        private UUID _stupidID;

        GetStateCallback(UUID stupidID) {
            this._stupidID = stupidID;
            _instances.add(this);
        }

        @Override
        public void onDeterminedState(SiteNetworkState state) {
            _instances.remove(this);

            // countDown releases the waiting task, and the entry is then removed so the map does
            // not grow with finished checks.
            if (_stupidCountDownMap.containsKey(_stupidID)) {
                _stupidCountDownMap.get(_stupidID).countDown();
                _stupidCountDownMap.remove(_stupidID);
            }
        }
    }

}
