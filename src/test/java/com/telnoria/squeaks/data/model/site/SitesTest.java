/*
 * Tests the site registry against its storage and GlobalNetwork against connectivity broadcasts.
 * The first test adds a site with a user, calls Sites.init again to read the registry back, and
 * checks the restored copy. The second registers a listener, then drives two connectivity changes
 * through broadcasts and checks both the state and what the listener was told.
 */
package com.telnoria.squeaks.data.model.site;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.network.GlobalNetwork;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class SitesTest {

    @Test
    public void addedSiteSurvivesRestartWithItsUser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Offline, so the new site's start-up requests end at once instead of probing its endpoints.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Sites is initialised before addSite, and again later, so a second init must replace the
        // registry with what storage holds.
        Sites.init(app);

        // The id is given upper case with dashes, unlike the key used for the lookup after the
        // restart.
        Site site = new Site(new JSONObject()
                .put("id", "0A1B2C3D-0000-4000-8000-000000000001")
                .put("friendlyName", "Test site")
                .put("localEndpointUrl", "https://local.squeaks.invalid")
                .put("remoteEndpointUrl", "https://remote.squeaks.invalid"));
        Sites.addSite(site);
        Sites.setActiveSite(site.getID());
        // The user is set after the site is registered and made active. Its preferences carry one
        // pinned message id, which is checked after the restart.
        site.setUser(new UserInfo(site, new JSONObject()
                .put("id", "11111111-2222-4333-8444-555555555555")
                .put("accountName", "tester")
                .put("token", "token-1")
                .put("userPreferences", new JSONObject()
                        .put("pinnedMessages", new JSONArray().put("66666666-7777-4888-8999-000000000000"))
                        .put("activeSource", new JSONObject().put("id", "00000000-0000-0000-0000-000000000000")))));

        Sites.init(app); // a restart: the registry is read back from storage

        // The form NotificationActionReceiver looks sites up with: no dashes, lower case.
        Site restored = Sites.getSite("0a1b2c3d000040008000000000000001");
        assertNotNull(restored);
        // A different object proves the site was rebuilt from storage, not kept in memory.
        assertNotSame(site, restored);
        // The active site must be this very restored instance, not a second copy.
        assertSame(restored, Sites.getActiveSite());
        assertEquals("Test site", restored.getName());
        assertEquals("tester", restored.getCurrentUser().getAccountName());
        assertEquals("token-1", restored.getCurrentUser().getToken());
        assertEquals(Arrays.asList("66666666-7777-4888-8999-000000000000"),
                restored.getCurrentUser().getPreferences().getPinnedMessageIDs());
        // The Kotlin stack's active site has the same user.
        assertEquals("token-1", com.telnoria.squeaks.model.site.Site.Companion.getActiveSite().getCurrentUser().getToken());
    }

    @Test
    public void globalNetworkFollowsConnectivity() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Sites.init(app);
        List<GlobalNetwork.State> told = new ArrayList<>();
        // The list records each state in the order the listener receives it.
        GlobalNetwork.OnChangeListener listener = told::add;
        // The listener list holds WeakReferences, so the listener is registered wrapped in one.
        GlobalNetwork.INSTANCE.getListeners().add(new WeakReference<>(listener));

        // The connection is lost.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        // Changing the shadow's state notifies nobody: the broadcast is sent explicitly, and
        // idle() delivers it on the main looper before the assertion.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GlobalNetwork.State.NONE, GlobalNetwork.INSTANCE.getState());

        // Wi-fi comes up.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivityManager).setNetworkCapabilities(connectivityManager.getActiveNetwork(), wifi);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(GlobalNetwork.State.NETWORKED, GlobalNetwork.INSTANCE.getState());

        // Exactly two notifications, one per change and in order; a repeated or missing one fails
        // here.
        assertEquals(Arrays.asList(GlobalNetwork.State.NONE, GlobalNetwork.State.NETWORKED), told);
    }
}
