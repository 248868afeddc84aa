package com.zaltevex.musicplayer.models;

import java.util.Map;

/**
 * Holds one DAO per entity type. All of them share this session, which lets entities reach sibling
 * DAOs.
 */
public final class DaoSession extends org.a.a.c_2 {

    private final org.a.a.c.a_2 blacklistDaoConfig;
    private final org.a.a.c.a_2 columnDaoConfig;
    private final org.a.a.c.a_2 customEqualizerDaoConfig;
    private final org.a.a.c.a_2 operatorDaoConfig;
    private final org.a.a.c.a_2 smartConditionDaoConfig;
    private final org.a.a.c.a_2 smartPlaylistDaoConfig;
    private final org.a.a.c.a_2 smartTrackDaoConfig;
    private final org.a.a.c.a_2 trackDaoConfig;

    public final BlacklistDao blacklistDao;
    public final ColumnDao columnDao;
    public final CustomEqualizerDao customEqualizerDao;
    public final OperatorDao operatorDao;
    public final SmartConditionDao smartConditionDao;
    public final SmartPlaylistDao smartPlaylistDao;
    public final SmartTrackDao smartTrackDao;
    public final TrackDao trackDao;

    public DaoSession(org.a.a.a.a_2 db, org.a.a.b.d identityScopeType,
                      Map<Class<? extends org.a.a.a_2<?, ?>>, org.a.a.c.a_2> daoConfigMap) {
        super(db);

        // The map must hold an entry for every DAO class, or get returns null and this line throws
        // a NullPointerException.
        blacklistDaoConfig = daoConfigMap.get(BlacklistDao.class).a();
        blacklistDaoConfig.a(identityScopeType);

        columnDaoConfig = daoConfigMap.get(ColumnDao.class).a();
        columnDaoConfig.a(identityScopeType);

        customEqualizerDaoConfig = daoConfigMap.get(CustomEqualizerDao.class).a();
        customEqualizerDaoConfig.a(identityScopeType);

        operatorDaoConfig = daoConfigMap.get(OperatorDao.class).a();
        operatorDaoConfig.a(identityScopeType);

        smartConditionDaoConfig = daoConfigMap.get(SmartConditionDao.class).a();
        smartConditionDaoConfig.a(identityScopeType);

        smartPlaylistDaoConfig = daoConfigMap.get(SmartPlaylistDao.class).a();
        smartPlaylistDaoConfig.a(identityScopeType);

        smartTrackDaoConfig = daoConfigMap.get(SmartTrackDao.class).a();
        smartTrackDaoConfig.a(identityScopeType);

        trackDaoConfig = daoConfigMap.get(TrackDao.class).a();
        trackDaoConfig.a(identityScopeType);

        // DAOs are built only after all configs are prepared. Each receives this session;
        // SmartCondition uses it to reach columnDao and operatorDao.
        blacklistDao = new BlacklistDao(blacklistDaoConfig, this);
        columnDao = new ColumnDao(columnDaoConfig, this);
        customEqualizerDao = new CustomEqualizerDao(customEqualizerDaoConfig, this);
        operatorDao = new OperatorDao(operatorDaoConfig, this);
        smartConditionDao = new SmartConditionDao(smartConditionDaoConfig, this);
        smartPlaylistDao = new SmartPlaylistDao(smartPlaylistDaoConfig, this);
        smartTrackDao = new SmartTrackDao(smartTrackDaoConfig, this);
        trackDao = new TrackDao(trackDaoConfig, this);

        // Maps each entity class to its DAO. An entity class left out here has no DAO in this
        // session.
        a(BlacklistEntry.class, blacklistDao);
        a(Column.class, columnDao);
        a(CustomEqualizer.class, customEqualizerDao);
        a(Operator.class, operatorDao);
        a(SmartCondition.class, smartConditionDao);
        a(SmartPlaylist.class, smartPlaylistDao);
        a(SmartTrackEntity.class, smartTrackDao);
        a(Track.class, trackDao);
    }
}
