/*
 * Signs alice in against the stub server, opens the main activity on its last tab and checks that
 * each of the first eight rows of the More list opens the expected fragment in the content
 * container. After each check the back stack is popped, so the next pass starts from the More list
 * again.
 */
package com.telnoria.squeaks.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.telnoria.squeaks.AppDriver;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.ui.activity.MainActivityKt;
import com.telnoria.squeaks.ui.fragment.BoardsFragment;
import com.telnoria.squeaks.ui.fragment.DashboardsFragment;
import com.telnoria.squeaks.ui.fragment.MainFragment;
import com.telnoria.squeaks.ui.fragment.MetricsFragment;
import com.telnoria.squeaks.ui.fragment.SourcesFragment;
import com.telnoria.squeaks.ui.fragment.SqueaksTVClientFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenJobsTest extends JobsTestBase {

    @Test
    public void everyMoreEntryOpensItsScreen() throws Exception {
        AppDriver.signIn(server, "alice", "alice123");
        MainActivityKt main = AppDriver.openMain();
        TabLayout tabs = main.findViewById(R.id.am_tabs);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        // Expected fragment class for each row position. Rows 0 to 2 all open SourcesFragment, and
        // the array's length sets how many rows are tried.
        Class<?>[] screens = {SourcesFragment.class, SourcesFragment.class, SourcesFragment.class, MetricsFragment.class,
                MainFragment.class, SqueaksTVClientFragment.class, DashboardsFragment.class, BoardsFragment.class};
        for (int i = 0; i < screens.length; i++) {
            // The list view is looked up again on every pass because popping the back stack can
            // put a new view in place of the old one.
            AppDriver.waitFor("the More list", () -> main.findViewById(R.id.f_more_recycler) != null);
            RecyclerView more = main.findViewById(R.id.f_more_recycler);
            // Giving the RecyclerView a size (1080 by 1920) makes its layout manager attach rows,
            // so findViewByPosition has a row to return.
            more.measure(0, 0);
            more.layout(0, 0, 1080, 1920);
            View row = more.getLayoutManager().findViewByPosition(i);
            row.findViewById(R.id.vhgtt_layout_main).performClick();
            // executePendingTransactions returns true while it still applied something, so waiting
            // for false means the click's fragment transaction has been carried out.
            AppDriver.waitFor("a screen", () -> !main.getSupportFragmentManager().executePendingTransactions());
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.am_content);
            assertEquals(screens[i], shown.getClass());
            // popBackStackImmediate returns to the More list at once, before the next row is
            // tried.
            main.getSupportFragmentManager().popBackStackImmediate();
        }
    }
}
