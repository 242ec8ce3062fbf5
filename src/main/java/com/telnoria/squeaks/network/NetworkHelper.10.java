package com.telnoria.squeaks.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.message.ServerResponse;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.SiteNetworkState;
import com.telnoria.squeaks.data.model.site.SiteNetworkStateManager;
import com.telnoria.squeaks.utility.Common;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
     * This map holds one latch per pending state check. The worker thread adds and awaits entries
     * while the state callback counts down and removes them, so the map must be concurrent.
     */
    private static Map<UUID, CountDownLatch> _stupidCountDownMap = new ConcurrentHashMap<UUID, CountDownLatch>();

    private static class GetStateCallback implements SiteNetworkStateManager.GetStateCallback{

        private UUID _stupidID;

        /**
         * This static list keeps each pending callback reachable until its state arrives. The
         * callback then removes itself.
         */
        private static final List<GetStateCallback> _instances = new ArrayList<GetStateCallback>();

        GetStateCallback(UUID stupidID){
            _stupidID = stupidID;
            _instances.add(this);
        }

        @Override
        public void onDeterminedState(SiteNetworkState state) {
            _instances.remove(this);
            if (_stupidCountDownMap.containsKey(_stupidID)) {
                _stupidCountDownMap.get(_stupidID).countDown();
                _stupidCountDownMap.remove(_stupidID);
            }
        }
    }

    public enum FailReason{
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
     * onSuccess, onProgress and the task's onFail run on the main thread. Only the not-logged-in
     * onFail runs on the thread that called sendFileToSite.
     */
    public interface FileSendCallback{
        void onSuccess(Reference reference);

        void onProgress(FileTaskProgressReport progressReport);

        void onFail(FailReason reason, String details);
    }

    /**
     * 1024 * 1024 = 1,048,576 bytes per read.
     */
    private static final int CHUNK_SIZE = 1024 * 1024;

    public static TaskHandle<FileSendCallback> sendFileToSite(final Site site, final String uriExtension, final Uri fileToSendUri, final TaskHandle<FileSendCallback> fileSendCallbackHandle, final boolean shouldRetry) {
        // Without a login, the callback fails at once on the calling thread and null is returned
        // instead of the handle.
        if (!site.isLoggedIn()) {
            if (fileSendCallbackHandle.getCallback() != null) {
                fileSendCallbackHandle.getCallback().onFail(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");
            }
            return null;
        }

        AsyncTask<Void, FileTaskProgressReport, Boolean> asyncTask = new AsyncTask<Void, FileTaskProgressReport, Boolean>() {

            private Reference _reference;
            private FailReason _failReason;
            private String _failDetails;

            // These fields are written on the worker thread and read in onPostExecute on the main
            // thread after doInBackground has returned.
            private void setVariables(Reference reference, FailReason failReason, String failDetails){
                _reference = reference;
                _failDetails = failDetails;
                _failReason = failReason;
            }

            @Override
            protected Boolean doInBackground(Void... params) {

                // The user can still be missing once the task runs, so this check is repeated
                // here.
                if (site.getCurrentUser() == null){
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }

                //use a stupid countdown latch to try to deal with getting the current state.
                final UUID stupidID = UUID.randomUUID();
                // The latch is stored before getState is called, so a callback that fires at once
                // still finds its entry and counts it down.
                _stupidCountDownMap.put(stupidID, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(stupidID));
                try {
                    Log.d("NetworkHelper", "sendFileToSite: latch encountered");
                    // The callback removes the entry after counting down, so a missing entry means
                    // the state is already known and there is nothing to wait for.
                    if (_stupidCountDownMap.containsKey(stupidID)) {
                        _stupidCountDownMap.get(stupidID).await();
                    }
                    Log.d("NetworkHelper", "sendFileToSite: latch released");
                } catch (InterruptedException e) {
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " + e.getMessage(), e);
                }

                // This line is also reached when the wait was interrupted. The state read here is
                // whatever the manager holds at that moment.
                if (site.getNetworkStateManager().getState() == SiteNetworkState.NONE){
                    setVariables(null, FailReason.NO_NETWORK_CONNECTION, "No connection to the site was available.");
                    return false;
                }

                URL url = null;
                try {
                    // The extension is appended to the endpoint as-is, so it must carry its own
                    // leading separator.
                    url = new URL(site.getNetworkStateManager().getActiveEndpoint() + uriExtension);
                }
                catch (MalformedURLException e) {
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + e.getMessage());
                    return false;
                }

                HttpURLConnection connection = null;
                String boundary = "--squeak_Boundary";
                InputStream fileInputStream;
                String mimeType;
                String displayFileName;

                try {
                    // The scheme check ignores case. Content URIs go through the ContentResolver,
                    // and any other URI is treated as a local file path.
                    boolean fromContentProvider = fileToSendUri.toString().toLowerCase().startsWith("content://");
                    if (fromContentProvider) {
                        mimeType = SqueaksApplication.getApplicationInstance().getContentResolver().getType(fileToSendUri);
                    }
                    else{
                        mimeType = Common.getMimeType(fileToSendUri.toString());
                    }
                    displayFileName = Common.getUriDisplayName(fileToSendUri);
                    if (fromContentProvider) {
                        fileInputStream = SqueaksApplication.getApplicationInstance().getContentResolver().openInputStream(fileToSendUri);
                    }
                    else{
                        File fileToSend = new File(fileToSendUri.getPath());
                        fileInputStream = new FileInputStream(fileToSend);
                    }
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    connection.setDoOutput(true);
                    // Chunked streaming sends the body as it is written rather than buffering the
                    // whole file first.
                    connection.setChunkedStreamingMode(1024 * 1024);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", site.getCurrentUser().getToken()));
                    connection.setRequestProperty("Connection","keep-alive");
                    connection.setRequestProperty("Cache-Control", "no-cache");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
                    // The connect timeout is 5 s and the read timeout is 60 s. A read that stalls
                    // longer ends as TIMEOUT.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(1000 * 60);
                    // The output stream is not opened yet, so a cancellation here sends nothing.
                    // The input stream is closed by hand because the finally below is not reached
                    // yet.
                    if (isCancelled()){
                        fileInputStream.close();
                        setVariables(null, FailReason.CANCELLED, "Task was cancelled.");
                        return false;
                    }

                    DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());

                    // The header declares the boundary "--squeak_Boundary", and every delimiter
                    // line adds another "--" in front. The opening line is therefore
                    // "----squeak_Boundary", and the closing one is "----squeak_Boundary--".
                    dataOutputStream.writeBytes("--" + boundary + "\r\n");

                    dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + displayFileName + "\""
                            + "\r\n" + "Content-Type: " + mimeType + "\r\n");
                    // The blank line ends the part headers, and the raw file bytes start right
                    // after it.
                    dataOutputStream.writeBytes("\r\n");//initial line break

                    int bytesAvailable = fileInputStream.available();
                    // The buffer is sized once from the first available() count and capped at
                    // CHUNK_SIZE. The loop stops when a read returns 0 or -1, which includes the
                    // case where available() reports 0 and bufferSize becomes 0.
                    int bufferSize = Math.min(bytesAvailable, CHUNK_SIZE); //stop at 1 MB
                    byte[] buffer = new byte[bufferSize];
                    int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    int totalBytesWritten = 0;
                    try {
                        while (bytesRead > 0 && !isCancelled()) {
                            if (isCancelled()){
                                setVariables(null, FailReason.CANCELLED, "Task was cancelled.");
                                return false;
                            }
                            try {
                                //write out the buffer to the output stream.
                                dataOutputStream.write(buffer, 0, bufferSize);
                            }
                            catch (OutOfMemoryError e) {
                                setVariables(null, FailReason.OTHER, "Out of memory");
                                Log.e("NetworkHelper", "Out of memory: " + e.getMessage(), e);
                                return false;
                            }
                            totalBytesWritten += bufferSize;
                            // The total is the file length cast to int, and it is read again on
                            // every chunk.
                            publishProgress(new FileTaskProgressReport(totalBytesWritten, (int) Common.getUriFileLength(fileToSendUri)));
                            bytesAvailable = fileInputStream.available();
                            bufferSize = Math.min(bytesAvailable, CHUNK_SIZE);
                            bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                        }
                    }
                    catch (Exception exception){
                        setVariables(null, FailReason.OTHER, exception.getMessage());
                        Log.e("NetworkHelper", "An error occurred while attempting to write out file to network:: " + exception.getMessage(), exception);
                        return false;
                    }
                    finally {
                        fileInputStream.close();
                    }




                    // This CRLF ends the file bytes before the closing delimiter. Without it, the
                    // delimiter would run into the part body.
                    dataOutputStream.writeBytes("\r\n"); //finish off the input.
                    dataOutputStream.writeBytes("--" + boundary + "--" + "\r\n");

                    dataOutputStream.flush();
                    dataOutputStream.close();


                    // Reading the response sends the request. A non-success status throws an
                    // IOException, which is mapped to a FailReason below.
                    ServerResponse serverResponse = new ServerResponse(connection.getInputStream());
                    setVariables(new Reference(site, serverResponse.getResultAsJSONObject()), null, null);
                    return true;
                }
                catch (IOException ioException) {
                    // connection is still null when opening the file failed, so that error becomes
                    // OTHER with the exception message. getResponseCode can itself throw the
                    // timeout, host and connect exceptions handled at the end.
                    try {
                        if (connection != null){
                            int responseCode = connection.getResponseCode();
                            switch (responseCode){
                                case HttpURLConnection.HTTP_UNAUTHORIZED: { //for unauthorized, try to extract more specifics from data
                                    String jsonResponse = Common.getStringFromWebInputStream(connection.getErrorStream());
                                    boolean couldSetErrorToUserNotAuthorized = false;
                                    try {
                                        JSONObject errorJsonObject = new JSONObject(jsonResponse);
                                        if (errorJsonObject.has("Message") && !errorJsonObject.isNull("Message")) {
                                            String errorMessage = errorJsonObject.getString("Message");
                                            // Only a 401 whose Message contains this code becomes
                                            // NOT_AUTHORIZED.
                                            if (errorMessage.contains("05042004")) { //we don't have permissions.
                                                couldSetErrorToUserNotAuthorized = true;
                                                setVariables(null, FailReason.NOT_AUTHORIZED,
                                                        "User does not have authorization to use endpoint.");
                                            }
                                        }
                                    }
                                    catch (JSONException exp){
                                        Log.e("NetworkHelper", "Server returned an illegitimate \"Not Authorized\" code; likely due to the fact the server is down.");
                                    }
                                    // A 401 with an unreadable or different body is reported as
                                    // NOT_FOUND, which sends it down the recheck-and-retry path in
                                    // onPostExecute.
                                    if (!couldSetErrorToUserNotAuthorized){
                                        setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    }
                                    break;
                                }
                                case HttpURLConnection.HTTP_NOT_FOUND:
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + url.toString() + "' was not found.");
                                    break;
                                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                                    setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                    break;
                                default:
                                    setVariables(null, FailReason.OTHER, Common.getStringFromWebInputStream(connection.getErrorStream()));
                                    break;
                            }
                        }
                        else {
                            setVariables(null, FailReason.OTHER, ioException.getMessage());
                        }
                    }
                    catch (SocketTimeoutException exp) {
                        Log.e("NetworkHelper", "SendFileToSite: Connection timeout.");
                        setVariables(null, FailReason.TIMEOUT, "Connection timeout.");
                    }
                    catch (UnknownHostException expt) {
                        Log.e("NetworkHelper", "SendFileToSite: Unknown host.");
                        setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");
                    }
                    catch (ConnectException e){
                        Log.e("NetworkHelper", "SendFileToSite: A connection exception occurred: " + e.getMessage(), e);
                        setVariables(null, FailReason.CONNECT_ERROR, e.getMessage());
                    }
                    catch (IOException expt) {
                        Log.e("NetworkHelper", "What the hell; " + expt.getMessage(), expt);
                        setVariables(null, FailReason.OTHER, expt.getMessage());
                    }
                }
                finally {
                    // The connection is released on every path, success or failure.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                // This line is reached only after the IOException handling has set a reason.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                // The task is unregistered before a possible retry, which registers the same
                // handle again.
                fileSendCallbackHandle.unregisterTask();
                // Each attempt shows the spinner once on start and hides it once here, including
                // before a retry shows it again.
                hideActivityViewSpinner();
                if (result){
                    if (fileSendCallbackHandle.getCallback() != null) {
                        fileSendCallbackHandle.getCallback().onSuccess(_reference);
                    }
                }
                else{
                    // These reasons count as connectivity problems. The manager is flagged to
                    // check the network again, and one retry runs with shouldRetry false, so there
                    // are at most two attempts.
                    boolean notOnline = _failReason == FailReason.UNKNOWN_HOST || _failReason == FailReason.NOT_FOUND || _failReason == FailReason.NO_NETWORK_CONNECTION || _failReason == FailReason.TIMEOUT || _failReason == FailReason.JSON_ERROR;
                    if (notOnline){
                        site.getNetworkStateManager().setDoCheck(true);
                        // The retry reuses the same handle. The callback hears only the outcome of
                        // the last attempt, and no retry happens without a callback.
                        if (fileSendCallbackHandle.getCallback() != null && shouldRetry) { //try again, without a further retry.
                            sendFileToSite(site, uriExtension, fileToSendUri, fileSendCallbackHandle, false);
                        }
                        else{
                            if (fileSendCallbackHandle.getCallback() != null) {
                                fileSendCallbackHandle.getCallback().onFail(_failReason, _failDetails);
                            }
                        }
                    }
                    else {
                        if (fileSendCallbackHandle.getCallback() != null) {
                            fileSendCallbackHandle.getCallback().onFail(_failReason, _failDetails);
                        }
                    }

                }
            }

            @Override
            protected void onProgressUpdate(FileTaskProgressReport... values) {
                super.onProgressUpdate(values);
                if (fileSendCallbackHandle.getCallback() != null) {
                    if (values != null && values.length > 0) {
                        fileSendCallbackHandle.getCallback().onProgress(values[0]);
                    }
                }
            }

        };
        // execute must run on the main thread, and onPostExecute is posted there later. setTask
        // and registerTask therefore finish before the matching unregisterTask.
        asyncTask.execute();
        showActivityViewSpinner();
        fileSendCallbackHandle.setTask(asyncTask);
        fileSendCallbackHandle.registerTask();
        return fileSendCallbackHandle;
    }
}
