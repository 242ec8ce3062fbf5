/*
 * Drives the signed-in app through the Metrics tab, metric detail charts, dashboards on phone and
 * large screens, and the personalize screens, checking each against the stub server's data. Tests
 * change the server's metrics and dashboards JSON while holding a lock on the server object, then
 * pull to refresh or open a screen so the app reads the change. They also read back acl values and
 * members to see what the app wrote. Helpers measure and lay out the decor view and idle the main
 * looper before looking for views. They find views by walking the hierarchy for an exact text
 * match.
 */
package com.telnoria.squeaks.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telnoria.squeaks.AppDriver;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.data.model.source.Sources;
import com.telnoria.squeaks.ui.activity.MainActivityKt;
import com.telnoria.squeaks.ui.charting.ColorScaleRenderer;
import com.telnoria.squeaks.ui.custom.CircleGaugeView;
import com.telnoria.squeaks.ui.custom.GradientGaugeView;
import com.telnoria.squeaks.ui.custom.ImageRotatorView;
import com.telnoria.squeaks.ui.fragment.BoardScreenFragment;
import com.telnoria.squeaks.ui.fragment.DashboardScreensFragment;
import com.telnoria.squeaks.ui.fragment.MetricDetailFragment;
import com.telnoria.squeaks.ui.fragment.PersonalizeFragment;
import com.telnoria.squeaks.ui.fragment.WideDashboardScreensFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.IntFunction;

@RunWith(RobolectricTestRunner.class)
public class MetricsDashboardJobsTest extends JobsTestBase {
    /**
     * ID strings used as keys in the stub server's maps and in acl and members data. ALICE is
     * checked as the signed-in user's entry in both.
     */
    private static final String ALICE = "1a11ce00-0000-4000-8000-000000000001";
    /**
     * UNITS and SCRAP key server.metrics, PRODUCTION and WEATHER key server.dashboards, and
     * ALICE_PNG keys server.media.
     */
    private static final String UNITS = "8e000000-0000-4000-8000-000000000001";
    private static final String SCRAP = "8e000000-0000-4000-8000-000000000002";
    private static final String PRODUCTION = "da5b0000-0000-4000-8000-000000000001";
    private static final String WEATHER = "da5b0000-0000-4000-8000-000000000002";
    private static final String ALICE_PNG = "3ed10000-0000-4000-8000-000000000003";
    /** What each screen of Production Overview shows, in the order the dashboard lays them out. */
    private static final String[] SCREEN_TEXTS = {"Units Produced", "Units Produced", "4.1%", "1,180",
            "Safety first: report every spill.", "21", "Units Produced", "Station 4"};

    /**
     * My Metrics lists only what alice is tuned into. A server-side acl change shows up after a
     * pull to refresh, in the sorted order, and All Metrics lists every metric and becomes the
     * active source.
     */
    @Test
    public void metricsListShowsMineThenAllInThePreferredOrder() throws Exception {
        MainActivityKt main = mainScreen();
        tab(main, 1);
        waitForText(main, "Units Produced");
        assertEquals("MY METRICS", title(main));
        assertEquals(List.of("Units Produced"), metricNames(main));
        // The first load must be over before the server data changes, so the list checked next
        // comes from a load that saw the change.
        AppDriver.waitFor("the metrics refresh", () -> !Sites.getActiveSite().getMetricsManager().isRefreshing());

        // Tuned in elsewhere: a pull brings Scrap Rate in, red before amber (alice sorts red-yellow-green).
        synchronized (server) {
            // An acl value of 0 has the 0x100 bit clear, which the detail test below reads as
            // tuned in.
            server.metrics.get(SCRAP).getAsJsonObject("acl").addProperty(ALICE, 0);
        }
        SwipeRefreshLayout swipe = main.findViewById(R.id.fml_layout_swipe_refresh);
        AppDriver.pullToRefresh(swipe);
        waitForText(main, "Scrap Rate");
        assertEquals(List.of("Scrap Rate", "Units Produced"), metricNames(main));
        // Once the new list is shown, the swipe spinner must have stopped too.
        assertFalse(swipe.isRefreshing());

        openMore(main, "All Metrics");
        waitForText(main, "Outside Temperature");
        assertEquals("METRICS", title(main));
        assertEquals(List.of("Scrap Rate", "Units Produced", "Downtime", "Outside Temperature"), metricNames(main));
        Sources sources = Sites.getActiveSite().getSourceManager();
        // Compared by identity: the active source must be the manager's own ALL_METRICS object.
        AppDriver.waitFor("All Metrics kept as the active source", () -> sources.getActiveSource() == sources.ALL_METRICS);
    }

