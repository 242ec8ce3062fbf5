/*
 * Gives the escalations table BaseDao's write operations plus a purge that deletes every row.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import com.telnoria.squeaks.persistence.entity.EscalationEntity

@Dao
abstract class EscalationsDao : BaseDao<EscalationEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM escalations")
    abstract override suspend fun purge()
}
