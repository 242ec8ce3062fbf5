/*
 * Room entity for the acl table, tying a principal to an optional squeak or metric through an
 * integer flag.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.annotation.Nullable
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "acl")
data class AclEntity(
    @PrimaryKey(autoGenerate = true) val index: Int? = null,
    @Nullable val squeakID: UUID?,
    @Nullable val metricID: UUID?,
    val principalID: UUID,
    val flag: Int
)
