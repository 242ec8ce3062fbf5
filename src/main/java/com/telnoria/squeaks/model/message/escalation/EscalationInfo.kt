/*
 * Holds an escalation's reason, a free-text note and target UUIDs.
 */
package com.telnoria.squeaks.model.message.escalation

import java.util.UUID

data class EscalationInfo(
        val reason: String,
        val note: String,
        val targets: List<UUID>
)
