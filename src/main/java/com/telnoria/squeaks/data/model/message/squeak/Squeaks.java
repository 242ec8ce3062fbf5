/*
 * Caches and refreshes the messages for one Source. startRefresh requests page 1 of size 25 with a
 * query from buildQueryParameters. On success, a worker thread parses the array with
 * jsonArrayToSqueaks, writes it to the site database, reloads the in-memory map from the database,
 * then posts to the main looper to set the success flag and notify weakly held listeners.
 * getSqueaksPage hands parsed pages straight to its caller without storing them. getSqueak and
 * hasSqueak see only the map, which changes only through updateSqueaksFromDB (after a refresh or
 * via hardGetSqueaks).
 */
package com.telnoria.squeaks.data.model.message.squeak;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telnoria.squeaks.data.model.message.MessageBase;
import com.telnoria.squeaks.data.model.message.metric.Metric;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.source.Source;
import com.telnoria.squeaks.data.model.source.concrete.AllMetrics;
import com.telnoria.squeaks.data.model.source.concrete.CalledFor;
import com.telnoria.squeaks.data.model.source.concrete.MyMetrics;
import com.telnoria.squeaks.data.model.source.concrete.MySqueaks;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.utility.Common;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

public class Squeaks {

    public interface OnRefreshListener {
        void onSqueaksRefresh(Squeaks squeaks);
    }

    public interface GetSqueaksCallback {
        void onFetch(List<Squeak> squeaks);
    }

    public interface GetPageCallback {
        void onSuccess(List<Squeak> squeaks);

        void onFailure(NetworkHelper.FailReason failReason, String failDetails);
    }

    private boolean _wasSuccessful = true;
    private String _reasonForLastFailure;

    /**
     * WeakReference compares by identity, so adding the same listener twice through the plain
     * overload stores two entries and notifies twice. The plain remove drops every entry for that
     * listener, while the WeakReference remove drops only that exact reference.
     */
    private Set<WeakReference<OnRefreshListener>> _onRefreshListeners = new HashSet<>();
    private Source _source;

    /**
     * Always replaced whole, never edited in place. Volatile makes a map built on the refresh
     * thread visible to main-thread readers.
     */
    private volatile Map<String, Squeak> _squeaksMap = new LinkedHashMap<>();
    /**
     * Keeps each pending page callback reachable until its success or failure removes it.
     */
    private List<NetworkPageCallback> _networkPageCallbacks = new ArrayList<>();


    public Squeaks(Source source) {
        _source = source;
    }

    public boolean wasRefreshSuccessful() {
        return _wasSuccessful;
    }

    public String getReasonForRefreshFailure() {
        return _reasonForLastFailure;
    }

    public void addOnRefreshListener(OnRefreshListener listener) {
        if (listener == null) {
            return;
        }

        _onRefreshListeners.add(new WeakReference<>(listener));
    }

    /**
     * A reference that is already cleared is refused.
     */
    public void addOnRefreshListener(WeakReference<OnRefreshListener> listener) {
        if (listener == null || listener.get() == null) {
            return;
        }

        _onRefreshListeners.add(listener);
    }

    public void removeOnRefreshListener(OnRefreshListener listener) {
        if (listener == null) {
            return;
        }

        // Cleared references are not pruned here; notifyOnRefreshListeners removes them later.
        Iterator<WeakReference<OnRefreshListener>> it = _onRefreshListeners.iterator();
        while (it.hasNext()) {
            OnRefreshListener current = it.next().get();
            if (current == listener) {
                it.remove();
            }
        }
    }

    public void removeOnRefreshListener(WeakReference<OnRefreshListener> listener) {
        if (listener == null) {
            return;
        }

        _onRefreshListeners.remove(listener);
    }

