/*
 * Declares the app's single Room database: the entity list fixes which tables exist, and each
 * abstract accessor hands out the DAO for one group of tables, with Room generating every
 * implementation. Callers reach all reads and writes through these accessors rather than building
 * DAOs themselves. DAOs built on BaseDao share the same insert, update, upsert and purge contract,
 * and all of them share one converter class for column types. The schema version stays at 1 and no
 * migrations are declared here, so any change to an entity's columns changes the schema Room
 * expects to find in an existing file.
 */
package com.telnoria.squeaks.persistence

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.telnoria.squeaks.Converters
import com.telnoria.squeaks.persistence.dao.AclDao
import com.telnoria.squeaks.persistence.dao.ActionsDao
import com.telnoria.squeaks.persistence.dao.CallForsDao
import com.telnoria.squeaks.persistence.dao.CommentsDao
import com.telnoria.squeaks.persistence.dao.DashboardsDao
import com.telnoria.squeaks.persistence.dao.EscalationsDao
import com.telnoria.squeaks.persistence.dao.FilterKeywordsDao
import com.telnoria.squeaks.persistence.dao.HistoryDao
import com.telnoria.squeaks.persistence.dao.LabelsDao
import com.telnoria.squeaks.persistence.dao.MetricsDao
import com.telnoria.squeaks.persistence.dao.PrincipalsDao
import com.telnoria.squeaks.persistence.dao.ReferencesDao
import com.telnoria.squeaks.persistence.dao.SqueaksActionsDao
import com.telnoria.squeaks.persistence.dao.SqueaksDao
import com.telnoria.squeaks.persistence.dao.TeamAclDao
import com.telnoria.squeaks.persistence.dao.TeamFilterDao
import com.telnoria.squeaks.persistence.dao.TeamNameDao
import com.telnoria.squeaks.persistence.dao.TvChannelsDao
import com.telnoria.squeaks.persistence.dao.TvClientsDao
import com.telnoria.squeaks.persistence.dao.WorkflowsDao
import com.telnoria.squeaks.persistence.entity.AclEntity
import com.telnoria.squeaks.persistence.entity.ActionEntity
import com.telnoria.squeaks.persistence.entity.CallForEntity
import com.telnoria.squeaks.persistence.entity.CommentDetailEntity
import com.telnoria.squeaks.persistence.entity.CommentEntity
import com.telnoria.squeaks.persistence.entity.DashboardEntity
import com.telnoria.squeaks.persistence.entity.EscalationEntity
import com.telnoria.squeaks.persistence.entity.FilterKeywordEntity
import com.telnoria.squeaks.persistence.entity.HistoryEntity
import com.telnoria.squeaks.persistence.entity.LabelEntity
import com.telnoria.squeaks.persistence.entity.MetricEntity
import com.telnoria.squeaks.persistence.entity.PrincipalEntity
import com.telnoria.squeaks.persistence.entity.ReferenceEntity
import com.telnoria.squeaks.persistence.entity.SqueakActionEntity
import com.telnoria.squeaks.persistence.entity.SqueakDetailEntity
import com.telnoria.squeaks.persistence.entity.SqueakEntity
import com.telnoria.squeaks.persistence.entity.TagEntity
import com.telnoria.squeaks.persistence.entity.TeamAclEntity
import com.telnoria.squeaks.persistence.entity.TeamFilterEntity
import com.telnoria.squeaks.persistence.entity.TeamNameEntity
import com.telnoria.squeaks.persistence.entity.TvChannelEntity
import com.telnoria.squeaks.persistence.entity.TvClientEntity
import com.telnoria.squeaks.persistence.entity.WorkflowEntity

/**
 * Room stores a hash of this entity list's schema in the database file and checks it when opening,
 * so changing a listed entity without raising version and supplying a migration makes opening an
 * existing file fail. With exportSchema false no schema JSON is written, so there is no recorded
 * schema history to test migrations against.
 */
@Database(
        entities = [
            SqueakEntity::class, SqueakDetailEntity::class, ActionEntity::class, SqueakActionEntity::class,
            CommentEntity::class, CommentDetailEntity::class, HistoryEntity::class, AclEntity::class,
            PrincipalEntity::class, ReferenceEntity::class, WorkflowEntity::class, EscalationEntity::class,
            TvClientEntity::class, TvChannelEntity::class, LabelEntity::class, CallForEntity::class,
            MetricEntity::class, DashboardEntity::class, FilterKeywordEntity::class, TeamFilterEntity::class,
            TagEntity::class, TeamNameEntity::class, TeamAclEntity::class
        ],
        version = 1,
        exportSchema = false
)
/**
 * Column types that SQLite cannot store directly go through Converters. The converters
 * apply to every entity and DAO in this database, so a change there affects every table.
 */
@TypeConverters(Converters::class)
abstract class SqueaksDatabase : RoomDatabase() {

    /**
     * Room generates the body of each accessor, so adding a DAO only needs a new abstract accessor
     * here. Every DAO returned works on this database instance and its transactions.
     */
    abstract fun squeaks(): SqueaksDao
    abstract fun squeaksActions(): SqueaksActionsDao
    abstract fun comments(): CommentsDao
    abstract fun history(): HistoryDao
    abstract fun acl(): AclDao
    abstract fun principals(): PrincipalsDao
    abstract fun references(): ReferencesDao
    abstract fun workflows(): WorkflowsDao
    abstract fun escalations(): EscalationsDao
    abstract fun tvClients(): TvClientsDao
    abstract fun tvChannels(): TvChannelsDao
    abstract fun labels(): LabelsDao
    abstract fun callFors(): CallForsDao
    abstract fun metrics(): MetricsDao
    abstract fun dashboards(): DashboardsDao
    /**
     * actions() and squeaksActions() are separate DAOs: the first purges the actions table and the
     * second purges squeak_actions, although actions() also reads squeak_actions when looking up a
     * squeak's actions.
     */
    abstract fun actions(): ActionsDao
    abstract fun filterKeywords(): FilterKeywordsDao
    abstract fun teamFilters(): TeamFilterDao
    abstract fun teamNames(): TeamNameDao
    abstract fun teamAcl(): TeamAclDao
}
