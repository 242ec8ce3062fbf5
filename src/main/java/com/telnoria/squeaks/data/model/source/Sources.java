/*
 * Keeps a site's sources as an id-keyed map loaded from the database, plus five built-in sources
 * that exist without stored data. On construction it fills the map from the database, registers a
 * network-state listener and starts a refresh. A refresh fetches /sources, builds and saves the
 * result on a worker thread, reloads the map from the database, then notifies refresh listeners on
 * the looper that delivered the response. A failed fetch notifies them at once with the map
 * unchanged. Lookups by an unknown id fall back to MY_SQUEAKS.
 */
package com.telnoria.squeaks.data.model.source;

import android.os.Handler;
import android.os.Looper;

import com.telnoria.squeaks.data.model.Principal;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.SiteNetworkState;
import com.telnoria.squeaks.data.model.site.SiteNetworkStateManager;
import com.telnoria.squeaks.data.model.source.concrete.AllMetrics;
import com.telnoria.squeaks.data.model.source.concrete.CalledFor;
import com.telnoria.squeaks.data.model.source.concrete.Everything;
import com.telnoria.squeaks.data.model.source.concrete.MyMetrics;
import com.telnoria.squeaks.data.model.source.concrete.MySqueaks;
import com.telnoria.squeaks.network.NetworkHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class Sources {
    private Site _site;

    /**
     * Replaced whole by updateSourcesFromDB, which can run on a worker thread after a refresh;
     * volatile lets other threads see the new map. Null until init first loads it.
     */
    private volatile Map<String, Source> _sourceMap;

    public final Source MY_SQUEAKS;
    public final Source EVERYTHING;
    public final Source ALL_METRICS;
    public final Source MY_METRICS;
    public final Source CALLED_FOR;

    /**
     * WeakReference compares by identity, so wrapping the same listener twice gives two entries
     * and two notifications.
     */
    private Set<WeakReference<OnRefreshListener>> _onRefreshListeners = new HashSet<WeakReference<OnRefreshListener>>();

    private SiteNetworkStateManager.OnStateChangeListener _networkStateChangeListener = new SiteNetworkStateManager.OnStateChangeListener() {
        @Override
        public void onStateChange(SiteNetworkState state) {
        }
    };

    /**
     * The field above keeps the listener strongly reachable for as long as this object lives, so
     * this weak reference handed to the state manager does not clear on its own.
     */
    private WeakReference<SiteNetworkStateManager.OnStateChangeListener> _weakNetworkStateChangeListener = new WeakReference<SiteNetworkStateManager.OnStateChangeListener>(_networkStateChangeListener);

    // Holds each pending refresh callback under its own UUID so that the callback
    // can remove itself once it succeeds or fails.
    private Map<UUID, NetworkHelper.ArrayJsonCallback> _stupidCallbackMap = new HashMap<UUID, NetworkHelper.ArrayJsonCallback>();

    public Sources(Site site) {
        this._site = site;
        this.MY_SQUEAKS = new MySqueaks(this._site, new JSONObject());
        this.EVERYTHING = new Everything(this._site, new JSONObject());
        this.ALL_METRICS = new AllMetrics(this._site, new JSONObject());
        this.MY_METRICS = new MyMetrics(this._site, new JSONObject());
        this.CALLED_FOR = new CalledFor(this._site, new JSONObject());

        // Runs after the five built-ins are assigned, so they exist before the first load and
        // refresh begin.
        this.init();
    }

    public interface OnRefreshListener {
        boolean onSourcesUpdate(Sources sources);
    }

    public void addOnRefreshListener(OnRefreshListener onRefreshListener) {
        if (onRefreshListener != null) {
            _onRefreshListeners.add(new WeakReference<OnRefreshListener>(onRefreshListener));
        }
    }

    /**
     * Matches on the wrapped listener's identity and removes every entry for it; passing null
     * removes entries whose listener was already collected.
     */
    public void removeOnRefreshListener(OnRefreshListener onRefreshListener) {
        Iterator<WeakReference<OnRefreshListener>> iterator = _onRefreshListeners.iterator();
        while (iterator.hasNext()) {
            OnRefreshListener listener = iterator.next().get();
            if (listener == onRefreshListener) {
                iterator.remove();
            }
        }
    }

    public void addOnRefreshListener(WeakReference<OnRefreshListener> onRefreshListener) {
        if (onRefreshListener != null && onRefreshListener.get() != null) {
            _onRefreshListeners.add(onRefreshListener);
        }
    }

    /**
     * Removes only this exact reference object, not other references wrapping the same listener.
     */
    public void removeOnRefreshListener(WeakReference<OnRefreshListener> onRefreshListener) {
        if (onRefreshListener != null) {
            _onRefreshListeners.remove(onRefreshListener);
        }
    }

    /**
     * A listener that returns false, or whose reference was cleared, is removed in the same pass.
     * With A returning true, B returning false and C collected, only A remains afterwards.
     */
    private void notifyOnRefreshListeners() {
        Iterator<WeakReference<OnRefreshListener>> iterator = _onRefreshListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<OnRefreshListener> weakListener = iterator.next();
            OnRefreshListener listener = weakListener.get();

            if (listener != null) {
                if (listener.onSourcesUpdate(this) == false) {
                    iterator.remove();
                }
            } else {
                iterator.remove();
            }
        }
    }

    /**
     * Returns a new list of the values in database order, so callers can change it without
     * touching the map.
     */
    public List<Source> getSources() {
        return new ArrayList<Source>(_sourceMap.values());
    }

    /**
     * A null id gives false; the fixed id compared here counts as present even when the map lacks
     * it.
     */
    public boolean hasSource(String sourceID) {
        return sourceID != null && (_sourceMap.containsKey(sourceID) || sourceID.equals("00000000-0000-0000-0000-000000000000"));
    }

    /**
     * Checks run in order: the EVERYTHING id, then the MY_SQUEAKS id when a user is set, then any
     * id that hasSource rejects falls back to MY_SQUEAKS. The id is dereferenced first, so it must
     * not be null.
     */
    public Source getSource(String sourceID) {
        if (sourceID.equals(this.EVERYTHING.getID())) {
            return this.EVERYTHING;
        } else if (this._site.getCurrentUser() != null && sourceID.equals(this.MY_SQUEAKS.getID())) {
            return this.MY_SQUEAKS;
        } else if (!hasSource(sourceID)) {
            return MY_SQUEAKS;
        } else {
            return _sourceMap.get(sourceID);
        }
    }

    /**
     * Returns null when signed out or when the user's id is unknown; otherwise the result goes
     * through getSource, so its order of checks applies.
     */
    public Source getMySqueaks() {
        if (!this._site.isLoggedIn()) {
            return null;
        }

        String id = this._site.getCurrentUser().getID();

        if (!hasSource(id)) {
            return null;
        }

        return getSource(id);
    }

    /**
     * For the MY_SQUEAKS or EVERYTHING id, a saved sub-source of "metrics" in any case picks the
     * metrics variant: an active id equal to MY_SQUEAKS's with sub-source "Metrics" gives
     * MY_METRICS. Other ids unknown to hasSource give MY_SQUEAKS.
     */
    public Source getActiveSource() {
        if (!this._site.isLoggedIn()) {
            return null;
        }

        String id = this._site.getActiveSourceID();

        if (id.equals(this.MY_SQUEAKS.getID())) {
            String activeSubSource = this._site.getCurrentUser().getPreferences().getActiveSourceSubSource();
            if (activeSubSource != null && activeSubSource.toLowerCase().equals("metrics")) {
                return this.MY_METRICS;
            } else {
                return this.MY_SQUEAKS;
            }
        } else if (id.equals(this.EVERYTHING.getID())) {
            String activeSubSource = this._site.getCurrentUser().getPreferences().getActiveSourceSubSource();
            if (activeSubSource != null && activeSubSource.toLowerCase().equals("metrics")) {
                return this.ALL_METRICS;
            } else {
                return this.EVERYTHING;
            }
        } else if (!hasSource(id)) {
            return MY_SQUEAKS;
        } else {
            return getSource(id);
        }
    }

    /**
     * Reloads from the database after writing, so the map reflects the stored rows rather than the
     * list just built.
     */
    private void saveSourcesToDB(List<Source> sources) {
        this._site.getDatabase().sources().updateSources(sources);

        this.updateSourcesFromDB();
    }

    private void updateSourcesFromDB() {
        // LinkedHashMap keeps the order selectSources returns; a later row with a repeated id
        // replaces the earlier value but keeps the first position.
        Map<String, Source> sourceMap = new LinkedHashMap<String, Source>();

        List<Source> sources = this._site.getDatabase().sources().selectSources();

        for (Source source : sources) {
            sourceMap.put(source.getID(), source);
        }

        // The new map is filled completely before this single assignment, so readers see either
        // the old map or the whole new one.
        this._sourceMap = sourceMap;
    }

    public List<Source> getSourcesByTypeFromDB(Principal.Type type) {
        return this._site.getDatabase().sources().selectSourcesByType(type);
    }

    public List<Source> getSourcesByTypeAndNameFromDB(Principal.Type type, String nameFragment) {
        return this._site.getDatabase().sources().selectSourcesByNameAndType(nameFragment, type);
    }

    public void startRefresh() {
        final UUID stupidID = UUID.randomUUID();

        NetworkHelper.ArrayJsonCallback callback = new NetworkHelper.ArrayJsonCallback() {
            public void onSuccess(final JSONArray array) {
                _stupidCallbackMap.remove(stupidID);

                // Captured on the thread that delivered the response, because the new worker
                // thread below has no looper to post back to.
                final Looper looper = Looper.myLooper();

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Both the blocking build and the database write happen here, off the
                        // thread that delivered the response.
                        saveSourcesToDB(Source.Factory.buildSources(_site, array));

                        // Notify listeners back on the looper that delivered the response.
                        Handler handler = new Handler(looper);
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyOnRefreshListeners();
                            }
                        });
                    }
                }).start();
            }

            public void onFail(NetworkHelper.FailReason reason, String message) {
                _stupidCallbackMap.remove(stupidID);

                // Listeners are told on failure too, on the delivering thread, while the map keeps
                // its previous contents.
                notifyOnRefreshListeners();
            }
        };

        this._stupidCallbackMap.put(stupidID, callback);

        NetworkHelper.getJsonArrayFromSite(this._site,"/sources", callback, true);
    }

    private void init() {
        // The map is loaded from the database first so lookups work before the network reply
        // arrives.
        updateSourcesFromDB();

        this._site.getNetworkStateManager().addOnStateChangeListener(this._weakNetworkStateChangeListener);

        startRefresh();
    }
}
