package com.telnoria.squeaks.data.model.site;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.telnoria.squeaks.SqueaksApplication;
import com.telnoria.squeaks.network.GlobalNetwork;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The sites the user has added, and the active one. The site list (Site.toJSONObject) and the
 * active site's id are kept in the app's shared preferences; the signed-in user of each site is
 * kept in that site's own preferences file (getSiteSharedPreferencesFileName).
 */
public class Sites {
    private static final String PREFS_SITES = "sites";
    private static final String PREFS_ACTIVE_SITE_ID = "activeSiteID";

    private static Context _context;
    private static final List<Site> _sites = new CopyOnWriteArrayList<>();
    private static volatile Site _activeSite;

    /**
     * Loads the saved sites, each with its signed-in user, and the active site. Also starts
     * GlobalNetwork. Called on the main thread by SqueaksApplication.
     */
    public static synchronized void init(Context context) {
        _context = context.getApplicationContext();
        GlobalNetwork.INSTANCE.start(_context);

        _sites.clear();
        SharedPreferences prefs = getPreferences();
        try {
            JSONArray array = new JSONArray(prefs.getString(PREFS_SITES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                Site site = new Site(array.getJSONObject(i));
                site.setUser(getSitePreferences(site.getID()));
                _sites.add(site);
            }
        } catch (JSONException e) {
            Log.e("Sites", e.getMessage(), e);
        }
        _activeSite = getSite(prefs.getString(PREFS_ACTIVE_SITE_ID, null));
    }

    public static Site getActiveSite() {
        return _activeSite;
    }

    public static synchronized void setActiveSite(String id) {
        _activeSite = getSite(id);
        saveSites();
    }

    /**
     * Ids match with or without dashes and in any case, so "0A1B-2C" finds the site saved as
     * "0a1b2c" and the other way round. Returns null for a null or unknown id.
     */
    public static Site getSite(String id) {
        if (id == null)
            return null;

        for (Site site : _sites) {
            if (normalizeID(site.getID()).equals(normalizeID(id)))
                return site;
        }
        return null;
    }

    public static List<Site> getSites() {
        return _sites;
    }

    /**
     * Adds a new site to the list and saves it, with its user if one is signed in.
     */
    public static synchronized void addSite(Site site) {
        _sites.add(site);
        saveSiteSettings(site);
    }

    /**
     * Saves the site list and the site's signed-in user (or clears it when none is). May be
     * called from any thread.
     */
    public static synchronized void saveSiteSettings(Site site) {
        SharedPreferences sitePreferences = getSitePreferences(site.getID());
        if (site.getCurrentUser() != null)
            site.getCurrentUser().savePreferences(sitePreferences);
        else
            site.clearUserPreferences(sitePreferences);
        saveSites();
    }

    public static synchronized void deleteSite(Site site) {
        _sites.remove(site);
        site.clearUserPreferences(getSitePreferences(site.getID()));
        if (_activeSite == site)
            _activeSite = null;
        saveSites();
    }

    public static String getSiteSharedPreferencesFileName(String siteId) {
        return SqueaksApplication.GLOBAL_SHARED_PREFS_KEY + ".sites." + siteId;
    }

    private static void saveSites() {
        JSONArray array = new JSONArray();
        for (Site site : _sites)
            array.put(site.toJSONObject());

        getPreferences().edit()
                .putString(PREFS_SITES, array.toString())
                .putString(PREFS_ACTIVE_SITE_ID, _activeSite == null ? null : _activeSite.getID())
                .apply();
    }

    private static String normalizeID(String id) {
        return id.replace("-", "").toLowerCase();
    }

    private static SharedPreferences getPreferences() {
        return _context.getSharedPreferences(SqueaksApplication.GLOBAL_SHARED_PREFS_KEY, Context.MODE_PRIVATE);
    }

    private static SharedPreferences getSitePreferences(String siteId) {
        return _context.getSharedPreferences(getSiteSharedPreferencesFileName(siteId), Context.MODE_PRIVATE);
    }
}