    private void notifyOnRefreshListeners() {
        // Iterating a copy lets a listener add or remove listeners during its callback, and lets
        // cleared references be removed from the real set.
        Iterator<WeakReference<OnRefreshListener>> it = new ArrayList<>(_onRefreshListeners).iterator();
        while (it.hasNext()) {
            WeakReference<OnRefreshListener> ref = it.next();
            OnRefreshListener current = ref.get();
            if (current != null) {
                current.onSqueaksRefresh(this);
            } else {
                _onRefreshListeners.remove(ref);
            }
        }
    }

    public Source getSource() {
        return _source;
    }

    public List<Squeak> getSqueaks() {
        // A copy in map order, which is the order the database returned. Changes to it do not
        // touch the cache.
        return new ArrayList<>(_squeaksMap.values());
    }

    public void getSqueaksAsync(final GetSqueaksCallback callback) {
        getSqueaksAsync(callback, false);
    }

    /**
     * A method that uses an AsyncTask to call getSqueaks from the database
     */
    public void getSqueaksAsync(final GetSqueaksCallback callback, final boolean getMetrics) {
        final WeakReference<GetSqueaksCallback> weakCallback = new WeakReference<>(callback);
        new AsyncTask<Void, Void, List<Squeak>>() {

            @Override
            protected List<Squeak> doInBackground(Void... params) {
                // Reads the database directly and leaves _squeaksMap unchanged.
                List<Squeak> sqks = _source.getSite().getDatabase().squeaks().selectSqueaks(_source, getMetrics);
                Log.d("SQUEAKS_DEBUG", "Number of Squeaks exiting DBHelper: " + sqks.size());
                return sqks;
            }

            @Override
            protected void onPostExecute(List<Squeak> squeaks) {
                super.onPostExecute(squeaks);
                if (weakCallback.get() != null) {
                    weakCallback.get().onFetch(squeaks);
                }
            }
        }.execute();
    }

    /**
     * A method that updates SqueakList and then returns it. (Should be run in an AsyncTask)
     */
    public List<Squeak> hardGetSqueaks() {
        // When the user is logged out this reload is skipped, and the previous map contents are
        // returned.
        updateSqueaksFromDB();

        return new ArrayList<>(_squeaksMap.values());
    }

    public Squeak getSqueak(String squeakID) {
        if (hasSqueak(squeakID)) {
            return _squeaksMap.get(squeakID);
        }

        return null;
    }

    public void getSqueaksPage(int pageNumber, int pageSize, final GetPageCallback callback) {
        WeakReference<GetPageCallback> callbackRef = new WeakReference<>(callback);
        // Neither the database nor _squeaksMap is updated with page results. The caller must hold
        // the callback strongly, because only a weak reference is kept.
        NetworkHelper.getJsonArrayFromSite(_source.getSite(),
                buildQueryParameters(pageSize, pageNumber, _source.getEndpointFragment()),
                new NetworkPageCallback(callbackRef), true);
    }

    /**
     * A method that's used to determine if a Squeak is in SqueaksList
     */
    public boolean hasSqueak(String squeakID) {
        return _squeaksMap.containsKey(squeakID);
    }

    private class NetworkPageCallback implements NetworkHelper.ArrayJsonCallback {

        private WeakReference<GetPageCallback> _callbackRef;

        NetworkPageCallback(WeakReference<GetPageCallback> callbackRef) {
            _callbackRef = callbackRef;
            // Registering here keeps this callback reachable from the Squeaks object until a
            // result arrives.
            _networkPageCallbacks.add(this);
        }

