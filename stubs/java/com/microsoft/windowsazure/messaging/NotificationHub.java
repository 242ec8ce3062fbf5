// Stand-in for Azure Notification Hubs' NotificationHub (com.microsoft.azure:notification-hubs-android-sdk is
// not served here, and no hub can be reached): register records the registration in REGISTRATIONS and returns
// it, unregister removes this hub's registrations; tests read REGISTRATIONS back.
package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class NotificationHub {
    public static final List<Registration> REGISTRATIONS = new CopyOnWriteArrayList<>();

    private final String mNotificationHubPath;

    public NotificationHub(String notificationHubPath, String connectionString, Context context) {
        mNotificationHubPath = notificationHubPath;
    }

    public Registration register(String pnsHandle, String... tags) {
        Registration registration = new Registration(UUID.randomUUID().toString(), mNotificationHubPath,
                pnsHandle, Arrays.asList(tags));
        REGISTRATIONS.add(registration);
        return registration;
    }

    public void unregister() {
        REGISTRATIONS.removeIf(registration -> registration.getNotificationHubPath().equals(mNotificationHubPath));
    }
}
