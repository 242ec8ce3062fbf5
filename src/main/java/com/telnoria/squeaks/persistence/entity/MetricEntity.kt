/*
 * Holds a named metric's preformatted display strings, a color int and optional JSON, keyed by
 * UUID.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.PrimaryKey
import java.util.UUID

data class MetricEntity(
        @PrimaryKey
        val id: UUID,
        val name: String,
        val displayValue: String,
        val displayPercentChange: String,
        val displayDeltaChange: String,
        val displayTarget: String,
        val color: Int,
        val json: String?
)
