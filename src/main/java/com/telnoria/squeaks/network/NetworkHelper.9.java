package com.telnoria.squeaks.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.SiteNetworkState;
import com.telnoria.squeaks.data.model.site.SiteNetworkStateManager;
import com.telnoria.squeaks.utility.Common;
import java.io.File;
import java.io.FileOutputStream;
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
     * Releases the latch registered under its ID once the site's network state is known. Each
     * instance stays in _instances until it fires, so a pending callback is always referenced from
     * here.
     */
    private static class GetStateCallback implements SiteNetworkStateManager.GetStateCallback {

        private final static List<GetStateCallback> _instances = new ArrayList<>();
        private UUID _stupidID;

        GetStateCallback(UUID stupidID) {
            this._stupidID = stupidID;
            _instances.add(this);
        }

        @Override
        public void onDeterminedState(SiteNetworkState state) {
            _instances.remove(this);
            // The entry is removed right after counting down. A second call for the same ID finds
            // no entry and does nothing.
            if (_stupidCountDownMap.containsKey(_stupidID)) {
                _stupidCountDownMap.get(_stupidID).countDown();
                _stupidCountDownMap.remove(_stupidID);
            }
        }
    }

    /**
     * Holds one latch per pending download, keyed by a random ID. The callback removes its entry,
     * so only waits still in progress remain.
     */
    private static Map<UUID, CountDownLatch> _stupidCountDownMap = new ConcurrentHashMap<>();

    public interface ReferenceDownloadCallback {
        void onSuccess(File file);
        void onFailure(FailReason failReason, String details);
        void onProgress(FileTaskProgressReport progress);
    }

    public interface FileSendCallback {
        void onSuccess(Reference reference);
        void onFail(FailReason failReason, String details);
        void onProgress(FileTaskProgressReport progress);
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
     * Returns null without starting a task if the site has no logged-in user, after reporting
     * NOT_LOGGED_IN. Otherwise returns the given handle. The callback may be null throughout.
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
                Boolean result;
                UserInfo user = site.getCurrentUser();
                // The user is checked again because they may have logged out since the check
                // above.
                if (user == null) {
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }

                // Wait until the network state manager has determined the site's state
                UUID stupidID = UUID.randomUUID();
                // The latch must be registered before getState is called. A callback that fires at
                // once must find it, or the wait below would never be released.
                _stupidCountDownMap.put(stupidID, new CountDownLatch(1));

                site.getNetworkStateManager().getState(new GetStateCallback(stupidID));
                try {
                    Log.d("NetworkHelper", "downloadReferenceAndSave: latch encountered");
                    // If the callback already ran and removed the entry, there is nothing to wait
                    // for.
                    if (_stupidCountDownMap.containsKey(stupidID)) {
                        _stupidCountDownMap.get(stupidID).await();
                    }
                    Log.d("NetworkHelper", "downloadReferenceAndSave: latch released");
                } catch (InterruptedException exception) {
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " + exception.getMessage(), exception);
                }

                SiteNetworkStateManager stateManager = site.getNetworkStateManager();

                URL url;
                try {
                    // The endpoint is read after the wait, so it reflects the state just
                    // determined. The route is appended to it as is.
                    url = new URL(stateManager.getActiveEndpoint() + reference.getRoute());
                    Log.d("FileRoute", "File Route: " + reference.getRoute());
                } catch (MalformedURLException e) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + e.getMessage());
                    return false;
                }

                HttpURLConnection connection = null;
                String token = site.getCurrentUser().getToken();
                InputStream input = null;
                FileOutputStream outputStream;

                try {
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", token));
                    // A 5 second connect timeout, and a 60 second timeout for each read.
                    connection.setConnectTimeout(5 * 1000);
                    connection.setReadTimeout(60 * 1000);

                    input = connection.getInputStream();
                    // HttpURLConnection gives -1 when the length is unknown, so progress reports
                    // may carry a total of -1.
                    int totalBytes = connection.getContentLength();

                    Log.d("CHECKME", "TotalBytes: " + totalBytes);
                    publishProgress(new FileTaskProgressReport(0, totalBytes));

                    int bytesRead;
                    byte[] data = new byte[4096];

                    File cacheFile = getNewCacheFile();
                    // false truncates any existing content of the new cache file.
                    outputStream = new FileOutputStream(cacheFile, false);

                    while ((bytesRead = input.read(data)) > 0) {
                        // Cancellation is only seen between chunks, so a blocked read delays it by
                        // up to the read timeout.
                        if (isCancelled()) {
                            setVariables(null, FailReason.CANCELLED, "The task was cancelled.");
                            return false;
                        }
                        outputStream.write(data, 0, bytesRead);
                        // Progress is the file's size on disk. After three full 4096-byte chunks
                        // this reports 12288 of totalBytes.
                        publishProgress(new FileTaskProgressReport((int) cacheFile.length(), totalBytes));
                    }
                    // Success leaves the fail reason null.
                    setVariables(cacheFile, null, null);
                    result = true;
                } catch (IOException exception) {
                    // A null connection means openConnection itself failed, so there is no
                    // response code to read.
                    if (connection != null) {
                        try {
                            // getResponseCode can throw again. The catches below map those network
                            // errors to their own fail reasons.
                            int responseCode = connection.getResponseCode();
                            switch (responseCode) {
                                case 404:
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    break;
                                case 401:
                                    // A 401 only counts as NOT_AUTHORIZED when its JSON body's
                                    // Message contains this code. Any other 401, including a
                                    // non-JSON body, is reported as NOT_FOUND, which triggers a
                                    // state recheck and retry.
                                    String stringResponse = Common.getStringFromWebInputStream(connection.getErrorStream());
                                    try {
                                        JSONObject response = new JSONObject(stringResponse);
                                        if (response.has("Message") && !response.isNull("Message")) {
                                            String returnedMessage = response.getString("Message");
                                            if (returnedMessage.contains("05042004")) {
                                                setVariables(null, FailReason.NOT_AUTHORIZED, "User does not have authorization to use endpoint.");
                                                // Leaves the switch, skipping the NOT_FOUND fallback
                                                // below.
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
                            // Reports the original exception, not the one from getResponseCode.
                            Log.e("NetworkHelper", "What the hell; " + exception.getMessage(), exception);
                            setVariables(null, FailReason.OTHER, exception.getMessage());
                        }
                    } else {
                        setVariables(null, FailReason.OTHER, exception.getMessage());
                    }
                    result = false;
                } finally {
                    // Also runs on the cancelled return path inside the read loop.
                    if (connection != null) connection.disconnect();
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
                    // These reasons suggest the active endpoint may be unreachable. The state
                    // manager is told to check again before the next request.
                    if (_failReason == FailReason.UNKNOWN_HOST
                            || _failReason == FailReason.NOT_FOUND
                            || _failReason == FailReason.NO_NETWORK_CONNECTION
                            || _failReason == FailReason.TIMEOUT
                            || _failReason == FailReason.JSON_ERROR) {
                        site.getNetworkStateManager().setDoCheck(true);
                        if (handle.getCallback() != null && doRetry) {
                            // The retry passes false, so at most one retry follows the first
                            // attempt. It is only made when a callback is present to receive the
                            // result.
                            downloadReferenceAndSave(reference, handle, false);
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
        showActivityViewSpinner();
        // onPostExecute runs on the main thread after this method returns, so the task is set and
        // registered before unregisterTask can run.
        handle.setTask(task);
        handle.registerTask();
        return handle;
    }

    /**
     * Retries once by default.
     */
    public static TaskHandle<FileSendCallback> sendFileToSite(final Site site, final String urlFragment, final Uri fileUri, final FileSendCallback callback) {
        return sendFileToSite(site, urlFragment, fileUri, callback, true);
    }

    /**
     * Wraps the callback in a new handle for the task.
     */
    public static TaskHandle<FileSendCallback> sendFileToSite(final Site site, final String urlFragment, final Uri fileUri, final FileSendCallback callback, final boolean doRetry) {
        TaskHandle<FileSendCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        return sendFileToSite(site, urlFragment, fileUri, handle, doRetry);
    }
}
