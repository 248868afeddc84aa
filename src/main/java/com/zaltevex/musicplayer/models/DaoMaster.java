package com.zaltevex.musicplayer.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Registers every DAO class. A new entity must be added here, to both helpers and to DaoSession.
 */
public final class DaoMaster extends org.a.a.b_2 {

    public static abstract class CreateHelper extends org.a.a.a.b_2 {

        public CreateHelper(Context context, String name) {
            super(context, name);
        }

        /** Creates all tables. */
        @Override
        public final void a(org.a.a.a.a_2 db) {
            // Every table created here must also be dropped in DatabaseUpgradeHelper.
            BlacklistDao.createTable(db);
            ColumnDao.createTable(db);
            CustomEqualizerDao.createTable(db);
            OperatorDao.createTable(db);
            SmartConditionDao.createTable(db);
            SmartPlaylistDao.createTable(db);
            SmartTrackDao.createTable(db);
            TrackDao.createTable(db);
        }
    }

    /** Drops all tables on upgrade and recreates them. */
    public static final class DatabaseUpgradeHelper extends CreateHelper {
        public DatabaseUpgradeHelper(Context context, String name) {
            super(context, name);
        }

        /**
         * Any version change drops every table before recreating it, so all stored rows are lost
         * on upgrade.
         */
        @Override
        public final void a(org.a.a.a.a_2 db, int oldVersion, int newVersion) {
            new StringBuilder("Upgrading schema from version ").append(oldVersion).append(" to ").append(newVersion)
                    .append(" by dropping all tables");
            BlacklistDao.dropTable(db);
            ColumnDao.dropTable(db);
            CustomEqualizerDao.dropTable(db);
            OperatorDao.dropTable(db);
            SmartConditionDao.dropTable(db);
            SmartPlaylistDao.dropTable(db);
            SmartTrackDao.dropTable(db);
            TrackDao.dropTable(db);
            // Calls the create-all method of CreateHelper, so the dropped tables come back empty.
            a(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new org.a.a.a.d(db));
    }

    private DaoMaster(org.a.a.a.a_2 db) {
        super(db);
        a(BlacklistDao.class);
        a(ColumnDao.class);
        a(CustomEqualizerDao.class);
        a(OperatorDao.class);
        a(SmartConditionDao.class);
        a(SmartPlaylistDao.class);
        a(SmartTrackDao.class);
        a(TrackDao.class);
    }

    /**
     * Each call builds a new DaoSession with its own DAO instances.
     */
    public final DaoSession newSession() {
        return new DaoSession(a, org.a.a.b.d.Session, c);
    }

}
