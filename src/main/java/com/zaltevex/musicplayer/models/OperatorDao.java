/*
 * Stores Operator entities in the OPERATOR table through greenDAO's AbstractDao, which calls these
 * overrides to create the table, bind an entity into insert or update statements and read rows
 * back. The table has five nullable TEXT columns followed by _id, so the text fields sit at cursor
 * positions 0 to 4 and bind slots 1 to 5, and the key sits at cursor position 5 and slot 6. The
 * entity fields sqlOperator and secondSqlOperator are named operatorValue and operatorValue2 in
 * Properties, though both pairs point at the same columns.
 */
package com.zaltevex.musicplayer.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

public class OperatorDao extends org.greenrobot.greendao.AbstractDao<Operator, Long> {
  public static final String TABLENAME = "OPERATOR";

  public OperatorDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
  }

  /**
   * All five text columns allow NULL. Only _id carries a constraint, as an AUTOINCREMENT primary
   * key placed last.
   */
  public static void createTable(org.greenrobot.greendao.database.Database db) {
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE ").append("");
    sql.append("\"OPERATOR\" (").append("\"NAME\" TEXT,").append("\"OPERATOR_VALUE\" TEXT,").append("\"OPERATOR_VALUE2\" TEXT,").append("\"VALUE_PREFIX\" TEXT,").append("\"VALUE_SUFFIX\" TEXT,").append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT );");
    db.execSQL(sql.toString());
    return;
  }

  public static void dropTable(org.greenrobot.greendao.database.Database db) {
    db.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS \"OPERATOR\"").toString());
    return;
  }

  // Reads the primary key from the "_id" column.
  @Override
  public final Long readKey(Cursor cursor, int offset) {
    return (cursor.isNull(5) ? null : Long.valueOf(cursor.getLong(5)));
  }

  // Returns the entity's primary key.
  @Override
  public final Long getKey(Operator entity) {
    return (entity == null ? null : entity.id);
  }

  // Stores the row id assigned on insert.
  @Override
  protected final Long updateKeyAfterInsert(Operator entity, long rowId) {
    entity.id = Long.valueOf(rowId);
    return Long.valueOf(rowId);
  }

  // Fills an existing entity from the cursor.
  @Override
  public final void readEntity(Cursor cursor, Operator operator, int offset) {
    // Fields map by position, not name: name to NAME, sqlOperator to OPERATOR_VALUE,
    // secondSqlOperator to OPERATOR_VALUE2, valuePrefix to VALUE_PREFIX, valueSuffix to
    // VALUE_SUFFIX. Keep this order in the bind methods, the other readEntity and Properties.
    operator.name = (cursor.isNull(0) ? null : cursor.getString(0));
    operator.sqlOperator = (cursor.isNull(1) ? null : cursor.getString(1));
    operator.secondSqlOperator = (cursor.isNull(2) ? null : cursor.getString(2));
    operator.valuePrefix = (cursor.isNull(3) ? null : cursor.getString(3));
    operator.valueSuffix = (cursor.isNull(4) ? null : cursor.getString(4));
    operator.id = (cursor.isNull(5) ? null : Long.valueOf(cursor.getLong(5)));
    return;
  }

  /**
   * Each field is bound only when non-null. Because clearBindings ran first, a skipped field is
   * stored as NULL rather than keeping a value from an earlier call. Example: an Operator with
   * only name and sqlOperator set and no id binds slots 1 and 2 and leaves slots 3 to 6 NULL. On
   * insert SQLite assigns the row id, which updateKeyAfterInsert then copies into operator.id.
   */
  @Override
  protected final void bindValues(SQLiteStatement statement, Operator operator) {
    statement.clearBindings();
    if (operator.name != null) {
      statement.bindString(1, operator.name);
    }
    if (operator.sqlOperator != null) {
      statement.bindString(2, operator.sqlOperator);
    }
    if (operator.secondSqlOperator != null) {
      statement.bindString(3, operator.secondSqlOperator);
    }
    if (operator.valuePrefix != null) {
      statement.bindString(4, operator.valuePrefix);
    }
    if (operator.valueSuffix != null) {
      statement.bindString(5, operator.valueSuffix);
    }
    if (operator.id != null) {
      statement.bindLong(6, operator.id.longValue());
    }
    return;
  }

  /**
   * Uses the same six slots as the SQLiteStatement overload; keep the two in step.
   */
  @Override
  protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement statement, Operator operator) {
    statement.clearBindings();
    if (operator.name != null) {
      statement.bindString(1, operator.name);
    }
    if (operator.sqlOperator != null) {
      statement.bindString(2, operator.sqlOperator);
    }
    if (operator.secondSqlOperator != null) {
      statement.bindString(3, operator.secondSqlOperator);
    }
    if (operator.valuePrefix != null) {
      statement.bindString(4, operator.valuePrefix);
    }
    if (operator.valueSuffix != null) {
      statement.bindString(5, operator.valueSuffix);
    }
    if (operator.id != null) {
      statement.bindLong(6, operator.id.longValue());
    }
    return;
  }

  // Creates a new entity from the cursor.
  @Override
  public final Operator readEntity(Cursor cursor, int offset) {
    // Constructor arguments follow cursor order: name, sqlOperator, secondSqlOperator,
    // valuePrefix, valueSuffix, then id. The Operator constructor's parameters must line up in
    // that order.
    return new Operator((cursor.isNull(0) ? null : cursor.getString(0)), (cursor.isNull(1) ? null : cursor.getString(1)), (cursor.isNull(2) ? null : cursor.getString(2)), (cursor.isNull(3) ? null : cursor.getString(3)), (cursor.isNull(4) ? null : cursor.getString(4)), (cursor.isNull(5) ? null : Long.valueOf(cursor.getLong(5))));
  }

  /**
   * Ordinal 5 is the primary key id. Every ordinal must equal the cursor position used by
   * readEntity and readKey.
   */
  public static class Properties {
    public final static org.greenrobot.greendao.Property name = new org.greenrobot.greendao.Property(0, String.class, "name", false, "NAME");
    public final static org.greenrobot.greendao.Property operatorValue = new org.greenrobot.greendao.Property(1, String.class, "operatorValue", false, "OPERATOR_VALUE");
    public final static org.greenrobot.greendao.Property operatorValue2 = new org.greenrobot.greendao.Property(2, String.class, "operatorValue2", false, "OPERATOR_VALUE2");
    public final static org.greenrobot.greendao.Property valuePrefix = new org.greenrobot.greendao.Property(3, String.class, "valuePrefix", false, "VALUE_PREFIX");
    public final static org.greenrobot.greendao.Property valueSuffix = new org.greenrobot.greendao.Property(4, String.class, "valueSuffix", false, "VALUE_SUFFIX");
    public final static org.greenrobot.greendao.Property id = new org.greenrobot.greendao.Property(5, Long.class, "id", true, "_id");
    public Properties() {
    }
  }

  /**
   * True once the entity carries an id, whether loaded from a row or set after insert.
   */
  @Override
  protected final boolean hasKey(Operator entity) {
    return getKey(entity) != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
