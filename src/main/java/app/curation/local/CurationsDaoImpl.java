/*
 * Reads and writes rows of the curations table through Room for the CurationMenu.Curation entity.
 * When writing it maps each field to a column by position, and when reading it finds each column
 * by name. Two insertion adapters share one nine-column binding and differ only in conflict
 * handling: replace for single inserts, abort for batches. Three pooled statements cover update by
 * title, delete by title and delete of all rows, and each mutating method runs its statement in a
 * transaction marked successful only after the write returns. Queries build a new Curation per row
 * and turn the stored integer back into the isActive flag.
 */
package app.curation.local;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.zalraren.imnews.mbcnews.data.model.CurationMenu;
import com.zalraren.imnews.mbcnews.data.source.local.CurationsDao;

import java.util.ArrayList;
import java.util.List;

public final class CurationsDaoImpl implements CurationsDao {
    /**
     * Every adapter, shared statement and query below is bound to this database at construction
     * and runs against it.
     */
    public final RoomDatabase database;

    /**
     * Used by insert; with REPLACE, a row that clashes on a unique key, such as an existing id, is
     * removed and the new row is written in its place.
     */
    public final EntityInsertionAdapter<CurationMenu.Curation> insertCurationAdapter;

    /**
     * Used by insertAll; with ABORT, a key clash throws, and because insertAll has not yet marked
     * its transaction successful, the whole batch is rolled back.
     */
    public final EntityInsertionAdapter<CurationMenu.Curation> insertAllCurationsAdapter;

    /**
     * Compiled once and handed out by acquire; every caller releases it in a finally block so the
     * next caller can reuse it.
     */
    public final SharedSQLiteStatement updateCurationStatement;

    public final SharedSQLiteStatement deleteCurationStatement;

    public final SharedSQLiteStatement deleteAllStatement;

