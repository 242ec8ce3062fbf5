/*
 * Holds one text label for a squeak, with text and background colors stored as strings.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.PrimaryKey
import java.util.UUID

data class LabelEntity(
        @PrimaryKey(autoGenerate = true)
        val index: Int? = null,
        val squeakID: UUID,
        val text: String,
        val textColor: String,
        val backgroundColor: String
)
