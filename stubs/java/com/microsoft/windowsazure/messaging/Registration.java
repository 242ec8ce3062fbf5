// Stand-in for Azure Notification Hubs' Registration (com.microsoft.azure:notification-hubs-android-sdk is not
// served here): one device registration as the stand-in NotificationHub made it.
package com.microsoft.windowsazure.messaging;

import java.util.List;

public class Registration {
    private final String mRegistrationId;
    private final String mNotificationHubPath;
    private final String mPNSHandle;
    private final List<String> mTags;

    Registration(String registrationId, String notificationHubPath, String pnsHandle, List<String> tags) {
        mRegistrationId = registrationId;
        mNotificationHubPath = notificationHubPath;
        mPNSHandle = pnsHandle;
        mTags = tags;
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public String getNotificationHubPath() {
        return mNotificationHubPath;
    }

    public String getPNSHandle() {
        return mPNSHandle;
    }

    public List<String> getTags() {
        return mTags;
    }
}
