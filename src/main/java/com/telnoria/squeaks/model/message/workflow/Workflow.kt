/*
 * Immutable workflow: its states, the actions between them, and email and push switches on both
 * workflow and action; every property has a default.
 */
package com.telnoria.squeaks.model.message.workflow

import java.util.UUID

class Workflow(
        val id: UUID? = null,
        val name: String = "",
        val description: String = "",
        val states: List<State> = listOf(),
        val actions: List<Action> = listOf(),
        val revision: Long = 0,
        val enableEmails: Boolean = true,
        val enablePushNotifications: Boolean = true,
        val isDefault: Boolean = false
) {

    /**
     * Plain class, not data class, so States compare by identity.
     */
    class State(
            val id: UUID? = null,
            val name: String = "",
            val isStart: Boolean = false,
            val isEnd: Boolean = false
    )

    /**
     * initialState and destinationState are plain strings, unchecked against states here.
     */
    class Action(
            val name: String = "",
            val icon: String = "",
            val initialState: String = "",
            val destinationState: String = "",
            val displayOrder: Double = 0.0,
            val forceComment: Boolean = false,
            val defaultComment: String = "",
            val enableEmails: Boolean = true,
            val enablePushNotifications: Boolean = true
    )
}
