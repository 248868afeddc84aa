/*
 * Maps SmartPlaylist objects to the SMART_PLAYLIST table for greenDAO. Properties fixes each
 * field's column position, and createTable, both bindValues overloads and both readEntity forms
 * follow that order: index 0 is _id, then name, shouldLimit, limitValue, limitUnit, selectedBy,
 * sortOrder and matchType. Inserts and updates go through bindValues, reads go through readEntity,
 * and attachEntity stores the session on loaded entities so SmartPlaylist.getSmartConditions can
 * query conditions.
 */
package com.zaltevex.musicplayer.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class SmartPlaylistDao extends org.greenrobot.greendao.AbstractDao<SmartPlaylist, Long> {

    public static final String TABLENAME = "SMART_PLAYLIST";

    /**
     * Kept so that attachEntity can hand this session to each loaded entity.
     */
    private DaoSession session;

    public static class Properties {
        /**
         * The first Property argument is the cursor column index and the fourth marks the primary
         * key; only id is the key here.
         */
        public final static org.greenrobot.greendao.Property id =
                new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
        public final static org.greenrobot.greendao.Property name =
                new org.greenrobot.greendao.Property(1, String.class, "name", false, "NAME");
        public final static org.greenrobot.greendao.Property shouldLimit =
                new org.greenrobot.greendao.Property(2, boolean.class, "shouldLimit", false, "SHOULD_LIMIT");
        public final static org.greenrobot.greendao.Property limitValue =
                new org.greenrobot.greendao.Property(3, int.class, "limitValue", false, "LIMIT_VALUE");
        public final static org.greenrobot.greendao.Property limitUnit =
                new org.greenrobot.greendao.Property(4, String.class, "limitUnit", false, "LIMIT_UNIT");
        public final static org.greenrobot.greendao.Property selectedBy =
                new org.greenrobot.greendao.Property(5, String.class, "selectedBy", false, "SELECTED_BY");
        public final static org.greenrobot.greendao.Property sortOrder =
                new org.greenrobot.greendao.Property(6, String.class, "sortOrder", false, "SORT_ORDER");
        public final static org.greenrobot.greendao.Property matchType =
                new org.greenrobot.greendao.Property(7, String.class, "matchType", false, "MATCH_TYPE");
    }

    public SmartPlaylistDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db) {
        // Starts empty, so the statement is just CREATE TABLE plus the definition; without IF NOT
        // EXISTS SQLite reports an error if the table already exists, so this only suits a fresh
        // database.
        StringBuilder constraint = new StringBuilder();

        db.execSQL(constraint.insert(0, "CREATE TABLE ").append("")
                .append("\"SMART_PLAYLIST\" (" +
                        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                        "\"NAME\" TEXT," + // 1: name
                        "\"SHOULD_LIMIT\" INTEGER NOT NULL ," + // 2: shouldLimit
                        "\"LIMIT_VALUE\" INTEGER NOT NULL ," + // 3: limitValue
                        "\"LIMIT_UNIT\" TEXT," + // 4: limitUnit
                        "\"SELECTED_BY\" TEXT," + // 5: selectedBy
                        "\"SORT_ORDER\" TEXT," + // 6: sortOrder
                        "\"MATCH_TYPE\" TEXT);")
                .toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db) {
        db.execSQL((new StringBuilder()).append("DROP TABLE IF EXISTS \"SMART_PLAYLIST\"")
                .toString());
    }

    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Reads the fixed column 0 where _id sits; a NULL _id yields a null key.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(SmartPlaylist entity) {
        return entity != null ? entity.id : null;
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SmartPlaylist entity, long rowId) {
        // Copies the SQLite row id into entity.id so the object is keyed after insert; with
        // AUTOINCREMENT, SQLite does not hand out the id of a deleted row again.
        entity.id = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, SmartPlaylist entity, int offset) {
        entity.id = cursor.isNull(0) ? null : cursor.getLong(0);
        entity.name = cursor.isNull(1) ? null : cursor.getString(1);
        // Booleans are stored as 0 or 1, and any non-zero value reads back as true.
        entity.shouldLimit = cursor.getShort(2) != 0;
        entity.limitValue = cursor.getInt(3);
        entity.limitUnit = cursor.isNull(4) ? null : cursor.getString(4);
        entity.selectedBy = cursor.isNull(5) ? null : cursor.getString(5);
        entity.sortOrder = cursor.isNull(6) ? null : cursor.getString(6);
        entity.matchType = cursor.isNull(7) ? null : cursor.getString(7);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SmartPlaylist entity) {
        // Clears old bindings so the null fields skipped below bind as NULL rather than keep a
        // value from an earlier use of the statement.
        stmt.clearBindings();

        // Bind indexes are 1-based, one more than the Property ordinal; an unset id leaves _id
        // NULL so SQLite assigns one on insert.
        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
        // true binds 1 and false binds 0, matching the INTEGER NOT NULL column; shouldLimit and
        // limitValue are primitives, so they are always bound.
        stmt.bindLong(3, entity.shouldLimit ? 1L: 0L);
        stmt.bindLong(4, entity.limitValue);

        String limitUnit = entity.limitUnit;
        if (limitUnit != null) {
            stmt.bindString(5, limitUnit);
        }

        String selectedBy = entity.selectedBy;
        if (selectedBy != null) {
            stmt.bindString(6, selectedBy);
        }

        String sortOrder = entity.sortOrder;
        if (sortOrder != null) {
            stmt.bindString(7, sortOrder);
        }

        String matchType = entity.matchType;
        if (matchType != null) {
            stmt.bindString(8, matchType);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, SmartPlaylist entity) {
        // Same mapping as the SQLiteStatement overload, used through greenDAO's Database
        // abstraction; both overloads must change together when a column is added.
        stmt.clearBindings();

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(1, id.longValue());
        }

        String name = entity.name;
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.shouldLimit ? 1L: 0L);
        stmt.bindLong(4, entity.limitValue);

        String limitUnit = entity.limitUnit;
        if (limitUnit != null) {
            stmt.bindString(5, limitUnit);
        }

        String selectedBy = entity.selectedBy;
        if (selectedBy != null) {
            stmt.bindString(6, selectedBy);
        }

        String sortOrder = entity.sortOrder;
        if (sortOrder != null) {
            stmt.bindString(7, sortOrder);
        }

        String matchType = entity.matchType;
        if (matchType != null) {
            stmt.bindString(8, matchType);
        }
    }

    /** @inheritdoc */
    @Override
    public final SmartPlaylist readEntity(Cursor cursor, int offset) {
        // Builds a new entity through the eight-argument constructor in column order, so adding a
        // field means changing both the constructor and this argument list.
        SmartPlaylist entity = new SmartPlaylist(
                cursor.isNull(0) ? null : cursor.getLong(0), // id
                cursor.isNull(1) ? null : cursor.getString(1), // name
                cursor.getShort(2) != 0, // shouldLimit
                cursor.getInt(3), // limitValue
                cursor.isNull(4) ? null : cursor.getString(4), // limitUnit
                cursor.isNull(5) ? null : cursor.getString(5), // selectedBy
                cursor.isNull(6) ? null : cursor.getString(6), // sortOrder
                cursor.isNull(7) ? null : cursor.getString(7) // matchType
        );
        return entity;
    }

    /** Attaches the entity to this DAO's session. */
    @Override
    protected final void attachEntity(SmartPlaylist entity) {
        // The base call runs first; session and dao are then set so refresh and getSmartConditions
        // work, and with a null session dao stays null too and those calls throw DaoException.
        super.attachEntity(entity);
        entity.session = session;
        entity.dao = session != null ? session.smartPlaylistDao : null;
    }

    @Override
    protected final boolean hasKey(SmartPlaylist entity) {
        // An entity whose id is null counts as not yet stored.
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
