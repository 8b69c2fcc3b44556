/*
 * Room's concrete NewsDatabase. createOpenHelper supplies the SQL that creates the curations
 * table, the schema check run on open, and the hooks that pass create, open and
 * destructive-migration events to registered RoomDatabase.Callbacks. clearAllTables empties the
 * table inside a transaction. curationsDao lazily creates one CurationsDaoImpl bound to this
 * database. The identity hash written into room_master_table is the first hash handed to
 * RoomOpenHelper, which compares the two when an existing file is opened.
 */
package com.zalraren.imnews.mbcnews.data.source.local;

import androidx.annotation.NonNull;
import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.curation.local.CurationsDaoImpl;

/**
 * Written by hand in the shape room-compiler generates; Room.databaseBuilder finds it by name.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class NewsDatabase_Impl extends NewsDatabase {
    // volatile, so the unlocked first check in curationsDao sees a fully built object.
    private volatile CurationsDao _curationsDao;

    @Override
    @NonNull
    protected SupportSQLiteOpenHelper createOpenHelper(@NonNull final DatabaseConfiguration config) {
        // The 1 here matches version = 1 in NewsDatabase's @Database annotation.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(@NonNull final SupportSQLiteDatabase db) {
                // id is the auto-increment key, and isActive and priority are NOT NULL integers (a
                // boolean stored as 0 or 1, and an int). The text columns may be null. Any change
                // here must be mirrored in onValidateSchema, or opening fails validation.
                db.execSQL("CREATE TABLE IF NOT EXISTS `curations` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `link` TEXT, `titleImage` TEXT, `titleImageOff` TEXT, `bgColor` TEXT, `isActive` INTEGER NOT NULL, `priority` INTEGER NOT NULL, `defaultBool` TEXT)");
                // room_master_table keeps the identity hash under the fixed row id 42, where Room
                // reads it back on later opens to detect a changed schema.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '5d1c1a0e8b2f4c7a9e3d6b0f2a4c8e1d')");
            }

            @Override
            public void dropAllTables(@NonNull final SupportSQLiteDatabase db) {
                // Only the curations table is dropped; then every registered callback hears that a
                // destructive migration happened.
                db.execSQL("DROP TABLE IF EXISTS `curations`");
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            public void onCreate(@NonNull final SupportSQLiteDatabase db) {
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(@NonNull final SupportSQLiteDatabase db) {
                // The database reference and the invalidation tracker are set before user
                // callbacks run, so a callback that queries finds them ready.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                final List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
                if (_callbacks != null) {
                    for (RoomDatabase.Callback _callback : _callbacks) {
                        _callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(@NonNull final SupportSQLiteDatabase db) {
                // Drops the sync triggers of full-text tables before a migration; this schema has
                // no such tables.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(@NonNull final SupportSQLiteDatabase db) {
            }

            @Override
            @NonNull
            public RoomOpenHelper.ValidationResult onValidateSchema(@NonNull final SupportSQLiteDatabase db) {
                // Mirrors createAllTables column for column. The boolean is NOT NULL, and the
                // number is the column's place in the primary key: 1 for id, 0 for the rest.
                final HashMap<String, TableInfo.Column> _columns = new HashMap<String, TableInfo.Column>(9);
                _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("link", new TableInfo.Column("link", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("titleImage", new TableInfo.Column("titleImage", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("titleImageOff", new TableInfo.Column("titleImageOff", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("isActive", new TableInfo.Column("isActive", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("priority", new TableInfo.Column("priority", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columns.put("defaultBool", new TableInfo.Column("defaultBool", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final TableInfo _info = new TableInfo("curations", _columns, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
                // TableInfo.read inspects the real table. Any difference in columns, types,
                // nullability, key position, foreign keys or indices makes validation fail, with
                // both shapes in the message.
                final TableInfo _existing = TableInfo.read(db, "curations");
                if (!_info.equals(_existing)) {
                    return new RoomOpenHelper.ValidationResult(false, "curations(com.zalraren.imnews.mbcnews.data.model.CurationMenu.Curation).\n"
                            + " Expected:\n" + _info + "\n" + " Found:\n" + _existing);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "5d1c1a0e8b2f4c7a9e3d6b0f2a4c8e1d", "c2a7e9b14f0d3a6c8e5b7d9f1a3c5e70");
        // The SQLite helper comes from the configured factory, with the file name from config and
        // the open callback above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name).callback(_openCallback).build();
        return config.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    @NonNull
    protected InvalidationTracker createInvalidationTracker() {
        // Only the curations table is observed, with no views or shadow tables, so queries are
        // invalidated by writes to it alone.
        return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "curations");
    }

    @Override
    public void clearAllTables() {
        // Must be called off the main thread; assertNotMainThread throws otherwise.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // If execSQL throws, setTransactionSuccessful is skipped, and endTransaction in
            // finally rolls the delete back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `curations`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Even after a failed delete, a full WAL checkpoint runs. VACUUM then runs only when
            // no transaction is open, since SQLite refuses it inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    @NonNull
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // The DAO needs no type converters, so it maps to an empty list.
        _typeConvertersMap.put(CurationsDao.class, Collections.<Class<?>>emptyList());
        return _typeConvertersMap;
    }

    @Override
    @NonNull
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // There are no auto-migrations, so this and getAutoMigrations return empty collections.
        return new HashSet<Class<? extends AutoMigrationSpec>>();
    }

    @Override
    @NonNull
    public List<Migration> getAutoMigrations(@NonNull final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        return new ArrayList<Migration>();
    }

    @Override
    public CurationsDao curationsDao() {
        // Double-checked locking. The fast path skips the lock once the field is set, and the
        // repeated check inside the lock makes racing threads share one CurationsDaoImpl.
        if (_curationsDao != null) {
            return _curationsDao;
        } else {
            synchronized (this) {
                if (_curationsDao == null) {
                    _curationsDao = new CurationsDaoImpl(this);
                }
                return _curationsDao;
            }
        }
    }
}
