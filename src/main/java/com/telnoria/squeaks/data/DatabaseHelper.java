/*
 * Stores one site's data in its own SQLite file: sources, squeaks and metrics, alerts, and
 * call-fors, each handled by an inner class that owns one table's name, columns and queries. The
 * outer helper names the file after the site, creates all four tables on first open, and migrates
 * older schemas in onUpgrade. Every inner class gets its database from the enclosing helper and
 * uses the helper's _site to rebuild model objects from the stored JSON. Most reads copy rows into
 * a list on a worker thread while the caller waits on a latch. Replacing the source list also
 * empties the squeak table.
 */
package com.telnoria.squeaks.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telnoria.squeaks.data.model.Principal;
import com.telnoria.squeaks.data.model.message.MessageBase;
import com.telnoria.squeaks.data.model.message.metric.Metric;
import com.telnoria.squeaks.data.model.message.squeak.Alert;
import com.telnoria.squeaks.data.model.message.squeak.Squeak;
import com.telnoria.squeaks.data.model.site.Site;
import com.telnoria.squeaks.data.model.source.Source;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android calls onCreate or onUpgrade from the first getReadableDatabase or getWritableDatabase
 * call, so every table exists before any inner-class query runs.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Schema version compared by SQLiteOpenHelper with the stored one; raising it runs onUpgrade
     * with the old value.
     */
    private static final int DATABASE_VERSION = 5;
    /**
     * Format pattern whose %s is filled with the site ID, giving one database file per site.
     */
    private static final String DATABASE_NAME = "com.telnoria.squeaks.sites.%s.db";

    /**
     * Site passed to every model constructor or factory when rows are turned back into objects,
     * and used for the file name.
     */
    private Site _site;

    private Sources _sources;
    private Squeaks _squeaks;
    private Alerts _alerts;
    private CallFors _callFors;

    /**
     * The name is computed by the static getDatabaseName because super must run before _site is
     * assigned; for a site ID "abc" the file is "com.telnoria.squeaks.sites.abc.db".
     */
    public DatabaseHelper(Context context, Site site) {
        super(context, getDatabaseName(site.getID()), null, DATABASE_VERSION);

        _sources = new Sources();
        _squeaks = new Squeaks();
        _alerts = new Alerts();
        _callFors = new CallFors();

        _site = site;
    }

    /**
     * Sources table: one row per source ID, with its type ID, name, full JSON and a Following flag
     * stored as 1 or 0.
     */
    public class Sources {
        static final String TABLE_NAME = "Sources";

        private static final String COLUMN_ID = "ID";
        private static final String COLUMN_TYPE = "Type";
        private static final String COLUMN_NAME = "Name";
        private static final String COLUMN_JSON = "JSON";
        private static final String COLUMN_FOLLOWING = "Following";

        /**
         * Re-entrancy flag for updateSources; while it is true, another call returns at once
         * without touching the table.
         */
        private boolean _isUpdating = false;

        /**
         * Builds the current five-column schema; only onCreate calls it, so older databases get
         * Type and Name through update instead.
         */
        private void createTable(SQLiteDatabase db) {
            String query;
            query = "CREATE TABLE " + TABLE_NAME + "("
                + "  [" + COLUMN_ID + "] "+ "TEXT PRIMARY KEY NOT NULL"
                + ", [" + COLUMN_TYPE + "] " + "INT NOT NULL"
                + ", [" + COLUMN_NAME + "] " + "TEXT NOT NULL"
                + ", [" + COLUMN_JSON + "] " + "TEXT NOT NULL"
                + ", [" + COLUMN_FOLLOWING + "] " + "INTEGER NOT NULL"
                + ");";
            db.execSQL(query);
        }

        /**
         * Replaces the whole table: every row is deleted, each given source is inserted, and then
         * all squeaks are cleared, so squeak rows from the previous source set are gone until
         * updateSqueaks is called again for each source.
         */
        public void updateSources(List<Source> sources) {
            if (_isUpdating) {
                return;
            }
            _isUpdating = true;
            SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();

            // Remove existing data
            db.execSQL("DELETE FROM [" + TABLE_NAME + "]");
            // Put new data into database
            for (Source source : sources) {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, source.getID());
                values.put(COLUMN_TYPE, source.getType().getID());
                values.put(COLUMN_NAME, source.getName());
                // The stored JSON comes from getRawJSON here, while updateSource stores
                // toJSONObject; reads rebuild sources from this column alone.
                values.put(COLUMN_JSON, source.getRawJSON().toString());
                values.put(COLUMN_FOLLOWING, source.isFollowing() ? 1 : 0);
                // db.insert reports a failed row, such as a duplicate ID in the list, through its
                // return value rather than by throwing, so the loop keeps going.
                db.insert(TABLE_NAME, null, values);
            }
            // Runs before the flag is cleared, so the squeak purge is part of the guarded update.
            _squeaks.cleanSqueaks();
            _isUpdating = false;
        }

        /**
         * Rewrites the existing row with the same ID; if no row has that ID, the update changes
         * nothing and no row is inserted.
         */
        public void updateSource(Source source) {
            SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, source.getID());
            values.put(COLUMN_TYPE, source.getType().getID());
            values.put(COLUMN_NAME, source.getName());
            values.put(COLUMN_JSON, source.toJSONObject().toString());
            values.put(COLUMN_FOLLOWING, source.isFollowing() ? 1 : 0);
            db.update(TABLE_NAME, values, "[" + COLUMN_ID + "] = ?", new String[]{ String.valueOf(source.getID()) });
        }

        /**
         * Reads every row, parses its JSON column and builds a Source through the factory; rows
         * whose JSON does not parse are logged and left out, and an empty table gives an empty
         * list.
         */
        public List<Source> selectSources()
        {
            final List<Source> result = new ArrayList<>();
            final Object lock = new Object();
            // Counted down once by the worker after the last row, which lets the calling thread
            // wait for the whole cursor to be read.
            final CountDownLatch latch = new CountDownLatch(1);

            SQLiteDatabase db = DatabaseHelper.this.getReadableDatabase();
            // Type and Following are fetched but unused: each Source is rebuilt from its JSON
            // alone.
            Cursor c = db.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_TYPE, COLUMN_JSON, COLUMN_FOLLOWING}, null, null, null, null, null);

            try {
                // moveToFirst leaves the cursor on the first row, which is why the worker uses
                // do-while and reads that row before advancing.
                if (c == null || !c.moveToFirst()) {
                    return new ArrayList<>(result);
                }

                Thread thread = new Thread() {
                    public void run() {
                        do {
                            String jsonString = c.getString(c.getColumnIndex(COLUMN_JSON));
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                synchronized (lock) {
                                    result.add(Source.Factory.buildSource(_site, jsonObject));
                                }
                            } catch (JSONException e) {
                                Log.e("DBHelper", "An error occurred while attempting to retrieve Sources from SQLite: " + e.getMessage(), e);
                            }
                        } while (c.moveToNext());
                        latch.countDown();
                    }
                };

                // The calling thread blocks on the latch right after starting the worker, so the
                // cursor is only used by one thread at a time.
                thread.start();
                try {
                    // Returning from the wait happens before the finally block, so the cursor is
                    // closed only after the worker has read it.
                    latch.await();
                } catch (InterruptedException e) {
                    Log.e("DBHelper", "Latch error.", e);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            // A copy is returned, so the caller never holds the list the worker filled.
            return new ArrayList<>(result);
        }

        /**
         * Same read path as selectSources, limited to rows whose Type column equals the given
         * type's ID.
         */
        public List<Source> selectSourcesByType(Principal.Type type) {

            final List<Source> result = new ArrayList<>();
            final Object lock = new Object();
            final CountDownLatch latch = new CountDownLatch(1);

            SQLiteDatabase db = DatabaseHelper.this.getReadableDatabase();
            // The type ID is concatenated into the WHERE text as a number, not bound as an
            // argument.
            Cursor c = db.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_TYPE, COLUMN_JSON, COLUMN_FOLLOWING}, COLUMN_TYPE + " = " + type.getID(), null, null, null, null);

            try {
                if (c == null || !c.moveToFirst()) {
                    return new ArrayList<>(result);
                }

                Thread thread = new Thread() {
                    public void run() {
                        do {
                            String jsonString = c.getString(c.getColumnIndex(COLUMN_JSON));
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                synchronized (lock) {
                                    result.add(Source.Factory.buildSource(_site, jsonObject));
                                }
                            } catch (JSONException e) {
                                Log.e("DBHelper", "An error occurred while attempting to retrieve Sources from SQLite: " + e.getMessage(), e);
                            }
                        } while (c.moveToNext());
                        latch.countDown();
                    }
                };

                thread.start();
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Log.e("DBHelper", "Latch error.", e);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return new ArrayList<>( result );
        }

        /**
         * Case-insensitive substring search inside one type: for name "ab" the bound pattern is
         * "%AB%", matched against UPPER(Name), so "Lab" and "ABC" both match.
         */
        public List<Source> selectSourcesByNameAndType(String name, Principal.Type  type) {

            final List<Source> result = new ArrayList<>();
            final Object lock = new Object();
            final CountDownLatch latch = new CountDownLatch(1);

            SQLiteDatabase db = DatabaseHelper.this.getReadableDatabase();
            Cursor c = db.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_JSON, COLUMN_FOLLOWING},
                    "[" + COLUMN_TYPE + "] = " + type.getID() + " AND UPPER([" + COLUMN_NAME + "]) LIKE ?", new String[]{ "%" + name.toUpperCase() + "%" }, null, null, null);

            try {
                if (c == null || !c.moveToFirst()) {
                    return new ArrayList<>(result);
                }

                Thread thread = new Thread() {
                    public void run() {
                        do {
                            String jsonString = c.getString(c.getColumnIndex(COLUMN_JSON));
                            try {
                                JSONObject jsonObject = new JSONObject(jsonString);
                                synchronized (lock) {
                                    result.add(Source.Factory.buildSource(_site, jsonObject));
                                }
                            } catch (JSONException e) {
                                Log.e("DBHelper", "An error occurred while attempting to retrieve Sources from SQLite: " + e.getMessage(), e);
                            }
                        } while (c.moveToNext());
                        latch.countDown();
                    }
                };

                thread.start();
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    Log.e("DBHelper", "Latch error.", e);
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return new ArrayList<>( result );
        }

        // Adds the Type (version 3) and Name (version 4) columns and fills them from the stored JSON
        private void update(SQLiteDatabase db, int oldVersion) {
            // Version 3 step: adds Type with default 0 so existing rows meet NOT NULL, then reads
            // each row's JSON to learn its real type and writes that type ID back.
            if (oldVersion < 3) {
                final List<Source> sources = new ArrayList<>();
                final Object lock = new Object();
                final CountDownLatch latch = new CountDownLatch(1);

                db.execSQL("ALTER TABLE [" + TABLE_NAME + "] ADD COLUMN [" + COLUMN_TYPE + "] INT NOT NULL DEFAULT 0");

                String[] columns = new String[]{ COLUMN_ID, COLUMN_TYPE, COLUMN_JSON, COLUMN_FOLLOWING };
                Cursor c = db.query(TABLE_NAME, columns, null, null, null, null, null);

                try {
                    // An empty table skips the read, and the later loop then has nothing to
                    // update.
                    if (c != null && c.moveToFirst()) {
                        Thread thread = new Thread() {
                            public void run() {
                                do {
                                    String jsonString = c.getString(c.getColumnIndex(COLUMN_JSON));
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        synchronized (lock) {
                                            sources.add(Source.Factory.buildSource(_site, jsonObject));
                                        }
                                    } catch (JSONException e) {
                                        Log.e("DBHelper", "An error occurred while attempting to retrieve Sources from SQLite: " + e.getMessage(), e);
                                    }
                                } while (c.moveToNext());
                                latch.countDown();
                            }
                        };

                        thread.start();
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            Log.e("DBHelper", "Latch error.", e);
                        }
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                // The write-back runs after the cursor is closed, using the Source objects
                // collected by the worker.
                for (Source source : sources) {
                    db.execSQL("UPDATE [" + TABLE_NAME + "] SET [" + COLUMN_TYPE + "] = " + source.getType().getID() + " WHERE [" + COLUMN_ID + "] = ?", new Object[]{ String.valueOf(source.getID()) });
                }
            }

            // Version 4 step, which also runs after the version 3 step when upgrading from below
            // 3: adds Name and fills it from each source's parsed name.
            if (oldVersion < 4) {
                final List<Source> sources = new ArrayList<>();
                final Object lock = new Object();
                final CountDownLatch latch = new CountDownLatch(1);

                // Default 'N/A' keeps existing rows valid under NOT NULL until the loop below
                // replaces it.
                db.execSQL("ALTER TABLE [" + TABLE_NAME + "] ADD COLUMN [" + COLUMN_NAME + "] TEXT NOT NULL DEFAULT 'N/A'");

                String[] columns = new String[]{ COLUMN_ID, COLUMN_TYPE, COLUMN_NAME, COLUMN_JSON, COLUMN_FOLLOWING };
                Cursor c = db.query(TABLE_NAME, columns, null, null, null, null, null);

                try {
                    if (c != null && c.moveToFirst()) {
                        Thread thread = new Thread() {
                            public void run() {
                                do {
                                    String jsonString = c.getString(c.getColumnIndex(COLUMN_JSON));
                                    try {
                                        JSONObject jsonObject = new JSONObject(jsonString);
                                        synchronized (lock) {
                                            sources.add(Source.Factory.buildSource(_site, jsonObject));
                                        }
                                    } catch (JSONException e) {
                                        Log.e("DBHelper", "An error occurred while attempting to retrieve Sources from SQLite: " + e.getMessage(), e);
                                    }
                                } while (c.moveToNext());
                                latch.countDown();
                            }
                        };

                        thread.start();
                        try {
                            latch.await();
                        } catch (InterruptedException e) {
                            Log.e("DBHelper", "Latch error.", e);
                        }
                    } else {
                        // With no rows there is nothing to fill, so the method returns; the
                        // finally block still closes the cursor.
                        return;
                    }
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }

                for (Source source : sources) {
                    db.execSQL("UPDATE [" + TABLE_NAME + "] SET [" + COLUMN_NAME + "] = ? WHERE [" + COLUMN_ID + "] = ?", new Object[]{ String.valueOf(source.getName()), String.valueOf(source.getID()) });
                }
            }
        }
    }

    /**
     * Squeaks table, which holds both ordinary squeaks and metrics; the key is the pair (ID,
     * Source_ID), so the same squeak ID can be stored once under each source.
     */
    public class Squeaks {
        public static final String TABLE_NAME = "Squeaks";

        private static final String COLUMN_ID = "ID";
        private static final String COLUMN_SOURCE_ID = "Source_ID";
        private static final String COLUMN_JSON = "JSON";
        private static final String COLUMN_TICKS = "Ticks";

        /**
         * Ticks is stored as its own column beside the JSON.
         */
        public void createTable(SQLiteDatabase db) {
            String query;
            query = "CREATE TABLE " + TABLE_NAME + "("
                    + "  [" + COLUMN_ID + "] "+ "TEXT NOT NULL"
                    + ", [" + COLUMN_SOURCE_ID + "] "+ "TEXT NOT NULL"
                    + ", [" + COLUMN_JSON + "] "+ "TEXT NOT NULL"
                    + ", [" + COLUMN_TICKS + "] "+ "INTEGER NOT NULL"
                    + ", PRIMARY KEY ([" + COLUMN_ID + "]," + "[" + COLUMN_SOURCE_ID + "]" + ")"
                    + ");";
            db.execSQL(query);
        }

        /**
         * Deletes every row in the table, including metric rows written by upsertMetric, not only
         * those of one source.
         */
        public void cleanSqueaks() {
            SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();

            db.execSQL("DELETE FROM [" + TABLE_NAME + "]");

            Log.d("SQUEAKS_DEBUG", "Squeaks cleared.");
        }

        /**
         * Replaces one source's squeaks: rows with that source's database ID are deleted, then
         * each given squeak is inserted under the same source ID.
         */
        public void updateSqueaks(Source source, List<Squeak> squeaks) {
            SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();
            try {
                String clauseSourceIdCompare = "[" + COLUMN_SOURCE_ID + "] = ?";

                // Remove existing data (from source)
                db.beginTransaction();
                db.execSQL("DELETE FROM [" + TABLE_NAME + "] WHERE " + clauseSourceIdCompare, new Object[]{ String.valueOf(source.getDatabaseID()) });
                db.setTransactionSuccessful();
                db.endTransaction();

                // Put new data into database
                db.beginTransaction();
                for (Squeak squeak : squeaks) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ID, squeak.getID());
                    values.put(COLUMN_SOURCE_ID, source.getDatabaseID());
                    values.put(COLUMN_JSON, squeak.toJSONObject().toString());
                    values.put(COLUMN_TICKS, squeak.getTicks());
                    db.insert(TABLE_NAME, null, values);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (IllegalStateException e) {
                Log.e("SQUEAKS-DB", "Update Squeaks - Database error", e);
            }
        }

        /**
         * Writes one metric under a fixed literal Source_ID; INSERT OR REPLACE with the (ID,
         * Source_ID) key means a later call with the same metricID overwrites the earlier row
         * instead of failing. Returns the metric, or null when an IllegalStateException was
         * logged.
         */
        public Metric upsertMetric(String metricID, Metric metric) {
            SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();
            try {
                db.execSQL("INSERT OR REPLACE INTO " + TABLE_NAME + " (" + COLUMN_ID + ", " + COLUMN_SOURCE_ID + ", " + COLUMN_JSON + ", " + COLUMN_TICKS + ") VALUES (?, 'nope', ?, ?);",
                        new Object[]{ String.valueOf(metricID), metric.toJSONObject().toString(), metric.getTicks() });
            } catch (IllegalStateException e) {
                Log.e("SQUEAKS-DB", "Update Metric - Database error", e);
                return null;
            }
            return metric;
        }

        /**
         * Returns either only metrics or only non-metric squeaks for one source, chosen by
         * getMetrics, through the same worker-thread and latch pattern used for sources.
         */
        public List<Squeak> selectSqueaks(Source source, final boolean getMetrics) {
            final List<Squeak> result = new ArrayList<>();
            final Object lock = new Object();
            final CountDownLatch latch = new CountDownLatch(1);

            SQLiteDatabase db = DatabaseHelper.this.getReadableDatabase();
            String clauseSourceIdCompare = "[" + COLUMN_SOURCE_ID + "] = ?";
            Cursor c = db.query(TABLE_NAME, new String[]{COLUMN_ID, COLUMN_SOURCE_ID, COLUMN_JSON, COLUMN_TICKS}, clauseSourceIdCompare, new String[]{ String.valueOf(source.getDatabaseID()) }, null, null, null);

            try {
                if (c != null && c.moveToFirst()) {
                    Thread thread = new Thread() {
                        public void run() {
                            do {
                                String jsonString = c.getString(c.getColumnIndex(COLUMN_JSON));
                                try {
                                    JSONObject jsonObject = new JSONObject(jsonString);
                                    // A JSON object without "type" is read as type 1; METRIC rows
                                    // become Metric objects and all other types become plain
                                    // Squeak objects.
                                    MessageBase.Type type = MessageBase.Type.fromInt(jsonObject.optInt("type", 1));
                                    Squeak squeak;
                                    switch (type) {
                                        case METRIC:
                                            if (!getMetrics) {
                                                // In a do-while, continue jumps to the moveToNext
                                                // condition, so a skipped row still advances the
                                                // cursor instead of repeating.
                                                continue;
                                            }
                                            squeak = new Metric(_site, jsonObject);
                                            break;
                                        default:
                                            if (getMetrics) {
                                                continue;
                                            }
                                            squeak = new Squeak(_site, jsonObject);
                                            break;
                                    }
                                    synchronized (lock) {
                                        result.add(squeak);
                                    }
                                } catch (JSONException e) {
                                    Log.e("DBHelper", "An error occurred while attempting to retrieve Squeaks from SQLite: " + e.getMessage(), e);
                                }
                            } while (c.moveToNext());
                            latch.countDown();
                        }
                    };

                    thread.start();
                    try {
                        latch.await();
                    } catch (InterruptedException e) {
                        Log.e("DBHelper", "Latch error.", e);
                    }
                }
            } catch (IllegalStateException e) {
                Log.e("DBHelper", "Database error.", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            return new ArrayList<>( result );
        }

        /**
         * Looks up one row by ID alone; because the key also includes Source_ID, several rows can
         * match and only the first is used. Any failure, including a JSON parse error, gives null.
         */
        public Squeak selectSqueak(String squeakId) {
            SQLiteDatabase db = DatabaseHelper.this.getReadableDatabase();
            String whereClause = "[" + COLUMN_ID + "] = ?";
            Cursor c = null;

            try {
                c = db.query(
                        TABLE_NAME,
                        new String[]{ COLUMN_JSON },
                        whereClause,
                        new String[]{ String.valueOf(squeakId) },
                        null,
                        null,
                        null
                );

                if (c.moveToFirst()) {
                    JSONObject squeakJSON;

                    try {
                        squeakJSON = new JSONObject(c.getString(c.getColumnIndex(COLUMN_JSON)));
                    } catch (JSONException jsonException) {
                        Log.e("DatabaseHelper", "selectSqueak: an error occurred while attempting to parse a Squeak from local DB; id='" + squeakId + "'.", jsonException);
                        return null;
                    }

                    // The record is first parsed as a plain Squeak to read its type, then parsed
                    // again as a Metric when that type is METRIC.
                    Squeak squeak = new Squeak(_site, squeakJSON);
                    if (squeak.getType() == MessageBase.Type.METRIC) {
                        squeak = new Metric(_site, squeakJSON);
                    }

                    return squeak;
                } else {
                    return null;
                }
            } catch (Exception e) {
                Log.e("DatabaseHelper", "selectSqueak: an error occurred while attempting to retrieve a Squeak record for id='" + squeakId + "'.", e);
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Deletes every row with this ID, whatever its source.
         */
        public void deleteSqueak(String squeakId) {
            SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();

            String whereClause = "[" + COLUMN_ID + "] = ?";
            db.execSQL("DELETE FROM [" + TABLE_NAME + "] WHERE " + whereClause, new Object[]{ String.valueOf(squeakId) });
        }
    }

    /**
     * Alerts table, whose rows are numbered by an autoincrement ID and hold a display timestamp,
     * last action, the message JSON and a pending-acknowledgement flag.
     */
    public class Alerts {
        public static final String TABLE_NAME = "Alerts";

        private static final String COLUMN_ID = "ID";
        private static final String COLUMN_DISPLAY_TIMESTAMP = "DisplayTimestamp";
        private static final String COLUMN_LAST_ACTION = "LastAction";
        private static final String COLUMN_MESSAGE_JSON = "MessageJSON";
        private static final String COLUMN_PENDING_ACK = "PendingAck";

        /**
         * Reads all alerts on the calling thread in ID order, which follows insertion order given
         * the autoincrement key.
         */
        public List<Alert> selectAlerts() {
            List<Alert> tempResult = new ArrayList<>();
            SQLiteDatabase db = DatabaseHelper.this.getReadableDatabase();
            Cursor alertsCursor = db.query(TABLE_NAME, new String[]{COLUMN_DISPLAY_TIMESTAMP, COLUMN_LAST_ACTION, COLUMN_MESSAGE_JSON, COLUMN_PENDING_ACK}, null,null,null,null,"[" + COLUMN_ID + "]");

            try {
                if (alertsCursor != null && alertsCursor.moveToFirst()) {
                    do {
                        Alert alert = new Alert(_site);
                        alert.setDisplayTimestamp(alertsCursor.getString(alertsCursor.getColumnIndex(COLUMN_DISPLAY_TIMESTAMP)));
                        alert.setLastAction(alertsCursor.getString(alertsCursor.getColumnIndex(COLUMN_LAST_ACTION)));
                        int pendingAck = alertsCursor.getInt(alertsCursor.getColumnIndex(COLUMN_PENDING_ACK));
                        // Only a stored 1 counts as pending; 0 or any other value gives false.
                        alert.setPendingAcknowledgement((pendingAck == 1));
                        String messageJsonString = alertsCursor.getString(alertsCursor.getColumnIndex(COLUMN_MESSAGE_JSON));

                        try {
                            JSONObject messageJSONObject = new JSONObject(messageJsonString);
                            Squeak message = new Squeak(_site, messageJSONObject);
                            alert.setMessage(message);
                        } catch (JSONException e) {
                            Log.e("DBHelper", "An error occurred while attempting to retrieve Squeaks from SQLite: " + e.getMessage(),
                                    e);
                        }

                        tempResult.add(alert);
                    } while (alertsCursor.moveToNext());
                }
            } finally {
                if (alertsCursor != null) {
                    alertsCursor.close();
                }
            }
            return new ArrayList<>( tempResult );
        }

        /**
         * AUTOINCREMENT means SQLite never reuses the ID of a deleted row.
         */
        public void createTable(SQLiteDatabase db) {
            String query = "CREATE TABLE " + TABLE_NAME + "("
                + "  [" + COLUMN_ID + "] " + "INTEGER PRIMARY KEY AUTOINCREMENT";
            query += ", [" + COLUMN_DISPLAY_TIMESTAMP + "] " + "TEXT NOT NULL";
            query += ", [" + COLUMN_LAST_ACTION + "] " + "TEXT NOT NULL";
            query += ", [" + COLUMN_MESSAGE_JSON + "] " + "TEXT NOT NULL";
            query += ", [" + COLUMN_PENDING_ACK + "] " + "INTEGER NOT NULL";
            query += ");";
            db.execSQL(query);
        }

        public void populateAlerts(List<Alert> result) {}

        public SQLiteDatabase cleanAlerts() {
            return null;
        }

        /**
         * Counts rows with COUNT(*); if no result row is read, the count stays 0.
         */
        public int getCount() {
            SQLiteDatabase database = DatabaseHelper.this.getReadableDatabase();
            Cursor cursor = null;

            int alertCount = 0;
            try {
                cursor = database.rawQuery("SELECT Count(*) FROM [" + TABLE_NAME + "]", null);
                if (cursor != null && cursor.moveToFirst()) {
                    alertCount = cursor.getInt(0);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return alertCount;
        }
    }

    /**
     * Call-for table, shaped like Squeaks without Ticks, keyed by the pair (ID, Source_ID).
     */
    public class CallFors {
        public static final String TABLE_NAME = "CallFors";

        private static final String COLUMN_ID = "ID";
        private static final String COLUMN_SOURCE_ID = "Source_ID";
        private static final String COLUMN_JSON = "JSON";

        public void createTable(SQLiteDatabase db) {
            String query;
            // IF NOT EXISTS lets both onCreate and the version 5 upgrade call this without failing
            // when the table is already there.
            query = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "("
                    + "  [" + COLUMN_ID + "] "+ "TEXT NOT NULL"
                    + ", [" + COLUMN_SOURCE_ID + "] "+ "TEXT NOT NULL"
                    + ", [" + COLUMN_JSON + "] "+ "TEXT NOT NULL"
                    + ", PRIMARY KEY ([" + COLUMN_ID + "]," + "[" + COLUMN_SOURCE_ID + "]" + ")"
                    + ");";
            db.execSQL(query);
        }

        /**
         * Deletes every call-for of every source.
         */
        public void cleanCallFors() {
            SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();

            db.execSQL("DELETE FROM [" + TABLE_NAME + "]");

            Log.d("SQUEAKS_DEBUG", "Call Fors cleared.");
        }

        /**
         * Same two-transaction replace as updateSqueaks: this source's rows are deleted and
         * committed, then the given call-fors are inserted together.
         */
        public void updateCallFors(Source source, List<Squeak> callFors) {
            SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();
            try {
                String clauseSourceIdCompare = "[" + COLUMN_SOURCE_ID + "] = ?";

                // Remove existing data (from source)
                db.beginTransaction();
                db.execSQL("DELETE FROM [" + TABLE_NAME + "] WHERE " + clauseSourceIdCompare, new Object[]{ String.valueOf(source.getDatabaseID()) });
                db.setTransactionSuccessful();
                db.endTransaction();

                // Put new data into database
                db.beginTransaction();
                for (Squeak callFor : callFors) {
                    ContentValues values = new ContentValues();
                    values.put(COLUMN_ID, callFor.getID());
                    values.put(COLUMN_SOURCE_ID, source.getDatabaseID());
                    values.put(COLUMN_JSON, callFor.toJSONObject().toString());
                    db.insert(TABLE_NAME, null, values);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            } catch (IllegalStateException e) {
                Log.e("SQUEAKS-DB", "Update Call Fors - Database error", e);
            }
        }

        /**
         * Looks up by ID only and takes the first matching row; unlike selectSqueak it always
         * builds a plain Squeak, whatever the stored type. Errors give null.
         */
        public Squeak selectCallFor(String callForId) {

            SQLiteDatabase db = DatabaseHelper.this.getReadableDatabase();
            String whereClause = "[" + COLUMN_ID + "] = ?";
            Cursor c = null;

            try {
                c = db.query(
                        TABLE_NAME,
                        new String[]{ COLUMN_JSON },
                        whereClause,
                        new String[]{ String.valueOf(callForId) },
                        null,
                        null,
                        null
                );

                if (c.moveToFirst()) {
                    JSONObject callForJSON;

                    try {
                        callForJSON = new JSONObject(c.getString(c.getColumnIndex(COLUMN_JSON)));
                    } catch (JSONException jsonException) {
                        Log.e("DatabaseHelper", "selectCallFor: an error occurred while attempting to parse a Call For from local DB; id='" + callForId + "'.", jsonException);
                        return null;
                    }

                    Squeak callFor = new Squeak(_site, callForJSON);

                    return callFor;

                } else {
                    return null;
                }
            } catch (Exception e) {
                Log.e("DatabaseHelper", "selectCallFor: an error occurred while attempting to retrieve a Call For record for id='" + callForId + "'.", e);
                return null;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        /**
         * Removes all rows with this ID across every source.
         */
        public void deleteCallFor(String callForId) {
            SQLiteDatabase db = DatabaseHelper.this.getWritableDatabase();

            String whereClause = "[" + COLUMN_ID + "] = ?";
            db.execSQL("DELETE FROM [" + TABLE_NAME + "] WHERE " + whereClause, new Object[]{ String.valueOf(callForId) });
        }
    }

    /**
     * Each accessor returns the single instance created in the constructor, so the flag in Sources
     * is shared by all callers of this helper.
     */
    public Sources sources() {
        return _sources;
    }

    public Squeaks squeaks() {
        return _squeaks;
    }

    public CallFors callFors() {
        return _callFors;
    }

    public Alerts getAlerts() {
        return _alerts;
    }

    /**
     * Gives the same name the constructor passed to super, now taken from _site.
     */
    @Override
    public String getDatabaseName() {
        return String.format(DATABASE_NAME, _site.getID());
    }

    /**
     * Static so the constructor can compute the name before the instance fields exist.
     */
    public static String getDatabaseName(String accessKey) {
        return String.format(DATABASE_NAME, accessKey);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        _sources.createTable(db);
        _squeaks.createTable(db);
        _callFors.createTable(db);
        _alerts.createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 lacks the alerts table, so only that exact version creates it.
        if (oldVersion == 1) {
            _alerts.createTable(db);
        }
        if (oldVersion < 4) {
            // update checks oldVersion itself and applies the version 3 and version 4 column steps
            // in order.
            _sources.update(db, oldVersion);
        }
        if (oldVersion < 5) {
            _callFors.createTable(db);
        }
    }
}
