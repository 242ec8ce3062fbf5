/*
 * Room DAO for the workflow table, built on BaseDao; it reads every row at once and overrides
 * purge.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import com.telnoria.squeaks.persistence.entity.WorkflowEntity

@Dao
abstract class WorkflowsDao : BaseDao<WorkflowEntity>() {

    @Query("SELECT * FROM `workflow`")
    abstract fun getWorkflows(): Array<WorkflowEntity>

    /**
     * Suspends, so callers need a coroutine; with no WHERE clause it removes every row.
     */
    @Query("DELETE FROM `workflow`")
    abstract override suspend fun purge()
}
