/*
 * Describes one escalation level: a name, a state, member UUIDs, a timeout in seconds and an
 * offset timestamp string, each with a default. The escalationLevel function fills a fresh Builder
 * through its block and then calls build.
 */
package com.telnoria.squeaks.model.message.escalation

import java.util.UUID

class EscalationLevel(val name: String = "",
                      val state: String = "",
                      val members: List<UUID> = emptyList(),
                      val timeoutInSeconds: Long = 0L,
                      val timestamp: String = "0001-01-01T00:00:00+00:00") {

    class Builder {
        var name: String = ""
        var state: String = ""
        /**
         * build passes this same list object to the level, so adding to it after build also
         * changes that level's members.
         */
        var members: MutableList<UUID> = mutableListOf()
        var timeoutInSeconds: Long = 0L
        var timestamp: String = "0001-01-01T00:00:00+00:00"


        fun build(): EscalationLevel {
            return EscalationLevel(
                    name,
                    state,
                    members,
                    timeoutInSeconds,
                    timestamp
            )
        }
    }

}

fun escalationLevel(block: EscalationLevel.Builder.() -> Unit): EscalationLevel {
    return EscalationLevel.Builder().apply(block).build()
}
