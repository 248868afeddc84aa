/*
 * Wires the greenDAO schema for eight entity tables. The constructor registers every DAO class so
 * its config lands in daoConfigMap, and newSession hands that map to a DaoSession that builds the
 * DAO instances. The nested helpers own the table lifecycle: onCreate builds all eight tables for
 * a new database, and the upgrade helper discards every table and builds them again.
 */
package com.zaltevex.musicplayer.models;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public final class DaoMaster extends org.greenrobot.greendao.AbstractDaoMaster {
    /**
     * Passed to both the open helper and the master; raising it makes Android run onUpgrade on an
     * existing database, which here wipes all stored rows.
     */
    public static final int SCHEMA_VERSION = 1;

    public static abstract class CreateHelper extends org.greenrobot.greendao.database.DatabaseOpenHelper {

        public CreateHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        /** Creates all tables. */
        @Override
        public final void onCreate(org.greenrobot.greendao.database.Database db) {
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

        @Override
        public final void onUpgrade(org.greenrobot.greendao.database.Database db, int oldVersion, int newVersion) {
            new StringBuilder("Upgrading schema from version ").append(oldVersion).append(" to ").append(newVersion)
                    .append(" by dropping all tables");
            // Every stored row is lost at this point; DROP TABLE IF EXISTS lets each drop succeed
            // even when that table is absent, and onCreate then recreates the tables empty.
            BlacklistDao.dropTable(db);
            ColumnDao.dropTable(db);
            CustomEqualizerDao.dropTable(db);
            OperatorDao.dropTable(db);
            SmartConditionDao.dropTable(db);
            SmartPlaylistDao.dropTable(db);
            SmartTrackDao.dropTable(db);
            TrackDao.dropTable(db);
            onCreate(db);
        }
    }

    /**
     * Wraps the raw Android database in greenDAO's StandardDatabase adapter before the DAO classes
     * are registered.
     */
    public DaoMaster(SQLiteDatabase db) {
        this(new org.greenrobot.greendao.database.StandardDatabase(db));
    }

    private DaoMaster(org.greenrobot.greendao.database.Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(BlacklistDao.class);
        registerDaoClass(ColumnDao.class);
        registerDaoClass(CustomEqualizerDao.class);
        registerDaoClass(OperatorDao.class);
        registerDaoClass(SmartConditionDao.class);
        registerDaoClass(SmartPlaylistDao.class);
        registerDaoClass(SmartTrackDao.class);
        registerDaoClass(TrackDao.class);
    }

    public final DaoSession newSession() {
        // The default Session scope lets one session hand back the same object for repeated loads
        // of one key.
        return new DaoSession(db, org.greenrobot.greendao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    public final DaoSession newSession(org.greenrobot.greendao.identityscope.IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
