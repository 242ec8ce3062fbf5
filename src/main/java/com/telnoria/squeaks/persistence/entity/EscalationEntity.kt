/*
 * Room entity for escalations, each with a name and a workflowId UUID.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "escalation")
data class EscalationEntity(
    @PrimaryKey val id: UUID,
    val workflowId: UUID,
    val name: String
)
