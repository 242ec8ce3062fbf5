/*
 * Stores principals through BaseDao and reads them by id, all at once, or split by the
 * principalType column into people, teams and data sources. The type queries match exact lowercase
 * literals, so a row with any other spelling appears only in the full list. TeamFilterDao and
 * DashboardsDao also query this table.
 */
package com.telnoria.squeaks.persistence.dao

import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import com.telnoria.squeaks.persistence.entity.PrincipalEntity
import java.util.UUID

@Dao
abstract class PrincipalsDao : BaseDao<PrincipalEntity>() {

    @androidx.room.Transaction
    @Query("DELETE FROM principals")
    abstract override suspend fun purge()

    /**
     * Returns null when no principal has this id.
     */
    @Transaction
    @Query("SELECT * FROM principals WHERE id = :id")
    abstract suspend fun getPrincipal(id: UUID): PrincipalEntity?

    @Transaction
    @Query("SELECT * FROM principals")
    abstract suspend fun getAllPrincipals(): Array<PrincipalEntity>

    /**
     * Only rows whose principalType is exactly 'person'.
     */
    @Transaction
    @Query("SELECT * FROM principals WHERE principalType = 'person'")
    abstract suspend fun getPeople(): Array<PrincipalEntity>

    /**
     * Only rows whose principalType is exactly 'team', the same literal TeamFilterDao matches.
     */
    @Transaction
    @Query("SELECT * FROM principals WHERE principalType = 'team'")
    abstract suspend fun getTeams(): Array<PrincipalEntity>

    /**
     * Only rows whose principalType is exactly 'dataSource'.
     */
    @Transaction
    @Query("SELECT * FROM principals WHERE principalType = 'dataSource'")
    abstract suspend fun getDataSources(): Array<PrincipalEntity>
}
