/*
 * Orders tracks by their stored play statistics, which are looked up by track id through greenDAO
 * and memoized in a LongSparseArray supplied by the caller. The caller can keep that cache across
 * compare calls. Tracks with no statistics come before tracks with statistics, and two such tracks
 * fall back to a case-insensitive title order. Otherwise the first enabled flag, in the order play
 * count, skip count, last played, decides an ascending order. With no flag set, the two tracks
 * compare as equal.
 */
package com.zaltevex.musicplayer.adapters;

import android.util.LongSparseArray;

import com.zaltevex.musicplayer.models.SmartTrackDao;
import com.zaltevex.musicplayer.models.SmartTrackEntity;
import com.zaltevex.musicplayer.models.Track;

import java.util.Comparator;

public final class TrackComparator implements Comparator {

    final boolean byPlayCount;
    final boolean byLastPlayed;
    final boolean bySkipCount;
    final LongSparseArray cache;
    /**
     * Used only to reach the activity's DAO session for lookups.
     */
    final SectionedTrackAdapter adapter;

    public TrackComparator(SectionedTrackAdapter adapter, LongSparseArray cache, boolean byPlayCount, boolean bySkipCount, boolean byLastPlayed) {
        this.adapter = adapter;
        this.cache = cache;
        this.byPlayCount = byPlayCount;
        this.bySkipCount = bySkipCount;
        this.byLastPlayed = byLastPlayed;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        final Track lhsTrack = (Track) lhs;
        final Track rhsTrack = (Track) rhs;

        // On a cache miss, smartTrackDao is queried for the row whose smartTrackId equals the
        // track id as a string. unique() yields at most one entity, and the result is stored under
        // the track id.
        SmartTrackEntity lhsSmartTrackEntity = (SmartTrackEntity) cache.get(lhsTrack.id, null);
        if(lhsSmartTrackEntity == null){
            lhsSmartTrackEntity = org.greenrobot.greendao.query.QueryBuilder.internalCreate(adapter.activity.getDaoSession().smartTrackDao)
                    .where(SmartTrackDao.Properties.smartTrackId.eq(String.valueOf(lhsTrack.id))
                    ).build().unique();
            cache.put(lhsTrack.id, lhsSmartTrackEntity);
        }

        SmartTrackEntity rhsSmartTrackEntity = (SmartTrackEntity) cache.get(rhsTrack.id, null);
        if(rhsSmartTrackEntity == null){
            rhsSmartTrackEntity = org.greenrobot.greendao.query.QueryBuilder.internalCreate(adapter.activity.getDaoSession().smartTrackDao)
                    .where(SmartTrackDao.Properties.smartTrackId.eq(String.valueOf(rhsTrack.id))
                    ).build().unique();
            cache.put(rhsTrack.id, rhsSmartTrackEntity);
        }

        // Tracks without smart track data sort first; if neither has any, sort by title
        if(lhsSmartTrackEntity != null && rhsSmartTrackEntity == null){
            return 1;
        } else if(lhsSmartTrackEntity == null && rhsSmartTrackEntity != null){
            return - 1;
        } else if(lhsSmartTrackEntity == null && rhsSmartTrackEntity == null){
            return lhsTrack.title.compareToIgnoreCase(rhsTrack.title);
        }

        // The order is ascending, so lower values sort first. For example, play counts 3 and 7
        // return -1 and the 3-play track comes first. Only the first true flag is consulted.
        if(byPlayCount) {
            return lhsSmartTrackEntity.playCount > rhsSmartTrackEntity.playCount ? 1 : lhsSmartTrackEntity.playCount < rhsSmartTrackEntity.playCount ? -1 : 0;
        } else  if(bySkipCount) {
            return lhsSmartTrackEntity.skipCount > rhsSmartTrackEntity.skipCount ? 1 : lhsSmartTrackEntity.skipCount < rhsSmartTrackEntity.skipCount ? -1 : 0;
        } else if(byLastPlayed) {
            return lhsSmartTrackEntity.lastPlayed > rhsSmartTrackEntity.lastPlayed ? 1 : lhsSmartTrackEntity.lastPlayed < rhsSmartTrackEntity.lastPlayed ? -1 : 0;
        } else{
            return 0;
        }
    }
}
