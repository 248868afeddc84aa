/*
 * Drives the music app end to end under Robolectric. Before each test the host is set up with its
 * music library, and the running MusicService is fetched. Each activity is started through start,
 * whose controllers tearDown later takes down. openPlayer is the shared entry path: it opens the
 * main screen, waits for the tracks list, taps the row with a given title and starts the player
 * from the intent that tap recorded. settle, find and row let background work and layout catch up
 * so the tests can assert on both the service's state and the views.
 */
package com.zaltevex.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.wnafee.vector.MorphButton;
import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.adapters.NowPlayingAdapter;
import com.zaltevex.musicplayer.adapters.SectionedTrackAdapter;
import com.zaltevex.musicplayer.dialogs.SleepTimer;
import com.zaltevex.musicplayer.fragments.SleepTimerFragment;
import com.zaltevex.musicplayer.models.SmartTrackEntity;
import com.zaltevex.musicplayer.models.Track;
import com.zaltevex.musicplayer.playback.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The player, its queue screen, the sleep timer, the explicit-track skip and the ad, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {
    private Application app;
    private MusicService service;
    private MainActivity main;

    /**
     * Holds every controller made by start, in start order, so tearDown can pause, stop and
     * destroy each one after the test.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    private <T extends android.app.Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // and lifecycle callbacks have run before the caller touches it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Activities left started would keep receiving the service's broadcasts in the next test. */
    @After
    public void tearDown() {
        for (ActivityController<?> controller : started) {
            // A controller built directly with Robolectric.buildActivity is not in this list, so
            // the test that builds one destroys it itself.
            controller.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.setUp(Host.MUSIC);
        // The service is fetched only after Host.setUp(Host.MUSIC), so each test gets the service
        // set up for that test's host.
        service = Host.service(MusicService.class);
    }

    /**
     * Polls done up to 250 times, draining the main looper and sleeping 20 ms between checks, so
     * it waits at most about 250 × 20 = 5000 ms of real time. It never fails on timeout; the
     * caller's next assertion does. With () -> false it always runs all 250 rounds, giving
     * background threads time to post results. The final idle runs whatever they posted after the
     * last check.
     */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Breadth-first walk from root that returns the first view of the given type passing match, or
     * null. Shallower matches win over deeper ones.
     */
    private static <T extends View> T find(View root, Class<T> type, java.util.function.Predicate<T> match) {
        ArrayDeque<View> views = new ArrayDeque<>();
        views.add(root);
        while (!views.isEmpty()) {
            View view = views.poll();
            if (type.isInstance(view) && match.test(type.cast(view))) {
                return type.cast(view);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    views.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        // A RecyclerView binds no view holders until it is measured and laid out, so it gets a
        // fixed 480 × 800 px box first. A position whose row falls outside that box has no holder,
        // and itemView then throws a NullPointerException.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Starts the app, taps the tracks tab's row with this title, and opens the player it starts. */
    private PlayerActivity openPlayer(String title) throws InterruptedException {
        main = start(MainActivity.class, null);
        // The tracks list fills after the main screen starts, so this waits until a list with at
        // least one row exists.
        settle(() -> tracksList() != null);
        RecyclerView list = tracksList();
        List<Track> tracks = ((SectionedTrackAdapter) list.getAdapter()).tracks;
        int position = 0;
        // Linear scan by title; if no track has this title, tracks.get throws
        // IndexOutOfBoundsException once position runs past the end.
        while (!tracks.get(position).title.equals(title)) {
            position++;
        }
        row(list, position).performClick();
        // Robolectric only records the intent the tap starts, so the player has to be started here
        // from that same intent.
        Intent launched = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), launched.getComponent().getClassName());
        PlayerActivity player = start(PlayerActivity.class, launched);
        settle(() -> service.isPlaying());
        return player;
    }

    private RecyclerView tracksList() {
        // Matches only a list with a SectionedTrackAdapter that holds items, so it returns null
        // while the list is empty, which is what openPlayer polls on.
        return find(main.getWindow().getDecorView(), RecyclerView.class,
                list -> list.getAdapter() instanceof SectionedTrackAdapter && list.getAdapter().getItemCount() > 0);
    }

    private static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    private void click(PlayerActivity player, int id) throws InterruptedException {
        player.findViewById(id).performClick();
        // Always runs settle's full 250 rounds, so the service work triggered by the click has
        // finished before the caller asserts.
        settle(() -> false);
    }

    @Test
    public void controlsReachTheServiceAndTheScreenFollows() throws Exception {
        PlayerActivity player = openPlayer("Blue River");
        assertEquals("Blue River", service.getCurrentTrack().title);
        assertEquals("Blue River", text(player, R.id.trackName));
        assertEquals(service.getCurrentTrack().artist, text(player, R.id.artistName));

        click(player, R.id.playPauseBtn);
        assertFalse(service.isPlaying());
        // Paused shows the END morph state, and playing again shows START.
        assertEquals(MorphButton.MorphState.END, player.getPlayState());
        click(player, R.id.playPauseBtn);
        assertTrue(service.isPlaying());
        assertEquals(MorphButton.MorphState.START, player.getPlayState());

        click(player, R.id.skipNextBtn);
        // Blue River sits at queue index 0, so one skip lands on index 1.
        assertEquals(1, service.currentIndex);
        assertEquals(service.getCurrentTrack().title, text(player, R.id.trackName));

        // The seek bar moves playback; "previous" past 10 s restarts the track, within 10 s goes back.
        SeekBar seekBar = (SeekBar) player.findViewById(R.id.seekBar);
        // Calls the listener directly with fromUser true. The time label reads 12000 / 1000 = 12 s
        // as "00:12" at once, while the service's position is checked only after settle.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 12000, true);
        assertEquals("00:12", text(player, R.id.currentTime));
        settle(() -> false);
        assertEquals(12, service.getCurrentPosition() / 1000);
        // At 12 s, past 10 s, "previous" restarts track 1 at 0 s; the second press is within 10 s,
        // so it moves back to index 0.
        click(player, R.id.skipPrevBtn);
        assertEquals(1, service.currentIndex);
        assertEquals(0, service.getCurrentPosition() / 1000);
        click(player, R.id.skipPrevBtn);
        assertEquals(0, service.currentIndex);

        // Holding "next" seeks 3 s forward after the long-press interval, and the release skips nothing.
        View next = player.findViewById(R.id.skipNextBtn);
        int before = service.getCurrentPosition();
        long now = SystemClock.uptimeMillis();
        next.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // Advances the main looper's clock 10 ms past the long-press timeout between down and up,
        // so the long press fires, not a click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 10));
        next.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        settle(() -> false);
        assertEquals(0, service.currentIndex);
        assertTrue(service.getCurrentPosition() - before >= 3000);

        // A swipe to the left over the art skips to the next track.
        View art = player.findViewById(R.id.viewContainer);
        now = SystemClock.uptimeMillis();
        // The finger moves 350 px left, from x 400 to 50, within 40 ms.
        art.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 400, 300, 0));
        art.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 250, 300, 0));
        art.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, 50, 300, 0));
        settle(() -> false);
        assertEquals(1, service.currentIndex);

        // Shuffle toggles between states 1 and 0, each with its own toast.
        click(player, R.id.shuffleBtn);
        assertEquals(1, service.prefs.getShuffleState());
        assertEquals(app.getString(R.string.shuffleOn), ShadowToast.getTextOfLatestToast());
        click(player, R.id.shuffleBtn);
        assertEquals(0, service.prefs.getShuffleState());
        assertEquals(app.getString(R.string.shuffleOff), ShadowToast.getTextOfLatestToast());

        // Starting from repeat off, each click steps 0 → 1 → 2 → 0, and states[i] is paired with
        // toasts[i].
        int[] states = {1, 2, 0};
        int[] toasts = {R.string.repeatAll, R.string.repeatOnce, R.string.repeatOff};
        for (int i = 0; i < states.length; i++) {
            click(player, R.id.repeatBtn);
            assertEquals(states[i], service.prefs.getRepeatState());
            assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void eachPlayerStyleBindsItsLayoutAndIcons() throws Exception {
        String[] styles = {"defaultStyle", "circularStyle", "appleMusicStyle", "spotifyStyle"};
        for (String style : styles) {
            // commit() writes synchronously before the activity starts, so the new style and icon
            // setting are in place when it reads them.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("playerStyle", style).putBoolean("useIOSIcons", style.equals("spotifyStyle")).commit();
            PlayerActivity player = start(PlayerActivity.class, null);
            settle(() -> false);
            // Only the circular style has no seekBar and a circularSeekBar; the style name is the
            // failure message.
            assertEquals(style, style.equals("circularStyle"), player.seekBar == null && player.circularSeekBar != null);
            // The skip-next drawable's resource is checked only for the Spotify style, where
            // useIOSIcons is set; for every other style both sides are 0.
            assertEquals(style, style.equals("spotifyStyle") ? R.drawable.ic_ios_fast_forward : 0,
                    style.equals("spotifyStyle") ? shadowOf(((android.widget.ImageButton) player.findViewById(R.id.skipNextBtn)).getDrawable()).getCreatedFromResId() : 0);
        }
    }

    private void more(PlayerActivity player, int item) throws InterruptedException {
        player.findViewById(R.id.moreBtn).performClick();
        // Runs the menu item by id on moreMenu's menu directly instead of tapping it in a popup.
        player.moreMenu.getMenu().performIdentifierAction(item, 0);
        settle(() -> false);
    }

    @Test
    public void moreMenuOpensTheTracksAlbumAndArtist() throws Exception {
        PlayerActivity player = openPlayer("Morning Light");
        Track track = service.getCurrentTrack();
        more(player, R.id.actionGoToAlbum);
        Intent album = shadowOf(player).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), album.getComponent().getClassName());
        // The album screen receives an Album parcelable under "album", named after the current
        // track's album.
        assertEquals(track.albumName, ((com.zaltevex.musicplayer.models.Album) album.getParcelableExtra("album")).name);
        more(player, R.id.actionGoToArtist);
        Intent artist = shadowOf(player).getNextStartedActivity();
        assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals(track.artist, ((com.zaltevex.musicplayer.models.Artist) artist.getParcelableExtra("artist")).name);
    }

    @Test
    public void queueScreenReordersAndRemovesInTheServiceQueue() throws Exception {
        PlayerActivity player = openPlayer("Blue River");
        player.findViewById(R.id.nowPlayingListBtn).performClick();
        Intent launched = shadowOf(player).getNextStartedActivity();
        NowPlayingActivity queue = start(NowPlayingActivity.class, launched);
        // Waits until the queue screen has bound to the service, so the adapter has been filled
        // from it.
        settle(() -> queue.serviceBound);
        RecyclerView list = (RecyclerView) queue.findViewById(R.id.recyclerView);
        NowPlayingAdapter adapter = (NowPlayingAdapter) list.getAdapter();
        // A copy, because the service's playlist is reordered in place below.
        List<Track> before = new ArrayList<>(service.playlist);
        assertEquals(before, adapter.items);
        Track current = service.getCurrentTrack();

        // Drag the first row below the last: the service queue moves the same way, the current track stays current.
        adapter.onItemMove(list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(2));
        assertEquals(before.get(0), service.playlist.get(2));
        assertEquals(before.get(1), service.playlist.get(0));
        assertEquals(current, service.getCurrentTrack());
        assertEquals(service.playlist, adapter.items);

        // Swipe a row away: gone from the list and the service queue.
        Track removed = adapter.items.get(0);
        adapter.onItemDismiss(list.findViewHolderForAdapterPosition(0));
        settle(() -> false);
        assertFalse(service.playlist.contains(removed));
        assertEquals(service.playlist, adapter.items);
        // The second removal leaves one of the three tracks.
        adapter.onItemDismiss(list.findViewHolderForAdapterPosition(0));
        settle(() -> false);
        assertEquals(1, service.playlist.size());
        // The last track is kept.
        adapter.onItemDismiss(list.findViewHolderForAdapterPosition(0));
        assertEquals(1, adapter.items.size());
        assertEquals(app.getString(R.string.cannotRemoveLastQueue), ShadowToast.getTextOfLatestToast());

        // Tapping a row plays the queue from there in the player.
        row(list, 0).performClick();
        Intent play = shadowOf(queue).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        // The player is asked to start at position 0 of the queue, and the queue screen finishes
        // itself.
        assertEquals(0, play.getIntExtra("selectedPosition", -1));
        assertTrue(queue.isFinishing());

        // Tapped before the player is bound to the service, the queue button opens an empty queue.
        ActivityController<PlayerActivity> early = Robolectric.buildActivity(PlayerActivity.class).create();
        assertFalse(early.get().serviceBound);
        early.get().findViewById(R.id.nowPlayingListBtn).performClick();
        // The queue screen is still launched, with an empty "nowPlayingTracks" list.
        assertEquals(0, shadowOf(early.get()).getNextStartedActivity().getParcelableArrayListExtra("nowPlayingTracks").size());
        early.destroy();
    }

    @Test
    public void sleepTimerPausesPlaybackWhenItFires() throws Exception {
        PlayerActivity player = openPlayer("Blue River");
        more(player, R.id.actionSleepTimer);
        settle(() -> false);
        SleepTimerFragment picker = (SleepTimerFragment) player.getSupportFragmentManager().findFragmentByTag("TimePickerDialogFragment");
        assertNotNull(picker);
        // The timer is one per process: its alarm manager is the one the alarm goes to.
        ShadowAlarmManager alarms = shadowOf(SleepTimer.getInstance(app).alarmManager);
        // 2000 ms is rejected with a toast, and no alarm is scheduled.
        picker.onDurationSet(2000);
        assertEquals(app.getString(R.string.timeGreaterTwoSeconds), ShadowToast.getTextOfLatestToast());
        assertNull(alarms.getNextScheduledAlarm());
        picker.onDurationSet(60000);
        assertEquals(app.getString(R.string.sleepTimerSet), ShadowToast.getTextOfLatestToast());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger is compared with wall-clock milliseconds; the 10 s slack below 60 s covers
        // the time passed since the timer was set.
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + 50000);

        // With a timer set, the countdown dialog shows the time left.
        player.showSleepTimer();
        settle(() -> false);
        AlertDialog countdown = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The minute can be 00 or 01 because part of the minute may already have passed.
        assertTrue(((TextView) countdown.findViewById(android.R.id.message)).getText().toString().matches("00:0[01]:\\d\\d"));
        countdown.dismiss();

        // The alarm fires: the service pauses and the timer is over.
        ShadowPendingIntent fired = shadowOf(alarm.operation);
        // Robolectric does not fire alarms itself, so the pending intent's saved intent is passed
        // straight to onStartCommand, with flags 0 and start id 1.
        service.onStartCommand(fired.getSavedIntent(), 0, 1);
        settle(() -> false);
        assertFalse(service.isPlaying());
        assertEquals(MorphButton.MorphState.END, player.getPlayState());
        // -1 is what the timer reports once nothing is scheduled.
        assertEquals(-1, SleepTimer.getInstance(app).getScheduledTime());
    }

    @Test
    public void explicitTrackFromTheCatalogIsSkipped() throws Exception {
        // The setting is written before the player opens, so the explicit check applies to the
        // first track played.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("skipExplicitTracks", true).commit();
        PlayerActivity player = openPlayer("Night Drive");
        Track explicit = null;
        // Keeps the last track titled "Night Drive"; explicit stays null if there is none.
        for (Track track : service.playlist) {
            explicit = track.title.equals("Night Drive") ? track : explicit;
        }
        // Waits until the service has moved off "Night Drive".
        settle(() -> !"Night Drive".equals(service.getCurrentTrack().title));
        assertFalse(explicit.equals(service.getCurrentTrack()));
        assertEquals(app.getString(R.string.trackSkippedForExplicitLyrics), ShadowToast.getTextOfLatestToast());
        // The answer is kept under the track's id, so the next showing needs no lookup.
        SmartTrackEntity cached = null;
        for (SmartTrackEntity entity : player.getDaoSession().smartTrackDao.loadAll()) {
            if (entity.smartTrackId == explicit.id) {
                cached = entity;
            }
        }
        assertNotNull(cached);
        // 1 marks the cached track as explicit.
        assertEquals(1, cached.isExplicitLyrics);
    }

    @Test
    public void placeholderAdIsShownInAdContainer() throws Exception {
        main = start(MainActivity.class, null);
        ViewGroup ads = (ViewGroup) main.findViewById(R.id.adContainer);
        // The ad container starts empty.
        assertEquals(0, ads.getChildCount());
        // The ad is added only after the main looper's clock is moved on, so 4 s are advanced
        // before polling for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        settle(() -> ads.getChildCount() > 0);
        // Exactly one ad view is added.
        assertEquals(1, ads.getChildCount());
    }
}
