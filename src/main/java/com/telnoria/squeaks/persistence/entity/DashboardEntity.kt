/*
 * Room entity for dashboards, keeping content as a JSON string beside a membership flag.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "dashboard")
data class DashboardEntity(
    @PrimaryKey val id: UUID,
    val name: String,
    val isMember: Boolean,
    val json: String
)
