/*
 * Links one playlist condition to a Column and an Operator by foreign key and loads them lazily
 * through the attached DaoSession. getColumn and getOperator query once per key and cache the
 * result, while the setters store an object and its id together so a later get returns it without
 * a query. The entity must be attached to a session before any get that has to query.
 */
package com.zaltevex.musicplayer.models;

import org.greenrobot.greendao.DaoException;

public class SmartCondition {

    public Long id;
    public long playlistId;
    /**
     * Primitive keys, so they are never null and stay 0 until a constructor or setter assigns
     * them.
     */
    long columnId;
    long operatorId;


    public String value;
    public String extra;
    /**
     * The key the cached column was loaded for; null means nothing has been loaded yet.
     */
    private transient Long columnIdCache;
    private Column column;
    private transient Long operatorIdCache;
    private Operator operator;

    /** Used for active entity operations. */
    transient DaoSession session;
    transient SmartConditionDao dao;

    public SmartCondition() {}

    public SmartCondition(Long id, long playlistId, long columnId, long operatorId, String value, String extra) {
        this.id = id;
        this.playlistId = playlistId;
        this.columnId = columnId;
        this.operatorId = operatorId;
        this.value = value;
        this.extra = extra;
    }

    /** To-one relationship, resolved on first access. */
    public Column getColumn() {
        long __key = columnId;
        // Reloads whenever the key changed since the last load: columnId going from 4 to 7 forces
        // a new query even though column is already set.
        if (columnIdCache == null || !columnIdCache.equals(__key)) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The query runs outside the lock; load returns null when no row has this key, and
            // that null is cached too.
            Column columnNew = (Column) session.columnDao.load(__key);
            synchronized (this) {
                column = columnNew;
                columnIdCache = __key;
            }
        }
        return column;
    }

    public void setColumn(Column column) {
        if (column == null) {
            throw new DaoException("To-one property 'columnID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.column = column;
            // Unboxes column.id, so the column must already carry an id or this throws
            // NullPointerException.
            columnId = column.id;
            columnIdCache = columnId;
        }
    }

    public void setOperator(Operator operator) {
        if (operator == null) {
            throw new DaoException("To-one property 'operatorID' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.operator = operator;
            operatorId = operator.id;
            operatorIdCache = operatorId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Operator getOperator() {
        long __key = operatorId;
        if (operatorIdCache == null || !operatorIdCache.equals(__key)) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            Operator operatorNew = (Operator) session.operatorDao.load(__key);
            synchronized (this) {
                operator = operatorNew;
                operatorIdCache = __key;
            }
        }
        return operator;
    }
}
