/*
 * Keeps a signed-in user's account details and preferences, and stores and loads them in
 * SharedPreferences files that are chosen by site. updatePreferences overwrites the held
 * Preferences from a new instance, then writes the whole UserLogin as Gson JSON under the
 * "currentUser" key in the active site's file. getUserLogin reads that key back for a given site.
 * getLegacyLogin instead rebuilds a UserLogin from separate keys, one per value, when the token
 * key is present.
 */
package com.telnoria.squeaks.model

import android.content.Context
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.telnoria.squeaks.DashboardTheme
import com.telnoria.squeaks.MetricDisplayChangeType
import com.telnoria.squeaks.MetricOrderType
import com.telnoria.squeaks.model.setting.NotificationPreferencesSetting
import com.telnoria.squeaks.model.site.Site
import java.util.UUID

/**
 * Gson writes and reads this whole object, so the property names form the JSON keys, except
 * profileImagePath, which appears in JSON as "profileImage".
 */
class UserLogin(val id: UUID,
                val token: String,
                val accountName: String,
                val friendlyName: String,


    @SerializedName("profileImage")
                val profileImagePath: String,
                val isAdmin: Boolean,
                val isReadOnly: Boolean,
                val email: String,

                val userPreferences: Preferences)
{

    /**
     * Its fields are var so that updatePreferences can overwrite them in place. Fields the caller
     * does not pass keep these defaults, as in getLegacyLogin.
     */
    data class Preferences( val id: UUID,
                            var allowEmailNotifications: Boolean = false,
                            var allowPushNotifications: Boolean = false,
                            var eulaAcknowledged: String? = null,
                            var isEulaAcknowledged: Boolean = false,
                            var pinnedMessages: MutableList<UUID> = mutableListOf(),
                            var activeSource: ActiveSource? = null,
                            var customMetricOrder: MutableList<UUID> = mutableListOf(),
                            var useCustomOrder: Boolean = false,
                            var metricOrderType: MetricOrderType = MetricOrderType.ALPHA,
                            var metricDisplayChangeType: MetricDisplayChangeType = MetricDisplayChangeType.PERCENT_CHANGE,
                            var dashboardTheme: DashboardTheme = DashboardTheme.LIGHT,
                            var muteList: MutableList<UUID> = mutableListOf(),
                            var shiftDetails: ShiftDetails = ShiftDetails(),
                            var teams: MutableList<Team> = mutableListOf(),
                            var follows: MutableList<UUID> = mutableListOf(),
                            var templates: MutableList<UUID> = mutableListOf(),
                            var notificationPreferences: NotificationPreferencesSetting = NotificationPreferencesSetting()


    )
{
    /**
     * Key names for preference values that are stored one per key. getLegacyLogin reads most of
     * these keys.
     */
    companion object{
        const val PREFS_ACTIVE_SOURCE_ID = "currentUser_Preferences_activeSourceID"
        const val PREFS_ALLOW_EMAIL_NOTIFICATIONS = "currentUser_Preferences_allowEmailNotifications"
        const val PREFS_ALLOW_PUSH_NOTIFICATIONS = "currentUser_Preferences_allowPushNotifications"
        const val PREFS_IS_EULA_ACKNOWLEDGED = "currentUser_Preferences_isEulaAcknowledged"
        const val PREFS_PINNED_MESSAGES = "currentUser_Preferences_pinnedMessages"
        const val PREFS_METRIC_ORDER_TYPE = "currentUser_Preferences_metricOrderType"
        const val PREFS_METRIC_DISPLAY_TYPE = "displayChangeType"
    }

    /**
     * Returns true only for a non-null source whose name has a non-whitespace character. A name of
     * "  " gives false.
     */
    fun isActiveSourceSet(): Boolean{
        return activeSource != null && !activeSource?.name.isNullOrBlank()
    }


}

    /**
     * Assigns every var of newData except id, and the lists and objects are shared by reference,
     * not copied. A later change to newData.pinnedMessages therefore shows up here too, and is
     * only saved again by another write.
     */
    fun updatePreferences(context: Context, newData: UserLogin.Preferences){
        userPreferences.allowEmailNotifications = newData.allowEmailNotifications
        userPreferences.allowPushNotifications = newData.allowPushNotifications
        userPreferences.eulaAcknowledged = newData.eulaAcknowledged
        userPreferences.isEulaAcknowledged = newData.isEulaAcknowledged
        userPreferences.pinnedMessages = newData.pinnedMessages
        userPreferences.activeSource = newData.activeSource
        userPreferences.customMetricOrder = newData.customMetricOrder
        userPreferences.useCustomOrder = newData.useCustomOrder
        userPreferences.metricOrderType = newData.metricOrderType
        userPreferences.metricDisplayChangeType = newData.metricDisplayChangeType
        userPreferences.dashboardTheme = newData.dashboardTheme
        userPreferences.muteList = newData.muteList
        userPreferences.shiftDetails = newData.shiftDetails
        userPreferences.teams = newData.teams
        userPreferences.follows = newData.follows
        userPreferences.templates = newData.templates
        userPreferences.notificationPreferences = newData.notificationPreferences

        // The target file comes from whichever site is active at call time. If no site is active,
        // a null name is passed, which may differ from the file getUserLogin reads for a specific
        // site.
        val prefs = context.getSharedPreferences(Site.getActiveSite()?.getSharedPrefsName(), Context.MODE_PRIVATE)
        with (prefs.edit()) {
            // Stores the entire login, including the token, as one JSON string. getUserLogin can
            // then restore everything from this key alone. apply() commits asynchronously.
            putString("currentUser", Gson().toJson(this@UserLogin))
            apply()
        }
    }

    companion object {
        private const val PREFS_ACCOUNT_NAME = "currentUser_AccountName"
        private const val PREFS_EMAIL = "currentUser_Email"
        private const val PREFS_FRIENDLY_NAME = "currentUser_FriendlyName"
        private const val PREFS_ID = "currentUser_ID"
        private const val PREFS_IS_ADMIN = "currentUser_IsAdmin"
        private const val PREFS_IS_READ_ONLY = "currentUser_IsReadOnly"
        private const val PREFS_TOKEN = "currentUser_Token"

    /**
     * Returns null when the site's file has no "currentUser" key. Otherwise Gson builds the object
     * straight from the stored JSON.
     */
    fun getUserLogin(context: Context, site: Site): UserLogin?{
        val prefs = context.getSharedPreferences(site.getSharedPrefsName(), Context.MODE_PRIVATE)
        return if(prefs.contains("currentUser")){
            Gson().fromJson<UserLogin?>(prefs.getString("currentUser", null), UserLogin::class.java)
        }else{
            null
        }
    }

    /**
     * Reads the older layout with one key per value. The presence of the token key alone decides
     * whether a login is returned.
     */
    fun getLegacyLogin(context: Context, site: Site): UserLogin?{
        val prefs = context.getSharedPreferences(site.getSharedPrefsName(), Context.MODE_PRIVATE)

        // Retrieve the current user session from the SharedPreferences
        return if (prefs.contains(UserLogin.PREFS_TOKEN)) {

            // UUID.fromString throws IllegalArgumentException on the "" default, so a token stored
            // without an ID fails here instead of returning null.
            val id = UUID.fromString(prefs.getString(PREFS_ID, ""))
            //Double bang here since we just made sure it contains PREFS_TOKEN
            val token = prefs.getString(PREFS_TOKEN, "")!!
            val accountName = prefs.getString(PREFS_ACCOUNT_NAME, "")!!
            val friendlyName = prefs.getString(PREFS_FRIENDLY_NAME, "")!!
            val email = prefs.getString(PREFS_EMAIL, "")!!

            val isAdmin = prefs.getBoolean(PREFS_IS_ADMIN, false)
            val isReadOnly = prefs.getBoolean(PREFS_IS_READ_ONLY, false)

            // Each stored string must parse as a UUID, or the conversion throws. A missing set
            // yields an empty list.
            val pinnedMessages = prefs.getStringSet(UserLogin.Preferences.PREFS_PINNED_MESSAGES, setOf())!!.map{UUID.fromString(it)}.toMutableList()

            // The preferences id reuses the user ID. The EULA text is null, and every field not
            // named here, such as teams or dashboardTheme, takes its default.
            val userPreferences = UserLogin.Preferences(
                UUID.fromString(prefs.getString(PREFS_ID, "")),
                prefs.getBoolean(UserLogin.Preferences.PREFS_ALLOW_EMAIL_NOTIFICATIONS, false),
                prefs.getBoolean(UserLogin.Preferences.PREFS_ALLOW_PUSH_NOTIFICATIONS, false),
                null,
                prefs.getBoolean(UserLogin.Preferences.PREFS_IS_EULA_ACKNOWLEDGED, false),
                pinnedMessages = pinnedMessages,
                activeSource = null,
                metricOrderType = MetricOrderType.fromInt(prefs.getInt(UserLogin.Preferences.PREFS_METRIC_ORDER_TYPE, 1)),
                metricDisplayChangeType = MetricDisplayChangeType.fromInt(prefs.getInt(UserLogin.Preferences.PREFS_METRIC_DISPLAY_TYPE, 2))
            )

            // The older layout has no profile image key, so the path is set to an empty string.
            UserLogin(id= id,
                token= token,
                accountName= accountName,
                friendlyName= friendlyName,
                profileImagePath= "",
                isAdmin= isAdmin,
                isReadOnly= isReadOnly,
                email= email,
                userPreferences= userPreferences
            )
        }else{
            null
        }
    }
    }
}
