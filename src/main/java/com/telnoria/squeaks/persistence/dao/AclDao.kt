/*
 * Gives the acl table BaseDao's write operations plus a purge that deletes every row.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import com.telnoria.squeaks.persistence.entity.AclEntity

@Dao
abstract class AclDao : BaseDao<AclEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM acl")
    abstract override suspend fun purge()
}
