/*
 * Models one site from the user's site list: its name, ID, local and remote endpoint URLs, server
 * version and optional push-notification hub. It also holds the per-site helpers (database, media
 * library, sources, endpoints, metrics, network state) and the logged-in user. A site is built
 * from explicit values or from the JSON that toJSONObject writes, and setters of persisted fields
 * call save, which passes the site to Sites under a lock. Login requests go through NetworkHelper,
 * and a successful reply becomes the current user, gives its token to the EndpointManager and
 * starts a source refresh. Metric fetches, squeak deletions and server-version checks wrap caller
 * callbacks, update the local database and report back through listeners that are held weakly.
 */
package com.telnoria.squeaks.data.model.site;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.data.DatabaseHelper;
import com.telnoria.squeaks.data.library.MediaLibrary;
import com.telnoria.squeaks.data.model.InfoBase;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.message.metric.Metric;
import com.telnoria.squeaks.data.model.message.metric.MetricsManager;
import com.telnoria.squeaks.data.model.source.Sources;
import com.telnoria.squeaks.network.NetworkHelper;
import com.telnoria.squeaks.notifications.RegistrationIntentService;
import com.telnoria.squeaks.utility.Common;
import com.telnoria.squeaks.utility.Version;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a site in the user site-list.
 */
public class Site extends InfoBase
{
    /**
     * Receives a metric after it has been fetched or updated; at most one listener is kept per
     * metric ID, and it is held only weakly.
     */
    public interface OnMetricUpdateListener
    {
        public void onMetricUpdated(Metric metric);
    }

    /**
     * Callback for one metric fetch started by updateMetric(String); the instance stays in
     * _onMetricFetchedListeners from the request until success or failure removes it, which keeps
     * it strongly reachable while the request is pending.
     */
    private class OnMetricFetchedListener implements NetworkHelper.SingleJsonCallback
    {
        private String _metricID;

        OnMetricFetchedListener(String metricID)
        {
            _metricID = metricID;
        }

        @Override
        public void onSuccess(final JSONObject json)
        {
            // Captures the looper of the thread that delivers the result, so that the list change
            // and the listener call run back on that thread after the database work.
            final Looper looper = Looper.myLooper();

            // Building the metric and the database upsert run on a new thread, off the thread that
            // delivered the JSON.
            new Thread(() -> {
                Metric theMetric = Metric.createMetric(Site.this, json);
                Metric newMetric = Site.this.getDatabase().squeaks().upsertMetric(_metricID, theMetric);
                // A null upsert result leaves nothing to report, so the listener is only dropped
                // from the pending list.
                if (newMetric == null) {
                    new Handler(looper).post(() -> _onMetricFetchedListeners.remove(this));
                    return;
                }

                Handler handler = new Handler(looper);
                handler.post(() -> {
                    _onMetricFetchedListeners.remove(this);
                    Site.this.notifyOnMetricUpdatedListener(_metricID, newMetric);
                });
            }).start();
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String failDetails) {
            // On failure the listener is removed on the calling thread and no metric listener is
            // notified.
            _onMetricFetchedListeners.remove(this);
            Log.e("OnMetricFetchedListener", "Failed to get metric from server: " + failDetails);
        }

    }

    /**
     * Wraps a caller's delete callback so that a successful server delete also removes the row
     * from the local database before the caller hears of it.
     */
    private static class DeleteCallback implements NetworkHelper.DeleteCallback
    {
        /**
         * Static list that holds every pending instance from construction until its result
         * arrives, keeping the callback reachable for that time; it is shared by all sites.
         */
        private static List<DeleteCallback> _instances = new ArrayList<>();

        private Site _site;
        private String _squeakID;
        private NetworkHelper.DeleteCallback _nestedCallback;

        DeleteCallback(Site site, String squeakID, NetworkHelper.DeleteCallback nestedCallback) {
            _site = site;
            _squeakID = squeakID;
            _nestedCallback = nestedCallback;

            _instances.add(this);
        }

        @Override
        public void onSuccess() {
            _instances.remove(this);
            // The local delete runs before the nested callback, so the caller already sees the
            // database without the row.
            _site.getDatabase().squeaks().deleteSqueak(_squeakID);
            _nestedCallback.onSuccess();
        }

