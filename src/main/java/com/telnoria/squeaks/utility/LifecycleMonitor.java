/*
 * Reduces per-activity lifecycle callbacks to one app-wide resumed or paused state and tells
 * registered listeners when it changes. A resume marks the app resumed at once and notifies
 * listeners only on the transition. A pause schedules a check 500 ms later on the handler, and a
 * resume within that window cancels it, so moving from one activity to another produces no pause
 * event. Listener exceptions are caught and logged, so the rest of the list is still notified.
 */
package com.telnoria.squeaks.utility;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.site.Sites;

import java.util.ArrayList;
import java.util.List;

/** Keeps track of the current lifecycle state of the application's activities. */
public class LifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    /** Interface that defines callbacks for when the activity becomes paused and resumed. */
    public interface Listener {
        public void onBecomePaused();
        public void onBecomeResumed();
    }

    private static final String LOG_TAG = "LifecycleMonitor";
    /**
     * Milliseconds, as postDelayed expects; this is how long the app must stay paused before
     * listeners hear about it.
     */
    private static final long RUNNABLE_DELAY = 500;

    /** True when any activity associated with the activity is currently in the resumed state. */
    private boolean _resumed = false;
    /** True when all activities are in the paused or stopped state. */
    private boolean _paused = true;

    /** List of listeners watching for changes to the activity's lifecycle. */
    private List<Listener> _listeners;

    private Runnable _runnable;
    /**
     * new Handler() binds to the Looper of the thread that constructs this object. Construction
     * must therefore happen on a thread with a Looper, and the delayed check runs on that thread.
     */
    private Handler _handler = new Handler();

    {
        _listeners = new ArrayList<>();
    }

    public LifecycleMonitor() {
        super();
    }

    public void addListener(Listener listener) {
        _listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        _listeners.remove(listener);
    }

    public boolean isResumed() {
        return _resumed;
    }

    /**
     * Derived from _resumed, not _paused, so it stays false for up to RUNNABLE_DELAY after a
     * pause, until the delayed check runs.
     */
    public boolean isPaused() {
        return !_resumed;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        _paused = false;
        boolean becameResumed = false;

        if (!_resumed) {
            _resumed = true;
            becameResumed = true;
        }

        Site site = Sites.getActiveSite();

        if (site != null) {
            // Runs on every activity resume, including resumes that leave the app-wide state
            // unchanged.
            site.getNetworkStateManager().refreshState(false);
        }

        if (_runnable != null) {
            // Cancels a pending pause check; this is what absorbs the pause-then-resume pair of an
            // activity switch.
            _handler.removeCallbacks(_runnable);
        }

        if (becameResumed) {
            Log.i(LOG_TAG, "Application entered the resumed state.");

            //Notify listeners that we have become resumed.
            for (Listener listener : _listeners) {
                try {
                    listener.onBecomeResumed();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "An error occurred while notifying listener of resumed event.", e);
                }
            }
        } else {
            Log.i(LOG_TAG, "Application still in resumed state.");
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        _paused = true;

        if (_runnable != null) {
            _handler.removeCallbacks(_runnable);
        }

        _handler.postDelayed(_runnable = () -> {
            // Both flags are rechecked when the delay ends. If activity A pauses and B resumes 100
            // ms later, the runnable was removed and never runs. If nothing resumes within 500 ms,
            // _paused is still true and listeners get onBecomePaused once.
            if (_resumed && _paused) {
                _resumed = false;
                Log.i(LOG_TAG, "Application entered the paused state.");

                //Notify listeners that we have become paused.
                for (Listener listener : _listeners) {
                    try {
                        listener.onBecomePaused();
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "An error occurred while notifying listener of pause event.", e);
                    }
                }
            } else {
                Log.i(LOG_TAG, "Application is still in the resumed state.");
            }
        }, RUNNABLE_DELAY);
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
