/*
 * Persists CustomEqualizer entries in the CUSTOM_EQUALIZER table through greenDAO's AbstractDao,
 * binding fields into statements and rebuilding entities from cursors. Columns run name, value,
 * isCurrent, then _id at cursor position 3 and bind slot 4. The boolean isCurrent has no SQLite
 * type of its own, so it is written as 1 or 0 in an INTEGER column and read back as true for any
 * non-zero value.
 */
package com.zaltevex.musicplayer.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class CustomEqualizerDao extends org.greenrobot.greendao.AbstractDao<CustomEqualizer, Long> {
  public static final String TABLENAME = "CUSTOM_EQUALIZER";

  public CustomEqualizerDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * IS_CURRENT is NOT NULL, so every row carries 0 or 1. NAME and VALUE may be NULL, and _id is
   * the last column.
   */
  public static void createTable(org.greenrobot.greendao.database.Database db) {
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE ").append("");
    sql.append("\"CUSTOM_EQUALIZER\" (").append("\"NAME\" TEXT,").append("\"VALUE\" TEXT,").append("\"IS_CURRENT\" INTEGER NOT NULL ,").append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );");
    db.execSQL(sql.toString());
    return;
  }

  public static void dropTable(org.greenrobot.greendao.database.Database db) {
    db.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS \"CUSTOM_EQUALIZER\"").toString());
    return;
  }

  // Reads the primary key from the "_id" column.
  @Override
  public final Long readKey(Cursor cursor, int offset) {
    return (cursor.isNull(3) ? null : Long.valueOf(cursor.getLong(3)));
  }

  // Returns the entity's primary key.
  @Override
  public final Long getKey(CustomEqualizer entity) {
    return (entity == null ? null : entity.id);
  }

  // Stores the row id assigned on insert.
  @Override
  protected final Long updateKeyAfterInsert(CustomEqualizer entity, long rowId) {
    entity.id = Long.valueOf(rowId);
    return Long.valueOf(rowId);
  }

  // Fills an existing entity from the cursor.
  @Override
  public final void readEntity(Cursor cursor, CustomEqualizer equalizer, int offset) {
    equalizer.name = (cursor.isNull(0) ? null : cursor.getString(0));
    equalizer.value = (cursor.isNull(1) ? null : cursor.getString(1));
    equalizer.isCurrent = cursor.getShort(2) != 0;
    equalizer.id = (cursor.isNull(3) ? null : Long.valueOf(cursor.getLong(3)));
    return;
  }

  /**
   * Example: an equalizer with a name, isCurrent true and no id binds the name to slot 1, value to
   * slot 2 and 1L to slot 3, and leaves slot 4 NULL, so the insert gets a new AUTOINCREMENT id. A
   * null name or value leaves its slot NULL because clearBindings ran first.
   */
  @Override
  protected final void bindValues(SQLiteStatement statement, CustomEqualizer equalizer) {
    statement.clearBindings();
    if (equalizer.name != null) {
      statement.bindString(1, equalizer.name);
    }
    if (equalizer.value != null) {
      statement.bindString(2, equalizer.value);
    }
    statement.bindLong(3, equalizer.isCurrent ? 1L : 0L);
    if (equalizer.id != null) {
      statement.bindLong(4, equalizer.id.longValue());
    }
    return;
  }

  /**
   * Must match the SQLiteStatement overload slot for slot.
   */
  @Override
  protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement statement, CustomEqualizer equalizer) {
    statement.clearBindings();
    if (equalizer.name != null) {
      statement.bindString(1, equalizer.name);
    }
    if (equalizer.value != null) {
      statement.bindString(2, equalizer.value);
    }
    statement.bindLong(3, equalizer.isCurrent ? 1L : 0L);
    if (equalizer.id != null) {
      statement.bindLong(4, equalizer.id.longValue());
    }
    return;
  }

  // Creates a new entity from the cursor.
  @Override
  public final CustomEqualizer readEntity(Cursor cursor, int offset) {
    // getShort(2) != 0 turns a stored 1 into true and 0 into false, reversing the 1L/0L bind.
    return new CustomEqualizer((cursor.isNull(0) ? null : cursor.getString(0)), (cursor.isNull(1) ? null : cursor.getString(1)), cursor.getShort(2) != 0, (cursor.isNull(3) ? null : Long.valueOf(cursor.getLong(3))));
  }

  /**
   * Ordinals 0 to 3 match the cursor positions; isCurrent is typed Boolean.TYPE and id at 3 is the
   * primary key.
   */
  public static class Properties {
    public final static org.greenrobot.greendao.Property name = new org.greenrobot.greendao.Property(0, String.class, "name", false, "NAME");
    public final static org.greenrobot.greendao.Property value = new org.greenrobot.greendao.Property(1, String.class, "value", false, "VALUE");
    public final static org.greenrobot.greendao.Property isCurrent = new org.greenrobot.greendao.Property(2, Boolean.TYPE, "isCurrent", false, "IS_CURRENT");
    public final static org.greenrobot.greendao.Property id = new org.greenrobot.greendao.Property(3, Long.class, "id", true, "_id");
    public Properties() {
    }
  }

  /**
   * True once id is non-null, which updateKeyAfterInsert guarantees after an insert.
   */
  @Override
  protected final boolean hasKey(CustomEqualizer entity) {
    return getKey(entity) != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
