package com.telnoria.squeaks.jobs;

import com.telnoria.squeaks.SqueaksApplication;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowApplication;

import java.lang.reflect.Field;

/**
 * Test host: Robolectric runs the app with this class in place of SqueaksApplication (it takes "Test" + the manifest's
 * application class when there is one). A device starts the app in a new process named after the package and installs
 * the manifest's content providers before Application.onCreate, so androidx.startup's InitializationProvider has
 * started WorkManager when the app asks for it. Robolectric 4.18 installs no manifest providers (its
 * installContentProviders switch is off), names no process, and keeps the statics of the previous test's app; this
 * does the device's part before the app's onCreate.
 */
public class PushHostApplication extends SqueaksApplication {
    @Override
    public void onCreate() {
        ShadowApplication.setProcessName(getApplicationInfo().processName);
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