    /**
     * Units Produced's detail must show five line data sets and no bars. Toggling tune out and
     * tune in must flip the 0x100 bit of alice's acl value on the server.
     */
    @Test
    public void metricDetailChartsTheHistoryAndTunesOutAndIn() throws Exception {
        MainActivityKt main = mainScreen();
        tab(main, 1);
        TextView units = waitForText(main, "Units Produced");
        // The list's refresh has ended: no older answer comes in after the tune-out's.
        AppDriver.waitFor("the metrics refresh", () -> !Sites.getActiveSite().getMetricsManager().isRefreshing());
        click(units);
        CombinedChart chart = detailChart(main);
        assertEquals("UNITS PRODUCED", title(main));
        assertTrue(chart.getRenderer() instanceof ColorScaleRenderer);
        assertNull(chart.getData().getBarData());
        // Colour scale bands (green over amber over red, each filled down to its Entry data), the values, the target.
        List<?> sets = chart.getData().getLineData().getDataSets();
        // Worked band edges: set 0's first entry carries 1200 as its data, set 1 sits at y 1200
        // and carries 1100, and set 2 sits at y 1100. Each band's top is the lower edge of the
        // band above it.
        assertEquals(5, sets.size());
        assertEquals(1200f, (Float) entry(sets, 0, 0).getData(), 0f);
        assertEquals(1200f, entry(sets, 1, 0).getY(), 0f);
        assertEquals(1100f, (Float) entry(sets, 1, 0).getData(), 0f);
        assertEquals(1100f, entry(sets, 2, 0).getY(), 0f);
        // Set 3 holds the three history values in order.
        assertEquals(List.of(1020f, 1100f, 1180f), ys((LineDataSet) sets.get(3)));
        LineDataSet target = (LineDataSet) sets.get(4);
        // The target has five points for three values: x runs from -1 to 3, one point past each
        // end.
        assertEquals(List.of(1200f, 1200f, 1200f, 1200f, 1200f), ys(target));
        // A dash path effect marks the target apart from the value line.
        assertNotNull(target.getDashPathEffect());

        TextView label = main.findViewById(R.id.fmd_text_tune_in_label);
        assertEquals("TUNE OUT", label.getText().toString());
        main.findViewById(R.id.fmd_layout_tune_in).performClick();
        AppDriver.waitFor("tuned out", () -> label.getText().toString().equals("TUNE IN"));
        // Only the 0x100 bit is checked; the other bits of the acl value may be anything.
        assertEquals(0x100, acl(UNITS) & 0x100);
        main.findViewById(R.id.fmd_layout_tune_in).performClick();
        AppDriver.waitFor("tuned in", () -> label.getText().toString().equals("TUNE OUT"));
        assertEquals(0, acl(UNITS) & 0x100);
    }

