/*
 * Robolectric tests that drive the app end to end against the fake `server` inherited from the
 * base class. They cover uploading a portrait, the drawer's notification switches and about
 * screen, notifications posted from push and watch messages and their buttons, hub registration on
 * sign-in and sign-out, and the periodic metrics worker. Each test signs in through `AppDriver`,
 * acts on real activities or services, then waits until the server's records or the shadow
 * notification manager reach the expected state. The private helpers build push and watch
 * payloads, wait for posted notifications, render their button titles, fire pending intents and
 * run queued registration services in place.
 */
package com.telnoria.squeaks.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.RemoteInput;
import androidx.work.Data;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.android.gms.wearable.MessageEvent;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.messaging.NotificationHub;
import com.microsoft.windowsazure.messaging.Registration;
import com.telnoria.squeaks.AppDriver;
import com.telnoria.squeaks.R;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.notifications.NotificationActionReceiver;
import com.telnoria.squeaks.notifications.RegistrationIntentService;
import com.telnoria.squeaks.notifications.SqueaksMessagingService;
import com.telnoria.squeaks.service.MetricsWorker;
import com.telnoria.squeaks.service.WearMessageService;
import com.telnoria.squeaks.ui.activity.AboutActivity;
import com.telnoria.squeaks.ui.activity.MainActivityKt;
import com.telnoria.squeaks.ui.activity.SplashActivity;
import com.telnoria.squeaks.ui.activity.SqueakDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ProfileNotificationJobsTest extends JobsTestBase {
    /**
     * Ids the tests use to read the server's user and squeak records directly; `ALICE` is the
     * record that signing in as "alice" changes, so these must match the server's seeded data.
     */
    private static final String ALICE = "1a11ce00-0000-4000-8000-000000000001";
    private static final String LEAK = "5e000000-0000-4000-8000-000000000001";
    private static final String JAM = "5e000000-0000-4000-8000-000000000003";
    private static final String FORKLIFT = "5e000000-0000-4000-8000-000000000005";

    /**
     * Shared by every test for permissions, system services, the cache directory and broadcasts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void portraitPickedFromStorageIsUploadedAndShownInTheDrawer() throws Exception {
        AppDriver.signIn(server, "alice", "alice123");
        MainActivityKt main = AppDriver.openMain();
        // Granted before the storage choice is tapped, so the flow reaches the content picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main.findViewById(R.id.drs_image_profile).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dpc_layout_storage).performClick();
        File png = new File(app.getCacheDir(), "portrait.png");
        // A 5 by 3 image, so its width of 5 later tells the new portrait apart from whatever the
        // drawer showed before.
        ImageIO.write(new BufferedImage(5, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        // The picker is never really shown; its intent is taken from the shadow and answered with
        // the file's Uri, as if the user had chosen it.
        Intent picker = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ImageView portrait = main.findViewById(R.id.drs_image_profile);
        // Upload and decoding happen off the test thread, so the check is polled while time passes
        // rather than asserted once.
        AppDriver.waitWhileTimePasses("the new portrait", () -> AppDriver.bitmapWidth(portrait.getDrawable()) == 5);
        // The server stores the uploaded media's id on the user; its stored name and byte count
        // must match the file written above.
        String mediaId = server.users.get(ALICE).get("portraitMediaId").getAsString();
        assertEquals("portrait.png", server.media.get(mediaId).get("name").getAsString());
        assertEquals(png.length(), server.mediaBytes.get(mediaId).length);
    }

    @Test
    public void notificationSwitchesInTheDrawerChangeTheServersPreferences() throws Exception {
        AppDriver.signIn(server, "alice", "alice123");
        MainActivityKt main = AppDriver.openMain();
        main.findViewById(R.id.drs_button_email).performClick();
        main.findViewById(R.id.drs_button_push).performClick();
        // Fetched once, so the waits below only see changes if the server updates this same object
        // in place.
        JsonObject preferences = server.users.get(ALICE).getAsJsonObject("preferences");
        AppDriver.waitFor("both preferences", () -> !preferences.get("allowEmailNotifications").getAsBoolean()
                && !preferences.get("allowPushNotifications").getAsBoolean());
        // A second push click must turn push back on without touching email, which stays off.
        main.findViewById(R.id.drs_button_push).performClick();
        AppDriver.waitFor("push back on", () -> preferences.get("allowPushNotifications").getAsBoolean());
        assertTrue(!preferences.get("allowEmailNotifications").getAsBoolean());
    }

    @Test
    public void aboutFromTheDrawerShowsTheAppsVersion() throws Exception {
        AppDriver.signIn(server, "alice", "alice123");
        MainActivityKt main = AppDriver.openMain();
        main.findViewById(R.id.drs_button_about).performClick();
        AboutActivity about = AppDriver.follow(main, AboutActivity.class);
        // Read from the package manager so the expected text follows the build's version name.
        String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        assertEquals("Version " + version, ((TextView) about.findViewById(R.id.version_textview)).getText().toString());
    }

    @Test
    public void legacyPushOffersItsCategorysButtonsAndEachReachesTheServer() throws Exception {
        Site site = AppDriver.signIn(server, "alice", "alice123");
        SqueaksMessagingService fcm = Robolectric.buildService(SqueaksMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // Category "3" gives two buttons, "2" only COMPLETED and "1" none; tapping a button must
        // both reach the server and remove the notification.
        fcm.onMessageReceived(push(site, LEAK, "Conveyor 3 is leaking oil", "category", "3"));
        Notification both = awaitNotification(notifications, 1);
        assertEquals("[GOT IT!, COMPLETED]", titles(both));
        send(both.actions[0].actionIntent);
        AppDriver.waitFor("got it on the server", () -> server.squeaks.get(LEAK).has("gotItDetail") && notifications.size() == 0);

        fcm.onMessageReceived(push(site, JAM, "Line 1 stopped", "category", "2"));
        Notification completeOnly = awaitNotification(notifications, 1);
        assertEquals("[COMPLETED]", titles(completeOnly));
        send(completeOnly.actions[0].actionIntent);
        AppDriver.waitFor("completed on the server", () -> server.squeaks.get(JAM).has("completedDetail") && notifications.size() == 0);

        // A reply typed into a notification comes to the receiver as the legacy COMMENT action (no notification offers one yet).
        fcm.onMessageReceived(push(site, FORKLIFT, "Forklift needed", "category", "1"));
        Notification comments = awaitNotification(notifications, 1);
        assertEquals("[]", titles(comments));
        // Built by hand with action 2 because no notification carries a reply button; the receiver
        // needs the site, squeak and notification ids to act and then cancel it.
        Intent reply = new Intent(app, NotificationActionReceiver.class).putExtra("action", 2).putExtra("siteID", site.getID())
                .putExtra("squeakID", FORKLIFT).putExtra("notificationID", notificationId(notifications));
        Bundle typed = new Bundle();
        typed.putString("commentText", "On my way");
        // Attaches the typed text as a remote-input result under the "commentText" key, the way
        // the system delivers an inline reply.
        RemoteInput.addResultsToIntent(new RemoteInput[] {new RemoteInput.Builder("commentText").build()}, reply, typed);
        app.sendBroadcast(reply);
        AppDriver.waitFor("the comment on the server", () -> server.squeaks.get(FORKLIFT).toString().contains("On my way")
                && notifications.size() == 0);
    }

    @Test
    public void pushWithResponsesOffersTheWorkflowActionsAndItsTapOpensTheSqueak() throws Exception {
        Site site = AppDriver.signIn(server, "alice", "alice123");
        // The leak squeak's own workflow actions are sent as "responses", which replaces the
        // category buttons with one button per action, here "START WORK".
        JSONArray actions = new JSONArray(server.squeaks.get(LEAK).get("actions").toString());
        SqueaksMessagingService fcm = Robolectric.buildService(SqueaksMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        fcm.onMessageReceived(push(site, LEAK, "Conveyor 3 is leaking oil", "responses", actions.toString()));
        Notification notification = awaitNotification(notifications, 1);
        assertEquals("[START WORK]", titles(notification));
        fcm.onMessageReceived(push(site, JAM, "Line 1 stopped", "responses", actions.toString()));
        awaitNotification(notifications, 2);
        // Posting a second notification must not cancel the first one's content intent, so each
        // notification keeps its own tap target.
        assertFalse("a later push leaves the first one's tap", shadowOf(notification.contentIntent).isCanceled());

        // The saved intent is replayed into the splash screen, which must hand over to the main
        // screen and then to the squeak's detail.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        AppDriver.waitFor("the main screen", () -> shadowOf(splash).peekNextStartedActivity() != null);
        MainActivityKt main = AppDriver.follow(splash, MainActivityKt.class);
        SqueakDetailActivity detail = AppDriver.follow(main, SqueakDetailActivity.class);
        String author = server.squeaks.get(LEAK).getAsJsonObject("originator").get("name").getAsString();
        AppDriver.waitFor("the squeak", () -> AppDriver.shows(detail.findViewById(R.id.asd_layout_scroll), author));
        assertEquals(LEAK, detail.getIntent().getStringExtra("squeakID"));

        send(notification.actions[0].actionIntent);
        // One notification must remain afterwards, because only the leak's notification is removed
        // and the jam's is still showing.
        AppDriver.waitFor("the new state on the server", () -> server.squeaks.get(LEAK).get("state").getAsString().equals("In Progress")
                && notifications.size() == 1);
    }

    @Test
    public void watchMessagePostsTheSameNotification() throws Exception {
        Site site = AppDriver.signIn(server, "alice", "alice123");
        WearMessageService wear = Robolectric.buildService(WearMessageService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The watch sends the same keys as the push data, and category "3" must give the same two
        // buttons as a push.
        JSONObject json = new JSONObject().put("installationId", site.getID()).put("messageId", LEAK)
                .put("message", "Conveyor 3 is leaking oil").put("category", "3");
        wear.onMessageReceived(message(json.toString()));
        Notification notification = awaitNotification(notifications, 1);
        assertEquals("Conveyor 3 is leaking oil", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("[GOT IT!, COMPLETED]", titles(notification));
    }

    @Test
    public void signingInToASiteWithAHubRegistersItsUserAndLoggingOutUnregisters() throws Exception {
        // The registration list is static and outlives each test, so it is cleared first.
        NotificationHub.REGISTRATIONS.clear();
        AppDriver.signIn(server, "admin", "admin123");
        SqueaksMessagingService fcm = Robolectric.buildService(SqueaksMessagingService.class).create().get();
        // The admin's site has no hub, so a new token alone must not register anything.
        fcm.onNewToken("fcm-token-1");
        runStartedRegistrations();
        assertTrue(NotificationHub.REGISTRATIONS.isEmpty());

        // The PUSH directory entry describes a site with a hub; signing in there registers the
        // stored token tagged with alice's user id.
        Site site = new Site(new JSONObject(get(server.getUrl() + "/directory/PUSH")));
        Sites.addSite(site);
        Sites.setActiveSite(site.getID());
        site.login("alice", "alice123");
        AppDriver.waitFor("sign-in", () -> site.getCurrentUser() != null);
        runStartedRegistrations();
        assertEquals(1, NotificationHub.REGISTRATIONS.size());
        Registration registration = NotificationHub.REGISTRATIONS.get(0);
        assertEquals("squeaks-hub", registration.getNotificationHubPath());
        assertEquals("fcm-token-1", registration.getPNSHandle());
        assertEquals(Collections.singletonList(ALICE), registration.getTags());

        // Logging out must start a registration service run that removes the registration again.
        site.logout();
        runStartedRegistrations();
        assertTrue(NotificationHub.REGISTRATIONS.isEmpty());
    }

    @Test
    public void metricsWorkIsEnqueuedAtStartAndRefreshesEachSignedInSite() throws Exception {
        // The periodic metrics work is enqueued at app start, before any sign-in, so the test
        // waits for it first.
        AppDriver.waitFor("the periodic work", () -> metricsWork().size() == 1);
        List<WorkInfo> work = metricsWork();
        Site alice = AppDriver.signIn(server, "alice", "alice123");
        Site reader = AppDriver.signIn(server, "reader", "reader123");
        // Signed in then out, so the worker has a site that must stay without metrics.
        reader.logout();
        assertTrue(alice.getMetricsManager().getMetrics().isEmpty());
        // Parameters are built from the enqueued work's id and tags with a direct executor, so
        // `doWork` runs on this thread without WorkManager scheduling it.
        WorkerParameters parameters = new WorkerParameters(work.get(0).getId(), Data.EMPTY, work.get(0).getTags(),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        new MetricsWorker(app, parameters).doWork();
        AppDriver.waitFor("the metrics", () -> alice.getMetricsManager().getMetrics().keySet().equals(server.metrics.keySet()));
        assertTrue(reader.getMetricsManager().getMetrics().isEmpty());
    }

    /**
     * Returns the work tagged for metrics; the future's checked exceptions become an
     * `AssertionError` so the helper can be used inside wait lambdas.
     */
    private List<WorkInfo> metricsWork() {
        try {
            return WorkManager.getInstance(app).getWorkInfosByTag("com.telnoria.squeaks.job.metrics").get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds an FCM data message with the fields the messaging service reads, fixing "type" at
     * "0"; the extra key and value choose between "category" and "responses".
     */
    private static RemoteMessage push(Site site, String squeakId, String text, String key, String value) {
        Bundle data = new Bundle();
        data.putString("installationId", site.getID());
        data.putString("messageId", squeakId);
        data.putString("message", text);
        data.putString("type", "0");
        data.putString(key, value);
        return new RemoteMessage(data);
    }

    /**
     * Waits until exactly `count` notifications are posted and returns the one at index `count -
     * 1`, which the tests treat as the newest; for a count of 2 that is the second one.
     */
    private static Notification awaitNotification(ShadowNotificationManager notifications, int count) {
        AppDriver.waitFor("the notification", () -> notifications.size() == count);
        return notifications.getAllNotifications().get(count - 1);
    }

    /**
     * Takes the first active notification's id, which identifies the right one only while a single
     * notification is showing.
     */
    private static int notificationId(ShadowNotificationManager notifications) {
        return notifications.getActiveNotifications()[0].getId();
    }

    /**
     * Joins the button titles, for example "GOT IT!" and "COMPLETED" into "[GOT IT!, COMPLETED]";
     * a null or empty actions array gives "[]".
     */
    private static String titles(Notification notification) {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; notification.actions != null && i < notification.actions.length; i++)
            out.append(i == 0 ? "" : ", ").append(notification.actions[i].title);
        return out.append("]").toString();
    }

    private static void send(PendingIntent action) throws Exception {
        // Firing the intent only queues the broadcast; idling the main looper runs the receiver
        // before the caller starts waiting on the server.
        action.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains every queued service start, checking each one targets the registration service and
     * running its intent in place, so the hub's state is settled on return.
     */
    private void runStartedRegistrations() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        }
    }

    /**
     * A minimal watch message whose path and ids are fixed; only the data bytes vary, carrying the
     * given JSON text as UTF-8.
     */
    private static MessageEvent message(String text) {
        return new MessageEvent() {
            @Override public int getRequestId() { return 1; }
            @Override public String getPath() { return "SQUEAKS-533FEA7A1CDB49BCA72CC8911B4AFA15"; }
            @Override public byte[] getData() { return text.getBytes(StandardCharsets.UTF_8); }
            @Override public String getSourceNodeId() { return "watch"; }
        };
    }

    /**
     * Reads the whole response body of a plain HTTP GET as UTF-8 text, used for the fake server's
     * directory entry.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
