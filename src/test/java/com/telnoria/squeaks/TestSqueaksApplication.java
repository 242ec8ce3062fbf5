package com.telnoria.squeaks;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;

/**
 * Test host: Robolectric runs the app with this class in place of SqueaksApplication (it takes "Test" + the manifest's
 * application class when there is one). A device starts the app in a new process and installs the manifest's content
 * providers before Application.onCreate, so androidx.startup's InitializationProvider has started WorkManager when the
 * app's thread asks for it. Robolectric 4.18 installs no manifest providers (its installContentProviders switch is off)
 * and keeps the statics of the previous test's app; this does the device's part before the app's onCreate.
 * Robolectric names no process, so WorkManager's in-process scheduler takes the app for a secondary process and leaves
 * the work to JobScheduler, which runs nothing by itself here: work runs only when a test runs it.
 * A new process also has its own AsyncTask queue: each test gets a fresh one, so that a request the previous test left
 * waiting for its (now gone) main thread doesn't hold this test's requests behind it.
 */
public class TestSqueaksApplication extends SqueaksApplication {
    @Override
    public void onCreate() {
        ShadowPausedAsyncTask.overrideExecutor(Executors.newSingleThreadExecutor());
        try {
            clear(AppInitializer.class, "sInstance");
            clear(WorkManagerImpl.class, "sDelegatedInstance");
            clear(WorkManagerImpl.class, "sDefaultInstance");
            ProviderInfo[] providers = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            for (ProviderInfo provider : providers)
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }

    private static void clear(Class<?> owner, String name) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
