/*
 * Stores team names in the teams table, and carefulInsert keeps one row per name by looking it up
 * before inserting. The lookup and the insert run as two separate calls.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.TeamNameEntity

@Dao
abstract class TeamNameDao : BaseDao<TeamNameEntity>() {

    // Returns the id of an existing team name, or inserts the new one.
    suspend fun carefulInsert(entity: TeamNameEntity): Long {
        // If "ops" already has id 3, 3 is returned and nothing is written; otherwise insert
        // supplies the new row id.
        val existingTeamName = getTeamName(entity.team)

        return if (existingTeamName == null){
            insert(entity)
        } else {
            existingTeamName.id
        }
    }

    @androidx.room.Transaction
    @Query("DELETE FROM teams")
    abstract override suspend fun purge()

    /**
     * A null name compares as NULL and matches nothing, so carefulInsert always inserts in that
     * case.
     */
    @Transaction
    @Query("SELECT * FROM teams WHERE team = :teamName")
    abstract suspend fun getTeamName(teamName: String?): TeamNameEntity?

    @Transaction
    @Query("SELECT * FROM teams")
    abstract suspend fun getTeamNames(): List<TeamNameEntity>
}
