/*
 * Stores references through BaseDao, reads those attached to one squeak, and empties the table.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.ReferenceEntity
import java.util.UUID

@Dao
abstract class ReferencesDao : BaseDao<ReferenceEntity>() {

    /**
     * The table name is bracketed because REFERENCES is an SQL keyword and would not parse
     * unquoted.
     */
    @androidx.room.Transaction
    @Query("DELETE FROM [references]")
    abstract override suspend fun purge()

    /**
     * Both forId and forType must match, so references attached to other kinds of records with the
     * same id are excluded.
     */
    @Transaction
    @Query("SELECT * FROM [references] WHERE forId = :squeakId AND forType = 'squeak'")
    abstract suspend fun getSqueakReferences(squeakId: UUID): Array<ReferenceEntity>
}
