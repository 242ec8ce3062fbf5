/*
 * Receives messages through the Wearable listener service and forwards notification payloads to
 * the messaging service. The payload bytes are decoded with the platform default charset, and the
 * literal text "true" is ignored. Anything else is parsed as JSON and handed to
 * SqueaksMessagingService with the application context; malformed JSON is only logged.
 */
package com.telnoria.squeaks.service;

import android.util.Log;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;
import com.telnoria.squeaks.notifications.SqueaksMessagingService;

import org.json.JSONException;
import org.json.JSONObject;

public class WearMessageService extends WearableListenerService
{
    private static final String TAG = "WearMsgScv";

    @Override
    public void onMessageReceived(MessageEvent messageEvent)
    {
        String message = new String(messageEvent.getData());
        if(message.equals("true"))
        {
            return;
        }

        try
        {
            JSONObject json = new JSONObject(message);
            SqueaksMessagingService.Companion.processJSON(json, getApplicationContext());
        }
        catch (JSONException e)
        {
            Log.e(TAG, "An error occurred while attempting to deserialize notification data.", e);
        }
    }
}
