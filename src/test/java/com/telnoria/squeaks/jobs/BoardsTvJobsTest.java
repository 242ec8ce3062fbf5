/*
 * Drives the app end to end against the stub server held in server. Each test signs in through
 * AppDriver, moves through tabs, list rows and board cells by tapping views, then checks screens,
 * started intents and the server's record of a TV client. It covers boards with their
 * announcements and cells, each cell kind opening its content, a squeak's attachment, and the TV
 * controller. The helpers lay the decor view out, search it depth first for a visible text and
 * climb to the RecyclerView row holding it. AppDriver.waitFor and waitWhileTimePasses poll until a
 * condition holds.
 */
package com.telnoria.squeaks.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.telnoria.squeaks.AppDriver;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.activity.FileViewerActivity;
import com.telnoria.squeaks.ui.activity.MainActivityKt;
import com.telnoria.squeaks.ui.activity.SqueakDetailActivity;
import com.telnoria.squeaks.ui.fragment.BoardScreenFragment;
import com.telnoria.squeaks.ui.fragment.BoardSourceDetailFragment;
import com.telnoria.squeaks.ui.fragment.BoardsFragment;
import com.telnoria.squeaks.ui.fragment.DashboardScreensFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.IntStream;

@RunWith(RobolectricTestRunner.class)
public class BoardsTvJobsTest extends JobsTestBase {

    @Test
    @Config(qualifiers = "land")
    public void boardShowsAnnouncementsHeadersAndCells() throws Exception {
        MainActivityKt main = mainScreen("admin", "admin123");
        openMore(main, "Boards");
        // A second board tapped before the first one's answer: only the board tapped last opens, once.
        View quality = waitForRow(main, "Quality board"), line1 = waitForRow(main, "Line 1 board");
        quality.findViewById(R.id.vhgtt_layout_main).performClick();
        line1.findViewById(R.id.vhgtt_layout_main).performClick();
        // A non-empty recycler shows the board's content arrived, not just that its fragment was
        // added.
        AppDriver.waitFor("Line 1 board", () -> shown(main) instanceof BoardScreenFragment
                && main.<RecyclerView>findViewById(R.id.fbs_recycler).getAdapter().getItemCount() > 0);
        AppDriver.settle();
        // The title is shown upper case. If the Quality board had opened instead, this check
        // fails.
        assertEquals("LINE 1 BOARD", title(main));
        View content = main.findViewById(R.id.am_content);
        for (String text : new String[] {"Safety meeting", "Safety meeting at 2 PM in the canteen.", "Plan", "Docs", "Today", "Team",
                "Production Overview", "Line 1 SOP", "Team notes", "Dock 2"})
            assertTrue(text, AppDriver.shows(content, text));

        ViewGroup announcements = main.findViewById(R.id.fbs_announcements_view);
        // Clicks every announcement button that a FrameLayout places at its right edge. The next
        // check expects the Dock 2 announcement to show afterwards.
        for (Button page : all(announcements, Button.class))
            if (page.getLayoutParams() instanceof FrameLayout.LayoutParams && ((FrameLayout.LayoutParams) page.getLayoutParams()).gravity == Gravity.RIGHT)
                page.performClick();
        assertTrue(AppDriver.shows(announcements, "Dock 2 is reopened"));
        // the announcement's picture and the cells' come from the site's media
        RecyclerView cells = main.findViewById(R.id.fbs_recycler);
        // Among the cells' images, only those with the fbs_thumbnail id must hold a loaded
        // picture.
        AppDriver.waitWhileTimePasses("the pictures", () -> loaded(first(announcements, ImageView.class))
                && all(cells, ImageView.class).stream().filter(v -> v.getId() == R.id.fbs_thumbnail).allMatch(BoardsTvJobsTest::loaded));
        main.onBackPressed();
        // Back from a board returns to the boards list.
        assertTrue(shown(main) instanceof BoardsFragment);
    }