        @Override
        public void onSuccess(JSONArray jsonArray) {
            new AsyncTask<JSONArray, Void, List<Squeak>>() {

                @Override
                protected List<Squeak> doInBackground(JSONArray... params) {
                    final List<Squeak> squeaks = new ArrayList<>();

                    // Entries without "type" are read as 1 before fromInt. Only METRIC yields a
                    // Metric; every other type becomes a plain Squeak.
                    for (int i = 0; i < params[0].length(); i++) {
                        JSONObject curSqueakJson = params[0].optJSONObject(i);
                        Squeak curSqueak = null;
                        // Create Metric if the message is a metric

                        MessageBase.Type type = MessageBase.Type.fromInt(curSqueakJson.optInt("type", 1));

                        switch (type) {
                            case METRIC:
                                curSqueak = new Metric(_source.getSite(), curSqueakJson);
                                break;

                            default:
                                curSqueak = new Squeak(_source.getSite(), curSqueakJson);
                                break;

                        }

                        squeaks.add(curSqueak);
                    }

                    return squeaks;
                }

                @Override
                protected void onPostExecute(List<Squeak> squeaks) {
                    if (_callbackRef.get() != null) {
                        _callbackRef.get().onSuccess(squeaks);
                    }
                    // Removed in both paths, after the caller is notified or skipped, so the list
                    // only holds requests still in flight.
                    _networkPageCallbacks.remove(NetworkPageCallback.this);
                }
            }.execute(jsonArray);
        }

        @Override
        public void onFail(NetworkHelper.FailReason reason, String details) {
            if (_callbackRef.get() != null) {
                _callbackRef.get().onFailure(reason, details);
            }
            _networkPageCallbacks.remove(this);
        }
    }

    /**
     * Method that writes stored Squeaks to the database (DBHelper)
     */
    private void saveSqueaksToDB(List<Squeak> squeaks) {
        Log.d("SQUEAKS_DEBUG", "Number of Squeaks going into DBHelper: " + squeaks.size());
        // The cache is reloaded from the database rather than from the parsed list, so it reflects
        // what selectSqueaks returns without metrics.
        _source.getSite().getDatabase().squeaks().updateSqueaks(_source, squeaks);
        updateSqueaksFromDB();
    }

    /**
     * A method that reloads SqueakList with current Squeaks contained by the Squeak table of the database
     */
    protected void updateSqueaksFromDB() {
        updateSqueaksFromDB(false);
    }

    /**
     * A logged-out site leaves the current map as it is rather than emptying it.
     */
    protected void updateSqueaksFromDB(boolean getMetrics) {
        // Nothing is loaded while the user is logged out
        if (!_source.getSite().isLoggedIn()) {
            return;
        }

        // Filled locally and then swapped in with a single assignment, so readers never see a
        // half-built map. If the database returns one ID twice, the later object wins but keeps
        // the first one's position.
        Map<String, Squeak> squeaksMap = new LinkedHashMap<>();

        List<Squeak> fromDB = _source.getSite().getDatabase().squeaks().selectSqueaks(_source, getMetrics);
        for (Squeak s : fromDB) {
            squeaksMap.put(s.getID(), s);
        }
        _squeaksMap = squeaksMap;
    }

    public void startRefresh() {
        // Always the first page of 25. For example, a base path "x" gives
        // "x?pageSize=25&pageNumber=1&sources=<id>" before any version-dependent parameters.
        NetworkHelper.getJsonArrayFromSite(_source.getSite(),
                buildQueryParameters(25, 1, getSource().getEndpointFragment()),
                _refreshCallback, true);
    }

