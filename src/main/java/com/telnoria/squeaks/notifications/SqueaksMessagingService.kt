/*
 * Turns incoming Firebase data messages into either a message for a connected Wear device or a
 * phone notification, and hands refreshed push tokens to a registration service. onMessageReceived
 * copies the data map into a JSONObject and, on a background coroutine, looks for a reachable node
 * that advertises the capability. If one is found and the payload's site has a current user, the
 * JSON plus that user ID goes to the watch and handling stops. Otherwise processJSON runs on the
 * main thread, drops metric messages and routes the rest to one of two builders: one derives
 * buttons from a category code, the other makes one button per parsed response. Both post under an
 * ID from NotificationHelper, open SplashActivity on tap and send button taps to
 * NotificationActionReceiver.
 */
package com.telnoria.squeaks.notifications

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import android.util.Log

import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Tasks
import com.google.android.gms.wearable.CapabilityClient
import com.google.android.gms.wearable.Wearable
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.telnoria.squeaks.R
import com.telnoria.squeaks.data.model.message.MessageBase
import com.telnoria.squeaks.data.model.message.squeak.Squeak
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.ui.activity.SplashActivity

import java.util.concurrent.ExecutionException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * The service keeps no state of its own. Every handler in the companion works only from the JSON
 * and the Context it is given, so it can be called without an instance.
 */
class SqueaksMessagingService : FirebaseMessagingService() {

    /**
     * Maps the integer category code of the legacy payload to the button set that
     * sendNotificationLegacy adds. Any code not listed here becomes UNKNOWN.
     */
    private enum class Category constructor(val value: Int) {
        COMMENTS(1),
        GOT_IT(2),
        COMPLETED(3),
        UNKNOWN(0);

        companion object {

            /**
             * Throws NumberFormatException for non-numeric text such as "abc" or "". In
             * sendNotificationLegacy that exception is caught and logged, so no notification is
             * posted. The text "2" resolves to GOT_IT.
             */
            fun fromString(string: String): Category {
                return fromInt(string.toInt())
            }

            /**
             * Scans the constants linearly. For example, 3 returns COMPLETED, while 7 or -1 falls
             * through to UNKNOWN.
             */
            fun fromInt(category: Int): Category {
                for (cat in Category.values()) {
                    if (cat.value == category) {
                        return cat
                    }
                }

                return UNKNOWN
            }

        }

    }

    //
    // ---------------------------------------------------------------------------------------------
    // COMPANION OBJECT
    // ---------------------------------------------------------------------------------------------
    //

