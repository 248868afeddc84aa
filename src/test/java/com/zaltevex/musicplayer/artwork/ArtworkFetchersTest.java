/*
 * Checks the two artwork fetchers against the WebApiServer, which is started once for the whole
 * class. When a name is matched, the fetcher's stream is drained into bytes and compared with the
 * expected file under stubs/catalog/images. Names the server cannot match, and the no-load marker,
 * must give null rather than a stream.
 */
package com.zaltevex.musicplayer.artwork;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.zaltevex.stubs.webapi.WebApiServer;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Artist pictures and track covers fetched from the search services (the stand-in server with stubs/catalog). */
public class ArtworkFetchersTest {

    @BeforeClass
    public static void startServer() throws IOException {
        WebApiServer.start();
    }

    /**
     * Drains the stream in 4096-byte chunks until read returns -1, then closes it. A null stream
     * would throw here, so the null cases are asserted directly and never pass through this
     * helper.
     */
    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The path is relative to the working directory, so these tests read the expected files from
     * stubs/catalog/images under wherever the run starts.
     */
    private static byte[] catalogImage(String name) throws IOException {
        return Files.readAllBytes(Paths.get("stubs/catalog/images", name));
    }

    @Test
    public void knownArtistGetsTheCatalogImage() throws IOException {
        assertArrayEquals(catalogImage("artist-blue.png"), read(new ArtistArtworkFetcher().openImage("Aria Bell", 200, 200)));
    }

    @Test
    public void featuredArtistsAndBracketsAreDroppedOnTheLastTry() throws IOException {
        // The full string only resolves once its featured artist and bracketed part are dropped,
        // and the expected image is the one for the name that remains.
        assertArrayEquals(catalogImage("artist-red.png"),
                read(new ArtistArtworkFetcher().openImage("The Cedars (Live) ft Aria Bell", 200, 200)));
    }

    @Test
    public void unknownArtistGetsNoImage() {
        assertNull(new ArtistArtworkFetcher().openImage("Nobody Known", 200, 200));
    }

    @Test
    public void trackCoverComesFromItsAlbum() throws IOException {
        // The artist and title are joined by the separator string as it stands, and the bytes
        // expected are the album's image, not the artist's.
        assertArrayEquals(catalogImage("album-orange.png"),
                read(new TrackArtworkFetcher().openTrackImage("Aria Bell<s3parat0r>Night Drive", 200, 200)));
    }

    @Test
    public void noLoadMarkerFetchesNothing() {
        assertNull(new TrackArtworkFetcher().openTrackImage("NULL_DONT_LOAD", 200, 200));
    }
}
