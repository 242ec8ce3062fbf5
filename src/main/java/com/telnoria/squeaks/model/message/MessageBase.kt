/*
 * MessageBase holds one message's data, and every constructor parameter has a default, so a
 * message can be made with only the named arguments that matter. The nested Type and Priority
 * enums turn stored integers back into constants, falling back to a default constant when no
 * constant has that integer. Options and History are usually made through mutable Builders, whose
 * defaults match their constructors. Each Builder's build() passes its fields by position.
 */
package com.telnoria.squeaks.model.message

import com.google.gson.annotations.SerializedName
import com.telnoria.squeaks.emptyUUID
import com.telnoria.squeaks.model.Label
import com.telnoria.squeaks.model.Mention
import com.telnoria.squeaks.model.Principal
import com.telnoria.squeaks.model.Tag
import com.telnoria.squeaks.model.message.escalation.EscalationWorkflow
import java.util.NoSuchElementException
import java.util.UUID

open class MessageBase(
        val id: UUID = emptyUUID,
        val userDefinedID: String? = null,
        val userDefinedIndex: Int? = null,
        val parentID: UUID = emptyUUID,
        val originator: Principal = Principal.Builder().build(),
        val type: Type = Type.UNSPECIFIED,
        val timestamp: String = "0001-01-01T00:00:00+00:00",
        val ticks: Long = 0,
        val edited: Boolean = false,
        val editedBy: Principal = Principal.Builder().build(),
        val options: Options = Options.Builder().build(),
        val escalationWorkflow: EscalationWorkflow = EscalationWorkflow.Builder().build(),
        val history: List<History> = emptyList(),
        val tags: List<Tag> = emptyList(),
        val mentions: List<Mention> = emptyList(),
        val targets: List<UUID> = emptyList(),
        val references: List<MediaReference> = emptyList(),
        val likes: Map<UUID, Principal> = emptyMap(),
        val comments: Map<UUID, Comment> = emptyMap(),
        val metaData: String? = null,
        val body: String = "",
        val pushNotificationMessage: String = "",
        val bodyHtml: String = "",
        val labels: List<Label> = emptyList(),
        val displayTimestamp: String = "",
        val bodyTags: List<Tag> = emptyList(),
        val bodyMentions: List<Mention> = emptyList()
) {
    enum class Type(val int: Int) {
        @SerializedName("0")
        UNSPECIFIED(0),
        @SerializedName("1")
        SQUEAK(1),
        @SerializedName("2")
        SQUEAK_REPLY(2),
        @SerializedName("3")
        ALERT(3),
        @SerializedName("4")
        ANNOUNCEMENT(4),
        @SerializedName("5")
        PRAISE(5),
        @SerializedName("6")
        COMMENT(6),
        @SerializedName("7")
        POLL(7),
        @SerializedName("8")
        METRIC(8),
        @SerializedName("9")
        CUSTOM(9),
        @SerializedName("10")
        CALL_FOR(10);

        companion object {
            /**
             * Scans values() in declaration order; first() throws NoSuchElementException when
             * nothing matches, which is caught, so fromInt(7) gives POLL and fromInt(11) or
             * fromInt(-1) gives UNSPECIFIED.
             */
            fun fromInt(value: Int) = try {
                values().first { it.int == value }
            } catch (e: NoSuchElementException) {
                UNSPECIFIED
            }
        }
    }

    class Options(
            val priority: Priority = Priority.NORMAL,
            val commentsAllowed: Boolean = true,
            val allowUsersToClaim: Boolean = false,
            val enableEmails: Boolean = true,
            val enablePushNotifications: Boolean = true,
            val showEditedBy: Boolean = true,
            val showFooterStatistics: Boolean = true,
    ) {
        enum class Priority(val int: Int) {
            NORMAL(0),
            LOW(1),
            MEDIUM(2),
            HIGH(3);

            companion object {
                /**
                 * Falls back to NORMAL for any unknown value, e.g. fromInt(4) returns NORMAL.
                 */
                fun fromInt(value: Int) = try {
                    values().first { it.int == value }
                } catch (e: NoSuchElementException) {
                    NORMAL
                }
            }
        }

        /**
         * Defaults repeat the Options constructor defaults, so Builder().build() gives the same
         * result as Options() with no arguments.
         */
        class Builder {
            var priority: Priority = Priority.NORMAL
            var commentsAllowed: Boolean = true
            var allowUsersToClaim: Boolean = false
            var enableEmails: Boolean = true
            var enablePushNotifications: Boolean = true
            var showEditedBy: Boolean = true
            var showFooterStatistics: Boolean = true

            /**
             * Arguments are positional and all Booleans, so adding or reordering an Options
             * parameter means updating this call in the same order, or values silently land in the
             * wrong flags.
             */
            fun build() = Options(priority,
                    commentsAllowed,
                    allowUsersToClaim,
                    enableEmails,
                    enablePushNotifications,
                    showEditedBy,
                    showFooterStatistics)
        }
    }

    /**
     * One recorded change to a message: who made it, when, and a text description of the change.
     */
    class History(
            val timestamp: String = "",
            val ticks: Long = 0,
            val initiator: Principal = Principal.Builder().build(),
            val change: String = "",
            val displayTimestamp: String = ""
    ) {
        class Builder {
            var timestamp: String = ""
            var ticks: Long = 0
            var initiator: Principal = Principal.Builder().build()
            var change: String = ""
            var displayTimestamp: String = ""

            /**
             * Positional like Options.build(); the order must stay timestamp, ticks, initiator,
             * change, displayTimestamp.
             */
            fun build() = History(timestamp, ticks, initiator, change, displayTimestamp)
        }
    }
}
