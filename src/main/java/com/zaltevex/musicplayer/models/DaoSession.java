/*
 * Builds one DAO per entity for a single session. It copies each config from the master's map,
 * gives the copy its own identity scope, constructs the DAO with that copy, and then registers the
 * DAO under its entity class so the session's generic calls can route to it. The three phases run
 * in that order because each DAO needs an initialized config and registration needs the DAO.
 */
package com.zaltevex.musicplayer.models;

import java.util.Map;

public final class DaoSession extends org.greenrobot.greendao.AbstractDaoSession {

    /**
     * Per-session copies, so initializing their identity scopes leaves the master's map entries
     * untouched.
     */
    private final org.greenrobot.greendao.internal.DaoConfig blacklistDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig columnDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig customEqualizerDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig operatorDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig smartConditionDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig smartPlaylistDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig smartTrackDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig trackDaoConfig;

    public final BlacklistDao blacklistDao;
    public final ColumnDao columnDao;
    public final CustomEqualizerDao customEqualizerDao;
    public final OperatorDao operatorDao;
    public final SmartConditionDao smartConditionDao;
    public final SmartPlaylistDao smartPlaylistDao;
    public final SmartTrackDao smartTrackDao;
    public final TrackDao trackDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, org.greenrobot.greendao.identityscope.IdentityScopeType identityScopeType,
                      Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // A DAO class missing from the map would make this line throw, so every DAO built below
        // must have been registered, as the DaoMaster constructor does for all eight; cloning
        // gives this session its own identity scope instead of one shared across sessions.
        blacklistDaoConfig = daoConfigMap.get(BlacklistDao.class).clone();
        blacklistDaoConfig.initIdentityScope(identityScopeType);

        columnDaoConfig = daoConfigMap.get(ColumnDao.class).clone();
        columnDaoConfig.initIdentityScope(identityScopeType);

        customEqualizerDaoConfig = daoConfigMap.get(CustomEqualizerDao.class).clone();
        customEqualizerDaoConfig.initIdentityScope(identityScopeType);

        operatorDaoConfig = daoConfigMap.get(OperatorDao.class).clone();
        operatorDaoConfig.initIdentityScope(identityScopeType);

        smartConditionDaoConfig = daoConfigMap.get(SmartConditionDao.class).clone();
        smartConditionDaoConfig.initIdentityScope(identityScopeType);

        smartPlaylistDaoConfig = daoConfigMap.get(SmartPlaylistDao.class).clone();
        smartPlaylistDaoConfig.initIdentityScope(identityScopeType);

        smartTrackDaoConfig = daoConfigMap.get(SmartTrackDao.class).clone();
        smartTrackDaoConfig.initIdentityScope(identityScopeType);

        trackDaoConfig = daoConfigMap.get(TrackDao.class).clone();
        trackDaoConfig.initIdentityScope(identityScopeType);

        // Each DAO receives this session, which attachEntity implementations such as
        // SmartPlaylistDao's copy onto loaded entities so lazy relations can reach sibling DAOs.
        blacklistDao = new BlacklistDao(blacklistDaoConfig, this);
        columnDao = new ColumnDao(columnDaoConfig, this);
        customEqualizerDao = new CustomEqualizerDao(customEqualizerDaoConfig, this);
        operatorDao = new OperatorDao(operatorDaoConfig, this);
        smartConditionDao = new SmartConditionDao(smartConditionDaoConfig, this);
        smartPlaylistDao = new SmartPlaylistDao(smartPlaylistDaoConfig, this);
        smartTrackDao = new SmartTrackDao(smartTrackDaoConfig, this);
        trackDao = new TrackDao(trackDaoConfig, this);

        // Maps each entity class to its DAO so AbstractDaoSession's generic insert, update, load
        // and delete calls can find the right DAO from an object's class.
        registerDao(BlacklistEntry.class, blacklistDao);
        registerDao(Column.class, columnDao);
        registerDao(CustomEqualizer.class, customEqualizerDao);
        registerDao(Operator.class, operatorDao);
        registerDao(SmartCondition.class, smartConditionDao);
        registerDao(SmartPlaylist.class, smartPlaylistDao);
        registerDao(SmartTrackEntity.class, smartTrackDao);
        registerDao(Track.class, trackDao);
    }
}
