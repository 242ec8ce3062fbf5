/*
 * Defines an escalation workflow: its own id, a name, a workflow id, a map from string keys to
 * lists of levels, and separate level lists for not-completed, unclaimed and claimed cases. These
 * three names match the non-NONE constants of EscalationState.Type. Both UUIDs default to
 * emptyUUID. The escalationWorkflow function applies a configuration block to a new Builder and
 * returns what build makes from the Builder's current fields.
 */
package com.telnoria.squeaks.model.message.escalation

import com.telnoria.squeaks.emptyUUID
import java.util.UUID

class EscalationWorkflow(val id: UUID = emptyUUID,
                         val name: String = "",
                         val workflowID: UUID = emptyUUID,
                         val escalationLevels: Map<String, List<EscalationLevel>> = emptyMap(),
                         val notCompletedLevels: List<EscalationLevel> = emptyList(),
                         val unclaimedLevels: List<EscalationLevel> = emptyList(),
                         val claimedLevels: List<EscalationLevel> = emptyList()) {

    class Builder {
        var id: UUID = emptyUUID
        var name: String = ""
        var workflowID: UUID = emptyUUID
        /**
         * The declared type is the read-only Map, so a block can't add entries through this
         * property and has to assign a whole map.
         */
        var escalationLevels: Map<String, List<EscalationLevel>> = mutableMapOf()
        /**
         * Like the two lists below, this list goes to the workflow by reference, so changing it
         * after build also changes the built workflow.
         */
        var notCompletedLevels: MutableList<EscalationLevel> = mutableListOf()
        var unclaimedLevels: MutableList<EscalationLevel> = mutableListOf()
        var claimedLevels: MutableList<EscalationLevel> = mutableListOf()


        fun build(): EscalationWorkflow {
            return EscalationWorkflow(
                    id = id,
                    name = name,
                    workflowID = workflowID,
                    escalationLevels = escalationLevels,
                    notCompletedLevels = notCompletedLevels,
                    unclaimedLevels = unclaimedLevels,
                    claimedLevels = claimedLevels
            )
        }
    }
}

fun escalationWorkflow(block: EscalationWorkflow.Builder.() -> Unit): EscalationWorkflow {
    return EscalationWorkflow.Builder().apply(block).build()
}
