/*
 * Models a message for Gson: an open class holding body, originator, targets, tags, likes, edit
 * history, options and an escalation workflow. Comments are further MessageBaseK values keyed by
 * string, so a message carries its own thread. Type and Priority are written to JSON as numbers
 * through @SerializedName, and fromInt maps a raw number back to a constant.
 */
package com.telnoria.squeaks.data.model.message

import com.google.gson.annotations.SerializedName
import com.telnoria.squeaks.data.model.LabelK
import com.telnoria.squeaks.data.model.MediaReferenceK
import com.telnoria.squeaks.data.model.MentionK
import com.telnoria.squeaks.data.model.SqueaksPrincipalK
import com.telnoria.squeaks.data.model.TagK

open class MessageBaseK(
	val id: String,
	val userDefinedID: String?,
	val userDefinedIndex: Int?,
	val parentID: String,
	val originator: SqueaksPrincipalK,
	val type: Type,
	val timestamp: String,
	val body: String,
	val bodyHtml: String?,
	val pushNotificationMessage: String,
	val targets: List<String>,
	val tags: List<TagK>,
	val mentions: List<MentionK>,
	val labels: List<LabelK>,
	val displayTimestamp: String,
	val references: List<MediaReferenceK>,
	val likes: Map<String, SqueaksPrincipalK>,
	val comments: Map<String, MessageBaseK>,
	val history: List<History>,
	val edited: Boolean,
	val editedBy: SqueaksPrincipalK,
	val options: Options,
	val escalationWorkflow: SqueaksEscalationWorkflowK,
	val metadata: String
) {
	// @SerializedName makes Gson read and write these enums as their numeric values
	enum class Type(val int: Int) {
		@SerializedName("0") UNSPECIFIED(0),
		@SerializedName("1") SQUEAK(1),
		@SerializedName("2") SQUEAK_REPLY(2),
		@SerializedName("3") ALERT(3),
		@SerializedName("4") ANNOUNCEMENT(4),
		@SerializedName("5") PRAISE(5),
		@SerializedName("6") COMMENT(6),
		@SerializedName("7") POLL(7),
		@SerializedName("8") METRIC(8),
		@SerializedName("9") CUSTOM(9),
		@SerializedName("10") CALL_FOR(10);

		companion object {
			/**
			 * Scans the constants in order. An unknown number such as 42 falls back to UNSPECIFIED
			 * instead of throwing.
			 */
			fun fromInt(value: Int) = Type.values().firstOrNull { it.int == value } ?: UNSPECIFIED
		}
	}

	enum class Priority(val int: Int) {
		@SerializedName("0") NORMAL(0),
		@SerializedName("1") LOW(1),
		@SerializedName("2") MEDIUM(2),
		@SerializedName("3") HIGH(3);

		companion object {
			/**
			 * An unknown number falls back to NORMAL. The numbers are codes, not a ranking: NORMAL
			 * is 0 while LOW is 1.
			 */
			fun fromInt(value: Int) = Priority.values().firstOrNull { it.int == value } ?: NORMAL
		}
	}

	/**
	 * One change to the message; initiator is nullable, and ticks is 0 when Kotlin code omits it.
	 */
	class History(
		val timestamp: String,
		val ticks: Long = 0,
		val initiator: SqueaksPrincipalK?,
		val change: String,
		val displayTimestamp: String
	)

	/**
	 * Defaults apply when Kotlin code omits an argument: normal priority, and everything enabled
	 * except claiming.
	 */
	class Options (
		val priority: Priority = Priority.NORMAL,
		val commentsAllowed: Boolean = true,
		val allowUsersToClaim: Boolean = false,
		val enableEmails: Boolean = true,
		val enablePushNotifications: Boolean = true,
		val showEditedBy: Boolean = true,
		val showFooterStatistics: Boolean = true
	)
}
