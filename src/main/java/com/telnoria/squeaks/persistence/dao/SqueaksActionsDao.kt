/*
 * Gives the squeak_actions table BaseDao's write operations plus a purge that deletes every row.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import com.telnoria.squeaks.persistence.entity.SqueakActionEntity

@Dao
abstract class SqueaksActionsDao : BaseDao<SqueakActionEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM squeak_actions")
    abstract override suspend fun purge()
}
