/*
 * Robolectric tests that drive the app's start-up, site-adding, login, EULA and logout screens
 * against the stub server in the inherited server field, and check both what the screens show and
 * what ends up saved. Each test builds an activity, clicks its views, and uses AppDriver.follow to
 * move on to the activity that was started, with AppDriver.waitFor covering steps that finish
 * later. toMain carries any starting screen through to the main screen and returns once the feed
 * shows the expected squeak. restart re-runs Sites.init, so assertions made after it check the
 * sites as they are set up again from what was saved, not only the Site objects the test already
 * holds. press and row are the shared helpers for dialog buttons and list rows.
 */
package com.telnoria.squeaks.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.telnoria.squeaks.AppDriver;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.UserInfo;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.stubserver.StubServer;
import com.telnoria.squeaks.ui.activity.LoginActivity;
import com.telnoria.squeaks.ui.activity.MainActivityKt;
import com.telnoria.squeaks.ui.activity.ShortCodeActivity;
import com.telnoria.squeaks.ui.activity.SiteNewEditActivity;
import com.telnoria.squeaks.ui.activity.SiteNewEditFromURLActivity;
import com.telnoria.squeaks.ui.activity.SitesActivity;
import com.telnoria.squeaks.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest extends JobsTestBase {
    /**
     * Title of the squeak that toMain waits for in the feed; every test that reaches the main
     * screen passes this one.
     */
    private static final String DEFECT = "Defect rate above limit on batch 42";
    /**
     * Key of newbie's record in server.users, read to check the EULA flag the server stored for
     * that account.
     */
    private static final String NEWBIE = "0e000000-0000-4000-8000-000000000004";

    /** alice's saved source is Everything, which shows the Quality team's squeak that her own feed does not. */
    @Test
    public void signedInUserStartsOnTheFeedOfTheSavedSource() throws Exception {
        Site site = AppDriver.signIn(server, "alice", "alice123");
        // alice is already signed in, so the splash screen goes straight on to the main screen.
        toMain(Robolectric.buildActivity(SplashActivity.class).setup().get(), DEFECT);
        assertEquals("alice", site.getCurrentUser().getAccountName());
    }

    @Test
    public void rejectedTokenLogsOutAndOpensLogin() throws Exception {
        Site site = AppDriver.signIn(server, "alice", "alice123");
        // Dropping the token from the server's set makes the server reject the saved login at
        // start-up.
        server.tokens.remove(site.getCurrentUser().getToken());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(AppDriver.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Login credentials are no longer valid."));
        // button3 is the neutral button of an Android dialog, the one that dismisses this error.
        press(android.R.id.button3);
        AppDriver.follow(splash, LoginActivity.class);
        // Reloading proves the logout was saved, not just applied to the Site object in memory.
        restart();
        assertFalse(Sites.getActiveSite().isLoggedIn());
    }

    @Test
    public void eulaStillPendingAtStartIsAskedAndDeclineLogsOut() throws Exception {
        Site site = AppDriver.signIn(server, "newbie", "newbie123");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Any dialog is not enough here: the EULA is recognised by its disagree button.
        AppDriver.waitFor("the EULA", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.de_button_disagree) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.de_button_disagree).performClick();
        AppDriver.follow(splash, LoginActivity.class);
        assertFalse(site.isLoggedIn());
    }

    @Test
    public void siteCodeAddsTheSiteAndOpensLogin() throws Exception {
        // The site-code tests need the server that useDirectoryServer opens, and the endpoint
        // assertion below expects the found site to point at its URL.
        useDirectoryServer();
        ShortCodeActivity shortCode = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), ShortCodeActivity.class);
        type(shortCode, R.id.asc_edit_shortcode, "DEMO");
        shortCode.findViewById(R.id.asc_button_submit).performClick();
        // A started activity means the code lookup has finished.
        AppDriver.waitFor("the login screen", () -> shadowOf(shortCode).peekNextStartedActivity() != null);
        LoginActivity login = AppDriver.follow(shortCode, LoginActivity.class);
        // The login screen stays open instead of moving on, because no account has been entered
        // yet.
        assertFalse(login.isFinishing());
        restart();
        assertEquals("Telnoria Demo Plant", Sites.getActiveSite().getName());
        assertEquals(server.getUrl(), Sites.getActiveSite().getLocalEndpoint().toString());
    }

    @Test
    public void siteCodeAndAccountAddTheSiteSignedIn() throws Exception {
        useDirectoryServer();
        ShortCodeActivity shortCode = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), ShortCodeActivity.class);
        shortCode.findViewById(R.id.asc_button_manual).performClick();
        // The manual button opens a dialog to choose between a code and an address; tapping the
        // code option opens the code-and-account form.
        ShadowDialog.getLatestDialog().findViewById(R.id.dsts_layout_code).performClick();
        SiteNewEditActivity add = AppDriver.follow(shortCode, SiteNewEditActivity.class);
        type(add, R.id.a_sites_ne_field_code, "DEMO");
        type(add, R.id.a_sites_ne_field_username, "alice");
        type(add, R.id.a_sites_ne_field_password, "alice123");
        add.findViewById(R.id.a_sites_ne_button_save).performClick();
        // From the add screen, toMain goes through the splash screen before the main screen.
        toMain(add, DEFECT);
        restart();
        assertEquals("Telnoria Demo Plant", Sites.getActiveSite().getName());
        assertEquals("alice", Sites.getActiveSite().getCurrentUser().getAccountName());
    }

    @Test
    public void siteAddressAndAccountAddTheSiteSignedIn() throws Exception {
        // The address is typed directly, so the default server is enough and no directory lookup
        // is needed.
        ShortCodeActivity shortCode = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), ShortCodeActivity.class);
        shortCode.findViewById(R.id.asc_button_manual).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dsts_layout_url).performClick();
        SiteNewEditFromURLActivity add = AppDriver.follow(shortCode, SiteNewEditFromURLActivity.class);
        type(add, R.id.a_sites_ne_field_name, "Plant by address");
        type(add, R.id.a_sites_ne_field_hostname, server.getUrl());
        type(add, R.id.a_sites_ne_field_username, "admin");
        type(add, R.id.a_sites_ne_field_password, "admin123");
        add.findViewById(R.id.a_sites_ne_button_save).performClick();
        toMain(add, DEFECT);
        restart();
        assertEquals("Plant by address", Sites.getActiveSite().getName());
        assertEquals("admin", Sites.getActiveSite().getCurrentUser().getAccountName());
    }

    @Test
    public void microsoftSignInAddsTheSite() throws Exception {
        // No account is typed: the sign-in started by the Microsoft button ends with alice as the
        // current user, as asserted below.
        SiteNewEditFromURLActivity add = Robolectric.buildActivity(SiteNewEditFromURLActivity.class).setup().get();
        type(add, R.id.a_sites_ne_field_name, "Plant with Microsoft");
        type(add, R.id.a_sites_ne_field_hostname, server.getUrl());
        add.findViewById(R.id.a_sites_button_azure).performClick();
        toMain(add, DEFECT);
        restart();
        assertEquals("Plant with Microsoft", Sites.getActiveSite().getName());
        assertEquals("alice", Sites.getActiveSite().getCurrentUser().getAccountName());
    }

    @Test
    public void sitesScreenLogsOutLogsInAndDeletes() throws Exception {
        Site first = AppDriver.signIn(server, "alice", "alice123");
        Site second = AppDriver.signIn(server, "admin", "admin123");
        SitesActivity sites = Robolectric.buildActivity(SitesActivity.class).setup().get();
        ListView list = sites.findViewById(R.id.ass_list_site);
        // The state icon's description is filled in later, so the test waits for it before
        // comparing.
        AppDriver.waitFor("the site states", () -> row(list, 0).findViewById(R.id.liss_image_state).getContentDescription() != null);
        assertEquals(sites.getString(R.string.liss_state_image_content_local), row(list, 0).findViewById(R.id.liss_image_state).getContentDescription());

        row(list, 0).findViewById(R.id.liss_button_login_logout).performClick();
        // button1 is the positive button, which confirms the logout.
        press(android.R.id.button1);
        assertFalse(first.isLoggedIn());
        assertTrue(AppDriver.shows(row(list, 0), sites.getString(R.string.liss_status_logged_out)));

        row(list, 0).findViewById(R.id.liss_button_login_logout).performClick();
        // Logging in from a row opens a popup window, not a dialog, so it is found through the
        // application's latest popup.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) popup.findViewById(R.id.dfl_field_username)).setText("reader");
        ((EditText) popup.findViewById(R.id.dfl_field_password)).setText("reader123");
        popup.findViewById(R.id.dfl_button_login).performClick();
        // The login finishes later, so the test waits for it before checking the row's status
        // text.
        AppDriver.waitFor("the login", first::isLoggedIn);
        assertTrue(AppDriver.shows(row(list, 0), sites.getString(R.string.liss_status_logged_in)));

        // Row 1 is the site signed in second; the final assertions confirm this, since only the
        // first site is left.
        row(list, 1).findViewById(R.id.liss_button_delete).performClick();
        press(android.R.id.button1);
        // The rows are counted after the window-focus callback, as when focus comes back once the
        // dialog has closed.
        sites.onWindowFocusChanged(true);
        // Footer views are subtracted so that only site rows are counted.
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        restart();
        assertEquals(1, Sites.getSites().size());
        // The popup login replaced alice with reader as the first site's current user.
        assertEquals("reader", Sites.getSite(first.getID()).getCurrentUser().getAccountName());
        assertNull(Sites.getSite(second.getID()));
    }

    @Test
    public void accountLoginAcceptsTheEulaAndOpensMain() throws Exception {
        AppDriver.addSite(server);
        LoginActivity login = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
        type(login, R.id.al_edit_account_name, "newbie");
        type(login, R.id.al_edit_password, "newbie123");
        login.findViewById(R.id.al_button_login).performClick();
        AppDriver.waitFor("the EULA", () -> ShadowDialog.getLatestDialog().findViewById(R.id.de_button_agree) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.de_button_agree).performClick();
        toMain(login, DEFECT);
        // Agreeing must reach the server, whose stored preferences for newbie now show the EULA as
        // acknowledged.
        assertTrue(server.users.get(NEWBIE).getAsJsonObject("preferences").get("isEulaAcknowledged").getAsBoolean());
    }

    @Test
    public void loginRefusesWrongOrEmptyAccountAndDeclinedEula() throws Exception {
        Site site = AppDriver.addSite(server);
        LoginActivity login = AppDriver.follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), LoginActivity.class);
        // A wrong password and empty fields must both give the same error; each error is closed
        // with the neutral button before the next attempt.
        String[][] attempts = {{"alice", "wrong"}, {"", ""}};
        for (String[] attempt : attempts) {
            type(login, R.id.al_edit_account_name, attempt[0]);
            type(login, R.id.al_edit_password, attempt[1]);
            login.findViewById(R.id.al_button_login).performClick();
            AppDriver.waitFor("the error", () -> AppDriver.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Incorrect email address or password, please try again."));
            press(android.R.id.button3);
        }
        type(login, R.id.al_edit_account_name, "newbie");
        type(login, R.id.al_edit_password, "newbie123");
        login.findViewById(R.id.al_button_login).performClick();
        AppDriver.waitFor("the EULA", () -> ShadowDialog.getLatestDialog().findViewById(R.id.de_button_disagree) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.de_button_disagree).performClick();
        assertFalse(site.isLoggedIn());
        // Declining the EULA starts no other screen, so the user stays on the login screen.
        assertNull(shadowOf(login).peekNextStartedActivity());
        // The server's record keeps the EULA unacknowledged after a decline.
        assertFalse(server.users.get(NEWBIE).getAsJsonObject("preferences").get("isEulaAcknowledged").getAsBoolean());
    }

    @Test
    public void drawerLogoutOpensLogin() throws Exception {
        Site site = AppDriver.signIn(server, "alice", "alice123");
        MainActivityKt main = toMain(Robolectric.buildActivity(SplashActivity.class).setup().get(), DEFECT);
        main.findViewById(R.id.drs_button_logout).performClick();
        // The positive button confirms the logout from the drawer.
        press(android.R.id.button1);
        AppDriver.follow(main, LoginActivity.class);
        assertFalse(site.isLoggedIn());
        restart();
        assertFalse(Sites.getActiveSite().isLoggedIn());
    }

    /** Logging out clears what was saved of the user, the metric order included. */
    @Test
    public void logoutClearsTheSavedUserAndMetricOrder() throws Exception {
        Site site = AppDriver.signIn(server, "admin", "admin123");
        site.logout();
        // Each site keeps its own preferences file, named from the site's ID.
        SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences(
                Sites.getSiteSharedPreferencesFileName(site.getID()), Context.MODE_PRIVATE);
        assertFalse(saved.contains(UserInfo.PREFS_TOKEN));
        assertFalse(saved.contains("currentUser_Preferences_metricOrderType"));
    }

    /**
     * Stops the current server and stores one started on port 8642 back in the server field, so
     * every later use of server in the test reaches the new one.
     */
    private void useDirectoryServer() {
        server.stop();
        server = StubServer.start(8642);
    }

    /** Follows the activity (through the splash screen unless it is one or the login screen) on to the main screen, until its feed shows the squeak. */
    private static MainActivityKt toMain(Activity from, String squeakTitle) {
        // Waits until the activity has started its next screen, so follow has something to move
        // to.
        AppDriver.waitFor("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        // Add screens go through the splash screen first, while splash and login screens start the
        // main screen themselves; for example, the code-and-account form goes to the splash screen
        // and then to the main screen.
        Activity last = from instanceof SplashActivity || from instanceof LoginActivity ? from : AppDriver.follow(from, SplashActivity.class);
        AppDriver.waitFor("the main screen", () -> shadowOf(last).peekNextStartedActivity() != null);
        MainActivityKt main = AppDriver.follow(last, MainActivityKt.class);
        // The test waits for the squeak in the feed because the feed loads after the main screen
        // opens.
        AppDriver.waitFor("the feed", () -> AppDriver.shows(main.findViewById(R.id.fm_recycler_squeaks), squeakTitle));
        return main;
    }

    private static void restart() {
        Sites.init(RuntimeEnvironment.getApplication());
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void press(int button) {
        // The dialog is held before the click so that the wait below watches that same dialog
        // close, and the next step sees the state after its action.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        AppDriver.waitFor("the dialog to close", () -> !dialog.isShowing());
    }

    /**
     * Measures the list and lays it out in a 1080 by 1920 pixel box so that it creates its row
     * views; getChildAt counts visible rows, so position matches the adapter position only while
     * the first row is at the top.
     */
    private static View row(ListView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(position);
    }
}
