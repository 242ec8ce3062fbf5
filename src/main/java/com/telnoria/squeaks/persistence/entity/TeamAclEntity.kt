/*
 * Room row giving a principal an integer flag against an optional squeak ID and an optional metric
 * ID.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * No tableName is set, so Room names the table after the class; a null index lets Room generate
 * the key.
 */
@Entity
data class TeamAclEntity(
    @PrimaryKey(autoGenerate = true)
    val index: Int? = null,
    val squeakID: UUID?,
    val metricID: UUID?,
    val principalID: UUID,
    val flag: Int
)
