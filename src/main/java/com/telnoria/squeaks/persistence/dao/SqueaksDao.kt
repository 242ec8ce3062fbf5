/*
 * Writes SqueakDetailEntity rows through BaseDao and reads the squeaks table back as SqueakEntity,
 * by id, by owner, all at once, or only rows with a non-zero dateTime. It also trims the table,
 * either down to the latest effective time or by insertion time.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.SqueakDetailEntity
import com.telnoria.squeaks.persistence.entity.SqueakEntity
import java.util.UUID

@Dao
abstract class SqueaksDao : BaseDao<SqueakDetailEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM squeaks")
    abstract override suspend fun purge()

    /**
     * Keeps every row tied at the highest effectiveInMilli: for values 100, 200 and 200 only the
     * row at 100 is deleted. Rows with NULL effectiveInMilli are never deleted, since the
     * comparison is NULL.
     */
    @androidx.room.Transaction
    @Query("DELETE FROM squeaks WHERE effectiveInMilli < (SELECT MAX(effectiveInMilli) FROM squeaks)")
    abstract suspend fun deleteAllButLatest()

    /**
     * Strictly earlier only: with time 1000 a row inserted at 999 is deleted and one at 1000
     * stays.
     */
    @androidx.room.Transaction
    @Query("DELETE FROM squeaks WHERE insertedInMilli < :time")
    abstract suspend fun deleteSqueaksInsertedBeforeDate(time: Long)

    /**
     * Returns null when no squeak has this id.
     */
    @Transaction
    @Query("SELECT * FROM squeaks WHERE id = :squeakId")
    abstract suspend fun getSqueak(squeakId: UUID): SqueakEntity?

    @Transaction
    @Query("SELECT * FROM squeaks WHERE ownerId = :userId")
    abstract suspend fun getSqueaksForUser(userId: UUID?): Array<SqueakEntity>

    /**
     * Filters on ownerId, the same column the per-user query uses.
     */
    @Transaction
    @Query("SELECT * FROM squeaks WHERE ownerId = :teamId")
    abstract suspend fun getSqueaksForTeam(teamId: UUID): Array<SqueakEntity>

    @Transaction
    @Query("SELECT * FROM squeaks")
    abstract suspend fun getEverything(): Array<SqueakEntity>

    /**
     * Rows with dateTime 0 are left out, and so are rows where dateTime is NULL.
     */
    @Transaction
    @Query("SELECT * FROM squeaks WHERE dateTime != 0")
    abstract suspend fun getCalledFors(): Array<SqueakEntity>
}
