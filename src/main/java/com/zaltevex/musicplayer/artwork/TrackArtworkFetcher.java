/*
 * Finds and downloads cover art for a track key by using the album images from a Spotify track
 * search, then from Last.fm track.getInfo, then from a Spotify search with a cleaned title.
 * openTrackImage splits the key into artist and title, runs these lookups in order until one gives
 * a URL, then downloads that URL on the shared OkHttp client and hands back the body stream. Each
 * search builds a GET URL from a base that a system property can override, parses the JSON with
 * Gson and returns null on a non-success status, an empty result or an IOException. The two static
 * helpers simplify the names used for the final retry.
 */
package com.zaltevex.musicplayer.artwork;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;
import com.zaltevex.musicplayer.models.lastfm.track.LastFmTrackImage;
import com.zaltevex.musicplayer.models.lastfm.track.LastFmTrackInfoResponse;
import com.zaltevex.musicplayer.models.spotify.track.SpotifySearchResponse;
import com.zaltevex.musicplayer.models.spotify.track.SpotifyTrackImage;
import com.zaltevex.musicplayer.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

public final class TrackArtworkFetcher {
    /**
     * Shared by the three searches and the image download.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder().build();

    public InputStream openTrackImage(final String trackKey, final int w, final int h) {
        new StringBuilder("Uri: ").append(trackKey).append(" width: ").append(w).append(" height: ").append(h);

        // trackKey must not be null, since equals is called on it; the NULL_DONT_LOAD key returns
        // null before any request is made.
        if (trackKey.equals("NULL_DONT_LOAD")) return null;

        String artistName = null;
        String trackName = null;

        // The parameter is either a track name or "artist<s3parat0r>track"
        if (trackKey.contains("<s3parat0r>")) {
            // A limit of -1 keeps trailing empty strings, so a key that ends with the separator
            // gives an empty title rather than a missing element, and text after a second
            // separator is ignored. Example: "Band<s3parat0r>Song" gives artist "Band" and title
            // "Song".
            final String[] parts = trackKey.split("<s3parat0r>", -1);
            artistName = parts[0];
            trackName = parts[1];
        } else {
            // Without the separator the artist stays null, which changes both the Spotify query
            // and the Last.fm artist parameter.
            trackName = trackKey;
        }

        String imgUrl = searchSpotifyTrackImageUrl(artistName, trackName, w, h);
        if (imgUrl == null) {
            imgUrl = searchLastFmTrackImageUrl(artistName, trackName);
        }
        if (imgUrl == null) {
            // For the retry, an artist name that contains "unknown" is dropped, so Spotify is
            // searched by the cleaned title alone.
            final String cleanedTrackName = cleanTrackName(trackName, artistName);
            imgUrl = searchSpotifyTrackImageUrl(nullIfUnknown(artistName), cleanedTrackName, w, h);
        }

        InputStream result = null;
        // As with the searches, a failed download gives null; a successful one leaves the response
        // open for the caller to close through the stream.
        if (imgUrl != null) {
            try {
                final String url = HttpUrl.parse(imgUrl).newBuilder().build().toString();
                final Request request = new Request.Builder()
                        .url(url)
                        .build();
                final Response response = this.httpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    result = response.body().byteStream();
                }
            } catch (IOException e) {
                e.toString();
                e.printStackTrace();
            }
        }

        return result;
    }

    private String searchLastFmTrackImageUrl(final String artistName, final String trackName) {
        final HttpUrl.Builder httpUrl = HttpUrl.parse(System.getProperty("lastfm.api.url", "http://ws.audioscrobbler.com/2.0/")).newBuilder();
        // A null artist is sent as the literal "unknown".
        httpUrl.addQueryParameter("artist", artistName == null ? "unknown" : artistName);
        httpUrl.addQueryParameter("track", trackName);
        httpUrl.addQueryParameter("api_key", "YOUR_LASTFM_API_KEY");
        httpUrl.addQueryParameter("format", "json");
        httpUrl.addQueryParameter("autocorrect", "1");
        httpUrl.addQueryParameter("method", "track.getInfo");

        final String url = httpUrl.build().toString();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        String result = null;
        try {
            final Response response = this.httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                LastFmTrackInfoResponse searchResponse = new Gson().fromJson(response.body().string(), LastFmTrackInfoResponse.class);
                // Images come from the track's album, so a track without album data returns null
                // even when Last.fm finds the track.
                if (searchResponse == null || searchResponse.track == null ||
                        searchResponse.track.album == null || searchResponse.track.album.images.isEmpty()) {
                    return null;
                }
                final List<LastFmTrackImage> images = searchResponse.track.album.images;
                // The last image of the largest size wins
                LastFmTrackImage best = null;
                for (final LastFmTrackImage img : images) {
                    if (best == null || Constants.parseSize(img.size) >= Constants.parseSize(best.size)) {
                        best = img;
                    }
                }
                // best is non-null here because the list is non-empty and the first image is
                // always taken.
                result = best.url;
            }
        } catch (IOException e) {
            e.toString();
            e.printStackTrace();
        }

        return result;
    }

    // Prefers the smallest image that still covers the requested size (at least 400px)
    private static SpotifyTrackImage pickBestImage(final List<SpotifyTrackImage> images, int w, int h) {
        SpotifyTrackImage best = null;
        try {
            // Each side is clamped on its own, so a 1000x300 request becomes 1000x400.
            if (w < 400) w = 400;
            if (h < 400) h = 400;

            for (final SpotifyTrackImage img : images) {
                // Example: with 640x640, 480x480 and 64x64 and a 400x400 target, 480x480 replaces
                // the first image because it covers the target and is smaller, and 64x64 fails the
                // coverage test.
                if (best == null || (img.height >= h && img.width >= w && img.height <= best.height && img.width <= best.width)) {
                    best = img;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the scan falls back to the first image, which exists because the
            // caller rejects an empty list.
            best = images.get(0);
        }
        return best;
    }

    private String searchSpotifyTrackImageUrl(final String artistName,
                                              final String trackName, final int w,
                                              final int h) {
        final HttpUrl.Builder httpUrl = HttpUrl.parse(System.getProperty("spotify.search.url", "https://api.spotify.com/v1/search")).newBuilder();

        httpUrl.addQueryParameter("type", "track");
        httpUrl.addQueryParameter("limit", "1");
        // With an artist, the q value combines field filters as "track:<title> artist:<name>";
        // without one, only the track filter is sent.
        if (artistName != null) {
            httpUrl.addQueryParameter("q", "track:" + trackName + " artist:" + artistName);
        } else {
            httpUrl.addQueryParameter("q", "track:" + trackName);
        }

        final String url = httpUrl.build().toString();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        String result = null;
        try {
            final Response response = this.httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                final SpotifySearchResponse searchResponse = new Gson()
                        .fromJson(response.body().string(), SpotifySearchResponse.class);
                // Only the album images of the first track are used, so a first hit without images
                // returns null even if later tracks might have some.
                if (searchResponse == null || searchResponse.tracks == null ||
                        searchResponse.tracks.items == null || searchResponse.tracks.items.isEmpty() ||
                        searchResponse.tracks.items.get(0).album.images.isEmpty()) {
                    return null;
                }
                final List<SpotifyTrackImage> images = searchResponse.tracks.items.get(0).album.images;
                final SpotifyTrackImage img = pickBestImage(images, w, h);
                result = img.url;
            }
        } catch (IOException e) {
            e.toString();
            e.printStackTrace();
        }

        return result;
    }

    public static String nullIfUnknown(String string) {
        // Matching is a case-sensitive substring test, so "unknown artist" becomes null while
        // "Unknown" is returned unchanged.
        if (string != null && string.contains("unknown")) return null;
        return string;
    }

    public static String cleanTrackName(String name, String artistName) {
        // After the null check the title is lowercased, bracketed spans are removed and
        // underscores become spaces before any splitting.
        if (name == null) return null;

        name = name.toLowerCase();

        name = name.replaceAll("\\(.*?\\)", "");
        name = name.replaceAll("\\[.*?\\]", "");

        name = name.replace('_', ' ');

        if (name.contains("-")) {
            String[] strings = name.split("-", 2);
            if (strings.length > 0) {
                if (strings[1].contains("www.")) {
                    name = strings[0].trim();
                } else {
                    name = strings[1].trim();
                }
            }
        } else if (name.contains("|")) {
            // The text before the first vertical bar is kept.
            String[] strings = name.split(Pattern.quote("|"), 2);
            if (strings.length > 0) {
                name = strings[0].trim();
            }
        } else if (name.contains("||")) {
            String[] strings = name.split(Pattern.quote("||"), 2);
            if (strings.length > 0) {
                name = strings[0].trim();
            }
        } else if (name.contains("feat")) {
            // Example: "song feat. guest" gives "song".
            String[] strings = name.split(Pattern.quote("feat"), 2);
            if (strings.length > 0) {
                name = strings[0].trim();
            }
        } else if (artistName != null) {
            // Otherwise every occurrence of the artist name, lowercased too, is removed from the
            // lowercased title.
            name = name.replace(artistName.toLowerCase(), "");
            // Trimming removes the spaces left where the artist name was cut out. Example: "song
            // band" with artist "Band" becomes "song".
            name = name.trim();
        }

        return name;

    }
}
