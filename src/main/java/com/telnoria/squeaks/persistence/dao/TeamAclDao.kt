/*
 * Gives the team_acl table BaseDao's write operations plus a purge that deletes every row.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import com.telnoria.squeaks.persistence.entity.TeamAclEntity

@Dao
abstract class TeamAclDao : BaseDao<TeamAclEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM team_acl")
    abstract override suspend fun purge()
}
