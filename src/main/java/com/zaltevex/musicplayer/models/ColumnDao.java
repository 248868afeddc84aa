/*
 * Maps Column objects to the COLUMN table through greenDAO's AbstractDao, which calls these
 * overrides to build the table, bind fields into statements and rebuild entities from cursors.
 * Because _id is the first column, each bind slot is the cursor index plus one, starting with id
 * at slot 1. Properties calls ordinal 1 textName, while the entity field filled from that position
 * is name, so the query side and the entity side use different names for the same column.
 */
package com.zaltevex.musicplayer.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

/**
 * Maps Column to the COLUMN table. Here _id comes first, so the indices run id 0, name 1,
 * columnName 2, operatorGroup 3.
 */
public class ColumnDao extends org.greenrobot.greendao.AbstractDao<Column, Long> {
  public static final String TABLENAME = "COLUMN";

  public ColumnDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * _id comes first and is the only key. TEXT_NAME and COLUMN_NAME may be NULL, while
   * OPERATOR_GROUP is NOT NULL and is always bound from the int field.
   */
  public static void createTable(org.greenrobot.greendao.database.Database db) {
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE ").append("");
    sql.append("\"COLUMN\" (").append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,").append("\"TEXT_NAME\" TEXT,").append("\"COLUMN_NAME\" TEXT,").append("\"OPERATOR_GROUP\" INTEGER NOT NULL );");
    db.execSQL(sql.toString());
    return;
  }

  public static void dropTable(org.greenrobot.greendao.database.Database db) {
    db.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS \"COLUMN\"").toString());
    return;
  }

  // Reads the primary key from the "_id" column.
  @Override
  public final Long readKey(Cursor cursor, int offset) {
    return (cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
  }

  // Returns the entity's primary key.
  @Override
  public final Long getKey(Column entity) {
    return (entity == null ? null : entity.id);
  }

  // Stores the row id assigned on insert.
  @Override
  protected final Long updateKeyAfterInsert(Column entity, long rowId) {
    entity.id = Long.valueOf(rowId);
    return Long.valueOf(rowId);
  }

  // Fills an existing entity from the cursor.
  @Override
  public final void readEntity(Cursor cursor, Column column, int offset) {
    column.id = (cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
    // Fields map by position, not by name: name goes to TEXT_NAME, columnName to COLUMN_NAME and
    // operatorGroup to OPERATOR_GROUP.
    column.name = (cursor.isNull(1) ? null : cursor.getString(1));
    column.columnName = (cursor.isNull(2) ? null : cursor.getString(2));
    column.operatorGroup = cursor.getInt(3);
    return;
  }

  /**
   * With id null, slot 1 stays NULL after clearBindings, and SQLite assigns the next AUTOINCREMENT
   * row id on insert. Null text fields likewise store NULL. operatorGroup has no null case and is
   * bound on every call.
   */
  @Override
  protected final void bindValues(SQLiteStatement statement, Column column) {
    statement.clearBindings();
    if (column.id != null) {
      statement.bindLong(1, column.id.longValue());
    }
    if (column.name != null) {
      statement.bindString(2, column.name);
    }
    if (column.columnName != null) {
      statement.bindString(3, column.columnName);
    }
    statement.bindLong(4, ((long) column.operatorGroup));
    return;
  }

  /**
   * Mirrors the SQLiteStatement overload for greenDAO's Database statement type; a change in one
   * must go into the other.
   */
  @Override
  protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement statement, Column column) {
    statement.clearBindings();
    if (column.id != null) {
      statement.bindLong(1, column.id.longValue());
    }
    if (column.name != null) {
      statement.bindString(2, column.name);
    }
    if (column.columnName != null) {
      statement.bindString(3, column.columnName);
    }
    statement.bindLong(4, ((long) column.operatorGroup));
    return;
  }

  // Creates a new entity from the cursor.
  @Override
  public final Column readEntity(Cursor cursor, int offset) {
    // Arguments reach the Column constructor in cursor order: id, name text, column name, then
    // operatorGroup. The constructor's parameter order must match that.
    return new Column((cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0))), (cursor.isNull(1) ? null : cursor.getString(1)), (cursor.isNull(2) ? null : cursor.getString(2)), cursor.getInt(3));
  }

  /**
   * Ordinal 0 is the primary key id. Every ordinal must stay equal to the cursor position used by
   * readKey and by both readEntity methods.
   */
  public static class Properties {
    public final static org.greenrobot.greendao.Property id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
    public final static org.greenrobot.greendao.Property textName = new org.greenrobot.greendao.Property(1, String.class, "textName", false, "TEXT_NAME");
    public final static org.greenrobot.greendao.Property columnName = new org.greenrobot.greendao.Property(2, String.class, "columnName", false, "COLUMN_NAME");
    public final static org.greenrobot.greendao.Property operatorGroup = new org.greenrobot.greendao.Property(3, Integer.TYPE, "operatorGroup", false, "OPERATOR_GROUP");
    public Properties() {
    }
  }

  /**
   * True once id is set, either loaded from a row or written back by updateKeyAfterInsert.
   */
  @Override
  protected final boolean hasKey(Column entity) {
    return getKey(entity) != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
