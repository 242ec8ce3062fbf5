/*
 * A Squeak subclass that adds a template name, description and isGlobal flag on top of every
 * Squeak field. Each inherited parameter has a default (emptyUUID, empty collections,
 * default-built Principal, Options and EscalationWorkflow, fresh StateDetail and Workflow.State),
 * so a caller has to supply only the three new values. The constructor forwards the inherited
 * values by position to Squeak's constructor, so the order in that superclass call must match
 * Squeak's parameter order.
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
 * The inherited parameters are plain constructor parameters, not properties, so they are stored
 * only by Squeak; only name, description and isGlobal become new properties here. The superclass
 * call passes 44 values by position. Adding, removing or reordering a parameter in Squeak
 * therefore needs the same change here, or values of the same type (several Strings, Booleans and
 * StateDetails) could shift into the wrong slots without a compile error. The timestamp default is
 * the same year-one offset string that StateDetail uses.
 */
class SqueakTemplate(
		id: UUID = emptyUUID,
		userDefinedID: String? = null,
		userDefinedIndex: Int? = null,
		parentID: UUID = emptyUUID,
		originator: Principal = Principal.Builder().build(),
		type: MessageBase.Type = MessageBase.Type.UNSPECIFIED,
		timestamp: String = "0001-01-01T00:00:00+00:00",
		ticks: Long = 0L,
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
		acl: Map<UUID, Int> = emptyMap(),
		teamACL: Map<UUID, Int> = emptyMap(),
		notificationResponses: Squeak.NotificationResponses = Squeak.NotificationResponses(),
		title: String = "",
		state: String = "",
		workflow: Workflow? = null,
		groups: List<UUID> = emptyList(),
		actions: List<Workflow.Action> = emptyList(),
		stateDetails: Map<String, StateDetail> = emptyMap(),
		completedDetail: StateDetail = StateDetail(),
		gotItDetail: StateDetail = StateDetail(),
		snoozeDetail: StateDetail = StateDetail(),
		checkForEscalations: Boolean = false,
		isEscalated: Boolean = false,
		escalationState: EscalationState = EscalationState(),
		currentStateDetail: StateDetail = StateDetail(),
		currentStateDefinition: Workflow.State = Workflow.State(),
		val name: String,
		val description: String,
		val isGlobal: Boolean
) : Squeak(
		id, userDefinedID, userDefinedIndex, parentID, originator, type, timestamp, ticks, edited, editedBy,
		options, escalationWorkflow, history, tags, mentions, targets, references, likes, comments,
		metaData, body, pushNotificationMessage, bodyHtml, labels, displayTimestamp, bodyTags, bodyMentions,
		acl, teamACL, notificationResponses, title, state, workflow, groups, actions,
		stateDetails, completedDetail, gotItDetail, snoozeDetail, checkForEscalations, isEscalated,
		escalationState, currentStateDetail, currentStateDefinition)
