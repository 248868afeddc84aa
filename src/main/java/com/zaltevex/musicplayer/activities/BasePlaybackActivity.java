/*
 * Base for screens with a now-playing bar that drive playback through MusicService, which onCreate
 * starts and binds. Methods that reach the service first check musicService and serviceBound, and
 * otherwise do nothing or return a neutral 0, -1, null or false. From onStart to onStop the UI
 * follows the service through local broadcasts and a handler that polls the position each second.
 * The subclass hooks updateProgress, onPlayStateChanged, getPlayState and showTrack render this
 * state. Queue edits change the service's playlist in place and rebuild its shuffle order; the
 * class also blacklists items, checks explicit lyrics, loads a native ad and runs the sleep timer
 * dialog.
 */
package com.zaltevex.musicplayer.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import co.mobiwise.library.ProgressLayout;

import com.bumptech.glide.MemoryCategory;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.internal.AdTemplate;
import com.facebook.ads.NativeAdLoadListener;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdViewAttributes;
import com.google.gson.Gson;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.dialogs.AlarmHelper;
import com.zaltevex.musicplayer.dialogs.MediaScanner;
import com.zaltevex.musicplayer.dialogs.PermissionCancelListener;
import com.zaltevex.musicplayer.dialogs.PermissionRetryListener;
import com.zaltevex.musicplayer.dialogs.SleepTimer;
import com.zaltevex.musicplayer.dialogs.ThemeUtils;
import com.zaltevex.musicplayer.dialogs.ColorUtils;
import com.zaltevex.musicplayer.dialogs.TypefaceCache;
import com.zaltevex.musicplayer.artwork.TrackArtworkFetcher;
import com.zaltevex.musicplayer.fragments.EditTagsFragment;
import com.zaltevex.musicplayer.fragments.SleepTimerFragment;
import com.zaltevex.musicplayer.models.Album;
import com.zaltevex.musicplayer.models.Artist;
import com.zaltevex.musicplayer.models.BlacklistEntry;
import com.zaltevex.musicplayer.models.DaoSession;
import com.zaltevex.musicplayer.models.Genre;
import com.zaltevex.musicplayer.models.Playlist;
import com.zaltevex.musicplayer.models.SmartTrackDao;
import com.zaltevex.musicplayer.models.SmartTrackEntity;
import com.zaltevex.musicplayer.models.Track;
import com.zaltevex.musicplayer.models.spotify.track.SpotifySearchResponse;
import com.zaltevex.musicplayer.playback.MusicService;
import com.zaltevex.musicplayer.views.PlaybackListener;
import com.wnafee.vector.MorphButton;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("deprecation")
public abstract class BasePlaybackActivity extends BaseActivity implements AdListener, EditTagsFragment.OnTagsUpdatedListener {

	/**
	 * Set in onServiceConnected and left in place on disconnect, so callers test serviceBound as
	 * well; onDestroy nulls it only when nothing is playing.
	 */
	public MusicService musicService;
	PlaybackListener nowPlayingView;
	/**
	 * True from onServiceConnected until either onServiceDisconnected or the unbind in onDestroy.
	 */
	public boolean serviceBound;

	/**
	 * The request code that onRequestPermissionsResult matches; results for any other code are
	 * ignored.
	 */
	final int permissionRequestCode = 23;

	/**
	 * Null only before this instance's first onCreate, so the service is started and bound once
	 * per activity object.
	 */
	private Intent serviceIntent;

	private Handler progressHandler;
	private LocalBroadcastManager broadcastManager;
	private MediaScanner mediaScanner;

	private View nowPlayingDivider;
	private View nowPlayingContainer;
	private ImageView nowPlayingIcon;
	/**
	 * Bound by bindNowPlayingViews; setNowPlayingColors uses these views without null checks, so
	 * it must run after that binding.
	 */
	ProgressLayout progressLayout;
	private TextView nowPlayingTitle;
	private TextView nowPlayingArtist;
	MorphButton playPauseButton;

	/**
	 * Cached copy of the keep-screen-on preference, read in onCreate and again in
	 * refreshPreferences while bound.
	 */
	private boolean keepScreenOn;
	/**
	 * Created lazily on the first explicit-lyrics lookup and reused for later ones.
	 */
	private OkHttpClient httpClient;
	/**
	 * Pixel sizes read from dimension resources in onCreate and used to crop and round the
	 * now-playing thumbnail.
	 */
	private int thumbnailSize;
	private int thumbnailCornerRadius;

