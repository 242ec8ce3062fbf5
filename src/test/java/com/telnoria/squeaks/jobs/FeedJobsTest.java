/*
 * Signs in through AppDriver, opens the main screen and drives feed rows, list screens, row and
 * detail menus and confirm dialogs, then checks both the views and the stub server's records. The
 * row and list helpers scroll a RecyclerView one position at a time and idle the main looper so
 * each holder is bound before it is tested. The click, pick, select, confirm and tab helpers also
 * idle the looper after acting, so work posted by the tap has run before the next check. Server
 * records are read inside held or read, which synchronize on the server object, and
 * AppDriver.waitFor retries these checks until they pass.
 */
package com.telnoria.squeaks.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telnoria.squeaks.AppDriver;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.ui.activity.MainActivityKt;
import com.telnoria.squeaks.ui.activity.SearchActivity;
import com.telnoria.squeaks.ui.activity.SplashActivity;
import com.telnoria.squeaks.ui.activity.SqueakDetailActivity;
import com.telnoria.squeaks.ui.activity.SqueakHistoryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** The feed jobs, run from the main screen against the stub server: feeds, a squeak's detail, acting on it, history, search. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest extends JobsTestBase {
    /**
     * Target id used for the squeaks posted straight to the server.
     */
    private static final String EVERYONE = "00000000-0000-0000-0000-000000000000";
    /**
     * User id looked up in server.users and in each squeak's acl and likes.
     */
    private static final String ALICE = "1a11ce00-0000-4000-8000-000000000001";
    /**
     * Id of the user whose portrait the history screen is expected to request.
     */
    private static final String NEWBIE = "0e000000-0000-4000-8000-000000000004";
    /**
     * Ids expected as alice's active source after each list selection.
     */
    private static final String MAINTENANCE = "7ea00000-0000-4000-8000-000000000001";
    private static final String READER = "4ead0000-0000-4000-8000-000000000003";
    private static final String LINE1 = "da7a0000-0000-4000-8000-000000000001";
    /**
     * Ids of seeded squeaks, the keys of server.squeaks.
     */
    private static final String LEAK = "5e000000-0000-4000-8000-000000000001";
    private static final String HANDOVER = "5e000000-0000-4000-8000-000000000002";
    private static final String JAM = "5e000000-0000-4000-8000-000000000003";
    private static final String FORKLIFT = "5e000000-0000-4000-8000-000000000005";

    /**
     * Set by every sign-in; the notification test reads the site id from it.
     */
    private Site site;

    // region feeds

    @Test
    public void homeAndExploreTabsShowTheirFeeds() throws Exception {
        // Tab 0 is the home feed, which must show alice's squeaks but not the defect squeak.
        MainActivityKt main = openMain("alice", "alice123");
        tab(main, 0);
        AppDriver.waitFor("home feed", () -> row(main, "Conveyor 3 is leaking oil") != null);
        assertEquals("HOME", title(main));
        assertTrue(row(main, "Line 1 stopped") != null);
        assertNull(row(main, "Defect rate above limit"));

        // Tab 3 is the Explore feed, where the defect squeak does appear.
        tab(main, 3);
        AppDriver.waitFor("explore feed", () -> row(main, "Defect rate above limit") != null);
        assertEquals("EXPLORE", title(main));
    }

    @Test
    public void nextPageAddsTheFollowingSqueaks() throws Exception {
        // Twenty-one fresh squeaks posted as admin push the seeded Conveyor 3 squeak off the first
        // Explore page.
        for (int i = 1; i <= 21; i++)
            post("token-admin", "/squeaks", "{\"title\":\"Round " + i + "\",\"body\":\"Round " + i + "\",\"targets\":[\"" + EVERYONE + "\"]}");
        MainActivityKt main = openMain("alice", "alice123");
        tab(main, 3);
        // A full first page ends in a Next page row.
        AppDriver.waitFor("a full page", () -> row(main, "Next page") != null);
        assertNull(row(main, "Conveyor 3 is leaking oil"));

        // Loading the next page must bring the older squeak in and remove the Next page row.
        row(main, "Next page").findViewById(R.id.vhsnp_button_next_page).performClick();
        AppDriver.waitFor("the second page", () -> row(main, "Conveyor 3 is leaking oil") != null);
        assertNull(row(main, "Next page"));
    }

    @Test
    public void teamPersonAndDataSourceListsOpenTheirFeeds() throws Exception {
        MainActivityKt main = openMain("alice", "alice123");
        // Each line gives: the list on the More tab, the item to open, a squeak its feed shows, a
        // squeak it hides, and the id the server must then hold as active source.
        String[][] lists = {
                {"Teams", "Maintenance", "Line 1 stopped", "Shift handover", MAINTENANCE},
                {"People", "reader", "Defect rate above limit", "Line 1 stopped", READER},
                {"Data Sources", "line1", "Line 1 stopped", "Conveyor 3 is leaking oil", LINE1}};
        for (String[] list : lists) {
            // Tab 5 is selected again on each pass, because opening an item replaces the screen
            // content.
            tab(main, 5);
            click(list(main, R.id.f_more_recycler, list[0]), R.id.vhgtt_layout_main);
            AppDriver.waitFor(list[0] + " list", () -> list(main, R.id.fcf_recycler, list[1]) != null);
            // The title shows the list's name in upper case.
            assertEquals(list[0].toUpperCase(), title(main));
            click(list(main, R.id.fcf_recycler, list[1]), R.id.vhs2_layout_primary);
            AppDriver.waitFor(list[1] + " feed", () -> row(main, list[2]) != null);
            assertNull(row(main, list[3]));
            // Ids are compared ignoring case, so a change of letter case on the server still
            // matches.
            AppDriver.waitFor("active source on the server", () -> held(() -> activeSourceOf(ALICE).equalsIgnoreCase(list[4])));
        }
    }

    @Test
    public void calledForFeedShowsOnlyCallsFor() throws Exception {
        MainActivityKt main = openMain("alice", "alice123");
        tab(main, 5);
        // The Called For item on the More tab opens a feed that holds only call-for squeaks.
        click(list(main, R.id.f_more_recycler, "Called For"), R.id.vhgtt_layout_main);
        AppDriver.waitFor("called-for feed", () -> row(main, "Forklift needed") != null);
        assertEquals("CALLED FOR", title(main));
        assertNull(row(main, "Conveyor 3 is leaking oil"));
    }

    @Test
    public void personsFeedFromTheirPortraitAndBackHome() throws Exception {
        MainActivityKt main = openMain("alice", "alice123");
        tab(main, 3);
        // Tapping the portrait on a row opens a popup for that squeak's author.
        click(waitForRow(main, "Defect rate above limit"), R.id.vhs_image_profile);
        AlertDialog popup = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.shows(popup.findViewById(R.id.user_name), "@reader"));
        // The switch in the popup tunes in, which adds reader to alice's follows on the server.
        popup.findViewById(R.id.tune_in_out_switch).performClick();
        AppDriver.waitFor("tuned in on the server", () -> held(() -> contains(prefsOf(ALICE).getAsJsonArray("follows"), READER)));

        popup.findViewById(R.id.view_squeaks_button).performClick();
        AppDriver.waitFor("the person's feed", () -> row(main, "Conveyor 3 is leaking oil") == null && row(main, "Defect rate above limit") != null);
        // A person's feed is titled with the bare user name, not upper case.
        assertEquals("reader", title(main));
        AppDriver.waitFor("active source on the server", () -> held(() -> activeSourceOf(ALICE).equalsIgnoreCase(READER)));

        // Back from a person's feed returns to the home feed.
        main.onBackPressed();
        AppDriver.waitFor("home feed", () -> "HOME".equals(title(main)) && row(main, "Conveyor 3 is leaking oil") != null);
    }

    @Test
    public void joinATeamAndTuneInToAPersonFromTheLists() throws Exception {
        MainActivityKt main = openMain("alice", "alice123");
        tab(main, 5);
        click(list(main, R.id.f_more_recycler, "Teams"), R.id.vhgtt_layout_main);
        AppDriver.waitFor("teams list", () -> list(main, R.id.fcf_recycler, "Quality") != null);
        // The Safety switch is disabled for alice, so she cannot change her membership there.
        assertFalse(list(main, R.id.fcf_recycler, "Safety").findViewById(R.id.vhs2_switch_tune_in).isEnabled());
        click(list(main, R.id.fcf_recycler, "Quality"), R.id.vhs2_switch_tune_in);
        // The joined team is read by its literal id, and alice must appear in its members.
        AppDriver.waitFor("joined on the server", () -> held(() -> contains(server.teams.get("7ea00000-0000-4000-8000-000000000002").getAsJsonArray("members"), ALICE)));

        main.onBackPressed();
        // After going back, the More list is rebuilt, so the wait looks for the People item again.
        click(waitForItem(main, R.id.f_more_recycler, "People"), R.id.vhgtt_layout_main);
        AppDriver.waitFor("people list", () -> list(main, R.id.fcf_recycler, "reader") != null);
        click(list(main, R.id.fcf_recycler, "reader"), R.id.vhs2_switch_tune_in);
        AppDriver.waitFor("tuned in on the server", () -> held(() -> contains(prefsOf(ALICE).getAsJsonArray("follows"), READER)));
    }

    // endregion

    // region detail

    @Test
    public void detailOpenedFromTheListShowsBodyLabelsAndComments() throws Exception {
        MainActivityKt main = openMain("alice", "alice123");
        // openDetail opens the detail through the row menu of the Explore feed.
        SqueakDetailActivity detail = openDetail(main, "Conveyor 3 is leaking oil");
        View root = detail.findViewById(android.R.id.content);
        assertTrue(AppDriver.shows(root, "admin"));
        // Body text is checked in the HTML given to the web views, since the body is not placed in
        // a TextView.
        assertTrue(webText(detail.findViewById(R.id.asd_layout_webholder)).contains("Oil on the floor next to conveyor 3."));
        assertTrue(AppDriver.shows(detail.findViewById(R.id.asd_recycler_labels), "Safety"));
        assertTrue(AppDriver.shows(detail.findViewById(R.id.asd_recycler_comments), "Alice Walker"));
        // Comment bodies are also HTML in web views, while the commenter's name shows as text.
        assertTrue(webText(detail.findViewById(R.id.asd_recycler_comments)).contains("On my way with absorbent."));
    }

    @Test
    public void detailOpenedFromANotificationsIdsShowsMediaAndAttachments() throws Exception {
        site = AppDriver.signIn(server, "alice", "alice123");
        // The extras mimic a notification tap; Splash receives them and the detail screen opens
        // without any tap in a list.
        Intent tap = new Intent().putExtra("siteId", site.getID()).putExtra("squeakID", FORKLIFT);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        AppDriver.waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivityKt main = AppDriver.follow(splash, MainActivityKt.class);
        // The main screen forwards the squeak to the detail screen, so there are two follows in a
        // row.
        SqueakDetailActivity detail = AppDriver.follow(main, SqueakDetailActivity.class);
        AppDriver.waitFor("the squeak", () -> webText(detail.findViewById(R.id.asd_layout_webholder)).contains("A forklift is needed at dock 2."));
        assertTrue(AppDriver.shows(detail.findViewById(R.id.asd_recycler_labels), "Logistics"));
        assertTrue(AppDriver.shows(detail.findViewById(R.id.asd_recycler_attachments), "dock-2.png"));
        // The squeak carries one media item, shown in the media list.
        assertEquals(1, ((RecyclerView) detail.findViewById(R.id.asd_recycler_media)).getAdapter().getItemCount());
    }

    // endregion

    // region acting from the list menu

    @Test
    public void pinAndUnpinFromTheListMenu() throws Exception {
        MainActivityKt main = openMain("alice", "alice123");
        tab(main, 3);
        // Pinning Shift handover adds its id to alice's pinnedMessages.
        pick(main, "Shift handover", R.id.vhs_menu_pin);
        AppDriver.waitFor("pinned on the server", () -> held(() -> contains(prefsOf(ALICE).getAsJsonArray("pinnedMessages"), HANDOVER)));
        AppDriver.waitFor("pin shown", () -> row(main, "Shift handover").findViewById(R.id.vhs_image_pinned).getVisibility() == View.VISIBLE);

        // The Conveyor 3 squeak is offered unpin, so it starts out pinned for alice.
        pick(main, "Conveyor 3 is leaking oil", R.id.vhs_menu_unpin);
        AppDriver.waitFor("unpinned on the server", () -> held(() -> !contains(prefsOf(ALICE).getAsJsonArray("pinnedMessages"), LEAK)));
    }

    @Test
    public void muteAndTuneFromTheListMenu() throws Exception {
        MainActivityKt main = openMain("alice", "alice123");
        tab(main, 3);
        pick(main, "Conveyor 3 is leaking oil", R.id.vhs_menu_mute);
        // The test expects mute to set the 0x80 bit of alice's acl entry on the squeak, and unmute
        // to clear it.
        AppDriver.waitFor("muted on the server", () -> held(() -> (aclOf(LEAK) & 0x80) != 0));
        pick(main, "Conveyor 3 is leaking oil", R.id.vhs_menu_unmute);
        AppDriver.waitFor("unmuted on the server", () -> held(() -> (aclOf(LEAK) & 0x80) == 0));

        pick(main, "Conveyor 3 is leaking oil", R.id.vhs_menu_tune_out);
        // Tune out is expected to set the 0x100 bit, and tune in to clear it.
        AppDriver.waitFor("tuned out on the server", () -> held(() -> (aclOf(LEAK) & 0x100) != 0));
        pick(main, "Conveyor 3 is leaking oil", R.id.vhs_menu_tune_in);
        AppDriver.waitFor("tuned in on the server", () -> held(() -> (aclOf(LEAK) & 0x100) == 0));

        // Tuning out a source from a row removes that source's id from alice's follows.
        pick(main, "Line 1 stopped", R.id.vhs_menu_tune_out_source);
        AppDriver.waitFor("source tuned out on the server", () -> held(() -> !contains(prefsOf(ALICE).getAsJsonArray("follows"), LINE1)));
    }

    @Test
    public void workflowActionWithItsCommentFromTheListMenu() throws Exception {
        MainActivityKt main = openMain("alice", "alice123");
        tab(main, 3);
        // The menu item with id 0 is a workflow action; its confirm dialog takes a comment.
        pick(main, "Conveyor 3 is leaking oil", 0);
        confirm("Absorbent laid down");
        // The action moves the squeak to In Progress, and its comment lands in the squeak's
        // comments.
        AppDriver.waitFor("state on the server", () -> held(() -> "In Progress".equals(server.squeaks.get(LEAK).get("state").getAsString())));
        assertTrue(held(() -> server.squeaks.get(LEAK).getAsJsonObject("comments").toString().contains("Absorbent laid down")));
        // The row shows the new state once the feed has the change.
        AppDriver.waitFor("state shown", () -> AppDriver.shows(row(main, "Conveyor 3 is leaking oil"), "In Progress"));
    }

    @Test
    public void deleteOwnSqueakFromTheListMenu() throws Exception {
        MainActivityKt main = openMain("alice", "alice123");
        tab(main, 3);
        // Delete is hidden on a squeak alice did not write.
        assertFalse(menuItem(waitForRow(main, "Conveyor 3 is leaking oil"), R.id.vhs_menu_delete).isVisible());
        pick(main, "Shift handover", R.id.vhs_menu_delete);
        // A null comment leaves the dialog's field untouched before confirming.
        confirm(null);
        AppDriver.waitFor("deleted on the server", () -> held(() -> !server.squeaks.containsKey(HANDOVER)));
        // The deleted squeak's row disappears from the feed.
        AppDriver.waitFor("row gone", () -> row(main, "Shift handover") == null);
    }

    // endregion

    // region acting from the detail

    @Test
    public void likeFromTheDetail() throws Exception {
        SqueakDetailActivity detail = openDetail(openMain("alice", "alice123"), "Shift handover");
        // onLikeClicked is called directly, so no button tap is involved.
        detail.onLikeClicked();
        // A like is recorded under alice's id in the squeak's likes.
        AppDriver.waitFor("liked on the server", () -> held(() -> server.squeaks.get(HANDOVER).getAsJsonObject("likes").has(ALICE)));
        // The like count in the detail shows 1.
        AppDriver.waitFor("like shown", () -> AppDriver.shows(detail.findViewById(R.id.asd_layout_likes), "1"));
    }

    @Test
    public void claimReleaseAndCompleteFromTheDetailOnAnOlderServer() throws Exception {
        // Setting an older server version makes the detail show the claim, release and complete
        // buttons tested here.
        server.version = "1.0.5.0";
        SqueakDetailActivity detail = openDetail(openMain("alice", "alice123"), "Conveyor 3 is leaking oil");
        AppDriver.waitFor("claim button", () -> AppDriver.shows(detail.findViewById(R.id.asd_button_got_it), "GOT IT!"));
        detail.findViewById(R.id.asd_button_got_it).performClick();
        // The claim's notes come from the confirm dialog's comment.
        confirm("On my way");
        AppDriver.waitFor("claimed on the server", () -> held(() -> server.squeaks.get(LEAK).has("gotItDetail")));
        assertEquals("On my way", read(() -> server.squeaks.get(LEAK).getAsJsonObject("gotItDetail").get("notes").getAsString()));

        // Once claimed, the same button turns into a release button.
        AppDriver.waitFor("release button", () -> AppDriver.shows(detail.findViewById(R.id.asd_button_got_it), "RELEASE IT"));
        detail.findViewById(R.id.asd_button_got_it).performClick();
        // An empty string clears the comment field, so the release is sent without notes.
        confirm("");
        AppDriver.waitFor("released on the server", () -> held(() -> !server.squeaks.get(LEAK).has("gotItDetail")));

        detail.findViewById(R.id.asd_button_completed).performClick();
        confirm("Cleaned up");
        AppDriver.waitFor("completed on the server", () -> held(() -> server.squeaks.get(LEAK).has("completedDetail")));
        // After completion the bottom buttons are gone.
        AppDriver.waitFor("buttons gone", () -> detail.findViewById(R.id.asd_layout_bottom_buttons).getVisibility() == View.GONE);
    }

    @Test
    public void workflowActionWithItsCommentFromTheDetailMenu() throws Exception {
        SqueakDetailActivity detail = openDetail(openMain("alice", "alice123"), "Line 1 stopped");
        // Item 0 of the detail's menu is a workflow action, here taking the squeak to
        // Acknowledged.
        select(detail, 0);
        confirm("Seen it, going");
        AppDriver.waitFor("state on the server", () -> held(() -> "Acknowledged".equals(server.squeaks.get(JAM).get("state").getAsString())));
        assertTrue(held(() -> server.squeaks.get(JAM).getAsJsonObject("comments").toString().contains("Seen it, going")));
    }

    @Test
    public void unpinAndPinFromTheDetailMenu() throws Exception {
        SqueakDetailActivity detail = openDetail(openMain("alice", "alice123"), "Conveyor 3 is leaking oil");
        // The squeak starts pinned, so the detail menu offers unpin and hides pin.
        assertFalse(menu(detail).findItem(R.id.asd_menu_pin).isVisible());
        select(detail, R.id.asd_menu_unpin);
        AppDriver.waitFor("unpinned on the server", () -> held(() -> !contains(prefsOf(ALICE).getAsJsonArray("pinnedMessages"), LEAK)));
        // After unpinning, the menu offers pin again.
        AppDriver.waitFor("pin offered", () -> menu(detail).findItem(R.id.asd_menu_pin).isVisible());
        select(detail, R.id.asd_menu_pin);
        AppDriver.waitFor("pinned on the server", () -> held(() -> contains(prefsOf(ALICE).getAsJsonArray("pinnedMessages"), LEAK)));
    }

    @Test
    public void adminDeletesAnotherUsersSqueakFromTheDetailMenu() throws Exception {
        // An admin may delete a squeak written by another user.
        SqueakDetailActivity detail = openDetail(openMain("admin", "admin123"), "Shift handover");
        select(detail, R.id.asd_menu_delete);
        confirm(null);
        AppDriver.waitFor("deleted on the server", () -> held(() -> !server.squeaks.containsKey(HANDOVER)));
        // Deleting from the detail closes the detail screen.
        AppDriver.waitFor("detail closed", detail::isFinishing);
    }

    @Test
    public void readOnlyUserIsOfferedNoChangesToSqueaks() throws Exception {
        MainActivityKt main = openMain("reader", "reader123");
        tab(main, 3);
        View own = waitForRow(main, "Defect rate above limit");
        // A read-only user gets none of these items on their own squeak's row.
        for (int id : new int[]{R.id.vhs_menu_delete, R.id.vhs_menu_edit, R.id.vhs_menu_pin, R.id.vhs_menu_unpin})
            assertFalse(menuItem(own, id).isVisible());
        Toolbar bar = row(main, "Conveyor 3 is leaking oil").findViewById(R.id.vhs_toolbar);
        // No workflow item with id 0 is offered on another user's squeak.
        assertNull(bar.getMenu().findItem(0));

        SqueakDetailActivity detail = openDetail(main, "Defect rate above limit");
        // The detail menu also hides every item that changes the squeak.
        for (int id : new int[]{R.id.asd_menu_delete, R.id.asd_menu_edit, R.id.asd_menu_pin, R.id.asd_menu_unpin})
            assertFalse(menu(detail).findItem(id).isVisible());
    }

    // endregion

    @Test
    public void historyFromTheDetailMenu() throws Exception {
        // A state change made as newbie from another device gives the history an entry by that
        // user.
        post("token-newbie", "/squeaks/changestate", "{\"action\":\"Start Work\",\"id\":\"" + LEAK + "\",\"notes\":\"\"}");
        SqueakDetailActivity detail = openDetail(openMain("alice", "alice123"), "Conveyor 3 is leaking oil");
        select(detail, R.id.asd_menu_history);
        SqueakHistoryActivity history = AppDriver.follow(detail, SqueakHistoryActivity.class);
        AppDriver.waitFor("history", () -> AppDriver.shows(history.findViewById(R.id.dh_recycler), "changed the state to In Progress"));
        // The history asks the server for the initiator's portrait, recorded in the server's
        // request log.
        AppDriver.waitFor("a request for the initiator's portrait", () -> held(() -> server.requests.contains("GET /media/" + NEWBIE)));

        // After recreation the history must still show the entry.
        SqueakHistoryActivity rotated = AppDriver.recreate(history);
        AppDriver.waitFor("history after a rotation", () -> AppDriver.shows(rotated.findViewById(R.id.dh_recycler), "changed the state to In Progress"));
    }

    @Test
    public void searchFromTheMainMenu() throws Exception {
        MainActivityKt main = openMain("alice", "alice123");
        Toolbar bar = main.findViewById(R.id.toolbar);
        // Search is opened through the main toolbar's search item.
        main.onOptionsItemSelected(bar.getMenu().findItem(R.id.m_search));
        SearchActivity search = AppDriver.follow(main, SearchActivity.class);
        ((EditText) search.findViewById(R.id.ash_field_search)).setText("forklift");
        search.findViewById(R.id.ash_button_search).performClick();
        RecyclerView results = search.findViewById(R.id.ash_recycler);
        AppDriver.waitFor("results", () -> AppDriver.shows(results, "Forklift needed"));
        // Results show matching squeaks and leave out those that do not match.
        assertFalse(AppDriver.shows(results, "Shift handover"));
    }

    // region helpers

    private MainActivityKt openMain(String account, String password) throws Exception {
        // Each sign-in replaces site, so site always matches the account last signed in.
        site = AppDriver.signIn(server, account, password);
        return AppDriver.openMain();
    }

    /** Opens the squeak's detail from its row's menu in the Explore feed. */
    private SqueakDetailActivity openDetail(MainActivityKt main, String squeakTitle) {
        // Details are opened from the Explore feed, where the tests' squeaks are listed.
        tab(main, 3);
        pick(main, squeakTitle, R.id.vhs_menu_details);
        SqueakDetailActivity detail = AppDriver.follow(main, SqueakDetailActivity.class);
        // The wait retries until AppDriver.shows accepts the username view as showing an empty
        // string.
        AppDriver.waitFor("detail", () -> AppDriver.shows(detail.findViewById(R.id.asd_text_username), ""));
        return detail;
    }

    private static View waitForItem(Activity activity, int recyclerId, String text) {
        // The item is looked up again after the wait, since the lambda's result is not kept.
        AppDriver.waitFor("an item showing " + text, () -> list(activity, recyclerId, text) != null);
        return list(activity, recyclerId, text);
    }

    private static View waitForRow(Activity main, String text) {
        AppDriver.waitFor("a row showing " + text, () -> row(main, text) != null);
        return row(main, text);
    }

    /** The feed row showing the text, scrolled into view; null when no row shows it. */
    private static View row(Activity main, String text) {
        // Feed rows live in the main screen's squeak recycler.
        return list(main, R.id.fm_recycler_squeaks, text);
    }

    private static View list(Activity activity, int recyclerId, String text) {
        RecyclerView list = activity.findViewById(recyclerId);
        // Returns null until the recycler and its adapter exist, so waits can poll this before the
        // screen is ready.
        if (list == null || list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position and idling the looper binds that row. The search stops at
            // the first holder that shows the text and leaves the list scrolled there; without a
            // match the list ends at its last position.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            // The holder can be null when no view is bound at that position; such positions are
            // skipped.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && AppDriver.shows(holder.itemView, text)) return holder.itemView;
        }
        return null;
    }

    private static void click(View row, int id) {
        row.findViewById(id).performClick();
        // Idling runs work posted by the click before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static android.view.MenuItem menuItem(View row, int id) {
        // Returns null when the row's toolbar has no item with this id.
        return ((Toolbar) row.findViewById(R.id.vhs_toolbar)).getMenu().findItem(id);
    }

    /** Picks an item of the menu of the feed row showing the text, once the row offers it, as a user does. */
    private static void pick(Activity main, String text, int id) {
        // The wait ends once the row exists and its menu offers the item as visible.
        AppDriver.waitFor("row offering menu item " + id, () -> {
            View row = row(main, text);
            return row != null && menuItem(row, id) != null && menuItem(row, id).isVisible();
        });
        ((Toolbar) row(main, text).findViewById(R.id.vhs_toolbar)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Menu menu(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Picks an item of the activity's options menu: it must be offered. */
    private static void select(Activity activity, int id) {
        // The item must exist and be visible before it is picked.
        AppDriver.waitFor("menu item " + id, () -> menu(activity).findItem(id) != null && menu(activity).findItem(id).isVisible());
        activity.onOptionsItemSelected(menu(activity).findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the comment (if any) into the confirm dialog and presses its positive button. */
    private static void confirm(String comment) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null comment skips the field; an empty string clears it.
        if (comment != null) ((EditText) dialog.findViewById(R.id.dcc_field_comment)).setText(comment);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tab(Activity main, int position) {
        TabLayout tabs = main.findViewById(R.id.am_tabs);
        // Clicking the tab's own view fires the tab layout's listeners as a finger would.
        tabs.getTabAt(position).view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(Activity main) {
        return ((TextView) main.findViewById(R.id.am_text_title)).getText().toString();
    }

    /** What the web views under root were given to show. */
    private static String webText(View root) {
        if (root instanceof WebView) {
            org.robolectric.shadows.ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) root).getLastLoadDataWithBaseURL();
            // A web view with no loadDataWithBaseURL call contributes an empty string.
            return data == null ? "" : data.data;
        }
        StringBuilder text = new StringBuilder();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) text.append(webText(((ViewGroup) root).getChildAt(i)));
        return text.toString();
    }

    private boolean held(BooleanSupplier check) {
        // The check runs while holding the server object's monitor, so it excludes any code that
        // synchronizes on that same object.
        synchronized (server) {
            return check.getAsBoolean();
        }
    }

    /**
     * Like held, but returns a value read under the same monitor.
     */
    private <T> T read(java.util.function.Supplier<T> read) {
        synchronized (server) {
            return read.get();
        }
    }

    private JsonObject prefsOf(String userId) {
        return server.users.get(userId).getAsJsonObject("preferences");
    }

    private String activeSourceOf(String userId) {
        // Reads the id of the active source object in the user's preferences.
        return prefsOf(userId).getAsJsonObject("activeSource").get("id").getAsString();
    }

    private int aclOf(String squeakId) {
        JsonObject acl = server.squeaks.get(squeakId).getAsJsonObject("acl");
        // Returns 0 when the acl has no entry for alice, so every bit reads as clear.
        return acl.has(ALICE) ? acl.get(ALICE).getAsInt() : 0;
    }

    private static boolean contains(JsonArray array, String id) {
        // The array's JSON text is searched for the id, with both lowercased, so letter case does
        // not matter.
        return array.toString().toLowerCase().contains(id.toLowerCase());
    }

    /** Sends a request to the server as a user would from another device. */
    private void post(String token, String path, String json) throws Exception {
        // The header sends the SQUEAKS-01 scheme with the given token, and the body is posted as
        // text/json.
        Request request = new Request.Builder().url(server.getUrl() + path).header("Authorization", "SQUEAKS-01 " + token)
                .post(RequestBody.create(json, MediaType.get("text/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            // A failed request fails the test, with the response body as the message.
            assertTrue(response.body().string(), response.isSuccessful());
        }
    }

    // endregion
}