        @Override
        public void onFail(NetworkHelper.FailReason failReason, String failDetails) {
            _instances.remove(this);
            _nestedCallback.onFail(failReason, failDetails);
        }
    }

    /**
     * Notification hub details for a site.
     */
    public class NotificationHub
    {
        /**
         * Keys shared with Site.toJSONObject, which writes the hub under these same names.
         */
        private static final String JSON_GOOGLE_PROJECT_ID = "googleProjectID";
        private static final String JSON_HUB_CONNECTION_STRING = "remoteNotificationsConnection";
        private static final String JSON_HUB_NAME = "hubName";

        public String getName() {
            return _name;
        }

        public String getConnectionString() {
            return _connectionString;
        }

        public String getGoogleProjectID() {
            return _googleProjectID;
        }

        public void setName(String value) {_name = value; }
        public void setConnectionString(String value) { _connectionString = value; }
        public void setGoogleProjectID(String value) { _googleProjectID = value; }

        /**
         * The Site constructor calls this only when at least one of the three values is non-blank,
         * so any of them may still be null or blank.
         */
        public NotificationHub(String googleProjectID, String name, String connectionString) {
            _googleProjectID = googleProjectID;
            _name = name;
            _connectionString = connectionString;

            init();
        }

        /**
         * Missing keys become empty strings through optString, although the Site JSON constructor
         * only calls this when all three keys are present.
         */
        public NotificationHub(JSONObject json) {
            _googleProjectID = json.optString(JSON_GOOGLE_PROJECT_ID);
            _name = json.optString(JSON_HUB_NAME);
            _connectionString = json.optString(JSON_HUB_CONNECTION_STRING);

            init();
        }

        /**
         * Registration is tied to login: with no current user this sends the unregister request
         * instead.
         */
        public void register() {
            if (!Site.this.isLoggedIn()) {
                unregister();
                return;
            }

            // The work is handed to RegistrationIntentService, which finds the site through the
            // siteID extra.
            Intent intent = new Intent(SqueaksApplication.getApplicationInstance(), RegistrationIntentService.class);
            intent.putExtra("siteID", getID());
            try {
                // From API 26, starting a service from the background can throw
                // IllegalStateException, which is logged and otherwise ignored.
                SqueaksApplication.getApplicationInstance().startService(intent);
            } catch (IllegalStateException e) {
                Log.e("SITE", "Error starting registration service.", e);
            }
        }

        public void unregister() {
            Intent intent = new Intent(SqueaksApplication.getApplicationInstance(), RegistrationIntentService.class);
            intent.putExtra("siteID", getID());
            // Only this flag tells the service that the request is an unregister; both requests
            // carry the same siteID.
            intent.putExtra("unregister", true);
            try {
                SqueaksApplication.getApplicationInstance().startService(intent);
            } catch (IllegalStateException e) {
                Log.e("SITE", "Error starting registration service.", e);
            }
        }

        private void init() {
        }

        private String _name;
        private String _googleProjectID;
        private String _connectionString;
    }

    // static constants for JSON strings
    static final String JSON_ID = "id";
    /**
     * The JSON constructor reads and toJSONObject writes these same names, so a change here must
     * stay the same in both.
     */
    private static final String JSON_NAME = "friendlyName";
    private static final String JSON_LOCAL_ENDPOINT_URL = "localEndpointUrl";
    private static final String JSON_REMOTE_ENDPOINT_URL = "remoteEndpointUrl";
    private static final String JSON_VERSION = "version";

    /**
     * Receives the user token each time a user is set.
     */
    private EndpointManager _endpointManager;

    /**
     * Created lazily by getNetworkStateManager; read it through that getter rather than the field.
     */
    private SiteNetworkStateManager _networkStateManager;

    // variables stored per model
    private UserInfo _currentUser;

    // the picasso instance for this site
    private Picasso _picasso = null;
    private String _id;
    private String _name;
    private URL _localEndpoint, _remoteEndpoint;
    private NotificationHub _notificationHub;
    /**
     * Built with this site in a field initializer, which runs before either constructor body, so
     * the manager gets the site before its name, ID and endpoints are set.
     */
    private MetricsManager _metricsManager = new MetricsManager(this);
    /**
     * Created lazily by getDatabase.
     */
    private DatabaseHelper _databaseHelper;
    private MediaLibrary _mediaLibrary;
    private Sources _sourceManager;

