/*
 * Maps BlacklistEntry objects to rows of the BLACKLIST table through greenDAO's AbstractDao, which
 * calls these overrides to create and drop the table, bind an entity's fields into insert or
 * update statements and rebuild entities from query cursors. Cursor positions 0 to 4 and bind
 * slots 1 to 5 follow the column order of createTable and the Properties ordinals: blacklistId,
 * name, artist, type, then _id last. Moving a column means changing createTable, both bindValues,
 * both readEntity, readKey and Properties together.
 */
package com.zaltevex.musicplayer.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class BlacklistDao extends org.greenrobot.greendao.AbstractDao<BlacklistEntry, Long> {
  public static final String TABLENAME = "BLACKLIST";

  public BlacklistDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * Columns are created in the order blacklistId, name, artist, type, _id. The NOT NULL columns
   * back primitive fields, while name, artist and _id may hold NULL.
   */
  public static void createTable(org.greenrobot.greendao.database.Database db) {
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE ").append("");
    sql.append("\"BLACKLIST\" (").append("\"BLACKLIST_ID\" INTEGER NOT NULL ,").append("\"NAME\" TEXT,").append("\"ARTIST\" TEXT,").append("\"TYPE\" INTEGER NOT NULL ,").append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );");
    db.execSQL(sql.toString());
    return;
  }

  public static void dropTable(org.greenrobot.greendao.database.Database db) {
    db.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS \"BLACKLIST\"").toString());
    return;
  }

  // Reads the primary key from the "_id" column.
  @Override
  public final Long readKey(Cursor cursor, int offset) {
    return (cursor.isNull(4) ? null : Long.valueOf(cursor.getLong(4)));
  }

  // Returns the entity's primary key.
  @Override
  public final Long getKey(BlacklistEntry entity) {
    return (entity == null ? null : entity.id);
  }

  // Stores the row id assigned on insert.
  @Override
  protected final Long updateKeyAfterInsert(BlacklistEntry entity, long rowId) {
    entity.id = Long.valueOf(rowId);
    return Long.valueOf(rowId);
  }

  // Fills an existing entity from the cursor.
  @Override
  public final void readEntity(Cursor cursor, BlacklistEntry entry, int offset) {
    entry.blacklistId = cursor.getLong(0);
    entry.name = (cursor.isNull(1) ? null : cursor.getString(1));
    entry.artist = (cursor.isNull(2) ? null : cursor.getString(2));
    entry.type = cursor.getInt(3);
    entry.id = (cursor.isNull(4) ? null : Long.valueOf(cursor.getLong(4)));
    return;
  }

  /**
   * Bind slots are 1-based, one above the cursor index, so _id at cursor position 4 binds to slot
   * 5. A null string or a null id is skipped after clearBindings, which leaves that parameter
   * NULL. For the INTEGER PRIMARY KEY AUTOINCREMENT column, SQLite then assigns a new row id.
   */
  @Override
  protected final void bindValues(SQLiteStatement statement, BlacklistEntry entry) {
    statement.clearBindings();
    statement.bindLong(1, entry.blacklistId);
    if (entry.name != null) {
      statement.bindString(2, entry.name);
    }
    if (entry.artist != null) {
      statement.bindString(3, entry.artist);
    }
    statement.bindLong(4, ((long) entry.type));
    if (entry.id != null) {
      statement.bindLong(5, entry.id.longValue());
    }
    return;
  }

  /**
   * Binds the same slots as the SQLiteStatement overload, for greenDAO's Database statement
   * wrapper; the two must stay identical.
   */
  @Override
  protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement statement, BlacklistEntry entry) {
    statement.clearBindings();
    statement.bindLong(1, entry.blacklistId);
    if (entry.name != null) {
      statement.bindString(2, entry.name);
    }
    if (entry.artist != null) {
      statement.bindString(3, entry.artist);
    }
    statement.bindLong(4, ((long) entry.type));
    if (entry.id != null) {
      statement.bindLong(5, entry.id.longValue());
    }
    return;
  }

  // Creates a new entity from the cursor.
  @Override
  public final BlacklistEntry readEntity(Cursor cursor, int offset) {
    return new BlacklistEntry(cursor.getLong(0), (cursor.isNull(1) ? null : cursor.getString(1)), (cursor.isNull(2) ? null : cursor.getString(2)), cursor.getInt(3), (cursor.isNull(4) ? null : Long.valueOf(cursor.getLong(4))));
  }

  /**
   * Property ordinals 0 to 4 must equal the cursor positions read above, and the flag true marks
   * id as the primary key.
   */
  public static class Properties {
    public final static org.greenrobot.greendao.Property blacklistId = new org.greenrobot.greendao.Property(0, Long.TYPE, "blacklistId", false, "BLACKLIST_ID");
    public final static org.greenrobot.greendao.Property name = new org.greenrobot.greendao.Property(1, String.class, "name", false, "NAME");
    public final static org.greenrobot.greendao.Property artist = new org.greenrobot.greendao.Property(2, String.class, "artist", false, "ARTIST");
    public final static org.greenrobot.greendao.Property type = new org.greenrobot.greendao.Property(3, Integer.TYPE, "type", false, "TYPE");
    public final static org.greenrobot.greendao.Property id = new org.greenrobot.greendao.Property(4, Long.class, "id", true, "_id");
    public Properties() {
    }
  }

  /**
   * An entity counts as stored once it has a non-null id, either read from a row or set by
   * updateKeyAfterInsert.
   */
  @Override
  protected final boolean hasKey(BlacklistEntry entity) {
    return getKey(entity) != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
