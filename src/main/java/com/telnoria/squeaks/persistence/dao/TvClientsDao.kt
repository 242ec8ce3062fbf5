/*
 * Stores TV clients through BaseDao, reads the whole tvClients table, and empties it.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.TvClientEntity

@Dao
abstract class TvClientsDao : BaseDao<TvClientEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM tvClients")
    abstract override suspend fun purge()

    /**
     * Not suspend, so it blocks the calling thread; Room rejects such queries on the main thread
     * unless the database allows them.
     */
    @Transaction
    @Query("SELECT * FROM tvClients")
    abstract fun getTvClients(): Array<TvClientEntity>
}