    /**
     * Stays null until a version is passed in, read from JSON or fetched by fetchServerVersion.
     */
    private Version _serverVersion;

    /**
     * Maps a metric ID to its single weakly held update listener; adding another listener for the
     * same ID replaces the earlier one.
     */
    private Map<String, WeakReference<OnMetricUpdateListener>> _metricUpdateListenerMap = new HashMap<>();

    /**
     * Lets save run for only one thread at a time, since fetchServerVersion saves from a worker
     * thread while setters save from the caller's thread.
     */
    private final Object _lock = new Object();

    /**
     * Constructor using the name and endpoints of the site
     *
     * @param name   the name of the site
     * @param id     the id of the site
     * @param local  the local endpoint of the site
     * @param remote the remote endpoint of the site
     */
    public Site(String name, String id, URL local, URL remote, String hubName, String hubConnectionString,
                String googleProjectID, Version version)
    {
        _name = name;
        _id = id;
        _localEndpoint = local;
        _remoteEndpoint = remote;
        // Example: hubName of blank spaces with a null connection string and a null project ID
        // gives no hub, while any one non-blank value of the three creates one.
        if ((hubName != null && hubName.trim().length() != 0) ||
                (hubConnectionString != null && hubConnectionString.trim().length() != 0) ||
                (googleProjectID != null && googleProjectID.trim().length() != 0))
            _notificationHub = new NotificationHub(googleProjectID, hubName, hubConnectionString);
        else
            _notificationHub = null;

        // Created after the name, ID and endpoints are set, so each helper gets a site whose
        // identity fields are already filled.
        _mediaLibrary = new MediaLibrary(this);
        _sourceManager = new Sources(this);
        _endpointManager = new EndpointManager(this);

        // A null version leaves _serverVersion null.
        if (version != null)
            _serverVersion = version;
    }

    /**
     * Constructor using a JSON object representing the site data.
     *
     * @param json the JSON representation of the site.
     */
    public Site(JSONObject json) {
        // A missing name or ID falls back to the placeholder strings shown, so neither field is
        // null after this constructor.
        _name = json.optString(JSON_NAME, "NAME_NOT_FOUND");
        _id = json.optString(JSON_ID, "ID_NOT_FOUND");

        URL endpoint;

        try {
            // A missing key gives an empty string from optString, and new URL("") throws
            // MalformedURLException, so an absent endpoint is logged and stored as null.
            endpoint = new URL(json.optString(JSON_LOCAL_ENDPOINT_URL));
        } catch(MalformedURLException mue) {
            Log.e("Site", mue.getMessage(), mue);
            endpoint = null;
        }
        _localEndpoint = endpoint;

        try {
            endpoint = new URL(json.optString(JSON_REMOTE_ENDPOINT_URL));
        } catch (MalformedURLException mue) {
            Log.e("Site", mue.getMessage(), mue);
            endpoint = null;
        }
        _remoteEndpoint = endpoint;

        // Unlike the other constructor, the hub is built only when all three hub keys exist,
        // whatever their values.
        if (json.has("hubName") && json.has("remoteNotificationsConnection") && json.has("googleProjectID"))
            _notificationHub = new NotificationHub(json);

        _mediaLibrary = new MediaLibrary(this);
        _sourceManager = new Sources(this);
        _endpointManager = new EndpointManager(this);

        // A JSON null version is skipped; otherwise the string goes to Version.parse and its
        // result is stored as returned.
        if (json.has(JSON_VERSION) && !json.isNull(JSON_VERSION))
            _serverVersion =  Version.parse(json.optString(JSON_VERSION, ""));
    }

