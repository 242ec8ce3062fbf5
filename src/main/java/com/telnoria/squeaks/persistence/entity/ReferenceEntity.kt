/*
 * Links a message, by messageID, to a path with state and type strings.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.PrimaryKey
import java.util.UUID

data class ReferenceEntity(
        @PrimaryKey
        val id: UUID,
        val messageID: UUID,
        val path: String,
        val state: String,
        val type: String
)
