/*
 * Holds one squeak with its originator, references, labels, ACL entries, team ACL, actions and
 * history, and answers per-user questions about it against the active site's current user.
 * Building the object starts an IO-dispatcher coroutine that fills comments through getComments.
 * The tuned-in and muted checks read the user's preferences and the flag bits of the user's ACL
 * entry. The can* methods add read-only and originator checks to decide which actions apply.
 */
package com.telnoria.squeaks.persistence.entity

import com.telnoria.squeaks.interfaces.ReferencesHolder
import com.telnoria.squeaks.model.site.Site
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

data class SqueakEntity(
        val squeakDetail: SqueakDetailEntity,

        val originator: PrincipalEntity,

        override val references: List<ReferenceEntity>,

        val labels: List<LabelEntity>,

        val acl: List<AclEntity>,

        val teamACL: List<TeamAclEntity>,

        val actions: List<ActionEntity>,

        val history: List<HistoryEntity>) : ReferencesHolder {

    @Volatile
    var comments: List<CommentEntity> = ArrayList()

    var legacyComments: List<CommentEntity>? = null

    init {
        // Load this squeak's comments in the background.
        GlobalScope.launch(Dispatchers.IO) {
            comments = getComments()
        }
    }

    /**
     * Walks active site, database, comment store and query result; a null at any step yields an
     * empty list instead of an error.
     */
    suspend fun getComments(): List<CommentEntity> {
        val site = Site.activeSite ?: return ArrayList()
        val db = site.database ?: return ArrayList()
        val comments = db.comments() ?: return ArrayList()
        val squeakEntities = comments.getCommentsForSqueak(squeakDetail.id)
        return squeakEntities?.asList() ?: ArrayList()
    }

    fun isPinned(): Boolean {
        val pinnedMessages = Site.activeSite?.currentUser?.userPreferences?.pinnedMessages
        // True only if the squeak's id is in the pinned list; a missing site, user or preferences
        // gives false.
        return pinnedMessages?.find { it == squeakDetail.id } != null
    }

    fun isTunedIn(): Boolean {
        // An explicit tune-out wins: with bit 0x100 set, following the originator or a team does
        // not make the squeak tuned in.
        return !isTunedOut() && (isTunedInSource() || isTunedInSqueak() || isTunedInTeam())
    }

    fun isTunedInSource(): Boolean {
        return Site.activeSite?.currentUser?.userPreferences?.follows
                ?.contains(originator.id) ?: false
    }

    fun isTunedInTeam(): Boolean {
        // True when any team in the user's preferences matches the principalID of some team ACL
        // entry.
        return Site.activeSite?.currentUser?.userPreferences?.teams?.find { team ->
            teamACL.find { it.principalID == team.id } != null
        } != null
    }

    fun isTunedInSqueak(): Boolean {
        val currentID = Site.activeSite?.currentUser?.id ?: return false
        // A missing ACL entry for the user returns false, so only an existing entry without bit
        // 0x100 counts; e.g. flag 0x80 gives true, 0x180 gives false.
        return (acl.find { it.principalID == currentID }?.flag ?: return false).and(0x100) != 0x100
    }

    fun isTunedOut(): Boolean {
        val currentID = Site.activeSite?.currentUser?.id ?: return false
        // Unlike isTunedInSqueak, a missing entry reads as flag 0 and gives false.
        return (acl.find { it.principalID == currentID }?.flag ?: 0).and(0x100) == 0x100
    }

    fun isMuted(): Boolean {
        return isSqueakMuted() || isSourceMuted()
    }

    fun isSqueakMuted(): Boolean {
        val currentID = Site.activeSite?.currentUser?.id ?: return false
        return (acl.find { it.principalID == currentID }?.flag ?: 0).and(0x80) == 0x80
    }

    fun isSourceMuted(): Boolean {
        return Site.activeSite?.currentUser?.userPreferences?.muteList
                ?.contains(originator.id) ?: false
    }

    /**
     * Tune actions are offered only to a writable user who did not originate the squeak; canTuneIn
     * and canTuneOut exclude each other through isTunedIn.
     */
    fun canTuneIn(): Boolean {
        val user = Site.activeSite?.currentUser ?: return false
        return (!user.isReadOnly && !originator.isCurrentUser() && !isTunedIn())
    }

    fun canTuneOut(): Boolean {
        val user = Site.activeSite?.currentUser ?: return false
        return (!user.isReadOnly && !originator.isCurrentUser() && isTunedIn())
    }

    fun canTuneInSource(): Boolean {
        val user = Site.activeSite?.currentUser ?: return false
        return (!user.isReadOnly && !originator.isCurrentUser() && !isTunedInSource())
    }

    fun canTuneOutSource(): Boolean {
        val user = Site.activeSite?.currentUser ?: return false
        return (!user.isReadOnly && !originator.isCurrentUser() && isTunedInSource())
    }

    fun canMute(): Boolean {
        val user = Site.activeSite?.currentUser ?: return false
        return (!user.isReadOnly && !originator.isCurrentUser()
                && isTunedIn() && !isMuted())
    }

    fun canUnMute(): Boolean {
        val user = Site.activeSite?.currentUser ?: return false
        // Offered only when the mute comes from the squeak's own bit 0x80, not from a muted
        // originator.
        return (!user.isReadOnly && !originator.isCurrentUser() && isSqueakMuted()
                && isTunedIn() && !isSourceMuted())
    }

    fun canMuteSource(): Boolean {
        val user = Site.activeSite?.currentUser ?: return false
        return (!user.isReadOnly && !originator.isCurrentUser() && isTunedInSource()
                && !isSourceMuted())
    }

    fun canUnMuteSource(): Boolean {
        val user = Site.activeSite?.currentUser ?: return false
        return (!user.isReadOnly && !originator.isCurrentUser() && isTunedInSource()
                && isSourceMuted())
    }
}