    /**
     * The Picasso instance for this site
     *
     * @return the Picasso instance, or null if it has not been built yet and no user is logged in.
     */
    public Picasso getPicasso()
    {
        // Built once, and only after a user exists; until then this returns null, and the same
        // instance is reused after logout or a change of user.
        if (_picasso == null && _currentUser != null)
        {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(chain -> {
                        Request original = chain.request();

                        // Request customization: add request headers
                        Request.Builder requestBuilder = original.newBuilder();
                        // The user is read on each request, not when the client is built, so a
                        // later change of user or token is picked up, and after logout requests go
                        // out with no Authorization header; a token abc gives the value SQUEAKS-01
                        // abc.
                        UserInfo user = _currentUser;
                        if (user != null)
                            requestBuilder.addHeader("Authorization", "SQUEAKS-01 "+user.getToken());

                        Request request = requestBuilder.build();
                        return chain.proceed(request);
                    })
                    .build();

            _picasso = new Picasso.Builder(SqueaksApplication.getApplicationInstance())
                    .downloader(new OkHttp3Downloader(client))
                    .listener((picasso, uri, e) -> Log.e("PICASSO", "Failed to load image", e))
                    .build();
            _picasso.setLoggingEnabled(true);
        }

        return _picasso;
    }

    /**
     * Getter for the login listeners for the model.
     * Creates the login listener list if it doesn't exist.
     *
     * @return the list of login listeners for this model.
     */
    private List<WeakReference<LoginListener>> getLoginListeners() {
        // The list is created on first use, so callers never get null.
        if (_loginListeners == null)
            _loginListeners = new ArrayList<>();

        return _loginListeners;
    }

    /**
     * Holds a strong reference to each login callback from the moment its request is sent until
     * its onSuccess or onFail removes it, keyed by an ID from Common.findUniqueIdForMap.
     */
    private Map<UUID, Object> _stupidMap = new HashMap<>();
    // list of login listeners
    private List<WeakReference<LoginListener>> _loginListeners;

    /**
     * Pending metric fetch listeners; OnMetricFetchedListener removes each one when its result
     * arrives.
     */
    private List<OnMetricFetchedListener> _onMetricFetchedListeners = new ArrayList<>();

    public void addOnMetricUpdateListener(String metricID, OnMetricUpdateListener listener)
    {
        // Replaces any listener already registered for this metric ID.
        _metricUpdateListenerMap.put(metricID, new WeakReference<OnMetricUpdateListener>(listener));
    }

    /**
     * Notify the listener registered for a metric that the metric was updated.
     *
     * @param metricID the id of the updated metric.
     * @param metric   the updated metric.
     */
    private void notifyOnMetricUpdatedListener(String metricID, Metric metric) {
        // With no entry or a collected listener, the entry is dropped and nothing is called; a
        // live listener keeps its entry for later updates.
        WeakReference<Site.OnMetricUpdateListener> listener = _metricUpdateListenerMap.get(metricID);
        if (listener != null && listener.get() != null)
            listener.get().onMetricUpdated(metric);
        else
            _metricUpdateListenerMap.remove(metricID);
    }

    /**
     * Notify the login listeners of a login result.
     *
     * @param success the login result.
     */
    private void notifyLoginListeners(boolean success, String errorMessage) {
        // Uses the iterator so that collected listeners are removed in the same pass that notifies
        // the live ones.
        Iterator<WeakReference<LoginListener>> it = getLoginListeners().iterator();
        while (it.hasNext()) {
            WeakReference<LoginListener> listener = it.next();
            if (listener.get() != null)
                listener.get().onLoginResult(success, this, errorMessage);
            else
                it.remove();
        }

    }

    /**
     * Get the name of the site.
     *
     * @return the site name.
     */
    public String getName() {
        return _name;
    }

    /**
     * Register a listener for login results for this site.
     *
     * @param listener the listener to notify of login results
     */
    public void registerLoginListener(LoginListener listener) {
        // Wraps the listener in a new WeakReference the caller never sees, so
        // unregisterLoginListener cannot match this entry later.
        getLoginListeners().add(new WeakReference<>(listener));
    }

    /**
     * Register a listener for login results for this site.
     *
     * @param listener the listener to notify of login results
     */
    public void registerLoginListener(WeakReference<LoginListener> listener) {
        // Null references and already cleared ones are not added.
        if ((listener != null) && (listener.get() != null))
            getLoginListeners().add(listener);
    }

