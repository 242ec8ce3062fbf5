/*
 * Room entity for the action table, keyed by name, so each name holds one row.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "action")
data class ActionEntity(
    @PrimaryKey val name: String,
    val defaultComment: String,
    val displayOrder: Int,
    val icon: String,
    val forceComment: Boolean
)
