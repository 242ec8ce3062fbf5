package com.telnoria.squeaks.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.telnoria.squeaks.AppDriver;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.stubserver.StubServer;
import com.telnoria.squeaks.ui.activity.MainActivityKt;
import com.telnoria.squeaks.ui.activity.MessageNewEditActivity;
import com.telnoria.squeaks.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class ComposeJobsTest {
    private StubServer server;

    @Before
    public void startServer() {
        server = StubServer.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs the account in and starts the app: Splash, then the main screen (kept as a controller to leave and return to). */
    private ActivityController<MainActivityKt> startMain(String account, String password) throws Exception {
        AppDriver.signIn(server, account, password);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.waitFor("main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        ActivityController<MainActivityKt> main = Robolectric.buildActivity(MainActivityKt.class, shadowOf(splash).getNextStartedActivity()).setup();
        return main;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view `clickId` inside the row of the recycler that shows the text. */
    private static void clickRow(RecyclerView recycler, String text, int clickId) {
        AppDriver.waitFor("row " + text, () -> rowShowing(recycler, text) != null);
        rowShowing(recycler, text).findViewById(clickId).performClick();
    }

    private static View rowShowing(RecyclerView recycler, String text) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 480, 4000);
        for (int i = 0; i < recycler.getChildCount(); i++)
            if (AppDriver.shows(recycler.getChildAt(i), text))
                return recycler.getChildAt(i);
        return null;
    }

    private static void send(MessageNewEditActivity compose) {
        compose.onOptionsItemSelected(shadowOf(compose).getOptionsMenu().findItem(R.id.action_squeak_author_send));
    }

    @Test
    public void newSqueakWithTargetLabelAttachmentAndOptionsShowsInTheFeed() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<MainActivityKt> main = startMain("alice", "alice123");
        main.get().findViewById(R.id.fm_button_add_squeak).performClick();
        MessageNewEditActivity compose = AppDriver.follow(main.get(), MessageNewEditActivity.class);
        main.pause().stop();

        type(compose, R.id.fmneb_field_title_text, "Spill at dock 4");
        type(compose, R.id.fmneb_field_body, "Hydraulic fluid under the press.");
        type(compose, R.id.fmnel_field_text, "Urgent");
        compose.findViewById(R.id.fmnel_fab_main).performClick();
        clickRow(compose.findViewById(R.id.fmnet_recycler), "Maintenance", R.id.vhs2_layout_primary);
        compose.findViewById(R.id.fmneo_switch_comments).performClick();

        File file = new File(compose.getCacheDir(), "note.txt");
        try (FileWriter w = new FileWriter(file)) {
            w.write("Pressure 120 bar");
        }
        shadowOf(compose.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        clickRow(compose.findViewById(R.id.fmnea_recycler), "", R.id.vhmneaa_button_add);
        ShadowDialog.getLatestDialog().findViewById(R.id.das_layout_storage).performClick();
        shadowOf(compose).receiveResult(shadowOf(compose).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        send(compose);
        AppDriver.waitFor("squeak sent", compose::isFinishing);
        JsonObject sent = server.squeaks.values().stream().filter(s -> "Spill at dock 4".equals(s.get("title").getAsString())).findFirst().get();
        System.out.println(sent);

        main.restart().start().resume();
        AppDriver.waitFor("squeak in the feed", () -> AppDriver.shows(main.get().findViewById(R.id.am_content), "Spill at dock 4"));
    }
}
