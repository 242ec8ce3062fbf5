/*
 * Runs the app for a person to look at rather than for assertions. start() launches the stub
 * server and the splash activity, then keeps building whichever activity the current one started
 * until one starts nothing. It then draws that last screen to a PNG and prints its name and texts.
 * printTexts walks the view tree depth first.
 */
package com.telnoria.squeaks;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telnoria.squeaks.stubserver.StubServer;
import com.telnoria.squeaks.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way this machine can host it (README's start command): the stub site server on a free loopback
 * port, then the launcher activity under Robolectric, following each screen the app starts, as the system would.
 * It prints the screen reached and its visible texts, and writes its picture to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(0);
        System.out.println("Stub site server: " + server.getUrl());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Running the main looper's queued tasks lets a start that the activity posted, rather
        // than made at once, be seen by the loop below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // getNextStartedActivity consumes the intent, so each started screen is followed once. The
        // loop ends at the first activity that starts nothing.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The new activity is built with the same intent, so the extras the previous screen
            // put in it reach it.
            activity = Robolectric.buildActivity(screen, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        // A fixed 1080 by 1920 layout gives the picture a known size whatever the emulated display
        // is.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Real pixels are drawn here only because the class runs in NATIVE graphics mode.
        Bitmap picture = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // The path is relative, so a missing target folder makes FileOutputStream throw.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        System.out.println("Picture: " + file.getAbsolutePath());
        server.stop();
    }

    private static void printTexts(View view) {
        // An INVISIBLE or GONE view hides its whole subtree. TextViews with empty text are
        // skipped.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
