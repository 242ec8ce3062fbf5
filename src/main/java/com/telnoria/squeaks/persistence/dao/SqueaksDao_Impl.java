/*
 * Reads and writes rows of the squeaks table and builds full squeak objects from it and its
 * related tables, exposing each operation as a suspending call run through CoroutinesRoom. Writes
 * pass through one insertion adapter, one deletion adapter, one update adapter or one of three
 * shared DELETE statements, and each write runs in its own database transaction. Reads run one
 * main query and collect the squeak ids and originator ids from its rows. They then call a private
 * fetch helper per relation to load principals, references, labels, ACL rows, team ACL rows,
 * actions and history with batched IN queries, and finally map each cursor row to a SqueakEntity.
 * The helpers write into maps that the calling read creates and owns, so they must run after the
 * cursor's first pass and before its second. Every statement, adapter and query here runs against
 * the one RoomDatabase passed to the constructor.
 */
package com.telnoria.squeaks.persistence.dao;

import android.database.Cursor;

import androidx.collection.ArrayMap;
import androidx.room.CoroutinesRoom;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.telnoria.squeaks.Converters;
import com.telnoria.squeaks.persistence.entity.AclEntity;
import com.telnoria.squeaks.persistence.entity.ActionEntity;
import com.telnoria.squeaks.persistence.entity.HistoryEntity;
import com.telnoria.squeaks.persistence.entity.LabelEntity;
import com.telnoria.squeaks.persistence.entity.PrincipalEntity;
import com.telnoria.squeaks.persistence.entity.ReferenceEntity;
import com.telnoria.squeaks.persistence.entity.SqueakDetailEntity;
import com.telnoria.squeaks.persistence.entity.SqueakEntity;
import com.telnoria.squeaks.persistence.entity.TeamAclEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Concrete data-access class holding one set of adapters and shared statements per database
 * instance and reusing them on every call. The adapters bind entity fields by placeholder
 * position, so their column lists and their bind order must change together whenever the squeaks
 * table gains, loses or reorders a column.
 */
@SuppressWarnings("unchecked")
public final class SqueaksDao_Impl extends SqueaksDao {
  /**
   * The database that every adapter, shared statement and query uses; each public method opens and
   * closes its own transaction on it, and the relation helpers run inside whichever transaction
   * their caller already holds.
   */
  private final RoomDatabase __db;

  /**
   * Runs the INSERT OR REPLACE for single entities and for lists, binding all fourteen columns in
   * the order that its SQL names them.
   */
  private final EntityInsertionAdapter<SqueakDetailEntity> __insertionAdapterOfSqueakDetailEntity;

  /**
   * Deletes by id only: its bind step reads nothing but the entity's id, so the other fields of
   * the entity passed in have no effect on which row is removed.
   */
  private final EntityDeletionOrUpdateAdapter<SqueakDetailEntity> __deletionAdapterOfSqueakDetailEntity;

  /**
   * Rewrites every column of the row whose stored id matches the entity's id; it binds that id
   * twice, once as a new value and once in the WHERE clause.
   */
  private final EntityDeletionOrUpdateAdapter<SqueakDetailEntity> __updateAdapterOfSqueakDetailEntity;

  /**
   * Compiled DELETE reused by deleteSqueaksInsertedBeforeDate; its one placeholder takes the
   * insertTime cutoff.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteSqueaksInsertedBeforeDate;

  /**
   * Compiled DELETE reused by deleteAllButLatest; it has no placeholders, so nothing is bound
   * before it runs.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllButLatest;

  /**
   * Compiled DELETE without a WHERE clause, reused by purge to empty the squeaks table.
   */
  private final SharedSQLiteStatement __preparedStmtOfPurge;

