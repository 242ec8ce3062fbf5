/*
 * Junction row pairing a team ID with a filter ID in the team_filters table.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * TeamWithKeywordsEntity joins through this table; an id of 0 lets Room assign the key on insert.
 */
@Entity(tableName = "team_filters")
data class TeamFilterEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val teamID: Long,
    val filterID: Long
                           )
