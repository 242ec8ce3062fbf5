package com.telnoria.squeaks.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.telnoria.squeaks.AppDriver;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.stubserver.StubServer;
import com.telnoria.squeaks.ui.activity.AboutActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = PushHostApplication.class)
public class ProfileNotificationJobsTest {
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
    public void metricsWorkIsEnqueuedAtStart() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("APP CLASS " + app.getClass());
        AppDriver.waitFor("the periodic metrics work", () -> {
            try {
                return !WorkManager.getInstance(app).getWorkInfosByTag("com.telnoria.squeaks.job.metrics").get().isEmpty();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        List<WorkInfo> infos = WorkManager.getInstance(app).getWorkInfosByTag("com.telnoria.squeaks.job.metrics").get();
        System.out.println("INFOS " + infos);
        Site site = AppDriver.signIn(server, "alice", "alice123");
        Thread.sleep(2000);
        System.out.println("INFOS " + WorkManager.getInstance(app).getWorkInfosByTag("com.telnoria.squeaks.job.metrics").get());
    }

    @Test
    public void secondStart() throws Exception {
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        Thread.sleep(1000);
        System.out.println("INFOS2 " + WorkManager.getInstance(app).getWorkInfosByTag("com.telnoria.squeaks.job.metrics").get());
    }
}
