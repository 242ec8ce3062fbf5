/*
 * Stores TV channels through BaseDao, reads the whole tvChannels table, and empties it.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.TvChannelEntity

@Dao
abstract class TvChannelsDao : BaseDao<TvChannelEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM tvChannels")
    abstract override suspend fun purge()

    /**
     * Not suspend, so it blocks the calling thread; Room rejects such queries on the main thread
     * unless the database allows them.
     */
    @Transaction
    @Query("SELECT * FROM tvChannels")
    abstract fun getTvChannels(): Array<TvChannelEntity>
}
