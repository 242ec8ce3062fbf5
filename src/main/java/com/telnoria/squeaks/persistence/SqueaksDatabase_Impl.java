/*
 * Supplies the concrete SQLite-backed database: it tells Room how to create, drop, check and open
 * twenty tables, lists those tables for change tracking, empties them on request, and hands out
 * one data-access object per table family. Room calls createOpenHelper and
 * createInvalidationTracker during setup. When the returned helper opens the file, its callback
 * runs createAllTables and onCreate for a new file, the migration hooks and onValidateSchema for
 * an upgraded one, and onOpen every time. onOpen stores the live handle in the inherited mDatabase
 * and turns on foreign-key enforcement, which every ON DELETE CASCADE in the schema depends on.
 * The DAO accessors share this instance and its monitor, and each DAO is built at most once.
 */
package com.telnoria.squeaks.persistence;

import android.os.Build;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.telnoria.squeaks.persistence.dao.AclDao;
import com.telnoria.squeaks.persistence.dao.AclDao_Impl;
import com.telnoria.squeaks.persistence.dao.ActionsDao;
import com.telnoria.squeaks.persistence.dao.ActionsDao_Impl;
import com.telnoria.squeaks.persistence.dao.CallForsDao;
import com.telnoria.squeaks.persistence.dao.CallForsDao_Impl;
import com.telnoria.squeaks.persistence.dao.CommentsDao;
import com.telnoria.squeaks.persistence.dao.CommentsDao_Impl;
import com.telnoria.squeaks.persistence.dao.DashboardsDao;
import com.telnoria.squeaks.persistence.dao.DashboardsDao_Impl;
import com.telnoria.squeaks.persistence.dao.EscalationsDao;
import com.telnoria.squeaks.persistence.dao.EscalationsDao_Impl;
import com.telnoria.squeaks.persistence.dao.FilterKeywordsDao;
import com.telnoria.squeaks.persistence.dao.FilterKeywordsDao_Impl;
import com.telnoria.squeaks.persistence.dao.HistoryDao;
import com.telnoria.squeaks.persistence.dao.HistoryDao_Impl;
import com.telnoria.squeaks.persistence.dao.LabelsDao;
import com.telnoria.squeaks.persistence.dao.LabelsDao_Impl;
import com.telnoria.squeaks.persistence.dao.MetricsDao;
import com.telnoria.squeaks.persistence.dao.MetricsDao_Impl;
import com.telnoria.squeaks.persistence.dao.PrincipalsDao;
import com.telnoria.squeaks.persistence.dao.PrincipalsDao_Impl;
import com.telnoria.squeaks.persistence.dao.ReferencesDao;
import com.telnoria.squeaks.persistence.dao.ReferencesDao_Impl;
import com.telnoria.squeaks.persistence.dao.SqueaksActionsDao;
import com.telnoria.squeaks.persistence.dao.SqueaksActionsDao_Impl;
import com.telnoria.squeaks.persistence.dao.SqueaksDao;
import com.telnoria.squeaks.persistence.dao.SqueaksDao_Impl;
import com.telnoria.squeaks.persistence.dao.TeamAclDao;
import com.telnoria.squeaks.persistence.dao.TeamAclDao_Impl;
import com.telnoria.squeaks.persistence.dao.TeamFilterDao;
import com.telnoria.squeaks.persistence.dao.TeamFilterDao_Impl;
import com.telnoria.squeaks.persistence.dao.TeamNameDao;
import com.telnoria.squeaks.persistence.dao.TeamNameDao_Impl;
import com.telnoria.squeaks.persistence.dao.TvChannelsDao;
import com.telnoria.squeaks.persistence.dao.TvChannelsDao_Impl;
import com.telnoria.squeaks.persistence.dao.TvClientsDao;
import com.telnoria.squeaks.persistence.dao.TvClientsDao_Impl;
import com.telnoria.squeaks.persistence.dao.WorkflowsDao;
import com.telnoria.squeaks.persistence.dao.WorkflowsDao_Impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Subclass of SqueaksDatabase whose overrides supply the open helper, the invalidation tracker,
 * the table wipe and twenty DAO accessors. The unchecked-warning suppression applies to the whole
 * class.
 */
@SuppressWarnings("unchecked")
public final class SqueaksDatabase_Impl extends SqueaksDatabase {
  /**
   * Each DAO field stays null until its accessor first runs, and is then written once under the
   * instance lock. volatile lets other threads see the finished object through the accessor's
   * unlocked fast-path read. All twenty DAO fields below follow this same rule.
   */
  private volatile AclDao _aclDao;

  private volatile ActionsDao _actionsDao;

  private volatile CallForsDao _callForsDao;

  private volatile CommentsDao _commentsDao;

  private volatile DashboardsDao _dashboardsDao;

  private volatile EscalationsDao _escalationsDao;

  private volatile FilterKeywordsDao _filterKeywordsDao;

  private volatile HistoryDao _historyDao;

  private volatile LabelsDao _labelsDao;

  private volatile MetricsDao _metricsDao;

  private volatile PrincipalsDao _principalsDao;

  private volatile ReferencesDao _referencesDao;

  private volatile SqueaksActionsDao _squeaksActionsDao;

  private volatile SqueaksDao _squeaksDao;

  private volatile TeamAclDao _teamAclDao;

  private volatile TeamFilterDao _teamFilterDao;

  private volatile TeamNameDao _teamNameDao;

  private volatile TvChannelsDao _tvChannelsDao;

  private volatile TvClientsDao _tvClientsDao;

  private volatile WorkflowsDao _workflowsDao;

