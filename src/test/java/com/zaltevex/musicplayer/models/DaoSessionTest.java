/*
 * Stores each kind of app record through the greenDAO DaoSession held by MyApplication and reads
 * it back. Each test writes its rows, detaches cached entities where the read must come from the
 * database, and then queries. The records are queue tracks ordered by queueNumber, blacklist
 * entries matched by id and type, an equalizer preset saved twice, and a smart playlist with
 * conditions reached through its relations.
 */
package com.zaltevex.musicplayer.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zaltevex.musicplayer.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** The app's own data stored through MyApplication's greenDAO session and read back from the database. */
@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    private static DaoSession session() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).getDaoSession();
    }

    @Test
    public void queueIsStoredAndReadBackInQueueOrder() {
        DaoSession session = session();
        List<Track> queue = Arrays.asList(
                new Track(30L, "Artist C", "Third id", 1000L, "/music/c.mp3", "Album", "7"),
                new Track(10L, "Artist A", "First id", 2000L, "/music/a.mp3", "Album", "7"),
                new Track(20L, "Artist B", "Second id", 3000L, "/music/b.mp3", "Other", "8"));
        for (int i = 0; i < queue.size(); i++) {
            // queueNumber follows list position, so ids 30, 10 and 20 get queue numbers 0, 1 and
            // 2. Sorting by queueNumber must give the list back in this order.
            queue.get(i).queueNumber = i;
        }
        queue.get(1).notificationColor = 0xFF102030;
        session.trackDao.insertInTx(queue);
        // detachAll clears the DAO's identity scope, so the query builds new objects from the rows
        // instead of returning the inserted instances.
        session.trackDao.detachAll();

        List<Track> stored = session.trackDao.queryBuilder().orderAsc(TrackDao.Properties.queueNumber).list();

        // The list comparison goes through Track.equals; the field checks below confirm each
        // column came back from the row.
        assertEquals(queue, stored);
        Track second = stored.get(1);
        assertEquals("First id", second.title);
        assertEquals("/music/a.mp3", second.path);
        assertEquals("Album", second.albumName);
        assertEquals("7", second.albumID);
        assertEquals(2000L, second.duration);
        assertEquals(0xFF102030, second.notificationColor);
        assertEquals(1, second.queueNumber);
    }

    @Test
    public void blacklistedTrackIsFoundByItsMediaStoreIdUntilRemoved() {
        DaoSession session = session();
        BlacklistEntry entry = new BlacklistEntry();
        entry.name = "Noise";
        entry.artist = "Someone";
        entry.blacklistId = 42L;
        entry.type = 1;
        session.insertOrReplace(entry);

        // Both id and type must match: id 42 with type 2 counts zero. The query values are passed
        // as strings.
        assertEquals(1, session.blacklistDao.queryBuilder()
                .where(BlacklistDao.Properties.blacklistId.eq("42"), BlacklistDao.Properties.type.eq("1")).count());
        assertEquals(0, session.blacklistDao.queryBuilder()
                .where(BlacklistDao.Properties.blacklistId.eq("42"), BlacklistDao.Properties.type.eq("2")).count());
        assertEquals("Noise", session.blacklistDao.loadAll().get(0).name);

        // Deleting the same entry instance removes its row, leaving the table empty.
        session.delete(entry);
        assertEquals(0, session.blacklistDao.count());
    }

    @Test
    public void customPresetIsSavedThenOverwrittenAndFoundAsCurrent() {
        DaoSession session = session();
        CustomEqualizer preset = new CustomEqualizer();
        preset.name = "Bass";
        preset.value = "Equalizer;curPreset=-1;numBands=2;band1Level=300;band2Level=-200";
        preset.isCurrent = true;
        session.insertOrReplace(preset);
        // insertOrReplace assigns the generated key back to the object.
        assertNotNull(preset.id);

        preset.value = "Equalizer;curPreset=-1;numBands=2;band1Level=0;band2Level=0";
        // With the id now set, the second insertOrReplace replaces the same row. The count stays 1
        // and the current preset carries the second value.
        session.insertOrReplace(preset);
        session.customEqualizerDao.detachAll();

        CustomEqualizer current = session.customEqualizerDao.queryBuilder()
                .where(CustomEqualizerDao.Properties.isCurrent.eq("true")).unique();
        assertEquals(1, session.customEqualizerDao.count());
        assertEquals("Bass", current.name);
        assertEquals(preset.value, current.value);
    }

    @Test
    public void smartPlaylistIsReadBackWithItsRules() {
        DaoSession session = session();
        SmartPlaylist playlist = new SmartPlaylist();
        playlist.name = "Loud";
        playlist.shouldLimit = true;
        playlist.limitValue = 25;
        session.insert(playlist);
        Column column = new Column("Album", "album", 0);
        Operator operator = new Operator("contains", " LIKE ", "%", "%");
        // Column and Operator are inserted first so they have ids for the condition to reference.
        session.insert(column);
        session.insert(operator);
        SmartCondition rule = new SmartCondition();
        rule.playlistId = playlist.id;
        // The first condition is linked through the to-one setters; the second is built from raw
        // ids instead.
        rule.setColumn(column);
        rule.setOperator(operator);
        rule.value = "rock";
        session.insert(rule);
        // This condition belongs to the next playlist id, so it must not appear among the stored
        // playlist's rules, which is why exactly one is expected.
        SmartCondition other = new SmartCondition(null, playlist.id + 1, column.id, operator.id, "pop", null);
        session.insert(other);
        // Every DAO is detached, so the playlist, its conditions and their column and operator are
        // all reloaded from the database.
        for (org.greenrobot.greendao.AbstractDao<?, ?> dao : session.getAllDaos()) {
            dao.detachAll();
        }

        SmartPlaylist stored = session.smartPlaylistDao.load(playlist.id);
        assertEquals("Loud", stored.name);
        assertTrue(stored.shouldLimit);
        assertEquals(25, stored.limitValue);
        List<SmartCondition> rules = stored.getSmartConditions();
        assertEquals(1, rules.size());
        assertEquals("rock", rules.get(0).value);
        assertEquals("album", rules.get(0).getColumn().columnName);
        assertEquals(" LIKE ", rules.get(0).getOperator().sqlOperator);
        assertEquals("%", rules.get(0).getOperator().valuePrefix);
    }
}
