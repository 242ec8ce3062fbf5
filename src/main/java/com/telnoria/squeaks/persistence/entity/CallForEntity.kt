/*
 * Room entity for the call_for table, pairing a UUID key with a name.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "call_for")
data class CallForEntity(
    @PrimaryKey val id: UUID,
    val name: String
)
