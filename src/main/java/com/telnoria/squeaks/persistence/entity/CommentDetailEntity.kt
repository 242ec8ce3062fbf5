/*
 * Room entity holding one stored comment, with both timestamps kept as strings.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import java.util.UUID

/**
 * The unique index rejects a second row with the same squeakID, originatorID and timestamp.
 */
@Entity(tableName = "comment_detail", indices = [Index(value = ["squeakID", "originatorID", "timestamp"], unique = true)])
data class CommentDetailEntity(
    @PrimaryKey val id: UUID,
    val squeakID: UUID,
    val originatorID: UUID,
    val body: String,
    val timestamp: String,
    val displayTimestamp: String
)