  /**
   * Creates the three adapters and the three shared statements against the given database; none of
   * them runs any SQL here, and each is reused by the methods below for the lifetime of this
   * object.
   */
  public SqueaksDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // With OR REPLACE, an insert whose key collides with an existing row makes SQLite delete that
    // row and insert the new one, so insert also serves as an upsert that rewrites all fourteen
    // columns of an existing squeak.
    this.__insertionAdapterOfSqueakDetailEntity = new EntityInsertionAdapter<SqueakDetailEntity>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes the placeholder numbers used in bind below: slot 1 is id and slot
        // 14 is insertTime. Reordering either the list or the bind calls without the other would
        // store values in the wrong columns without any error.
        return "INSERT OR REPLACE INTO `squeaks` (`id`,`originatorID`,`body`,`timestamp`,`displayTimestamp`,`title`,`workflowStatus`,`isPinned`,`isEdited`,`isEscalated`,`commentsAllowed`,`json`,`type`,`insertTime`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SqueakDetailEntity value) {
        final String _tmp;
        // The id goes through Converters.fromUUID to become text; when that yields null the slot
        // is bound as NULL, so bindString only ever receives non-null text.
        _tmp = Converters.fromUUID(value.getId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        // The originator UUID follows the same conversion and null rule as the id and goes into
        // slot 2.
        _tmp_1 = Converters.fromUUID(value.getOriginatorID());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        // body, displayTimestamp, title, workflowStatus and json are plain strings, each tested
        // for null before binding so an absent value stores NULL rather than text.
        if (value.getBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBody());
        }
        // timestamp is a primitive long and is bound without a null test; type and insertTime in
        // slots 13 and 14 are handled the same way.
        stmt.bindLong(4, value.getTimestamp());
        if (value.getDisplayTimestamp() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDisplayTimestamp());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getWorkflowStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getWorkflowStatus());
        }
        final int _tmp_2;
        // SQLite has no boolean type, so each flag is stored as 1 or 0; for example a pinned
        // squeak binds 1 in slot 8. The read paths below turn any nonzero value back into true.
        _tmp_2 = value.isPinned() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isEdited() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isEscalated() ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        final int _tmp_5;
        // commentsAllowed gets the same 1 or 0 encoding and goes into slot 11, between the
        // isEscalated flag and json.
        _tmp_5 = value.getCommentsAllowed() ? 1 : 0;
        stmt.bindLong(11, _tmp_5);
        // json is written here even though the list reads below never select it; only getSqueak
        // reads it back.
        if (value.getJson() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getJson());
        }
        stmt.bindLong(13, value.getType());
        stmt.bindLong(14, value.getInsertTime());
      }
    };
    // handle on this adapter returns the number of rows removed; an entity whose id has no row
    // removes nothing and raises no error.
    this.__deletionAdapterOfSqueakDetailEntity = new EntityDeletionOrUpdateAdapter<SqueakDetailEntity>(__db) {
      @Override
      public String createQuery() {
        // Matching is on the text form of the id made by Converters.fromUUID, the same form stored
        // on insert, so both sides must keep using that converter.
        return "DELETE FROM `squeaks` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SqueakDetailEntity value) {
        final String _tmp;
        _tmp = Converters.fromUUID(value.getId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
      }
    };
    // OR ABORT makes a constraint failure stop this statement and undo its changes; inside the
    // transactions opened by update, the exception then skips setTransactionSuccessful, so the
    // whole transaction ends without committing.
    this.__updateAdapterOfSqueakDetailEntity = new EntityDeletionOrUpdateAdapter<SqueakDetailEntity>(__db) {
      @Override
      public String createQuery() {
        // Fifteen placeholders: fourteen SET values in table column order, then the id once more
        // for the WHERE clause.
        return "UPDATE OR ABORT `squeaks` SET `id` = ?,`originatorID` = ?,`body` = ?,`timestamp` = ?,`displayTimestamp` = ?,`title` = ?,`workflowStatus` = ?,`isPinned` = ?,`isEdited` = ?,`isEscalated` = ?,`commentsAllowed` = ?,`json` = ?,`type` = ?,`insertTime` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SqueakDetailEntity value) {
        final String _tmp;
        // Slot 1 sets the id column itself; since slot 15 binds the same id, the key is rewritten
        // to the value it already holds and the row keeps its identity.
        _tmp = Converters.fromUUID(value.getId());
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = Converters.fromUUID(value.getOriginatorID());
        if (_tmp_1 == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp_1);
        }
        if (value.getBody() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getBody());
        }
        stmt.bindLong(4, value.getTimestamp());
        if (value.getDisplayTimestamp() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDisplayTimestamp());
        }
        if (value.getTitle() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getTitle());
        }
        if (value.getWorkflowStatus() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getWorkflowStatus());
        }
        final int _tmp_2;
        _tmp_2 = value.isPinned() ? 1 : 0;
        stmt.bindLong(8, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isEdited() ? 1 : 0;
        stmt.bindLong(9, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isEscalated() ? 1 : 0;
        stmt.bindLong(10, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.getCommentsAllowed() ? 1 : 0;
        stmt.bindLong(11, _tmp_5);
        if (value.getJson() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getJson());
        }
        stmt.bindLong(13, value.getType());
        stmt.bindLong(14, value.getInsertTime());
        // Slot 15 is the WHERE key: only the row whose stored id equals this entity's id changes,
        // so updating an entity that was never inserted changes zero rows.
        final String _tmp_6;
        _tmp_6 = Converters.fromUUID(value.getId());
        if (_tmp_6 == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, _tmp_6);
        }
      }
    };
    // Strictly-less comparison: with a cutoff of 1000, a row with insertTime 999 is deleted and a
    // row with exactly 1000 stays.
    this.__preparedStmtOfDeleteSqueaksInsertedBeforeDate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM squeaks WHERE insertTime < ?";
        return _query;
      }
    };
    // Keeps the 100 rows with the greatest insertTime and deletes the rest; with 130 rows the 30
    // oldest go, and with 80 rows nothing is deleted.
    this.__preparedStmtOfDeleteAllButLatest = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // NOT IN compares each row's id with the ids from the inner select wrapped in the derived
        // table foo; which of several rows tied at the boundary insertTime survive is not fixed by
        // the ORDER BY.
        final String _query = "\n        DELETE FROM squeaks\n        WHERE id NOT IN (\n            SELECT id\n            FROM (\n            SELECT id\n            FROM squeaks\n            ORDER BY insertTime DESC\n            LIMIT 100\n            ) foo\n        );\n    ";
        return _query;
      }
    };
    // With no WHERE clause, one execution removes every row of the squeaks table.
    this.__preparedStmtOfPurge = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM squeaks";
        return _query;
      }
    };
  }

  /**
   * Suspends the caller while the callable runs; with its second argument true,
   * CoroutinesRoom.execute runs it on Room's transaction dispatcher, and the caller resumes with
   * the new row id.
   */
  @Override
  public Object insert(final SqueakDetailEntity entity, final Continuation<? super Long> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Begin, do the work, mark success, and always end in finally: an exception thrown before
        // setTransactionSuccessful makes endTransaction roll back, so a failed insert leaves no
        // partial change.
        __db.beginTransaction();
        try {
          // insertAndReturnId gives the rowid of the inserted row, or -1 when SQLite reports a
          // failed insert without throwing.
          final long _result = __insertionAdapterOfSqueakDetailEntity.insertAndReturnId(entity);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * All entities are written in one transaction, so either every row commits or none does; the
   * result holds one row id per entity in the order of the input list, and an empty list yields an
   * empty result.
   */
  @Override
  public Object insert(final List<? extends SqueakDetailEntity> entities,
      final Continuation<? super List<Long>> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // Each entity is bound and run through the same compiled INSERT in turn, so a later
          // entity with the same id as an earlier one replaces it within this batch.
          final List<Long> _result = __insertionAdapterOfSqueakDetailEntity.insertAndReturnIdsList(entities);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Removes the row with this entity's id in its own transaction; the count returned by handle is
   * discarded, so the caller cannot tell whether any row matched.
   */
  @Override
  public Object delete(final SqueakDetailEntity entity, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // Only the id of the entity is read, through the deletion adapter's bind; a stale copy
          // of a squeak still deletes the current row with that id.
          __deletionAdapterOfSqueakDetailEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * handleMultiple runs the DELETE once per entity inside the single transaction; an empty list
   * commits a transaction that changed nothing.
   */
  @Override
  public Object delete(final List<? extends SqueakDetailEntity> entities,
      final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __deletionAdapterOfSqueakDetailEntity.handleMultiple(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Overwrites every column of the matching row; the Unit result carries no row count, so updating
   * an unknown id finishes without error.
   */
  @Override
  public Object update(final SqueakDetailEntity entity, final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          // The update adapter binds fifteen values per call, the last being the id used to find
          // the row.
          __updateAdapterOfSqueakDetailEntity.handle(entity);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Each entity updates its own row inside one transaction; if any update throws under OR ABORT,
   * setTransactionSuccessful is skipped and none of the batch is kept.
   */
  @Override
  public Object update(final List<? extends SqueakDetailEntity> entities,
      final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __updateAdapterOfSqueakDetailEntity.handleMultiple(entities);
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Deletes rows whose insertTime is below the given value, in one transaction; the cutoff is
   * compared as a plain number with no unit conversion.
   */
  @Override
  public Object deleteSqueaksInsertedBeforeDate(final long time,
      final Continuation<? super Unit> p1) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // acquire hands out the shared compiled statement; the release in the finally returns it,
        // and without that release later calls could not reuse it and would compile a fresh
        // statement each time.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSqueaksInsertedBeforeDate.acquire();
        int _argIndex = 1;
        // The long is bound at index 1, the only placeholder in this DELETE, before the
        // transaction begins.
        _stmt.bindLong(_argIndex, time);
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of rows removed, which this method drops.
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          // Release follows endTransaction, so the statement stays held until the transaction has
          // been committed or rolled back.
          __preparedStmtOfDeleteSqueaksInsertedBeforeDate.release(_stmt);
        }
      }
    }, p1);
  }

  /**
   * Prunes the table to its 100 newest rows by insertTime in one transaction; calling it again at
   * once deletes nothing more, since the table is then at or below 100 rows.
   */
  @Override
  public Object deleteAllButLatest(final Continuation<? super Unit> p0) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // No bind step is needed because the statement has no placeholders.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllButLatest.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          // The finally ends the transaction and returns the shared statement even when the DELETE
          // throws.
          __db.endTransaction();
          __preparedStmtOfDeleteAllButLatest.release(_stmt);
        }
      }
    }, p0);
  }

  /**
   * Empties the squeaks table in a transaction, using the same acquire, run, end and release order
   * as the other shared deletes.
   */
  @Override
  public Object purge(final Continuation<? super Unit> p0) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired outside the try, so a failure inside the try still reaches the
        // release in the finally.
        final SupportSQLiteStatement _stmt = __preparedStmtOfPurge.acquire();
        __db.beginTransaction();
        try {
          _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
          __preparedStmtOfPurge.release(_stmt);
        }
      }
    }, p0);
  }

  /**
   * Loads the squeaks linked to one principal through teamacl rows, skipping links with the 16 bit
   * of flag set, and returns them with all relations as an array; no match gives an empty array.
   */
  @Override
  public Object getSqueaksForTeam(final UUID teamId,
      final Continuation<? super SqueakEntity[]> p1) {
    // The bit test keeps a link only when the 16 bit is clear: flag 3 gives 3 & 16 = 0 and is
    // kept, flag 19 gives 19 & 16 = 16 and is dropped. The column list omits json, and a squeak
    // with two qualifying teamacl rows for this principal comes back twice.
    final String _sql = "\n        SELECT id, originatorId, body, timestamp, displayTimestamp, title, workflowStatus, isPinned, isEdited, isEscalated, type, insertTime, commentsAllowed\n        FROM squeaks s\n        INNER JOIN teamacl a ON s.id = a.squeakId\n        WHERE (a.flag & 16) != 16 AND (a.principalId = ?);\n    ";
    // The query object comes from Room's pool, sized for one argument, and is released in the
    // inner finally once the cursor is closed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    // The team id is bound in the same text form the tables store; if the conversion yields null
    // the slot is bound NULL, and a comparison with NULL never matches, so the query returns no
    // rows.
    _tmp = Converters.fromUUID(teamId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The query is built and bound on the calling thread before suspending; only the callable's
    // body runs on Room's transaction dispatcher.
    return CoroutinesRoom.execute(__db, true, new Callable<SqueakEntity[]>() {
      @Override
      public SqueakEntity[] call() throws Exception {
        // The transaction spans the main query and all seven relation queries, so every read sees
        // the same state of the database even if other writers run meanwhile.
        __db.beginTransaction();
        try {
          // The cursor is closed in the finally below whether mapping succeeds or throws, and that
          // happens before the pooled query object is released.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // getColumnIndexOrThrow throws if a name is missing from the cursor, so a change to
            // the SELECT list that drops one of these columns fails here at once rather than
            // returning defaults.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOriginatorID = CursorUtil.getColumnIndexOrThrow(_cursor, "originatorID");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDisplayTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTimestamp");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfWorkflowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "workflowStatus");
            final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
            final int _cursorIndexOfIsEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "isEdited");
            final int _cursorIndexOfIsEscalated = CursorUtil.getColumnIndexOrThrow(_cursor, "isEscalated");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
            final int _cursorIndexOfCommentsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "commentsAllowed");
            // One map per relation, keyed by the text form of an id: the principal map by
            // originator id, the six list maps by squeak id. The fetch helpers fill them, and the
            // second pass reads them with the same keys.
            final ArrayMap<String, PrincipalEntity> _collectionPrincipals = new ArrayMap<String, PrincipalEntity>();
            final ArrayMap<String, ArrayList<ReferenceEntity>> _collectionReferences = new ArrayMap<String, ArrayList<ReferenceEntity>>();
            final ArrayMap<String, ArrayList<LabelEntity>> _collectionLabels = new ArrayMap<String, ArrayList<LabelEntity>>();
            final ArrayMap<String, ArrayList<AclEntity>> _collectionAcl = new ArrayMap<String, ArrayList<AclEntity>>();
            final ArrayMap<String, ArrayList<TeamAclEntity>> _collectionTeamAcl = new ArrayMap<String, ArrayList<TeamAclEntity>>();
            final ArrayMap<String, ArrayList<ActionEntity>> _collectionActions = new ArrayMap<String, ArrayList<ActionEntity>>();
            final ArrayMap<String, ArrayList<HistoryEntity>> _collectionHistory = new ArrayMap<String, ArrayList<HistoryEntity>>();
            // First pass only gathers keys; no entity is built yet. Every originator id and every
            // squeak id of the result is registered before any relation query runs, so each helper
            // issues as few queries as the key count allows.
            while(_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfOriginatorID);
              // Putting null marks the originator id as wanted; if no principals row has that id,
              // the entry stays null and the squeak ends with a null principal.
              _collectionPrincipals.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              // A row that repeats an id reuses the list already stored instead of replacing it,
              // so two result rows with the same squeak id share one list object.
              ArrayList<ReferenceEntity> _tmpReferencesCollection = _collectionReferences.get(_tmpKey_1);
              if (_tmpReferencesCollection == null) {
                _tmpReferencesCollection = new ArrayList<ReferenceEntity>();
                _collectionReferences.put(_tmpKey_1, _tmpReferencesCollection);
              }
              // Each relation reads the id column again into its own key; all six list maps
              // therefore end with the same key set.
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
              ArrayList<LabelEntity> _tmpLabelsCollection = _collectionLabels.get(_tmpKey_2);
              if (_tmpLabelsCollection == null) {
                _tmpLabelsCollection = new ArrayList<LabelEntity>();
                _collectionLabels.put(_tmpKey_2, _tmpLabelsCollection);
              }
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              ArrayList<AclEntity> _tmpAclCollection = _collectionAcl.get(_tmpKey_3);
              if (_tmpAclCollection == null) {
                _tmpAclCollection = new ArrayList<AclEntity>();
                _collectionAcl.put(_tmpKey_3, _tmpAclCollection);
              }
              final String _tmpKey_4 = _cursor.getString(_cursorIndexOfId);
              ArrayList<TeamAclEntity> _tmpTeamAclCollection = _collectionTeamAcl.get(_tmpKey_4);
              if (_tmpTeamAclCollection == null) {
                _tmpTeamAclCollection = new ArrayList<TeamAclEntity>();
                _collectionTeamAcl.put(_tmpKey_4, _tmpTeamAclCollection);
              }
              final String _tmpKey_5 = _cursor.getString(_cursorIndexOfId);
              ArrayList<ActionEntity> _tmpActionsCollection = _collectionActions.get(_tmpKey_5);
              if (_tmpActionsCollection == null) {
                _tmpActionsCollection = new ArrayList<ActionEntity>();
                _collectionActions.put(_tmpKey_5, _tmpActionsCollection);
              }
              final String _tmpKey_6 = _cursor.getString(_cursorIndexOfId);
              ArrayList<HistoryEntity> _tmpHistoryCollection = _collectionHistory.get(_tmpKey_6);
              if (_tmpHistoryCollection == null) {
                _tmpHistoryCollection = new ArrayList<HistoryEntity>();
                _collectionHistory.put(_tmpKey_6, _tmpHistoryCollection);
              }
            }
            // Rewinds to before the first row; without it the second loop's first moveToNext would
            // return false and the returned array would contain only nulls.
            _cursor.moveToPosition(-1);
            // The helpers may run in any order among themselves, but all must finish before the
            // second pass, which only reads what they stored in the maps.
            __fetchRelationshipprincipalsAscomTelnoriaSqueaksPersistenceEntityPrincipalEntity(_collectionPrincipals);
            __fetchRelationshipreferencesAscomTelnoriaSqueaksPersistenceEntityReferenceEntity(_collectionReferences);
            __fetchRelationshiplabelsAscomTelnoriaSqueaksPersistenceEntityLabelEntity(_collectionLabels);
            __fetchRelationshipaclAscomTelnoriaSqueaksPersistenceEntityAclEntity(_collectionAcl);
            __fetchRelationshipteamaclAscomTelnoriaSqueaksPersistenceEntityTeamAclEntity(_collectionTeamAcl);
            __fetchRelationshipactionsAscomTelnoriaSqueaksPersistenceEntityActionEntity(_collectionActions);
            __fetchRelationshiphistoryAscomTelnoriaSqueaksPersistenceEntityHistoryEntity(_collectionHistory);
            // The array is sized from the cursor's row count, and _index fills it in cursor order,
            // so the array holds exactly one element per joined row.
            final SqueakEntity[] _result = new SqueakEntity[_cursor.getCount()];
            int _index = 0;
            while(_cursor.moveToNext()) {
              final SqueakDetailEntity _item_1;
              final boolean _tmp_1;
              // A detail is null only when all thirteen selected columns are NULL; one non-null
              // column is enough to build a full object, with NULL text read as null and NULL
              // numbers read as 0 by the Android cursor.
              _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfOriginatorID) && _cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfDisplayTimestamp) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfWorkflowStatus) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfIsEdited) && _cursor.isNull(_cursorIndexOfIsEscalated) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfInsertTime) && _cursor.isNull(_cursorIndexOfCommentsAllowed);
              if (_tmp_1) {
                _item_1 = null;
              } else {
                final UUID _tmpId;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfId);
                // Converters.fromString turns the stored text back into a UUID, the reverse of the
                // fromUUID call used when binding.
                _tmpId = Converters.fromString(_tmp_2);
                final UUID _tmpOriginatorId;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfOriginatorID);
                _tmpOriginatorId = Converters.fromString(_tmp_3);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final long _tmpTimestamp;
                // timestamp and insertTime are read as longs, matching the bindLong calls of the
                // insertion adapter.
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final String _tmpDisplayTimestamp;
                _tmpDisplayTimestamp = _cursor.getString(_cursorIndexOfDisplayTimestamp);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpWorkflowStatus;
                _tmpWorkflowStatus = _cursor.getString(_cursorIndexOfWorkflowStatus);
                final boolean _tmpIsPinned;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsPinned);
                // Each flag is compared with zero, so 1, or any other nonzero value, reads as true
                // and 0 reads as false.
                _tmpIsPinned = _tmp_4 != 0;
                final boolean _tmpIsEdited;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsEdited);
                _tmpIsEdited = _tmp_5 != 0;
                final boolean _tmpIsEscalated;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsEscalated);
                _tmpIsEscalated = _tmp_6 != 0;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final long _tmpInsertTime;
                _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
                final boolean _tmpCommentsAllowed;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfCommentsAllowed);
                _tmpCommentsAllowed = _tmp_7 != 0;
                // json is not in this query's column list, so the detail is built with null json
                // even when the stored row holds text; only getSqueak fills it.
                final String _tmpJson = null;
                _item_1 = new SqueakDetailEntity(_tmpId,_tmpOriginatorId,_tmpBody,_tmpTimestamp,_tmpDisplayTimestamp,_tmpTitle,_tmpWorkflowStatus,_tmpIsPinned,_tmpIsEdited,_tmpIsEscalated,_tmpCommentsAllowed,_tmpJson,_tmpType,_tmpInsertTime);
              }
              final PrincipalEntity _tmpPrincipals;
              // The principal is looked up with the originator text of this row; the value is null
              // when no principals row had that id.
              final String _tmpKey = _cursor.getString(_cursorIndexOfOriginatorID);
              _tmpPrincipals = _collectionPrincipals.get(_tmpKey);
              final ArrayList<ReferenceEntity> _tmpReferencesCollection_1;
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              // The list object found here is the one the references helper appended to, so the
              // entity receives the loaded rows directly, without a copy.
              _tmpReferencesCollection_1 = _collectionReferences.get(_tmpKey_1);
              final ArrayList<ReferenceEntity> _tmpReferencesCollection_2;
              // A missing list falls back to a new empty one, so the entity never receives null
              // for a to-many relation; the first pass has already registered every id of this
              // cursor.
              if(_tmpReferencesCollection_1 == null) {
                _tmpReferencesCollection_2 = new ArrayList<ReferenceEntity>();
              } else {
                _tmpReferencesCollection_2 = _tmpReferencesCollection_1;
              }
              final ArrayList<LabelEntity> _tmpLabelsCollection_1;
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
              _tmpLabelsCollection_1 = _collectionLabels.get(_tmpKey_2);
              final ArrayList<LabelEntity> _tmpLabelsCollection_2;
              if(_tmpLabelsCollection_1 == null) {
                _tmpLabelsCollection_2 = new ArrayList<LabelEntity>();
              } else {
                _tmpLabelsCollection_2 = _tmpLabelsCollection_1;
              }
              final ArrayList<AclEntity> _tmpAclCollection_1;
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              _tmpAclCollection_1 = _collectionAcl.get(_tmpKey_3);
              final ArrayList<AclEntity> _tmpAclCollection_2;
              if(_tmpAclCollection_1 == null) {
                _tmpAclCollection_2 = new ArrayList<AclEntity>();
              } else {
                _tmpAclCollection_2 = _tmpAclCollection_1;
              }
              final ArrayList<TeamAclEntity> _tmpTeamAclCollection_1;
              final String _tmpKey_4 = _cursor.getString(_cursorIndexOfId);
              _tmpTeamAclCollection_1 = _collectionTeamAcl.get(_tmpKey_4);
              final ArrayList<TeamAclEntity> _tmpTeamAclCollection_2;
              if(_tmpTeamAclCollection_1 == null) {
                _tmpTeamAclCollection_2 = new ArrayList<TeamAclEntity>();
              } else {
                _tmpTeamAclCollection_2 = _tmpTeamAclCollection_1;
              }
              final ArrayList<ActionEntity> _tmpActionsCollection_1;
              final String _tmpKey_5 = _cursor.getString(_cursorIndexOfId);
              _tmpActionsCollection_1 = _collectionActions.get(_tmpKey_5);
              final ArrayList<ActionEntity> _tmpActionsCollection_2;
              if(_tmpActionsCollection_1 == null) {
                _tmpActionsCollection_2 = new ArrayList<ActionEntity>();
              } else {
                _tmpActionsCollection_2 = _tmpActionsCollection_1;
              }
              final ArrayList<HistoryEntity> _tmpHistoryCollection_1;
              final String _tmpKey_6 = _cursor.getString(_cursorIndexOfId);
              _tmpHistoryCollection_1 = _collectionHistory.get(_tmpKey_6);
              final ArrayList<HistoryEntity> _tmpHistoryCollection_2;
              if(_tmpHistoryCollection_1 == null) {
                _tmpHistoryCollection_2 = new ArrayList<HistoryEntity>();
              } else {
                _tmpHistoryCollection_2 = _tmpHistoryCollection_1;
              }
              // Each row becomes one SqueakEntity, pairing the detail with its principal and the
              // six relation lists found by its ids.
              _result[_index] = new SqueakEntity(_item_1,_tmpPrincipals,_tmpReferencesCollection_2,_tmpLabelsCollection_2,_tmpAclCollection_2,_tmpTeamAclCollection_2,_tmpActionsCollection_2,_tmpHistoryCollection_2);
              _index ++;
            }
            // The read transaction is marked successful only after the whole array is built; an
            // exception above ends it without that mark.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Closes the cursor and then returns the query to the pool, both in a finally so they
            // run even when mapping throws.
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Same loading sequence as getSqueaksForTeam, but joins the acl table and tests the bit worth
   * 256 instead of 16; a squeak with several qualifying acl rows for this user appears once per
   * row.
   */
  @Override
  public Object getSqueaksForUser(final UUID userId,
      final Continuation<? super SqueakEntity[]> p1) {
    // A link counts only when the 256 bit of flag is clear: flag 255 gives 255 & 256 = 0 and is
    // kept, flag 257 gives 257 & 256 = 256 and is dropped. json is again left out of the column
    // list.
    final String _sql = "\n        SELECT id, originatorId, body, timestamp, displayTimestamp, title, workflowStatus, isPinned, isEdited, isEscalated, type, insertTime, commentsAllowed\n        FROM squeaks s\n        INNER JOIN acl a ON s.id = a.squeakId\n        WHERE (a.flag & 256) != 256 AND (a.principalId = ?)\n    ";
    // One bind slot is reserved for the user id; the pooled object must not be touched after its
    // release in the inner finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    // The user id is bound as text in slot 1; a null conversion result binds NULL, which matches
    // no principalId, so the result is empty.
    _tmp = Converters.fromUUID(userId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.execute(__db, true, new Callable<SqueakEntity[]>() {
      @Override
      public SqueakEntity[] call() throws Exception {
        // As in the team read, the main query and the relation queries share one transaction and
        // so one consistent view of the tables.
        __db.beginTransaction();
        try {
          // The cursor must stay open through both passes because the second pass reads the same
          // rows again after the rewind.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // The thirteen lookups must agree with the SELECT list above; a missing name throws
            // before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOriginatorID = CursorUtil.getColumnIndexOrThrow(_cursor, "originatorID");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDisplayTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTimestamp");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfWorkflowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "workflowStatus");
            final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
            final int _cursorIndexOfIsEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "isEdited");
            final int _cursorIndexOfIsEscalated = CursorUtil.getColumnIndexOrThrow(_cursor, "isEscalated");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
            final int _cursorIndexOfCommentsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "commentsAllowed");
            // Fresh maps per call, so no relation data carries over between calls or between
            // concurrent reads.
            final ArrayMap<String, PrincipalEntity> _collectionPrincipals = new ArrayMap<String, PrincipalEntity>();
            final ArrayMap<String, ArrayList<ReferenceEntity>> _collectionReferences = new ArrayMap<String, ArrayList<ReferenceEntity>>();
            final ArrayMap<String, ArrayList<LabelEntity>> _collectionLabels = new ArrayMap<String, ArrayList<LabelEntity>>();
            final ArrayMap<String, ArrayList<AclEntity>> _collectionAcl = new ArrayMap<String, ArrayList<AclEntity>>();
            final ArrayMap<String, ArrayList<TeamAclEntity>> _collectionTeamAcl = new ArrayMap<String, ArrayList<TeamAclEntity>>();
            final ArrayMap<String, ArrayList<ActionEntity>> _collectionActions = new ArrayMap<String, ArrayList<ActionEntity>>();
            final ArrayMap<String, ArrayList<HistoryEntity>> _collectionHistory = new ArrayMap<String, ArrayList<HistoryEntity>>();
            // Key-collection pass: one null principal entry per distinct originator id and one
            // empty list per distinct squeak id for each of the six to-many relations.
            while(_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfOriginatorID);
              // Two squeaks from the same originator leave a single principal entry, so that
              // principal is queried once and both squeaks receive the same object.
              _collectionPrincipals.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              ArrayList<ReferenceEntity> _tmpReferencesCollection = _collectionReferences.get(_tmpKey_1);
              if (_tmpReferencesCollection == null) {
                _tmpReferencesCollection = new ArrayList<ReferenceEntity>();
                _collectionReferences.put(_tmpKey_1, _tmpReferencesCollection);
              }
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
              ArrayList<LabelEntity> _tmpLabelsCollection = _collectionLabels.get(_tmpKey_2);
              if (_tmpLabelsCollection == null) {
                _tmpLabelsCollection = new ArrayList<LabelEntity>();
                _collectionLabels.put(_tmpKey_2, _tmpLabelsCollection);
              }
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              ArrayList<AclEntity> _tmpAclCollection = _collectionAcl.get(_tmpKey_3);
              if (_tmpAclCollection == null) {
                _tmpAclCollection = new ArrayList<AclEntity>();
                _collectionAcl.put(_tmpKey_3, _tmpAclCollection);
              }
              final String _tmpKey_4 = _cursor.getString(_cursorIndexOfId);
              ArrayList<TeamAclEntity> _tmpTeamAclCollection = _collectionTeamAcl.get(_tmpKey_4);
              if (_tmpTeamAclCollection == null) {
                _tmpTeamAclCollection = new ArrayList<TeamAclEntity>();
                _collectionTeamAcl.put(_tmpKey_4, _tmpTeamAclCollection);
              }
              final String _tmpKey_5 = _cursor.getString(_cursorIndexOfId);
              ArrayList<ActionEntity> _tmpActionsCollection = _collectionActions.get(_tmpKey_5);
              if (_tmpActionsCollection == null) {
                _tmpActionsCollection = new ArrayList<ActionEntity>();
                _collectionActions.put(_tmpKey_5, _tmpActionsCollection);
              }
              final String _tmpKey_6 = _cursor.getString(_cursorIndexOfId);
              ArrayList<HistoryEntity> _tmpHistoryCollection = _collectionHistory.get(_tmpKey_6);
              if (_tmpHistoryCollection == null) {
                _tmpHistoryCollection = new ArrayList<HistoryEntity>();
                _collectionHistory.put(_tmpKey_6, _tmpHistoryCollection);
              }
            }
            // Without this rewind the building loop below would start past the last row and leave
            // every array slot null.
            _cursor.moveToPosition(-1);
            // Each helper splits its keys into batches of 999 when there are more, so a large acl
            // result still issues bounded IN queries.
            __fetchRelationshipprincipalsAscomTelnoriaSqueaksPersistenceEntityPrincipalEntity(_collectionPrincipals);
            __fetchRelationshipreferencesAscomTelnoriaSqueaksPersistenceEntityReferenceEntity(_collectionReferences);
            __fetchRelationshiplabelsAscomTelnoriaSqueaksPersistenceEntityLabelEntity(_collectionLabels);
            __fetchRelationshipaclAscomTelnoriaSqueaksPersistenceEntityAclEntity(_collectionAcl);
            __fetchRelationshipteamaclAscomTelnoriaSqueaksPersistenceEntityTeamAclEntity(_collectionTeamAcl);
            __fetchRelationshipactionsAscomTelnoriaSqueaksPersistenceEntityActionEntity(_collectionActions);
            __fetchRelationshiphistoryAscomTelnoriaSqueaksPersistenceEntityHistoryEntity(_collectionHistory);
            // getCount is read after the rewind; moving the cursor does not change the count, so
            // array length and loop iterations agree.
            final SqueakEntity[] _result = new SqueakEntity[_cursor.getCount()];
            int _index = 0;
            while(_cursor.moveToNext()) {
              final SqueakDetailEntity _item_1;
              final boolean _tmp_1;
              // The all-NULL test spans the same thirteen columns as the SELECT; for example a row
              // whose only non-null column is id still yields a detail, with empty text fields as
              // null and flags as false.
              _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfOriginatorID) && _cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfDisplayTimestamp) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfWorkflowStatus) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfIsEdited) && _cursor.isNull(_cursorIndexOfIsEscalated) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfInsertTime) && _cursor.isNull(_cursorIndexOfCommentsAllowed);
              if (_tmp_1) {
                _item_1 = null;
              } else {
                final UUID _tmpId;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfId);
                _tmpId = Converters.fromString(_tmp_2);
                final UUID _tmpOriginatorId;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfOriginatorID);
                // The originator UUID read here is the same text that keys the principal map a few
                // lines below.
                _tmpOriginatorId = Converters.fromString(_tmp_3);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final String _tmpDisplayTimestamp;
                _tmpDisplayTimestamp = _cursor.getString(_cursorIndexOfDisplayTimestamp);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpWorkflowStatus;
                _tmpWorkflowStatus = _cursor.getString(_cursorIndexOfWorkflowStatus);
                final boolean _tmpIsPinned;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsPinned);
                _tmpIsPinned = _tmp_4 != 0;
                final boolean _tmpIsEdited;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsEdited);
                _tmpIsEdited = _tmp_5 != 0;
                final boolean _tmpIsEscalated;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsEscalated);
                _tmpIsEscalated = _tmp_6 != 0;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final long _tmpInsertTime;
                _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
                final boolean _tmpCommentsAllowed;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfCommentsAllowed);
                _tmpCommentsAllowed = _tmp_7 != 0;
                // json is set to null because this SELECT does not read it, whatever the table
                // holds.
                final String _tmpJson = null;
                _item_1 = new SqueakDetailEntity(_tmpId,_tmpOriginatorId,_tmpBody,_tmpTimestamp,_tmpDisplayTimestamp,_tmpTitle,_tmpWorkflowStatus,_tmpIsPinned,_tmpIsEdited,_tmpIsEscalated,_tmpCommentsAllowed,_tmpJson,_tmpType,_tmpInsertTime);
              }
              final PrincipalEntity _tmpPrincipals;
              // Principal lookup by this row's originator text; a missing principals row gives
              // null.
              final String _tmpKey = _cursor.getString(_cursorIndexOfOriginatorID);
              _tmpPrincipals = _collectionPrincipals.get(_tmpKey);
              final ArrayList<ReferenceEntity> _tmpReferencesCollection_1;
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              _tmpReferencesCollection_1 = _collectionReferences.get(_tmpKey_1);
              final ArrayList<ReferenceEntity> _tmpReferencesCollection_2;
              // The empty-list fallback keeps the entity's lists non-null even if a key were
              // somehow absent from the map.
              if(_tmpReferencesCollection_1 == null) {
                _tmpReferencesCollection_2 = new ArrayList<ReferenceEntity>();
              } else {
                _tmpReferencesCollection_2 = _tmpReferencesCollection_1;
              }
              final ArrayList<LabelEntity> _tmpLabelsCollection_1;
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
              _tmpLabelsCollection_1 = _collectionLabels.get(_tmpKey_2);
              final ArrayList<LabelEntity> _tmpLabelsCollection_2;
              if(_tmpLabelsCollection_1 == null) {
                _tmpLabelsCollection_2 = new ArrayList<LabelEntity>();
              } else {
                _tmpLabelsCollection_2 = _tmpLabelsCollection_1;
              }
              final ArrayList<AclEntity> _tmpAclCollection_1;
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              _tmpAclCollection_1 = _collectionAcl.get(_tmpKey_3);
              final ArrayList<AclEntity> _tmpAclCollection_2;
              if(_tmpAclCollection_1 == null) {
                _tmpAclCollection_2 = new ArrayList<AclEntity>();
              } else {
                _tmpAclCollection_2 = _tmpAclCollection_1;
              }
              final ArrayList<TeamAclEntity> _tmpTeamAclCollection_1;
              final String _tmpKey_4 = _cursor.getString(_cursorIndexOfId);
              _tmpTeamAclCollection_1 = _collectionTeamAcl.get(_tmpKey_4);
              final ArrayList<TeamAclEntity> _tmpTeamAclCollection_2;
              if(_tmpTeamAclCollection_1 == null) {
                _tmpTeamAclCollection_2 = new ArrayList<TeamAclEntity>();
              } else {
                _tmpTeamAclCollection_2 = _tmpTeamAclCollection_1;
              }
              final ArrayList<ActionEntity> _tmpActionsCollection_1;
              final String _tmpKey_5 = _cursor.getString(_cursorIndexOfId);
              _tmpActionsCollection_1 = _collectionActions.get(_tmpKey_5);
              final ArrayList<ActionEntity> _tmpActionsCollection_2;
              if(_tmpActionsCollection_1 == null) {
                _tmpActionsCollection_2 = new ArrayList<ActionEntity>();
              } else {
                _tmpActionsCollection_2 = _tmpActionsCollection_1;
              }
              final ArrayList<HistoryEntity> _tmpHistoryCollection_1;
              final String _tmpKey_6 = _cursor.getString(_cursorIndexOfId);
              _tmpHistoryCollection_1 = _collectionHistory.get(_tmpKey_6);
              final ArrayList<HistoryEntity> _tmpHistoryCollection_2;
              if(_tmpHistoryCollection_1 == null) {
                _tmpHistoryCollection_2 = new ArrayList<HistoryEntity>();
              } else {
                _tmpHistoryCollection_2 = _tmpHistoryCollection_1;
              }
              // Appends the built entity at the next array slot; _index tracks the rows already
              // placed.
              _result[_index] = new SqueakEntity(_item_1,_tmpPrincipals,_tmpReferencesCollection_2,_tmpLabelsCollection_2,_tmpAclCollection_2,_tmpTeamAclCollection_2,_tmpActionsCollection_2,_tmpHistoryCollection_2);
              _index ++;
            }
            // Success is marked only after the loop completes, so a thrown error leaves the
            // transaction to end without commit.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Cursor first, pooled query second; reversing them would hand the query back while
            // its cursor is still open.
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Looks up one squeak by id with SELECT *, so unlike the list reads it also fills json; returns
   * null when no row has that id.
   */
  @Override
  public Object getSqueak(final UUID squeakId, final Continuation<? super SqueakEntity> p1) {
    // LIMIT 1 caps the cursor at one row, so the relation maps below hold at most one squeak id
    // and one originator id.
    final String _sql = "\n        SELECT *\n        FROM squeaks\n        WHERE id = ?\n        LIMIT 1\n    ";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    // The id is bound in the text form used on insert; a null conversion result binds NULL,
    // matches nothing, and the method returns null.
    _tmp = Converters.fromUUID(squeakId);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return CoroutinesRoom.execute(__db, true, new Callable<SqueakEntity>() {
      @Override
      public SqueakEntity call() throws Exception {
        // The transaction keeps the single-row read and its relation queries consistent with one
        // another.
        __db.beginTransaction();
        try {
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // With SELECT * the lookups rely on the table's own column names; here json is
            // present, and the lookups follow table order, with commentsAllowed before json.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOriginatorID = CursorUtil.getColumnIndexOrThrow(_cursor, "originatorID");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDisplayTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTimestamp");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfWorkflowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "workflowStatus");
            final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
            final int _cursorIndexOfIsEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "isEdited");
            final int _cursorIndexOfIsEscalated = CursorUtil.getColumnIndexOrThrow(_cursor, "isEscalated");
            final int _cursorIndexOfCommentsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "commentsAllowed");
            final int _cursorIndexOfJson = CursorUtil.getColumnIndexOrThrow(_cursor, "json");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
            // The same seven maps as in the list reads, though each will hold at most one key.
            final ArrayMap<String, PrincipalEntity> _collectionPrincipals = new ArrayMap<String, PrincipalEntity>();
            final ArrayMap<String, ArrayList<ReferenceEntity>> _collectionReferences = new ArrayMap<String, ArrayList<ReferenceEntity>>();
            final ArrayMap<String, ArrayList<LabelEntity>> _collectionLabels = new ArrayMap<String, ArrayList<LabelEntity>>();
            final ArrayMap<String, ArrayList<AclEntity>> _collectionAcl = new ArrayMap<String, ArrayList<AclEntity>>();
            final ArrayMap<String, ArrayList<TeamAclEntity>> _collectionTeamAcl = new ArrayMap<String, ArrayList<TeamAclEntity>>();
            final ArrayMap<String, ArrayList<ActionEntity>> _collectionActions = new ArrayMap<String, ArrayList<ActionEntity>>();
            final ArrayMap<String, ArrayList<HistoryEntity>> _collectionHistory = new ArrayMap<String, ArrayList<HistoryEntity>>();
            // The key pass runs over at most one row but follows the same steps as the list reads,
            // so each relation helper queries exactly one id.
            while(_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfOriginatorID);
              _collectionPrincipals.put(_tmpKey, null);
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              ArrayList<ReferenceEntity> _tmpReferencesCollection = _collectionReferences.get(_tmpKey_1);
              if (_tmpReferencesCollection == null) {
                _tmpReferencesCollection = new ArrayList<ReferenceEntity>();
                _collectionReferences.put(_tmpKey_1, _tmpReferencesCollection);
              }
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
              ArrayList<LabelEntity> _tmpLabelsCollection = _collectionLabels.get(_tmpKey_2);
              if (_tmpLabelsCollection == null) {
                _tmpLabelsCollection = new ArrayList<LabelEntity>();
                _collectionLabels.put(_tmpKey_2, _tmpLabelsCollection);
              }
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              ArrayList<AclEntity> _tmpAclCollection = _collectionAcl.get(_tmpKey_3);
              if (_tmpAclCollection == null) {
                _tmpAclCollection = new ArrayList<AclEntity>();
                _collectionAcl.put(_tmpKey_3, _tmpAclCollection);
              }
              final String _tmpKey_4 = _cursor.getString(_cursorIndexOfId);
              ArrayList<TeamAclEntity> _tmpTeamAclCollection = _collectionTeamAcl.get(_tmpKey_4);
              if (_tmpTeamAclCollection == null) {
                _tmpTeamAclCollection = new ArrayList<TeamAclEntity>();
                _collectionTeamAcl.put(_tmpKey_4, _tmpTeamAclCollection);
              }
              final String _tmpKey_5 = _cursor.getString(_cursorIndexOfId);
              ArrayList<ActionEntity> _tmpActionsCollection = _collectionActions.get(_tmpKey_5);
              if (_tmpActionsCollection == null) {
                _tmpActionsCollection = new ArrayList<ActionEntity>();
                _collectionActions.put(_tmpKey_5, _tmpActionsCollection);
              }
              final String _tmpKey_6 = _cursor.getString(_cursorIndexOfId);
              ArrayList<HistoryEntity> _tmpHistoryCollection = _collectionHistory.get(_tmpKey_6);
              if (_tmpHistoryCollection == null) {
                _tmpHistoryCollection = new ArrayList<HistoryEntity>();
                _collectionHistory.put(_tmpKey_6, _tmpHistoryCollection);
              }
            }
            // Rewind before the helpers so that moveToFirst below can reposition on the single
            // row.
            _cursor.moveToPosition(-1);
            // With one key, every helper builds an IN list with a single placeholder.
            __fetchRelationshipprincipalsAscomTelnoriaSqueaksPersistenceEntityPrincipalEntity(_collectionPrincipals);
            __fetchRelationshipreferencesAscomTelnoriaSqueaksPersistenceEntityReferenceEntity(_collectionReferences);
            __fetchRelationshiplabelsAscomTelnoriaSqueaksPersistenceEntityLabelEntity(_collectionLabels);
            __fetchRelationshipaclAscomTelnoriaSqueaksPersistenceEntityAclEntity(_collectionAcl);
            __fetchRelationshipteamaclAscomTelnoriaSqueaksPersistenceEntityTeamAclEntity(_collectionTeamAcl);
            __fetchRelationshipactionsAscomTelnoriaSqueaksPersistenceEntityActionEntity(_collectionActions);
            __fetchRelationshiphistoryAscomTelnoriaSqueaksPersistenceEntityHistoryEntity(_collectionHistory);
            final SqueakEntity _result;
            // moveToFirst positions on the only row and reports whether one exists; false leaves
            // _result null.
            if(_cursor.moveToFirst()) {
              final SqueakDetailEntity _tmpSqueak;
              final boolean _tmp_1;
              // Here the NULL test spans fourteen columns, json included, because the query
              // selects every column.
              _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfOriginatorID) && _cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfDisplayTimestamp) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfWorkflowStatus) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfIsEdited) && _cursor.isNull(_cursorIndexOfIsEscalated) && _cursor.isNull(_cursorIndexOfCommentsAllowed) && _cursor.isNull(_cursorIndexOfJson) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfInsertTime);
              if (_tmp_1) {
                _tmpSqueak = null;
              } else {
                final UUID _tmpId;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfId);
                _tmpId = Converters.fromString(_tmp_2);
                final UUID _tmpOriginatorId;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfOriginatorID);
                _tmpOriginatorId = Converters.fromString(_tmp_3);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final String _tmpDisplayTimestamp;
                _tmpDisplayTimestamp = _cursor.getString(_cursorIndexOfDisplayTimestamp);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpWorkflowStatus;
                _tmpWorkflowStatus = _cursor.getString(_cursorIndexOfWorkflowStatus);
                final boolean _tmpIsPinned;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsPinned);
                _tmpIsPinned = _tmp_4 != 0;
                final boolean _tmpIsEdited;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsEdited);
                _tmpIsEdited = _tmp_5 != 0;
                final boolean _tmpIsEscalated;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsEscalated);
                _tmpIsEscalated = _tmp_6 != 0;
                final boolean _tmpCommentsAllowed;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfCommentsAllowed);
                _tmpCommentsAllowed = _tmp_7 != 0;
                final String _tmpJson;
                // json comes straight from the row and may be null.
                _tmpJson = _cursor.getString(_cursorIndexOfJson);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final long _tmpInsertTime;
                _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
                _tmpSqueak = new SqueakDetailEntity(_tmpId,_tmpOriginatorId,_tmpBody,_tmpTimestamp,_tmpDisplayTimestamp,_tmpTitle,_tmpWorkflowStatus,_tmpIsPinned,_tmpIsEdited,_tmpIsEscalated,_tmpCommentsAllowed,_tmpJson,_tmpType,_tmpInsertTime);
              }
              final PrincipalEntity _tmpPrincipals;
              final String _tmpKey = _cursor.getString(_cursorIndexOfOriginatorID);
              // The principal for this squeak's originator, or null when the principals table has
              // no such id.
              _tmpPrincipals = _collectionPrincipals.get(_tmpKey);
              final ArrayList<ReferenceEntity> _tmpReferencesCollection_1;
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              _tmpReferencesCollection_1 = _collectionReferences.get(_tmpKey_1);
              final ArrayList<ReferenceEntity> _tmpReferencesCollection_2;
              if(_tmpReferencesCollection_1 == null) {
                _tmpReferencesCollection_2 = new ArrayList<ReferenceEntity>();
              } else {
                _tmpReferencesCollection_2 = _tmpReferencesCollection_1;
              }
              final ArrayList<LabelEntity> _tmpLabelsCollection_1;
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
              _tmpLabelsCollection_1 = _collectionLabels.get(_tmpKey_2);
              final ArrayList<LabelEntity> _tmpLabelsCollection_2;
              if(_tmpLabelsCollection_1 == null) {
                _tmpLabelsCollection_2 = new ArrayList<LabelEntity>();
              } else {
                _tmpLabelsCollection_2 = _tmpLabelsCollection_1;
              }
              final ArrayList<AclEntity> _tmpAclCollection_1;
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              _tmpAclCollection_1 = _collectionAcl.get(_tmpKey_3);
              final ArrayList<AclEntity> _tmpAclCollection_2;
              if(_tmpAclCollection_1 == null) {
                _tmpAclCollection_2 = new ArrayList<AclEntity>();
              } else {
                _tmpAclCollection_2 = _tmpAclCollection_1;
              }
              final ArrayList<TeamAclEntity> _tmpTeamAclCollection_1;
              final String _tmpKey_4 = _cursor.getString(_cursorIndexOfId);
              _tmpTeamAclCollection_1 = _collectionTeamAcl.get(_tmpKey_4);
              final ArrayList<TeamAclEntity> _tmpTeamAclCollection_2;
              if(_tmpTeamAclCollection_1 == null) {
                _tmpTeamAclCollection_2 = new ArrayList<TeamAclEntity>();
              } else {
                _tmpTeamAclCollection_2 = _tmpTeamAclCollection_1;
              }
              final ArrayList<ActionEntity> _tmpActionsCollection_1;
              final String _tmpKey_5 = _cursor.getString(_cursorIndexOfId);
              _tmpActionsCollection_1 = _collectionActions.get(_tmpKey_5);
              final ArrayList<ActionEntity> _tmpActionsCollection_2;
              if(_tmpActionsCollection_1 == null) {
                _tmpActionsCollection_2 = new ArrayList<ActionEntity>();
              } else {
                _tmpActionsCollection_2 = _tmpActionsCollection_1;
              }
              final ArrayList<HistoryEntity> _tmpHistoryCollection_1;
              final String _tmpKey_6 = _cursor.getString(_cursorIndexOfId);
              _tmpHistoryCollection_1 = _collectionHistory.get(_tmpKey_6);
              final ArrayList<HistoryEntity> _tmpHistoryCollection_2;
              if(_tmpHistoryCollection_1 == null) {
                _tmpHistoryCollection_2 = new ArrayList<HistoryEntity>();
              } else {
                _tmpHistoryCollection_2 = _tmpHistoryCollection_1;
              }
              // Builds the single entity from the detail and the relation data loaded for its ids.
              _result = new SqueakEntity(_tmpSqueak,_tmpPrincipals,_tmpReferencesCollection_2,_tmpLabelsCollection_2,_tmpAclCollection_2,_tmpTeamAclCollection_2,_tmpActionsCollection_2,_tmpHistoryCollection_2);
            } else {
              // No matching row: the caller receives null rather than an exception.
              _result = null;
            }
            // The transaction is marked successful on both the found and the not-found path.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, p1);
  }

  /**
   * Reads every squeak whose type column equals 10 and builds each with its relations; no argument
   * is bound, and no rows gives an empty array.
   */
  @Override
  public Object getCalledFors(final Continuation<? super SqueakEntity[]> p0) {
    // The filter is a literal in the SQL, so the query needs zero bind slots, as the 0 passed to
    // acquire records; json is not selected.
    final String _sql = "\n        SELECT id, originatorId, body, timestamp, displayTimestamp, title, workflowStatus, isPinned, isEdited, isEscalated, type, insertTime, commentsAllowed\n        FROM squeaks\n        WHERE type = 10\n    ";
    // Even with no arguments the query object is pooled and must be released after the cursor
    // closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, true, new Callable<SqueakEntity[]>() {
      @Override
      public SqueakEntity[] call() throws Exception {
        // The transaction covers the main query and the seven relation queries.
        __db.beginTransaction();
        try {
          // The cursor is read twice, once for keys and once for entities, so it stays open until
          // the finally.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // These lookups throw at once if a name disappears from the column list above.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOriginatorID = CursorUtil.getColumnIndexOrThrow(_cursor, "originatorID");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDisplayTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTimestamp");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfWorkflowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "workflowStatus");
            final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
            final int _cursorIndexOfIsEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "isEdited");
            final int _cursorIndexOfIsEscalated = CursorUtil.getColumnIndexOrThrow(_cursor, "isEscalated");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
            final int _cursorIndexOfCommentsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "commentsAllowed");
            // Maps created per call and discarded on return; the entities keep the list objects
            // stored in them.
            final ArrayMap<String, PrincipalEntity> _collectionPrincipals = new ArrayMap<String, PrincipalEntity>();
            final ArrayMap<String, ArrayList<ReferenceEntity>> _collectionReferences = new ArrayMap<String, ArrayList<ReferenceEntity>>();
            final ArrayMap<String, ArrayList<LabelEntity>> _collectionLabels = new ArrayMap<String, ArrayList<LabelEntity>>();
            final ArrayMap<String, ArrayList<AclEntity>> _collectionAcl = new ArrayMap<String, ArrayList<AclEntity>>();
            final ArrayMap<String, ArrayList<TeamAclEntity>> _collectionTeamAcl = new ArrayMap<String, ArrayList<TeamAclEntity>>();
            final ArrayMap<String, ArrayList<ActionEntity>> _collectionActions = new ArrayMap<String, ArrayList<ActionEntity>>();
            final ArrayMap<String, ArrayList<HistoryEntity>> _collectionHistory = new ArrayMap<String, ArrayList<HistoryEntity>>();
            // First pass: register originator ids with null principals and squeak ids with empty
            // lists.
            while(_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfOriginatorID);
              // A null placeholder stays null unless the principals helper finds a row for this
              // id.
              _collectionPrincipals.put(_tmpKey, null);
              // Every list map receives the same squeak id as its key.
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              ArrayList<ReferenceEntity> _tmpReferencesCollection = _collectionReferences.get(_tmpKey_1);
              if (_tmpReferencesCollection == null) {
                _tmpReferencesCollection = new ArrayList<ReferenceEntity>();
                _collectionReferences.put(_tmpKey_1, _tmpReferencesCollection);
              }
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
              ArrayList<LabelEntity> _tmpLabelsCollection = _collectionLabels.get(_tmpKey_2);
              if (_tmpLabelsCollection == null) {
                _tmpLabelsCollection = new ArrayList<LabelEntity>();
                _collectionLabels.put(_tmpKey_2, _tmpLabelsCollection);
              }
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              ArrayList<AclEntity> _tmpAclCollection = _collectionAcl.get(_tmpKey_3);
              if (_tmpAclCollection == null) {
                _tmpAclCollection = new ArrayList<AclEntity>();
                _collectionAcl.put(_tmpKey_3, _tmpAclCollection);
              }
              final String _tmpKey_4 = _cursor.getString(_cursorIndexOfId);
              ArrayList<TeamAclEntity> _tmpTeamAclCollection = _collectionTeamAcl.get(_tmpKey_4);
              if (_tmpTeamAclCollection == null) {
                _tmpTeamAclCollection = new ArrayList<TeamAclEntity>();
                _collectionTeamAcl.put(_tmpKey_4, _tmpTeamAclCollection);
              }
              final String _tmpKey_5 = _cursor.getString(_cursorIndexOfId);
              ArrayList<ActionEntity> _tmpActionsCollection = _collectionActions.get(_tmpKey_5);
              if (_tmpActionsCollection == null) {
                _tmpActionsCollection = new ArrayList<ActionEntity>();
                _collectionActions.put(_tmpKey_5, _tmpActionsCollection);
              }
              final String _tmpKey_6 = _cursor.getString(_cursorIndexOfId);
              ArrayList<HistoryEntity> _tmpHistoryCollection = _collectionHistory.get(_tmpKey_6);
              if (_tmpHistoryCollection == null) {
                _tmpHistoryCollection = new ArrayList<HistoryEntity>();
                _collectionHistory.put(_tmpKey_6, _tmpHistoryCollection);
              }
            }
            // Rewinds so the building loop starts at the first row again.
            _cursor.moveToPosition(-1);
            // Relation loading runs only after all keys are known, giving at most one IN query per
            // relation per 999 keys.
            __fetchRelationshipprincipalsAscomTelnoriaSqueaksPersistenceEntityPrincipalEntity(_collectionPrincipals);
            __fetchRelationshipreferencesAscomTelnoriaSqueaksPersistenceEntityReferenceEntity(_collectionReferences);
            __fetchRelationshiplabelsAscomTelnoriaSqueaksPersistenceEntityLabelEntity(_collectionLabels);
            __fetchRelationshipaclAscomTelnoriaSqueaksPersistenceEntityAclEntity(_collectionAcl);
            __fetchRelationshipteamaclAscomTelnoriaSqueaksPersistenceEntityTeamAclEntity(_collectionTeamAcl);
            __fetchRelationshipactionsAscomTelnoriaSqueaksPersistenceEntityActionEntity(_collectionActions);
            __fetchRelationshiphistoryAscomTelnoriaSqueaksPersistenceEntityHistoryEntity(_collectionHistory);
            // One slot per cursor row, filled in cursor order.
            final SqueakEntity[] _result = new SqueakEntity[_cursor.getCount()];
            int _index = 0;
            while(_cursor.moveToNext()) {
              final SqueakDetailEntity _item_1;
              final boolean _tmp_1;
              // The detail is null only if all thirteen selected columns are NULL.
              _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfOriginatorID) && _cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfDisplayTimestamp) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfWorkflowStatus) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfIsEdited) && _cursor.isNull(_cursorIndexOfIsEscalated) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfInsertTime) && _cursor.isNull(_cursorIndexOfCommentsAllowed);
              if (_tmp_1) {
                _item_1 = null;
              } else {
                final UUID _tmpId;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfId);
                _tmpId = Converters.fromString(_tmp_2);
                final UUID _tmpOriginatorId;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfOriginatorID);
                _tmpOriginatorId = Converters.fromString(_tmp_3);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final String _tmpDisplayTimestamp;
                _tmpDisplayTimestamp = _cursor.getString(_cursorIndexOfDisplayTimestamp);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpWorkflowStatus;
                _tmpWorkflowStatus = _cursor.getString(_cursorIndexOfWorkflowStatus);
                final boolean _tmpIsPinned;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsPinned);
                _tmpIsPinned = _tmp_4 != 0;
                final boolean _tmpIsEdited;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsEdited);
                _tmpIsEdited = _tmp_5 != 0;
                final boolean _tmpIsEscalated;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsEscalated);
                _tmpIsEscalated = _tmp_6 != 0;
                final int _tmpType;
                // type is read back as an int; every row here holds 10 because of the WHERE
                // clause.
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final long _tmpInsertTime;
                _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
                final boolean _tmpCommentsAllowed;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfCommentsAllowed);
                _tmpCommentsAllowed = _tmp_7 != 0;
                // json is not selected by this query, so it is always null here.
                final String _tmpJson = null;
                _item_1 = new SqueakDetailEntity(_tmpId,_tmpOriginatorId,_tmpBody,_tmpTimestamp,_tmpDisplayTimestamp,_tmpTitle,_tmpWorkflowStatus,_tmpIsPinned,_tmpIsEdited,_tmpIsEscalated,_tmpCommentsAllowed,_tmpJson,_tmpType,_tmpInsertTime);
              }
              final PrincipalEntity _tmpPrincipals;
              final String _tmpKey = _cursor.getString(_cursorIndexOfOriginatorID);
              // A null principal remains possible when no principals row matches the originator
              // id.
              _tmpPrincipals = _collectionPrincipals.get(_tmpKey);
              final ArrayList<ReferenceEntity> _tmpReferencesCollection_1;
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              _tmpReferencesCollection_1 = _collectionReferences.get(_tmpKey_1);
              final ArrayList<ReferenceEntity> _tmpReferencesCollection_2;
              // A fresh empty list is the fallback for a key missing from the map.
              if(_tmpReferencesCollection_1 == null) {
                _tmpReferencesCollection_2 = new ArrayList<ReferenceEntity>();
              } else {
                _tmpReferencesCollection_2 = _tmpReferencesCollection_1;
              }
              final ArrayList<LabelEntity> _tmpLabelsCollection_1;
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
              _tmpLabelsCollection_1 = _collectionLabels.get(_tmpKey_2);
              final ArrayList<LabelEntity> _tmpLabelsCollection_2;
              if(_tmpLabelsCollection_1 == null) {
                _tmpLabelsCollection_2 = new ArrayList<LabelEntity>();
              } else {
                _tmpLabelsCollection_2 = _tmpLabelsCollection_1;
              }
              final ArrayList<AclEntity> _tmpAclCollection_1;
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              _tmpAclCollection_1 = _collectionAcl.get(_tmpKey_3);
              final ArrayList<AclEntity> _tmpAclCollection_2;
              if(_tmpAclCollection_1 == null) {
                _tmpAclCollection_2 = new ArrayList<AclEntity>();
              } else {
                _tmpAclCollection_2 = _tmpAclCollection_1;
              }
              final ArrayList<TeamAclEntity> _tmpTeamAclCollection_1;
              final String _tmpKey_4 = _cursor.getString(_cursorIndexOfId);
              _tmpTeamAclCollection_1 = _collectionTeamAcl.get(_tmpKey_4);
              final ArrayList<TeamAclEntity> _tmpTeamAclCollection_2;
              if(_tmpTeamAclCollection_1 == null) {
                _tmpTeamAclCollection_2 = new ArrayList<TeamAclEntity>();
              } else {
                _tmpTeamAclCollection_2 = _tmpTeamAclCollection_1;
              }
              final ArrayList<ActionEntity> _tmpActionsCollection_1;
              final String _tmpKey_5 = _cursor.getString(_cursorIndexOfId);
              _tmpActionsCollection_1 = _collectionActions.get(_tmpKey_5);
              final ArrayList<ActionEntity> _tmpActionsCollection_2;
              if(_tmpActionsCollection_1 == null) {
                _tmpActionsCollection_2 = new ArrayList<ActionEntity>();
              } else {
                _tmpActionsCollection_2 = _tmpActionsCollection_1;
              }
              final ArrayList<HistoryEntity> _tmpHistoryCollection_1;
              final String _tmpKey_6 = _cursor.getString(_cursorIndexOfId);
              _tmpHistoryCollection_1 = _collectionHistory.get(_tmpKey_6);
              final ArrayList<HistoryEntity> _tmpHistoryCollection_2;
              if(_tmpHistoryCollection_1 == null) {
                _tmpHistoryCollection_2 = new ArrayList<HistoryEntity>();
              } else {
                _tmpHistoryCollection_2 = _tmpHistoryCollection_1;
              }
              // Builds the entity and stores it at the current slot.
              _result[_index] = new SqueakEntity(_item_1,_tmpPrincipals,_tmpReferencesCollection_2,_tmpLabelsCollection_2,_tmpAclCollection_2,_tmpTeamAclCollection_2,_tmpActionsCollection_2,_tmpHistoryCollection_2);
              _index ++;
            }
            // Marks success after the whole array is built.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // The cursor closes before the pooled query is released.
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, p0);
  }

  /**
   * Loads the whole squeaks table with all relations in one transaction; with more than 999
   * distinct ids or originators, the relation helpers split their queries into batches of 999.
   */
  @Override
  public Object getEverything(final Continuation<? super SqueakEntity[]> p0) {
    // No WHERE clause and no placeholders; json is omitted as in the other list reads.
    final String _sql = "SELECT id, originatorId, body, timestamp, displayTimestamp, title, workflowStatus, isPinned, isEdited, isEscalated, type, insertTime, commentsAllowed FROM squeaks";
    // Zero arguments are declared because the SQL has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return CoroutinesRoom.execute(__db, true, new Callable<SqueakEntity[]>() {
      @Override
      public SqueakEntity[] call() throws Exception {
        // Main query and all relation queries run in one transaction, so the rows and their
        // relations come from the same committed state.
        __db.beginTransaction();
        try {
          // The cursor covers every row of the table and is walked twice.
          final Cursor _cursor = DBUtil.query(__db, _statement, true, null);
          try {
            // Missing columns throw here instead of producing defaults.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfOriginatorID = CursorUtil.getColumnIndexOrThrow(_cursor, "originatorID");
            final int _cursorIndexOfBody = CursorUtil.getColumnIndexOrThrow(_cursor, "body");
            final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "timestamp");
            final int _cursorIndexOfDisplayTimestamp = CursorUtil.getColumnIndexOrThrow(_cursor, "displayTimestamp");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfWorkflowStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "workflowStatus");
            final int _cursorIndexOfIsPinned = CursorUtil.getColumnIndexOrThrow(_cursor, "isPinned");
            final int _cursorIndexOfIsEdited = CursorUtil.getColumnIndexOrThrow(_cursor, "isEdited");
            final int _cursorIndexOfIsEscalated = CursorUtil.getColumnIndexOrThrow(_cursor, "isEscalated");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
            final int _cursorIndexOfInsertTime = CursorUtil.getColumnIndexOrThrow(_cursor, "insertTime");
            final int _cursorIndexOfCommentsAllowed = CursorUtil.getColumnIndexOrThrow(_cursor, "commentsAllowed");
            // Per-call maps filled by the helpers and read by the second pass.
            final ArrayMap<String, PrincipalEntity> _collectionPrincipals = new ArrayMap<String, PrincipalEntity>();
            final ArrayMap<String, ArrayList<ReferenceEntity>> _collectionReferences = new ArrayMap<String, ArrayList<ReferenceEntity>>();
            final ArrayMap<String, ArrayList<LabelEntity>> _collectionLabels = new ArrayMap<String, ArrayList<LabelEntity>>();
            final ArrayMap<String, ArrayList<AclEntity>> _collectionAcl = new ArrayMap<String, ArrayList<AclEntity>>();
            final ArrayMap<String, ArrayList<TeamAclEntity>> _collectionTeamAcl = new ArrayMap<String, ArrayList<TeamAclEntity>>();
            final ArrayMap<String, ArrayList<ActionEntity>> _collectionActions = new ArrayMap<String, ArrayList<ActionEntity>>();
            final ArrayMap<String, ArrayList<HistoryEntity>> _collectionHistory = new ArrayMap<String, ArrayList<HistoryEntity>>();
            // Key pass over the full table: each distinct squeak id and originator id becomes one
            // map key.
            while(_cursor.moveToNext()) {
              final String _tmpKey = _cursor.getString(_cursorIndexOfOriginatorID);
              // Repeated originators collapse to one key, so each principal is loaded once.
              _collectionPrincipals.put(_tmpKey, null);
              // The squeak id keys the list maps that the helpers append to.
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              ArrayList<ReferenceEntity> _tmpReferencesCollection = _collectionReferences.get(_tmpKey_1);
              if (_tmpReferencesCollection == null) {
                _tmpReferencesCollection = new ArrayList<ReferenceEntity>();
                _collectionReferences.put(_tmpKey_1, _tmpReferencesCollection);
              }
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
              ArrayList<LabelEntity> _tmpLabelsCollection = _collectionLabels.get(_tmpKey_2);
              if (_tmpLabelsCollection == null) {
                _tmpLabelsCollection = new ArrayList<LabelEntity>();
                _collectionLabels.put(_tmpKey_2, _tmpLabelsCollection);
              }
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              ArrayList<AclEntity> _tmpAclCollection = _collectionAcl.get(_tmpKey_3);
              if (_tmpAclCollection == null) {
                _tmpAclCollection = new ArrayList<AclEntity>();
                _collectionAcl.put(_tmpKey_3, _tmpAclCollection);
              }
              final String _tmpKey_4 = _cursor.getString(_cursorIndexOfId);
              ArrayList<TeamAclEntity> _tmpTeamAclCollection = _collectionTeamAcl.get(_tmpKey_4);
              if (_tmpTeamAclCollection == null) {
                _tmpTeamAclCollection = new ArrayList<TeamAclEntity>();
                _collectionTeamAcl.put(_tmpKey_4, _tmpTeamAclCollection);
              }
              final String _tmpKey_5 = _cursor.getString(_cursorIndexOfId);
              ArrayList<ActionEntity> _tmpActionsCollection = _collectionActions.get(_tmpKey_5);
              if (_tmpActionsCollection == null) {
                _tmpActionsCollection = new ArrayList<ActionEntity>();
                _collectionActions.put(_tmpKey_5, _tmpActionsCollection);
              }
              final String _tmpKey_6 = _cursor.getString(_cursorIndexOfId);
              ArrayList<HistoryEntity> _tmpHistoryCollection = _collectionHistory.get(_tmpKey_6);
              if (_tmpHistoryCollection == null) {
                _tmpHistoryCollection = new ArrayList<HistoryEntity>();
                _collectionHistory.put(_tmpKey_6, _tmpHistoryCollection);
              }
            }
            // Rewinds to before the first row for the building pass.
            _cursor.moveToPosition(-1);
            // With 2500 squeaks and 2500 distinct originators, each helper here issues three
            // queries, with 999, 999 and 502 keys.
            __fetchRelationshipprincipalsAscomTelnoriaSqueaksPersistenceEntityPrincipalEntity(_collectionPrincipals);
            __fetchRelationshipreferencesAscomTelnoriaSqueaksPersistenceEntityReferenceEntity(_collectionReferences);
            __fetchRelationshiplabelsAscomTelnoriaSqueaksPersistenceEntityLabelEntity(_collectionLabels);
            __fetchRelationshipaclAscomTelnoriaSqueaksPersistenceEntityAclEntity(_collectionAcl);
            __fetchRelationshipteamaclAscomTelnoriaSqueaksPersistenceEntityTeamAclEntity(_collectionTeamAcl);
            __fetchRelationshipactionsAscomTelnoriaSqueaksPersistenceEntityActionEntity(_collectionActions);
            __fetchRelationshiphistoryAscomTelnoriaSqueaksPersistenceEntityHistoryEntity(_collectionHistory);
            // Array sized to the table's row count at the time of the query.
            final SqueakEntity[] _result = new SqueakEntity[_cursor.getCount()];
            int _index = 0;
            while(_cursor.moveToNext()) {
              final SqueakDetailEntity _item_1;
              final boolean _tmp_1;
              // All-NULL test over the thirteen selected columns decides whether the detail is
              // null.
              _tmp_1 = _cursor.isNull(_cursorIndexOfId) && _cursor.isNull(_cursorIndexOfOriginatorID) && _cursor.isNull(_cursorIndexOfBody) && _cursor.isNull(_cursorIndexOfTimestamp) && _cursor.isNull(_cursorIndexOfDisplayTimestamp) && _cursor.isNull(_cursorIndexOfTitle) && _cursor.isNull(_cursorIndexOfWorkflowStatus) && _cursor.isNull(_cursorIndexOfIsPinned) && _cursor.isNull(_cursorIndexOfIsEdited) && _cursor.isNull(_cursorIndexOfIsEscalated) && _cursor.isNull(_cursorIndexOfType) && _cursor.isNull(_cursorIndexOfInsertTime) && _cursor.isNull(_cursorIndexOfCommentsAllowed);
              if (_tmp_1) {
                _item_1 = null;
              } else {
                final UUID _tmpId;
                final String _tmp_2;
                _tmp_2 = _cursor.getString(_cursorIndexOfId);
                _tmpId = Converters.fromString(_tmp_2);
                final UUID _tmpOriginatorId;
                final String _tmp_3;
                _tmp_3 = _cursor.getString(_cursorIndexOfOriginatorID);
                _tmpOriginatorId = Converters.fromString(_tmp_3);
                final String _tmpBody;
                _tmpBody = _cursor.getString(_cursorIndexOfBody);
                final long _tmpTimestamp;
                _tmpTimestamp = _cursor.getLong(_cursorIndexOfTimestamp);
                final String _tmpDisplayTimestamp;
                _tmpDisplayTimestamp = _cursor.getString(_cursorIndexOfDisplayTimestamp);
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                final String _tmpWorkflowStatus;
                _tmpWorkflowStatus = _cursor.getString(_cursorIndexOfWorkflowStatus);
                final boolean _tmpIsPinned;
                final int _tmp_4;
                _tmp_4 = _cursor.getInt(_cursorIndexOfIsPinned);
                _tmpIsPinned = _tmp_4 != 0;
                final boolean _tmpIsEdited;
                final int _tmp_5;
                _tmp_5 = _cursor.getInt(_cursorIndexOfIsEdited);
                _tmpIsEdited = _tmp_5 != 0;
                final boolean _tmpIsEscalated;
                final int _tmp_6;
                _tmp_6 = _cursor.getInt(_cursorIndexOfIsEscalated);
                _tmpIsEscalated = _tmp_6 != 0;
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final long _tmpInsertTime;
                _tmpInsertTime = _cursor.getLong(_cursorIndexOfInsertTime);
                final boolean _tmpCommentsAllowed;
                final int _tmp_7;
                _tmp_7 = _cursor.getInt(_cursorIndexOfCommentsAllowed);
                _tmpCommentsAllowed = _tmp_7 != 0;
                // Null json, since the full-table read does not select that column.
                final String _tmpJson = null;
                _item_1 = new SqueakDetailEntity(_tmpId,_tmpOriginatorId,_tmpBody,_tmpTimestamp,_tmpDisplayTimestamp,_tmpTitle,_tmpWorkflowStatus,_tmpIsPinned,_tmpIsEdited,_tmpIsEscalated,_tmpCommentsAllowed,_tmpJson,_tmpType,_tmpInsertTime);
              }
              final PrincipalEntity _tmpPrincipals;
              final String _tmpKey = _cursor.getString(_cursorIndexOfOriginatorID);
              // Principal found by originator text, or null if missing.
              _tmpPrincipals = _collectionPrincipals.get(_tmpKey);
              final ArrayList<ReferenceEntity> _tmpReferencesCollection_1;
              final String _tmpKey_1 = _cursor.getString(_cursorIndexOfId);
              _tmpReferencesCollection_1 = _collectionReferences.get(_tmpKey_1);
              final ArrayList<ReferenceEntity> _tmpReferencesCollection_2;
              // Empty-list fallback for a key absent from the map.
              if(_tmpReferencesCollection_1 == null) {
                _tmpReferencesCollection_2 = new ArrayList<ReferenceEntity>();
              } else {
                _tmpReferencesCollection_2 = _tmpReferencesCollection_1;
              }
              final ArrayList<LabelEntity> _tmpLabelsCollection_1;
              final String _tmpKey_2 = _cursor.getString(_cursorIndexOfId);
              _tmpLabelsCollection_1 = _collectionLabels.get(_tmpKey_2);
              final ArrayList<LabelEntity> _tmpLabelsCollection_2;
              if(_tmpLabelsCollection_1 == null) {
                _tmpLabelsCollection_2 = new ArrayList<LabelEntity>();
              } else {
                _tmpLabelsCollection_2 = _tmpLabelsCollection_1;
              }
              final ArrayList<AclEntity> _tmpAclCollection_1;
              final String _tmpKey_3 = _cursor.getString(_cursorIndexOfId);
              _tmpAclCollection_1 = _collectionAcl.get(_tmpKey_3);
              final ArrayList<AclEntity> _tmpAclCollection_2;
              if(_tmpAclCollection_1 == null) {
                _tmpAclCollection_2 = new ArrayList<AclEntity>();
              } else {
                _tmpAclCollection_2 = _tmpAclCollection_1;
              }
              final ArrayList<TeamAclEntity> _tmpTeamAclCollection_1;
              final String _tmpKey_4 = _cursor.getString(_cursorIndexOfId);
              _tmpTeamAclCollection_1 = _collectionTeamAcl.get(_tmpKey_4);
              final ArrayList<TeamAclEntity> _tmpTeamAclCollection_2;
              if(_tmpTeamAclCollection_1 == null) {
                _tmpTeamAclCollection_2 = new ArrayList<TeamAclEntity>();
              } else {
                _tmpTeamAclCollection_2 = _tmpTeamAclCollection_1;
              }
              final ArrayList<ActionEntity> _tmpActionsCollection_1;
              final String _tmpKey_5 = _cursor.getString(_cursorIndexOfId);
              _tmpActionsCollection_1 = _collectionActions.get(_tmpKey_5);
              final ArrayList<ActionEntity> _tmpActionsCollection_2;
              if(_tmpActionsCollection_1 == null) {
                _tmpActionsCollection_2 = new ArrayList<ActionEntity>();
              } else {
                _tmpActionsCollection_2 = _tmpActionsCollection_1;
              }
              final ArrayList<HistoryEntity> _tmpHistoryCollection_1;
              final String _tmpKey_6 = _cursor.getString(_cursorIndexOfId);
              _tmpHistoryCollection_1 = _collectionHistory.get(_tmpKey_6);
              final ArrayList<HistoryEntity> _tmpHistoryCollection_2;
              if(_tmpHistoryCollection_1 == null) {
                _tmpHistoryCollection_2 = new ArrayList<HistoryEntity>();
              } else {
                _tmpHistoryCollection_2 = _tmpHistoryCollection_1;
              }
              // Stores the entity at the next slot of the result array.
              _result[_index] = new SqueakEntity(_item_1,_tmpPrincipals,_tmpReferencesCollection_2,_tmpLabelsCollection_2,_tmpAclCollection_2,_tmpTeamAclCollection_2,_tmpActionsCollection_2,_tmpHistoryCollection_2);
              _index ++;
            }
            // Success is marked only after every row is built.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Closes the cursor, then releases the pooled query.
            _cursor.close();
            _statement.release();
          }
        } finally {
          __db.endTransaction();
        }
      }
    }, p0);
  }

  /**
   * Replaces each key's null value with the principals row whose id equals that key; keys without
   * a matching row keep null. Maps with more than 999 keys are split and handled by recursive
   * calls.
   */
  private void __fetchRelationshipprincipalsAscomTelnoriaSqueaksPersistenceEntityPrincipalEntity(
      final ArrayMap<String, PrincipalEntity> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    // An empty map would produce IN () with no placeholders, so the method returns before any SQL
    // runs.
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Batches keep each query at 999 bound values or fewer, within the 999-parameter default limit
    // of older SQLite builds; with 2500 keys the recursive calls receive 999, 999 and 502 keys.
    if (_map.size() > 999) {
      ArrayMap<String, PrincipalEntity> _tmpInnerMap = new ArrayMap<String, PrincipalEntity>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // Each inner map holds its slice of keys with null values; the recursive call replaces
        // those nulls with found principals.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), null);
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipprincipalsAscomTelnoriaSqueaksPersistenceEntityPrincipalEntity(_tmpInnerMap);
          // Principal values are replaced rather than appended to, so the filled entries must be
          // copied back into the caller's map. Every key already exists in _map, so putAll only
          // changes values and leaves key positions, and so _mapIndex, unchanged.
          _map.putAll((Map<? extends String, ? extends PrincipalEntity>)_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, PrincipalEntity>(999);
          _tmpIndex = 0;
        }
      }
      // Sends the last partial batch; when the key count is an exact multiple of 999 the counter
      // is 0 here and no batch is sent twice.
      if (_tmpIndex > 0) {
        __fetchRelationshipprincipalsAscomTelnoriaSqueaksPersistenceEntityPrincipalEntity(_tmpInnerMap);
        _map.putAll((Map<? extends String, ? extends PrincipalEntity>)_tmpInnerMap);
      }
      return;
    }
    // Builds the IN query with one placeholder per key; with three keys the text ends in IN
    // (?,?,?).
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT `id`,`name`,`friendlyName`,`profileImgPath`,`type` FROM `principals` WHERE `id` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The zero counts fixed arguments before the IN list; this query has none, so the argument
    // count equals the key count.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Keys are bound in the key set's iteration order, one per placeholder; a null key binds NULL,
    // which IN never matches.
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Runs on the caller's open transaction; the cursor is closed in the finally below.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // If the id column is absent there is nothing to match on, and the helper returns with every
      // value still null.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "id");
      if (_itemKeyIndex == -1) {
        return;
      }
      // Optional lookups give -1 for an absent column, and the fields then fall back to null or 0
      // instead of throwing.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndex(_cursor, "friendlyName");
      final int _cursorIndexOfProfileImgPath = CursorUtil.getColumnIndex(_cursor, "profileImgPath");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Rows whose id text is not a requested key are skipped; the comparison is exact text, so
        // stored ids and bound keys must share the converter's format.
        if (_map.containsKey(_tmpKey)) {
          final UUID _tmpId;
          if (_cursorIndexOfId == -1) {
            _tmpId = null;
          } else {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfId);
            _tmpId = Converters.fromString(_tmp);
          }
          final String _tmpName;
          if (_cursorIndexOfName == -1) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpFriendlyName;
          if (_cursorIndexOfFriendlyName == -1) {
            _tmpFriendlyName = null;
          } else {
            _tmpFriendlyName = _cursor.getString(_cursorIndexOfFriendlyName);
          }
          final String _tmpProfileImgPath;
          if (_cursorIndexOfProfileImgPath == -1) {
            _tmpProfileImgPath = null;
          } else {
            _tmpProfileImgPath = _cursor.getString(_cursorIndexOfProfileImgPath);
          }
          final int _tmpType;
          if (_cursorIndexOfType == -1) {
            // type defaults to 0 only when the column is absent from the cursor.
            _tmpType = 0;
          } else {
            _tmpType = _cursor.getInt(_cursorIndexOfType);
          }
          final PrincipalEntity _item_1 = new PrincipalEntity(_tmpId,_tmpName,_tmpFriendlyName,_tmpProfileImgPath,_tmpType);
          // Replaces the null placeholder for this key; if two rows shared an id, the later one
          // would overwrite the earlier.
          _map.put(_tmpKey, _item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to each key's list the references rows whose messageID equals that squeak id; lists of
   * ids with no references stay empty.
   */
  private void __fetchRelationshipreferencesAscomTelnoriaSqueaksPersistenceEntityReferenceEntity(
      final ArrayMap<String, ArrayList<ReferenceEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Split at 999 as in the principal helper, but the inner maps carry the caller's own list
    // objects, so rows added in a recursive call land in the caller's lists with no copy back.
    if (_map.size() > 999) {
      ArrayMap<String, ArrayList<ReferenceEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<ReferenceEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        // valueAt passes the existing list, not a new one; that shared reference is what makes the
        // copy back unneeded.
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipreferencesAscomTelnoriaSqueaksPersistenceEntityReferenceEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<ReferenceEntity>>(999);
          _tmpIndex = 0;
        }
      }
      // The remainder batch, sent only when the last slice holds fewer than 999 keys.
      if (_tmpIndex > 0) {
        __fetchRelationshipreferencesAscomTelnoriaSqueaksPersistenceEntityReferenceEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The match is on messageID, not id: the key is the squeak id, and each reference row names
    // its squeak in messageID.
    _stringBuilder.append("SELECT `id`,`messageID`,`path`,`state`,`type` FROM `references` WHERE `messageID` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    // The pooled query holds one slot per key.
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Runs inside the transaction the calling read opened.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // The owning list is found through messageID; without that column the helper leaves every
      // list empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "messageID");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(_cursor, "id");
      final int _cursorIndexOfMessageID = CursorUtil.getColumnIndex(_cursor, "messageID");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndex(_cursor, "path");
      final int _cursorIndexOfState = CursorUtil.getColumnIndex(_cursor, "state");
      final int _cursorIndexOfType = CursorUtil.getColumnIndex(_cursor, "type");
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // A null lookup means the row's messageID was not requested, and the row is dropped.
        final ArrayList<ReferenceEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final ReferenceEntity _item_1;
          final UUID _tmpId;
          if (_cursorIndexOfId == -1) {
            _tmpId = null;
          } else {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfId);
            // The reference's own id and its messageID are both turned back into UUIDs with
            // Converters.fromString.
            _tmpId = Converters.fromString(_tmp);
          }
          final UUID _tmpMessageID;
          if (_cursorIndexOfMessageID == -1) {
            _tmpMessageID = null;
          } else {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfMessageID);
            _tmpMessageID = Converters.fromString(_tmp_1);
          }
          final String _tmpPath;
          if (_cursorIndexOfPath == -1) {
            _tmpPath = null;
          } else {
            _tmpPath = _cursor.getString(_cursorIndexOfPath);
          }
          final String _tmpState;
          if (_cursorIndexOfState == -1) {
            _tmpState = null;
          } else {
            _tmpState = _cursor.getString(_cursorIndexOfState);
          }
          final String _tmpType;
          // Reference type is read as text here, unlike the integer type columns of squeaks and
          // principals.
          if (_cursorIndexOfType == -1) {
            _tmpType = null;
          } else {
            _tmpType = _cursor.getString(_cursorIndexOfType);
          }
          _item_1 = new ReferenceEntity(_tmpId,_tmpMessageID,_tmpPath,_tmpState,_tmpType);
          // Rows are added in cursor order; the query has no ORDER BY, so list order follows
          // whatever order SQLite returns.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to each squeak id's list the labels rows whose squeakID equals it, using the same
   * batching and matching steps as the references helper.
   */
  private void __fetchRelationshiplabelsAscomTelnoriaSqueaksPersistenceEntityLabelEntity(
      final ArrayMap<String, ArrayList<LabelEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Batches of at most 999 keys; the shared list objects receive the results directly.
    if (_map.size() > 999) {
      ArrayMap<String, ArrayList<LabelEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<LabelEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshiplabelsAscomTelnoriaSqueaksPersistenceEntityLabelEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<LabelEntity>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshiplabelsAscomTelnoriaSqueaksPersistenceEntityLabelEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects the five label columns, including index, filtered by squeakID.
    _stringBuilder.append("SELECT `index`,`squeakID`,`text`,`textColor`,`backgroundColor` FROM `labels` WHERE `squeakID` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // squeakID is both the filter and the key used to find the owning list.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "squeakID");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndex(_cursor, "index");
      final int _cursorIndexOfSqueakID = CursorUtil.getColumnIndex(_cursor, "squeakID");
      final int _cursorIndexOfText = CursorUtil.getColumnIndex(_cursor, "text");
      final int _cursorIndexOfTextColor = CursorUtil.getColumnIndex(_cursor, "textColor");
      final int _cursorIndexOfBackgroundColor = CursorUtil.getColumnIndex(_cursor, "backgroundColor");
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Labels for squeaks not in the map are ignored.
        final ArrayList<LabelEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final LabelEntity _item_1;
          final Integer _tmpIndex;
          if (_cursorIndexOfIndex == -1) {
            _tmpIndex = null;
          } else {
            // index is nullable: a NULL column gives a null Integer rather than 0, which getInt
            // alone would return.
            if (_cursor.isNull(_cursorIndexOfIndex)) {
              _tmpIndex = null;
            } else {
              _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            }
          }
          final UUID _tmpSqueakID;
          if (_cursorIndexOfSqueakID == -1) {
            _tmpSqueakID = null;
          } else {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSqueakID);
            _tmpSqueakID = Converters.fromString(_tmp);
          }
          final String _tmpText;
          if (_cursorIndexOfText == -1) {
            _tmpText = null;
          } else {
            _tmpText = _cursor.getString(_cursorIndexOfText);
          }
          final String _tmpTextColor;
          if (_cursorIndexOfTextColor == -1) {
            _tmpTextColor = null;
          } else {
            _tmpTextColor = _cursor.getString(_cursorIndexOfTextColor);
          }
          final String _tmpBackgroundColor;
          if (_cursorIndexOfBackgroundColor == -1) {
            _tmpBackgroundColor = null;
          } else {
            _tmpBackgroundColor = _cursor.getString(_cursorIndexOfBackgroundColor);
          }
          // Each label row becomes one entity appended to its squeak's list, in cursor order.
          _item_1 = new LabelEntity(_tmpIndex,_tmpSqueakID,_tmpText,_tmpTextColor,_tmpBackgroundColor);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to each squeak id's list the acl rows with that squeakID, using the same batching as
   * the other list helpers.
   */
  private void __fetchRelationshipaclAscomTelnoriaSqueaksPersistenceEntityAclEntity(
      final ArrayMap<String, ArrayList<AclEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // More than 999 keys are split into batches of 999 plus a remainder.
    if (_map.size() > 999) {
      ArrayMap<String, ArrayList<AclEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<AclEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipaclAscomTelnoriaSqueaksPersistenceEntityAclEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<AclEntity>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipaclAscomTelnoriaSqueaksPersistenceEntityAclEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Reads every acl row for the requested squeaks, whatever its flag; the bit filter of
    // getSqueaksForUser applies only to choosing squeaks, not to loading their ACL lists.
    _stringBuilder.append("SELECT `index`,`squeakID`,`metricID`,`principalID`,`flag` FROM `acl` WHERE `squeakID` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without the squeakID column no row can be matched and the lists stay empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "squeakID");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndex(_cursor, "index");
      final int _cursorIndexOfSqueakID = CursorUtil.getColumnIndex(_cursor, "squeakID");
      final int _cursorIndexOfMetricID = CursorUtil.getColumnIndex(_cursor, "metricID");
      final int _cursorIndexOfPrincipalID = CursorUtil.getColumnIndex(_cursor, "principalID");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndex(_cursor, "flag");
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Rows for squeaks outside the map are dropped.
        final ArrayList<AclEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final AclEntity _item_1;
          final Integer _tmpIndex;
          if (_cursorIndexOfIndex == -1) {
            _tmpIndex = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfIndex)) {
              _tmpIndex = null;
            } else {
              _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            }
          }
          final UUID _tmpSqueakID;
          if (_cursorIndexOfSqueakID == -1) {
            _tmpSqueakID = null;
          } else {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSqueakID);
            _tmpSqueakID = Converters.fromString(_tmp);
          }
          final UUID _tmpMetricID;
          if (_cursorIndexOfMetricID == -1) {
            _tmpMetricID = null;
          } else {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfMetricID);
            // metricID and principalID are stored as text and converted back to UUIDs like the
            // ids.
            _tmpMetricID = Converters.fromString(_tmp_1);
          }
          final UUID _tmpPrincipalID;
          if (_cursorIndexOfPrincipalID == -1) {
            _tmpPrincipalID = null;
          } else {
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPrincipalID);
            _tmpPrincipalID = Converters.fromString(_tmp_2);
          }
          // flag defaults to 0 only when the column is missing from the cursor; a present NULL
          // also reads as 0 through getInt.
          final int _tmpFlag;
          if (_cursorIndexOfFlag == -1) {
            _tmpFlag = 0;
          } else {
            _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
          }
          // One ACL entity per row, appended to the owning squeak's list.
          _item_1 = new AclEntity(_tmpIndex,_tmpSqueakID,_tmpMetricID,_tmpPrincipalID,_tmpFlag);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to each squeak id's list the teamacl rows with that squeakID, with the same steps as
   * the acl helper.
   */
  private void __fetchRelationshipteamaclAscomTelnoriaSqueaksPersistenceEntityTeamAclEntity(
      final ArrayMap<String, ArrayList<TeamAclEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Same 999-key batching; the caller's lists are filled through the shared references.
    if (_map.size() > 999) {
      ArrayMap<String, ArrayList<TeamAclEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<TeamAclEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipteamaclAscomTelnoriaSqueaksPersistenceEntityTeamAclEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<TeamAclEntity>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipteamaclAscomTelnoriaSqueaksPersistenceEntityTeamAclEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Loads every teamacl row for the requested squeaks, including rows whose flag has the 16 bit
    // set, which getSqueaksForTeam excludes only when choosing squeaks.
    _stringBuilder.append("SELECT `index`,`squeakID`,`metricID`,`principalID`,`flag` FROM `teamacl` WHERE `squeakID` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // squeakID locates the owning list; if the column is absent the helper returns early.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "squeakID");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndex(_cursor, "index");
      final int _cursorIndexOfSqueakID = CursorUtil.getColumnIndex(_cursor, "squeakID");
      final int _cursorIndexOfMetricID = CursorUtil.getColumnIndex(_cursor, "metricID");
      final int _cursorIndexOfPrincipalID = CursorUtil.getColumnIndex(_cursor, "principalID");
      final int _cursorIndexOfFlag = CursorUtil.getColumnIndex(_cursor, "flag");
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Rows for squeaks outside the map are skipped.
        final ArrayList<TeamAclEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final TeamAclEntity _item_1;
          final Integer _tmpIndex;
          if (_cursorIndexOfIndex == -1) {
            _tmpIndex = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfIndex)) {
              _tmpIndex = null;
            } else {
              _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            }
          }
          final UUID _tmpSqueakID;
          if (_cursorIndexOfSqueakID == -1) {
            _tmpSqueakID = null;
          } else {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSqueakID);
            _tmpSqueakID = Converters.fromString(_tmp);
          }
          final UUID _tmpMetricID;
          if (_cursorIndexOfMetricID == -1) {
            _tmpMetricID = null;
          } else {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfMetricID);
            _tmpMetricID = Converters.fromString(_tmp_1);
          }
          final UUID _tmpPrincipalID;
          if (_cursorIndexOfPrincipalID == -1) {
            _tmpPrincipalID = null;
          } else {
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfPrincipalID);
            _tmpPrincipalID = Converters.fromString(_tmp_2);
          }
          final int _tmpFlag;
          // flag defaults to 0 when the column is absent, and a NULL value also reads as 0.
          if (_cursorIndexOfFlag == -1) {
            _tmpFlag = 0;
          } else {
            _tmpFlag = _cursor.getInt(_cursorIndexOfFlag);
          }
          // One team ACL entity per row, appended in cursor order.
          _item_1 = new TeamAclEntity(_tmpIndex,_tmpSqueakID,_tmpMetricID,_tmpPrincipalID,_tmpFlag);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Loads actions through the squeaks_actions junction table, adding to each squeak's list every
   * action whose name the junction links to that squeak.
   */
  private void __fetchRelationshipactionsAscomTelnoriaSqueaksPersistenceEntityActionEntity(
      final ArrayMap<String, ArrayList<ActionEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // Batching at 999 keys as in the other list helpers.
    if (_map.size() > 999) {
      ArrayMap<String, ArrayList<ActionEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<ActionEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshipactionsAscomTelnoriaSqueaksPersistenceEntityActionEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<ActionEntity>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshipactionsAscomTelnoriaSqueaksPersistenceEntityActionEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // The inner join pairs each junction row with its actions row; an action linked to three
    // squeaks is read three times and appears in three lists as separate objects, and a junction
    // row naming no existing action yields nothing.
    _stringBuilder.append("SELECT `actions`.`name` AS `name`,`actions`.`defaultComment` AS `defaultComment`,`actions`.`displayOrder` AS `displayOrder`,`actions`.`icon` AS `icon`,`actions`.`forceComment` AS `forceComment`,_junction.`squeakID` FROM `squeaks_actions` AS _junction INNER JOIN `actions` ON (_junction.`actionName` = `actions`.`name`) WHERE _junction.`squeakID` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // Runs inside the calling read's transaction, like the other helpers.
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    // The owning squeak is read by position rather than by name: squeakID is the sixth item of the
    // select list, index 5 counting from zero, and it has no alias to look up.
    try {
      // _junction.squeakID
      final int _itemKeyIndex = 5;
      // The action columns are found by their AS aliases; renaming an alias would make its lookup
      // return -1 and that field fall back to a default.
      final int _cursorIndexOfName = CursorUtil.getColumnIndex(_cursor, "name");
      final int _cursorIndexOfDefaultComment = CursorUtil.getColumnIndex(_cursor, "defaultComment");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndex(_cursor, "displayOrder");
      final int _cursorIndexOfIcon = CursorUtil.getColumnIndex(_cursor, "icon");
      final int _cursorIndexOfForceComment = CursorUtil.getColumnIndex(_cursor, "forceComment");
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // Actions linked to squeaks outside the map are skipped.
        final ArrayList<ActionEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final ActionEntity _item_1;
          final String _tmpName;
          if (_cursorIndexOfName == -1) {
            _tmpName = null;
          } else {
            _tmpName = _cursor.getString(_cursorIndexOfName);
          }
          final String _tmpDefaultComment;
          if (_cursorIndexOfDefaultComment == -1) {
            _tmpDefaultComment = null;
          } else {
            _tmpDefaultComment = _cursor.getString(_cursorIndexOfDefaultComment);
          }
          final int _tmpDisplayOrder;
          if (_cursorIndexOfDisplayOrder == -1) {
            // displayOrder defaults to 0 when the column is absent.
            _tmpDisplayOrder = 0;
          } else {
            _tmpDisplayOrder = _cursor.getInt(_cursorIndexOfDisplayOrder);
          }
          final String _tmpIcon;
          if (_cursorIndexOfIcon == -1) {
            _tmpIcon = null;
          } else {
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
          }
          final boolean _tmpForceComment;
          if (_cursorIndexOfForceComment == -1) {
            _tmpForceComment = false;
          } else {
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfForceComment);
            // forceComment is stored as an integer and reads as true for any nonzero value, and as
            // false when the column is absent.
            _tmpForceComment = _tmp != 0;
          }
          _item_1 = new ActionEntity(_tmpName,_tmpDefaultComment,_tmpDisplayOrder,_tmpIcon,_tmpForceComment);
          // Actions are appended in cursor order; no ORDER BY is applied, so displayOrder is not
          // used to sort here.
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }

  /**
   * Appends to each squeak id's list the history rows with that squeakID, using the same batching
   * and matching as the other list helpers.
   */
  private void __fetchRelationshiphistoryAscomTelnoriaSqueaksPersistenceEntityHistoryEntity(
      final ArrayMap<String, ArrayList<HistoryEntity>> _map) {
    final Set<String> __mapKeySet = _map.keySet();
    if (__mapKeySet.isEmpty()) {
      return;
    }
    // More than 999 keys are split into batches; each recursive call fills the caller's lists
    // directly.
    if (_map.size() > 999) {
      ArrayMap<String, ArrayList<HistoryEntity>> _tmpInnerMap = new ArrayMap<String, ArrayList<HistoryEntity>>(999);
      int _tmpIndex = 0;
      int _mapIndex = 0;
      final int _limit = _map.size();
      while (_mapIndex < _limit) {
        _tmpInnerMap.put(_map.keyAt(_mapIndex), _map.valueAt(_mapIndex));
        _mapIndex++;
        _tmpIndex++;
        if (_tmpIndex == 999) {
          __fetchRelationshiphistoryAscomTelnoriaSqueaksPersistenceEntityHistoryEntity(_tmpInnerMap);
          _tmpInnerMap = new ArrayMap<String, ArrayList<HistoryEntity>>(999);
          _tmpIndex = 0;
        }
      }
      if (_tmpIndex > 0) {
        __fetchRelationshiphistoryAscomTelnoriaSqueaksPersistenceEntityHistoryEntity(_tmpInnerMap);
      }
      return;
    }
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects the five history columns, filtered by squeakID.
    _stringBuilder.append("SELECT `index`,`squeakID`,`initiatorID`,`change`,`timestamp` FROM `history` WHERE `squeakID` IN (");
    final int _inputSize = __mapKeySet.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _stmt = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : __mapKeySet) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    final Cursor _cursor = DBUtil.query(__db, _stmt, false, null);
    try {
      // Without the squeakID column the helper returns and the lists stay empty.
      final int _itemKeyIndex = CursorUtil.getColumnIndex(_cursor, "squeakID");
      if (_itemKeyIndex == -1) {
        return;
      }
      final int _cursorIndexOfIndex = CursorUtil.getColumnIndex(_cursor, "index");
      final int _cursorIndexOfSqueakID = CursorUtil.getColumnIndex(_cursor, "squeakID");
      final int _cursorIndexOfInitiatorID = CursorUtil.getColumnIndex(_cursor, "initiatorID");
      final int _cursorIndexOfChange = CursorUtil.getColumnIndex(_cursor, "change");
      final int _cursorIndexOfTimestamp = CursorUtil.getColumnIndex(_cursor, "timestamp");
      while(_cursor.moveToNext()) {
        final String _tmpKey;
        _tmpKey = _cursor.getString(_itemKeyIndex);
        // History rows for squeaks outside the map are ignored.
        final ArrayList<HistoryEntity> _tmpRelation = _map.get(_tmpKey);
        if (_tmpRelation != null) {
          final HistoryEntity _item_1;
          final Integer _tmpIndex;
          if (_cursorIndexOfIndex == -1) {
            _tmpIndex = null;
          } else {
            if (_cursor.isNull(_cursorIndexOfIndex)) {
              _tmpIndex = null;
            } else {
              _tmpIndex = _cursor.getInt(_cursorIndexOfIndex);
            }
          }
          final UUID _tmpSqueakID;
          if (_cursorIndexOfSqueakID == -1) {
            _tmpSqueakID = null;
          } else {
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfSqueakID);
            _tmpSqueakID = Converters.fromString(_tmp);
          }
          final UUID _tmpInitiatorID;
          if (_cursorIndexOfInitiatorID == -1) {
            _tmpInitiatorID = null;
          } else {
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfInitiatorID);
            // initiatorID is converted back to a UUID with the same converter as the ids.
            _tmpInitiatorID = Converters.fromString(_tmp_1);
          }
          final String _tmpChange;
          if (_cursorIndexOfChange == -1) {
            _tmpChange = null;
          } else {
            _tmpChange = _cursor.getString(_cursorIndexOfChange);
          }
          // The history timestamp is read as text, while the squeaks timestamp is a long.
          final String _tmpTimestamp;
          if (_cursorIndexOfTimestamp == -1) {
            _tmpTimestamp = null;
          } else {
            _tmpTimestamp = _cursor.getString(_cursorIndexOfTimestamp);
          }
          // One history entity per row, appended in cursor order; the query sets no ORDER BY.
          _item_1 = new HistoryEntity(_tmpIndex,_tmpSqueakID,_tmpInitiatorID,_tmpChange,_tmpTimestamp);
          _tmpRelation.add(_item_1);
        }
      }
    } finally {
      _cursor.close();
    }
  }
}
