/*
 * Keeps the current user's alerts for one site. startRefresh fetches the "/Alerts" array from the
 * server. On success, an AsyncTask parses each entry into an Alert and replaces the site's
 * database alerts with populateAlerts, then marks success and notifies refresh listeners. On
 * failure it stores a readable reason and notifies the same listeners, which then check
 * wasSuccessful and getLastFailReason. Alerts and their count are read back from the database
 * through AsyncTasks whose callbacks are held only weakly.
 */
package com.telnoria.squeaks.data.model.message.squeak;

import android.os.AsyncTask;

import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.network.NetworkHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A class to model the current user's Alerts.
 */
public class Alerts {
    public interface GetAlertsCallback {
        void onFetch(List<Alert> alerts);
    }

    public interface GetCountCallback {
        void onFetch(int count);
    }

    public interface RefreshListener {
        void onRefresh(Alerts alerts);
    }

    private Site _site;

    /**
     * Starts true, so wasSuccessful reports success before any refresh. _lastFailReason stays null
     * until the first failure and is not cleared by a later success.
     */
    private boolean _wasSuccessful = true;
    private String _lastFailReason;

    /**
     * Weak references keep registration from holding a listener alive. Being a list, it accepts
     * duplicates: a listener added twice is notified twice, and one removeOnRefreshListener call
     * drops every copy.
     */
    private List<WeakReference<RefreshListener>> _listeners = new ArrayList<>();

    public Alerts(Site site) {
        _site = site;
    }

    public boolean wasSuccessful() {
        return _wasSuccessful;
    }

    public String getLastFailReason() {
        return _lastFailReason;
    }

    public void addOnRefreshListener(RefreshListener listener) {
        _listeners.add(new WeakReference<RefreshListener>(listener));
    }

    public void removeOnRefreshListener(RefreshListener listener) {
        // Besides the matching listener, any reference whose listener has been collected is pruned
        // during the same pass.
        for (Iterator<WeakReference<RefreshListener>> i = _listeners.iterator(); i.hasNext();) {
            RefreshListener curListener = i.next().get();
            if (curListener == null || curListener == listener) {
                i.remove();
            }
        }
    }

    private void notifyListeners() {
        // The live list is iterated directly, so a listener must not add or remove listeners from
        // inside onRefresh, or the iterator throws ConcurrentModificationException.
        for (Iterator<WeakReference<RefreshListener>> i = _listeners.iterator(); i.hasNext();) {
            RefreshListener curListener = i.next().get();
            if (curListener != null) {
                curListener.onRefresh(this);
            } else {
                i.remove();
            }
        }
    }

    public Site getSite() {
        return _site;
    }

    public void getAlertsAsync(final GetAlertsCallback callback) {
        // Only a weak reference crosses into the task, so the caller must keep its own strong
        // reference to the callback, or the result is silently dropped.
        final WeakReference<GetAlertsCallback> weakCallback = new WeakReference<>(callback);
        new AsyncTask<Void, Void, List<Alert>>() {

            @Override
            protected List<Alert> doInBackground(Void... params) {
                // Runs on a background thread. onPostExecute below delivers the result on the main
                // thread.
                return _site.getDatabase().getAlerts().selectAlerts();
            }

            @Override
            protected void onPostExecute(List<Alert> alerts) {
                super.onPostExecute(alerts);
                if (weakCallback.get() != null) {
                    weakCallback.get().onFetch(alerts);
                }
            }
        }.execute();
    }

    public void getCount(final GetCountCallback callback) {
        final WeakReference<GetCountCallback> weakCallback = new WeakReference<>(callback);
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                return _site.getDatabase().getAlerts().getCount();
            }

            @Override
            protected void onPostExecute(Integer count) {
                super.onPostExecute(count);
                if (weakCallback.get() != null) {
                    weakCallback.get().onFetch(count);
                }
            }
        }.execute();
    }

    public void startRefresh() {
        // The request is asynchronous, and every refresh shares the single _alertRefreshCallback
        // below.
        NetworkHelper.getJsonArrayFromSite(_site, "/Alerts", _alertRefreshCallback, true);
    }

    private NetworkHelper.ArrayJsonCallback _alertRefreshCallback = new NetworkHelper.ArrayJsonCallback() {

        @Override
        public void onSuccess(final JSONArray jsonArray) {
            new AsyncTask() {

                @Override
                protected Object doInBackground(Object[] params) {

                    List<Alert> alerts = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.optJSONObject(i);
                        alerts.add(new Alert(_site, json));
                    }

                    // The database is rewritten before onPostExecute runs, so listeners that call
                    // getAlertsAsync on notification read the new rows.
                    _site.getDatabase().getAlerts().populateAlerts(alerts);

                    return null;
                }

                @Override
                protected void onPostExecute(Object o) {
                    // Set on the main thread only after the database write has finished.
                    _wasSuccessful = true;
                    notifyListeners();
                }
            }.execute();
        }

        @Override
        public void onFail(NetworkHelper.FailReason reason, String details) {
            // Each failure sets the flag. A reason with no case below leaves the previous
            // _lastFailReason text in place.
            _wasSuccessful = false;

            switch (reason) {
                case NO_NETWORK_CONNECTION:
                    _lastFailReason = "Failed to get Alerts; there is no network connection.";
                    break;
                case NOT_FOUND:
                    _lastFailReason = "Failed to get Alerts; Squeaks server was not found.";
                    break;
                case NOT_LOGGED_IN:
                    _lastFailReason = "Failed to get Alerts; user is not logged in.";
                    break;
                case NOT_AUTHORIZED:
                    _lastFailReason = "Failed to get Alerts; user's credentials are invalid.";
                    break;
                case MALFORMED_URL:
                    _lastFailReason = "Failed to get Alerts; Squeaks server endpoint URL is malformed.";
                    break;
                case TIMEOUT:
                    _lastFailReason = "Failed to get Alerts; connection with Squeaks server timed out.";
                    break;
                case OTHER:
                    _lastFailReason = "Failed to get Alerts; unknown error.";
                    break;
                case SERVER_ERROR:
                    _lastFailReason = "Failed to get Alerts; the Squeaks server had an internal error.";
                    break;
                case JSON_ERROR:
                    _lastFailReason = "Failed to get Alerts; the Squeaks server's response was malformed.";
                    break;
                case CANCELLED:
                    _lastFailReason = "Failed to get Alerts; the request was cancelled.";
                    break;
                case CONFLICT:
                    _lastFailReason = "Failed to get Alerts; the Squeaks server had an internal error.";
                    break;
                case CONNECT_ERROR:
                    _lastFailReason = "Failed to get Alerts; unable to connect to the Squeaks server.";
                    break;
                case REFUSED:
                    _lastFailReason = "Failed to get Alerts; the Squeaks server refused the connection.";
                    break;
                case UNKNOWN_HOST:
                    _lastFailReason = "Failed to get Alerts; the hostname of the Squeaks server could not be resolved.";
                    break;
            }

            // Listeners hear about failures as well as successes, and must check wasSuccessful to
            // tell them apart.
            notifyListeners();
        }
    };
}
