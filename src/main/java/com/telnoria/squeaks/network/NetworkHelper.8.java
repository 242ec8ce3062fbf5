package com.telnoria.squeaks.network;
import android.os.AsyncTask;
import android.util.Log;
import com.telnoria.squeaks.data.model.Reference;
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

/**
 * Downloads a reference's file over HTTP into the downloads folder on an AsyncTask, and reports
 * progress and the outcome through the handle's callback.
 */
public class NetworkHelper {
    // Latches that block a download until the site's network state has been determined, keyed by request id.
    private static Map<UUID, CountDownLatch> _stupidCountDownMap = new ConcurrentHashMap<>();

    public enum FailReason{
        NO_NETWORK_CONNECTION,
        NOT_FOUND,
        UNKNOWN_HOST,
        NOT_LOGGED_IN,
        NOT_AUTHORIZED,
        MALFORMED_URL, TIMEOUT, OTHER, SERVER_ERROR, JSON_ERROR, CANCELLED, CONFLICT, CONNECT_ERROR, REFUSED
    }

    public interface ReferenceDownloadCallback{
        void onProgress(FileTaskProgressReport progressReport);
        void onSuccess(File downloadedFile);
        void onFailure(FailReason reason, String details);
    }

    /**
     * Each instance stays in the static _instances list from construction until onDeterminedState
     * runs, so it remains reachable while the state check is pending.
     */
    private static class GetStateCallback implements SiteNetworkStateManager.GetStateCallback{
        private static final List<GetStateCallback> _instances = new ArrayList<>();
        GetStateCallback(UUID stupidID){
            _stupidID = stupidID;
            _instances.add(this);
        }

        private UUID _stupidID;
        @Override
        public void onDeterminedState(SiteNetworkState state) {
            _instances.remove(this);
            // Only the first call for a request finds the latch. The entry is then removed, so a
            // repeated call does nothing.
            if(_stupidCountDownMap.containsKey(_stupidID)){
                CountDownLatch latch = _stupidCountDownMap.get(_stupidID);
                latch.countDown();
                _stupidCountDownMap.remove(_stupidID);
            }
        }
    }

