/*
 * Finds and downloads an artist picture for a given name by trying a Spotify artist search first,
 * then Last.fm artist.getinfo, then Spotify again with a simplified name. Each search method
 * builds a GET URL from a base that a system property can override, runs it synchronously on the
 * shared OkHttp client, parses the JSON body with Gson and returns an image URL or null. openImage
 * chains these lookups in that order, stops at the first non-null URL and then downloads that URL
 * itself. Non-success statuses, empty results and IOExceptions all give null rather than an
 * exception.
 */
package com.zaltevex.musicplayer.artwork;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.google.gson.Gson;
import com.zaltevex.musicplayer.models.lastfm.artist.LastFmArtistInfoResponse;
import com.zaltevex.musicplayer.models.lastfm.artist.LastFmImage;
import com.zaltevex.musicplayer.models.spotify.artist.SpotifyArtistImage;
import com.zaltevex.musicplayer.models.spotify.artist.SpotifyArtistSearchResponse;
import com.zaltevex.musicplayer.utils.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.regex.Pattern;

public final class ArtistArtworkFetcher {
    /**
     * One client is shared by every search and by the final image download.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder().build();

    private String searchLastFmImageUrl(final String artistName) {
        // The base endpoint comes from the lastfm.api.url system property and falls back to the
        // public Last.fm service; autocorrect=1 lets Last.fm correct a misspelled artist name.
        final HttpUrl.Builder httpUrl = HttpUrl.parse(System.getProperty("lastfm.api.url", "http://ws.audioscrobbler.com/2.0/")).newBuilder();
        httpUrl.addQueryParameter("artist", artistName);
        httpUrl.addQueryParameter("api_key", "YOUR_LASTFM_API_KEY");
        httpUrl.addQueryParameter("format", "json");
        httpUrl.addQueryParameter("autocorrect", "1");
        httpUrl.addQueryParameter("method", "artist.getinfo");

        final String url = httpUrl.build().toString();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        String imgUrl = null;

        try {
            // execute() is synchronous, so one openImage call can block through up to four
            // requests in a row: three searches and the download.
            final Response response = this.httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                LastFmArtistInfoResponse searchResponse = new Gson().fromJson(response.body().string(), LastFmArtistInfoResponse.class);
                // A missing artist or an empty image list returns null, which lets openImage move
                // on to the next source.
                if (searchResponse == null || searchResponse.artist == null || searchResponse.artist.images.isEmpty()) {
                    return null;
                }
                // The last image of the largest size wins
                LastFmImage bestImg = null;
                for (final LastFmImage img : searchResponse.artist.images) {
                    // Sizes are compared only through Constants.parseSize, so that method decides
                    // how the size labels rank.
                    if (bestImg == null || Constants.parseSize(img.size) >= Constants.parseSize(bestImg.size)) {
                        bestImg = img;
                    }
                }
                // bestImg cannot be null here because the list was checked to be non-empty and the
                // first image is always taken.
                imgUrl = bestImg.url;
            }
        } catch (IOException e) {
            e.toString();
            e.printStackTrace();
        }
        return imgUrl;
    }

    // Prefers the smallest image that still covers the requested size (at least 400px)
    private static SpotifyArtistImage pickBestImage(final List<SpotifyArtistImage> images, int w, int h) {
        SpotifyArtistImage best = null;
        try {
            // Each side is raised to 400 on its own, so a 100x100 request still looks for an image
            // at least 400 pixels wide and high.
            if (w < 400) w = 400;
            if (h < 400) h = 400;

            for (final SpotifyArtistImage img : images) {
                // The first image is the starting candidate, and a later one replaces it only if
                // it covers the clamped size and is no larger than the current candidate in either
                // dimension. Example: with 640x640, 480x480 and 64x64 and a 400x400 target,
                // 480x480 replaces 640x640 and 64x64 fails the coverage test, so 480x480 is
                // returned.
                if (best == null || (img.height >= h && img.width >= w && img.height <= best.height && img.width <= best.width)) {
                    best = img;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception during the scan falls back to the first image, and get(0) has an
            // element because the caller only passes a non-empty list.
            best = images.get(0);
        }
        return best;
    }

    private String searchSpotifyArtistImageUrl(final String artistName, final int w, final int h) {
        // The spotify.search.url system property can override the base URL; limit=1 keeps only the
        // top-ranked artist, whose images are then ranked.
        final HttpUrl.Builder httpUrl = HttpUrl.parse(System.getProperty("spotify.search.url", "https://api.spotify.com/v1/search")).newBuilder();
        httpUrl.addQueryParameter("q", artistName);
        httpUrl.addQueryParameter("type", "artist");
        httpUrl.addQueryParameter("limit", "1");

        final String url = httpUrl.build().toString();

        final Request request = new Request.Builder()
                .url(url)
                .build();

        String imgUrl = null;

        try {
            final Response response = this.httpClient.newCall(request).execute();
            if (response.isSuccessful()) {
                SpotifyArtistSearchResponse searchResponse = new Gson()
                        .fromJson(response.body().string(), SpotifyArtistSearchResponse.class);
                // Null items, no items or a first artist without images all return null, and w and
                // h only rank the images of that first artist.
                if (searchResponse == null || searchResponse.artists.items == null ||
                        searchResponse.artists.items.isEmpty() || searchResponse.artists.items.get(0).images.isEmpty()) {
                    return null;
                }
                final SpotifyArtistImage img = pickBestImage(searchResponse.artists.items.get(0).images, w, h);
                imgUrl = img.url;
            }
        } catch (IOException e) {
            e.toString();
            e.printStackTrace();
        }
        return imgUrl;
    }

    /**
     * Returns an open stream of the image bytes, or null when no source gave a URL or the download
     * failed; the caller owns the stream and should close it to release the connection.
     */
    public InputStream openImage(final String artistName, final int w, final int h) {
        InputStream result = null;

        // The Last.fm fallback ignores w and h, so its image is picked by size label alone.
        String imgUrl = searchSpotifyArtistImageUrl(artistName, w, h);
        if (imgUrl == null) {
            imgUrl = searchLastFmImageUrl(artistName);
        }
        if (imgUrl == null) {
            // Retry with the main artist only, without bracketed parts and featured artists
            String cleanedName;
            if (artistName == null) {
                cleanedName = null;
            } else {
                // Lowercasing happens first, then each parenthesised or bracketed span is removed
                // on its own because the patterns are non-greedy, and underscores become spaces.
                cleanedName = artistName.toLowerCase()
                        .replaceAll("\\(.*?\\)", "")
                        .replaceAll("\\[.*?\\]", "")
                        .replace('_', ' ');
                // Only the first separator found, checked in the order ft, comma, ampersand,
                // hyphen, is applied, and the text before its first occurrence is kept. Example:
                // "Main_Act ft. Guest [Live]" becomes "main act ft. guest " and then "main act".
                if (cleanedName.contains("ft")) {
                    String[] strings = cleanedName.split("ft", 2);
                    if (strings.length > 0) {
                        cleanedName = strings[0].trim();
                    }
                } else if (cleanedName.contains(",")) {
                    String[] strings = cleanedName.split(Pattern.quote(","), 2);
                    if (strings.length > 0) {
                        cleanedName = strings[0].trim();
                    }
                } else if (cleanedName.contains("&")) {
                    String[] strings = cleanedName.split(Pattern.quote("&"), 2);
                    if (strings.length > 0) {
                        cleanedName = strings[0].trim();
                    }
                } else if (cleanedName.contains("-")) {
                    String[] strings = cleanedName.split(Pattern.quote("-"), 2);
                    if (strings.length > 0) {
                        cleanedName = strings[0].trim();
                    }
                }
            }
            // Only Spotify is retried with the cleaned name, and a null name is passed on as null.
            imgUrl = searchSpotifyArtistImageUrl(cleanedName, w, h);
        }

        if (imgUrl != null) {
            try {
                // The chosen image URL is parsed and re-serialised through HttpUrl before it is
                // requested.
                final String url = HttpUrl.parse(imgUrl).newBuilder().build().toString();
                final Request request = new Request.Builder()
                        .url(url)
                        .build();
                final Response response = this.httpClient.newCall(request).execute();
                if (response.isSuccessful()) {
                    // The body is not read here, so the response stays open until the caller
                    // closes the returned stream.
                    result = response.body().byteStream();
                }
            } catch (IOException e) {
                e.toString();
                e.printStackTrace();
            }
        }

        return result;
    }
}
