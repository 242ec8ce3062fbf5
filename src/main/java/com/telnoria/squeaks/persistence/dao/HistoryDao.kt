/*
 * Stores history rows through BaseDao and reads back the rows belonging to one squeak, or empties
 * the history table.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.HistoryEntity
import java.util.UUID

@Dao
abstract class HistoryDao : BaseDao<HistoryEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM history")
    abstract override suspend fun purge()

    /**
     * Matches on forId; a squeak without history yields an empty array rather than null.
     */
    @Transaction
    @Query("SELECT * FROM history WHERE forId = :squeakId")
    abstract suspend fun getHistoryForSqueak(squeakId: UUID): Array<HistoryEntity>
}
