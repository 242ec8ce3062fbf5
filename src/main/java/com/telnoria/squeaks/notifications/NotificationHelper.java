/*
 * Hands out sequential notification IDs and persists the counter in the "com.telnoria.squeaks"
 * SharedPreferences so numbering continues across app runs. It also registers the app's two
 * notification channels. init must run first: it builds the singleton, whose constructor loads the
 * stored counter, and then creates the channels. Until then getInstance returns null.
 */
package com.telnoria.squeaks.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.telnoria.squeaks.R;
import com.telnoria.squeaks.SqueaksApplication;

/**
 * A helper class that provides the next unique notification ID, persisting
 * this value between app runs.
 */
public class NotificationHelper {
    private static NotificationHelper _instance;
    public static NotificationHelper getInstance() {
        return _instance;
    }
    public static void init() {
        _instance = new NotificationHelper();
        createNotificationChannel();
    }

    private static final String PREFS_ID = "currentNotificationID";

    private int _currentID;

    /**
     * Channels exist only on API 26 and later, so older versions skip this. Both channels use
     * default importance, and the attachment channel is made silent by clearing its sound.
     */
    private static void createNotificationChannel() {
        Context context = SqueaksApplication.getApplicationInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String description = context.getString(R.string.channel_description);
            final int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("SQUEAKS", "SQUEAKS", importance);
            channel.setDescription(description);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);

            description = context.getString(R.string.attachment_channel_description);
            channel = new NotificationChannel("SQUEAKS_ATTACHMENT", "SQUEAKS_ATTACHMENT", importance);
            channel.setDescription(description);
            channel.setSound(null, null);
            if (notificationManager != null)
                notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Returns the current counter and then advances it, saving after every call. For example, a
     * stored 8016 is returned and 8017 is saved. At Integer.MAX_VALUE, that value is returned and
     * the counter wraps to 0 instead of overflowing to a negative number.
     */
    public int getID() {
        int nextID;
        if (_currentID == Integer.MAX_VALUE) {
            nextID = _currentID;
            _currentID = 0;
        } else {
            nextID = _currentID;
            _currentID = _currentID + 1;
        }
        saveCurrentID();
        return nextID;
    }

    private NotificationHelper() {
        initID();
    }

    private void saveCurrentID() {
        SharedPreferences prefs = SqueaksApplication.getApplicationInstance().getSharedPreferences("com.telnoria.squeaks", Context.MODE_PRIVATE);
        SharedPreferences.Editor edits = prefs.edit();
        edits.putInt(PREFS_ID, _currentID);
        // apply writes asynchronously, so the in-memory counter is the authoritative value during
        // a run.
        edits.apply();
    }

    private void initID() {
        Context context = SqueaksApplication.getApplicationInstance();
        SharedPreferences prefs = context.getSharedPreferences("com.telnoria.squeaks", Context.MODE_PRIVATE);
        // With nothing stored yet, numbering starts at 8016.
        int id = prefs.getInt(PREFS_ID, 8016);
        _currentID = id;
    }


}