	private LinearLayout adContainer;
	private com.facebook.ads.NativeAd nativeAd;
	/**
	 * Styling built in onAdLoaded from the theme; it is kept across loads and replaced only when
	 * both theme colors resolve.
	 */
	private NativeAdViewAttributes adConfig;

	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public final void onServiceConnected(ComponentName name, IBinder service) {
			musicService = ((MusicService.LocalBinder) service).getService();
			serviceBound = true;
			// Refreshes the bar now, since onStart may have run before the binding existed and
			// then had only a null track.
			onTrackChanged(getCurrentTrack());
			// restoredFromState keeps a recreated activity, such as after rotation, from
			// restarting the queue passed in its launch intent.
			if (getIntent().hasExtra("tracks") && !restoredFromState) {
				ArrayList<Track> tracks = getIntent().getParcelableArrayListExtra("tracks");
				musicService.playQueue(tracks, getIntent().getIntExtra("selectedPosition", 0));
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
			serviceBound = false;
		}

	};

	/**
	 * Polls the position once a second while playing. It stops rescheduling itself as soon as
	 * playback is inactive, so startProgressUpdates must restart it. A position of -1 means unbound and is
	 * skipped.
	 */
	private final Runnable progressUpdater = new Runnable() {

		@Override
		public final void run() {
			if (isPlaying()) {
				int progress = getCurrentPosition();
				if (progress != -1) {
					updateProgress(progress);
				}
				progressHandler.postDelayed(this, 1000);
			}
		}

	};

