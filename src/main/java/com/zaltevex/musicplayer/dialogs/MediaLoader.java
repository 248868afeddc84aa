/*
 * Loads audio tracks and playlists from the device MediaStore. Tracks are filtered by a minimum
 * duration and by the type "1" blacklist. loadTracksAsync also applies smart-playlist conditions
 * and an optional limit. That method first asks reportEmptyCursor whether there is anything to
 * read, then streams each accepted Track to a MusicView from a pool thread. streamTracks and
 * streamMinimalTracks apply similar filtering synchronously to a cursor from queryTracks and write
 * into an ItemCollection. Smart conditions are checked against each track's SmartTrackEntity, and
 * each decision is folded in with combineConditions in AND or OR mode. getPlaylists and
 * countPlaylistTracks read playlist rows and member counts, and PlaylistLoadTask uses
 * countPlaylistTracks too.
 */
package com.zaltevex.musicplayer.dialogs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.zaltevex.musicplayer.ItemCollection;
import com.zaltevex.musicplayer.MusicView;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.models.BlacklistDao;
import com.zaltevex.musicplayer.models.Column;
import com.zaltevex.musicplayer.models.MediaItem;
import com.zaltevex.musicplayer.models.Operator;
import com.zaltevex.musicplayer.models.Playlist;
import com.zaltevex.musicplayer.models.SmartCondition;
import com.zaltevex.musicplayer.models.SmartTrackDao;
import com.zaltevex.musicplayer.models.SmartTrackEntity;
import com.zaltevex.musicplayer.models.Track;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public final class MediaLoader {

    /**
     * Returns null when reportEmptyCursor has already handled a null, closed or empty cursor.
     * Otherwise it returns the running task, which reads the cursor; the loader that made it closes it.
     * The task runs on THREAD_POOL_EXECUTOR, so it does not queue behind other AsyncTasks on the
     * default serial executor.
     */
    public static AsyncTask loadTracksAsync(final MusicView<Track> view, final Cursor cursor, boolean isPlaylistMembers, boolean showImage, final List<SmartCondition> conditions, final String matchSelection, final boolean isLimitChecked,
                                                final int limitAmount, final int limitSelection)
    {
      // reportEmptyCursor runs on the calling thread, so any refresh or showEmpty call on the view
      // happens before this method returns.
      return reportEmptyCursor(view, cursor)
        ? null : new AsyncTask<Void, Track, Void>() {
          @Override protected Void doInBackground(Void[] params) {
            // size grows in the same unit as limit: milliseconds for selection 3, bytes for 2, and
            // a track count otherwise.
            long size = 0;
            double limit = -1;
            // The limit unit depends on limitSelection, e.g. limitAmount 5 gives 300000 for 3,
            // 5242880 for 2 and 5 for 1. Any other selection leaves limit at -1, so the first
            // allowed track stops the loop.
            if (isLimitChecked) {
              if (limitSelection == 3) {
                limit = limitAmount * 1000 * 60;
              }
              else if (limitSelection == 2) {
                // A non-positive amount gives a byte limit of 0, and the double multiplication
                // keeps large megabyte counts exact, e.g. 5 gives 5242880.0.
                limit = limitAmount <= 0 ? 0 : limitAmount * (double)(1024 * 1024);
              }
              else if (limitSelection == 1) {
                limit = limitAmount;
              }
            }

            Settings settings = new Settings(view.getBaseActivity());
            //count blacklisted tracks
            final BlacklistDao blacklistDao = view.getBaseActivity().getDaoSession().blacklistDao;
            // The number of type "1" blacklist entries is read once, so tracks are queried one by
            // one only when that number is non-zero.
            long blacklistLength = QueryBuilder.internalCreate(blacklistDao)
                .where(BlacklistDao.Properties.type.eq("1"))
                .count();

            // 20000 ms is 20 s. With hiding turned off the value is 0, and because the test is
            // duration <= value, tracks with zero or negative duration are still skipped.
            long hideShortClipValue = settings.isHideShortClips() ? 20000 : 0;

//add through smart playlist condition
            if (!cursor.isClosed() && cursor.moveToFirst()) {
              final int titleColumnIndex;
              final int idColumnIndex;
              final int artistColumnIndex;
              final int durationColumnIndex;
              final int fileSizeColumnIndex;
              final int albumIdColumnIndex;
              final int albumColumnIndex;
              final int trackDataColumnIndex;
              // Playlist member rows use the Playlists.Members names and take the track id from
              // AUDIO_ID instead of _ID. Each column index is looked up once, before the loop.
              if (isPlaylistMembers) {
                titleColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE);
                idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
                artistColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST);
                durationColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION);
                fileSizeColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.SIZE);
                albumIdColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID);
                albumColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM);
                trackDataColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA);
              }
              else {
                titleColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                artistColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
                durationColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                fileSizeColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE);
                albumIdColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
                albumColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
                trackDataColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
              }

              do {
                final long id = cursor.getLong(idColumnIndex);
                final String title = cursor.getString(titleColumnIndex);
                final String artist = cursor.getString(artistColumnIndex);
                final long duration = cursor.getLong(durationColumnIndex);
                final long fileSize = cursor.getLong(fileSizeColumnIndex);
                final String albumId = cursor.getString(albumIdColumnIndex);
                final String album = cursor.getString(albumColumnIndex);
                final String data = cursor.getString(trackDataColumnIndex);
                // A whitespace-only title is shown as the localized unknown-track string.
                final String songTitle = title.trim().isEmpty() ? view.getBaseActivity().getString(R.string.unknownTrack) : title;

                if (duration <= hideShortClipValue) {//reject tracks of 20s or less when short clips are hidden
                  // In a do-while, continue jumps to the while condition, so the cursor still
                  // advances and the cancel and active checks still run.
                  continue;
                }
                boolean isAllowed = true;
                if (blacklistLength != 0) {
                  isAllowed = QueryBuilder.internalCreate(blacklistDao)
                      .where(BlacklistDao.Properties.blacklistId.eq(String.valueOf(id)), BlacklistDao.Properties.type.eq("1"))
                      .count() == 0;
                }

                if (isAllowed) {
                  // Smart conditions are checked only for tracks that passed the blacklist,
                  // starting from true.
                  isAllowed = shouldIncludeTrack(view, conditions, matchSelection, id, isAllowed);
                }
                if (isAllowed) {
                  if (isLimitChecked) {
                    // The limit is checked before the track is counted, so the track that crosses
                    // it is still included. With a 300000 ms limit and 200000 ms tracks, the first
                    // track leaves size at 200000, the second is still added (200000 < 300000) and
                    // makes it 400000, and the third breaks the loop.
                    if (size >= limit) break;
                    size += limitSelection == 3 ? duration : (limitSelection == 2 ? fileSize : 1);
                  }
                  // onProgressUpdate receives each Track on the main thread.
                  publishProgress(new Track(id, artist, songTitle, duration, data, album, albumId));
                }

                new StringBuilder().append("artist:").append(artist).append(" title:").append(title).append(" duration: ").append(duration);
              }
              // The loop also stops when the task is cancelled or the view is no longer active;
              while (
                !cursor.isClosed() && !isCancelled() &&
                  view.isActive() && cursor.moveToNext()
              );
            }
            // The cursor is left open here.
            return null;
          }

          // Returns shouldInclude unchanged when conditions is null or when matchSelection equals
          // the localized none string. Otherwise matchSelection picks the mode: the localized any
          // string gives OR, and any other text gives AND.
          private Boolean shouldIncludeTrack(MusicView<Track> view, List<SmartCondition> conditions, String matchSelection, long id, boolean shouldInclude) {
            if (conditions != null) {
              if (matchSelection.equals(view.getBaseActivity().getString(R.string.none))) {
                //do nothing
              }
              else {
                // Example with conditions PLAY_COUNT > 5 and SKIP_COUNT = 0, for a track with
                // playCount 3 and skipCount 0. In AND mode the result goes true, then false, then
                // stays false, so the track is excluded. In OR mode it starts false, stays false
                // after the play count, and turns true on the skip count, so the track is
                // included.
                boolean ANDMode = true;
                if (matchSelection.equals(view.getBaseActivity().getString(R.string.any))) {
                  ANDMode = false;
                  // An OR starts from false, so a track is kept only when a condition matches it.
                  shouldInclude = false;
                }
                // The stats row is looked up by smartTrackId equal to the MediaStore track id.
                final SmartTrackEntity smartTrackEntity = QueryBuilder.internalCreate(view.getBaseActivity().getDaoSession().smartTrackDao).where(SmartTrackDao.Properties.smartTrackId.eq(id)).build().unique();
                // A track with no stats row is excluded in both modes, whatever the conditions.
                if (smartTrackEntity == null) {
                  shouldInclude = false;
                }
                else
                  for (SmartCondition condition : conditions) {
                    boolean decision;
                    Operator operator = condition.getOperator();
                    final Column column = condition.getColumn();
                    new StringBuilder().append("shouldIncludeTrack: ").append(column.columnName);
                    new StringBuilder().append("shouldIncludeTrack: count: ").append(conditions.size());

                    // A column name not listed here leaves shouldInclude as it was, since this
                    // switch has no default.
                    switch (column.columnName) {
                      case "LAST_PLAYED":
                        switch (operator.sqlOperator.trim()) {
                          case "=":
                            // LAST_PLAYED compares lastPlayed with condition.value, and
                            // condition.extra for the range, after both are parsed by
                            // AlarmHelper.parseTimestamp.
                            decision = smartTrackEntity.lastPlayed == AlarmHelper.parseTimestamp(condition.value);
                            break;
                          case "!=":
                            decision = smartTrackEntity.lastPlayed != AlarmHelper.parseTimestamp(condition.value);
                            break;
                          case ">":
                            decision = smartTrackEntity.lastPlayed > AlarmHelper.parseTimestamp(condition.value);
                            break;
                          case "<":
                            decision = smartTrackEntity.lastPlayed < AlarmHelper.parseTimestamp(condition.value);
                            break;
                          case ">=":
                            // ">=" is the range: from value up to extra. Unknown operators
                            // count as false.
                            decision = smartTrackEntity.lastPlayed >= AlarmHelper.parseTimestamp(condition.value) && smartTrackEntity.lastPlayed <= AlarmHelper.parseTimestamp(condition.extra);
                            break;
                          default:
                            decision = false;
                        }
                        shouldInclude = combineConditions(shouldInclude, decision, ANDMode);
                        break;
                      case "SKIP_COUNT":
                        switch (operator.sqlOperator.trim()) {
                          case "=":
                            // condition.value, and extra for ">=", must be integer text.
                            // Integer.parseInt throws NumberFormatException otherwise, and that
                            // exception leaves doInBackground.
                            decision = smartTrackEntity.skipCount == Integer.parseInt(condition.value);
                            break;
                          case "!=":
                            decision = smartTrackEntity.skipCount != Integer.parseInt(condition.value);
                            break;
                          case ">":
                            decision = smartTrackEntity.skipCount > Integer.parseInt(condition.value);
                            break;
                          case "<":
                            decision = smartTrackEntity.skipCount < Integer.parseInt(condition.value);
                            break;
                          case ">=":
                            decision = smartTrackEntity.skipCount >= Integer.parseInt(condition.value) && smartTrackEntity.skipCount <= Integer.parseInt(condition.extra);
                            break;
                          default:
                            decision = false;
                        }
                        shouldInclude = combineConditions(shouldInclude, decision, ANDMode);
                        break;
                      case "PLAY_COUNT":
                        // The PLAY_COUNT decision comes from doesTrackMatchPlayCount and is folded
                        // in the same way as the other columns.
                        shouldInclude = combineConditions(shouldInclude, doesTrackMatchPlayCount(operator, condition, smartTrackEntity), ANDMode);
                        new StringBuilder().append("shouldIncludeTrack: PLAY_COUNT: ").append(doesTrackMatchPlayCount(operator, condition, smartTrackEntity));
                        new StringBuilder().append("shouldIncludeTrack: PLAY_COUNT: ").append(column.columnName).append(" ").append(shouldInclude);
                        break;
                    }
                  }
              }
            }
            return shouldInclude;
          }

          @Override protected void onProgressUpdate(Track[] tracks) {
            Track track = tracks[0];
            // Tracks are dropped rather than delivered once the view has no activity.
            if (view.getBaseActivity() != null) view.onItemAdded(track);
          }

          @Override protected void onPostExecute(Void aVoid) {
            // onItemsLoaded is reached only when the task was not cancelled.
            if (!isCancelled()) {
              view.onItemsLoaded();
            }
          }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }
    /**
     * Counts a playlist's members by querying its Members URI for _ID alone and taking the row
     * count. A null cursor gives 0, and the cursor is closed before returning.
     */
    static int countPlaylistTracks(Context context, long playlistId) {
      final Uri playlistTracksUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
      String[] projection = new String[] {MediaStore.Audio.Playlists.Members._ID};
      Cursor tracksCursor =
        context.getContentResolver().query(playlistTracksUri, projection, null, null, null);
      final int numberOfTracks = tracksCursor != null ? tracksCursor.getCount() : 0;
      if (tracksCursor != null) tracksCursor.close();
      return numberOfTracks;
    }

    /**
     * Runs synchronously on the caller's thread and returns playlists sorted by name regardless of
     * case. It returns null when the resolver returns no cursor, and an empty list when there are
     * no rows. Each playlist also triggers countPlaylistTracks, so N playlists cost N + 1 queries.
     */
    public static ArrayList<Playlist> getPlaylists(Context context){
        Cursor cursor = null;
        Uri mediaStoreUri;

        String[] projection = {
                MediaStore.Audio.Playlists._ID,
                MediaStore.Audio.Playlists.NAME,
                MediaStore.Audio.Playlists.DATE_ADDED
        };

        String sorting = MediaStore.Audio.Playlists.NAME + " COLLATE NOCASE ASC";

        mediaStoreUri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        cursor = context.getContentResolver().query(mediaStoreUri, projection, null, null, sorting);

        if (cursor == null) return null;

        final ArrayList<Playlist> playlists = new ArrayList<>();

        if(!cursor.isClosed() && cursor.moveToFirst()) {

            int idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists._ID);
            int nameColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.NAME);
            int dateColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.DATE_ADDED);

            do {
                final  long id = cursor.getLong(idColumnIndex);
                final String title = cursor.getString(nameColumnIndex);
                // DATE_ADDED is read with getInt and widened to long.
                final long dateAdded = cursor.getInt(dateColumnIndex);
                // A whitespace-only name becomes the localized unknown-playlist string.
                final String playlistTitle = title.trim().isEmpty()? context.getString(R.string.unknownPlaylist) : title;

                int numberOfTracks = countPlaylistTracks(context, id);
                playlists.add(new Playlist(id, playlistTitle, dateAdded, numberOfTracks));

                new StringBuilder()
                  .append(id)
                  .append("-")
                  .append(title)
                  .append("-")
                  .append(dateAdded);
            }
            while(!cursor.isClosed() && cursor.moveToNext());
        }
        cursor.close();
        return playlists;
    }

    /**
     * Reads only the id, data path and duration of each track and adds a MediaItem for each one
     * that is long enough and not blacklisted. No title fallback or smart conditions apply here.
     * The cursor is closed and items.clear() runs at the end of every path, including after
     * notifyChanged for a null, closed or empty cursor.
     */
    public static void streamMinimalTracks(final BaseActivity activity, final int queryType, Object paramId, final ItemCollection<MediaItem> items) {
        final Settings settings = new Settings(activity);
        //count blacklisted tracks
        final BlacklistDao blacklistDao = activity.getDaoSession().blacklistDao;
        long blacklistLength = QueryBuilder.internalCreate(blacklistDao)
                .where(BlacklistDao.Properties.type.eq("1"))
                .count();
        //load track settings
        boolean hideShortClip = settings.isHideShortClips();
        long hideShortClipValue = hideShortClip?20000:0;

        // queryTracks may return null; the null check below routes that case to notifyChanged.
        Cursor cursor = queryTracks(activity, queryType, paramId);

        if(cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
            int idColumnIndex;
            int trackDataColumnIndex;
            int durationColumnIndex;

            // playlist members expose the track id as audio_id
            if(queryType == 6){
                idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
                trackDataColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA);
                durationColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION);
            }else {
                idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
                trackDataColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
                durationColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
            }

            // Every row reaches the while condition, which advances only while items.isEmpty() is
            // true.
            do {
                final  long id = cursor.getLong(idColumnIndex);
                final String data = cursor.getString(trackDataColumnIndex);
                final long duration = cursor.getLong(durationColumnIndex);

                // A track must be strictly longer than the threshold, so even with hiding off a
                // duration of 0 is left out.
                boolean isLongEnough = duration > hideShortClipValue;

                if(isLongEnough) {
                    //check if track exist in blacklist
                    boolean isAllowed = true;
                    //if blacklist length is 0, don't worry check and just add all tracks
                    if(blacklistLength != 0){
                        // The track passes only when no type "1" entry has its id as blacklistId.
                        isAllowed = QueryBuilder.internalCreate(blacklistDao)
                                .where(BlacklistDao.Properties.blacklistId.eq(String.valueOf(id)), BlacklistDao.Properties.type.eq("1"))
                                .count() == 0;
                    }
                    if(isAllowed){
                        items.add(new MediaItem(id, data));
                        new StringBuilder()
                      .append("Minimal:")
                      .append(id)
                      .append("-")
                      .append(data);
                    }
                }
            }
            while ((!cursor.isClosed() && items.isEmpty() && cursor.moveToNext()));
        }
        else{
            items.notifyChanged();
        }

        // Runs on every path, whether or not rows were read.
        if(cursor != null) cursor.close();
        items.clear();
    }

    /**
     * paramId must be a Long for types 2, 3, 4 and 6, where the cast unboxes it, and a String for
     * type 5; any other type makes the cast throw ClassCastException. The default branch ignores
     * paramId. The result may be null when the resolver returns no cursor. Every projection has
     * the same seven track columns and no SIZE column.
     */
    private static Cursor queryTracks(final Activity activity, final int queryType, final Object paramId) {
        String sortOrder = MediaStore.Audio.Media.TITLE + " COLLATE NOCASE ASC";
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor cursor;
        // 2: album, 3: artist, 4: genre, 6: playlist, 5: search by path, otherwise all tracks
        if (queryType == 2) {
            long albumId = (long) paramId;
            String selection = MediaStore.Audio.Media.ALBUM_ID + "=?";
            String[] projection = new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
              MediaStore.Audio.Media.DATA};

            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection,
                new String[] {String.valueOf(albumId)}, sortOrder);
        }
        else if(queryType == 3){
            long artistId = (long) paramId;

            String selection = MediaStore.Audio.Media.ARTIST_ID + "=?";
            String[] projection = new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
              MediaStore.Audio.Media.DATA};

            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection,
                new String[] {String.valueOf(artistId)}, sortOrder);
        }
        else if(queryType == 4){
            long genreId = (long) paramId;

            String[] projection = new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.DATA};

            // The genre's Members URI already limits rows to that genre, so no selection is
            // passed.
            cursor = contentResolver.query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId), projection, null, null, sortOrder);
        }
      else if (queryType == 6) {
        long playlistId = (long) paramId;

        String audioIdColumn = MediaStore.Audio.Playlists.Members.AUDIO_ID;
        Uri externalContent = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Playlist members keep their play order instead of the title sort used by the other
        // types.
        String playOrder = MediaStore.Audio.Playlists.Members.PLAY_ORDER + " ASC";

        String[] projection = new String[] {MediaStore.Audio.Playlists.Members.TITLE, audioIdColumn, MediaStore.Audio.Playlists.Members.ARTIST,
          MediaStore.Audio.Playlists.Members.DURATION, MediaStore.Audio.Playlists.Members.ALBUM_ID, MediaStore.Audio.Playlists.Members.ALBUM,
          MediaStore.Audio.Playlists.Members.DATA};

        cursor = contentResolver.query(externalContent, projection, null, null, playOrder);
      }
        else if(queryType == 5){
            String searchQuery = (String) paramId;

            String[] projection = new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
              MediaStore.Audio.Media.DATA};

            String selection = MediaStore.Audio.Media.DATA + " LIKE ? ";
            // The pattern has % on both sides, so any DATA path containing the query matches; for
            // example "Music/Rock" matches "/sdcard/Music/Rock/a.mp3". A % or _ inside the query
            // also acts as a LIKE wildcard.
            String[] paramsArgs = new String[] {"%" + searchQuery + "%"};

            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, paramsArgs, sortOrder);
        }
        else{
            cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[] {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.DATA},
              null, null, sortOrder);
        }
        return cursor;
    }

    /**
     * Returns true when there is nothing to load. A null or closed cursor triggers refresh() and
     * an empty one triggers showEmpty(). With no activity it returns true without notifying the
     * view. The cursor is never closed here.
     */
    public static <T> boolean reportEmptyCursor(MusicView<T> view, Cursor cursor){
        // Starts as true, so with no activity the method returns true and tells the view nothing.
        boolean isEmpty = true;
        if(view.getBaseActivity() != null) {
            if(cursor == null){
                view.refresh();
            }
            else if((!cursor.isClosed())){
                // A count of zero (or less) on an open cursor is the only case that calls
                // showEmpty.
                if (cursor.getCount() <= 0){
                  view.showEmpty();
                }
                else isEmpty = false;
            }
            else{
                view.refresh();
            }
        }
        return isEmpty;
    }

  /**
   * Same operator rules as the other count columns: ">=" checks value up to extra, and unknown
   * operators give false.
   */
  static boolean doesTrackMatchPlayCount(Operator operator, SmartCondition condition, SmartTrackEntity smartTrackEntity) {
    // For ">=", condition.value and condition.extra are the inclusive lower and upper bounds. For
    // example value "3" and extra "10" accept playCount 7 and reject 11. Both must be integer
    // text, or Integer.parseInt throws.
    boolean decision;
    switch (operator.sqlOperator.trim()) {
            case "=":
              decision = smartTrackEntity.playCount == Integer.parseInt(condition.value);
                    break;
            case "!=":
              decision = smartTrackEntity.playCount != Integer.parseInt(condition.value);
                    break;
            case ">":
              new StringBuilder().append("shouldIncludeTrack: PLAY_COUNT doesTrackMatchPlayCountCondition: ").append(smartTrackEntity.playCount)
                    .append(" > ").append(Integer.parseInt(condition.value));
              decision = smartTrackEntity.playCount > Integer.parseInt(condition.value);
                    break;
            case "<":
              decision = smartTrackEntity.playCount < Integer.parseInt(condition.value);
                    break;
            case ">=":
              decision = smartTrackEntity.playCount >= Integer.parseInt(condition.value) && smartTrackEntity.playCount <= Integer.parseInt(condition.extra);
                    break;
            default:
              decision = false;
        }
    return decision;
  }

  /**
   * Returns a && b in AND mode and a || b otherwise. For example (true, false) gives false with
   * ANDMode true and true with ANDMode false.
   */
  static boolean combineConditions(boolean a, boolean b, boolean ANDMode) {
    boolean combinedConditions = true;
    if (ANDMode) {
      if (!a || !b)
        combinedConditions = false;
    }
    else {
      if (!a && !b)
        combinedConditions = false;
    }
    return combinedConditions;
  }

  /**
   * Synchronous counterpart of loadTracksAsync's loop without smart conditions or limits, writing
   * full Track objects into items. Unlike streamMinimalTracks, items.clear() runs only when the
   * cursor had rows; a null, closed or empty cursor leads to notifyChanged and a close.
   */
  public static void streamTracks(final BaseActivity activity, final int queryType, Object paramId, final ItemCollection<Track> items) {
    Cursor cursor = queryTracks(activity, queryType, paramId);
    boolean hideShortClip = new Settings(activity).isHideShortClips();
    long hideShortClipValue = hideShortClip ? 20000 : 0;
//count blacklisted tracks
    final BlacklistDao blacklistDao = activity.getDaoSession().blacklistDao;
    long blacklistLength = QueryBuilder.internalCreate(blacklistDao)
      .where(BlacklistDao.Properties.type.eq("1"))
      .count();

    if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
      final int titleColumnIndex;
      final int idColumnIndex;
      final int artistColumnIndex;
      final int durationColumnIndex;
      final int albumIdColumnIndex;
      final int albumColumnIndex;
      final int dataColumnIndex;

      if (queryType == 6) {
        titleColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.TITLE);
        idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.AUDIO_ID);
        artistColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ARTIST);
        durationColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DURATION);
        albumIdColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM_ID);
        albumColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.ALBUM);
        dataColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.DATA);
      }
      else {
        titleColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        idColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        artistColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST);
        durationColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        albumIdColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID);
        albumColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM);
        dataColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
      }

      do {
        final long id = cursor.getLong(idColumnIndex);
        final String title = cursor.getString(titleColumnIndex);
        final String artist = cursor.getString(artistColumnIndex);
        final long duration = cursor.getLong(durationColumnIndex);
        final String albumId = cursor.getString(albumIdColumnIndex);
        final String album = cursor.getString(albumColumnIndex);
        final String data = cursor.getString(dataColumnIndex);
        // A whitespace-only title becomes the localized unknown-track string, as in the async
        // loader.
        final String songTitle = title.trim().isEmpty() ? activity.getString(R.string.unknownTrack) : title;

        if (duration <= hideShortClipValue) {//reject tracks of 20s or less when short clips are hidden
          // continue jumps to the while condition, so skipped rows still advance the cursor.
          continue;
        }

        //check if track exist in blacklist
        boolean isAllowed = true;
        //if blacklist length is 0, don't worry check and just add all tracks
        if (blacklistLength != 0) {
          // Looked up per track only when type "1" blacklist entries exist.
          isAllowed = QueryBuilder.internalCreate(blacklistDao)
            .where(BlacklistDao.Properties.blacklistId.eq(String.valueOf(id)), BlacklistDao.Properties.type.eq("1"))
            .count() == 0;
        }
        if (isAllowed) {
          items.add(new Track(id, artist, songTitle, duration, data, album, albumId));
        }

        new StringBuilder().append("artist:").append(artist).append(" title:").append(title).append(" duration: ").append(duration);
      }
      while ((!cursor.isClosed() && items.isEmpty() && cursor.moveToNext()));

      // Closes the cursor and clears items once the loop has ended.
      if (cursor != null) cursor.close();
      items.clear();
    }
    else {
      // Reached for a null, closed or empty cursor; the null-guarded close still releases a closed
      // or empty cursor.
      items.notifyChanged();
      if (cursor != null) cursor.close();
    }
  }
}