    @Test
    public void boardCellsOpenTheirContent() throws Exception {
        MainActivityKt main = mainScreen("admin", "admin123");
        openBoard(main, "Line 1 board");
        tapCell(main, "Production Overview");
        // The Production Overview cell opens a dashboard inside the main screen rather than a new
        // activity.
        AppDriver.waitFor("the dashboard", () -> shown(main) instanceof DashboardScreensFragment);
        assertEquals("PRODUCTION OVERVIEW", title(main));
        main.onBackPressed();

        tapCell(main, "Line 1 SOP");
        // The PDF cell starts FileViewerActivity, whose pages are drawn through PdfEngine, so the
        // page count and pixels come from the real file.
        FileViewerActivity pdf = AppDriver.follow(main, FileViewerActivity.class);
        TextView page = pdf.findViewById(R.id.ap_text_page);
        FloatingActionButton back = pdf.findViewById(R.id.ap_button_back), next = pdf.findViewById(R.id.ap_button_next);
        AppDriver.waitFor("the PDF's first page", () -> "Page 1 of 3".equals(page.getText().toString()));
        Bitmap first = ((BitmapDrawable) pdf.<ImageView>findViewById(R.id.ap_image_render).getDrawable()).getBitmap();
        // The page is rendered 300 pixels wide.
        assertEquals(300, first.getWidth());
        // Scans the top 100 rows: index i maps to x = i % 300 and y = i / 300. For example, i =
        // 29999 is pixel (299, 99). Any pure black pixel counts as drawn text.
        assertTrue("the page's text is drawn", IntStream.range(0, 300 * 100).anyMatch(i -> first.getPixel(i % 300, i / 300) == Color.BLACK));
        // On page 1, back is hidden and next is shown. The is-or-will-be checks also accept a hide
        // or show still animating.
        assertTrue(back.isOrWillBeHidden() && next.isOrWillBeShown());
        // Two taps go from page 1 to page 3. At the last page next hides, and one back tap returns
        // to page 2 with both buttons shown.
        next.performClick();
        next.performClick();
        assertEquals("Page 3 of 3", page.getText().toString());
        assertTrue(next.isOrWillBeHidden() && back.isOrWillBeShown());
        back.performClick();
        assertEquals("Page 2 of 3", page.getText().toString());
        assertTrue(next.isOrWillBeShown() && back.isOrWillBeShown());

        tapCell(main, "Dock 2");
        FileViewerActivity image = AppDriver.follow(main, FileViewerActivity.class);
        // The image viewer is done when its progress layout is GONE. Its window then shows the
        // file name.
        AppDriver.waitWhileTimePasses("the image", () -> image.findViewById(R.id.ap_layout_progress).getVisibility() == View.GONE);
        assertTrue(AppDriver.shows(image.getWindow().getDecorView(), "dock-2.png"));
        image.findViewById(R.id.ap_button_close).performClick();
        // Close finishes the viewer activity.
        assertTrue(image.isFinishing());

        tapCell(main, "Team notes");
        AppDriver.waitFor("the source's thumbnail", () -> shown(main) instanceof BoardSourceDetailFragment);
        // A source cell opens its detail fragment, whose first image must become a loaded picture.
        AppDriver.waitWhileTimePasses("the thumbnail", () -> loaded(first(main, ImageView.class)));

        openBoard(main, "Quality board");
        tapCell(main, "Quality portal");
        AppDriver.waitFor("the web page", () -> first(main, WebView.class) != null);
        // A web cell opens a WebView in the main screen with the cell's address.
        assertEquals("https://quality.example/portal", shadowOf(first(main, WebView.class)).getLastLoadedUrl());
        main.onBackPressed();
        tapCell(main, "Line 1 tour");
        AppDriver.waitFor("the video", () -> first(main, VideoView.class) != null);
        // The video cell plays a copy saved in the cache folder under the file's name. Both the
        // path and the copied bytes are checked.
        File video = new File(main.getCacheDir(), "line1-tour.mp4");
        assertEquals(video.getPath(), shadowOf(first(main, VideoView.class)).getVideoPath());
        assertEquals("stand-in video bytes", new String(Files.readAllBytes(video.toPath()), StandardCharsets.UTF_8));
        main.onBackPressed();

        // as on a device: the public Download folder lies in the external storage that the app's FileProvider shares, and
        // the provider reads its folders in this process (the sandbox keeps those of the first test that ran in it)
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // Clearing FileProvider's static cache makes the provider read its roots again, under the
        // directory just set.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        tapCell(main, "Shift report");
        // the system asks the user for the file permission, and the user grants it
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        // The request code is read back so the grant reaches the same callback the app asked with.
        int code = shadowOf(main).getLastRequestedPermission().requestCode;
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(code, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // The peek does not consume, so the following get takes this same intent.
        AppDriver.waitFor("the office file's viewer", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The external/Download path in the URI shows the file was shared through the provider's
        // external-storage root.
        assertEquals("content://com.telnoria.squeaks.provider/external/Download/shift-report.txt", view.getData().toString());
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "shift-report.txt");
        assertEquals("Shift A: 1180 units, no injuries.", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void squeakAttachmentOpensInTheFileViewer() throws Exception {
        MainActivityKt main = mainScreen("alice", "alice123");
        ((TabLayout) main.findViewById(R.id.am_tabs)).getTabAt(3).select();
        View squeak = waitForRow(main, "Forklift needed");
        ((Toolbar) squeak.findViewById(R.id.vhs_toolbar)).getMenu().performIdentifierAction(R.id.vhs_menu_details, 0);
        SqueakDetailActivity detail = AppDriver.follow(main, SqueakDetailActivity.class);
        // A tap while the list is being refreshed (the detail reloads its squeak on resume) finds no row: tap again.
        AppDriver.waitFor("the file viewer", () -> waitForRow(detail, "dock-2.png").findViewById(R.id.vha_button_open).performClick()
                && shadowOf(detail).peekNextStartedActivity() != null);
        FileViewerActivity viewer = AppDriver.follow(detail, FileViewerActivity.class);
        AppDriver.waitWhileTimePasses("the image", () -> viewer.findViewById(R.id.ap_layout_progress).getVisibility() == View.GONE);
        assertTrue(AppDriver.shows(viewer.getWindow().getDecorView(), "dock-2.png"));
    }

    @Test
    public void squeaksTvControllerDrivesTheClient() throws Exception {
        MainActivityKt main = mainScreen("admin", "admin123");
        openMore(main, "SQUEAKS TV");
        View client = waitForRow(main, "Line 1 TV");
        // Description and channel are lines of one TextView, joined by a newline.
        assertTrue(AppDriver.shows(client, "Screen over line 1\nChannel: Production"));
        client.findViewById(R.id.vhgtt_layout_main).performClick();
        waitForRow(main, "Lobby");
        assertEquals("Line 1 TV", ((TextView) main.findViewById(R.id.fmvcc_text_title)).getText().toString());
        ImageView playPause = main.findViewById(R.id.fmvcc_button_play_pause_icon);
        // Before any command the control shows the play icon.
        assertEquals(R.drawable.mdi_play_circle_outline, resId(playPause));

        main.findViewById(R.id.fmvcc_button_play_pause).performClick();
        AppDriver.waitFor("playing", () -> resId(playPause) == R.drawable.mdi_pause_circle_outline);
        // held reads the server's JSON record; a boolean there comes back as the text "false" or
        // "true".
        assertEquals("false", held("info.isPaused"));
        main.findViewById(R.id.fmvcc_button_play_pause).performClick();
        AppDriver.waitFor("paused", () -> resId(playPause) == R.drawable.mdi_play_circle_outline);
        assertEquals("true", held("info.isPaused"));
        main.findViewById(R.id.fmvcc_button_next).performClick();
        AppDriver.waitFor("next", () -> "next".equals(held("lastMessage")));
        // next moves the client's lineup index from 0 to 1, and previous brings it back to 0.
        assertEquals("1", held("lineupIndex"));
        main.findViewById(R.id.fmvcc_button_previous).performClick();
        AppDriver.waitFor("previous", () -> "previous".equals(held("lastMessage")));
        assertEquals("0", held("lineupIndex"));

        waitForRow(main, "Lobby").findViewById(R.id.vhgtt_layout_main).performClick();
        AppDriver.waitFor("the new channel", () -> "setchannel".equals(held("lastMessage")));
        // Tapping the Lobby row sends setchannel with the Lobby channel's id.
        assertEquals("c4a00000-0000-4000-8000-000000000002", held("channelID"));
        // The row is looked up again on each poll, since the list may have been rebound after the
        // change.
        AppDriver.waitFor("the new channel shown", () -> resId((ImageView) waitForRow(main, "Lobby").findViewById(R.id.vhgtt_image_icon))
                == R.drawable.ic_play_circle_outline_white_48dp);
    }

    // ---- helpers: the user's taps, what the screen and the server show ----

    private MainActivityKt mainScreen(String account, String password) throws Exception {
        AppDriver.signIn(server, account, password);
        return AppDriver.openMain();
    }

    private static void openMore(MainActivityKt main, String entry) {
        TabLayout tabs = main.findViewById(R.id.am_tabs);
        // The More entries live under the last tab, whatever the tab count is.
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        waitForRow(main, entry).findViewById(R.id.vhgtt_layout_main).performClick();
    }

    private static void openBoard(MainActivityKt main, String board) {
        openMore(main, "Boards");
        waitForRow(main, board).findViewById(R.id.vhgtt_layout_main).performClick();
        AppDriver.waitFor(board, () -> shown(main) instanceof BoardScreenFragment
                && main.<RecyclerView>findViewById(R.id.fbs_recycler).getAdapter().getItemCount() > 0);
    }

    /** Scrolls the board's cells, as a user does, until the cell shows, and taps its picture. */
    private static void tapCell(MainActivityKt main, String cell) {
        AppDriver.waitFor("the board", () -> shown(main) instanceof BoardScreenFragment);
        RecyclerView cells = main.findViewById(R.id.fbs_recycler);
        View row = null;
        // Scrolls one position at a time, and row() lays the screen out again after each, so newly
        // scrolled cells are bound. If the cell is never found, row stays null and the click
        // throws.
        for (int i = 0; row == null && i < cells.getAdapter().getItemCount(); i++) {
            cells.scrollToPosition(i);
            row = row(main, cell);
        }
        row.findViewById(R.id.fbs_thumbnail).performClick();
        AppDriver.waitFor("the tap's answer", () -> true);
    }

    /** Lays the screen out as a frame would and waits for a list row showing the text. */
    private static View waitForRow(Activity activity, String text) {
        // A one-element array lets the lambda hand back the row it found.
        View[] found = new View[1];
        AppDriver.waitFor("a row showing " + text, () -> (found[0] = row(activity, text)) != null);
        return found[0];
    }

    private static View row(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        // A height of 8000 pixels, exactly, lets lists lay out rows far below a real screen's
        // fold, so they can be found.
        decor.measure(View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        View v = find(decor, text);
        // Climbs from the matching text to the child directly under a RecyclerView. Text outside
        // any list gives null.
        while (v != null && v.getParent() instanceof View && !(v.getParent() instanceof RecyclerView))
            v = (View) v.getParent();
        return v != null && v.getParent() instanceof RecyclerView ? v : null;
    }

    private static View find(View root, String text) {
        // Search is depth first in child order, and the first exact match wins. INVISIBLE or GONE
        // subtrees are skipped.
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View hit = find(((ViewGroup) root).getChildAt(i), text);
                if (hit != null)
                    return hit;
            }
        return null;
    }

    private static <T extends View> T first(MainActivityKt main, Class<T> type) {
        return first(main.findViewById(R.id.am_content), type);
    }

    private static <T extends View> T first(View root, Class<T> type) {
        // Pre-order search that counts the root itself. Unlike find, it ignores visibility.
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T hit = first(((ViewGroup) root).getChildAt(i), type);
                if (hit != null)
                    return hit;
            }
        return null;
    }

    /**
     * Collects every match in pre-order, the root included.
     */
    private static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    /** Whether Picasso put a picture it loaded (its own drawable, not the placeholder) into the view. */
    private static boolean loaded(ImageView view) {
        // PicassoDrawable is package-private in Picasso, so it is recognised by its class's simple
        // name.
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("PicassoDrawable");
    }

    private static int resId(ImageView view) {
        // 0 when the view has no drawable, otherwise the resource id the shadow recorded for the
        // drawable.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** A field of the Line 1 TV client as the server holds it ("info.isPaused" for a nested one). */
    private String held(String path) {
        synchronized (server) {
            com.google.gson.JsonObject o = server.clients.get("c1e00000-0000-4000-8000-000000000002");
            // A dotted path descends one object per key, so "info.isPaused" reads isPaused inside
            // info. A missing key makes get return null, and the call then throws.
            String[] keys = path.split("\\.");
            for (int i = 0; i < keys.length - 1; i++)
                o = o.getAsJsonObject(keys[i]);
            return o.get(keys[keys.length - 1]).getAsString();
        }
    }

    private static Fragment shown(MainActivityKt main) {
        // The fragment in am_content is the screen the user sees.
        return main.getSupportFragmentManager().findFragmentById(R.id.am_content);
    }

    private static String title(MainActivityKt main) {
        return ((TextView) main.findViewById(R.id.am_text_title)).getText().toString();
    }
}
