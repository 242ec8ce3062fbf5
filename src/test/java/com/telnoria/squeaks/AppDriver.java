package com.telnoria.squeaks;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.stubserver.StubServer;
import com.telnoria.squeaks.ui.activity.MainActivityKt;
import com.telnoria.squeaks.ui.activity.SplashActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Test helper: drives the app under Robolectric against the stub site server, as a user and the system would. */
public final class AppDriver {
    static {
        AndroidHttp.install();
    }

    private AppDriver() {
    }

    /** Runs the main looper until the condition holds; requests run on real background threads meanwhile. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits while the app's clock runs as on a device (Picasso hands its results on after a 200 ms batch delay). */
    public static void waitWhileTimePasses(String what, BooleanSupplier condition) {
        waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            return condition.getAsBoolean();
        });
    }

    /**
     * Runs the main looper until the app's background work has ended: no other thread runs app code and nothing is due
     * on the main looper, three polls in a row. For a test's @After, before the server stops: a request left waiting
     * for a main-thread callback when the test ends waits for ever (the next test starts on a fresh looper) and, as
     * AsyncTasks run one at a time, blocks every later test's requests.
     */
    public static void settle() {
        int[] quiet = {0};
        waitFor("the app's background work to end", () -> {
            boolean busy = Thread.getAllStackTraces().entrySet().stream().anyMatch(e -> e.getKey() != Thread.currentThread()
                    && Arrays.stream(e.getValue()).anyMatch(f -> f.getClassName().startsWith("com.telnoria.squeaks.")
                    && !f.getClassName().startsWith("com.telnoria.squeaks.stubserver.")));
            quiet[0] = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet[0] + 1;
            return quiet[0] >= 3;
        });
    }

    /** Adds a site for the server, as the site screens do, and makes it active; no one is signed in. */
    public static Site addSite(StubServer server) throws Exception {
        Site site = new Site(new JSONObject()
                .put("id", UUID.randomUUID().toString())
                .put("friendlyName", "Stub site")
                .put("localEndpointUrl", server.getUrl())
                .put("remoteEndpointUrl", server.getUrl())
                .put("version", server.version));
        Sites.addSite(site);
        Sites.setActiveSite(site.getID());
        return site;
    }

    /** Adds a site for the server (addSite), makes it active and signs the account in through the app. */
    public static Site signIn(StubServer server, String account, String password) throws Exception {
        Site site = addSite(server);
        site.login(account, password);
        waitFor("sign-in of " + account, () -> site.getCurrentUser() != null);
        Sites.saveSiteSettings(site);
        return site;
    }

    /** Starts the app from its launcher, as a user does, up to the main screen. */
    public static MainActivityKt openMain() {
        return follow(Robolectric.buildActivity(SplashActivity.class).setup().get(), MainActivityKt.class);
    }

    /** Once the given activity asks for another, starts that one, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        waitFor("an activity started from " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertTrue(next.getComponent().getClassName(), next.getComponent().getClassName().equals(expected.getName()));
        ActivityController<T> controller = Robolectric.buildActivity(expected, next).setup();
        FOLLOWED.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static final List<ActivityController<?>> FOLLOWED = new ArrayList<>();

    /** Rebuilds an activity that follow() started from its saved state, as a rotation does, and gives the new one. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : FOLLOWED)
            if (controller.get() == activity) {
                controller.recreate();
                shadowOf(Looper.getMainLooper()).idle();
                return (T) controller.get();
            }
        throw new AssertionError(activity + " was not started by follow()");
    }

    /**
     * Destroys the activities follow() started, as the system does once they are gone; call it in @After. Otherwise
     * their screens stay attached, and work still running from this test lays them out in the next one (whose sites
     * they don't know).
     */
    public static void closeAll() {
        for (ActivityController<?> controller : FOLLOWED)
            if (controller.get().getApplication() == RuntimeEnvironment.getApplication()) // not an earlier test's
                controller.close();
        FOLLOWED.clear();
    }

    /** Pulls the list down as a user does: the spinner shows and the layout's refresh listener runs. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** Whether a visible view under root shows the text (contained). */
    public static boolean shows(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE)
            return false;
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text))
            return true;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (shows(((ViewGroup) root).getChildAt(i), text))
                    return true;
        return false;
    }

    /** The width of the bitmap a drawable shows, -1 while it shows none. */
    public static int bitmapWidth(Drawable drawable) {
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getWidth() : -1;
    }
}
