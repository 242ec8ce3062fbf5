package com.telnoria.squeaks.network;
import android.os.AsyncTask;
import android.util.Log;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.utility.Common;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkHelper {

    /*============================================================================
    / Declarations
    /===========================================================================*/

    /**
     * Reasons for callback failure.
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

    /*============================================================================
     / Public methods
     /===========================================================================*/

    /**
     * Download a file from an arbitrary URL.
     *
     * @param url      The URL of the file.
     * @param callback Called with progress reports and when the download ends.
     * @return The handle of the started task, or null if there is no network connection.
     */
    public static TaskHandle<FileGetCallback> getFileFromExternal(final URL url, final FileGetCallback callback) {

        final TaskHandle<FileGetCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);

        // On no connection, the callback fails synchronously on the caller's thread, and no handle
        // is returned to cancel or track.
        if (GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.NONE) {
            if (handle.getCallback() != null) {
                handle.getCallback().onFail(FailReason.NO_NETWORK_CONNECTION, "No network connection was found.");
            }
            return null;
        }

        AsyncTask<Void, FileTaskProgressReport, Boolean> task = new AsyncTask<Void, FileTaskProgressReport, Boolean>() {

            // These are written on the background thread and read in onPostExecute. AsyncTask
            // makes results from doInBackground visible on the main thread.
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

                // The whole file is buffered in memory before onSuccess receives it.
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                HttpURLConnection connection = null;
                InputStream inputStream = null;

                try {
                    connection = (HttpURLConnection) url.openConnection();
                    // The read timeout applies to each blocking read, not to the whole download. A
                    // slow file that keeps sending data never times out.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(60000);
                    inputStream = connection.getInputStream();

                    // This is -1 when the server sends no length, so progress reports may carry a
                    // total of -1.
                    int contentLength = connection.getContentLength();
                    publishProgress(new FileTaskProgressReport(0, contentLength));

                    byte[] buffer = new byte[4096];
                    int read;
                    // read() returns -1 at end of stream. With a non-empty buffer it never returns
                    // 0, so the loop ends only at end of stream.
                    while ((read = inputStream.read(buffer)) > 0) {
                        // Cancellation is checked only after each chunk arrives, so a blocked read
                        // delays it by up to the read timeout. A cancelled AsyncTask calls
                        // onCancelled instead of onPostExecute, so the values set here never reach
                        // the callback.
                        if (isCancelled()) {
                            setVariables(null, FailReason.CANCELLED, "The task was cancelled.");
                            return false;
                        }
                        outputStream.write(buffer, 0, read);
                        publishProgress(new FileTaskProgressReport(outputStream.size(), contentLength));
                    }

                    // On success the reason and details stay null. They are only read when
                    // isSuccess is false.
                    setVariables(outputStream.toByteArray(), null, null);
                    return true;
                } catch (IOException e) {
                    try {
                        if (connection == null) {
                            setVariables(null, FailReason.OTHER, e.getMessage());
                            return false;
                        }

                        // A connect or read failure thrown while fetching the response code is
                        // caught by the handlers below, which map it to TIMEOUT, UNKNOWN_HOST or
                        // CONNECT_ERROR. The outer IOException only reaches these codes when a
                        // status is available.
                        switch (connection.getResponseCode()) {
                            // The case has no break, so a 401 whose body is not JSON, or whose
                            // Message lacks the marker, goes on to the 404 branch.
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
                    // This runs after every return above, including the error branches that still
                    // read the error stream.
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

                // The task is unregistered and the spinner hidden before the callback runs, so a
                // callback that starts another download sees a clean state.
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

                // Several reports can arrive in one call, but only the first is forwarded to the
                // callback.
                if (values != null && values.length != 0 && handle.getCallback() != null) {
                    handle.getCallback().onProgress(values[0]);
                }
            }
        };

        // execute() and onPostExecute both run on the main thread, and onPostExecute cannot run
        // before this method returns. registerTask therefore always happens before unregisterTask.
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
        // Retrying is enabled by default.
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
        TaskHandle<FileGetCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        return getFileFromSite(site, urlFragment, handle, needsAuth, doRetry);
    }
}
