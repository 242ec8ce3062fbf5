/*
 * Holds one escalation level: its name, optional state, members and a timeout defaulting to zero.
 */
package com.telnoria.squeaks.data.model.message

data class EscalationLevelK (
	val name: String,
	val state: String?,
	val members: List<String>,
	val timeoutInSeconds: Long = 0,
	val timestamp: String
)
