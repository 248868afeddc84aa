/*
 * Opens the writable database "db" through the upgrade helper on the first getDaoSession call,
 * then returns that same cached session on every later call.
 */
package com.zaltevex.musicplayer;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.zaltevex.musicplayer.models.DaoMaster;
import com.zaltevex.musicplayer.models.DaoSession;

public class MyApplication extends Application {
	private DaoSession daoSession;

    public final DaoSession getDaoSession() {
        if (daoSession == null) {
            DaoMaster.DatabaseUpgradeHelper helper = new DaoMaster.DatabaseUpgradeHelper(this, "db");
            SQLiteDatabase db = helper.getWritableDatabase();
            daoSession = new DaoMaster(db).newSession();
        }

        return daoSession;
    }
}
