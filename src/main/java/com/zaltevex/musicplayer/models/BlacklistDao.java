package com.zaltevex.musicplayer.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps BlacklistEntry to the BLACKLIST table. Every cursor index and bind position below follows
 * the column order in createTable.
 */
public class BlacklistDao extends org.a.a.a_2 {
  public static final String TABLENAME = "BLACKLIST";

  public BlacklistDao(org.a.a.c.a_2 config, DaoSession daoSession) {
    super(config, daoSession);
  }

  public static void createTable(org.a.a.a.a_2 db) {
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE ").append("");
    // _id is declared last, so it is cursor index 4 and bind position 5. Moving a column shifts
    // every index in this class and in Properties.
    sql.append("\"BLACKLIST\" (").append("\"BLACKLIST_ID\" INTEGER NOT NULL ,").append("\"NAME\" TEXT,").append("\"ARTIST\" TEXT,").append("\"TYPE\" INTEGER NOT NULL ,").append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );");
    db.a(sql.toString());
    return;
  }

  public static void dropTable(org.a.a.a.a_2 db) {
    db.a(new StringBuilder().append("DROP TABLE IF EXISTS \"BLACKLIST\"").toString());
    return;
  }

  // Reads the primary key from the "_id" column.
  @Override
  public final Object a(Cursor cursor) {
    return (cursor.isNull(4) ? null : Long.valueOf(cursor.getLong(4)));
  }

  // Returns the entity's primary key.
  @Override
  public final Object a(Object entity) {
    return (entity == null ? null : ((BlacklistEntry) entity).id);
  }

  // Stores the row id assigned on insert.
  @Override
  protected final Object a(Object entity, long rowId) {
    ((BlacklistEntry) entity).id = Long.valueOf(rowId);
    return Long.valueOf(rowId);
  }

  // Fills an existing entity from the cursor.
  @Override
  public final void a(Cursor cursor, Object entity) {
    BlacklistEntry entry = ((BlacklistEntry) entity);
    entry.blacklistId = cursor.getLong(0);
    entry.name = (cursor.isNull(1) ? null : cursor.getString(1));
    entry.artist = (cursor.isNull(2) ? null : cursor.getString(2));
    entry.type = cursor.getInt(3);
    entry.id = (cursor.isNull(4) ? null : Long.valueOf(cursor.getLong(4)));
    return;
  }

  /**
   * Binds an entry using 1-based positions, one above the cursor index. A null name, artist or id
   * is skipped, so bindings are cleared first to keep the previous entry's values out of those
   * positions.
   */
  @Override
  protected final void a(SQLiteStatement statement, Object entity) {
    BlacklistEntry entry = ((BlacklistEntry) entity);
    statement.clearBindings();
    statement.bindLong(1, entry.blacklistId);
    if (entry.name != null) {
      statement.bindString(2, entry.name);
    }
    if (entry.artist != null) {
      statement.bindString(3, entry.artist);
    }
    statement.bindLong(4, ((long) entry.type));
    // A null id leaves position 5 NULL, so SQLite assigns the next AUTOINCREMENT row id.
    if (entry.id != null) {
      statement.bindLong(5, entry.id.longValue());
    }
    return;
  }

  /**
   * Uses the same positions as the SQLiteStatement variant; keep the two in step.
   */
  @Override
  protected final void a(org.a.a.a.c_2 statement, Object entity) {
    BlacklistEntry entry = ((BlacklistEntry) entity);
    statement.d();
    statement.a(1, entry.blacklistId);
    if (entry.name != null) {
      statement.a(2, entry.name);
    }
    if (entry.artist != null) {
      statement.a(3, entry.artist);
    }
    statement.a(4, ((long) entry.type));
    if (entry.id != null) {
      statement.a(5, entry.id.longValue());
    }
    return;
  }

  // Creates a new entity from the cursor.
  @Override
  public final Object b(Cursor cursor) {
    return new BlacklistEntry(cursor.getLong(0), (cursor.isNull(1) ? null : cursor.getString(1)), (cursor.isNull(2) ? null : cursor.getString(2)), cursor.getInt(3), (cursor.isNull(4) ? null : Long.valueOf(cursor.getLong(4))));
  }

  public static class Properties {
    public final static org.a.a.f blacklistId = new org.a.a.f(0, Long.TYPE, "blacklistId", false, "BLACKLIST_ID");
    public final static org.a.a.f name = new org.a.a.f(1, String.class, "name", false, "NAME");
    public final static org.a.a.f artist = new org.a.a.f(2, String.class, "artist", false, "ARTIST");
    public final static org.a.a.f type = new org.a.a.f(3, Integer.TYPE, "type", false, "TYPE");
    /**
     * This is the only primary-key property, and its ordinal 4 must equal the cursor index of _id.
     */
    public final static org.a.a.f id = new org.a.a.f(4, Long.class, "id", true, "_id");
    public Properties() {
    }
  }
}