	/**
	 * Listens for REQUEST_PROCESSED broadcasts between onStart and onStop. The ACTION extra picks
	 * the case: 1 carries the new track and restarts polling, 3 hides the bar, and 2 carries the
	 * playing flag; 0 for a missing extra and any other value are ignored.
	 */
	private final BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
		@Override
		public final void onReceive(Context context, Intent intent) {
			if (!isUnusable() && !stopped) {
				int action = intent.getIntExtra("com.zaltevex.musicplayer.playback.MusicService.ACTION", 0);
				if (action == 1) {
					Track track = intent.getParcelableExtra("com.zaltevex.musicplayer.playback.MusicService.CURRENT_TRACK");
					onTrackChanged(track);
					startProgressUpdates();
				} else if (action == 3) {
					if (nowPlayingContainer != null) {
						nowPlayingContainer.setVisibility(View.GONE);
					}
				} else if (action == 2) {
					boolean isPlaying = intent.getBooleanExtra("com.zaltevex.musicplayer.playback.MusicService.PLAYING_STATUS", false);
					if (isPlaying) {
						// START is the playing look and END the paused one; the play/pause click
						// handler reads the same two states.
						updatePlayButton(MorphButton.MorphState.START);
					} else {
						updatePlayButton(MorphButton.MorphState.END);
					}
				}
			}
		}
	};

	/**
	 * Starts true because no onStart has run yet; the receiver, the delayed ad load and onAdLoaded
	 * ignore work while it is set.
	 */
	private boolean stopped = true;
	private boolean restoredFromState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A non-null bundle means the activity is being recreated, which onServiceConnected uses
		// to skip the intent's track list.
		restoredFromState = savedInstanceState != null;
		if (serviceIntent == null) {
			serviceIntent = new Intent(this, MusicService.class);
			// The service is started as well as bound so it can outlive this binding; onDestroy
			// stops it only when playback is idle.
			startService(serviceIntent);
			bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
		}
		com.bumptech.glide.Glide.get(this).setMemoryCategory(MemoryCategory.LOW);
		progressHandler = new Handler();
		broadcastManager = LocalBroadcastManager.getInstance(this);
		Resources resources = getResources();
		thumbnailSize = resources.getDimensionPixelSize(R.dimen.thumbnailSize);
		thumbnailCornerRadius = resources.getDimensionPixelSize(R.dimen.thumbnailRoundedCorner);
		keepScreenOn = prefs.isKeepScreenOn();
	}

	@Override
	protected void onDestroy() {
		// While playing, the service is left running and only unbound, so the music continues
		// after the activity goes away.
		if (!isPlaying()) {
			stopService(serviceIntent);
			musicService = null;
		}
		if (serviceBound) {
			unbindService(serviceConnection);
			serviceBound = false;
		}
		if (nativeAd != null) {
			// Detaches this activity from the ad so a late callback no longer reaches a destroyed
			// screen.
			nativeAd.adListener = null;
		}
		if (mediaScanner != null) {
			// Closes the scanner's connection if one is still open and drops its context and track
			// so the scanner no longer holds this activity.
			MediaScanner scanner = mediaScanner;
			if (scanner.connection != null) {
				scanner.connection.disconnect();
				scanner.connection = null;
			}
			scanner.context = null;
			scanner.track = null;
		}
		super.onDestroy();
	}

	@SuppressWarnings("NullableProblems")
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A denial shows a rationale dialog whose OK and cancel buttons hand off to
		// PermissionRetryListener and PermissionCancelListener.
		if (requestCode == permissionRequestCode) {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// Permission was granted.
				onPermissionGranted();
			} else {
				// Permission denied, boo!
				android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
				View contentView = getLayoutInflater().inflate(R.layout.dialog_text_icon_centered, null, false);
				ImageView imageView = (ImageView) contentView.findViewById(R.id.dialog_image);
				TextView titleView = (TextView) contentView.findViewById(R.id.dialog_title);
				TextView contentTextView = (TextView) contentView.findViewById(R.id.dialog_message);
				imageView.setImageResource(R.drawable.ic_info_outline_white_48dp);
				titleView.setText(getString(R.string.permissionRequired));
				contentTextView.setText(getString(R.string.storagePermRationale));
				dialogBuilder.setView(contentView);
				dialogBuilder.setPositiveButton(getString(android.R.string.ok), new PermissionRetryListener(this));
				dialogBuilder.setNegativeButton(getString(R.string.cancel), new PermissionCancelListener(this));
				dialogBuilder.show();
			}
		}
	}

	/**
	 * Hook for subclasses; it is empty here.
	 */
	void onPermissionGranted() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// stopped is cleared before syncing so the receiver and a delayed ad load accept work. The
		// bar is refreshed from the service before the receiver is registered, and if the service
		// is not yet bound, onServiceConnected refreshes it again later.
		stopped = false;
		startProgressUpdates();
		onTrackChanged(getCurrentTrack());
		updatePlayButton(isPlaying() ? MorphButton.MorphState.START : MorphButton.MorphState.END);
		broadcastManager.registerReceiver(playbackReceiver, new IntentFilter("com.zaltevex.musicplayer.playback.MusicService.REQUEST_PROCESSED"));
	}

	@Override
	protected void onStop() {
		// Polling stops with the screen, and broadcasts sent after this point are no longer
		// received.
		stopped = true;
		stopProgressUpdates();
		broadcastManager.unregisterReceiver(playbackReceiver);
		super.onStop();
	}

	/**
	 * Must run after the content view holding these ids is set. The play/pause click toggles by
	 * the button's current look, and a click on the bar opens PlayerActivity.
	 */
	final void bindNowPlayingViews() {
		progressLayout = (ProgressLayout) findViewById(R.id.nowPlayingProgress);
		nowPlayingIcon = (ImageView) findViewById(R.id.nowPlayingIcon);
		nowPlayingArtist = (TextView) findViewById(R.id.nowPlayingTrackArtist);
		nowPlayingTitle = (TextView) findViewById(R.id.nowPlayingTrackTitle);
		playPauseButton = (MorphButton) findViewById(R.id.playPauseBtn);
		nowPlayingContainer = findViewById(R.id.nowPlayingContainer);
		nowPlayingDivider = findViewById(R.id.nowPlayingDivider);
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				if (playPauseButton.getState().equals(MorphButton.MorphState.END)) {
					play();
				} else {
					pause();
				}
			}
		});
		nowPlayingContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				Intent intent = new Intent(BasePlaybackActivity.this, PlayerActivity.class);
				// CLEAR_TOP clears activities above an existing PlayerActivity in the task instead
				// of stacking a second copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_up, android.R.anim.fade_out);
			}
		});
		// Sets the first progress color from the theme's softBackground; setNowPlayingColors later
		// replaces it.
		progressLayout.setLoadedColor(ColorUtils.getProgressColor(ThemeUtils.getThemeColor(this, R.attr.softBackground)));
	}

	/**
	 * Progress and divider colors are derived from the background color, while the button tint
	 * follows the title color.
	 */
	public final void setNowPlayingColors(int backgroundColor, int titleColor, int artistColor) {
		progressLayout.setBackgroundColor(backgroundColor);
		nowPlayingTitle.setTextColor(titleColor);
		nowPlayingArtist.setTextColor(artistColor);
		nowPlayingDivider.setBackgroundColor(ColorUtils.dividerColor(backgroundColor));
		progressLayout.setLoadedColor(ColorUtils.getProgressColor(backgroundColor));
		playPauseButton.setForegroundTintList(ColorStateList.valueOf(titleColor));
	}

	/**
	 * When bound, the service starts the queue at once. When unbound, the list and position travel
	 * as intent extras under the keys onServiceConnected reads, so the opened activity starts them
	 * once it binds.
	 */
	public void playTracks(ArrayList<Track> trackList, int selectedTrack) {
		if (musicService != null && serviceBound) {
			musicService.playQueue(trackList, selectedTrack);
			Intent intent = new Intent(this, PlayerActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		} else {
			Intent intent = new Intent(this, PlayerActivity.class);
			intent.putExtra("tracks", trackList);
			intent.putExtra("selectedPosition", selectedTrack);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		}
	}

	final void skipNext() {
		if (musicService != null && serviceBound) {
			// The skip is recorded against the current track before next() changes it; with the
			// two lines swapped the wrong track would be logged.
			AlarmHelper.onTrackSkipped(getDaoSession(), getCurrentTrack());
			musicService.next();
			showPlayingIfPaused();
		}
	}

	final void skipPrevious() {
		if (musicService != null && serviceBound) {
			AlarmHelper.onTrackSkipped(getDaoSession(), getCurrentTrack());
			musicService.previous();
			showPlayingIfPaused();
		}
	}

	final void seekTo(int position) {
		if (musicService != null && serviceBound) {
			musicService.seekTo(position);
			// Moves the UI to the new position at once instead of waiting up to a second for the
			// next poll.
			updateProgress(position);
		}
	}

	protected abstract void updateProgress(int progress);

	final void pause() {
		if (musicService != null && serviceBound) {
			musicService.pause();
			// Polling stops with playback; play restarts it, because the updater stops
			// rescheduling itself while paused.
			stopProgressUpdates();
		}
	}

	final void play() {
		if (musicService != null && serviceBound) {
			musicService.play(-1);
			startProgressUpdates();
		}
	}

	private void showPlayingIfPaused() {
		if (getPlayState() == MorphButton.MorphState.END) {
			updatePlayButton(MorphButton.MorphState.START);
		}
	}

	/**
	 * Unbound fallbacks for the getters below: 0 for session id and progress; -1 for position,
	 * repeat mode and saved position; null for the track and audio effects; false for isPlaying.
	 */
	final int getAudioSessionId() {
		return musicService != null && serviceBound ? musicService.getAudioSessionId() : 0;
	}

	/**
	 * getSafePosition feeds the poll and the bar, and both of them skip a -1 here as no position.
	 */
	final int getCurrentPosition() {
		return musicService != null && serviceBound ? musicService.getSafePosition() : -1;
	}

	final int getProgress() {
		return musicService != null && serviceBound ? musicService.getCurrentPosition() : 0;
	}

	final Track getCurrentTrack() {
		return musicService != null && serviceBound ? musicService.getCurrentTrack() : null;
	}

	final boolean isPlaying() {
		return musicService != null && serviceBound && musicService.isPlaying();
	}

	final void initReverb() {
		if (musicService != null && serviceBound) {
			musicService.initReverb();
		}
	}

	/**
	 * Does nothing while unbound, so keepScreenOn keeps its old value then; with shake-to-skip
	 * enabled it has the service register its shake sensor.
	 */
	final void refreshPreferences() {
		if (musicService != null && serviceBound) {
			keepScreenOn = prefs.isKeepScreenOn();
			MusicService service = musicService;
			if (service.prefs.isShakeToSkip()) {
				service.registerShakeSensor();
			}
		}
	}

	final int getRepeatMode() {
		return musicService != null && serviceBound ? musicService.prefs.getRepeatState() : -1;
	}

	final int getSavedPosition() {
		return musicService != null && serviceBound ? musicService.resumePosition : -1;
	}

	final PresetReverb getReverb() {
		return musicService != null && serviceBound ? musicService.presetReverb : null;
	}

	final Equalizer getEqualizer() {
		return musicService != null && serviceBound ? musicService.equalizer : null;
	}

	/**
	 * Subclasses always hear the new state. The listener call and the keep-screen-on flag happen
	 * only while a nowPlayingView is attached, and the flag changes only when the preference is
	 * on.
	 */
	private void updatePlayButton(MorphButton.MorphState state) {
		onPlayStateChanged(state);
		if (nowPlayingView != null) {
			if (state == MorphButton.MorphState.START) {
				nowPlayingView.onPlayingChanged(true);
				if (keepScreenOn) {
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			} else {
				nowPlayingView.onPlayingChanged(false);
				if (keepScreenOn) {
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		}
	}

	/**
	 * Removing first keeps at most one update pending, so repeated starts don't poll several times
	 * a second; the first tick runs after 500 ms.
	 */
	private void startProgressUpdates() {
		progressHandler.removeCallbacks(progressUpdater);
		progressHandler.postDelayed(progressUpdater, 500);
	}

	private void stopProgressUpdates() {
		progressHandler.removeCallbacks(progressUpdater);
	}

	/**
	 * Only one view receives track and play-state callbacks; a second attach replaces the first,
	 * and detachView clears it.
	 */
	public final void attachView(PlaybackListener nowPlayingView) {
		this.nowPlayingView = nowPlayingView;
	}

	public final void detachView() {
		this.nowPlayingView = null;
	}

	/**
	 * Feeds both the subclass and any attached view; the track is null when unbound.
	 */
	private void onTrackChanged(Track track) {
		showTrack(track);
		if (nowPlayingView != null) {
			nowPlayingView.onTrackChanged(track);
		}
	}

	final void updateNowPlayingBar(Track track) {
		// Skips a null track, a bar whose views were never bound and an unusable activity.
		if (track != null && nowPlayingContainer != null && !isUnusable()) {
			MorphButton.MorphState state = isPlaying() ? MorphButton.MorphState.START : MorphButton.MorphState.END;
			updatePlayButton(state);
			nowPlayingContainer.setVisibility(View.VISIBLE);
			// The artwork is cropped to a thumbnailSize square and then given rounded corners,
			// with a placeholder shown while it loads.
			com.bumptech.glide.Glide.with(this)
					.load(AlarmHelper.getAlbumArt(track))
					.placeholder(R.drawable.ic_music_box_grey600_48dp)
					.bitmapTransform(new com.bumptech.glide.load.Transformation[]{
							new jp.wasabeef.glide.transformations.CropTransformation(com.bumptech.glide.Glide.get(this).getBitmapPool(), thumbnailSize, thumbnailSize),
							new jp.wasabeef.glide.transformations.RoundedCornersTransformation(com.bumptech.glide.Glide.get(this).getBitmapPool(), thumbnailCornerRadius, 0)
					})
					.crossFade()
					.into(nowPlayingIcon);
			nowPlayingArtist.setText(track.artist);
			nowPlayingTitle.setText(track.title);
			// The duration is narrowed to int for the progress bar's maximum.
			progressLayout.setMaxProgress(((int) track.duration));
			progressLayout.setCurrentProgress(getProgress());
			// Control current position to start progress updater
			int progress = getCurrentPosition();
			if (progress != -1) {
				updateProgress(progress);
			} else if (getRepeatMode() == 1 && getSavedPosition() > 0) {
				updateProgress(getSavedPosition());
			}
			// Runs last, so a track can appear in the bar and then be skipped.
			skipIfExplicit(track);
		}
	}

	protected abstract void onPlayStateChanged(MorphButton.MorphState state);

	protected abstract MorphButton.MorphState getPlayState();

	protected abstract void showTrack(Track track);

	/**
	 * Always goes through intent extras, even when bound, unlike playTracks.
	 */
	public final void playTrack(Track track) {
		ArrayList<Track> tracks = new ArrayList<>();
		tracks.add(track);
		Intent intent = new Intent(BasePlaybackActivity.this, PlayerActivity.class);
		intent.putExtra("tracks", tracks);
		intent.putExtra("selectedPosition", 0);
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public final void editTrackInfo(Track track) {
		// Tag editing needs a file path; a null or empty path stops here with a toast.
		if (track.path == null || track.path.isEmpty()) {
			Toast.makeText(this, getString(R.string.failedToGetSongLocation), Toast.LENGTH_SHORT).show();
			return;
		}
		EditTagsFragment editDialog = new EditTagsFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("track", track);
		editDialog.setArguments(bundle);
		editDialog.show(getSupportFragmentManager(), "ID3sSongEditorDialog");
	}

	public final void enqueueTrack(Track track) {
		if (musicService != null && serviceBound) {
			MusicService service = musicService;
			// Called before the add, so the service sees the queue as it was before this track.
			service.broadcastTrackIfQueueEmpty(track);
			service.playlist.add(track);
			service.buildShuffleOrder(service.playlist, false);
			Toast.makeText(this, getResources().getQuantityString(R.plurals.trackAddedToQueue, 1, 1), Toast.LENGTH_SHORT).show();
		}
	}

	public final void playNext(Track track) {
		if (musicService != null && serviceBound) {
			MusicService service = musicService;
			// Example: with 5 tracks and currentIndex 2 the track is inserted at 3; with
			// currentIndex 4 it is appended.
			if (service.currentIndex < service.playlist.size() - 1) {
				int insertIndex = service.currentIndex + 1;
				service.playlist.add(insertIndex, track);
				service.buildShuffleOrder(service.playlist, false);
			} else {
				service.playlist.add(track);
				service.buildShuffleOrder(service.playlist, false);
			}
			// Called after the insert, unlike in enqueueTrack.
			service.broadcastTrackIfQueueEmpty(track);
		} else {
			// When unbound it returns before the toast, so nothing is shown.
			return;
		}
		Toast.makeText(this, getResources().getQuantityString(R.plurals.trackAddedToQueue, 1, 1), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Stores the track's id, title and artist through insertOrReplace, so a row with the same key
	 * is overwritten instead of raising an error.
	 */
	public final void blacklistTrack(Track track) {
		BlacklistEntry entry = new BlacklistEntry();
		// Type 1 marks a track entry; blacklistAlbum uses 2 for albums.
		entry.type = 1;
		entry.name = track.title;
		entry.artist = track.artist;
		entry.blacklistId = track.id;
		getDaoSession().insertOrReplace(entry);
		Toast.makeText(this, getString(R.string.trackAddedToBlacklist), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each of the four selection handlers opens a screen with the chosen item as an extra; genres
	 * and playlists share CollectionsActivity.
	 */
	public final void onAlbumSelected(Album album) {
		Intent intent = new Intent(this, AlbumActivity.class);
		intent.putExtra("album", album);
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public final void onArtistSelected(Artist artist) {
		Intent intent = new Intent(this, ArtistActivity.class);
		intent.putExtra("artist", artist);
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public final void onGenreSelected(Genre genre) {
		Intent intent = new Intent(this, CollectionsActivity.class);
		intent.putExtra("genre", genre);
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public final void onPlaylistSelected(Playlist playlist) {
		Intent intent = new Intent(this, CollectionsActivity.class);
		intent.putExtra("playlist", playlist);
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	public final void blacklistAlbum(Album album) {
		BlacklistEntry entry = new BlacklistEntry();
		entry.type = 2;
		entry.name = album.name;
		entry.artist = album.artist;
		entry.blacklistId = album.id;
		getDaoSession().insertOrReplace(entry);
		Toast.makeText(this, getString(R.string.albumAddedToBlacklist), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns false only when unbound. Removing the current track while others are queued advances
	 * first, and a queue of one or none stops playback. The current track is captured after that
	 * step and restored after the removal and the shuffle rebuild, so the service's position
	 * follows the same track even though indexes shift.
	 */
	public final boolean removeFromQueue(Track track) {
		if (musicService != null && serviceBound) {
			MusicService service = musicService;
			if (track.equals(service.getCurrentTrack()) && service.playlist.size() > 1) {
				service.next();
			} else if (service.playlist.size() <= 1) {
				service.stopPlayback();
			}
			Track currentTrack = service.getCurrentTrack();
			// Besides leaving the queue, the track is deleted through the service's DAO session.
			service.getDaoSession().delete(track);
			service.playlist.remove(track);
			service.buildShuffleOrder(service.playlist, false);
			service.setCurrentTrack(currentTrack);
			return true;
		} else {
			return false;
		}
	}

	@Override
	public final void onTrackUpdated(Track track) {
		if (track != null) {
			Intent intent = new Intent("com.zaltevex.musicplayer.playback.MusicService.TRACK_EDITED_BROADCAST");
			intent.putExtra("com.zaltevex.musicplayer.playback.MusicService.EDITED_TRACK", track);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
		mediaScanner = new MediaScanner(track, this);
	}

	/**
	 * Waits 4 s, then loads only if the activity is still usable and started; a stop in between
	 * means this load never happens.
	 */
	final void scheduleAdLoad(final String adUnitId) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isUnusable() && !stopped) {
					loadNativeAd(adUnitId);
				}
			}
		}, 4000);
	}

	/**
	 * Marks the ad as requested, records the request time and starts its DisplayAdController with
	 * no media caching; results come back through onAdLoaded and onError.
	 */
	private void loadNativeAd(String adUnitId) {
		AdSettings.addTestDevice(getString(R.string.testDeviceID));
		adContainer = (LinearLayout) findViewById(R.id.adContainer);
		nativeAd = new com.facebook.ads.NativeAd(BasePlaybackActivity.this, adUnitId);
		nativeAd.j_3 = true;
		nativeAd.adListener = BasePlaybackActivity.this;
		com.facebook.ads.NativeAd ad = nativeAd;
		EnumSet<com.facebook.ads.NativeAd.MediaCacheFlag> mediaTypes = EnumSet.of(com.facebook.ads.NativeAd.MediaCacheFlag.NONE);
		if (ad.loadRequested) {
			throw new IllegalStateException("loadAd cannot be called more than once");
		}
		ad.loadRequestTime = System.currentTimeMillis();
		ad.loadRequested = true;
		AdTemplate template = AdTemplate.NATIVE_UNKNOWN;
		ad.adController = new com.facebook.ads.internal.DisplayAdController(ad.context, ad.placementId, template, com.facebook.ads.internal.server.AdPlacementType.NATIVE,
				com.facebook.ads.NativeAd.ADS_PER_LOAD);
		ad.adController.setListener(new NativeAdLoadListener(ad, mediaTypes));
		ad.adController.loadAd();
	}

	// Ad listener
	@Override
	public final void onError(com.facebook.ads.AdError error) {
		new StringBuilder("onError: ").append(error.errorMessage);
	}

	@Override
	public final void onAdLoaded() {
		// Ignored once stopped or unusable. Custom styling needs both theme colors, where -1 means
		// the lookup failed, and the bound bar text views; otherwise any earlier adConfig stays.
		if (!isUnusable() && !stopped) {
			int windowBgColor = ThemeUtils.getThemeColorOrDefault(this, android.R.attr.windowBackground);
			int accentColor = ThemeUtils.getThemeColorOrDefault(this, R.attr.colorAccent);
			if (windowBgColor != -1 && accentColor != -1 && nowPlayingTitle != null && nowPlayingArtist != null) {
				adConfig = new NativeAdViewAttributes();
				adConfig.backgroundColor = windowBgColor;
				adConfig.titleTextColor = nowPlayingTitle.getCurrentTextColor();
				adConfig.buttonColor = accentColor;
				// -1 as an ARGB int is opaque white.
				adConfig.buttonTextColor = -1;
				adConfig.buttonBorderColor = -1;
				adConfig.descriptionTextColor = nowPlayingArtist.getCurrentTextColor();
				adConfig.typeface = TypefaceCache.getTypeface(this, "regular");
			}
			com.facebook.ads.NativeAd ad = nativeAd;
			NativeAdView.Type height = NativeAdView.Type.HEIGHT_100;
			NativeAdViewAttributes viewConfig = adConfig;
			// When the loaded ad carries its own native config, its attributes are used; otherwise
			// adConfig is used, or default attributes if none was ever built.
			if (ad.isAdLoaded() && ad.loadedAd.isNativeConfigEnabled()) {
				if (!ad.isAdLoaded()) {
					viewConfig = null;
				} else {
					viewConfig = ad.loadedAd.getAdViewAttributes();
				}
			} else if (viewConfig == null) {
				viewConfig = new NativeAdViewAttributes();
			}
			// The ad is shown at the HEIGHT_100 template size inside adContainer, which
			// loadNativeAd looked up.
			ad.viewType = height;
			com.facebook.ads.internal.i.NativeAdTemplateView adView = new com.facebook.ads.internal.i.NativeAdTemplateView(this, ad, height, viewConfig);
			adContainer.addView(adView);
		}
	}

	/**
	 * playNow maps to playFirstImmediately and playNext to insertAfterCurrent; the constructor
	 * takes them in the opposite order to this method.
	 */
	public final void queueItems(Object[] items, int sourceType, boolean playNext, boolean playNow) {
		new AddTracksTask(this, items, sourceType, playNow, playNext).execute();
	}

	/**
	 * Only the first track is reported to broadcastTrackIfQueueEmpty. An empty list still notifies
	 * and toasts, with a count of 0. For example, 3 tracks pick the quantity-3 plural.
	 */
	final void addToQueue(ArrayList<Track> trackList) {
		if (musicService != null && serviceBound) {
			MusicService service = musicService;
			if (!trackList.isEmpty()) {
				service.broadcastTrackIfQueueEmpty(trackList.get(0));
			}
			service.playlist.addAll(trackList);
			// The shuffle order is rebuilt after the add so that it covers the new tracks.
			service.buildShuffleOrder(service.playlist, false);
			int noOfTracks = trackList.size();
			Toast.makeText(this, getResources().getQuantityString(R.plurals.trackAddedToQueue, noOfTracks, noOfTracks), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing unless skipExplicitTracks is set. A cached 1 toasts and skips at once; no
	 * cached row or a cached 0 leads to the network lookup; other values do nothing.
	 */
	public final void skipIfExplicit(final Track track) {
		if (prefs.preferences.getBoolean("skipExplicitTracks", false)) {
			SmartTrackEntity localEntity = org.greenrobot.greendao.query.QueryBuilder
					.internalCreate(getDaoSession().smartTrackDao)
					.where(SmartTrackDao.Properties.smartTrackId.eq(String.valueOf(track.id)))
					.build()
					.unique();
			if (localEntity == null || localEntity.isExplicitLyrics == 0) {
				checkExplicitLyrics(track, false);
			} else {
				if (localEntity.isExplicitLyrics == 1) {
					Toast.makeText(this, getString(R.string.trackSkippedForExplicitLyrics), Toast.LENGTH_SHORT).show();
					skipNext();
				}
			}
		}
	}

	/**
	 * Runs a one-result track search asynchronously on OkHttp's threads. With a result, its
	 * explicit flag is saved for the track id and, if the flag is set, the main thread toasts and
	 * skips. With no result on the first try it retries once with the cleaned name and artist;
	 * failures and unsuccessful responses end silently.
	 */
	private void checkExplicitLyrics(final Track track, final boolean cleanName) {
		if (httpClient == null) {
			httpClient = new OkHttpClient.Builder().build();
		}
		String explicitTitle = track.title;
		String explicitArtist = track.artist;
		if (cleanName) {
			explicitTitle = TrackArtworkFetcher.cleanTrackName(explicitTitle, explicitArtist);
			explicitArtist = TrackArtworkFetcher.nullIfUnknown(explicitArtist);
		}
		// The search endpoint can be replaced through the spotify.search.url system property.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(System.getProperty("spotify.search.url", "https://api.spotify.com/v1/search")).newBuilder();
		urlBuilder.addQueryParameter("type", "track");
		urlBuilder.addQueryParameter("limit", "1");
		// On the retry, nullIfUnknown may null the artist, which leaves a title-only query.
		if (explicitArtist != null) {
			urlBuilder.addQueryParameter("q", "track:" + explicitTitle + " artist:" + explicitArtist);
		} else {
			urlBuilder.addQueryParameter("q", "track:" + explicitTitle);
		}
		String searchUrl = urlBuilder.build().toString();
		Request request = new Request.Builder()
				.url(searchUrl)
				.build();
		httpClient
				.newCall(request)
				.enqueue(new Callback() {
					@Override
					public final void onResponse(okhttp3.Call call, Response response) throws IOException {
						if (response.isSuccessful()) {
							Gson gson = new Gson();
							// body().string() reads the whole response and closes the body.
							final SpotifySearchResponse searchResponse = gson.fromJson(response.body().string(), SpotifySearchResponse.class);
							if (searchResponse != null &&
									searchResponse.tracks != null &&
									searchResponse.tracks.items != null &&
									!searchResponse.tracks.items.isEmpty()) {
								final boolean isExplicit = searchResponse.tracks.items.get(0).explicit;
								DaoSession daoSession = getDaoSession();
								SmartTrackEntity localEntity = org.greenrobot.greendao.query.QueryBuilder
										.internalCreate(daoSession.smartTrackDao)
										.where(SmartTrackDao.Properties.smartTrackId.eq(String.valueOf(track.id)))
										.build()
										.unique();
								if (localEntity == null) {
									localEntity = new SmartTrackEntity();
									localEntity.smartTrackId = track.id;
									localEntity.isExplicitLyrics = isExplicit ? 1 : 0;
									// New rows use the track id as smartTrackId, the same key that
									// skipIfExplicit queries by.
									daoSession.insertOrReplace(localEntity);
								} else {
									localEntity.isExplicitLyrics = isExplicit ? 1 : 0;
									daoSession.insertOrReplace(localEntity);
								}
								// The toast and skip touch the UI, so they are posted to the main
								// thread from this callback thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (isExplicit) {
											Toast.makeText(BasePlaybackActivity.this, getString(R.string.trackSkippedForExplicitLyrics), Toast.LENGTH_SHORT).show();
											skipNext();
										}
									}
								});
							} else if (!cleanName) {
								checkExplicitLyrics(track, true);
							}
						}
					}

					@Override
					public final void onFailure(okhttp3.Call call, IOException e) {
					}
				});
	}

	/**
	 * A getScheduledTime of -1 means no timer, so the picker opens directly. Otherwise a countdown
	 * dialog offers stop, which saves the remaining ms under durationKey, cancels and reopens the
	 * picker, and reset, which cancels and reopens the picker.
	 */
	public final void showSleepTimer() {
		final SleepTimer sleepTimer = SleepTimer.getInstance(this);
		if (sleepTimer.getScheduledTime() == -1) {
			showTimePickerDialog();
		} else {
			final android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
			dialogBuilder.setTitle(getString(R.string.sleepTimer));
			dialogBuilder.setMessage("00:00:00");
			dialogBuilder.setNegativeButton(getString(R.string.stop), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					long timeLeft = sleepTimer.getScheduledTime() - System.currentTimeMillis();
					sleepTimer.preferences.edit().putLong(SleepTimer.durationKey, timeLeft).apply();
					sleepTimer.cancelTimer();
					showTimePickerDialog();
					dialog.dismiss();
				}
			});
			dialogBuilder.setPositiveButton(getString(R.string.reset), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					sleepTimer.cancelTimer();
					showTimePickerDialog();
					dialog.dismiss();
				}
			});
			final android.support.v7.app.AlertDialog alertDialog = dialogBuilder.show();
			final long scheduledTime = sleepTimer.getScheduledTime();
			final Handler timerHandler = new Handler();
			// The first update comes after 100 ms, then one each second while the time lies ahead
			// and the dialog shows; once it has passed, the timer is cancelled and the dialog
			// closed.
			timerHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					long currentTime = System.currentTimeMillis();
					if (scheduledTime >= currentTime && alertDialog.isShowing()) {
						long timeLeft = scheduledTime - currentTime;
						// Example: 3,725,000 ms left gives 1 h, 62 - 60 = 2 min and 3725 - 3720 =
						// 5 s, shown as 01:02:05.
						alertDialog.setMessage(String.format(Locale.US, "%02d:%02d:%02d",
								TimeUnit.MILLISECONDS.toHours(timeLeft),
								TimeUnit.MILLISECONDS.toMinutes(timeLeft) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeLeft)),
								TimeUnit.MILLISECONDS.toSeconds(timeLeft) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeLeft))));
						timerHandler.postDelayed(this, 1000);
					} else {
						timerHandler.removeCallbacks(this);
						if (scheduledTime < currentTime) {
							sleepTimer.cancelTimer();
						}
						if (alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
					}
				}
			}, 100);
		}
	}

	private void showTimePickerDialog() {
		SleepTimerFragment sleepTimerFragment = new SleepTimerFragment();
		sleepTimerFragment.show(getSupportFragmentManager(), "TimePickerDialogFragment");
	}
}