    /**
     * Returns null when the site has no login, after reporting NOT_LOGGED_IN synchronously.
     * Otherwise it returns the same handle, now bound to the started task. doRetry permits at most
     * one automatic rerun, because the rerun passes false.
     */
    public static TaskHandle<ReferenceDownloadCallback> downloadReferenceAndSave(final Reference reference,
                                                                                 final TaskHandle<ReferenceDownloadCallback> handle, final boolean doRetry){
        final Site site = reference.getSite();



        if(!site.isLoggedIn()){
            if(handle.getCallback() != null)
                handle.getCallback().onFailure(FailReason.NOT_LOGGED_IN, "There is no user logged into the site.");

            return null;
        }

        AsyncTask<Void, FileTaskProgressReport, Boolean> task = new AsyncTask<Void, FileTaskProgressReport, Boolean>() {

            private File _file;
            private FailReason _failReason;
            private String _failDetails;

            private void setVariables(File file, FailReason reason, String details){
                _file = file;
                _failDetails = details;
                _failReason = reason;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                if(site.getCurrentUser() == null){
                    setVariables(null, FailReason.NOT_LOGGED_IN, "User was not logged in.");
                    return false;
                }

                // Blocks this background thread until the site's network state is known, so
                // getActiveEndpoint below reflects that check.
                final UUID requestId = UUID.randomUUID();
                _stupidCountDownMap.put(requestId, new CountDownLatch(1));
                site.getNetworkStateManager().getState(new GetStateCallback(requestId));
                try{
                    Log.d("NetworkHelper", "downloadReferenceAndSave: latch encountered");
                    // If the state was determined before this line, the callback has already
                    // removed the entry and the wait is skipped.
                    if(_stupidCountDownMap.containsKey(requestId))
                        _stupidCountDownMap.get(requestId).await();

                    Log.d("NetworkHelper", "downloadReferenceAndSave: latch released");

                }catch (InterruptedException ex){
                    Log.e("Network Helper", "An error occurred where a network state check task was interrupted: " + ex.getMessage(), ex);
                }

                URL endpoint;
                try{
                    endpoint = new URL(site.getNetworkStateManager().getActiveEndpoint() + reference.getRoute());
                    Log.d("FileRoute", "File Route: " + reference.getRoute());
                }catch(MalformedURLException ex){
                    setVariables(null, FailReason.MALFORMED_URL, "The URL was malformed; extended: " + ex.getMessage());

                    return false;
                }


                final String token = site.getCurrentUser().getToken();
                HttpURLConnection connection = null;
                InputStream is = null;
                FileOutputStream fos = null;

                try{
                    connection = (HttpURLConnection) endpoint.openConnection();
                    connection.setRequestProperty("Authorization", String.format("SQUEAKS-01 %s", token));
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(60000);

                    is = connection.getInputStream();
                    // This is -1 when the server sends no length, and that value is passed through
                    // as the total in every progress report.
                    int totalBytes = connection.getContentLength();
                    Log.d("CHECKME" , "TotalBytes: " + totalBytes);

                    publishProgress(new FileTaskProgressReport(0, totalBytes));

                    int bytesRead;
                    byte[] buffer = new byte[4096];
                    // The name comes from the reference, so the resolved path is checked against
                    // the folder before anything is written. An IOException from canonicalizing
                    // goes to the catch below as a general failure.
                    File requestedFile = new File(getDownloadsFolderPath(), reference.getName());
                    if(!isInsideFolder(new File(getDownloadsFolderPath(), "."), requestedFile)){
                        setVariables(null, FailReason.OTHER, "The file name '" + reference.getName() + "' is not valid.");
                        return false;
                    }
                    File file = getNonConflictingFile(requestedFile);
                    fos = new FileOutputStream(file, false);

                    while((bytesRead = is.read(buffer)) > 0){
                        if(isCancelled()){
                            setVariables(null, FailReason.CANCELLED, "The task was cancelled.");
                            return false;
                        }

                        fos.write(buffer, 0, bytesRead);
                        // Progress is the number of bytes on disk so far. For example, it is 8192
                        // after two full 4096-byte chunks.
                        publishProgress(new FileTaskProgressReport((int) file.length(), totalBytes));
                    }

                    setVariables(file, null, null);

                    return true;
                }catch (IOException ex){
                    if(connection != null){
                        try{
                            // getResponseCode can fail by itself on a dead connection. The catches
                            // below map those failures to TIMEOUT, UNKNOWN_HOST and CONNECT_ERROR.
                            switch (connection.getResponseCode()) {
                                case 401:
                                    String errorStr = Common.getStringFromWebInputStream(connection.getErrorStream());

                                    boolean isNotAuthorized = false;

                                    try {
                                        JSONObject jsonObject = new JSONObject(errorStr);
                                        if (jsonObject.has("Message") && !jsonObject.isNull("Message") && jsonObject.getString("Message").contains("05042004")) {
                                            isNotAuthorized = true;
                                        }
                                    } catch (JSONException ex1) {
                                        Log.e("NetworkHelper", "Server returned an illegitimate \"Not Authorized\" code; likely due to the fact the server is down.");
                                    }

                                    if(isNotAuthorized){
                                        setVariables(null, FailReason.NOT_AUTHORIZED, "User does not have authorization to use endpoint.");
                                    }else{
                                        setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + endpoint.toString() + "' was not found.");
                                    }
                                    break;
                                case 404:
                                    setVariables(null, FailReason.NOT_FOUND, "Endpoint at '" + endpoint.toString() + "' was not found.");
                                    break;
                                case 500:
                                    setVariables(null, FailReason.SERVER_ERROR, "The server suffered an internal error.");
                                    break;
                                default:
                                    setVariables(null, FailReason.OTHER, Common.getStringFromWebInputStream(connection.getErrorStream()));
                            }
                        }catch(SocketTimeoutException exTimeOut){
                            Log.e("NetworkHelper", "DownloadReferenceAndSave: Connection timeout.");
                            setVariables(null, FailReason.TIMEOUT, "Connection timeout.");

                        }catch (UnknownHostException exUnknownHost){
                            Log.e("NetworkHelper", "DownloadReferenceAndSave: Unknown host.");
                            setVariables(null, FailReason.UNKNOWN_HOST, "Unknown host.");

                        }catch (ConnectException exCE){
                            Log.e("NetworkHelper", "DownloadReferenceAndSave: A connection exception occurred: " + exCE.getMessage(), exCE);
                            setVariables(null, FailReason.CONNECT_ERROR, exCE.getMessage());

                        }catch (IOException ioEx){
                            Log.e("NetworkHelper", "What the hell; " + ex.getMessage(), ex);
                            setVariables(null, FailReason.OTHER, ex.getMessage());
                        }
                    }else{
                        setVariables(null, FailReason.OTHER, ex.getMessage());

                    }

                    return false;
                }finally {
                    if (connection != null){
                        connection.disconnect();
                    }

                    if(is != null){
                        try{
                            is.close();
                        }catch (IOException ex){
                            Log.e("NetworkHelper", ex.getMessage(), ex);
                        }
                    }

                    if(fos != null){
                        try{
                            fos.close();
                        }catch (IOException ex){
                            Log.e("NetworkHelper", ex.getMessage(), ex);
                        }
                    }
                }
            }

            @Override
            protected void onProgressUpdate(FileTaskProgressReport... values) {
                super.onProgressUpdate(values);

                if(values != null && values.length > 0){
                    if(handle.getCallback() != null)
                        handle.getCallback().onProgress(values[0]);
                }
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);

                // onPostExecute is posted to the main thread, so it runs after the enclosing
                // method has finished registerTask. Unregistering always comes before the
                // callback.
                handle.unregisterTask();

                hideActivityViewSpinner();

                if(aBoolean){
                    if (handle.getCallback() != null)
                        handle.getCallback().onSuccess(_file);
                } else {
                    // These reasons point to a stale or unreachable endpoint. The state manager is
                    // told to re-check, and the download is rerun once with retry disabled. The
                    // retry happens only when a callback is set.
                    if(_failReason == FailReason.UNKNOWN_HOST || _failReason == FailReason.NOT_FOUND || _failReason == FailReason.NO_NETWORK_CONNECTION || _failReason == FailReason.TIMEOUT || _failReason == FailReason.JSON_ERROR) {
                        site.getNetworkStateManager().setDoCheck(true);

                        if (handle.getCallback() != null && doRetry) {
                            // The rerun reuses the same handle, so its callback receives the final
                            // outcome, including NOT_LOGGED_IN if the login has gone by then.
                            downloadReferenceAndSave(reference, handle, false);
                        } else {
                            if (handle.getCallback() != null)
                                handle.getCallback().onFailure(_failReason, _failDetails);
                        }
                    }else{
                        if(handle.getCallback() != null)
                            handle.getCallback().onFailure(_failReason, _failDetails);
                    }
                }
            }
        };

        task.execute();
        showActivityViewSpinner();

        handle.setTask(task);

        handle.registerTask();

        return handle;
    }

    /**
     * Canonical paths resolve ".." and symbolic links, so a name like "../x" fails the check.
     * Appending the separator keeps a sibling such as "/data/downloads2/x" from matching the base
     * "/data/downloads".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String basePath = folder.getCanonicalPath();
        if(!basePath.endsWith(File.separator))
            basePath = basePath + File.separator;
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Same as the three-argument form, with one retry allowed.
     */
    public static TaskHandle<ReferenceDownloadCallback> downloadReferenceAndSaveToCache(final Reference reference,
                                                                                        final ReferenceDownloadCallback callback){
        return downloadReferenceAndSaveToCache(reference, callback, true);
    }

    public static TaskHandle<ReferenceDownloadCallback> downloadReferenceAndSaveToCache(final Reference reference,
                                                                                        final ReferenceDownloadCallback callback, final boolean doRetry){
        // Wraps the callback in a new handle so the caller can track and cancel the task.
        TaskHandle<ReferenceDownloadCallback> handle = new TaskHandle<>();
        handle.setCallback(callback);
        return downloadReferenceAndSaveToCache(reference, handle, doRetry);
    }

}