    /**
     * Downtime is drawn as bars over rule bands, and Outside Temperature as a filled line with no
     * bars.
     */
    @Test
    public void metricDetailDrawsBarsWithRuleBandsAndFilledAreas() throws Exception {
        MainActivityKt main = mainScreen();
        openMore(main, "All Metrics");
        click(waitForText(main, "Downtime"));
        CombinedChart bars = detailChart(main);
        assertEquals(List.of(20f, 45f, 25f), ys(bars.getData().getBarData().getDataSets().get(0)));
        // Lines come first in the draw order, so the bands are painted before the bars and lie
        // under them.
        assertEquals(CombinedChart.DrawOrder.LINE, bars.getDrawOrder()[0]);
        // One band per custom rule from x -1 to the value count, then the target line.
        List<?> lines = bars.getData().getLineData().getDataSets();
        // Three line sets here means two custom rules plus the target. Five entries span x -1 to 3
        // for the three bar values.
        assertEquals(3, lines.size());
        assertEquals(5, ((LineDataSet) lines.get(0)).getEntryCount());
        assertEquals(List.of(30f, 30f, 30f, 30f, 30f), ys((LineDataSet) lines.get(2)));

        // Back to the All Metrics list before opening the next metric.
        main.getSupportFragmentManager().popBackStackImmediate();
        click(waitForText(main, "Outside Temperature"));
        CombinedChart area = detailChart(main);
        LineDataSet values = (LineDataSet) area.getData().getLineData().getDataSets().get(0);
        // Two values with fill on and no bar data: an area chart.
        assertEquals(List.of(19f, 21.5f), ys(values));
        assertTrue(values.isDrawFilledEnabled());
        assertNull(area.getData().getBarData());
    }

    /**
     * Gives each screen whose displayType is 7 a copy of a media entry, then checks Production
     * Overview on a phone. It checks alice's dashboard list, the ten screens each built for its
     * kind, and the image rotator's timing.
     */
    @Test
    public void dashboardOpensOnAPhoneWithEveryKindOfScreen() throws Exception {
        synchronized (server) {
            for (Object s : server.dashboards.get(PRODUCTION).getAsJsonArray("screens"))
                if (((JsonObject) s).getAsJsonObject("properties").get("displayType").getAsInt() == 7)
                    ((JsonObject) s).getAsJsonObject("properties").getAsJsonArray("files").add(server.media.get(ALICE_PNG).deepCopy());
        }
        MainActivityKt main = mainScreen();
        openMore(main, "Dashboards");
        TextView production = waitForText(main, "Production Overview");
        assertEquals("MY DASHBOARDS", title(main));
        assertNull(row(main, "Site Weather")); // alice is no member of it
        click(production);
        assertEquals(DashboardScreensFragment.class, shown(main).getClass());
        AppDriver.waitFor("the screens", () -> main.findViewById(R.id.fds_layout_loading).getVisibility() == View.GONE);
        assertEquals("PRODUCTION OVERVIEW", title(main));
        // Ten adapter items, while SCREEN_TEXTS covers only the first eight.
        assertEquals(10, main.<RecyclerView>findViewById(R.id.fds_recycler).getAdapter().getItemCount());
        checkScreens(i -> screenAt(main, i));
        assertTrue(AppDriver.shows(screenAt(main, 0), "Target: 1,200"));

        // Scrolled out of view and back, a moment each time, the image screen still turns once per 10 s duration.
        for (int i = 0; i < 3; i++) {
            screenAt(main, 0);
            // idleFor advances the paused main looper's clock, so each visit to screen 0 lasts 500
            // ms of app time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            screenAt(main, 9);
        }
        // One-element holders let the lambda keep the last width seen between polls.
        int[] showing = {-1};
        Set<Integer> widths = new HashSet<>();
        List<Long> turns = new ArrayList<>(); // when the image changed, once both images had shown
        AppDriver.waitFor("three turns", () -> {
            // Time advances in 100 ms steps, which sets the tolerance used below.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            int width = AppDriver.bitmapWidth(screenAt(main, 9).<ImageView>findViewById(R.id.fds_image).getDrawable());
            // Images are told apart by bitmap width. A change counts as a turn only once two
            // distinct widths have been seen, so each image's first appearance is not counted.
            // Three turns give two intervals to check.
            if (width != showing[0] && widths.size() == 2)
                turns.add(SystemClock.uptimeMillis());
            if (width > 0)
                widths.add(width);
            showing[0] = width;
            return turns.size() == 3;
        });
        for (int i = 1; i < 3; i++)
            assertEquals(10000, turns.get(i) - turns.get(i - 1), 100); // within a clock step
    }