  /**
   * Nothing is opened here. The method only assembles a helper whose callback runs later, the
   * first time the helper is asked for a readable or writable database.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is the schema version. A file stored at a different version goes
    // through Room's migration path instead of createAllTables. The two hash strings that close
    // this constructor call are the identity hash and a legacy hash. RoomOpenHelper compares them
    // with the value kept in room_master_table to detect a schema that no longer matches the code.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs only for a brand-new database file. Several tables name parents that are created
      // later in this method, for example acl names squeaks, metrics and principals. SQLite
      // accepts this because foreign keys are resolved when rows change, not when the table is
      // created.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The INTEGER PRIMARY KEY column index aliases the rowid, so inserting NULL there makes
        // SQLite assign the next value. squeakID and metricID are nullable, and a NULL foreign-key
        // column is not checked, so a row can hang off a squeak, a metric, or neither. Deleting
        // the referenced squeak, metric or principal deletes the row, but only while foreign_keys
        // is on.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `acl` (`index` INTEGER PRIMARY KEY AUTOINCREMENT, `squeakID` TEXT, `metricID` TEXT, `principalID` TEXT NOT NULL, `flag` INTEGER NOT NULL, FOREIGN KEY(`squeakID`) REFERENCES `squeaks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`metricID`) REFERENCES `metrics`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`principalID`) REFERENCES `principals`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // name is the primary key and the target of squeaks_actions.actionName. Deleting an action
        // therefore also deletes every squeak link to it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `actions` (`name` TEXT NOT NULL, `defaultComment` TEXT NOT NULL, `displayOrder` INTEGER NOT NULL, `icon` TEXT NOT NULL, `forceComment` INTEGER NOT NULL, PRIMARY KEY(`name`))");
        // Standalone table keyed by a text id with no foreign keys in either direction.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `callfors` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // A comment row is removed when either its squeak or its originating principal is deleted.
        // Unlike squeaks, its timestamp column is TEXT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `comments` (`id` TEXT NOT NULL, `squeakID` TEXT NOT NULL, `originatorID` TEXT NOT NULL, `body` TEXT NOT NULL, `timestamp` TEXT NOT NULL, `displayTimestamp` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`squeakID`) REFERENCES `squeaks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`originatorID`) REFERENCES `principals`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // isMember holds a boolean as INTEGER, and json is required here, unlike the nullable json
        // columns in metrics and squeaks.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `dashboards` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `isMember` INTEGER NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Each escalation must point at an existing workflow, and deleting that workflow deletes
        // its escalations.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `escalations` (`id` TEXT NOT NULL, `workflowId` TEXT NOT NULL, `name` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`workflowId`) REFERENCES `workflows`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Here the id is NOT NULL AUTOINCREMENT, so SQLite never reuses an id from a deleted row.
        // team_filter.filterID holds plain integers with no foreign key to this table, so deleting
        // a keyword leaves team_filter rows untouched.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `filter_keywords` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `keyword` TEXT NOT NULL)");
        // History rows cascade away with their squeak. initiatorID carries no foreign key, so the
        // database does not require it to name an existing principal.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `history` (`index` INTEGER PRIMARY KEY AUTOINCREMENT, `squeakID` TEXT NOT NULL, `initiatorID` TEXT NOT NULL, `change` TEXT NOT NULL, `timestamp` TEXT NOT NULL, FOREIGN KEY(`squeakID`) REFERENCES `squeaks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Each label belongs to exactly one squeak and stores its colours as text. Labels are
        // deleted with that squeak.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `labels` (`index` INTEGER PRIMARY KEY AUTOINCREMENT, `squeakID` TEXT NOT NULL, `text` TEXT NOT NULL, `textColor` TEXT NOT NULL, `backgroundColor` TEXT NOT NULL, FOREIGN KEY(`squeakID`) REFERENCES `squeaks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // color is an INTEGER and json is the only nullable column. acl and teamacl rows cascade
        // from a metric's id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `metrics` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `displayValue` TEXT NOT NULL, `displayPercentChange` TEXT NOT NULL, `displayDeltaChange` TEXT NOT NULL, `displayTarget` TEXT NOT NULL, `color` INTEGER NOT NULL, `json` TEXT, PRIMARY KEY(`id`))");
        // principals is the root of the cascade graph, and SQLite cascades recursively. Deleting
        // one principal deletes its squeaks, comments, acl and teamacl rows. Deleting those
        // squeaks in turn deletes their history, labels, references, squeaks_actions, acl and
        // teamacl rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `principals` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `friendlyName` TEXT NOT NULL, `profileImgPath` TEXT NOT NULL, `type` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        // The table name is the SQL keyword REFERENCES, so the backticks around it are required
        // wherever it appears. messageID is the column that points at squeaks.id.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `references` (`id` TEXT NOT NULL, `messageID` TEXT NOT NULL, `path` TEXT NOT NULL, `state` TEXT NOT NULL, `type` TEXT NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`messageID`) REFERENCES `squeaks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The two-column primary key allows each action to be attached to a given squeak at most
        // once, so a second identical pair violates the key. Deleting either the squeak or the
        // action deletes the link.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `squeaks_actions` (`squeakID` TEXT NOT NULL, `actionName` TEXT NOT NULL, PRIMARY KEY(`squeakID`, `actionName`), FOREIGN KEY(`squeakID`) REFERENCES `squeaks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`actionName`) REFERENCES `actions`(`name`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // timestamp is INTEGER here but TEXT in comments and history. json is the one nullable
        // column, and every other column, including the boolean flags stored as INTEGER, is
        // required. Each squeak must name an existing principal as originator.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `squeaks` (`id` TEXT NOT NULL, `originatorID` TEXT NOT NULL, `body` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `displayTimestamp` TEXT NOT NULL, `title` TEXT NOT NULL, `workflowStatus` TEXT NOT NULL, `isPinned` INTEGER NOT NULL, `isEdited` INTEGER NOT NULL, `isEscalated` INTEGER NOT NULL, `commentsAllowed` INTEGER NOT NULL, `json` TEXT, `type` INTEGER NOT NULL, `insertTime` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`originatorID`) REFERENCES `principals`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // Same columns, nullability and three cascading foreign keys as acl, kept in a separate
        // table with its own autoincrement sequence.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `teamacl` (`index` INTEGER PRIMARY KEY AUTOINCREMENT, `squeakID` TEXT, `metricID` TEXT, `principalID` TEXT NOT NULL, `flag` INTEGER NOT NULL, FOREIGN KEY(`squeakID`) REFERENCES `squeaks`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`metricID`) REFERENCES `metrics`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`principalID`) REFERENCES `principals`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // teamID and filterID are plain integers with no foreign keys, so the database enforces no
        // link to team_names or filter_keywords.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `team_filter` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `teamID` INTEGER NOT NULL, `filterID` INTEGER NOT NULL)");
        // Team names get an autoincrement integer id. No other table declares a foreign key to it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `team_names` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `team` TEXT NOT NULL)");
        // Text-keyed table with no relationships. json is required.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tvchannels` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Same shape as tvchannels: text id, required name, description and json, and no foreign
        // keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tvclients` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, `json` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // Parent of escalations. Deleting a workflow removes its escalations through the cascade.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `workflows` (`id` TEXT NOT NULL, `name` TEXT NOT NULL, `description` TEXT NOT NULL, PRIMARY KEY(`id`))");
        // room_master_table is Room's own bookkeeping table and is not listed in the invalidation
        // tracker or in clearAllTables.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed row id 42 together with INSERT OR REPLACE keeps exactly one hash row, even if
        // this runs twice. The string written here must equal the first hash given to
        // RoomOpenHelper, otherwise Room refuses to open the file as unverifiable.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9dbbbe60d6c374c1d8c7333668eda036')");
      }

      // Called by Room when it discards the schema instead of migrating it. Every table is dropped
      // with IF EXISTS, so a partly built file does not make this fail. Registered callbacks are
      // told only after all twenty drops have run.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `acl`");
        _db.execSQL("DROP TABLE IF EXISTS `actions`");
        _db.execSQL("DROP TABLE IF EXISTS `callfors`");
        _db.execSQL("DROP TABLE IF EXISTS `comments`");
        _db.execSQL("DROP TABLE IF EXISTS `dashboards`");
        _db.execSQL("DROP TABLE IF EXISTS `escalations`");
        _db.execSQL("DROP TABLE IF EXISTS `filter_keywords`");
        _db.execSQL("DROP TABLE IF EXISTS `history`");
        _db.execSQL("DROP TABLE IF EXISTS `labels`");
        _db.execSQL("DROP TABLE IF EXISTS `metrics`");
        _db.execSQL("DROP TABLE IF EXISTS `principals`");
        _db.execSQL("DROP TABLE IF EXISTS `references`");
        _db.execSQL("DROP TABLE IF EXISTS `squeaks_actions`");
        _db.execSQL("DROP TABLE IF EXISTS `squeaks`");
        _db.execSQL("DROP TABLE IF EXISTS `teamacl`");
        _db.execSQL("DROP TABLE IF EXISTS `team_filter`");
        _db.execSQL("DROP TABLE IF EXISTS `team_names`");
        _db.execSQL("DROP TABLE IF EXISTS `tvchannels`");
        _db.execSQL("DROP TABLE IF EXISTS `tvclients`");
        _db.execSQL("DROP TABLE IF EXISTS `workflows`");
        // mCallbacks is the inherited callback list and can be null, so each loop in this delegate
        // is guarded. Callbacks are invoked in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Follows createAllTables on a brand-new file and only forwards the event. It does not run
      // for an existing file, so one-time seeding done in a callback's onCreate happens once per
      // file.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after creation or migration. The inherited mDatabase is assigned
      // first, so superclass methods have a handle before any callback runs.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        mDatabase = _db;
        // SQLite keeps foreign_keys off by default and stores the setting per connection, so it
        // must be set on each open. Without it none of the CASCADE clauses fire, and rows in acl,
        // comments, history and the others would outlive their parents.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Prepares the change-tracking state for this connection before callbacks run, so queries
        // issued from onOpen callbacks are already tracked.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Before any migration step runs, DBUtil removes the triggers Room uses to keep
      // full-text-search tables in sync, so those steps do not fire them.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Left empty: nothing is restored or checked here once migrations finish, apart from the
      // schema validation Room runs separately.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Checks the live file against the expected schema, one table at a time in a fixed order.
      // For each table it builds the expected TableInfo from columns, foreign keys and indices,
      // reads the actual one, and compares the two. The first mismatch returns a failed result
      // naming the table and its entity class, and later tables are not examined. RoomOpenHelper
      // turns a failed result into an exception, so the file is never used with a drifted schema.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map is keyed by column name, so the order in which columns are added has no effect.
        // Only the pk position number carries order.
        final HashMap<String, TableInfo.Column> _columnsAcl = new HashMap<String, TableInfo.Column>(5);
        // Column arguments are name, declared type, notNull, primary-key position (0 for none),
        // default value and origin. index counts as nullable with pk position 1 because its DDL
        // has no NOT NULL, unlike filter_keywords.id.
        _columnsAcl.put("index", new TableInfo.Column("index", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcl.put("squeakID", new TableInfo.Column("squeakID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcl.put("metricID", new TableInfo.Column("metricID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcl.put("principalID", new TableInfo.Column("principalID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsAcl.put("flag", new TableInfo.Column("flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // ForeignKey arguments are referenced table, ON DELETE action, ON UPDATE action, local
        // columns and referenced columns, so CASCADE then NO ACTION mirrors the DDL clauses.
        final HashSet<TableInfo.ForeignKey> _foreignKeysAcl = new HashSet<TableInfo.ForeignKey>(3);
        _foreignKeysAcl.add(new TableInfo.ForeignKey("squeaks", "CASCADE", "NO ACTION",Arrays.asList("squeakID"), Arrays.asList("id")));
        _foreignKeysAcl.add(new TableInfo.ForeignKey("metrics", "CASCADE", "NO ACTION",Arrays.asList("metricID"), Arrays.asList("id")));
        _foreignKeysAcl.add(new TableInfo.ForeignKey("principals", "CASCADE", "NO ACTION",Arrays.asList("principalID"), Arrays.asList("id")));
        // No table in this schema declares an index, so each expected index set is empty.
        final HashSet<TableInfo.Index> _indicesAcl = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAcl = new TableInfo("acl", _columnsAcl, _foreignKeysAcl, _indicesAcl);
        final TableInfo _existingAcl = TableInfo.read(_db, "acl");
        // The failure message puts the expected and the found descriptions side by side, which is
        // the quickest way to spot which column or key differs.
        if (! _infoAcl.equals(_existingAcl)) {
          return new RoomOpenHelper.ValidationResult(false, "acl(com.telnoria.squeaks.persistence.entity.AclEntity).\n"
                  + " Expected:\n" + _infoAcl + "\n"
                  + " Found:\n" + _existingAcl);
        }
        // actions: all five columns are required and name is the sole primary key at position 1.
        final HashMap<String, TableInfo.Column> _columnsActions = new HashMap<String, TableInfo.Column>(5);
        _columnsActions.put("name", new TableInfo.Column("name", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("defaultComment", new TableInfo.Column("defaultComment", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("displayOrder", new TableInfo.Column("displayOrder", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("icon", new TableInfo.Column("icon", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsActions.put("forceComment", new TableInfo.Column("forceComment", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysActions = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesActions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoActions = new TableInfo("actions", _columnsActions, _foreignKeysActions, _indicesActions);
        final TableInfo _existingActions = TableInfo.read(_db, "actions");
        if (! _infoActions.equals(_existingActions)) {
          return new RoomOpenHelper.ValidationResult(false, "actions(com.telnoria.squeaks.persistence.entity.ActionEntity).\n"
                  + " Expected:\n" + _infoActions + "\n"
                  + " Found:\n" + _existingActions);
        }
        // callfors: the simplest table, with two required text columns.
        final HashMap<String, TableInfo.Column> _columnsCallfors = new HashMap<String, TableInfo.Column>(2);
        _columnsCallfors.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsCallfors.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCallfors = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCallfors = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCallfors = new TableInfo("callfors", _columnsCallfors, _foreignKeysCallfors, _indicesCallfors);
        final TableInfo _existingCallfors = TableInfo.read(_db, "callfors");
        if (! _infoCallfors.equals(_existingCallfors)) {
          return new RoomOpenHelper.ValidationResult(false, "callfors(com.telnoria.squeaks.persistence.entity.CallForEntity).\n"
                  + " Expected:\n" + _infoCallfors + "\n"
                  + " Found:\n" + _existingCallfors);
        }
        // comments: two foreign keys, to squeaks through squeakID and to principals through
        // originatorID.
        final HashMap<String, TableInfo.Column> _columnsComments = new HashMap<String, TableInfo.Column>(6);
        _columnsComments.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComments.put("squeakID", new TableInfo.Column("squeakID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComments.put("originatorID", new TableInfo.Column("originatorID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComments.put("body", new TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // comments.timestamp is declared TEXT, so validation would fail if the entity ever mapped
        // it to an INTEGER column the way squeaks.timestamp is mapped.
        _columnsComments.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsComments.put("displayTimestamp", new TableInfo.Column("displayTimestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysComments = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysComments.add(new TableInfo.ForeignKey("squeaks", "CASCADE", "NO ACTION",Arrays.asList("squeakID"), Arrays.asList("id")));
        _foreignKeysComments.add(new TableInfo.ForeignKey("principals", "CASCADE", "NO ACTION",Arrays.asList("originatorID"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesComments = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoComments = new TableInfo("comments", _columnsComments, _foreignKeysComments, _indicesComments);
        final TableInfo _existingComments = TableInfo.read(_db, "comments");
        if (! _infoComments.equals(_existingComments)) {
          return new RoomOpenHelper.ValidationResult(false, "comments(com.telnoria.squeaks.persistence.entity.CommentDetailEntity).\n"
                  + " Expected:\n" + _infoComments + "\n"
                  + " Found:\n" + _existingComments);
        }
        // dashboards has no foreign keys, so both the key and index sets stay empty.
        final HashMap<String, TableInfo.Column> _columnsDashboards = new HashMap<String, TableInfo.Column>(4);
        _columnsDashboards.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDashboards.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDashboards.put("isMember", new TableInfo.Column("isMember", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDashboards.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDashboards = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDashboards = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDashboards = new TableInfo("dashboards", _columnsDashboards, _foreignKeysDashboards, _indicesDashboards);
        final TableInfo _existingDashboards = TableInfo.read(_db, "dashboards");
        if (! _infoDashboards.equals(_existingDashboards)) {
          return new RoomOpenHelper.ValidationResult(false, "dashboards(com.telnoria.squeaks.persistence.entity.DashboardEntity).\n"
                  + " Expected:\n" + _infoDashboards + "\n"
                  + " Found:\n" + _existingDashboards);
        }
        // escalations has one foreign key, workflowId to workflows.id, matching its DDL.
        final HashMap<String, TableInfo.Column> _columnsEscalations = new HashMap<String, TableInfo.Column>(3);
        _columnsEscalations.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEscalations.put("workflowId", new TableInfo.Column("workflowId", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsEscalations.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEscalations = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysEscalations.add(new TableInfo.ForeignKey("workflows", "CASCADE", "NO ACTION",Arrays.asList("workflowId"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesEscalations = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEscalations = new TableInfo("escalations", _columnsEscalations, _foreignKeysEscalations, _indicesEscalations);
        final TableInfo _existingEscalations = TableInfo.read(_db, "escalations");
        if (! _infoEscalations.equals(_existingEscalations)) {
          return new RoomOpenHelper.ValidationResult(false, "escalations(com.telnoria.squeaks.persistence.entity.EscalationEntity).\n"
                  + " Expected:\n" + _infoEscalations + "\n"
                  + " Found:\n" + _existingEscalations);
        }
        // filter_keywords.id is notNull true here, the counterpart of the NOT NULL in its DDL.
        final HashMap<String, TableInfo.Column> _columnsFilterKeywords = new HashMap<String, TableInfo.Column>(2);
        _columnsFilterKeywords.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsFilterKeywords.put("keyword", new TableInfo.Column("keyword", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysFilterKeywords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesFilterKeywords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoFilterKeywords = new TableInfo("filter_keywords", _columnsFilterKeywords, _foreignKeysFilterKeywords, _indicesFilterKeywords);
        final TableInfo _existingFilterKeywords = TableInfo.read(_db, "filter_keywords");
        if (! _infoFilterKeywords.equals(_existingFilterKeywords)) {
          return new RoomOpenHelper.ValidationResult(false, "filter_keywords(com.telnoria.squeaks.persistence.entity.FilterKeywordEntity).\n"
                  + " Expected:\n" + _infoFilterKeywords + "\n"
                  + " Found:\n" + _existingFilterKeywords);
        }
        // history: index is nullable at pk position 1, the same as acl, labels and teamacl.
        final HashMap<String, TableInfo.Column> _columnsHistory = new HashMap<String, TableInfo.Column>(5);
        _columnsHistory.put("index", new TableInfo.Column("index", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("squeakID", new TableInfo.Column("squeakID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("initiatorID", new TableInfo.Column("initiatorID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("change", new TableInfo.Column("change", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsHistory.put("timestamp", new TableInfo.Column("timestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHistory = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysHistory.add(new TableInfo.ForeignKey("squeaks", "CASCADE", "NO ACTION",Arrays.asList("squeakID"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHistory = new TableInfo("history", _columnsHistory, _foreignKeysHistory, _indicesHistory);
        final TableInfo _existingHistory = TableInfo.read(_db, "history");
        if (! _infoHistory.equals(_existingHistory)) {
          return new RoomOpenHelper.ValidationResult(false, "history(com.telnoria.squeaks.persistence.entity.HistoryEntity).\n"
                  + " Expected:\n" + _infoHistory + "\n"
                  + " Found:\n" + _existingHistory);
        }
        // labels: four required columns plus the autoincrement index.
        final HashMap<String, TableInfo.Column> _columnsLabels = new HashMap<String, TableInfo.Column>(5);
        _columnsLabels.put("index", new TableInfo.Column("index", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabels.put("squeakID", new TableInfo.Column("squeakID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabels.put("text", new TableInfo.Column("text", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabels.put("textColor", new TableInfo.Column("textColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsLabels.put("backgroundColor", new TableInfo.Column("backgroundColor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysLabels = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysLabels.add(new TableInfo.ForeignKey("squeaks", "CASCADE", "NO ACTION",Arrays.asList("squeakID"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesLabels = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLabels = new TableInfo("labels", _columnsLabels, _foreignKeysLabels, _indicesLabels);
        final TableInfo _existingLabels = TableInfo.read(_db, "labels");
        if (! _infoLabels.equals(_existingLabels)) {
          return new RoomOpenHelper.ValidationResult(false, "labels(com.telnoria.squeaks.persistence.entity.LabelEntity).\n"
                  + " Expected:\n" + _infoLabels + "\n"
                  + " Found:\n" + _existingLabels);
        }
        // metrics: eight columns, and json on the last one is the only one marked nullable.
        final HashMap<String, TableInfo.Column> _columnsMetrics = new HashMap<String, TableInfo.Column>(8);
        _columnsMetrics.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetrics.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetrics.put("displayValue", new TableInfo.Column("displayValue", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetrics.put("displayPercentChange", new TableInfo.Column("displayPercentChange", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetrics.put("displayDeltaChange", new TableInfo.Column("displayDeltaChange", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetrics.put("displayTarget", new TableInfo.Column("displayTarget", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetrics.put("color", new TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsMetrics.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMetrics = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMetrics = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMetrics = new TableInfo("metrics", _columnsMetrics, _foreignKeysMetrics, _indicesMetrics);
        final TableInfo _existingMetrics = TableInfo.read(_db, "metrics");
        if (! _infoMetrics.equals(_existingMetrics)) {
          return new RoomOpenHelper.ValidationResult(false, "metrics(com.telnoria.squeaks.persistence.entity.MetricEntity).\n"
                  + " Expected:\n" + _infoMetrics + "\n"
                  + " Found:\n" + _existingMetrics);
        }
        // principals has no foreign keys of its own even though five tables point at it.
        final HashMap<String, TableInfo.Column> _columnsPrincipals = new HashMap<String, TableInfo.Column>(5);
        _columnsPrincipals.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrincipals.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrincipals.put("friendlyName", new TableInfo.Column("friendlyName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrincipals.put("profileImgPath", new TableInfo.Column("profileImgPath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsPrincipals.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysPrincipals = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesPrincipals = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoPrincipals = new TableInfo("principals", _columnsPrincipals, _foreignKeysPrincipals, _indicesPrincipals);
        final TableInfo _existingPrincipals = TableInfo.read(_db, "principals");
        if (! _infoPrincipals.equals(_existingPrincipals)) {
          return new RoomOpenHelper.ValidationResult(false, "principals(com.telnoria.squeaks.persistence.entity.PrincipalEntity).\n"
                  + " Expected:\n" + _infoPrincipals + "\n"
                  + " Found:\n" + _existingPrincipals);
        }
        // references: the single foreign key uses messageID as its local column and squeaks.id as
        // its target.
        final HashMap<String, TableInfo.Column> _columnsReferences = new HashMap<String, TableInfo.Column>(5);
        _columnsReferences.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferences.put("messageID", new TableInfo.Column("messageID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferences.put("path", new TableInfo.Column("path", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferences.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsReferences.put("type", new TableInfo.Column("type", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysReferences = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysReferences.add(new TableInfo.ForeignKey("squeaks", "CASCADE", "NO ACTION",Arrays.asList("messageID"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesReferences = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoReferences = new TableInfo("references", _columnsReferences, _foreignKeysReferences, _indicesReferences);
        final TableInfo _existingReferences = TableInfo.read(_db, "references");
        if (! _infoReferences.equals(_existingReferences)) {
          return new RoomOpenHelper.ValidationResult(false, "references(com.telnoria.squeaks.persistence.entity.ReferenceEntity).\n"
                  + " Expected:\n" + _infoReferences + "\n"
                  + " Found:\n" + _existingReferences);
        }
        // Composite key example: squeakID is at pk position 1 and actionName at position 2,
        // matching PRIMARY KEY(`squeakID`, `actionName`). Swapping their order in the DDL alone
        // would make this check fail.
        final HashMap<String, TableInfo.Column> _columnsSqueaksActions = new HashMap<String, TableInfo.Column>(2);
        _columnsSqueaksActions.put("squeakID", new TableInfo.Column("squeakID", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSqueaksActions.put("actionName", new TableInfo.Column("actionName", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSqueaksActions = new HashSet<TableInfo.ForeignKey>(2);
        _foreignKeysSqueaksActions.add(new TableInfo.ForeignKey("squeaks", "CASCADE", "NO ACTION",Arrays.asList("squeakID"), Arrays.asList("id")));
        // The referenced column here is actions.name, not an id column, because name is the
        // primary key of actions.
        _foreignKeysSqueaksActions.add(new TableInfo.ForeignKey("actions", "CASCADE", "NO ACTION",Arrays.asList("actionName"), Arrays.asList("name")));
        final HashSet<TableInfo.Index> _indicesSqueaksActions = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSqueaksActions = new TableInfo("squeaks_actions", _columnsSqueaksActions, _foreignKeysSqueaksActions, _indicesSqueaksActions);
        final TableInfo _existingSqueaksActions = TableInfo.read(_db, "squeaks_actions");
        if (! _infoSqueaksActions.equals(_existingSqueaksActions)) {
          return new RoomOpenHelper.ValidationResult(false, "squeaks_actions(com.telnoria.squeaks.persistence.entity.SqueakActionEntity).\n"
                  + " Expected:\n" + _infoSqueaksActions + "\n"
                  + " Found:\n" + _existingSqueaksActions);
        }
        // squeaks has fourteen columns, the widest table, and the initial capacity passed to the
        // map matches that count.
        final HashMap<String, TableInfo.Column> _columnsSqueaks = new HashMap<String, TableInfo.Column>(14);
        _columnsSqueaks.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSqueaks.put("originatorID", new TableInfo.Column("originatorID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSqueaks.put("body", new TableInfo.Column("body", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // Declared INTEGER, unlike the TEXT timestamps in comments and history.
        _columnsSqueaks.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSqueaks.put("displayTimestamp", new TableInfo.Column("displayTimestamp", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSqueaks.put("title", new TableInfo.Column("title", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSqueaks.put("workflowStatus", new TableInfo.Column("workflowStatus", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSqueaks.put("isPinned", new TableInfo.Column("isPinned", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSqueaks.put("isEdited", new TableInfo.Column("isEdited", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSqueaks.put("isEscalated", new TableInfo.Column("isEscalated", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSqueaks.put("commentsAllowed", new TableInfo.Column("commentsAllowed", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // json is nullable here as in metrics, while dashboards, tvchannels and tvclients require
        // it.
        _columnsSqueaks.put("json", new TableInfo.Column("json", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSqueaks.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSqueaks.put("insertTime", new TableInfo.Column("insertTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSqueaks = new HashSet<TableInfo.ForeignKey>(1);
        _foreignKeysSqueaks.add(new TableInfo.ForeignKey("principals", "CASCADE", "NO ACTION",Arrays.asList("originatorID"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesSqueaks = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSqueaks = new TableInfo("squeaks", _columnsSqueaks, _foreignKeysSqueaks, _indicesSqueaks);
        final TableInfo _existingSqueaks = TableInfo.read(_db, "squeaks");
        if (! _infoSqueaks.equals(_existingSqueaks)) {
          return new RoomOpenHelper.ValidationResult(false, "squeaks(com.telnoria.squeaks.persistence.entity.SqueakDetailEntity).\n"
                  + " Expected:\n" + _infoSqueaks + "\n"
                  + " Found:\n" + _existingSqueaks);
        }
        // teamacl is validated with the same column and key set as acl, under its own table name.
        final HashMap<String, TableInfo.Column> _columnsTeamAcl = new HashMap<String, TableInfo.Column>(5);
        _columnsTeamAcl.put("index", new TableInfo.Column("index", "INTEGER", false, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeamAcl.put("squeakID", new TableInfo.Column("squeakID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeamAcl.put("metricID", new TableInfo.Column("metricID", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeamAcl.put("principalID", new TableInfo.Column("principalID", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeamAcl.put("flag", new TableInfo.Column("flag", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeamAcl = new HashSet<TableInfo.ForeignKey>(3);
        _foreignKeysTeamAcl.add(new TableInfo.ForeignKey("squeaks", "CASCADE", "NO ACTION",Arrays.asList("squeakID"), Arrays.asList("id")));
        _foreignKeysTeamAcl.add(new TableInfo.ForeignKey("metrics", "CASCADE", "NO ACTION",Arrays.asList("metricID"), Arrays.asList("id")));
        _foreignKeysTeamAcl.add(new TableInfo.ForeignKey("principals", "CASCADE", "NO ACTION",Arrays.asList("principalID"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTeamAcl = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTeamAcl = new TableInfo("teamacl", _columnsTeamAcl, _foreignKeysTeamAcl, _indicesTeamAcl);
        final TableInfo _existingTeamAcl = TableInfo.read(_db, "teamacl");
        if (! _infoTeamAcl.equals(_existingTeamAcl)) {
          return new RoomOpenHelper.ValidationResult(false, "teamacl(com.telnoria.squeaks.persistence.entity.TeamAclEntity).\n"
                  + " Expected:\n" + _infoTeamAcl + "\n"
                  + " Found:\n" + _existingTeamAcl);
        }
        // team_filter: three required integers, and only id is part of the primary key.
        final HashMap<String, TableInfo.Column> _columnsTeamFilter = new HashMap<String, TableInfo.Column>(3);
        _columnsTeamFilter.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeamFilter.put("teamID", new TableInfo.Column("teamID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeamFilter.put("filterID", new TableInfo.Column("filterID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeamFilter = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTeamFilter = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTeamFilter = new TableInfo("team_filter", _columnsTeamFilter, _foreignKeysTeamFilter, _indicesTeamFilter);
        final TableInfo _existingTeamFilter = TableInfo.read(_db, "team_filter");
        if (! _infoTeamFilter.equals(_existingTeamFilter)) {
          return new RoomOpenHelper.ValidationResult(false, "team_filter(com.telnoria.squeaks.persistence.entity.TeamFilterEntity).\n"
                  + " Expected:\n" + _infoTeamFilter + "\n"
                  + " Found:\n" + _existingTeamFilter);
        }
        // team_names: required autoincrement id plus one required text column.
        final HashMap<String, TableInfo.Column> _columnsTeamNames = new HashMap<String, TableInfo.Column>(2);
        _columnsTeamNames.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTeamNames.put("team", new TableInfo.Column("team", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTeamNames = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTeamNames = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTeamNames = new TableInfo("team_names", _columnsTeamNames, _foreignKeysTeamNames, _indicesTeamNames);
        final TableInfo _existingTeamNames = TableInfo.read(_db, "team_names");
        if (! _infoTeamNames.equals(_existingTeamNames)) {
          return new RoomOpenHelper.ValidationResult(false, "team_names(com.telnoria.squeaks.persistence.entity.TeamNameEntity).\n"
                  + " Expected:\n" + _infoTeamNames + "\n"
                  + " Found:\n" + _existingTeamNames);
        }
        // tvchannels and tvclients have identical expected shapes and differ only in table name
        // and entity class.
        final HashMap<String, TableInfo.Column> _columnsTvchannels = new HashMap<String, TableInfo.Column>(4);
        _columnsTvchannels.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTvchannels.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTvchannels.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTvchannels.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTvchannels = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTvchannels = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTvchannels = new TableInfo("tvchannels", _columnsTvchannels, _foreignKeysTvchannels, _indicesTvchannels);
        final TableInfo _existingTvchannels = TableInfo.read(_db, "tvchannels");
        if (! _infoTvchannels.equals(_existingTvchannels)) {
          return new RoomOpenHelper.ValidationResult(false, "tvchannels(com.telnoria.squeaks.persistence.entity.TvChannelEntity).\n"
                  + " Expected:\n" + _infoTvchannels + "\n"
                  + " Found:\n" + _existingTvchannels);
        }
        final HashMap<String, TableInfo.Column> _columnsTvclients = new HashMap<String, TableInfo.Column>(4);
        _columnsTvclients.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTvclients.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTvclients.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTvclients.put("json", new TableInfo.Column("json", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTvclients = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTvclients = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTvclients = new TableInfo("tvclients", _columnsTvclients, _foreignKeysTvclients, _indicesTvclients);
        final TableInfo _existingTvclients = TableInfo.read(_db, "tvclients");
        if (! _infoTvclients.equals(_existingTvclients)) {
          return new RoomOpenHelper.ValidationResult(false, "tvclients(com.telnoria.squeaks.persistence.entity.TvClientEntity).\n"
                  + " Expected:\n" + _infoTvclients + "\n"
                  + " Found:\n" + _existingTvclients);
        }
        // workflows is the last table checked, and a match here is the final gate before success.
        final HashMap<String, TableInfo.Column> _columnsWorkflows = new HashMap<String, TableInfo.Column>(3);
        _columnsWorkflows.put("id", new TableInfo.Column("id", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflows.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsWorkflows.put("description", new TableInfo.Column("description", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysWorkflows = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesWorkflows = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoWorkflows = new TableInfo("workflows", _columnsWorkflows, _foreignKeysWorkflows, _indicesWorkflows);
        final TableInfo _existingWorkflows = TableInfo.read(_db, "workflows");
        if (! _infoWorkflows.equals(_existingWorkflows)) {
          return new RoomOpenHelper.ValidationResult(false, "workflows(com.telnoria.squeaks.persistence.entity.WorkflowEntity).\n"
                  + " Expected:\n" + _infoWorkflows + "\n"
                  + " Found:\n" + _existingWorkflows);
        }
        // Reached only when all twenty tables have matched. A null message is passed because there
        // is nothing to report.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "9dbbbe60d6c374c1d8c7333668eda036", "935df77d1b72ac00bc7c530205514b04");
    // An empty or null name in configuration makes the helper use an in-memory database instead of
    // a file, following SupportSQLiteOpenHelper's convention.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // Whichever factory the builder configured creates the helper, so this class does not fix the
    // SQLite implementation it runs on.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the tables whose writes notify observers of queries. A table missing from this list
   * would change without any observer hearing of it.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No full-text-search shadow tables and no views exist in this schema, so both maps are empty.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The names must match the SQL table names exactly, for example squeaks_actions and
    // team_filter rather than entity or DAO names.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "acl","actions","callfors","comments","dashboards","escalations","filter_keywords","history","labels","metrics","principals","references","squeaks_actions","squeaks","teamacl","team_filter","team_names","tvchannels","tvclients","workflows");
  }

  /**
   * Empties every table while keeping the schema and the room_master_table hash row. This wipe
   * runs in one transaction, so it either removes all rows or, if any delete fails, rolls back and
   * leaves all rows in place.
   */
  @Override
  public void clearAllTables() {
    // Throws if called from the main thread, because the deletes, checkpoint and VACUUM below
    // block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // defer_foreign_keys is used from API level 21 (LOLLIPOP) on. On older devices foreign-key
    // enforcement is switched off entirely for the duration instead.
    final boolean _supportsDeferForeignKeys = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    try {
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      super.beginTransaction();
      // defer_foreign_keys is set after the transaction starts because SQLite resets it at every
      // commit or rollback. Once set, constraint checks wait until commit, when every table is
      // empty.
      if (_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      // Because checks are deferred or disabled, the order of these deletes cannot raise a
      // foreign-key violation. For example, deleting principals before squeaks is allowed.
      // Cascades may have already emptied a child table by the time its own DELETE runs, which is
      // harmless.
      _db.execSQL("DELETE FROM `acl`");
      _db.execSQL("DELETE FROM `actions`");
      _db.execSQL("DELETE FROM `callfors`");
      _db.execSQL("DELETE FROM `comments`");
      _db.execSQL("DELETE FROM `dashboards`");
      _db.execSQL("DELETE FROM `escalations`");
      _db.execSQL("DELETE FROM `filter_keywords`");
      _db.execSQL("DELETE FROM `history`");
      _db.execSQL("DELETE FROM `labels`");
      _db.execSQL("DELETE FROM `metrics`");
      _db.execSQL("DELETE FROM `principals`");
      _db.execSQL("DELETE FROM `references`");
      _db.execSQL("DELETE FROM `squeaks_actions`");
      _db.execSQL("DELETE FROM `squeaks`");
      _db.execSQL("DELETE FROM `teamacl`");
      _db.execSQL("DELETE FROM `team_filter`");
      _db.execSQL("DELETE FROM `team_names`");
      _db.execSQL("DELETE FROM `tvchannels`");
      _db.execSQL("DELETE FROM `tvclients`");
      _db.execSQL("DELETE FROM `workflows`");
      // Marked successful only after all twenty deletes complete. An exception skips this line, so
      // endTransaction rolls the whole wipe back.
      super.setTransactionSuccessful();
    } finally {
      // Runs in finally, so the transaction is always closed and, on old devices, enforcement is
      // restored even after a failure.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full checkpoint moves pending write-ahead-log content into the main file. The returned
      // cursor is closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM fails inside a transaction. If the caller had an outer transaction open, the nested
      // endTransaction leaves it active, and the compaction is skipped.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * All twenty accessors share one lazy pattern. An unlocked read of the volatile field returns at
   * once once the DAO exists. Otherwise the accessor locks, checks again and constructs. The
   * second check stops two threads that both saw null from building two DAOs.
   */
  @Override
  public AclDao acl() {
    if (_aclDao != null) {
      return _aclDao;
    } else {
      // Every accessor locks the same monitor, this database instance, so first-time construction
      // of different DAOs is serialized. Later calls never reach the lock.
      synchronized(this) {
        if(_aclDao == null) {
          // The DAO receives this database, so its queries run on the same helper and tracker that
          // were set up above.
          _aclDao = new AclDao_Impl(this);
        }
        // Returning inside the lock guarantees the caller gets the single instance stored in the
        // field, whichever thread built it.
        return _aclDao;
      }
    }
  }

  /**
   * Same double-checked construction as acl(), for the actions DAO.
   */
  @Override
  public ActionsDao actions() {
    if (_actionsDao != null) {
      return _actionsDao;
    } else {
      synchronized(this) {
        if(_actionsDao == null) {
          _actionsDao = new ActionsDao_Impl(this);
        }
        return _actionsDao;
      }
    }
  }

  @Override
  public CallForsDao callFors() {
    if (_callForsDao != null) {
      return _callForsDao;
    } else {
      synchronized(this) {
        if(_callForsDao == null) {
          _callForsDao = new CallForsDao_Impl(this);
        }
        return _callForsDao;
      }
    }
  }

  @Override
  public CommentsDao comments() {
    if (_commentsDao != null) {
      return _commentsDao;
    } else {
      synchronized(this) {
        if(_commentsDao == null) {
          _commentsDao = new CommentsDao_Impl(this);
        }
        return _commentsDao;
      }
    }
  }

  @Override
  public DashboardsDao dashboards() {
    if (_dashboardsDao != null) {
      return _dashboardsDao;
    } else {
      synchronized(this) {
        if(_dashboardsDao == null) {
          _dashboardsDao = new DashboardsDao_Impl(this);
        }
        return _dashboardsDao;
      }
    }
  }

  @Override
  public EscalationsDao escalations() {
    if (_escalationsDao != null) {
      return _escalationsDao;
    } else {
      synchronized(this) {
        if(_escalationsDao == null) {
          _escalationsDao = new EscalationsDao_Impl(this);
        }
        return _escalationsDao;
      }
    }
  }

  @Override
  public FilterKeywordsDao filterKeywords() {
    if (_filterKeywordsDao != null) {
      return _filterKeywordsDao;
    } else {
      synchronized(this) {
        if(_filterKeywordsDao == null) {
          _filterKeywordsDao = new FilterKeywordsDao_Impl(this);
        }
        return _filterKeywordsDao;
      }
    }
  }

  @Override
  public HistoryDao history() {
    if (_historyDao != null) {
      return _historyDao;
    } else {
      synchronized(this) {
        if(_historyDao == null) {
          _historyDao = new HistoryDao_Impl(this);
        }
        return _historyDao;
      }
    }
  }

  /**
   * references() appears between history() and labels(). Placement in the class has no effect,
   * since each accessor touches only its own field.
   */
  @Override
  public ReferencesDao references() {
    if (_referencesDao != null) {
      return _referencesDao;
    } else {
      synchronized(this) {
        if(_referencesDao == null) {
          _referencesDao = new ReferencesDao_Impl(this);
        }
        return _referencesDao;
      }
    }
  }

  @Override
  public LabelsDao labels() {
    if (_labelsDao != null) {
      return _labelsDao;
    } else {
      synchronized(this) {
        if(_labelsDao == null) {
          _labelsDao = new LabelsDao_Impl(this);
        }
        return _labelsDao;
      }
    }
  }

  @Override
  public MetricsDao metrics() {
    if (_metricsDao != null) {
      return _metricsDao;
    } else {
      synchronized(this) {
        if(_metricsDao == null) {
          _metricsDao = new MetricsDao_Impl(this);
        }
        return _metricsDao;
      }
    }
  }

  @Override
  public PrincipalsDao principals() {
    if (_principalsDao != null) {
      return _principalsDao;
    } else {
      synchronized(this) {
        if(_principalsDao == null) {
          _principalsDao = new PrincipalsDao_Impl(this);
        }
        return _principalsDao;
      }
    }
  }

  @Override
  public SqueaksActionsDao squeaksActions() {
    if (_squeaksActionsDao != null) {
      return _squeaksActionsDao;
    } else {
      synchronized(this) {
        if(_squeaksActionsDao == null) {
          _squeaksActionsDao = new SqueaksActionsDao_Impl(this);
        }
        return _squeaksActionsDao;
      }
    }
  }

  /**
   * squeaks() follows the same pattern. Like the others, the DAO is built on first use, not when
   * the database opens.
   */
  @Override
  public SqueaksDao squeaks() {
    if (_squeaksDao != null) {
      return _squeaksDao;
    } else {
      synchronized(this) {
        if(_squeaksDao == null) {
          _squeaksDao = new SqueaksDao_Impl(this);
        }
        return _squeaksDao;
      }
    }
  }

  @Override
  public TeamAclDao teamAcl() {
    if (_teamAclDao != null) {
      return _teamAclDao;
    } else {
      synchronized(this) {
        if(_teamAclDao == null) {
          _teamAclDao = new TeamAclDao_Impl(this);
        }
        return _teamAclDao;
      }
    }
  }

  /**
   * The accessor names teamFilters and teamNames differ from their field names, but each still
   * guards exactly one field.
   */
  @Override
  public TeamFilterDao teamFilters() {
    if (_teamFilterDao != null) {
      return _teamFilterDao;
    } else {
      synchronized(this) {
        if(_teamFilterDao == null) {
          _teamFilterDao = new TeamFilterDao_Impl(this);
        }
        return _teamFilterDao;
      }
    }
  }

  @Override
  public TeamNameDao teamNames() {
    if (_teamNameDao != null) {
      return _teamNameDao;
    } else {
      synchronized(this) {
        if(_teamNameDao == null) {
          _teamNameDao = new TeamNameDao_Impl(this);
        }
        return _teamNameDao;
      }
    }
  }

  @Override
  public TvChannelsDao tvChannels() {
    if (_tvChannelsDao != null) {
      return _tvChannelsDao;
    } else {
      synchronized(this) {
        if(_tvChannelsDao == null) {
          _tvChannelsDao = new TvChannelsDao_Impl(this);
        }
        return _tvChannelsDao;
      }
    }
  }

  @Override
  public TvClientsDao tvClients() {
    if (_tvClientsDao != null) {
      return _tvClientsDao;
    } else {
      synchronized(this) {
        if(_tvClientsDao == null) {
          _tvClientsDao = new TvClientsDao_Impl(this);
        }
        return _tvClientsDao;
      }
    }
  }

  /**
   * Last of the twenty accessors. Once every DAO has been requested, none of these methods takes
   * the lock again.
   */
  @Override
  public WorkflowsDao workflows() {
    if (_workflowsDao != null) {
      return _workflowsDao;
    } else {
      synchronized(this) {
        if(_workflowsDao == null) {
          _workflowsDao = new WorkflowsDao_Impl(this);
        }
        return _workflowsDao;
      }
    }
  }
}
