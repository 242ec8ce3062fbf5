package com.telnoria.squeaks.network;
import android.os.AsyncTask;
import android.util.Log;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.SiteNetworkState;
import com.telnoria.squeaks.data.model.site.SiteNetworkStateManager;
import com.telnoria.squeaks.utility.Common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {
    /**
     * Each waiting download registers a one-shot latch here under a random UUID. The map is
     * concurrent because the state callback and the background thread both read and remove
     * entries.
     */
    private static Map<UUID,CountDownLatch> _stupidCountDownMap = new ConcurrentHashMap<>();

    /**
     * Releases the latch registered under its ID once the site's network state has been determined.
     */
    private static class GetStateCallback implements SiteNetworkStateManager.GetStateCallback {
        /**
         * Holds a reference to every pending callback from construction until onDeterminedState
         * runs.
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
            // The entry is removed after counting down. If this runs before the waiting thread
            // checks the map, that thread finds no entry and skips the wait instead of blocking
            // forever.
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
        REFUSED;
    }
    public interface FileGetCallback {
        void onSuccess(byte[] fileData);
        void onProgress(FileTaskProgressReport progress);
        void onFail(FailReason reason, String details);
    }
    public static TaskHandle<FileGetCallback> getFileFromSite(final Site site, final String urlFragment,
            final TaskHandle<FileGetCallback> handle, final boolean needsAuth, boolean doRetry) {
        // A null site returns null without touching the handle or its callback.
        if (site == null) {
            return null;
        } else if (needsAuth && !site.isLoggedIn()) {
            // On this path the handle must be non-null. The failure is reported synchronously and
            // no task starts.
            if (handle.getCallback() != null) {
                handle.getCallback().onFail(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");
            }
            return null;
        }
        final boolean retry = doRetry;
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
                // Runs when auth isn't required or a user is present. Otherwise it fails as
                // NOT_LOGGED_IN below.
                if (site.getCurrentUser() != null || !needsAuth) {
                    // Wait until the site's network state has been determined.
                    UUID stupidID = UUID.randomUUID();
                    _stupidCountDownMap.put(stupidID, new CountDownLatch(1));
                    site.getNetworkStateManager().getState(new GetStateCallback(stupidID));
                    try {
                        Log.d("NetworkHelper", "getFileFromSite: latch encountered");
                        // The entry may already be gone if the state was determined before this
                        // point, so the wait is skipped in that case.
                        if (_stupidCountDownMap.containsKey(stupidID)) {
                            _stupidCountDownMap.get(stupidID).await();
                        }
                        Log.d("NetworkHelper", "getFileFromSite: latch released");
                    } catch (InterruptedException e) {
                        Log.e("Network Helper",
                                "An error occurred where a network state check task was interrupted: " + e.getMessage(), e);
                    }
                    URL url;
                    try {
                        // The endpoint is read only after the state has been determined, so it is
                        // the active endpoint chosen by that check.
                        url = new URL(site.getNetworkStateManager().getActiveEndpoint() + urlFragment);
                    } catch (MalformedURLException e) {
                        setVariables(null, FailReason.MALFORMED_URL,
                                "The URL was malformed; extended: " + e.getMessage());
                        return false;
                    }

                    // The token is empty when auth is not needed, and the header is then not sent.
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
                        // The connect attempt fails after 5 s, and each read waits at most 60 s.
                        urlConnection.setConnectTimeout(5000);
                        urlConnection.setReadTimeout(60000);

                        is = urlConnection.getInputStream();
                        // This is -1 when the server sends no length, so progress reports may
                        // carry a total of -1.
                        int fileSize = urlConnection.getContentLength();
                        this.publishProgress(new FileTaskProgressReport(0, fileSize));
                        byte[] buffer = new byte[4096];
                        int len;
                        boolean isDone = false;
                        // The loop ends when read returns -1 at end of stream. Cancellation is
                        // checked once per 4096-byte chunk, and bytes already read are dropped.
                        while (!isDone && (len = is.read(buffer)) > 0) {
                            if (!isCancelled()) {
                                output.write(buffer, 0, len);
                                this.publishProgress(new FileTaskProgressReport(output.size(), fileSize));
                            } else {
                                setVariables(null, FailReason.CANCELLED, "The task was cancelled.");
                                isDone = true;
                            }
                        }
                        // Success is set only when the whole stream was read without cancellation.
                        // Every other path leaves toReturn false.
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
                            // If the connection never produced a response, reading the code throws
                            // too, and the catches below turn that exception into a reason.
                            int errorCode = urlConnection.getResponseCode();
                            switch (errorCode) {
                                case 401:
                                    String resultString = Common.getStringFromWebInputStream(urlConnection.getErrorStream());
                                    JSONObject json;
                                    try {
                                        json = new JSONObject(resultString);
                                        // A 401 counts as NOT_AUTHORIZED only when the JSON body
                                        // has a non-null Message containing this marker. Any other
                                        // 401, including a body that is not JSON, falls through
                                        // and is reported as NOT_FOUND.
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
                                    // For unlisted codes, the error body becomes the failure
                                    // details.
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
                // The task is unregistered and the spinner hidden before the callback runs, on
                // both success and failure.
                handle.unregisterTask();
                hideActivityViewSpinner();
                if (result) {
                    if (handle.getCallback() != null) {
                        handle.getCallback().onSuccess(_fileData);
                    }
                } else {
                    // Every path that returns false sets a reason first, so _failReason is
                    // non-null here.
                    switch (_failReason) {
                        case UNKNOWN_HOST:
                        case NOT_FOUND:
                        case NO_NETWORK_CONNECTION:
                        case TIMEOUT:
                        case JSON_ERROR:
                            // These reasons ask the state manager to check again. The one retry
                            // passes doRetry as false, so a request is tried at most twice, and it
                            // reuses the same handle.
                            site.getNetworkStateManager().setDoCheck(true);
                            // Without a callback there is no retry and no report.
                            if (handle.getCallback() != null && retry) {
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
            protected void onProgressUpdate(FileTaskProgressReport... values) {
                super.onProgressUpdate(values);
                if (values != null && values.length != 0) {
                    if (handle.getCallback() != null) {
                        handle.getCallback().onProgress(values[0]);
                    }
                }
            }
        };
        // onPostExecute runs on the main thread. When this method is called from the main thread,
        // setTask and registerTask finish before unregisterTask can run. The spinner shown here is
        // hidden in onPostExecute.
        task.execute();
        showActivityViewSpinner();
        handle.setTask(task);
        handle.registerTask();
        return handle;
    }
    public interface ReferenceDownloadCallback {
        void onSuccess(File file);
        void onProgress(FileTaskProgressReport report);
        void onFailure(FailReason reason, String details);
    }
    /**
     * Retries once by default.
     */
    public static TaskHandle<ReferenceDownloadCallback> downloadReferenceAndSave(final Reference reference,
                                                                                 final ReferenceDownloadCallback callback) {
        return downloadReferenceAndSave(reference, callback, true);
    }
    public static TaskHandle<ReferenceDownloadCallback> downloadReferenceAndSave(final Reference reference,
                                                                                 final ReferenceDownloadCallback callback,
                                                                                 final boolean doRetry) {
        // Wraps the callback in a new handle for this download.
        TaskHandle<ReferenceDownloadCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        return downloadReferenceAndSave(reference, handle, doRetry);
    }
}