    /**
     * Pushes new text and legend settings, pulls and checks the rebuilt screens. It then removes
     * the dashboard from the server, and after that refresh the spinner must stop, the loading
     * view stay hidden and the old content remain.
     */
    @Test
    public void dashboardRefreshOnAPhoneRebuildsAndAFailedOneStopsTheSpinner() throws Exception {
        MainActivityKt main = mainScreen();
        openMore(main, "Dashboards");
        click(waitForText(main, "Production Overview"));
        AppDriver.waitFor("the screens", () -> main.findViewById(R.id.fds_layout_loading).getVisibility() == View.GONE);
        synchronized (server) {
            for (Object s : server.dashboards.get(PRODUCTION).getAsJsonArray("screens")) {
                // Only screens that already have a text property get the new text.
                if (((JsonObject) s).getAsJsonObject("properties").has("text"))
                    ((JsonObject) s).getAsJsonObject("properties").addProperty("text", "Wear gloves at station 4.");
                if (((JsonObject) s).getAsJsonObject("properties").get("displayType").getAsInt() == 4)
                    ((JsonObject) s).getAsJsonObject("properties").addProperty("displayLegend", false);
            }
        }
        SwipeRefreshLayout swipe = main.findViewById(R.id.fds_layout_swipe_refresh);
        AppDriver.pullToRefresh(swipe);
        AppDriver.waitFor("the refreshed dashboard", () -> !swipe.isRefreshing());
        assertTrue(AppDriver.shows(screenAt(main, 4), "Wear gloves at station 4."));
        // The list screens, their legends now off, show their rows without a header.
        assertTrue(AppDriver.shows(screenAt(main, 6), "Units Produced") && !AppDriver.shows(screenAt(main, 6), "Current"));
        assertTrue(AppDriver.shows(screenAt(main, 7), "Station 4") && !AppDriver.shows(screenAt(main, 7), "Count"));

        synchronized (server) {
            // With PRODUCTION gone from the server's map, the next pull is the failing refresh
            // this test expects.
            server.dashboards.remove(PRODUCTION);
        }
        AppDriver.pullToRefresh(swipe);
        AppDriver.waitFor("the failed refresh to end", () -> !swipe.isRefreshing());
        assertEquals(View.GONE, main.findViewById(R.id.fds_layout_loading).getVisibility());
        assertTrue(AppDriver.shows(screenAt(main, 4), "Wear gloves at station 4."));
    }

    /**
     * The large qualifier makes the app show WideDashboardScreensFragment, which places screens in
     * a ConstraintLayout grid rather than a scrolling list.
     */
    @Test
    @Config(qualifiers = "large")
    public void dashboardOpensOnALargeScreenWithEveryKindOfScreenInItsPlace() throws Exception {
        MainActivityKt main = mainScreen();
        List<View> screens = wideScreens(main);
        assertEquals(WideDashboardScreensFragment.class, shown(main).getClass());
        checkScreens(screens::get);
        ConstraintLayout grid = main.findViewById(R.id.fds_layout_constraint);
        // Positions are fractions of the grid: the chart screen sits at the right half of the top fifth.
        View chartScreen = screens.get(1);
        // Worked: in a 1000 by 1000 grid, the chart screen's left edge is about 500, its top 0 and
        // its bottom about 200. The delta of 1 allows for rounding.
        assertEquals(grid.getWidth() / 2, chartScreen.getLeft(), 1);
        assertEquals(0, chartScreen.getTop());
        assertEquals(grid.getHeight() / 5, chartScreen.getBottom(), 1);

        SwipeRefreshLayout swipe = main.findViewById(R.id.fds_layout_swipe_refresh);
        AppDriver.pullToRefresh(swipe);
        // On the wide layout this only checks that the refresh ends.
        AppDriver.waitFor("the refreshed metrics", () -> !swipe.isRefreshing());
    }

