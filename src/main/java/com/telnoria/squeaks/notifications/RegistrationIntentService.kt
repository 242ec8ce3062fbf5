/*
 * Keeps this device registered for push notifications with each site's Azure Notification Hub.
 * Work arrives as intents whose extras carry a token, a site id or an unregister flag. The FCM
 * token is stored once in the app-wide preferences file, and each site's hub registration id is
 * kept in that site's own preferences file. A stored registration id marks a site as already
 * registered. Clearing it makes the next registerSite call register the site again.
 */
package com.telnoria.squeaks.notifications

import android.app.IntentService
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.core.content.edit

import com.google.android.gms.tasks.Tasks
import com.google.firebase.messaging.FirebaseMessaging
import com.telnoria.squeaks.data.model.site.Site
import com.telnoria.squeaks.data.model.site.Sites
import com.microsoft.windowsazure.messaging.NotificationHub
import com.microsoft.windowsazure.messaging.Registration

/**
 * IntentService runs onHandleIntent on a worker thread, so the blocking Tasks.await and hub calls
 * below do not run on the main thread.
 */
class RegistrationIntentService : IntentService(TAG) {

    companion object {
        private const val TAG = "RegIntentService"
        /**
         * Key for the FCM token in the app-wide preferences file.
         */
        private const val FCM_TOKEN = "fcmToken"
        /**
         * Key for a site's hub registration id in that site's own preferences file.
         */
        private const val REGISTRATION_ID = "registrationID"
    }

    /**
     * Only one action runs per intent, in a fixed order: a token wins, then a site with unregister
     * false is registered, then a site with unregister true is unregistered. For example, an
     * intent that carries both a token and a siteID only runs onNewToken. An intent with neither
     * does nothing.
     */
    override fun onHandleIntent(intent: Intent?) {

        Log.d(TAG, "Handling Registration Intent.")

        if (intent != null) {

            val bundle: Bundle? = intent.extras

            if (bundle != null) {

                val t: String? = intent.extras?.getString("token")
                if (t != null) {
                    Log.d(TAG, "Token input received.")
                }

                // A siteID that Sites cannot resolve leaves site null, so neither site branch
                // runs.
                val site: Site? = if (intent.extras?.getString("siteID") != null) {
                    Sites.getSite(intent.extras?.getString("siteID")!!)
                } else {
                    null
                }
                if (site != null) {
                    Log.d(TAG, "Site input: ${site.name}")
                }

                // A missing unregister extra counts as false, so an intent with only a siteID
                // registers that site.
                val unregister = intent.extras?.getBoolean("unregister", false) ?: false
                Log.d(TAG, "Unregister?: ${if (unregister) "Yes" else "No"}")


                if (t != null) {
                    onNewToken(t)
                } else if (site != null && !unregister) {
                    registerSite(site)
                } else if (site != null && unregister) {
                    unregisterSite(site)
                }


            }
        }
    }

    /**
     * Saves the token, then registers it again on every site that has a signed-in user and a hub.
     * Each new registration id overwrites the id that site had stored.
     */
    private fun onNewToken(token: String) {

        Log.d(TAG, "New token received.")

        // Store new token in private shared preferences.
        val sp = getSharedPreferences("com.telnoria.squeaks", MODE_PRIVATE)
        sp.edit {
            putString(FCM_TOKEN, token)
        }

        // Update registration on all connected sites.
        for (site in Sites.getSites()) {
            // Sites without a signed-in user or without a hub are skipped and keep whatever
            // registration id they already stored.
            if (site.currentUser != null && site.notificationHub != null) {

                val siteSharedPreferences =
                    getSharedPreferences(Sites.getSiteSharedPreferencesFileName(site.id), MODE_PRIVATE)

                val hub = NotificationHub(site.notificationHub.name, site.notificationHub.connectionString, this)
                val deviceRegistration: Registration = try {
                    hub.register(token, site.currentUser!!.id)
                } catch (e: Exception) {
                    Log.e(TAG, "An error occurred while registering ${site.name}.", e)
                    // Skipping only this site lets the remaining sites still get the new token;
                    // this site keeps its old registration id.
                    continue
                }
                val registrationID: String = deviceRegistration.registrationId
                Log.d(TAG, "Registration for ${site.name}: $registrationID")


                siteSharedPreferences.edit {
                    putString(REGISTRATION_ID, registrationID)
                }
            }
        }

    }