    protected NetworkHelper.ArrayJsonCallback _refreshCallback = new NetworkHelper.ArrayJsonCallback() {

        @Override
        public void onSuccess(final JSONArray jsonArray) {

            // Captured before the worker starts, so the completion can be posted back to the main
            // thread.
            Looper main = Looper.getMainLooper();

            new Thread(new Runnable() {

                @Override
                public void run() {

                    Log.d("SQUEAKS_DEBUG", "Size of JSONArray: " + jsonArray.length());

                    // Runs on a plain worker thread because jsonArrayToSqueaks blocks on its latch
                    // and the database work is blocking.
                    saveSqueaksToDB(jsonArrayToSqueaks(_source.getSite(), jsonArray));

                    new Handler(main).post(new Runnable() {

                        @Override
                        public void run() {
                            // The success flag and notifications happen on the main thread only
                            // after the database and the map have both been updated.
                            _wasSuccessful = true;
                            notifyOnRefreshListeners();
                        }
                    });
                }
            }).start();
        }

        @Override
        public void onFail(NetworkHelper.FailReason reason, String details) {
            _wasSuccessful = false;

            // Each failure clears the success flag. A reason with no case below keeps the earlier
            // message.
            switch (reason) {
                case NO_NETWORK_CONNECTION:
                    _reasonForLastFailure = "Failed to get Squeaks; there is no network connection.";
                    break;
                case NOT_FOUND:
                    //Detect old versions
                    boolean hasVersion = getSource().getSite().getServerVersion() != null;
                    // Applies to every source type. With a known server version not greater than
                    // VERSION_1_0_5_0, a 404 is reported as missing metrics support; with an
                    // unknown version the generic not-found text is used.
                    boolean unsupportsMetrics = hasVersion && !getSource().getSite().getServerVersion().isGreaterThan(
                            Common.VERSION_1_0_5_0);

                    if (hasVersion & unsupportsMetrics) {
                        _reasonForLastFailure = "Targeted Squeaks server does not support Metrics.";
                    } else {
                        _reasonForLastFailure = "Failed to get Squeaks; Squeaks server was not found.";
                    }
                    break;
                case NOT_LOGGED_IN:
                    _reasonForLastFailure = "Failed to get Squeaks; user is not logged in.";
                    break;
                case NOT_AUTHORIZED:
                    _reasonForLastFailure = "Failed to get Squeaks; user's credentials are invalid.";
                    break;
                case MALFORMED_URL:
                    _reasonForLastFailure = "Failed to get Squeaks; Squeaks server endpoint URL is malformed.";
                    break;
                case TIMEOUT:
                    _reasonForLastFailure = "Failed to get Squeaks; connection with Squeaks server timed out.";
                    break;
                case OTHER:
                    _reasonForLastFailure = "Failed to get Squeaks; unknown error.";
                    break;
                case SERVER_ERROR:
                    _reasonForLastFailure = "Failed to get Squeaks; the Squeaks server had an internal error.";
                    break;
                case JSON_ERROR:
                    // Only this case appends the server's details, on a new line.
                    _reasonForLastFailure = "Failed to get Squeaks; the Squeaks server's response was malformed.\n" + details;
                    break;
                case CANCELLED:
                    _reasonForLastFailure = "Failed to get Squeaks; the request was cancelled.";
                    break;
                case CONFLICT:
                    _reasonForLastFailure = "Failed to get Squeaks; the Squeaks server had an internal error.";
                    break;
                case CONNECT_ERROR:
                    _reasonForLastFailure = "Failed to get Squeaks; unable to connect to the Squeaks server.";
                    break;
                case REFUSED:
                    _reasonForLastFailure = "Failed to get Squeaks; the Squeaks server refused the connection.";
                    break;
                case UNKNOWN_HOST:
                    _reasonForLastFailure = "Failed to get Squeaks; the hostname of the Squeaks server could not be resolved.";
                    break;
            }

            notifyOnRefreshListeners();
        }
    };

