/*
 * Writes ActionEntity rows through BaseDao, empties the actions table, and looks up the actions
 * linked to one squeak.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.ActionEntity
import java.util.UUID

@Dao
abstract class ActionsDao : BaseDao<ActionEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM actions")
    abstract override suspend fun purge()

    /**
     * Reads the squeak_actions table, not actions, mapping its columns onto ActionEntity; a squeak
     * with no rows gives an empty array.
     */
    @Transaction
    @Query("SELECT * FROM squeak_actions WHERE squeakId = :squeakId")
    abstract suspend fun getSqueakActions(squeakId: UUID): Array<ActionEntity>
}