    @Test
    @Config(qualifiers = "large")
    public void dashboardOnALargeScreenWithoutLegendsShowsTheTeamRowsAndPagesTheDataSet() throws Exception {
        // Screens whose displayType is 4 get no legend and a page size of 2, so their rows are
        // split across pages.
        synchronized (server) {
            for (Object s : server.dashboards.get(PRODUCTION).getAsJsonArray("screens")) {
                JsonObject properties = ((JsonObject) s).getAsJsonObject("properties");
                if (properties.get("displayType").getAsInt() == 4) {
                    properties.addProperty("displayLegend", false);
                    properties.addProperty("pageSize", 2);
                    properties.addProperty("speedValue", 10); // a page every 3 s
                }
            }
        }
        List<View> screens = wideScreens(mainScreen());
        assertTrue(AppDriver.shows(screens.get(6), "Units Produced"));
        // The data set's second page holds Station 4, in the colour of its own row.
        TextView[] station4 = new TextView[1];
        // waitWhileTimePasses lets the clock run until paging reaches the page with Station 4. The
        // holder keeps the found view for the colour check.
        AppDriver.waitWhileTimePasses("the second page", () -> (station4[0] = find(screens.get(7), "Station 4")) != null);
        // The row's text colour must equal this exact ARGB value.
        assertEquals(0xFFD32F2F, station4[0].getCurrentTextColor());
    }

    /**
     * In Personalize, the switches start in line with alice's dashboard membership. Each toggle
     * must change the server's members list, and tapping a row opens that dashboard.
     */
    @Test
    public void personalizeTunesDashboardsInAndOutAndOpensOne() throws Exception {
        MainActivityKt main = mainScreen();
        openMore(main, "Dashboards");
        waitForText(main, "Production Overview");
        main.findViewById(R.id.fdb_fab).performClick();
        AppDriver.waitFor("personalize", () -> shown(main) instanceof PersonalizeFragment);
        assertEquals("DASHBOARDS", title(main));
        CompoundButton weather = tuneSwitch(waitForText(main, "Site Weather"));
        CompoundButton production = tuneSwitch(waitForText(main, "Production Overview"));
        assertFalse(weather.isChecked());
        assertTrue(production.isChecked());

        weather.performClick();
        AppDriver.waitFor("tuned in", () -> members(WEATHER).contains(ALICE));
        // The Production Overview switch is looked up again here, and both rows again in the wait
        // below, rather than reusing the earlier references.
        tuneSwitch(waitForText(main, "Production Overview")).performClick();
        AppDriver.waitFor("tuned out", () -> !members(PRODUCTION).contains(ALICE));
        AppDriver.waitFor("the switches", () -> tuneSwitch(row(main, "Site Weather")).isChecked()
                && !tuneSwitch(row(main, "Production Overview")).isChecked());

        click(row(main, "Site Weather"));
        AppDriver.waitFor("the dashboard", () -> shown(main) instanceof DashboardScreensFragment);
        assertEquals("SITE WEATHER", title(main));
    }

    /**
     * Opens a board from Personalize, then recreates the activity with the board on top. The test
     * passes if that rebuild completes without throwing.
     */
    @Test
    public void personalizeOpensABoard() throws Exception {
        MainActivityKt main = mainScreen();
        openMore(main, "Boards");
        // The Boards screen fills in after the tab change, so the fab is waited for before it is
        // clicked.
        AppDriver.waitFor("the boards", () -> main.findViewById(R.id.fdb_fab) != null);
        main.findViewById(R.id.fdb_fab).performClick();
        AppDriver.waitFor("personalize", () -> shown(main) instanceof PersonalizeFragment);
        assertEquals("BOARDS", title(main));
        click(waitForText(main, "Quality board"));
        AppDriver.waitFor("the board", () -> shown(main) instanceof BoardScreenFragment);
        waitForText(main, "Line 1 SOP");
        AppDriver.recreate(main); // the system rebuilds personalize behind the board, as after a rotation
    }

