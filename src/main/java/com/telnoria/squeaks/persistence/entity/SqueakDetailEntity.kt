/*
 * Holds one squeak's fields as an immutable value with value-based equality, keeping a numeric
 * timestamp beside a separate display string and nullable json text.
 */
package com.telnoria.squeaks.persistence.entity

import java.util.UUID

data class SqueakDetailEntity (
    val id: UUID,
    val originatorID: UUID,
    val body: String,
    val timestamp: Long,
    val displayTimestamp: String,
    val title: String,
    val workflowStatus: String,
    val isPinned: Boolean,
    val isEdited: Boolean,
    val isEscalated: Boolean,
    val commentsAllowed: Boolean,
    val json: String?,
    val type: Int,
    val insertTime: Long
)
