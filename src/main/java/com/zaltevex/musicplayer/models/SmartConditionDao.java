/*
 * Persists SmartCondition rows in the SMART_CONDITION table through greenDAO's AbstractDao, and
 * adds a lookup of all conditions belonging to one smart playlist. Each row links a smart playlist
 * id, a column id and an operator id with up to two text values. Because _id comes first, bind
 * slots are the cursor index plus one. The DaoSession passed to the constructor is kept so
 * attachEntity can hand it, and the session's smartConditionDao, to each entity greenDAO attaches.
 * findConditions builds its query once and reuses it on later calls.
 */
package com.zaltevex.musicplayer.models;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

public class SmartConditionDao extends org.greenrobot.greendao.AbstractDao<SmartCondition, Long> {
  public static final String TABLENAME = "SMART_CONDITION";
  /**
   * Built on the first findConditions call and kept for later calls; its creation is guarded by
   * synchronizing on this DAO.
   */
  private org.greenrobot.greendao.query.Query<SmartCondition> conditionsQuery;
  /**
   * Kept for attachEntity. It may be null, in which case attached entities also get a null dao.
   */
  private DaoSession session;

  public SmartConditionDao(org.greenrobot.greendao.internal.DaoConfig config, DaoSession daoSession) {
    super(config, daoSession);
    this.session = daoSession;
    return;
  }

