/*
 * Stores team names in the filter_teams table, one row per name.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The generated id is the parent column that TeamWithKeywordsEntity matches against
 * team_filters.teamID.
 */
@Entity(tableName = "filter_teams")
data class TeamNameEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0L,
    val team: String
                         )
