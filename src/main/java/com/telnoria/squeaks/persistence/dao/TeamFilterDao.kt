/*
 * Stores team-to-keyword rows through BaseDao, and its purge empties team_keywords. Its reads
 * combine principals, team_keywords, tags and filterKeywords to find teams that have tagged
 * keywords and keywords that are tags.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.TagEntity
import com.telnoria.squeaks.persistence.entity.TeamFilterEntity
import com.telnoria.squeaks.persistence.entity.TeamWithKeywordsEntity

@Dao
abstract class TeamFilterDao : BaseDao<TeamFilterEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM team_keywords")
    abstract override suspend fun purge()

    /**
     * Returns team principals whose abbrName appears as a teamName in team_keywords with a
     * keywordId found in tags. IN ignores duplicates, so each team comes back once however many
     * keywords it has.
     */
    @Transaction
    @Query("SELECT * FROM principals WHERE principalType = 'team' AND abbrName IN " +
                "(SELECT team_keywords.teamName FROM team_keywords " +
                    "INNER JOIN tags ON team_keywords.keywordId = tags.id)")
    abstract suspend fun getTeamsWithKeywords(): List<TeamWithKeywordsEntity>

    /**
     * Joins on equal ids, so only keywords whose id also exists in tags are returned.
     */
    @Transaction
    @Query("SELECT * FROM filterKeywords INNER JOIN tags ON filterKeywords.id = tags.id")
    abstract suspend fun getTags(): List<TagEntity>
}
