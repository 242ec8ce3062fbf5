/*
 * Stores dashboards through BaseDao and reads them either all at once or limited to one owner.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.DashboardEntity

@Dao
abstract class DashboardsDao : BaseDao<DashboardEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM dashboards")
    abstract override suspend fun purge()

    /**
     * Takes no user: it returns dashboards owned by the principal whose abbrName is 'Everyone'. If
     * no such principal exists the subquery yields NULL and nothing matches; if several exist
     * SQLite uses the first row.
     */
    @Transaction
    @Query(
        "SELECT * FROM dashboards WHERE " +
                "ownerId = (SELECT id FROM principals WHERE abbrName = 'Everyone')")
    abstract suspend fun getDashboardsForCurrentUser(): Array<DashboardEntity>

    @Transaction
    @Query("SELECT * FROM dashboards")
    abstract suspend fun getAllDashboards(): Array<DashboardEntity>
}
