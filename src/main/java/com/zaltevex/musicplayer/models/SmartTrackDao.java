/*
 * Maps SmartTrackEntity objects to the SMART_TRACK table, storing smartTrackId, playCount,
 * lastPlayed, skipCount and isExplicitLyrics, with the _id key in the last column at index 5. The
 * bind methods, both readEntity forms and readKey rely on that position, so moving _id means
 * changing every hard-coded 5 and 6. Unlike SmartPlaylistDao, it keeps no session and has no
 * attachEntity, so loaded entities get no session from this class.
 */
package com.zaltevex.musicplayer.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class SmartTrackDao extends org.greenrobot.greendao.AbstractDao<SmartTrackEntity, Long> {

    public static final String TABLENAME = "SMART_TRACK";

    public static class Properties {
        /**
         * smartTrackId is an ordinary NOT NULL column, not the key; nothing here makes it unique,
         * so several rows may share one value.
         */
        public final static org.greenrobot.greendao.Property smartTrackId =
                new org.greenrobot.greendao.Property(0, long.class, "smartTrackId", false, "SMART_TRACK_ID");
        public final static org.greenrobot.greendao.Property playCount =
                new org.greenrobot.greendao.Property(1, int.class, "playCount", false, "PLAY_COUNT");
        public final static org.greenrobot.greendao.Property lastPlayed =
                new org.greenrobot.greendao.Property(2, long.class, "lastPlayed", false, "LAST_PLAYED");
        public final static org.greenrobot.greendao.Property skipCount =
                new org.greenrobot.greendao.Property(3, int.class, "skipCount", false, "SKIP_COUNT");
        /**
         * An int column rather than a boolean, so it is bound and read as a plain number with no
         * 0/1 conversion.
         */
        public final static org.greenrobot.greendao.Property isExplicitLyrics = new org.greenrobot.greendao.Property(4, int.class, "isExplicitLyrics",
                false, "IS_EXPLICIT_LYRICS");
        /**
         * The key property is declared last, ordinal 5, so its bind index is 6.
         */
        public final static org.greenrobot.greendao.Property id =
                new org.greenrobot.greendao.Property(5, Long.class, "id", true, "_id");
    }

    public SmartTrackDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);

    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db) {
        StringBuilder constraint = new StringBuilder();

        // Every column except _id is NOT NULL, which matches the primitive fields bound
        // unconditionally below.
        db.execSQL(constraint.insert(0, "CREATE TABLE ").append("")
                .append("\"SMART_TRACK\" (" +
                        "\"SMART_TRACK_ID\" INTEGER NOT NULL ," + // 0: smartTrackId
                        "\"PLAY_COUNT\" INTEGER NOT NULL ," + // 1: playCount
                        "\"LAST_PLAYED\" INTEGER NOT NULL ," + // 2: lastPlayed
                        "\"SKIP_COUNT\" INTEGER NOT NULL ," + // 3: skipCount
                        "\"IS_EXPLICIT_LYRICS\" INTEGER NOT NULL ," + // 4: isExplicitLyrics
                        "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );")
                .toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db) {
        db.execSQL((new StringBuilder())
                .append("DROP TABLE IF EXISTS \"SMART_TRACK\"").toString());
    }

    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // Uses index 5, not 0, because _id is the sixth column.
        return cursor.isNull(5) ? null : cursor.getLong(5);
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(SmartTrackEntity entity) {
        return entity != null ? entity.id : null;
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(SmartTrackEntity entity, long rowId) {
        // Writes the SQLite row id back so the entity carries its key after insert.
        entity.id = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, SmartTrackEntity entity, int offset) {
        // Refills an existing object in place, reading id last from column 5.
        entity.smartTrackId = cursor.getLong(0);
        entity.playCount = cursor.getInt(1);
        entity.lastPlayed = cursor.getLong(2);
        entity.skipCount = cursor.getInt(3);
        entity.isExplicitLyrics = cursor.getInt(4);
        entity.id = cursor.isNull(5) ? null : cursor.getLong(5);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SmartTrackEntity entity) {
        // Clears old bindings so that a null id leaves _id NULL and SQLite generates it.
        stmt.clearBindings();
        // Primitives are always bound, so a zero field stores 0, never NULL.
        stmt.bindLong(1, entity.smartTrackId);
        stmt.bindLong(2, entity.playCount);
        stmt.bindLong(3, entity.lastPlayed);
        stmt.bindLong(4, entity.skipCount);
        stmt.bindLong(5, entity.isExplicitLyrics);

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(6, id);
        }
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, SmartTrackEntity entity) {
        // Mirrors the SQLiteStatement overload for greenDAO's DatabaseStatement; keep both in
        // step.
        stmt.clearBindings();
        stmt.bindLong(1, entity.smartTrackId);
        stmt.bindLong(2, entity.playCount);
        stmt.bindLong(3, entity.lastPlayed);
        stmt.bindLong(4, entity.skipCount);
        stmt.bindLong(5, entity.isExplicitLyrics);

        Long id = entity.id;
        if (id != null) {
            stmt.bindLong(6, id.longValue());
        }
    }

    /** @inheritdoc */
    @Override
    public final SmartTrackEntity readEntity(Cursor cursor, int offset) {
        // Arguments follow cursor column order, with id passed last from column 5.
        SmartTrackEntity entity = new SmartTrackEntity(
                cursor.getLong(0), // smartTrackId
                cursor.getInt(1), // playCount
                cursor.getLong(2), // lastPlayed
                cursor.getInt(3), // skipCount
                cursor.getInt(4), // isExplicitLyrics
                cursor.isNull(5) ? null : cursor.getLong(5) // id
        );
        return entity;
    }

    @Override
    protected final boolean hasKey(SmartTrackEntity entity) {
        // A null id means the entity has no row yet.
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
