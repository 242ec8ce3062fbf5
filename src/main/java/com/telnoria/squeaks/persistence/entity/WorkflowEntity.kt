/*
 * Row in the workflows table holding a name and a description.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The id must be supplied on insert, because Room does not generate UUID keys.
 */
@Entity(tableName = "workflows")
data class WorkflowEntity(
    @PrimaryKey val id: UUID,
    val name: String,
    val description: String
                         )
