/*
 * Room query result, not a table: it embeds one team row and loads its keywords through the
 * team_filters junction.
 */
package com.telnoria.squeaks.persistence.entity

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

/**
 * For a team with id 5, keywords holds every FilterKeywordEntity whose id equals filterID in
 * team_filters rows having teamID 5.
 */
data class TeamWithKeywordsEntity(
    @Embedded
    val team: TeamNameEntity,
    @Relation(
        parentColumn = "id",
        entityColumn = "id",
        associateBy = Junction(
            value = TeamFilterEntity::class,
            parentColumn = "teamID",
            entityColumn = "filterID"
        )
    )
    val keywords: List<FilterKeywordEntity>,
)