    /**
     * Tasks.await blocks until the Firebase token task ends and throws if that task fails; a null
     * result is turned into a Throwable.
     */
    @Throws(Throwable::class)
    private fun generateNewToken(): String {
        return Tasks.await<String>(FirebaseMessaging.getInstance().token)?.toString()
            ?: throw Throwable("Unable to load FCM Token.")
    }

    /**
     * Reuses the stored FCM token, or fetches and stores one if none exists. It calls the hub only
     * when this site has no stored registration id or the token was just made. For example, with
     * both a token and an id already stored, no network call happens. A site without a signed-in
     * user is skipped.
     */
    private fun registerSite(site: Site) {

        var isNewToken = false

        Log.d(TAG, "Registering site '${site.name}'")

        if (site.currentUser != null) {

            Log.d(TAG, "Registering site '${site.name}' for '${site.currentUser!!.friendlyName}'")

            var token = getCurrentToken()

            if (token == null) {
                // Generate new token.
                try {
                    token = generateNewToken()
                    // Store new token in private shared preferences.
                    val sp = getSharedPreferences("com.telnoria.squeaks", MODE_PRIVATE)
                    sp.edit {
                        putString(FCM_TOKEN, token)
                    }
                    isNewToken = true
                    Log.d(TAG, "Generated new token.")
                } catch (e: Throwable) {
                    Log.e(TAG, "An error occurred while attempting to get FCM Token.", e)
                    // Without a token nothing can be registered, so the site is left with no
                    // registration id.
                    return
                }
            }

            val siteSharedPreferences =
                getSharedPreferences(Sites.getSiteSharedPreferencesFileName(site.id), MODE_PRIVATE)

            // A fresh token also forces a new registration, because any stored id belongs to a
            // token that was never saved.
            if (siteSharedPreferences.getString(REGISTRATION_ID, null) == null || isNewToken) {
                val hub = NotificationHub(site.notificationHub.name, site.notificationHub.connectionString, this)
                val deviceRegistration: Registration = try {
                    hub.register(token, site.currentUser!!.id)
                } catch (e: Exception) {
                    Log.e(TAG, "An error occurred while registering ${site.name}.", e)
                    return
                }
                val registrationID: String = deviceRegistration.registrationId
                Log.d(TAG, "New Reg ID for ${site.name}: $registrationID")
                siteSharedPreferences.edit {
                    putString(REGISTRATION_ID, registrationID)
                }
            }
        }
    }

    /**
     * The stored registration id is removed even if hub.unregister fails. A later registerSite
     * call will then always register this site again.
     */
    private fun unregisterSite(site: Site) {

        val hub = NotificationHub(site.notificationHub.name, site.notificationHub.connectionString, this)
        try {
            hub.unregister()
        } catch (e: Exception) {
            Log.e(TAG, "An error occurred while unregistering ${site.name}.", e)
        }

        val siteSharedPreferences =
            getSharedPreferences(Sites.getSiteSharedPreferencesFileName(site.id), MODE_PRIVATE)
        siteSharedPreferences.edit {
            remove(REGISTRATION_ID)
        }
        Log.d(TAG, "Unregistered ${site.name}.")
    }

    /**
     * Returns null when no token has been stored yet, which makes registerSite fetch a new one.
     */
    private fun getCurrentToken(): String? {
        val sp = getSharedPreferences("com.telnoria.squeaks", MODE_PRIVATE)
        return sp.getString(FCM_TOKEN, null)
    }

}