  public static void createTable(org.greenrobot.greendao.database.Database db) {
    StringBuilder sql = new StringBuilder();
    sql.append("CREATE TABLE ").append("");
    // SMART_PLAYLIST_ID, COLUMN_ID and OPERATOR_ID are NOT NULL and back long fields, while VALUE
    // and VALUE2 may be NULL.
    sql.append("\"SMART_CONDITION\" (").append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ,").append("\"SMART_PLAYLIST_ID\" INTEGER NOT NULL ,").append("\"COLUMN_ID\" INTEGER NOT NULL ,").append("\"OPERATOR_ID\" INTEGER NOT NULL ,").append("\"VALUE\" TEXT,").append("\"VALUE2\" TEXT);");
    db.execSQL(sql.toString());
    return;
  }

  public static void dropTable(org.greenrobot.greendao.database.Database db) {
    db.execSQL(new StringBuilder().append("DROP TABLE IF EXISTS \"SMART_CONDITION\"").toString());
    return;
  }

  // Reads the primary key from the "_id" column.
  @Override
  public final Long readKey(Cursor cursor, int offset) {
    return (cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
  }

  // Returns the entity's primary key.
  @Override
  public final Long getKey(SmartCondition entity) {
    return (entity == null ? null : entity.id);
  }

  // Stores the row id assigned on insert.
  @Override
  protected final Long updateKeyAfterInsert(SmartCondition entity, long rowId) {
    entity.id = Long.valueOf(rowId);
    return Long.valueOf(rowId);
  }

  // Loads the conditions of one smart playlist; the query is built once and reused.
  public final List<SmartCondition> findConditions(long smartPlaylistId) {
    // Synchronizing means that when two threads call at once, the query is built only once.
    synchronized (this) {
      if (this.conditionsQuery == null) {
        org.greenrobot.greendao.query.QueryBuilder builder = queryBuilder();
        // eq(null) only sets up a placeholder for parameter 0; the real playlist id is set on each
        // call below.
        builder.where(Properties.smartPlaylistID.eq(null));
        this.conditionsQuery = builder.build();
      }
    }
    org.greenrobot.greendao.query.Query<SmartCondition> query = this.conditionsQuery;
    // forCurrentThread returns a query instance for this thread, so setting its parameter does not
    // disturb a call running on another thread. Example: findConditions(7) binds 7 to parameter 0
    // and lists every row whose SMART_PLAYLIST_ID is 7, or returns an empty list if there are
    // none.
    org.greenrobot.greendao.query.Query<SmartCondition> threadQuery = query.forCurrentThread();
    threadQuery.setParameter(0, Long.valueOf(smartPlaylistId));
    return threadQuery.list();
  }

  // Fills an existing entity from the cursor.
  @Override
  public final void readEntity(Cursor cursor, SmartCondition condition, int offset) {
    condition.id = (cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
    condition.playlistId = cursor.getLong(1);
    condition.columnId = cursor.getLong(2);
    condition.operatorId = cursor.getLong(3);
    condition.value = (cursor.isNull(4) ? null : cursor.getString(4));
    condition.extra = (cursor.isNull(5) ? null : cursor.getString(5));
    return;
  }

  /**
   * Example: a new condition with id null, playlistId 7, columnId 2, operatorId 3, value set and
   * extra null binds slots 2 to 5 and leaves slots 1 and 6 NULL, so SQLite assigns the row id on
   * insert.
   */
  @Override
  protected final void bindValues(SQLiteStatement statement, SmartCondition condition) {
    statement.clearBindings();
    if (condition.id != null) {
      statement.bindLong(1, condition.id.longValue());
    }
    statement.bindLong(2, condition.playlistId);
    statement.bindLong(3, condition.columnId);
    statement.bindLong(4, condition.operatorId);
    if (condition.value != null) {
      statement.bindString(5, condition.value);
    }
    if (condition.extra != null) {
      statement.bindString(6, condition.extra);
    }
    return;
  }

  /**
   * Must stay slot for slot equal to the SQLiteStatement overload.
   */
  @Override
  protected final void bindValues(org.greenrobot.greendao.database.DatabaseStatement statement, SmartCondition condition) {
    statement.clearBindings();
    if (condition.id != null) {
      statement.bindLong(1, condition.id.longValue());
    }
    statement.bindLong(2, condition.playlistId);
    statement.bindLong(3, condition.columnId);
    statement.bindLong(4, condition.operatorId);
    if (condition.value != null) {
      statement.bindString(5, condition.value);
    }
    if (condition.extra != null) {
      statement.bindString(6, condition.extra);
    }
    return;
  }

  // Creates a new entity from the cursor.
  @Override
  public final SmartCondition readEntity(Cursor cursor, int offset) {
    return new SmartCondition((cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0))), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3), (cursor.isNull(4) ? null : cursor.getString(4)), (cursor.isNull(5) ? null : cursor.getString(5)));
  }

  // Attaches the session and this DAO to a loaded entity.
  @Override
  protected final void attachEntity(SmartCondition condition) {
    // The base attach runs first. Then the session is stored, and dao is taken from it, falling
    // back to null when this DAO was built without a session.
    super.attachEntity(condition);
    condition.session = this.session;
    SmartConditionDao dao;
    if (this.session != null) {
      dao = this.session.smartConditionDao;
    } else {
      dao = null;
    }
    condition.dao = dao;
    return;
  }

  /**
   * Ordinals 0 to 5 must match the cursor positions. smartPlaylistID at ordinal 1 is the property
   * findConditions filters on.
   */
  public static class Properties {
    public final static org.greenrobot.greendao.Property id = new org.greenrobot.greendao.Property(0, Long.class, "id", true, "_id");
    public final static org.greenrobot.greendao.Property smartPlaylistID = new org.greenrobot.greendao.Property(1, Long.TYPE, "smartPlaylistID", false, "SMART_PLAYLIST_ID");
    public final static org.greenrobot.greendao.Property columnID = new org.greenrobot.greendao.Property(2, Long.TYPE, "columnID", false, "COLUMN_ID");
    public final static org.greenrobot.greendao.Property operatorID = new org.greenrobot.greendao.Property(3, Long.TYPE, "operatorID", false, "OPERATOR_ID");
    public final static org.greenrobot.greendao.Property value = new org.greenrobot.greendao.Property(4, String.class, "value", false, "VALUE");
    public final static org.greenrobot.greendao.Property value2 = new org.greenrobot.greendao.Property(5, String.class, "value2", false, "VALUE2");
    public Properties() {
    }
  }

  @Override
  protected final boolean hasKey(SmartCondition entity) {
    return getKey(entity) != null;
  }

  @Override
  protected final boolean isEntityUpdateable() {
    return true;
  }
}
