/*
 * Stores call-for rows through BaseDao and reads or purges the whole callfors table.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.CallForEntity

@Dao
abstract class CallForsDao : BaseDao<CallForEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM callfors")
    abstract override suspend fun purge()

    /**
     * Returns every row in table order with no filter; an empty table yields an empty array.
     */
    @Transaction
    @Query("SELECT * FROM callfors")
    abstract suspend fun getCallFors(): Array<CallForEntity>

}
