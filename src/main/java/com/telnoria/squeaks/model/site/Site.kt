package com.telnoria.squeaks.model.site

import com.telnoria.squeaks.MetricDisplayChangeType
import com.telnoria.squeaks.MetricOrderType
import com.telnoria.squeaks.data.model.site.Sites
import com.telnoria.squeaks.model.Team
import com.telnoria.squeaks.model.UserLogin
import com.telnoria.squeaks.network.EndpointManager
import com.telnoria.squeaks.persistence.SqueaksDatabase
import java.net.URL
import java.util.UUID

/**
 * The Kotlin stack's view of a site of the registry (data.model.site.Site): its endpoints, and its
 * signed-in user, read afresh from that site on every access, so both stacks see one active site
 * with one user, token and preferences. Server ids are UUIDs here.
 */
class Site private constructor(private val site: com.telnoria.squeaks.data.model.site.Site) {

    val directURL: URL? get() = site.localEndpoint
    val gatewayURL: URL? get() = site.remoteEndpoint

    val currentUser: UserLogin?
        get() {
            val user = site.currentUser ?: return null
            val id = UUID.fromString(user.getID())
            val preferences = UserLogin.Preferences(id)
            user.preferences?.let { prefs ->
                preferences.allowEmailNotifications = prefs.isAllowingEmailNotifications
                preferences.allowPushNotifications = prefs.isAllowingPushNotifications
                preferences.isEulaAcknowledged = prefs.isEulaAcknowledged
                preferences.pinnedMessages = prefs.pinnedMessageIDs.map { UUID.fromString(it) }.toMutableList()
                preferences.metricOrderType = MetricOrderType.fromInt(prefs.metricOrderType.toInt())
                preferences.metricDisplayChangeType = MetricDisplayChangeType.fromInt(prefs.metricDisplayChangeType.toInt())
                preferences.muteList = prefs.muteList.map { UUID.fromString(it) }.toMutableList()
                preferences.teams = prefs.teams.map { Team(id = UUID.fromString(it)) }.toMutableList()
                preferences.follows = prefs.follows.map { UUID.fromString(it) }.toMutableList()
            }
            return UserLogin(id, user.token, user.accountName, user.friendlyName, "", user.isAdmin,
                    user.isReadOnly, user.email, preferences)
        }

    val endpointManager: EndpointManager by lazy { EndpointManager(this) }

    /** Room's annotation processor is not run in this build (README), so no generated database exists to open. */
    val database: SqueaksDatabase? = null

    fun getSharedPrefsName(): String = Sites.getSiteSharedPreferencesFileName(site.getID())

    companion object {
        private val _sites = HashMap<com.telnoria.squeaks.data.model.site.Site, Site>()

        /**
         * The view of Sites.getActiveSite(); the same site always gets the same view.
         */
        val activeSite: Site?
            @Synchronized get() = Sites.getActiveSite()?.let { _sites.getOrPut(it) { Site(it) } }

        @JvmName("activeSiteOrNull")
        fun getActiveSite(): Site? = activeSite
    }
}
