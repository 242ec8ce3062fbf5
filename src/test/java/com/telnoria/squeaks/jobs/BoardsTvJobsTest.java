package com.telnoria.squeaks.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.telnoria.squeaks.AppDriver;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.stubserver.StubServer;
import com.telnoria.squeaks.ui.activity.FileViewerActivity;
import com.telnoria.squeaks.ui.activity.MainActivityKt;
import com.telnoria.squeaks.ui.activity.SplashActivity;
import com.telnoria.squeaks.ui.activity.SqueakDetailActivity;
import com.telnoria.squeaks.ui.fragment.BoardScreenFragment;
import com.telnoria.squeaks.ui.fragment.BoardSourceDetailFragment;
import com.telnoria.squeaks.ui.fragment.DashboardScreensFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class BoardsTvJobsTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    @Config(qualifiers = "land")
    public void boardShowsAnnouncementsHeadersAndCells() throws Exception {
        MainActivityKt main = mainScreen("alice", "alice123");
        openBoard(main, "Line 1 board");
        View content = main.findViewById(R.id.am_content);
        for (String text : new String[] {"Safety meeting", "Safety meeting at 2 PM in the canteen.", "Plan", "Docs", "Today", "Team",
                "Production Overview", "Line 1 SOP", "Team notes", "Dock 2"})
            assertTrue(text, AppDriver.shows(content, text));
        assertEquals("LINE 1 BOARD", ((TextView) main.findViewById(R.id.am_text_title)).getText().toString());
    }

    @Test
    public void boardCellsOpenTheirContent() throws Exception {
        MainActivityKt main = mainScreen("admin", "admin123");
        openBoard(main, "Line 1 board");
        tapCell(main, "Production Overview");
        AppDriver.waitFor("the dashboard", () -> shown(main) instanceof DashboardScreensFragment);
        assertEquals("Production Overview".toUpperCase(), title(main));
        main.getSupportFragmentManager().popBackStackImmediate();

        tapCell(main, "Line 1 SOP");
        FileViewerActivity pdf = AppDriver.follow(main, FileViewerActivity.class);
        AppDriver.waitFor("the first page", () -> AppDriver.shows(pdf.getWindow().getDecorView(), "Page 1 of 2"));
        pdf.findViewById(R.id.ap_button_next).performClick();
        assertTrue(AppDriver.shows(pdf.getWindow().getDecorView(), "Page 2 of 2"));
        pdf.findViewById(R.id.ap_button_back).performClick();
        assertTrue(AppDriver.shows(pdf.getWindow().getDecorView(), "Page 1 of 2"));
        pdf.findViewById(R.id.ap_button_close).performClick();
        assertTrue(pdf.isFinishing());

        tapCell(main, "Dock 2");
        FileViewerActivity image = AppDriver.follow(main, FileViewerActivity.class);
        AppDriver.waitFor("the image", () -> image.findViewById(R.id.ap_layout_progress).getVisibility() == View.GONE);
        assertTrue(AppDriver.shows(image.getWindow().getDecorView(), "dock-2.png"));

        tapCell(main, "Team notes");
        AppDriver.waitFor("the source's thumbnail", () -> shown(main) instanceof BoardSourceDetailFragment);
        main.getSupportFragmentManager().popBackStackImmediate();
        main.getSupportFragmentManager().popBackStackImmediate();

        openBoard(main, "Quality board");
        tapCell(main, "Shift report");
        // the user grants the file permission the app asks for
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(code, new String[] {android.Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {0});
        AppDriver.waitFor("the office file's viewer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertTrue(view.getData().toString(), view.getData().toString().startsWith("content://com.telnoria.squeaks.provider/"));
    }

    @Test
    public void squeakAttachmentOpensInTheFileViewer() throws Exception {
        MainActivityKt main = mainScreen("alice", "alice123");
        View squeak = waitForRow(main, "Forklift needed");
        ((Toolbar) squeak.findViewById(R.id.vhs_toolbar)).getMenu().performIdentifierAction(R.id.vhs_menu_details, 0);
        SqueakDetailActivity detail = AppDriver.follow(main, SqueakDetailActivity.class);
        waitForRow(detail, "dock-2.png").findViewById(R.id.vha_button_open).performClick();
        FileViewerActivity viewer = AppDriver.follow(detail, FileViewerActivity.class);
        AppDriver.waitFor("the image", () -> viewer.findViewById(R.id.ap_layout_progress).getVisibility() == View.GONE);
        assertTrue(AppDriver.shows(viewer.getWindow().getDecorView(), "dock-2.png"));
    }

    @Test
    public void squeaksTvControllerDrivesTheClient() throws Exception {
        MainActivityKt main = mainScreen("admin", "admin123");
        openMore(main, "SQUEAKS TV");
        waitForRow(main, "Line 1 TV").findViewById(R.id.vhgtt_layout_main).performClick();
        waitForRow(main, "Lobby");
        assertEquals("Line 1 TV", ((TextView) main.findViewById(R.id.fmvcc_text_title)).getText().toString());
        ImageView playPause = main.findViewById(R.id.fmvcc_button_play_pause_icon);
        assertEquals(R.drawable.mdi_play_circle_outline, resId(playPause));

        main.findViewById(R.id.fmvcc_button_play_pause).performClick();
        AppDriver.waitFor("playing", () -> resId(playPause) == R.drawable.mdi_pause_circle_outline);
        assertEquals("false", held("info.isPaused"));
        main.findViewById(R.id.fmvcc_button_play_pause).performClick();
        AppDriver.waitFor("paused", () -> resId(playPause) == R.drawable.mdi_play_circle_outline);
        assertEquals("true", held("info.isPaused"));
        main.findViewById(R.id.fmvcc_button_next).performClick();
        AppDriver.waitFor("next", () -> "next".equals(held("lastMessage")));
        assertEquals("1", held("lineupIndex"));
        main.findViewById(R.id.fmvcc_button_previous).performClick();
        AppDriver.waitFor("previous", () -> "previous".equals(held("lastMessage")));
        assertEquals("0", held("lineupIndex"));

        waitForRow(main, "Lobby").findViewById(R.id.vhgtt_layout_main).performClick();
        AppDriver.waitFor("the new channel", () -> "setchannel".equals(held("lastMessage")));
        assertEquals("c4a00000-0000-4000-8000-000000000002", held("channelID"));
        AppDriver.waitFor("the new channel shown", () -> resId((ImageView) waitForRow(main, "Lobby").findViewById(R.id.vhgtt_image_icon))
                == R.drawable.ic_play_circle_outline_white_48dp);
    }

    // ---- helpers: the user's taps, what the screen and the server show ----

    private MainActivityKt mainScreen(String account, String password) throws Exception {
        AppDriver.signIn(server, account, password);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        return AppDriver.follow(splash, MainActivityKt.class);
    }

    private static void openMore(MainActivityKt main, String entry) {
        TabLayout tabs = main.findViewById(R.id.am_tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        waitForRow(main, entry).findViewById(R.id.vhgtt_layout_main).performClick();
    }

    private static void openBoard(MainActivityKt main, String board) {
        openMore(main, "Boards");
        waitForRow(main, board).findViewById(R.id.vhgtt_layout_main).performClick();
        AppDriver.waitFor(board, () -> shown(main) instanceof BoardScreenFragment
                && main.<RecyclerView>findViewById(R.id.fbs_recycler).getAdapter().getItemCount() > 0);
    }

    private static void tapCell(MainActivityKt main, String cell) {
        waitForRow(main, cell).findViewById(R.id.fbs_thumbnail).performClick();
        AppDriver.waitFor("the tap's answer", () -> true);
    }

    /** Lays the screen out as a frame would and waits for a list row showing the text. */
    private static View waitForRow(Activity activity, String text) {
        View[] found = new View[1];
        AppDriver.waitFor("a row showing " + text, () -> (found[0] = row(activity, text)) != null);
        return found[0];
    }

    private static View row(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        View v = find(decor, text);
        while (v != null && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView))
            v = (View) v.getParent();
        return v != null && v.getParent() instanceof RecyclerView ? v : null;
    }

    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View hit = find(((android.view.ViewGroup) root).getChildAt(i), text);
                if (hit != null)
                    return hit;
            }
        return null;
    }

    private static int resId(ImageView view) {
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A field of the Line 1 TV client as the server holds it ("info.isPaused" for a nested one). */
    private String held(String path) {
        synchronized (server) {
            com.google.gson.JsonObject o = server.clients.get("c1e00000-0000-4000-8000-000000000002");
            String[] keys = path.split("\\.");
            for (int i = 0; i < keys.length - 1; i++)
                o = o.getAsJsonObject(keys[i]);
            return o.get(keys[keys.length - 1]).getAsString();
        }
    }

    private static androidx.fragment.app.Fragment shown(MainActivityKt main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.am_content);
    }

    private static String title(MainActivityKt main) {
        return ((TextView) main.findViewById(R.id.am_text_title)).getText().toString();
    }
}
