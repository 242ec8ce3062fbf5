/*
 * Row in tv_clients holding a client's name, description and a JSON string.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "tv_clients")
data class TvClientEntity(
    @PrimaryKey val id: UUID,
    val name: String,
    val description: String,
    val json: String
                         )
