/*
 * Room entity storing one filter keyword per row.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "filter_keyword")
data class FilterKeywordEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val keyword: String
)
