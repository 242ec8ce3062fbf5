package com.telnoria.squeaks.network;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.model.Reference;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.SiteNetworkState;
import com.telnoria.squeaks.data.model.site.SiteNetworkStateManager;
import com.telnoria.squeaks.utility.Common;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkHelper {
    /**
     * Latches are keyed by request ID. An entry is removed after its first countdown, so a latch
     * with a count above one is never released through this map.
     */
    private static Map<UUID, CountDownLatch> _stupidCountDownMap = new ConcurrentHashMap<>();

    /**
     * This method is called to determine a {@link SiteNetworkState} between a device and a site.
     * It sends a request to the local endpoint of the site and, failing that, to the remote endpoint
     * to verify whether a connection can be established.
     * @param site      Site object to check endpoints for.
     * @param callback  Callback made when a state is determined.
     * @param timeout   Connect timeout for each request.
     * @param endOnCallingThread    Make the onCheck callback on the calling thread if set to true and executes the task using an AsyncTask.
     */
    public static void checkSiteNetworkState(
            final Site site, final StateCheckCallback callback, final int timeout, boolean endOnCallingThread) {
        // These early exits call back synchronously on the calling thread, whatever
        // endOnCallingThread says.
        if(site == null) {
            callback.onCheckEnd(SiteNetworkState.NONE);
            return;
        }
        if(GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.NONE) {
            callback.onCheckEnd(SiteNetworkState.NONE);
            return;
        }
        //Depending where the callback should be returned on, execute over different methods.
        if(endOnCallingThread) {
            //callback on calling thread
            new AsyncTask<Void, Void, SiteNetworkState>() {
                @Override
                protected SiteNetworkState doInBackground(Void... params) {
                    // The global state is read again on the background thread, so it may differ
                    // from the check above. MOBILE and NETWORKED follow the same order: local
                    // first, then remote only if local fails. The worst case is therefore two
                    // connect timeouts.
                    if (GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.MOBILE) {
                        if (checkConnection(site.getLocalEndpoint(), timeout)) {
                            return  SiteNetworkState.LOCAL;
                        } else if (!site.getRemoteEndpoint().toString().contains("ig-null-m")
                                && checkConnection(site.getRemoteEndpoint(), timeout)) {
                            return  SiteNetworkState.REMOTE;
                        } else {
                            return  SiteNetworkState.NONE;

                        }
                    } else if (GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.NETWORKED) {
                        if (checkConnection(site.getLocalEndpoint(), timeout)) {
                            return  SiteNetworkState.LOCAL;
                        } else if (!site.getRemoteEndpoint().toString().contains("ig-null-m")
                                && checkConnection(site.getRemoteEndpoint(), timeout)) {
                            return  SiteNetworkState.REMOTE;
                        } else {
                            return  SiteNetworkState.NONE;
                        }
                    } else {
                        return  SiteNetworkState.NONE;
                    }
                }

                @Override
                protected void onPostExecute(SiteNetworkState state) {
                    super.onPostExecute(state);
                    if (callback != null) {
                        callback.onCheckEnd(state);
                        Log.d("NetworkHelper", "checkSiteNetworkState: callback made");
                    } else {
                        Log.d("NetworkHelper", "checkSiteNetworkState: callback reference died");
                    }
                }
            }.execute();
        } else {
            //callback on background thread
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.MOBILE) {
                        if (checkConnection(site.getLocalEndpoint(), timeout)) {
                            callback.onCheckEnd(SiteNetworkState.LOCAL);
                        } else if (!site.getRemoteEndpoint().toString().contains("ig-null-m")
                                && checkConnection(site.getRemoteEndpoint(), timeout)) {
                            callback.onCheckEnd(SiteNetworkState.REMOTE);
                        } else {
                            callback.onCheckEnd(SiteNetworkState.NONE);
                        }
                    } else if (GlobalNetwork.INSTANCE.getState() == GlobalNetwork.State.NETWORKED) {
                        if (checkConnection(site.getLocalEndpoint(), timeout)) {
                            callback.onCheckEnd(SiteNetworkState.LOCAL);
                        } else if (!site.getRemoteEndpoint().toString().contains("ig-null-m")
                                && checkConnection(site.getRemoteEndpoint(), timeout)) {
                            callback.onCheckEnd(SiteNetworkState.REMOTE);
                        } else {
                            callback.onCheckEnd(SiteNetworkState.NONE);
                        }
                    } else {
                        callback.onCheckEnd(SiteNetworkState.NONE);
                    }
                }
            };
            // In this branch onCheckEnd runs on this new thread, not on the caller's thread, so UI
            // work in the callback must be posted elsewhere.
            new Thread(r).start();
        }
    }

    private static boolean checkConnection(URL endpoint, int timeout) {
        HttpURLConnection conn = null;
        boolean success;
        try {
            URL url = new URL(endpoint.toString() + "/about/version");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(timeout);
            conn.connect();
            success = conn.getResponseCode() == 200;
        } catch (IOException ex) {
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return success;
    }

    /**
     * Callback made when the network state of a site has been determined.
     */
    public interface StateCheckCallback {
        void onCheckEnd(SiteNetworkState siteNetworkState);
    }

    /**
     * Implementation of {@link SiteNetworkStateManager.GetStateCallback} that keeps itself in a static list
     * until a state is determined, then removes itself and counts down the latch registered for its ID.
     */
    private static class GetStateCallback implements SiteNetworkStateManager.GetStateCallback {
        /**
         * Strong references keep pending callbacks reachable until onDeterminedState runs.
         */
        private static final List<GetStateCallback> _instances = new ArrayList<>();
        private UUID _stupidID;

        GetStateCallback(UUID stupidID) {
            _stupidID = stupidID;
            _instances.add(this);
        }
        @Override
        public void onDeterminedState(SiteNetworkState siteNetworkState) {
            _instances.remove(this);
            // A second determination for the same ID finds no entry and does nothing.
            if (_stupidCountDownMap.containsKey(_stupidID)) {
                // Get the countdown object for this ID...
                CountDownLatch countDown = _stupidCountDownMap.get(_stupidID);
                // ...shave a tick off the clock for the determined state
                countDown.countDown();
                // Done. Let's remove it from the map.
                _stupidCountDownMap.remove(_stupidID);
            }
        }
    }

    /**
     * Convenience method for generating a unique file object from within the Downloads directory.
     */
    private static File getNonConflictingFile(File target) {
        if (target.exists()) {
            // We've got a filename conflict, so we must modify the filename and try again.
            String patternStr = "(?s)\\(([0-9]+)\\)(?!.*?\\([0-9]+\\))";
            Pattern pattern = Pattern.compile(patternStr);
            String orig = target.getName();
            Matcher matcher = pattern.matcher(orig);
            File newTarget = null;
            String fileName = null;
            // See if we already have a (number) suffix.
            while (matcher.find()) {
                // We do, so increment that number rather than create a new pattern.
                fileName = orig.replaceFirst(patternStr, "(" + (Integer.parseInt(matcher.group(1)) + 1) + ")");
            }
            if (fileName == null) {
                // We don't, so let's create one.
                int dotIndex = orig.lastIndexOf('.');
                if (dotIndex < 0) {
                    // No extension, so just append the suffix.
                    fileName = orig + " (1)";
                } else {
                    String fileNameNoExt = orig.substring(0, dotIndex);
                    String extension = orig.substring(dotIndex + 1);
                    fileName = fileNameNoExt + " (1)" + "." + extension;
                }
                // The renamed candidate is always placed in the Downloads folder, whatever the
                // parent of the original target was. Recursion repeats until a free name is found:
                // "report.pdf", then "report (1).pdf", then "report (2).pdf".
                newTarget = NetworkHelper.getNonConflictingFile(new File(NetworkHelper.getDownloadsFolderPath(), fileName));
            } else {
                // We've incremented a pre-existing number, so let's check it and repeat as necessary.
                newTarget = NetworkHelper.getNonConflictingFile(new File(NetworkHelper.getDownloadsFolderPath(), fileName));
            }
            target = newTarget;
        }
        return target;
    }

    private static File getDownloadsFolderPath() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * Creates a new temporary file in the application's cache directory.
     */
    private static File getNewCacheFile() throws IOException {
        // With a null suffix the temp file gets ".tmp". The prefix satisfies the three-character
        // minimum of createTempFile.
        return File.createTempFile("SQUEAKS", null, SqueaksApplication.getApplicationInstance().getCacheDir());
    }

    /**
     * This method inspects the response {@link JSONObject} to determine if any error occurred with
     * the request, i.e. whether a non-null "errors" key is present.
     * @param result the response result to inspect.
     * @return true if errors are present, otherwise no errors are present
     */
    private static boolean hasErrors(JSONObject result) {
        // A present but JSON-null "errors" value counts as no errors.
        return result.has("errors") && !result.isNull("errors");
    }

    /**
     * This method will extract the errors from the response {@link JSONObject}.
     * See {@link #hasErrors(JSONObject)} for more info.
     * @param result The result to inspect.
     * @return A string comprising all the error messages.
     */
    private static String getErrors(JSONObject result) {
        if(!hasErrors(result))
            return "";
        // If "errors" is not an array, for example a plain string, no message is returned.
        JSONArray errors = result.optJSONArray("errors");
        if(errors == null)
            return "";
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < errors.length(); i++) {
            String err = errors.optString(i, "");
            // Messages are joined with no separator, so ["a","b"] gives "ab".
            sb.append(err);
        }
        return sb.toString();
    }

    /**
     * Reasons why a request may fail.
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
        CONNECT_ERROR,
        REFUSED
    }

    /**
     * Callback handler for methods that return a single JSON Object as the result.
     */
    public interface SingleJsonCallback {
        void onFail(FailReason reason, String message);
        void onSuccess(JSONObject siteOrDevice);
    }

    /**
     * Callback handler for methods that return a JSON Array as the result.
     */
    public interface ArrayJsonCallback {
        void onFail(FailReason reason, String message);
        void onSuccess(JSONArray users);
    }

    /**
     * Callback handler for methods that need do nothing more than inform of the completed deletion.
     */
    public interface DeleteCallback {
        void onFail(FailReason reason, String message);
        void onSuccess();
    }

    /**
     * Callback handler for methods used to fetch byte data from a Server.
     */
    public interface FileGetCallback {
        void onFail(FailReason reason, String message);
        void onProgress(FileTaskProgressReport progress);
        void onSuccess(byte[] fileBytes);
    }

    /**
     * Callback handler for methods used to send file data to a server.
     */
    public interface FileSendCallback {
        void onFail(FailReason reason, String message);
        void onProgress(FileTaskProgressReport progress);
        void onSuccess(Reference reference);
    }

    /**
     * Callback handler for methods used to download File attachments/references, like a {@link File},
     * from a server.
     */
    public interface ReferenceDownloadCallback {
        void onFailure(FailReason reason, String message);
        void onProgress(FileTaskProgressReport progress);
        void onSuccess(File destination);
    }


    /**
     * Handle for background tasks to be used to provide cancellation and a common ID
     * among different task types.
     * @param <T> The type that this handle represents for it's callbacks.
     */
    public static class TaskHandle<T> {
        /**
         * One static, unsynchronized map is shared by handles of every callback type. Entries stay
         * until unregisterTask, which keeps each task and handle reachable.
         */
        private static Map<UUID, TaskHandle> _activeTasks = new HashMap<>();
        private final Object _callbackLock = new Object();
        private AsyncTask _task;
        private UUID _id;
        private WeakReference<T> _callbackRef;
        TaskHandle() {

        }
        TaskHandle(AsyncTask task) {
            _task = task;
        }

        /**
         * Fetch the unique ID of the request handled by this object.
         * @return the unique ID.
         */
        public UUID getId() {
            return _id;
        }

        /**
         * Fetch an active task given it's id. Will return null if no task exists or incompatible
         * casting occurred.
         * @param id    ID of the {@link TaskHandle}
         * @param <T>   the callback type handled by this handle.
         * @return  an instance of TaskHandle with type T or null.
         */
        public static <T> TaskHandle<T> getActiveTask(UUID id) {
            // The type argument is not checked against the stored handle.
            if (!_activeTasks.containsKey(id)) {
                return null;
            }
            try {
                return _activeTasks.get(id);
            } catch (ClassCastException providedConflictingType) {
                Log.e("NetworkHelper", "TaskHandle.getActiveTask: A casting error occurred.", providedConflictingType);
                return null;
            }
        }

        /**
         * Register this {@link TaskHandle} to a background map.
         * @return the unique ID to get this handle later through {@link #getActiveTask(UUID)}.
         */
        UUID registerTask() {
            // Calling this again assigns a new ID and leaves the old entry in the map.
            _id = Common.findUniqueIdForMap(_activeTasks);
            _activeTasks.put(_id, this);
            return _id;
        }

        /**
         * Unregister this {@link TaskHandle} from the background map such that {@link #getActiveTask(UUID)}
         * will return null.
         */
        void unregisterTask() {
            // Before registration _id is null, and removing it changes nothing.
            _activeTasks.remove(_id);
        }

        /**
         * Fetch the callback for this task handle. This may return null if the callback is dead.
         * Be sure to add null checks for this case!
         * @return the callback reference or null if the reference is no longer held by the VM.
         */
        T getCallback() {
            synchronized (_callbackLock) {
                // The callback is weakly held, so it may be collected once the caller drops its
                // own reference. The caller must keep it alive for the task's duration.
                return _callbackRef == null ? null : _callbackRef.get();
            }
        }

        /**
         * Set the instance of the callback for this task handle.
         * @param callback the callback reference to set.
         */
        public void setCallback(final T callback) {
            synchronized (_callbackLock) {
                // Passing null stores a reference that always yields null.
                _callbackRef = new WeakReference<>(callback);
            }
        }

        /**
         * Set the {@link AsyncTask} for this handle.
         * @param task  the task to set.
         */
        void setTask(AsyncTask task) {
            _task = task;
        }

        /**
         * Cancel the background task of this TaskHandle.
         */
        public void cancelTask() {
            if (_task != null) {
                // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute. A
                // handle with no task ignores the request.
                _task.cancel(true); //try to also interrupt the task if it's running.
            }
        }

    }
}
