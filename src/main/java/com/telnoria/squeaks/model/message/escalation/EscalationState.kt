/*
 * Carries escalation status for a message. It holds overall and intermediate escalated and fully
 * escalated flags, the last and current escalation timestamps as strings, a state string and a
 * Type. Every field has a default, so an instance can be made with no arguments. Type gives each
 * kind of escalation a number, both for Gson and for lookup.
 */
package com.telnoria.squeaks.model.message.escalation

import com.google.gson.annotations.SerializedName
import java.util.NoSuchElementException

class EscalationState(
        val overallStateEscalated: Boolean = false,
        val overallStateFullyEscalated: Boolean = false,
        val intermediateStateEscalated: Boolean = false,
        val intermediateStateFullyEscalated: Boolean = false,
        val lastIntermediateStateEscalation: String = "0001-01-01T00:00:00+00:00",
        val currentIntermediateStateEscalationTimestamp: String = "0001-01-01T00:00:00+00:00",
        val lastOverallEscalation: String = "0001-01-01T00:00:00+00:00",
        val currentOverallEscalationTimestamp: String = "0001-01-01T00:00:00+00:00",
        val state: String = "",
        val type: Type = Type.NONE
) {

    enum class Type(val int: Int) {
        /**
         * With these annotations Gson writes and reads each constant as its digit string, for
         * example "2" for CLAIMED, not as its name.
         */
        @SerializedName("0")
        NONE(0),
        @SerializedName("1")
        UNCLAIMED(1),
        @SerializedName("2")
        CLAIMED(2),
        @SerializedName("3")
        NOT_COMPLETED(3);

        companion object {
            /**
             * first searches the constants for a matching int and throws when none match; that
             * exception is caught, so an unknown value such as 7 gives NONE.
             */
            fun fromInt(i: Int): Type {
                return try {
                    Type.values().first { it.int == i }
                } catch (e: NoSuchElementException) {
                    Type.NONE
                }
            }
        }
    }
}