    /**
     * Unregisters a listener for login results for this site.
     *
     * @param listener the listener to notify of login results
     */
    public void unregisterLoginListener(WeakReference<LoginListener> listener) {
        // Removal compares WeakReference objects by identity, since Reference does not override
        // equals, so the caller must pass the same wrapper it registered.
        if (listener != null)
            getLoginListeners().remove(listener);
    }

    public String getID() {
        return _id;
    }

    public UserInfo getCurrentUser() {
        return _currentUser;
    }

    public EndpointManager getEndpointManager() {
        return _endpointManager;
    }

    public URL getLocalEndpoint() {
        return _localEndpoint;
    }

    public URL getRemoteEndpoint() {
        return _remoteEndpoint;
    }

    public NotificationHub getNotificationHub() {
        return _notificationHub;
    }

    public SiteNetworkStateManager getNetworkStateManager() {
        // Created on first call and kept for the life of this site object.
        if (_networkStateManager == null)
            _networkStateManager = new SiteNetworkStateManager(this);

        return _networkStateManager;
    }

    public MetricsManager getMetricsManager() {
        return _metricsManager;
    }

    public DatabaseHelper getDatabase() {
        // Opened lazily with the application instance and this site, then reused on each later
        // call.
        if (_databaseHelper == null)
            _databaseHelper = new DatabaseHelper(SqueaksApplication.getApplicationInstance(), this);
        return _databaseHelper;
    }

    public MediaLibrary getMediaLibrary() {
        return _mediaLibrary;
    }

    public Sources getSourceManager() {
        return _sourceManager;
    }

    public String getActiveSourceID() {
        // Returns null when no user is logged in, because the active source is stored in the
        // user's preferences.
        if (!isLoggedIn())
            return null;

        return getCurrentUser().getPreferences().getActiveSourceID();
    }

    public Version getServerVersion() { return _serverVersion; }

    public void setActiveSourceID(String id, String uid) {
        // Does nothing when logged out, since there are then no user preferences to write.
        if (!isLoggedIn())
            return;

        getCurrentUser().getPreferences().setActiveSourceID(id, uid, null);
    }

    public void setActiveSourceID(String id) {
        setActiveSourceID(id, null);
    }

    public void setName(final String value) {
        // Setters of persisted fields save at once; setId is the exception and leaves saving to
        // the caller.
        _name = value;
        save();
    }

    public void setId(final String value) {
        _id = value;
    }

    public void setUser(final UserInfo value) {
        // The value must not be null, because its token is read below after the save; logout is
        // what clears the user.
        _currentUser = value;
        // On API 26 and above the hub registers as soon as a user is set.
        if (_notificationHub != null && android.os.Build.VERSION.SDK_INT >= 26)
            _notificationHub.register();
        save();

        // set the token on the endpoints
        _endpointManager.setToken(value.getToken());
    }

    /**
     * Restores the user from preferences, where the presence of the currentUser_Token key decides
     * whether there is a user at all; unlike the other overload this one does not call save.
     */
    public void setUser(SharedPreferences sharedPreferences) {
        if (!sharedPreferences.contains("currentUser_Token")) {
            _currentUser = null;
        } else {
            _currentUser = new UserInfo(this, sharedPreferences);
            if (_notificationHub != null && android.os.Build.VERSION.SDK_INT >= 26)
                _notificationHub.register();
            // set the token on the endpoints
            _endpointManager.setToken(_currentUser.getToken());
        }
    }

    void clearUserPreferences(SharedPreferences sharedPreferences) {
        UserInfo.clearPreferences(sharedPreferences);
    }

    public void setLocalEndpoint(final URL value) {
        _localEndpoint = value;
        save();
    }

    public void setRemoteEndpoint(final URL value) {
        _remoteEndpoint = value;
        save();
    }

