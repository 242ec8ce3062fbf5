/*
 * Manages one SQLite database file per Site through the Android SQLiteOpenHelper lifecycle.
 * Callers reach it through getInstance, which caches one helper per site id, so every caller for a
 * site shares the same helper. The helper opens nothing until getWritableDatabase or
 * getReadableDatabase is called. At that point onCreate builds ten tables and seeds each with a
 * placeholder row, or onUpgrade drops the tables it lists and rebuilds them through the same
 * createTables path.
 */
package com.telnoria.squeaks.data

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.telnoria.squeaks.data.model.message.metric.Metric
import com.telnoria.squeaks.data.model.site.Site
import com.telnoria.squeaks.utility.extensions.APP_CONTEXT

/**
 * The constructor is private, so instances come only from getInstance. The file name embeds
 * site.id, so a site with id abc opens squeaks.abc.db, and two Site objects with the same id share
 * one file. Passing null as the factory selects the default cursor factory.
 */
class DatabaseHelperKt private constructor(context: Context, val site: Site) : SQLiteOpenHelper(
    context,
    "${DB_NAME}.${site.id}.db",
    null,
    VERSION
) {
    private var isSaving = false

    /**
     * Runs only when the file has no schema yet; the null-safe call skips table creation if the
     * framework ever passes null.
     */
    override fun onCreate(db: SQLiteDatabase?) {
        db?.apply { createTables(this) }
    }

    /**
     * Schema changes use drop-and-recreate: any version difference, e.g. 11 to 12, discards every
     * row in the dropped tables and rebuilds them holding only placeholder rows.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        db?.apply {
            execSQL("DROP TABLE IF EXISTS ${PRINCIPALS_TABLE}")
            execSQL("DROP TABLE IF EXISTS ${SQUEAKS_TABLE}")
            execSQL("DROP TABLE IF EXISTS ${METRICS_TABLE}")
            // The name is double-quoted because REFERENCES is an SQL keyword and would not parse
            // as a bare table name here.
            execSQL("DROP TABLE IF EXISTS \"${REFERENCES_TABLE}\"")
            execSQL("DROP TABLE IF EXISTS ${FILTER_KEYWORDS_TABLE}")
            execSQL("DROP TABLE IF EXISTS ${ACL_TABLE}")
            execSQL("DROP TABLE IF EXISTS ${ACTIONS_TABLE}")
            execSQL("DROP TABLE IF EXISTS ${SQUEAKS_ACTIONS_TABLE}")

            // The comments and labels tables are not dropped above, so the IF NOT EXISTS in
            // createTables keeps them and their existing rows across an upgrade.
            createTables(this)
        }
    }

    private fun createTables(db: SQLiteDatabase) {
        db.apply {
            execSQL("PRAGMA foreign_keys = ON;")

            execSQL("CREATE TABLE IF NOT EXISTS ${PRINCIPALS_TABLE} (id TEXT PRIMARY KEY, name TEXT, friendlyName TEXT, profileImagePath TEXT, type INTEGER)")
            // Placeholder principal row
            ContentValues().apply {
                this.put("id", "")
                this.put("name", "")
                this.put("friendlyName", "")
                this.put("profileImagePath", "")
                this.put("type", 0)
                insert(PRINCIPALS_TABLE, null, this)
                Log.d(TAG,"Principals table for ${site.name} created.")
            }

            // SQLite has no boolean type, so isPinned, isEdited and isEscalated are stored as
            // integers and seeded with 0; the json column sits alongside the separately stored
            // fields.
            execSQL("CREATE TABLE IF NOT EXISTS ${SQUEAKS_TABLE} (id TEXT PRIMARY KEY, originatorId TEXT, body TEXT, timestamp TEXT, displayTimestamp TEXT, title TEXT, workflowStatus TEXT, isPinned INTEGER, isEdited INTEGER, isEscalated INTEGER, json TEXT, type INTEGER, insertTime INTEGER)")
            // Placeholder squeak row
            ContentValues().apply {
                this.put("id", "")
                this.put("originatorId", "")
                this.put("body", "")
                this.put("timestamp", "")
                this.put("displayTimestamp", "")
                this.put("title", "")
                this.put("workflowStatus", "")
                this.put("isPinned", 0)
                this.put("isEdited", 0)
                this.put("isEscalated", 0)
                this.put("json", "")
                this.put("type", 0)
                this.put("insertTime", 0)
                insert(SQUEAKS_TABLE, null, this)
                Log.d(TAG,"Squeaks table for ${site.name} created.")
            }

            // Here the ContentValues is built inline as the insert argument, and the log runs
            // after the insert returns, whatever its result.
            execSQL("CREATE TABLE IF NOT EXISTS ${METRICS_TABLE} (id TEXT PRIMARY KEY, name TEXT, displayValue TEXT, displayPercentChange TEXT, displayTarget TEXT, color INTEGER, json TEXT)")
            insert(
                METRICS_TABLE,
                null,
                ContentValues().apply {
                    this.put("id", "")
                    this.put("name", "")
                    this.put("displayValue", "")
                    this.put("displayPercentChange", "")
                    this.put("displayTarget", "")
                    this.put("color", 0)
                    this.put("json", "")
                })
            Log.d(TAG,"Metrics table for ${site.name} created.")

            execSQL("CREATE TABLE IF NOT EXISTS \"${REFERENCES_TABLE}\" (id TEXT PRIMARY KEY, squeakId TEXT, path TEXT, type INTEGER)")
            insert(
                REFERENCES_TABLE,
                null,
                ContentValues().apply {
                    this.put("id", "")
                    this.put("squeakId", "")
                    this.put("path", "")
                    this.put("type", 0)
                })
            Log.d(TAG,"References table for ${site.name} created.")

            // Keyword rows have no key or unique constraint, so the same keyword and team pair can
            // be stored more than once.
            execSQL("CREATE TABLE IF NOT EXISTS ${FILTER_KEYWORDS_TABLE} (keyword TEXT, teamId TEXT)")
            insert(
                FILTER_KEYWORDS_TABLE,
                null,
                ContentValues().apply {
                    this.put("keyword", "")
                    this.put("teamId", "")
                })
            Log.d(TAG,"Filter Keywords table for ${site.name} created.")

            // Links a squeakId or metricId to a principalId with an integer flag; with no key on
            // any column, duplicate links are accepted.
            execSQL("CREATE TABLE IF NOT EXISTS ${ACL_TABLE} (squeakId TEXT, metricId TEXT, principalId TEXT, flag INTEGER)")
            insert(
                ACL_TABLE,
                null,
                ContentValues().apply {
                    this.put("squeakId", "")
                    this.put("metricId", "")
                    this.put("principalId", "")
                    this.put("flag", 0)
                })
            Log.d(TAG,"ACL table for ${site.name} created.")

            execSQL("CREATE TABLE IF NOT EXISTS ${ACTIONS_TABLE} (name TEXT, defaultComment TEXT, displayOrder INTEGER, forceComment INTEGER)")
            insert(
                ACTIONS_TABLE,
                null,
                ContentValues().apply {
                    this.put("name", "")
                    this.put("defaultComment", "")
                    this.put("displayOrder", 0)
                    this.put("forceComment", 0)
                })
            Log.d(TAG,"Actions table for ${site.name} created.")

            // A two-column join of squeakId to actionId; as with acl, nothing rejects a repeated
            // pair.
            execSQL("CREATE TABLE IF NOT EXISTS ${SQUEAKS_ACTIONS_TABLE} (squeakId TEXT, actionId TEXT)")
            insert(
                SQUEAKS_ACTIONS_TABLE,
                null,
                ContentValues().apply {
                    this.put("squeakId", "")
                    this.put("actionId", "")
                })
            Log.d(TAG,"Squeaks-Actions table for ${site.name} created.")

            // Comment timestamps are INTEGER while squeak timestamps are TEXT, and SQLite orders
            // every integer before every text value, so the two columns cannot be compared
            // directly in SQL.
            execSQL("CREATE TABLE IF NOT EXISTS ${COMMENTS_TABLE} (id TEXT PRIMARY KEY, squeakId TEXT, originatorId TEXT, body TEXT, timestamp INTEGER, displayTimestamp TEXT)")
            ContentValues().apply {
                this.put("id", "")
                this.put("squeakId", "")
                this.put("originatorId", "")
                this.put("body", "")
                this.put("timestamp", 0)
                this.put("displayTimestamp", "")
                insert(COMMENTS_TABLE, null, this)
                Log.d(TAG,"Comments table for ${site.name} created.")
            }

            execSQL("CREATE TABLE IF NOT EXISTS ${LABELS_TABLE} (squeakId TEXT)")
            ContentValues().apply {
                this.put("squeakId", "")
                insert(LABELS_TABLE, null, this)
            }
        }
    }

    companion object {
        /**
         * Helpers keyed by site id; entries are only added, never removed, so each helper stays
         * cached for the life of the process.
         */
        private var instances = mutableMapOf<String, DatabaseHelperKt>()

        private const val DB_NAME = "squeaks"
        /**
         * Raising this number makes SQLiteOpenHelper run onUpgrade on the next open, which wipes
         * the listed tables; lowering it reaches the default onDowngrade, which throws.
         */
        private const val VERSION = 12
        private const val TAG = "DatabaseHelperKt"

        private const val PRINCIPALS_TABLE = "principals"
        private const val SQUEAKS_TABLE = "squeaks"
        private const val METRICS_TABLE = "metrics"
        private const val REFERENCES_TABLE = "references"
        private const val FILTER_KEYWORDS_TABLE = "filter_keywords"
        private const val ACL_TABLE = "acl"
        private const val ACTIONS_TABLE = "actions"
        private const val SQUEAKS_ACTIONS_TABLE = "squeaks_actions"
        private const val COMMENTS_TABLE = "comments"
        private const val LABELS_TABLE = "labels"

        private const val DASHBOARDS_TABLE = "dashboards"
        private const val WORKFLOWS_TABLE = "workflows"
        private const val TV_CHANNELS_TABLE = "tvchannels"
        private const val TV_CLIENTS_TABLE = "tvclients"
        private const val CALL_FOR_TABLE = "callfors"
        private const val ESCALATIONS_TABLE = "escalations"
        private const val TEAM_ACL_TABLE = "teamacl"

        @Synchronized
        @JvmStatic
        fun getInstance(site: Site, context: Context = APP_CONTEXT): DatabaseHelperKt {
            var instance = instances[site.id]
            if (instance == null) {
                instance = DatabaseHelperKt(context, site)
                instances[site.id] = instance
            }
            return instance
        }
    }

    fun saveMetrics(metrics: List<Metric>) {
        if (isSaving) {
            return
        }
        isSaving = false
    }

    fun getMetrics(): List<Metric> {

        return mutableListOf()
    }

    @Throws(Exception::class)
    fun updateMetric(metric: Metric) {
        // Closes the helper once done
        use {
            try {
            } catch (e: Throwable) {
            }
        }
    }
}
