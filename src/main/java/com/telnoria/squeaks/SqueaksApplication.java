/*
 * Sets a static singleton when the process starts, then initializes Sites, the lifecycle monitor
 * and notifications, and reads the persisted first-time flag. After that, a background thread
 * enqueues a periodic MetricsWorker only when no work with its tag exists. The static accessors
 * dereference _instance, so they require onCreate to have run first.
 */
package com.telnoria.squeaks;

import android.app.Application;
import android.util.Log;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.common.util.concurrent.ListenableFuture;
import com.telnoria.squeaks.data.model.site.Sites;
import com.telnoria.squeaks.notifications.NotificationHelper;
import com.telnoria.squeaks.service.MetricsWorker;
import com.telnoria.squeaks.utility.LifecycleMonitor;

import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

public class SqueaksApplication extends Application {
    public static final String GLOBAL_SHARED_PREFS_KEY = "com.telnoria.squeaks";
    private static final String TAG_METRICS_WORKER = "com.telnoria.squeaks.job.metrics";
    private static final String PREFS_FIRST_TIME = "firstTime";
    private static SqueaksApplication _instance;
    /**
     * In-memory copy of the persisted first-time flag; userLoggedIn and resetFirstTime update both
     * this field and shared preferences.
     */
    private boolean _firstTime = false;
    /**
     * Never persisted, so it starts false in every new process and changes only through
     * appIsLoaded and resetAppLoaded.
     */
    private boolean _appLoaded = false;
    private LifecycleMonitor _lifecycleMonitor;

    public static boolean isFirstTime() {
        return _instance._firstTime;
    }

    public static boolean isAppLoaded() {
        return _instance._appLoaded;
    }

    public static void userLoggedIn() {
        _instance._firstTime = false;

        // apply writes asynchronously, while the field above changes immediately, so isFirstTime
        // reflects the new value at once.
        _instance.getSharedPreferences(GLOBAL_SHARED_PREFS_KEY, 0).edit().putBoolean(PREFS_FIRST_TIME, _instance._firstTime).apply();
    }

    public static void resetFirstTime() {
        _instance._firstTime = true;

        _instance.getSharedPreferences(GLOBAL_SHARED_PREFS_KEY, 0).edit().putBoolean(PREFS_FIRST_TIME, _instance._firstTime).apply();
    }

    public static void appIsLoaded() {
        _instance._appLoaded = true;
    }

    public static void resetAppLoaded() {
        _instance._appLoaded = false;
    }

    public static SqueaksApplication getApplicationInstance() {
        return _instance;
    }

    /**
     * Registers the monitor lazily if it is absent; the null check inside
     * initializeLifecycleMonitor keeps the callbacks from being registered twice.
     */
    public static LifecycleMonitor getLifecycleMonitor() {
        if(SqueaksApplication.getApplicationInstance()._lifecycleMonitor == null)
            _instance.initializeLifecycleMonitor();

        return SqueaksApplication.getApplicationInstance()._lifecycleMonitor;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        initializeInstance();

        // Runs off the main thread because get() blocks until WorkManager answers the tag query.
        new Thread(()-> {

            try {

                // When scheduling periodic work, the minimum is 15 minutes.
                PeriodicWorkRequest periodicWorkRequest = new PeriodicWorkRequest.Builder(MetricsWorker.class, 15, TimeUnit.MINUTES)
                        .addTag(TAG_METRICS_WORKER)
                        .build();

                WorkManager workManager = WorkManager.getInstance(this);
                // See if an item with this tag already exists in the queue.
                ListenableFuture<List<WorkInfo>> listListenableFuture = workManager.getWorkInfosByTag(TAG_METRICS_WORKER);
                List<WorkInfo> workInfos = listListenableFuture.get();
                // Enqueuing only on an empty result keeps a single tagged periodic request, so a
                // later launch finds the existing entry and skips.
                if(workInfos.isEmpty())
                {
                    Log.d("APPLICATION", "Initializing MetricsWorker.");
                    workManager.enqueue(periodicWorkRequest);
                }
                else
                {
                    // The Metrics Worker already exists so we should be good.
                    Log.d("APPLICATION", "MetricsWorker already exists; skipping init.");
                }
            } catch (ExecutionException | InterruptedException e) {
                Log.e("APPLICATION", "Error starting Metrics Worker.", e);
            }
        }).start();

    }

    protected void initializeInstance() {
        // Must be assigned before the steps below, because checkIfFirstTime reads preferences
        // through getApplicationInstance.
        SqueaksApplication._instance = this;

        initializeSitesManager();
        initializeLifecycleMonitor();

       _firstTime = checkIfFirstTime();

        NotificationHelper.init();
    }

    protected void initializeSitesManager() {
        Sites.init(this);
    }

    protected void initializeLifecycleMonitor(){
        if(_lifecycleMonitor == null) {
            //  This might need to move to a service...
            registerActivityLifecycleCallbacks(_lifecycleMonitor = new LifecycleMonitor());
        }
    }

    private boolean checkIfFirstTime() {
        // Defaults to true when the key was never written, so a fresh install counts as the first
        // time.
        return getApplicationInstance().getSharedPreferences(GLOBAL_SHARED_PREFS_KEY, MODE_PRIVATE).getBoolean(PREFS_FIRST_TIME, true);
    }

}