    /** Production Overview's ten screens, each built for its kind. */
    private static void checkScreens(IntFunction<View> screenAt) {
        // Every one of the ten positions is visited. Index 4 has no kind-specific check beyond its
        // text.
        for (int i = 0; i < 10; i++) {
            View screen = screenAt.apply(i);
            if (i < SCREEN_TEXTS.length)
                assertTrue(i + ": " + SCREEN_TEXTS[i], AppDriver.shows(screen, SCREEN_TEXTS[i]));
            switch (i) {
                case 0: assertEquals("1,180", ((TextView) screen.findViewById(R.id.fds_text_value)).getText().toString()); break;
                case 1:
                    CombinedChart chart = screen.findViewById(R.id.fds_chart);
                    assertTrue(chart.getRenderer() instanceof ColorScaleRenderer);
                    assertEquals(List.of(1020f, 1100f, 1180f), ys(values(chart)));
                    break;
                case 2: assertTrue(screen.findViewById(R.id.fds_gauge) instanceof GradientGaugeView); break;
                case 3: assertTrue(screen.findViewById(R.id.fds_gauge) instanceof CircleGaugeView); break;
                case 5: assertEquals(View.VISIBLE, screen.findViewById(R.id.fds_image_primary).getVisibility()); break;
                case 6: assertTrue(AppDriver.shows(screen, "Current")); break;
                case 7: assertTrue(AppDriver.shows(screen, "Count")); break;
                // The WebView screen must have last loaded about:blank.
                case 8: assertEquals("about:blank", shadowOf(screen.<WebView>findViewById(R.id.fds_webview)).getLastLoadedUrl()); break;
                case 9: assertNotNull(screen.<ImageRotatorView>findViewById(R.id.fds_image)); break;
                default: break;
            }
        }
    }

    /** Opens Production Overview on a large screen, lays it out, and gives its screens in the grid's order. */
    private static List<View> wideScreens(MainActivityKt main) {
        openMore(main, "Dashboards");
        click(waitForText(main, "Production Overview"));
        AppDriver.waitFor("the screens", () -> main.findViewById(R.id.fds_layout_loading).getVisibility() == View.GONE);
        ConstraintLayout grid = main.findViewById(R.id.fds_layout_constraint);
        // Laying out at the display height gives the grid a real size, so the screens' positions
        // can be read.
        layOut(main, main.getResources().getDisplayMetrics().heightPixels);
        List<View> screens = new ArrayList<>();
        // Guideline children are skipped, so list index 1 is the second real screen.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (!(grid.getChildAt(i) instanceof Guideline))
                screens.add(grid.getChildAt(i));
        return screens;
    }

    /** Scrolls the phone's dashboard to a screen, as a user does, and gives its card. */
    private static View screenAt(MainActivityKt main, int position) {
        RecyclerView recycler = main.findViewById(R.id.fds_recycler);
        View[] card = new View[1];
        AppDriver.waitFor("screen " + position, () -> {
            // Scrolling and laying out happen inside the wait, so each retry scrolls again until
            // the layout manager has a view at that position.
            recycler.scrollToPosition(position);
            layOut(main, main.getResources().getDisplayMetrics().heightPixels);
            return (card[0] = recycler.getLayoutManager().findViewByPosition(position)) != null;
        });
        return card[0];
    }

    private MainActivityKt mainScreen() throws Exception {
        AppDriver.signIn(server, "alice", "alice123");
        return AppDriver.openMain();
    }

    private static void tab(MainActivityKt main, int position) {
        TabLayout tabs = main.findViewById(R.id.am_tabs);
        // Clicks the tab's own view, the path a user's tap takes. It then waits until no fragment
        // transaction is pending.
        tabs.getTabAt(position).view.performClick();
        AppDriver.waitFor("tab " + position, () -> !main.getSupportFragmentManager().executePendingTransactions());
    }

