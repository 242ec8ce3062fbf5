/*
 * Describes a comment message: a MessageBase whose type is fixed to COMMENT and whose other fields
 * come straight from the constructor, each with a placeholder default such as the empty UUID, a
 * year-one timestamp and empty lists. Comment.Builder holds the same fields as mutable properties,
 * and build() passes them to the constructor, so callers set only what they need. The comments map
 * holds Comment values, so replies nest into a tree of the same type.
 */
package com.telnoria.squeaks.model.message

import com.telnoria.squeaks.emptyUUID
import com.telnoria.squeaks.model.Mention
import com.telnoria.squeaks.model.Principal
import com.telnoria.squeaks.model.Tag
import com.telnoria.squeaks.model.message.escalation.EscalationWorkflow
import java.util.UUID

/**
 * Values go to MessageBase by position, with COMMENT inserted after originator, so this list has
 * to follow MessageBase's parameter order.
 */
class Comment(
        id: UUID = emptyUUID,
        userDefinedID: String? = null,
        userDefinedIndex: Int? = null,
        parentID: UUID = emptyUUID,
        originator: Principal = Principal.Builder().build(),
        timestamp: String = "0001-01-01T00:00:00+00:00",
        ticks: Long = 0L,
        edited: Boolean = false,
        editedBy: Principal = Principal.Builder().build(),
        options: MessageBase.Options = MessageBase.Options.Builder().build(),
        escalationWorkflow: EscalationWorkflow = EscalationWorkflow.Builder().build(),
        history: List<MessageBase.History> = listOf(),
        tags: List<Tag> = listOf(),
        mentions: List<Mention> = listOf(),
        targets: List<UUID> = listOf(),
        references: List<MediaReference> = listOf(),
        likes: Map<UUID, Principal> = mapOf(),
        comments: Map<UUID, Comment> = mapOf(),
        metaData: String? = null)
    : MessageBase( id,
                   userDefinedID,
                   userDefinedIndex,
                   parentID,
                   originator,
                   MessageBase.Type.COMMENT,
                   timestamp,
                   ticks,
                   edited,
                   editedBy,
                   options,
                   escalationWorkflow,
                   history,
                   tags,
                   mentions,
                   targets,
                   references,
                   likes,
                   comments,
                   metaData) {

    // Each Builder starts from the constructor's defaults, so building an untouched one gives the
    // same values as Comment(); the default Principal, Options and EscalationWorkflow are produced
    // again for every new Builder.
    class Builder {
        var id: UUID = emptyUUID
        var userDefinedID: String? = null
        var userDefinedIndex: Int? = null
        var parentID: UUID = emptyUUID
        var originator: Principal = Principal.Builder().build()
        var timestamp: String = "0001-01-01T00:00:00+00:00"
        var ticks: Long = 0L
        var edited: Boolean = false
        var editedBy: Principal = Principal.Builder().build()
        var options: MessageBase.Options = MessageBase.Options.Builder().build()
        var escalationWorkflow: EscalationWorkflow = EscalationWorkflow.Builder().build()
        var history: List<MessageBase.History> = listOf()
        var tags: List<Tag> = listOf()
        var mentions: List<Mention> = listOf()
        var targets: List<UUID> = listOf()
        var references: List<MediaReference> = listOf()
        var likes: Map<UUID, Principal> = mapOf()
        var comments: Map<UUID, Comment> = mapOf()
        var metaData: String? = null

        /**
         * Arguments are positional, so id and parentID, or originator and editedBy, would swap
         * silently if this order drifted from the constructor's.
         */
        fun build(): Comment {
            return Comment(
                    id,
                    userDefinedID,
                    userDefinedIndex,
                    parentID,
                    originator,
                    timestamp,
                    ticks,
                    edited,
                    editedBy,
                    options,
                    escalationWorkflow,
                    history,
                    tags,
                    mentions,
                    targets,
                    references,
                    likes,
                    comments,
                    metaData)
        }
    }
}