    /**
     * Parses each entry of the array on its own thread and waits until all are done.
     */
    private static List<Squeak> jsonArrayToSqueaks(final Site site, final JSONArray jsonArray) {

        // The lock serializes the slot writes and countdowns; each thread writes only its own
        // index.
        final Object lock = new Object();
        final Squeak[] squeaks = new Squeak[jsonArray.length()];
        // One count per entry. An empty array gives a count of 0, so await returns at once with an
        // empty list.
        final CountDownLatch latch = new CountDownLatch(jsonArray.length());

        for (int i = 0; i < jsonArray.length(); i++) {
            final int iterationCount = i;
            // One thread per entry, so a 25-item page starts 25 threads, and results keep array
            // order through their indexes.
            new Thread() {

                @Override
                public void run() {
                    Log.d("Squeaks", "jsonArrayToSqueaks: Processing squeak '" + (iterationCount + 1) + "' of '" + jsonArray.length() + "'.");

                    // If parsing throws, s stays null. The finally block still stores it and
                    // counts down, so await does not hang. For example, with 3 entries where the
                    // second fails, the result holds 2.
                    Squeak s = null;

                    try {
                        JSONObject squeakJson = jsonArray.optJSONObject(iterationCount);

                        // Create Metric if the message is a metric

                        MessageBase.Type type = MessageBase.Type.fromInt(squeakJson.optInt("type", 1));

                        switch (type) {
                            case METRIC:
                                s = new Metric(site, squeakJson);
                                break;

                            default:
                                s = new Squeak(site, squeakJson);
                                break;

                        }
                    } catch (RuntimeException e) {
                        Log.e("Squeaks", "jsonArrayToSqueaks: Could not parse squeak '" + (iterationCount + 1) + "'.", e);
                    } finally {
                        synchronized (lock) {
                            squeaks[iterationCount] = s;
                            Log.d("Squeaks", "jsonArrayToSqueaks: Latch countdown on iteration '" + (iterationCount + 1) + "'.");
                            latch.countDown();
                            Log.d("Squeaks", "jsonArrayToSqueaks: Squeak added to collection on iteration '" + (iterationCount + 1) + "'.");
                        }
                    }
                }
            }.start();
        }

        try {
            // If interrupted, the wait ends early, and slots not yet filled are left out of the
            // returned list.
            latch.await();
        } catch (InterruptedException e) {
            Log.e("Squeaks", "jsonArrayToSqueaks: problems happened.", e);
        }

        // Copied into an ArrayList so the caller gets a resizable list; entries that could not be
        // parsed (null slots) are dropped, as the database write needs non-null squeaks.
        List<Squeak> result = new ArrayList<>(Arrays.asList(squeaks));
        result.removeAll(Collections.singleton(null));
        return result;
    }

    /**
     * A method that returns all query parameters needed for a server call, including paging and server version.
     *
     * @param pageSize     the number of records needed on the page of the call
     * @param pageNumber   the page number of the query call
     * @param basePath     the base path for the desired query (called appends query parameters to this)
     * @return a string containing all query parameters required based on the parameters and the server parameters
     */
    protected String buildQueryParameters(int pageSize, int pageNumber, String basePath) {
        // basePath is joined into the format string, so any '%' in it is read as a format
        // specifier. Locale.ROOT keeps the page numbers in ASCII digits.
        String query = String.format(Locale.ROOT, basePath + "?pageSize=%d&pageNumber=%d&sources=%s", pageSize, pageNumber, getSource().getID());

        // Servers up to 3.0.0.15, or of unknown version, need the options parameter
        if (getSource() instanceof MySqueaks ||
                getSource() instanceof AllMetrics ||
                getSource() instanceof MyMetrics) {
            // For example, MySqueaks with an unknown version gets "&options=All". The same source
            // on a server newer than VERSION_3_0_0_15 gets no options but gets
            // "&types=Squeak,CallFor" below.
            if (getSource().getSite().getServerVersion() == null || !getSource().getSite().getServerVersion().isGreaterThan(Common.VERSION_3_0_0_15)) {
                query += "&options=All";
            }
        }
        if (getSource() instanceof CalledFor) {
            // CalledFor gets "&types=CallFor" whatever the server version is.
            query += "&types=CallFor";
        } else if (!(getSource() instanceof MyMetrics) && !(getSource() instanceof AllMetrics)) {
            // Metrics sources never get the types parameter
            if (getSource().getSite().getServerVersion() != null &&
                    getSource().getSite().getServerVersion().isGreaterThan(Common.VERSION_3_0_0_15)) {
                query += "&types=Squeak,CallFor";
            }
        }
        return query;
    }
}
