package com.telnoria.squeaks.jobs;

import static org.junit.Assert.assertEquals;

import com.telnoria.squeaks.AppDriver;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.stubserver.StubServer;
import com.telnoria.squeaks.ui.activity.MainActivityKt;
import com.telnoria.squeaks.ui.activity.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {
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
    public void signedInUserStartsOnTheMainScreen() throws Exception {
        Site site = AppDriver.signIn(server, "alice", "alice123");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppDriver.waitFor("main screen", () -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        MainActivityKt main = AppDriver.follow(splash, MainActivityKt.class);
        assertEquals("alice", site.getCurrentUser().getAccountName());
    }
}
