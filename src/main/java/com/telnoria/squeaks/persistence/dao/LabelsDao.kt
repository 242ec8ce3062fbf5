/*
 * Stores labels through BaseDao, reads the labels of one squeak, and empties the labels table.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.LabelEntity
import java.util.UUID

@Dao
abstract class LabelsDao : BaseDao<LabelEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM labels")
    abstract override suspend fun purge()

    /**
     * Not suspend, so it blocks the calling thread; Room rejects such queries on the main thread
     * unless the database allows them.
     */
    @Transaction
    @Query("SELECT * FROM labels WHERE forId = :squeakId")
    abstract fun getSqueakLabels(squeakId: UUID): Array<LabelEntity>
}