    private static void openMore(MainActivityKt main, String entry) {
        // openMore needs tab 5 to hold the More list.
        tab(main, 5);
        click(waitForText(main, entry));
    }

    /** Taps a view as a user would: the nearest view that handles clicks takes it. */
    private static void click(View view) {
        // Walks up through parents to the first view with a click listener. Some ancestor must
        // have one, or the cast fails once getParent returns something that is not a View.
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
        // Idling runs the work the click posted, such as fragment transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lays the screen out as a frame would, the given height tall, and runs what layout posted. */
    private static void layOut(Activity activity, int height) {
        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the full display width and the given height, whatever the views ask
        // for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(activity.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, decor.getMeasuredWidth(), decor.getMeasuredHeight());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView waitForText(Activity activity, String text) {
        TextView[] found = new TextView[1];
        AppDriver.waitFor(text, () -> (found[0] = row(activity, text)) != null);
        return found[0];
    }

    /** The visible text view showing exactly the text, once the screen is laid out. */
    private static TextView row(Activity activity, String text) {
        // An 8000-pixel-tall layout lets lists attach many rows at once. Text in rows past that
        // height is not found.
        layOut(activity, 8000);
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View root, String text) {
        // A view that is not visible hides its whole subtree. The search is depth-first and
        // returns the first exact match.
        if (root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView hit = find(((ViewGroup) root).getChildAt(i), text);
                if (hit != null)
                    return hit;
            }
        return null;
    }

    /**
     * Reads only the rows the RecyclerView has attached, in child order. The tall layout above
     * attaches every row of these short lists.
     */
    private static List<String> metricNames(Activity activity) {
        layOut(activity, 8000);
        RecyclerView list = activity.findViewById(R.id.fml_recycler);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.vhmli_text_name)).getText().toString());
        return names;
    }

    private static CompoundButton tuneSwitch(View name) {
        // Climbs from the name's text view to the row that holds the tune-in switch.
        while (name.findViewById(R.id.vhpz_switch_tune_in) == null)
            name = (View) name.getParent();
        return name.findViewById(R.id.vhpz_switch_tune_in);
    }

    private static CombinedChart detailChart(MainActivityKt main) {
        // The chart counts as ready only when the detail fragment is shown and its chart has data
        // set.
        AppDriver.waitFor("the metric's chart", () -> shown(main) instanceof MetricDetailFragment
                && main.<CombinedChart>findViewById(R.id.fmd_chart).getData() != null);
        return main.findViewById(R.id.fmd_chart);
    }

    private static LineDataSet values(CombinedChart chart) {
        // Takes the first line set with exactly three entries, or null if there is none.
        for (Object set : chart.getData().getLineData().getDataSets())
            if (((LineDataSet) set).getEntryCount() == 3)
                return (LineDataSet) set;
        return null;
    }

    private static Entry entry(List<?> sets, int set, int index) {
        return ((LineDataSet) sets.get(set)).getEntryForIndex(index);
    }

    private static List<Float> ys(IDataSet<?> set) {
        List<Float> ys = new ArrayList<>();
        for (int i = 0; i < set.getEntryCount(); i++)
            ys.add(set.getEntryForIndex(i).getY());
        return ys;
    }

    private int acl(String metric) {
        // Reads under the same lock the tests use when they change server data.
        synchronized (server) {
            return server.metrics.get(metric).getAsJsonObject("acl").get(ALICE).getAsInt();
        }
    }

    private List<String> members(String dashboard) {
        List<String> ids = new ArrayList<>();
        synchronized (server) {
            JsonArray members = server.dashboards.get(dashboard).getAsJsonArray("members");
            // The IDs are copied out while the lock is held, so callers can read them outside it.
            members.forEach(m -> ids.add(m.getAsString()));
        }
        return ids;
    }

    private static Fragment shown(MainActivityKt main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.am_content);
    }

    private static String title(MainActivityKt main) {
        return ((TextView) main.findViewById(R.id.am_text_title)).getText().toString();
    }
}
