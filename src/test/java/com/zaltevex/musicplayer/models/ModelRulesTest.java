/*
 * Checks the rules the model classes must keep for code that finds, removes and fetches them. A
 * Track rebuilt from a Parcel must still match its original in list lookups, and Playlist and
 * Operator instances must match only on the values each test varies. Gson must fill the nested
 * Last.fm and Spotify response fields from their JSON keys. Robolectric supplies a working
 * android.os.Parcel on the local JVM.
 */
package com.zaltevex.musicplayer.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.Gson;
import com.zaltevex.musicplayer.models.lastfm.track.LastFmTrackInfoResponse;
import com.zaltevex.musicplayer.models.spotify.track.SpotifySearchResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Writes the track into a pooled Parcel and reads a new Track back through CREATOR, the path
     * an Intent extra takes; the parcel is recycled even if reading throws.
     */
    private static Track throughParcel(Track track) {
        Parcel parcel = Parcel.obtain();
        try {
            track.writeToParcel(parcel, 0);
            // Writing leaves the position at the end of the data; without rewinding,
            // createFromParcel would start reading there.
            parcel.setDataPosition(0);
            return Track.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void parceledTrackIsFoundInTheQueueByItsId() {
        Track first = new Track(5L, "A", "One", 100L, "/m/1.mp3", "X", "1");
        Track second = new Track(6L, "A", "Two", 100L, "/m/2.mp3", "X", "1");
        List<Track> queue = new ArrayList<>(Arrays.asList(first, second));

        Track copy = throughParcel(second);

        assertEquals("/m/2.mp3", copy.path);
        // The copy is a new object, so indexOf finding it at 1 means equality compares values, and
        // hashCode must agree for hashed collections.
        assertEquals(1, queue.indexOf(copy));
        assertEquals(second.hashCode(), copy.hashCode());
        // first differs from second in id, title and path, so it must not equal the copy; remove
        // then drops only second.
        assertFalse(first.equals(copy));
        assertTrue(queue.remove(copy));
        assertEquals(Arrays.asList(first), queue);
    }

    @Test
    public void playlistProbeMatchesOnlyAPlaylistOfTheSameName() {
        List<Playlist> playlists = Arrays.asList(new Playlist(1L, "Road", 0L, 3), new Playlist(2L, "Gym", 0L, 9));
        // The probe's other arguments match neither playlist, so only the name can make contains
        // succeed: "Gym" is found, while "gym" (case differs) and null are not.
        Playlist probe = new Playlist(0L, null, 0L, 0);

        probe.setName("Gym");
        assertTrue(playlists.contains(probe));
        probe.setName("gym");
        assertFalse(playlists.contains(probe));
        probe.setName(null);
        assertFalse(playlists.contains(probe));
    }

    @Test
    public void operatorsWithoutALabelCompareByTheirSymbol() {
        // An operator with null as its second argument must equal a copy built the same way, but
        // not one that differs only by " = " there.
        Operator stored = new Operator("is", null, "", "");
        assertTrue(stored.equals(new Operator("is", null, "", "")));
        assertFalse(stored.equals(new Operator("is", " = ", "", "")));
    }

    @Test
    public void webAnswersMapToTheFieldsTheFetchersRead() {
        // The JSON keys "image" and "#text" differ from the field names images and url read below,
        // so these asserts hold only while the response classes map those keys.
        Gson gson = new Gson();
        LastFmTrackInfoResponse lastFm = gson.fromJson("{\"track\":{\"album\":{\"image\":["
                + "{\"#text\":\"http://h/s.png\",\"size\":\"small\"},{\"#text\":\"http://h/l.png\",\"size\":\"large\"}]}}}",
                LastFmTrackInfoResponse.class);
        assertEquals("http://h/l.png", lastFm.track.album.images.get(1).url);
        assertEquals("large", lastFm.track.album.images.get(1).size);

        SpotifySearchResponse spotify = gson.fromJson("{\"tracks\":{\"items\":[{\"explicit\":true,\"album\":"
                + "{\"images\":[{\"url\":\"http://h/640.jpg\",\"width\":640,\"height\":600}]}}]}}",
                SpotifySearchResponse.class);
        assertTrue(spotify.tracks.items.get(0).explicit);
        assertEquals(600, spotify.tracks.items.get(0).album.images.get(0).height);
        assertEquals("http://h/640.jpg", spotify.tracks.items.get(0).album.images.get(0).url);
    }
}
