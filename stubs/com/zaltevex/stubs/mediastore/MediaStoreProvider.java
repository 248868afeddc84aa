/*
 * Stand-in for Android's media provider (authority "media", read through android.provider.MediaStore), which the
 * host (Robolectric) does not have. It keeps MediaStore's audio tables and column names in SQLite: Audio.Media,
 * Albums, Artists, Genres and their Members, Playlists and their Members, and the album-art rows, and fills them
 * by scanning a folder of audio files whose tags jaudiotagger reads, as the device's media scanner would; the
 * pictures (jpg, jpeg, png) that a scan meets are Images.Media rows. It answers the scanner's "scan_file" call
 * (MediaScannerConnection.scanFile). Both volumes ("external" and "internal") are served from the one database.
 */
package com.zaltevex.stubs.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.reference.GenreTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MediaStoreProvider extends ContentProvider {
    private static final Logger TAGGER_LOG = Logger.getLogger("org.jaudiotagger");
    private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, date_added, date_modified, "
            + "title, title_key, duration, artist_id, album_id, composer, track, year, bookmark, is_ringtone, is_music, "
            + "is_alarm, is_notification, is_podcast";
    private static final String AUDIO_INFO = "a." + AUDIO_COLUMNS.replace(", ", ", a.")
            + ", ar.artist AS artist, ar.artist_key AS artist_key, al.album AS album, al.album_key AS album_key"
            + " FROM audio a LEFT JOIN artists ar ON ar._id = a.artist_id LEFT JOIN albums al ON al._id = a.album_id";
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE NOT NULL, _display_name TEXT,"
                    + " _size INTEGER, mime_type TEXT, date_added INTEGER, date_modified INTEGER, title TEXT, title_key TEXT,"
                    + " duration INTEGER, artist_id INTEGER, album_id INTEGER, composer TEXT, track INTEGER, year INTEGER,"
                    + " bookmark INTEGER, is_ringtone INTEGER DEFAULT 0, is_music INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0,"
                    + " is_notification INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0)",
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY AUTOINCREMENT, _key TEXT UNIQUE, artist_key TEXT, artist TEXT)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, _key TEXT UNIQUE, album_key TEXT, album TEXT, artist TEXT)",
            "CREATE TABLE album_art (album_id INTEGER PRIMARY KEY, _data TEXT)",
            "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE NOT NULL, _display_name TEXT,"
                    + " mime_type TEXT)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, _key TEXT UNIQUE, name TEXT)",
            "CREATE TABLE audio_genres_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, genre_id INTEGER,"
                    + " UNIQUE (audio_id, genre_id))",
            "CREATE TABLE audio_playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, name TEXT, date_added INTEGER,"
                    + " date_modified INTEGER)",
            "CREATE TABLE audio_playlists_map (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER NOT NULL,"
                    + " playlist_id INTEGER NOT NULL, play_order INTEGER NOT NULL DEFAULT 0)",
            "CREATE TRIGGER audio_cleanup AFTER DELETE ON audio BEGIN DELETE FROM audio_genres_map WHERE audio_id = old._id;"
                    + " DELETE FROM audio_playlists_map WHERE audio_id = old._id; END",
            "CREATE TRIGGER playlist_cleanup AFTER DELETE ON audio_playlists BEGIN"
                    + " DELETE FROM audio_playlists_map WHERE playlist_id = old._id; END",
            "CREATE VIEW audio_info AS SELECT a._id AS _id, " + AUDIO_INFO,
            "CREATE VIEW album_info AS SELECT al._id AS _id, al.album AS album, al.album_key AS album_key, al.artist AS artist,"
                    + " art._data AS album_art, COUNT(a._id) AS numsongs, MIN(a.year) AS minyear, MAX(a.year) AS maxyear"
                    + " FROM albums al JOIN audio a ON a.album_id = al._id LEFT JOIN album_art art ON art.album_id = al._id"
                    + " GROUP BY al._id",
            "CREATE VIEW artist_info AS SELECT ar._id AS _id, ar.artist AS artist, ar.artist_key AS artist_key,"
                    + " COUNT(DISTINCT a.album_id) AS number_of_albums, COUNT(a._id) AS number_of_tracks"
                    + " FROM artists ar JOIN audio a ON a.artist_id = ar._id GROUP BY ar._id",
            "CREATE VIEW genre_info AS SELECT _id, name FROM genres WHERE _id IN (SELECT genre_id FROM audio_genres_map)",
            "CREATE VIEW genre_members AS SELECT a._id AS _id, m.audio_id AS audio_id, m.genre_id AS genre_id, " + AUDIO_INFO
                    + " JOIN audio_genres_map m ON m.audio_id = a._id",
            "CREATE VIEW playlist_members AS SELECT m._id AS _id, m.audio_id AS audio_id, m.playlist_id AS playlist_id,"
                    + " m.play_order AS play_order, " + AUDIO_INFO + " JOIN audio_playlists_map m ON m.audio_id = a._id"
    };
    private static final int MEDIA = 1, ALBUMS = 2, ARTISTS = 3, GENRES = 4, GENRE_MEMBERS = 5, PLAYLISTS = 6,
            PLAYLIST_MEMBERS = 7, ALBUM_ART = 8, IMAGES = 9, ITEM = 100;
    // Read from (view), written to (table), and the column that the id in the uri selects.
    private static final String[][] TABLES = {null, {"audio_info", "audio", "_id"}, {"album_info", null, "_id"},
            {"artist_info", null, "_id"}, {"genre_info", "genres", "_id"}, {"genre_members", null, "genre_id"},
            {"audio_playlists", "audio_playlists", "_id"}, {"playlist_members", "audio_playlists_map", "playlist_id"},
            {"album_art", "album_art", "album_id"}, {"images", "images", "_id"}};
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String[] paths = {null, "audio/media", "audio/albums", "audio/artists", "audio/genres", "audio/genres/#/members",
                "audio/playlists", "audio/playlists/#/members", "audio/albumart", "images/media"};
        for (int code = 1; code < paths.length; code++) {
            MATCHER.addURI("media", "*/" + paths[code], code);
            MATCHER.addURI("media", "*/" + paths[code] + "/#", code + ITEM);
        }
    }

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        TAGGER_LOG.setLevel(Level.OFF);
        // The database lives only in memory, so every row and scan result is gone once the
        // provider's process ends, unlike the device's media store, which keeps its data across
        // runs.
        db = SQLiteDatabase.create(null);
        for (String statement : SCHEMA) {
            db.execSQL(statement);
        }
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** What a uri names: the view it is read from, the table it is written to, and the rows (its ids as parameters). */
    private static final class Rows {
        final int kind;
        final String view;
        final String table;
        final String where;
        final String[] args;

        Rows(Uri uri, String selection, String[] selectionArgs) {
            int code = MATCHER.match(uri);
            if (code < 0) {
                throw new IllegalArgumentException("Unknown URI " + uri);
            }
            kind = code % ITEM;
            view = TABLES[kind][0];
            table = TABLES[kind][1];
            List<String> segments = uri.getPathSegments();
            List<String> values = new ArrayList<>();
            String rows = "";
            if (code > ITEM || kind == GENRE_MEMBERS || kind == PLAYLIST_MEMBERS) {
                rows = TABLES[kind][2] + " = ?";
                values.add(segments.get(3));
            }
            if (code > ITEM && (kind == GENRE_MEMBERS || kind == PLAYLIST_MEMBERS)) {
                rows += " AND _id = ?";
                values.add(segments.get(5));
            }
            if (selection != null && !selection.isEmpty()) {
                rows = rows.isEmpty() ? selection : rows + " AND (" + selection + ")";
                if (selectionArgs != null) {
                    values.addAll(Arrays.asList(selectionArgs));
                }
            }
            where = rows.isEmpty() ? null : rows;
            args = values.toArray(new String[0]);
        }

        /** The table written to, which a read-only view lacks. */
        String table() {
            if (table == null) {
                throw new UnsupportedOperationException("Read-only: " + view);
            }
            return table;
        }

        /** The selection on the view, as one on the written table's rows. */
        String tableWhere() {
            return where == null || view.equals(table()) ? where : "_id IN (SELECT _id FROM " + view + " WHERE " + where + ")";
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Rows rows = new Rows(uri, selection, selectionArgs);
        Cursor cursor = db.query(rows.view, projection, rows.where, rows.args, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Rows rows = new Rows(uri, null, null);
        ContentValues row = new ContentValues(values);
        if (rows.kind == PLAYLIST_MEMBERS) {
            row.put("playlist_id", Long.parseLong(rows.args[0]));
        } else if (rows.kind == PLAYLISTS && !row.containsKey("date_added")) {
            row.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = db.insertWithOnConflict(rows.table(), null, row, SQLiteDatabase.CONFLICT_REPLACE);
        if (id < 0) {
            return null;
        }
        changed();
        return ContentUris.withAppendedId(uri, rows.kind == ALBUM_ART ? row.getAsLong("album_id") : id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Rows rows = new Rows(uri, selection, selectionArgs);
        int count = db.update(rows.table(), values, rows.tableWhere(), rows.args);
        if (count > 0) {
            changed();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Rows rows = new Rows(uri, selection, selectionArgs);
        int count = db.delete(rows.table(), rows.tableWhere(), rows.args);
        if (count > 0) {
            changed();
        }
        return count;
    }

    /**
     * The media scanner's call (MediaStore.scanFile): scans the file or folder tree at arg, and returns the scanned
     * file's row (audio or picture) under Intent.EXTRA_STREAM; a folder's bundle has none.
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method)) {
            return super.call(method, arg, extras);
        }
        File file = new File(arg);
        scan(file);
        Bundle out = new Bundle();
        String path = file.getAbsolutePath();
        Cursor row = db.rawQuery("SELECT 'audio/media/' || _id FROM audio WHERE _data = ?"
                + " UNION ALL SELECT 'images/media/' || _id FROM images WHERE _data = ?", new String[]{path, path});
        if (row.moveToFirst()) {
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/" + row.getString(0)));
        }
        row.close();
        return out;
    }

    /** Tells the observers of every list uri, on both volumes, that the media store changed. */
    private void changed() {
        List<String> lists = new ArrayList<>(Arrays.asList("audio/media", "audio/albums", "audio/artists",
                "audio/genres", "audio/playlists", "audio/albumart"));
        Cursor cursor = db.rawQuery("SELECT 'audio/genres/' || _id || '/members' FROM genres"
                + " UNION ALL SELECT 'audio/playlists/' || _id || '/members' FROM audio_playlists", null);
        while (cursor.moveToNext()) {
            lists.add(cursor.getString(0));
        }
        cursor.close();
        for (String volume : new String[]{"external", "internal"}) {
            for (String list : lists) {
                getContext().getContentResolver().notifyChange(Uri.parse("content://media/" + volume + "/" + list), null);
            }
        }
    }

    /**
     * Scans a folder (with its sub-folders) or a single file into the store, as the media scanner does: every
     * file that jaudiotagger reads becomes an Audio.Media row (a file seen before is updated), with its artist,
     * album, genre and embedded album art; a picture becomes an Images.Media row. Returns the number of audio files
     * scanned.
     */
    public int scan(File file) {
        int count = scanTree(file);
        if (count > 0) {
            changed();
        }
        return count;
    }

    private int scanTree(File file) {
        int count = 0;
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                Arrays.sort(children);
                for (File child : children) {
                    if (!child.getName().startsWith(".")) {
                        count += scanTree(child);
                    }
                }
            }
        } else if (file.getName().toLowerCase().matches(".*\\.(jpe?g|png)")) {
            String name = file.getName();
            ContentValues values = new ContentValues();
            values.put("_data", file.getAbsolutePath());
            values.put("_display_name", name);
            values.put("mime_type", "image/" + name.substring(name.lastIndexOf('.') + 1).toLowerCase().replace("jpg", "jpeg"));
            db.insertWithOnConflict("images", null, values, SQLiteDatabase.CONFLICT_IGNORE);
        } else {
            try {
                AudioFile audio = AudioFileIO.read(file);
                scanFile(file, audio, audio.getTag());
                count++;
            } catch (Exception notAudio) {
                // Not an audio file that jaudiotagger reads: the scanner skips it.
            }
        }
        return count;
    }

    private void scanFile(File file, AudioFile audio, Tag tag) throws Exception {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String path = file.getAbsolutePath();
        String folder = file.getParentFile().getName().toLowerCase();
        String title = field(tag, FieldKey.TITLE, dot > 0 ? name.substring(0, dot) : name);
        String artist = field(tag, FieldKey.ARTIST, MediaStore.UNKNOWN_STRING);
        String album = field(tag, FieldKey.ALBUM, file.getParentFile().getName());
        String genre = field(tag, FieldKey.GENRE, null);
        ContentValues values = new ContentValues();
        values.put("_data", path);
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("mime_type", "audio/" + name.substring(dot + 1).toLowerCase().replace("mp3", "mpeg").replace("m4a", "mp4"));
        values.put("date_modified", file.lastModified() / 1000);
        values.put("title", title);
        values.put("title_key", MediaStore.Audio.keyFor(title));
        values.put("duration", Math.round(audio.getAudioHeader().getPreciseTrackLength() * 1000));
        // An artist is known by its name, an album by its name and folder, and each keeps its first spelling.
        ContentValues row = new ContentValues();
        row.put("artist", artist);
        row.put("artist_key", MediaStore.Audio.keyFor(artist));
        values.put("artist_id", idOf("artists", row.getAsString("artist_key"), row));
        row = new ContentValues();
        row.put("album", album);
        row.put("album_key", MediaStore.Audio.keyFor(album));
        row.put("artist", field(tag, FieldKey.ALBUM_ARTIST, artist));
        long albumId = idOf("albums", row.getAsString("album_key") + "/" + file.getParent(), row);
        values.put("album_id", albumId);
        values.put("composer", field(tag, FieldKey.COMPOSER, null));
        values.put("track", number(field(tag, FieldKey.TRACK, null)));
        values.put("year", number(field(tag, FieldKey.YEAR, null)));
        values.put("is_ringtone", folder.equals("ringtones") ? 1 : 0);
        values.put("is_alarm", folder.equals("alarms") ? 1 : 0);
        values.put("is_notification", folder.equals("notifications") ? 1 : 0);
        values.put("is_podcast", folder.equals("podcasts") ? 1 : 0);
        values.put("is_music", folder.matches("ringtones|alarms|notifications|podcasts") ? 0 : 1);
        long id = DatabaseUtils.longForQuery(db, "SELECT COALESCE(MAX(_id), -1) FROM audio WHERE _data = ?", new String[]{path});
        if (id < 0) {
            values.put("date_added", System.currentTimeMillis() / 1000);
            id = db.insert("audio", null, values);
        } else {
            db.update("audio", values, "_id = ?", new String[]{String.valueOf(id)});
        }
        db.delete("audio_genres_map", "audio_id = ?", new String[]{String.valueOf(id)});
        if (genre != null) {
            if (genre.matches("\\(?\\d+\\)?")) {
                String named = GenreTypes.getInstanceOf().getValueForId(Integer.parseInt(genre.replaceAll("\\D", "")));
                genre = named != null ? named : genre;
            }
            row = new ContentValues();
            row.put("name", genre);
            ContentValues map = new ContentValues();
            map.put("audio_id", id);
            map.put("genre_id", idOf("genres", genre.toLowerCase(), row));
            db.insert("audio_genres_map", null, map);
        }
        Artwork artwork = tag == null ? null : tag.getFirstArtwork();
        if (artwork != null && DatabaseUtils.queryNumEntries(db, "album_art", "album_id = ?", new String[]{String.valueOf(albumId)}) == 0) {
            File art = new File(getContext().getCacheDir(), "albumthumbs/" + albumId);
            art.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(art)) {
                out.write(artwork.getBinaryData());
            }
            row = new ContentValues();
            row.put("album_id", albumId);
            row.put("_data", art.getAbsolutePath());
            db.insert("album_art", null, row);
        }
    }

    /** The id of the row with this key, inserted with these values when the key is new. */
    private long idOf(String table, String key, ContentValues values) {
        long id = DatabaseUtils.longForQuery(db, "SELECT COALESCE(MAX(_id), -1) FROM " + table + " WHERE _key = ?",
                new String[]{key});
        if (id < 0) {
            values.put("_key", key);
            id = db.insert(table, null, values);
        }
        return id;
    }

    private static String field(Tag tag, FieldKey key, String fallback) {
        String value = tag == null ? null : tag.getFirst(key);
        return value == null || value.trim().isEmpty() ? fallback : value.trim();
    }

    /** The leading number of a tag value such as "3/12" or "2015-04-01", or null. */
    private static Integer number(String value) {
        String digits = value == null ? "" : value.replaceAll("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? null : Integer.valueOf(digits.length() > 9 ? digits.substring(0, 9) : digits);
    }
}