    /**
     * Asks the server to validate an Azure token at /login/azure/validate and, on success, makes
     * the returned user current; the result goes to the given callback, not to the LoginListeners.
     */
    public NetworkHelper.TaskHandle<NetworkHelper.SingleJsonCallback> loginWithAzure(final String token, final NetworkHelper.SingleJsonCallback nestedCallback) {
        // only a weak reference to the caller's callback is held;
        // if it has been collected by the time the result arrives, it is simply not called
        final WeakReference<NetworkHelper.SingleJsonCallback> callbackRef =
                new WeakReference<NetworkHelper.SingleJsonCallback>(nestedCallback);
        final JSONObject json = new JSONObject();
        // The callback is stored under this ID in _stupidMap and removed when either outcome
        // arrives, which keeps it strongly reachable while the caller's callback is held only
        // weakly.
        final UUID stupidID = Common.findUniqueIdForMap(_stupidMap);
        final NetworkHelper.SingleJsonCallback callback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject secondaryJSON) {
                _stupidMap.remove(stupidID);
                // setUser runs first, so the user, saved settings and endpoint token are in place
                // before the source refresh and the caller's callback.
                setUser(new UserInfo(Site.this, secondaryJSON));
                _sourceManager.startRefresh();

                if (callbackRef.get() != null)
                    callbackRef.get().onSuccess(secondaryJSON);

                // On API 26 and above this registers the hub again, after setUser has already
                // registered it once.
                if (_notificationHub != null && android.os.Build.VERSION.SDK_INT >= 26)
                    getNotificationHub().register();
            }

