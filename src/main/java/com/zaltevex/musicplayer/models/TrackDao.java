/*
 * Maps Track objects to the TRACK table, with trackID as the _id key in column 0, followed by
 * artist, title, duration, data, albumName, albumID, notificationColor, haveSavedHalfDuration and
 * queueNumber. The Property ordinals, the CREATE TABLE column order, the 1-based bind indexes and
 * both readEntity forms must agree on that order. The key lives in Track.id and the DATA column is
 * read from and written to Track.path, so some property names here differ from Track's field
 * names.
 */
package com.zaltevex.musicplayer.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class TrackDao extends org.greenrobot.greendao.AbstractDao<Track, Long> {

    public static final String TABLENAME = "TRACK";

    public static class Properties {
        /**
         * The property is named trackID, but getKey and the bind methods use entity.id directly;
         * query builders refer to this Property object instead.
         */
        public final static org.greenrobot.greendao.Property trackID = new org.greenrobot.greendao.Property(0, Long.class, "trackID", true, "_id");
        public final static org.greenrobot.greendao.Property artist =
                new org.greenrobot.greendao.Property(1, String.class, "artist", false, "ARTIST");
        public final static org.greenrobot.greendao.Property title =
                new org.greenrobot.greendao.Property(2, String.class, "title", false, "TITLE");
        public final static org.greenrobot.greendao.Property duration =
                new org.greenrobot.greendao.Property(3, long.class, "duration", false, "DURATION");
        /**
         * Property data and column DATA hold the value of Track.path.
         */
        public final static org.greenrobot.greendao.Property data =
                new org.greenrobot.greendao.Property(4, String.class, "data", false, "DATA");
        public final static org.greenrobot.greendao.Property albumName =
                new org.greenrobot.greendao.Property(5, String.class, "albumName", false, "ALBUM_NAME");
        public final static org.greenrobot.greendao.Property albumID =
                new org.greenrobot.greendao.Property(6, String.class, "albumID", false, "ALBUM_ID");
        public final static org.greenrobot.greendao.Property notificationColor =
                new org.greenrobot.greendao.Property(7, int.class, "notificationColor", false, "NOTIFICATION_COLOR");
        /**
         * Stored as INTEGER 0 or 1.
         */
        public final static org.greenrobot.greendao.Property haveSavedHalfDuration =
                new org.greenrobot.greendao.Property(8, boolean.class, "haveSavedHalfDuration", false, "HAVE_SAVED_HALF_DURATION");
        public final static org.greenrobot.greendao.Property queueNumber =
                new org.greenrobot.greendao.Property(9, int.class, "queueNumber", false, "QUEUE_NUMBER");

    }

    public TrackDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(org.greenrobot.greendao.database.Database db) {
        // Same empty-prefix pattern as the other DAOs; with no IF NOT EXISTS, this is only for
        // creating a fresh schema.
        StringBuilder constraint = new StringBuilder();

        // _id is INTEGER PRIMARY KEY without AUTOINCREMENT, so unlike SMART_PLAYLIST and
        // SMART_TRACK, SQLite may reuse the id of a deleted row, and a caller may also supply its
        // own id.
        db.execSQL(constraint.insert(0, "CREATE TABLE ").append("")
                .append("\"TRACK\" (" +
                        "\"_id\" INTEGER PRIMARY KEY ," + // 0: trackID
                        "\"ARTIST\" TEXT," + // 1: artist
                        "\"TITLE\" TEXT," + // 2: title
                        "\"DURATION\" INTEGER NOT NULL ," + // 3: duration
                        "\"DATA\" TEXT," + // 4: data
                        "\"ALBUM_NAME\" TEXT," + // 5: albumName
                        "\"ALBUM_ID\" TEXT," + // 6: albumID
                        "\"NOTIFICATION_COLOR\" INTEGER NOT NULL ," + // 7: notificationColor
                        "\"HAVE_SAVED_HALF_DURATION\" INTEGER NOT NULL ," + // 8: haveSavedHalfDuration
                        "\"QUEUE_NUMBER\" INTEGER NOT NULL );")
                .toString());
    }

    /** Drops the underlying database table. */
    public static void dropTable(org.greenrobot.greendao.database.Database db) {
        db.execSQL((new StringBuilder()).append("DROP TABLE IF EXISTS \"TRACK\"")
                .toString());
    }

    /** @inheritdoc */
    @Override
    public final Long readKey(Cursor cursor, int offset) {
        // The key comes from column 0, and a NULL _id maps to null.
        return cursor.isNull(0) ? null : cursor.getLong(0);
    }

    /** @inheritdoc */
    @Override
    public final Long getKey(Track entity) {
        return entity != null ? entity.id : null;
    }

    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(Track entity, long rowId) {
        // Stores the row id in entity.id; when an id was bound on insert, SQLite returns that same
        // value as the row id because _id is the rowid.
        entity.id = rowId;
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public final void readEntity(Cursor cursor, Track entity, int offset) {
        entity.id = cursor.isNull(0) ? null : cursor.getLong(0);
        entity.artist = cursor.isNull(1) ? null : cursor.getString(1);
        entity.title = cursor.isNull(2) ? null : cursor.getString(2);
        entity.duration = cursor.getLong(3);
        // Column 4, DATA, fills path.
        entity.path = cursor.isNull(4) ? null : cursor.getString(4);
        entity.albumName = cursor.isNull(5) ? null : cursor.getString(5);
        entity.albumID = cursor.isNull(6) ? null : cursor.getString(6);
        entity.notificationColor = cursor.getInt(7);
        // Any non-zero stored value reads as true.
        entity.haveSavedHalfDuration = cursor.getShort(8) != 0;
        entity.queueNumber = cursor.getInt(9);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Track entity) {
        // Clears old bindings so each null String or id below is left NULL instead of keeping a
        // value from the statement's previous use.
        stmt.clearBindings();

        // Bind index 1 is _id; a null id lets SQLite pick a row id on insert.
        Long trackID = entity.id;
        if (trackID != null) {
            stmt.bindLong(1, trackID);
        }

        String artist = entity.artist;
        if (artist != null) {
            stmt.bindString(2, artist);
        }

        String title = entity.title;
        if (title != null) {
            stmt.bindString(3, title);
        }
        // duration, notificationColor and queueNumber are primitives and always bound, matching
        // their NOT NULL columns.
        stmt.bindLong(4, entity.duration);

        // The local is named data because it fills the DATA column at bind index 5, though its
        // value comes from entity.path.
        String data = entity.path;
        if (data != null) {
            stmt.bindString(5, data);
        }

        String albumName = entity.albumName;
        if (albumName != null) {
            stmt.bindString(6, albumName);
        }

        String albumID = entity.albumID;
        if (albumID != null) {
            stmt.bindString(7, albumID);
        }
        stmt.bindLong(8, entity.notificationColor);
        // true binds 1 and false binds 0; readEntity turns any non-zero value back into true.
        stmt.bindLong(9, entity.haveSavedHalfDuration ? 1L: 0L);
        stmt.bindLong(10, entity.queueNumber);
    }

    /** @inheritdoc */
    @Override
    protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement stmt, Track entity) {
        // Same mapping as the SQLiteStatement overload but through greenDAO's DatabaseStatement; a
        // column change must be made in both.
        stmt.clearBindings();

        Long trackID = entity.id;
        if (trackID != null) {
            stmt.bindLong(1, trackID.longValue());
        }

        String artist = entity.artist;
        if (artist != null) {
            stmt.bindString(2, artist);
        }

        String title = entity.title;
        if (title != null) {
            stmt.bindString(3, title);
        }
        stmt.bindLong(4, entity.duration);

        String data = entity.path;
        if (data != null) {
            stmt.bindString(5, data);
        }

        String albumName = entity.albumName;
        if (albumName != null) {
            stmt.bindString(6, albumName);
        }

        String albumID = entity.albumID;
        if (albumID != null) {
            stmt.bindString(7, albumID);
        }
        stmt.bindLong(8, entity.notificationColor);
        stmt.bindLong(9, entity.haveSavedHalfDuration ? 1L: 0L);
        stmt.bindLong(10, entity.queueNumber);
    }

    /** @inheritdoc */
    @Override
    public final Track readEntity(Cursor cursor, int offset) {
        // Builds a new Track from the ten columns in table order; the fifth argument is the DATA
        // text.
        Track entity = new Track(
                cursor.isNull(0) ? null : cursor.getLong(0), // trackID
                cursor.isNull(1) ? null : cursor.getString(1), // artist
                cursor.isNull(2) ? null : cursor.getString(2), // title
                cursor.getLong(3), // duration
                cursor.isNull(4) ? null : cursor.getString(4), // data
                cursor.isNull(5) ? null : cursor.getString(5), // albumName
                cursor.isNull(6) ? null : cursor.getString(6), // albumID
                cursor.getInt(7), // notificationColor
                cursor.getShort(8) != 0, // haveSavedHalfDuration
                cursor.getInt(9) // queueNumber
        );
        return entity;
    }

    @Override
    protected final boolean hasKey(Track entity) {
        // A Track with a null id counts as unsaved.
        return getKey(entity) != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
