/*
 * Squeak is an open message type built on MessageBase: its constructor passes the first
 * twenty-seven parameters straight to MessageBase and keeps the rest as its own read-only
 * properties, covering access maps, workflow state, state details and escalation flags. The nested
 * Builder holds one mutable property per constructor parameter, with the same defaults, and
 * build() turns them into a Squeak in one positional call. Every parameter has a default, so both
 * paths yield an object with empty collections, empty strings and placeholder values. Values are
 * stored exactly as supplied, with no checks or derivation.
 */
package com.telnoria.squeaks.model.message.squeak

import com.telnoria.squeaks.emptyUUID
import com.telnoria.squeaks.model.Label
import com.telnoria.squeaks.model.Mention
import com.telnoria.squeaks.model.Principal
import com.telnoria.squeaks.model.Tag
import com.telnoria.squeaks.model.message.Comment
import com.telnoria.squeaks.model.message.MediaReference
import com.telnoria.squeaks.model.message.MessageBase
import com.telnoria.squeaks.model.message.escalation.EscalationState
import com.telnoria.squeaks.model.message.escalation.EscalationWorkflow
import com.telnoria.squeaks.model.message.workflow.Workflow
import java.util.UUID

/**
 * Defaults here are written again in Builder, so changing one without the other makes Squeak(...)
 * and Builder().build() disagree. Default expressions such as Principal.Builder().build() run on
 * every call, so each construction that relies on them creates fresh values.
 */
open class Squeak(
        id: UUID = emptyUUID,
        userDefinedID: String? = null,
        userDefinedIndex: Int? = null,
        parentID: UUID = emptyUUID,
        originator: Principal = Principal.Builder().build(),
        type: MessageBase.Type = MessageBase.Type.UNSPECIFIED,
        timestamp: String = "0001-01-01T00:00:00+00:00",
        ticks: Long = 0,
        edited: Boolean = false,
        editedBy: Principal = Principal.Builder().build(),
        options: MessageBase.Options = MessageBase.Options.Builder().build(),
        escalationWorkflow: EscalationWorkflow = EscalationWorkflow.Builder().build(),
        history: List<MessageBase.History> = emptyList(),
        tags: List<Tag> = emptyList(),
        mentions: List<Mention> = emptyList(),
        targets: List<UUID> = emptyList(),
        references: List<MediaReference> = emptyList(),
        likes: Map<UUID, Principal> = emptyMap(),
        comments: Map<UUID, Comment> = emptyMap(),
        metaData: String? = null,
        body: String = "",
        pushNotificationMessage: String = "",
        bodyHtml: String = "",
        labels: List<Label> = emptyList(),
        displayTimestamp: String = "",
        bodyTags: List<Tag> = emptyList(),
        bodyMentions: List<Mention> = emptyList(),
        val acl: Map<UUID, Int> = emptyMap(),
        val teamACL: Map<UUID, Int> = emptyMap(),
        val notificationResponses: NotificationResponses = NotificationResponses(),
        val title: String = "",
        val state: String = "",
        val workflow: Workflow? = null,
        val groups: List<UUID> = emptyList(),
        val actions: List<Workflow.Action> = emptyList(),
        val stateDetails: Map<String, StateDetail> = emptyMap(),
        val completedDetail: StateDetail = StateDetail(),
        val gotItDetail: StateDetail = StateDetail(),
        val snoozeDetail: StateDetail = StateDetail(),
        val checkForEscalations: Boolean = false,
        val isEscalated: Boolean = false,
        val escalationState: EscalationState = EscalationState(),
        val currentStateDetail: StateDetail = StateDetail(),
        val currentStateDefinition: Workflow.State = Workflow.State())
    : MessageBase(id, userDefinedID, userDefinedIndex, parentID, originator, type, timestamp, ticks, edited, editedBy, options,
        escalationWorkflow, history, tags, mentions, targets, references, likes, comments, metaData, body, pushNotificationMessage, bodyHtml, labels,
        displayTimestamp, bodyTags, bodyMentions)
{
    // Callers set only what they need, for example Builder().apply { title = "x" }.build(), and
    // every other field keeps its default. Initializers run once per Builder, so reusing one
    // Builder for several build() calls gives each result the same default objects.
    class Builder {
        var id: UUID = emptyUUID
        var userDefinedID: String? = null
        var userDefinedIndex: Int? = null
        var parentID: UUID = emptyUUID
        var originator: Principal = Principal.Builder().build()
        var type: MessageBase.Type = MessageBase.Type.UNSPECIFIED
        /**
         * The placeholder timestamp stays a plain string, and nothing here parses it or keeps it
         * in step with ticks.
         */
        var timestamp: String = "0001-01-01T00:00:00+00:00"
        var ticks: Long = 0
        var edited: Boolean = false
        var editedBy: Principal = Principal.Builder().build()
        var options: MessageBase.Options = MessageBase.Options.Builder().build()
        var escalationWorkflow: EscalationWorkflow = EscalationWorkflow.Builder().build()
        var history: List<MessageBase.History> = emptyList()
        var tags: List<Tag> = emptyList()
        var mentions: List<Mention> = emptyList()
        var targets: List<UUID> = emptyList()
        var references: List<MediaReference> = emptyList()
        var likes: Map<UUID, Principal> = emptyMap()
        var comments: Map<UUID, Comment> = emptyMap()
        var metaData: String? = null
        var body: String = ""
        var pushNotificationMessage: String = ""
        var bodyHtml: String = ""
        var labels: List<Label> = emptyList()
        var displayTimestamp: String = ""
        var bodyTags: List<Tag> = emptyList()
        var bodyMentions: List<Mention> = emptyList()
        var acl: Map<UUID, Int> = emptyMap()
        var teamACL: Map<UUID, Int> = emptyMap()
        var notificationResponses: NotificationResponses = NotificationResponses()
        var title: String = ""
        var state: String = ""
        var workflow: Workflow? = null
        var groups: List<UUID> = emptyList()
        var actions: List<Workflow.Action> = emptyList()
        var stateDetails: Map<String, StateDetail> = emptyMap()
        var completedDetail: StateDetail = StateDetail()
        var gotItDetail: StateDetail = StateDetail()
        var snoozeDetail: StateDetail = StateDetail()
        var checkForEscalations: Boolean = false
        var isEscalated: Boolean = false
        var escalationState: EscalationState = EscalationState()
        var currentStateDetail: StateDetail = StateDetail()
        var currentStateDefinition: Workflow.State = Workflow.State()
        /**
         * Arguments are positional and must follow the constructor's parameter order. Neighbours
         * of the same type, such as acl and teamACL, the StateDetail fields and the Boolean pair,
         * would still compile if swapped but would land in the wrong property. Any new parameter
         * needs a matching var above and a slot here.
         */
        fun build() = Squeak(id, userDefinedID, userDefinedIndex, parentID, originator, type, timestamp, ticks, edited, editedBy, options,
            escalationWorkflow, history, tags, mentions, targets, references, likes, comments, metaData, body, pushNotificationMessage, bodyHtml, labels,
            displayTimestamp, bodyTags, bodyMentions, acl, teamACL, notificationResponses, title, state, workflow, groups, actions, stateDetails,
            completedDetail, gotItDetail, snoozeDetail, checkForEscalations, isEscalated, escalationState, currentStateDetail, currentStateDefinition)
    }

    // This class holds a single list of strings, empty by default. It is not a data class, so two
    // instances with equal lists are compared by reference.
    class NotificationResponses(val gotItResponses: List<String> = emptyList())
}
