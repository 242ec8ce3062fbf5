/*
 * Stores metrics through BaseDao and reads them by id, by owner, by team data source, or
 * everything that is not team-related. The team filters rely on the literal 'team' in metricType
 * and dataSourceType.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.MetricEntity
import java.util.UUID

@Dao
abstract class MetricsDao : BaseDao<MetricEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM metrics")
    abstract override suspend fun purge()

    /**
     * A row is kept only when both columns hold a value other than 'team'; a NULL in either column
     * makes the comparison NULL, so such rows are left out too.
     */
    @Transaction
    @Query("SELECT * FROM metrics WHERE metrics.metricType != 'team' AND dataSourceType != 'team'")
    abstract suspend fun getAllMetrics(): Array<MetricEntity>

    /**
     * Looks up a single row by primary key.
     */
    @Transaction
    @Query("SELECT * FROM metrics WHERE metrics.id = :metricId")
    abstract suspend fun getMetric(metricId: UUID): MetricEntity

    /**
     * Both conditions must hold, so a metric with this data source id but another dataSourceType
     * is not returned.
     */
    @Transaction
    @Query("SELECT * FROM metrics WHERE dataSourceId = :teamId AND dataSourceType = 'team'")
    abstract suspend fun getMetricsForTeam(teamId: UUID): Array<MetricEntity>

    /**
     * Filters on ownerId alone, so team metrics owned by the user are included here.
     */
    @Transaction
    @Query("SELECT * FROM metrics WHERE ownerId = :userId")
    abstract suspend fun getMetricsForUser(userId: UUID): Array<MetricEntity>
}
