/*
 * Holds one recorded change to a squeak, with its initiator, change text and timestamp string.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.PrimaryKey
import java.util.UUID

data class HistoryEntity(
        @PrimaryKey(autoGenerate = true)
        val index: Int? = null,
        val squeakID: UUID,
        val initiatorID: UUID,
        val change: String,
        val timestamp: String
)