    companion object {

        private const val TAG = "SqueaksMessagingService"

        /**
         * Keys of the flat payload. Each one is read from the JSON built in getJsonFromData,
         * except USER_ID, which is written into it before forwarding to the watch.
         */
        const val INSTALLATION_ID = "installationId"
        const val MESSAGE_ID = "messageId"
        const val MESSAGE = "message"
        const val CATEGORY = "category"
        const val RESPONSES = "responses"
        /**
         * Serves both as the capability name queried on reachable nodes and as the path of the
         * message sent to the chosen node.
         */
        private const val WEAR_CAPABILITY_NAME = "SQUEAKS-533FEA7A1CDB49BCA72CC8911B4AFA15"

        const val TYPE = "type"

        const val CURRENT_VALUE = "currentValue"
        const val USER_ID = "userId"
        /**
         * Channel ID passed to both notification builders.
         */
        const val NOTIFICATION_CHANNEL = "SQUEAKS"

        /**
         * Routing rules: a METRIC type returns at once. A category without responses takes the
         * legacy path. Any payload with responses takes the action-list path, whatever its
         * category. A payload with neither key posts nothing. Every failure, including a
         * non-numeric type, is caught and logged.
         */
        fun processJSON(json: JSONObject, context: Context) {
            try { // Begin Phase 1 Processing.

                // Get Message Type.
                val rawType = json.optString(TYPE, "0")
                // A missing type defaults to "0". A non-numeric value makes parseInt throw, and
                // the catch below swallows it, so nothing is shown.
                val type = MessageBase.Type.fromInt(Integer.parseInt(rawType))

                // Check if Metric.
                if (type == MessageBase.Type.METRIC) return

                // Check Category To See If Notification Needs To Be Sent
                if (json.has(CATEGORY) && !json.has(RESPONSES)) {

                    // Send Notification.
                    sendNotificationLegacy(json, context)

                } else if (json.has(RESPONSES)) {

                    // Send Notification With Actions, if needed.
                    sendNotification(json, context)
                }

            } catch (err: Throwable) {
                Log.e(TAG, "An error occurred while attempting to process notification bundle.", err)
            }
        }

        /**
         * Builds a notification whose buttons come from the RESPONSES array, one per parsed
         * action. Any validation or parse failure aborts before notify is called.
         */
        private fun sendNotification(json: JSONObject, context: Context) {
            try {
                // Begin Phase 2 Processing.

                // Generate Unique Notification ID.
                val generator = NotificationHelper.getInstance()
                // This ID serves as the notification's ID in notify, as the open intent's request
                // code, and as the "notificationID" extra on every action broadcast.
                val ID = generator.id

                /* Second Phase: Notification Processing */

                // Get Site ID.
                val siteID = json.optString(INSTALLATION_ID, "")

                // Get Site.
                val site = Sites.getSite(siteID)

                // Validate Site.
                if (site == null) throw Throwable("Invalid Site ID.")

                // Get Squeak ID.
                val squeakID = json.optString(MESSAGE_ID) ?: throw Throwable("Invalid message ID.")

                // Get Message.
                val message = json.optString(MESSAGE) ?: throw Throwable("Invalid message data.")

                // Get Actions.
                val rawActions: String? = json.optString(RESPONSES)
                // Values in the JSON are strings, because getJsonFromData copies the data map as
                // strings, so the responses must be parsed again. Text that is not a JSON array
                // throws JSONException and ends in the catch below.
                val rawActionsArray: JSONArray? = if(rawActions != null) JSONArray(rawActions) else null
                // A null result from the parser throws here, so the notification is never posted.
                val actions = Squeak.parseActionsStatic(rawActionsArray) ?: throw Throwable("Invalid actions.")

                // Retrieve Notification Manager.
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: throw Throwable("Unable to retrieve Notification Manager.")

                // Create Open Squeak Intent.
                val openIntent = Intent(context, SplashActivity::class.java)
                // The open intent uses the key "siteId", while the action broadcasts use "siteID".
                // Whoever reads each intent must use the matching spelling.
                openIntent.putExtra("siteId", site.id)
                openIntent.putExtra("squeakID", squeakID)
                // Every open intent uses the notification ID as its request code with
                // `FLAG_CANCEL_CURRENT`, so each notification keeps its own open PendingIntent and
                // extras.
                val openPendingIntent = PendingIntent.getActivity(context, ID, openIntent, PendingIntent.FLAG_CANCEL_CURRENT)

                // Get Default Ringtone Uri;
                val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                // Main Notification Builder.
                val mBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                        .setSmallIcon(R.drawable.ic_squeaks_notification)
                        .setContentTitle("SQUEAKS")
                        .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setSound(soundUri)
                        .setVibrate(longArrayOf(250, 500, 250, 500))
                        .setLights(Color.BLUE, 500, 500)
                        .setAutoCancel(true)

                // Add Actions
                for (a in actions) {

                    // Create Intent.
                    val actionIntent = Intent(context, NotificationActionReceiver::class.java)
                    actionIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // Flags this broadcast as carrying a serialized action object. The legacy path
                    // puts an integer code under "action" and omits this extra.
                    actionIntent.putExtra("is2", true)
                    actionIntent.putExtra("action", a.serialize().toString())
                    actionIntent.putExtra("siteID", site.id)
                    actionIntent.putExtra("squeakID", squeakID)
                    // Each action's PendingIntent below takes its own fresh ID as request code.
                    // Intents that differ only in extras would otherwise match, and
                    // FLAG_CANCEL_CURRENT would cancel the earlier button's PendingIntent.
                    actionIntent.putExtra("notificationID", ID)

                    // Get ID.
                    val id = NotificationHelper.getInstance().id

                    // Create PendingIntent.
                    val pendingIntent = PendingIntent.getBroadcast(context, id, actionIntent, PendingIntent.FLAG_CANCEL_CURRENT)

                    // Build Action.
                    mBuilder.addAction(R.drawable.ic_monster_white, a.name.toUpperCase(), pendingIntent)
                }

                // Tapping the body fires openPendingIntent, and setAutoCancel(true) dismisses the
                // notification at the same time.
                mBuilder.setContentIntent(openPendingIntent)

                // Build Notification.
                val n = mBuilder.build()

                // Notify System.
                notificationManager.notify(ID, n)

            } catch (err: Throwable) {
                // Reached for an unknown site, bad responses JSON, a null action list or a missing
                // NotificationManager. The payload is dropped after this log line.
                Log.e(TAG, "An error occurred while attempting to send notification.", err)
            }
        }

        /**
         * Legacy builder with fixed "GOT IT!" and "COMPLETED" buttons, chosen by the numeric
         * category. Both broadcast intents are always built, even when the category adds no
         * button.
         */
        private fun sendNotificationLegacy(json: JSONObject, context: Context) {
            try { // Begin Phase 2 Processing.

                /* Second Phase: Notification Processing */

                // Get Site ID.
                val siteID = json.optString(INSTALLATION_ID, "")

                // Get Site.
                val site = Sites.getSite(siteID)

                // Validate Site.
                if (site == null) throw Throwable("Invalid Site ID.")

                // Get Squeak ID.
                val squeakID = json.optString(MESSAGE_ID) ?: throw Throwable("Invalid message ID.")

                // Get Message.
                val message = json.optString(MESSAGE) ?: throw Throwable("Invalid message data.")

                // Retrieve Notification Manager.
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager ?: throw Throwable("Unable to retrieve Notification Manager.")

                // Generate Unique Notification ID.
                val generator = NotificationHelper.getInstance()
                // Same triple use as in sendNotification: notification ID, open request code and
                // "notificationID" extra.
                val ID = generator.id

                // Get Category
                val rawCategory = json.optString(CATEGORY, "0")
                // For example, a category of "3" gives COMPLETED and so two buttons below. A
                // missing category reads as "0", which gives UNKNOWN and no buttons.
                val category = SqueaksMessagingService.Category.fromString(rawCategory)

                // Create Open Squeak Intent.
                val openIntent = Intent(context, SplashActivity::class.java)
                openIntent.putExtra("siteId", site.id)
                openIntent.putExtra("squeakID", squeakID)
                // Uses ID as the request code, so each notification keeps its own open
                // PendingIntent with its own extras.
                val openPendingIntent = PendingIntent.getActivity(context, ID, openIntent, PendingIntent.FLAG_CANCEL_CURRENT)

                // Get Default Ringtone Uri;
                val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

                // Create GOT IT Intent.
                val gotItIntent = Intent(context, NotificationActionReceiver::class.java)
                gotItIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                // Integer action code with no "is2" extra, which distinguishes this format from
                // the serialized actions of sendNotification.
                gotItIntent.putExtra("action", NotificationActionReceiver.Action.GOT_IT.toInt())
                gotItIntent.putExtra("siteID", site.id)
                gotItIntent.putExtra("squeakID", squeakID)
                gotItIntent.putExtra("notificationID", ID)

                // Get ID.
                val id1 = NotificationHelper.getInstance().id

                // Create PendingIntent.
                val gotItPendingIntent = PendingIntent.getBroadcast(context, id1, gotItIntent, PendingIntent.FLAG_CANCEL_CURRENT)

                // Create COMPLETED Intent.
                val completedIntent = Intent(context, NotificationActionReceiver::class.java)
                completedIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                completedIntent.putExtra("action", NotificationActionReceiver.Action.COMPLETED.toInt())
                completedIntent.putExtra("siteID", site.id)
                completedIntent.putExtra("squeakID", squeakID)
                completedIntent.putExtra("notificationID", ID)

                // Get ID.
                val id2 = NotificationHelper.getInstance().id

                // Create PendingIntent.
                val completedPendingIntent = PendingIntent.getBroadcast(context, id2, completedIntent, PendingIntent.FLAG_CANCEL_CURRENT)

                // Main Notification Builder.
                val mBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL)
                        .setSmallIcon(R.drawable.ic_squeaks_notification)
                        .setContentTitle("SQUEAKS")
                        .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message)
                        .setSound(soundUri)
                        .setVibrate(longArrayOf(250, 500, 250, 500))
                        .setLights(Color.BLUE, 500, 500)
                        .setAutoCancel(true)

                // COMMENTS and UNKNOWN get no buttons, GOT_IT gets only COMPLETED, and COMPLETED
                // gets both GOT IT! and COMPLETED. The notification is posted in every case.
                when (category) {
                    SqueaksMessagingService.Category.COMMENTS -> {
                        // Do Nothing.
                    }
                    SqueaksMessagingService.Category.GOT_IT -> {

                        // Add COMPLETED Actions
                        mBuilder.addAction(getCompletedIconResourceID(), "COMPLETED", completedPendingIntent)
                    }
                    SqueaksMessagingService.Category.COMPLETED -> {

                        // Add GOT IT Action
                        mBuilder.addAction(getGotItIconResourceID(), "GOT IT!", gotItPendingIntent)

                        // Add COMPLETED Action
                        mBuilder.addAction(getCompletedIconResourceID(), "COMPLETED", completedPendingIntent)
                    }
                    SqueaksMessagingService.Category.UNKNOWN -> {
                        // Do Nothing.
                    }
                }

                // Pending Intent Action.
                mBuilder.setContentIntent(openPendingIntent)

                // Build Notification.
                val n = mBuilder.build()

                // Notify System.
                notificationManager.notify(ID, n)

            } catch (err: Throwable) {
                Log.e(TAG, "An error occurred while attempting to send notification.", err)
            }
        }

        /**
         * Chooses the action icon by platform level: API 21 (Lollipop) and above gets ic_got_it,
         * older versions get ic_status_got_it.
         */
        @DrawableRes
        private fun getGotItIconResourceID(): Int {
            val gotItIconResourceID: Int

            // Select Drawable Based On SDK.
            gotItIconResourceID = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                R.drawable.ic_got_it
            } else {
                R.drawable.ic_status_got_it
            }

            // Return.
            return gotItIconResourceID
        }

        /**
         * Same SDK split as getGotItIconResourceID: ic_squashed from Lollipop on,
         * ic_status_squashed below it.
         */
        @DrawableRes
        private fun getCompletedIconResourceID(): Int {
            val completedIconResourceID: Int

            // Select Drawable Based On SDK.
            completedIconResourceID = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                R.drawable.ic_squashed
            } else {
                R.drawable.ic_status_squashed
            }

            // Return.
            return completedIconResourceID
        }

        /**
         * Copies each data entry into a flat JSONObject with string values, so nested data such as
         * responses stays as text. map is used only for its side effect, and its result list is
         * discarded.
         */
        private fun getJsonFromData(data: Map<String, String>): JSONObject {

            // Create JSON Object.
            val json = JSONObject()

            try {

                // Populate JSON
                data.keys.map { json.put(it, data[it]) }

            } catch (e: JSONException) {
                // If put throws, the entries added so far stay, and a partial object is returned.
                Log.e(TAG, "Error parsing Firebase Message data.", e)
            }

            // An empty data map yields {}, which falls through the watch step (no installation ID)
            // and then posts nothing in processJSON.
            return json
        }

    }

    //
    // ---------------------------------------------------------------------------------------------
    // ANDROID CLASS METHODS
    // ---------------------------------------------------------------------------------------------
    //

    override fun onMessageReceived(message: RemoteMessage) {
        // After conversion, the rest runs in a GlobalScope coroutine on Dispatchers.Default.
        // Tasks.await blocks, and throws if it is called on the main thread.
        super.onMessageReceived(message)

        // Get Firebase Message.
        val json = Companion.getJsonFromData(message.data)

        // Launch Coroutine.
        GlobalScope.launch(Dispatchers.Default) {
            // The phone notification is only a fallback. If a reachable node advertises the
            // capability and the site and user resolve, the message goes to the watch and
            // `return@launch` skips phone processing. A missing installation ID, site or user
            // falls through to phone processing. A null capability returns early and skips it.
            try {

                // Call Wear.
                val capabilityInfo = Tasks.await(Wearable.getCapabilityClient(applicationContext).getCapability(WEAR_CAPABILITY_NAME, CapabilityClient.FILTER_REACHABLE)) ?: return@launch
                val mWearNodesWithApp = capabilityInfo.nodes

                // Attempt To Choose Available Host Node ID, preferring a nearby one.
                var selectedNodeId: String? = null
                // If no node is nearby, the last node iterated is kept. If one is nearby, the loop
                // stops there. For nodes A (far), B (near), C (far), B is chosen. An empty set
                // leaves null and goes to phone processing.
                for (node in mWearNodesWithApp) {
                    selectedNodeId = node.id
                    if (node.isNearby) {
                        break
                    }
                }

                // Make Sure A Node ID Was Selected.
                if (selectedNodeId != null) {

                    // Get Installation ID (Site ID).
                    val installationId: String? = json.optString(INSTALLATION_ID, null)

                    // Get Site.
                    val site  = installationId?.let { Sites.getSite(it) }

                    // Get currentUser.
                    val userID = site?.currentUser?.id

                    // Without a site or a current user, the watch is skipped and the message is
                    // handled on the phone instead.
                    if (userID != null) {
                        // Add user ID to Message.
                        json.put(USER_ID, userID)

                        // Perform Message Send.
                        Tasks.await(Wearable.getMessageClient(applicationContext).sendMessage(selectedNodeId!!, WEAR_CAPABILITY_NAME, json.toString().toByteArray(Charsets.UTF_8)))
                        Log.d(TAG, "Sent query to wearable device.")
                        // Ends the coroutine before the Main launch below, so a message delivered
                        // to the watch never shows a phone notification.
                        return@launch
                    }
                }
            } catch (exWear: ExecutionException) {
                // Do Nothing.
            } catch (exWear: ApiException) {
                // Do Nothing.
            } catch (error: Throwable) {
                // ExecutionException and ApiException fall through silently. Any other error is
                // logged. In every case phone processing then runs.
                Log.e(TAG, "An error occurred during Firebase Message Processing.", error)
            }

            // Launch Coroutine Back On Main.
            launch(Dispatchers.Main) {

                // Process JSON.
                Companion.processJSON(json, applicationContext)
            }
        }
    }

    /**
     * Passes each refreshed token to RegistrationIntentService in the "token" extra.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)

        // Log New Token Event.
        android.util.Log.d(TAG, "NEW TOKEN received.")

        // Create Intent.
        val intent = Intent(this, RegistrationIntentService::class.java)
        intent.putExtra("token", token)

        // Switch On SDK Version.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {

            // Start Service. From the background this throws IllegalStateException, which is
            // logged, as in Site's register.
            try {
                startService(intent)
            } catch (e: IllegalStateException) {
                Log.e(TAG, "Error starting registration service.", e)
            }
        } else {
            // The background start limit only applies from Android O, so this branch starts the
            // service without a catch.
            startService(intent)
        }
    }

}
