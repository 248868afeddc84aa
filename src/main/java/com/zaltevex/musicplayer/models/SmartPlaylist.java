package com.zaltevex.musicplayer.models;

import java.util.List;

import org.greenrobot.greendao.DaoException;

/**
 * Entity mapped to table "SMART_PLAYLIST".
 */
public class SmartPlaylist {

    public Long id;
    public String name;
    public boolean shouldLimit;
    public int limitValue;
    public String limitUnit;
    public String selectedBy;
    public String sortOrder;
    public String matchType;

    /**
     * Null means the conditions are not loaded yet or were reset.
     */
    private List<SmartCondition> smartConditionsCache;

    /** Used for active entity operations. */
    transient DaoSession session;
    transient SmartPlaylistDao dao;

    public SmartPlaylist() {
    }

    public SmartPlaylist(Long id, String name, boolean shouldLimit, int limitValue, String limitUnit, String selectedBy, String sortOrder, String matchType) {
        this.id = id;
        this.name = name;
        this.shouldLimit = shouldLimit;
        this.limitValue = limitValue;
        this.limitUnit = limitUnit;
        this.selectedBy = selectedBy;
        this.sortOrder = sortOrder;
        this.matchType = matchType;
    }

    /**
     * Refreshes this entity through its DAO.
     * Entity must be attached to a DAO context.
     */
    public void refresh() {
        // dao is set only when the entity is attached through SmartPlaylistDao.
        if (dao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        dao.refresh(this);
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetSmartConditions() {
        smartConditionsCache = null;
    }

    /** To-many relationship, resolved on first access (and after reset). */
    public List<SmartCondition> getSmartConditions() {
        // The query runs outside the lock. The second null check keeps the first stored list if
        // two threads race, so all callers then see the same list.
        if (smartConditionsCache == null) {
            if (session == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // Requires a non-null id; conditions are looked up by this playlist's id.
            List<SmartCondition> smartConditionsCacheNew = session.smartConditionDao.findConditions(id.longValue());
            synchronized (this) {
                if(smartConditionsCache == null) {
                    smartConditionsCache = smartConditionsCacheNew;
                }
            }
        }
        return smartConditionsCache;
    }

}
