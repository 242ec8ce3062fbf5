/*
 * Groups an escalation workflow's levels into nullable not-completed, claimed and unclaimed lists,
 * plus a string-keyed map.
 */
package com.telnoria.squeaks.data.model.message

data class SqueaksEscalationWorkflowK (
	val id: String,
	val name: String?,
	val workflowID: String,
	val notCompletedLevels: List<EscalationLevelK>?,
	val claimedLevels: List<EscalationLevelK>?,
	val unclaimedLevels: List<EscalationLevelK>?,
	val escalationLevels: Map<String, EscalationLevelK>
)