            @Override
            public void onFail(NetworkHelper.FailReason reason, String message) {
                _stupidMap.remove(stupidID);

                // do the callback
                if (callbackRef.get() != null)
                    callbackRef.get().onFail(reason, message);
            }
        };
        _stupidMap.put(stupidID, callback);
        return NetworkHelper.postAzureToSite(this, "/login/azure/validate", token, callback);
    }

    /**
     * Login whose result goes only to the registered LoginListeners, with the server's message
     * passed along on failure.
     */
    public void login(String username, String password) {
        final JSONObject json = new JSONObject();
        // A JSON error is only logged; the request is still sent with whatever fields were added.
        try {
            json.put("accountName", username);
            json.put("password", password);
        } catch (JSONException jex) {
            Log.e("Site:Login", jex.getMessage(), jex);
        }

        final UUID stupidID = Common.findUniqueIdForMap(_stupidMap);
        final NetworkHelper.SingleJsonCallback callback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                _stupidMap.remove(stupidID);

                setUser(new UserInfo(Site.this, json));
                _sourceManager.startRefresh();
                notifyLoginListeners(true, null);
            }

            @Override
            public void onFail(NetworkHelper.FailReason reason, String message) {
                _stupidMap.remove(stupidID);

                notifyLoginListeners(false, message);
            }
        };

        _stupidMap.put(stupidID, callback);
        // The task handle from NetworkHelper is not kept, so the caller has no handle to cancel
        // this attempt with.
        NetworkHelper.postJsonToSite(this, "/login", json, callback, false);
    }

    /**
     * Attempt a login to the site.
     *
     * @param username the username
     * @param password the password
     * @param nestedCallback a callback for the login result
     *
     * @return a task handle to allow the attempt to be cancelled.
     */
    public NetworkHelper.TaskHandle<NetworkHelper.SingleJsonCallback> login(String username, String password, final NetworkHelper.SingleJsonCallback nestedCallback)
    {
        // Sends the same request as login(String, String), but the result goes to the given
        // callback instead of the LoginListeners, and the task handle is returned.
        final Site site = this;
        // only a weak reference to the caller's callback is held;
        // if it has been collected by the time the result arrives, it is simply not called
        final WeakReference<NetworkHelper.SingleJsonCallback> callbackRef =
                new WeakReference<NetworkHelper.SingleJsonCallback>(nestedCallback);
        final JSONObject json = new JSONObject();
        try {
            json.put("accountName", username);
            json.put("password", password);
        } catch (JSONException jex) {
            Log.e("Site", "Login: A JSON error occurred: " + jex.getMessage(), jex);
        }
        final UUID stupidID = Common.findUniqueIdForMap(_stupidMap);
        final NetworkHelper.SingleJsonCallback callback = new NetworkHelper.SingleJsonCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                _stupidMap.remove(stupidID);
                setUser(new UserInfo(site, json));
                _sourceManager.startRefresh();
                if (callbackRef.get() != null)
                    callbackRef.get().onSuccess(json);

                if (_notificationHub != null && android.os.Build.VERSION.SDK_INT >= 26)
                    getNotificationHub().register();
            }

            @Override
            public void onFail(NetworkHelper.FailReason reason, String message) {
                _stupidMap.remove(stupidID);
                // do the callback
                if (callbackRef.get() != null)
                    callbackRef.get().onFail(reason, message);
            }
        };
        _stupidMap.put(stupidID, callback);
        return NetworkHelper.postJsonToSite(this, "/login", json, callback, false);
    }

    /**
     * Log the user out.
     */
    public void logout() {
        // Clearing the user makes isLoggedIn false, so getActiveSourceID returns null and
        // setActiveSourceID does nothing until the next login.
        _currentUser = null;

        if (getNotificationHub() != null)
            getNotificationHub().unregister();

        save();
    }

    public boolean isLoggedIn() {
        return (getCurrentUser() != null);
    }

    /**
     * Save the site settings to persistent storage.
     */
    public void save() {
        // Sites.saveSiteSettings runs under _lock, so two saves of this site never run at once.
        synchronized (_lock) {
            Sites.saveSiteSettings(this);
        }
    }

    public void deleteSqueak(String squeakID, NetworkHelper.DeleteCallback nestedCallback) {
        // keep a reference to the nested callback
        // create our own callback to intercept deleting from the database
        DeleteCallback callback = new DeleteCallback(this, squeakID, nestedCallback);
        // Example: squeak ID 42 sends a delete to /squeaks/42, and on success row 42 is removed
        // from the local squeaks table.
        NetworkHelper.deleteFromSite(this, "/squeaks/" + squeakID, callback, true);
    }

    /**
     * Same flow as deleteSqueak but against /squeaks/templates/ plus the id; on success the local
     * delete still goes through deleteSqueak with this id.
     */
    public void deleteCallFor(String id, NetworkHelper.DeleteCallback nestedCallback) {
        // keep a reference to the nested callback
        // create our own callback to intercept deleting from the database
        DeleteCallback callback = new DeleteCallback(this, id, nestedCallback);
        NetworkHelper.deleteFromSite(this, "/squeaks/templates/" + id, callback, true);
    }

    public void delete() {
        // Removal from the site list is done by Sites; the fields of this object are left as they
        // are.
        Sites.deleteSite(this);
    }

    /**
     * Return a JSON object representation of the data in the object
     *
     * @return The JSON object representing the data in the object
     */
    @Override
    public JSONObject toJSONObject() {

        // Writes the same keys the JSON constructor reads, so the result can rebuild the site.
        final JSONObject json = new JSONObject();
        try {
            json.put(JSON_ID, _id);
            json.put(JSON_NAME, _name);
            // JSONObject.put with a null value removes the key, so a null endpoint is left out and
            // reads back as null through the failed URL parse.
            json.put(JSON_LOCAL_ENDPOINT_URL, _localEndpoint != null ? _localEndpoint.toString() : null);
            json.put(JSON_REMOTE_ENDPOINT_URL, _remoteEndpoint != null ? _remoteEndpoint.toString() : null);
            if (_serverVersion != null)
                json.put(JSON_VERSION, _serverVersion.toString());

            // Hub fields are written only when a hub exists; if any of them is null its key is
            // dropped, and the JSON constructor then builds no hub.
            if (_notificationHub != null) {
                json.put(NotificationHub.JSON_GOOGLE_PROJECT_ID, _notificationHub.getGoogleProjectID());
                json.put(NotificationHub.JSON_HUB_NAME, _notificationHub.getName());
                json.put(NotificationHub.JSON_HUB_CONNECTION_STRING, _notificationHub.getConnectionString());
            }
        } catch (JSONException e) {
            Log.e("SITE", e.getMessage(), e);
        }

        return json;
    }

    /**
     * Listener for operations that perform some action and return a success/fail result.
     */
    public interface LoginListener {
        /**
         * Called when the login attempt result is received.
         *
         * @param success true if the login was a success, false if there was an error. If this value is false,
         *                the errorMessage parameter will contain more information.
         *
         * @param modelInfo the site the result is for
         *
         * @param errorMessage information about the error, if any
         */
        void onLoginResult(boolean success, Site modelInfo, String errorMessage);
    }

    /**
     * The listener joins the pending list before the request is sent, so it is reachable when the
     * result for /squeaks/ plus the metric ID arrives.
     */
    public void updateMetric(final String metricID) {
        OnMetricFetchedListener fetchListener = new OnMetricFetchedListener(metricID);
        _onMetricFetchedListeners.add(fetchListener);
            NetworkHelper.getJsonFromSite(this, "/squeaks/" + metricID, fetchListener, true);
    }

    public void updateMetric(final String metricID, JSONObject valueJSON) {
        // Only metrics the metrics manager already knows are updated, so an unknown ID is ignored;
        // the database write and the notification run on the calling thread.
        Metric theMetric = _metricsManager.get(metricID);
        if (theMetric != null) {
            theMetric.updateValue(valueJSON);
            getDatabase().squeaks().upsertMetric(metricID, theMetric);
            notifyOnMetricUpdatedListener(metricID, theMetric);
        }
    }

    public interface VersionCallback
    {
        void onFetch(boolean success, Version result);
    }

    /**
     * Allows one retry after an unknown-host failure.
     */
    public void fetchServerVersion(VersionCallback callback)
    {
        fetchServerVersion(callback, true);
    }

    public void fetchServerVersion(final VersionCallback callback, final boolean doRetry)
    {
        // Only a weak reference to the callback is kept: a collected callback is skipped, and the
        // retry is then passed null.
        final WeakReference<VersionCallback> callbackWeakReference = new WeakReference(callback);

        // The network state check runs first, and its result is stored in the state manager, which
        // supplies the active endpoint for the request.
        NetworkHelper.checkSiteNetworkState(this, state -> {
                // Captures the looper of the thread running this callback, so the worker thread
                // can post the result back to it.
                final Looper looper = Looper.myLooper();
                getNetworkStateManager().setState(state);
                final Runnable thread = new Runnable() {
                    private boolean _succeeded;
                    private boolean _unknownHost = false;
                    @Override
                    public void run() {
                        HttpURLConnection connection = null;
                        InputStream responseStream = null;
                        Version version;
                        try {
                            // Requests the active endpoint with /about/version appended.
                            connection = (HttpURLConnection)(new URL(getNetworkStateManager().getActiveEndpoint()+"/about/version").openConnection());
                            connection.setRequestMethod("GET");

                            responseStream = connection.getInputStream();
                            // Success is set once the response stream opens, so a body that
                            // Version.parse cannot read still counts as success while
                            // _serverVersion keeps its earlier value.
                            _succeeded = true;
                            version = Version.parse(Common.getStringFromWebInputStream(responseStream));
                            if (version != null)
                                _serverVersion = version;
                            // Saves even when parsing returned null.
                            save();
                        } catch (UnknownHostException e) {
                            // the host of the active endpoint could not be resolved
                            _succeeded = false;
                            // Only this case leads to the retry below; every other exception is a
                            // plain failure.
                            _unknownHost = true;
                        } catch (Exception e) {
                            _succeeded = false;
                            _unknownHost = false;
                        } finally {
                            if (connection != null) {
                                connection.disconnect();
                            }
                            try {
                                if (responseStream != null) {
                                    responseStream.close();
                                }
                            } catch (IOException e) {
                                // Could not close the stream
                            }

                            // Result handling is posted back to the captured looper whatever the
                            // outcome.
                            new Handler(looper).post(() -> {
                                // On an unknown host with retries allowed, the network state is
                                // checked again and the fetch runs once more with doRetry false,
                                // so there is at most one retry.
                                if (doRetry && _unknownHost) {
                                    // refresh the network state and retry once without further retries
                                    getNetworkStateManager().setDoCheck(true);
                                    getNetworkStateManager().refreshState(false);
                                    fetchServerVersion(callbackWeakReference.get(), false);
                                }
                                // This runs after any retry has started, so the callback first
                                // gets this failure and can be called a second time with the
                                // retry's result.
                                if (callbackWeakReference.get() != null)
                                    callbackWeakReference.get().onFetch(_succeeded, _serverVersion);
                            });
                        }
                    }
                };
                // The HTTP request runs on its own thread, off the thread that delivered the
                // network state.
                Thread theThread = new Thread(thread);
                theThread.start();
        }, 2000, true);
    }
}