    public CurationsDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertCurationAdapter = new EntityInsertionAdapter<CurationMenu.Curation>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, CurationMenu.Curation entity) {
                // Indices 1 to 9 follow the column list in createQuery, so adding or reordering a
                // column means renumbering every bind here and in the batch adapter.
                statement.bindLong(1, entity.id);
                // Null strings go through bindNull; each text column below is checked the same
                // way.
                if (entity.defaultBool == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.defaultBool);
                }
                if (entity.title == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.title);
                }
                if (entity.titleImage == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.titleImage);
                }
                if (entity.titleImageOff == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.titleImageOff);
                }
                if (entity.link == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.link);
                }
                if (entity.bgcolor == null) {
                    statement.bindNull(7);
                } else {
                    // The bgcolor field is written to the bgColor column.
                    statement.bindString(7, entity.bgcolor);
                }
                statement.bindLong(8, entity.priority);
                final int _tmp;
                // The flag is stored as an integer, e.g. true → 1, false → 0; the readers turn any
                // non-zero value back into true.
                _tmp = entity.isActive ? 1 : 0;
                statement.bindLong(9, _tmp);
            }

            @Override
            public String createQuery() {
                // nullif(?, 0) sends an id of 0 as NULL and any other id unchanged, e.g. 0 → NULL,
                // 42 → 42, so an entity whose id is still 0 never writes key 0.
                return "INSERT OR REPLACE INTO `curations` (`id`,`defaultBool`,`title`,`titleImage`,`titleImageOff`,`link`,`bgColor`,`priority`,`isActive`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }
        };
        // Binds exactly as insertCurationAdapter does; only the conflict clause in createQuery
        // differs.
        this.insertAllCurationsAdapter = new EntityInsertionAdapter<CurationMenu.Curation>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, CurationMenu.Curation entity) {
                statement.bindLong(1, entity.id);
                if (entity.defaultBool == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.defaultBool);
                }
                if (entity.title == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.title);
                }
                if (entity.titleImage == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.titleImage);
                }
                if (entity.titleImageOff == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.titleImageOff);
                }
                if (entity.link == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.link);
                }
                if (entity.bgcolor == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.bgcolor);
                }
                statement.bindLong(8, entity.priority);
                final int _tmp;
                _tmp = entity.isActive ? 1 : 0;
                statement.bindLong(9, _tmp);
            }

            @Override
            public String createQuery() {
                return "INSERT OR ABORT INTO `curations` (`id`,`defaultBool`,`title`,`titleImage`,`titleImageOff`,`link`,`bgColor`,`priority`,`isActive`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }
        };
        this.updateCurationStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Sets six columns only, so id, priority and isActive keep their stored values;
                // title is both set and matched, so a matched row keeps its title.
                final String _query = "UPDATE curations SET defaultBool= ?, title= ?, titleImage = ?, titleImageOff = ?, link=?, bgColor = ? WHERE title = ?";
                return _query;
            }
        };
        this.deleteCurationStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes every row with a matching title, not just the first.
                final String _query = "DELETE FROM curations WHERE title = ?";
                return _query;
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM curations";
                return _query;
            }
        };
    }

    @Override
    public void insert(CurationMenu.Curation curation) {
        // Room check that this blocking call is not made from inside a suspending transaction.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // A key clash replaces the stored row rather than failing.
            insertCurationAdapter.insert(curation);
            // Reached only if the insert returned; on an exception, endTransaction rolls back
            // instead of committing.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void insertAll(List<CurationMenu.Curation> curations) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Inserts the items in list order; an empty list writes nothing, and a clash on any
            // item aborts the whole list.
            insertAllCurationsAdapter.insert(curations);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Bind order differs from the parameter order: defaultBool fills its column
     * (index 1), title fills index 2 and is bound again at 7 for the WHERE clause. Returns the
     * number of rows changed, 0 when no title matches.
     */
    @Override
    public int updateCuration(final String title, final String defaultBool, final String titleImage,
                              final String titleImageOff, final String link, final String bgcolor) {
        database.assertNotSuspendingTransaction();
        // Acquired before binding; the finally block releases it even if execution throws.
        final SupportSQLiteStatement _stmt = updateCurationStatement.acquire();
        if (defaultBool == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, defaultBool);
        }
        if (title == null) {
            _stmt.bindNull(2);
        } else {
            _stmt.bindString(2, title);
        }
        if (titleImage == null) {
            _stmt.bindNull(3);
        } else {
            _stmt.bindString(3, titleImage);
        }
        if (titleImageOff == null) {
            _stmt.bindNull(4);
        } else {
            _stmt.bindString(4, titleImageOff);
        }
        if (link == null) {
            _stmt.bindNull(5);
        } else {
            _stmt.bindString(5, link);
        }
        if (bgcolor == null) {
            _stmt.bindNull(6);
        } else {
            _stmt.bindString(6, bgcolor);
        }
        // Second binding of title, used by the WHERE clause. A null title makes the test title =
        // NULL, which SQL never treats as true, so nothing is updated and 0 is returned.
        if (title == null) {
            _stmt.bindNull(7);
        } else {
            _stmt.bindString(7, title);
        }
        database.beginTransaction();
        try {
            // Counts the rows changed; rows sharing a title are all updated and counted, e.g. two
            // rows with the same title → 2.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            // Released after endTransaction so the statement goes back for reuse whatever
            // happened.
            updateCurationStatement.release(_stmt);
        }
    }

    @Override
    public int deleteCurationByTitle(final String title) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteCurationStatement.acquire();
        // A null title matches no row under SQL comparison rules, so the method returns 0.
        if (title == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, title);
        }
        database.beginTransaction();
        try {
            // Number of rows removed.
            final int _result = _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
            deleteCurationStatement.release(_stmt);
        }
    }

    @Override
    public void deleteAll() {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = deleteAllStatement.acquire();
        database.beginTransaction();
        try {
            // The count of removed rows is discarded, so callers get no result.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteAllStatement.release(_stmt);
        }
    }

    @Override
    public CurationMenu.Curation getCurationByTitle(final String title) {
        final String _sql = "SELECT * FROM curations WHERE title=?";
        // Takes a pooled query sized for one argument; the release in the finally block returns
        // it.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null title matches nothing, so the method then returns null.
        if (title == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, title);
        }
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // Columns are found by name, so their order in the table does not matter; a missing
            // column throws here before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDefaultBool = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBool");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfTitleImage = CursorUtil.getColumnIndexOrThrow(_cursor, "titleImage");
            final int _cursorIndexOfTitleImageOff = CursorUtil.getColumnIndexOrThrow(_cursor, "titleImageOff");
            final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
            final int _cursorIndexOfBgcolor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
            final CurationMenu.Curation _result;
            // Only the first row is read; if several rows share the title, SQLite decides which
            // comes first. No row gives a null result.
            if (_cursor.moveToFirst()) {
                _result = new CurationMenu.Curation();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.id = _tmpId;
                final String _tmpDefaultBool;
                _tmpDefaultBool = _cursor.getString(_cursorIndexOfDefaultBool);
                _result.defaultBool = _tmpDefaultBool;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _result.title = _tmpTitle;
                final String _tmpTitleImage;
                _tmpTitleImage = _cursor.getString(_cursorIndexOfTitleImage);
                _result.titleImage = _tmpTitleImage;
                final String _tmpTitleImageOff;
                _tmpTitleImageOff = _cursor.getString(_cursorIndexOfTitleImageOff);
                _result.titleImageOff = _tmpTitleImageOff;
                final String _tmpLink;
                _tmpLink = _cursor.getString(_cursorIndexOfLink);
                _result.link = _tmpLink;
                final String _tmpBgcolor;
                _tmpBgcolor = _cursor.getString(_cursorIndexOfBgcolor);
                _result.bgcolor = _tmpBgcolor;
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _result.priority = _tmpPriority;
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                // Any non-zero integer reads as true, matching the 1 or 0 written by the adapters.
                _tmpIsActive = _tmp != 0;
                _result.isActive = _tmpIsActive;
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<CurationMenu.Curation> getCurations() {
        // Sorts by ascending priority, and SQLite chooses the order of rows with equal priority.
        // Rows added by the upsert path carry Integer.MAX_VALUE and so come last.
        final String _sql = "SELECT * FROM curations ORDER BY priority";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfDefaultBool = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultBool");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfTitleImage = CursorUtil.getColumnIndexOrThrow(_cursor, "titleImage");
            final int _cursorIndexOfTitleImageOff = CursorUtil.getColumnIndexOrThrow(_cursor, "titleImageOff");
            final int _cursorIndexOfLink = CursorUtil.getColumnIndexOrThrow(_cursor, "link");
            final int _cursorIndexOfBgcolor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
            final int _cursorIndexOfPriority = CursorUtil.getColumnIndexOrThrow(_cursor, "priority");
            final int _cursorIndexOfIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "isActive");
            // Sized from the row count; an empty table yields an empty list, never null.
            final List<CurationMenu.Curation> _result = new ArrayList<CurationMenu.Curation>(_cursor.getCount());
            // moveToNext from the starting position visits each row once, in query order.
            while(_cursor.moveToNext()) {
                final CurationMenu.Curation _item;
                _item = new CurationMenu.Curation();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _item.id = _tmpId;
                final String _tmpDefaultBool;
                _tmpDefaultBool = _cursor.getString(_cursorIndexOfDefaultBool);
                _item.defaultBool = _tmpDefaultBool;
                final String _tmpTitle;
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle);
                _item.title = _tmpTitle;
                final String _tmpTitleImage;
                _tmpTitleImage = _cursor.getString(_cursorIndexOfTitleImage);
                _item.titleImage = _tmpTitleImage;
                final String _tmpTitleImageOff;
                _tmpTitleImageOff = _cursor.getString(_cursorIndexOfTitleImageOff);
                _item.titleImageOff = _tmpTitleImageOff;
                final String _tmpLink;
                _tmpLink = _cursor.getString(_cursorIndexOfLink);
                _item.link = _tmpLink;
                final String _tmpBgcolor;
                _tmpBgcolor = _cursor.getString(_cursorIndexOfBgcolor);
                _item.bgcolor = _tmpBgcolor;
                final int _tmpPriority;
                _tmpPriority = _cursor.getInt(_cursorIndexOfPriority);
                _item.priority = _tmpPriority;
                final boolean _tmpIsActive;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsActive);
                _tmpIsActive = _tmp != 0;
                _item.isActive = _tmpIsActive;
                _result.add(_item);
            }
            return _result;
        } finally {
            // Cursor and query are freed even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
