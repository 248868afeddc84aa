/*
 * Drives the equalizer screen against the app's music service. It checks that band moves, saved
 * presets, the on/off switch and the reverb choice reach the service's audio effects and survive
 * closing and reopening the screen. setUp waits for the Tracks list, plays it, opens the screen
 * through the drawer and switches the equalizer on, and every test starts from that state.
 * DeviceEqualizer replaces the engine's native side so that band levels, presets and the
 * whole-settings parameter agree with each other. The helpers act as a user would and then idle
 * the main looper so posted work runs.
 */
package com.zaltevex.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.adapters.SectionedTrackAdapter;
import com.zaltevex.musicplayer.fragments.TracksFragment;
import com.zaltevex.musicplayer.playback.MusicService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Optional;

/** The equalizer screen, opened from the main screen's drawer while a track is loaded in the bound service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EqualizerTest.DeviceEqualizer.class)
public class EqualizerTest {
    /**
     * The service the main screen bound; its effect fields are what the tests assert on.
     */
    private MusicService service;
    private MainActivity main;
    /**
     * Controller of the open equalizer screen; reopen destroys it and replaces it with a new one.
     */
    private ActivityController<EqualizerActivity> controller;

    @Before
    public void setUp() throws Exception {
        // A spinner tells its listener of a new selection at its next layout, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        Host.setUp(Host.MUSIC);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits up to ten seconds of real time for the Tracks tab, whose list arrives from a
        // background load, so that playTracks never gets an empty list.
        long end = System.currentTimeMillis() + 10000;
        while (tracks() == null || tracks().tracks.isEmpty()) {
            idle();
            if (System.currentTimeMillis() > end) throw new AssertionError("no tracks listed");
            Thread.sleep(20);
        }
        service = main.musicService;
        // new ArrayList copies the adapter's list, so later changes to either list do not reach
        // the other.
        main.playTracks(new ArrayList<>(tracks().tracks), 0);
        open();
        // Switching the equalizer on here gives the service an equalizer before each test's band
        // and preset asserts.
        switchOn(R.id.equalizerSwitch, true);
    }

    @After
    public void tearDown() {
        // Clears the property so it does not carry into other tests run in the same JVM.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void bandChangeReachesTheServiceAndSurvivesAReopen() {
        // The progress-to-level pairs in these tests (2100 to 600, 1000 to -500, 2500 to 1000) all
        // fit level = progress - 1500, so progress 0 is the bottom of the -1500..1500 range.
        moveBand(1, 2100);
        assertEquals(600, service.equalizer.getBandLevel((short) 1));
        // A band moved by hand switches the preset spinner to its manual entry.
        assertEquals(manual(), selectedPreset());

        reopen();
        assertEquals(2100, bar(1).getProgress());
        // Band 0 was never moved, so it shows progress 1500, which is level 0.
        assertEquals(1500, bar(0).getProgress());
        assertEquals(manual(), selectedPreset());
        // Rebuilding the service's effects must bring band 1 back to 600, not to the engine's
        // default of 0.
        service.initAudioEffects();
        assertEquals(600, service.equalizer.getBandLevel((short) 1));
    }

    @Test
    public void savedPresetIsListedAndReapplied() {
        moveBand(2, 2500);
        activity().findViewById(R.id.saveBtn).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The save button starts disabled while the name field is empty.
        assertTrue(!dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(R.id.editText)).setText("Loud");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity().presetNames.contains("Loud"));

        moveBand(2, 1000);
        // Moving a band after the save changes only the live level; the stored preset keeps 2500.
        assertEquals(-500, service.equalizer.getBandLevel((short) 2));
        // A name that exists is offered for overwriting.
        activity().findViewById(R.id.saveBtn).performClick();
        idle();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText("Loud");
        // Typing an existing name turns the positive button into the overwrite action.
        assertEquals(activity().getString(R.string.overwrite), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // Cancelling keeps the preset as first saved, so reapplying it below must give back
        // progress 2500.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Picking the saved preset must set band 2 back to level 1000 and move its slider to 2500.
        select(R.id.equalizerPreset, activity().presetNames.indexOf("Loud"));
        assertEquals(1000, service.equalizer.getBandLevel((short) 2));
        assertEquals(2500, bar(2).getProgress());
    }

    @Test
    public void switchTurnsTheEqualizerOff() {
        switchOn(R.id.equalizerSwitch, false);
        // Switching off releases the service's equalizer and shows the dimming layer over the
        // controls.
        assertNull(service.equalizer);
        assertEquals(View.VISIBLE, activity().findViewById(R.id.dimBg).getVisibility());
        reopen();
        // The off state is kept, so after the reopen the switch shows unchecked.
        assertTrue(!((SwitchCompat) activity().findViewById(R.id.equalizerSwitch)).isChecked());
    }

    @Test
    public void reverbChoiceIsAppliedAndKept() {
        // Per the assert, position 4 of the reverb spinner is PRESET_MEDIUMHALL.
        select(R.id.reverbPreset, 4);
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, service.presetReverb.getPreset());
        reopen();
        assertEquals(4, ((Spinner) activity().findViewById(R.id.reverbPreset)).getSelectedItemPosition());
        service.initAudioEffects();
        assertEquals(PresetReverb.PRESET_MEDIUMHALL, service.presetReverb.getPreset());

        // Turning on the environmental reverb replaces the preset reverb, so the service then
        // holds only the environmental one.
        switchOn(R.id.envrReverbSwitch, true);
        assertNotNull(service.environmentalReverb);
        assertNull(service.presetReverb);
    }

    private void open() {
        // The drawer item makes main start the equalizer activity. The intent main started is then
        // built here, so the screen gets whatever main put in it.
        main.onNavigationItemSelected(new RoboMenuItem(R.id.actionEqualizer));
        controller = Robolectric.buildActivity(EqualizerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
    }

    private void reopen() {
        // The old screen goes through pause, stop and destroy before a new one opens, as when a
        // user leaves and comes back.
        controller.pause().stop().destroy();
        open();
    }

    private EqualizerActivity activity() {
        return controller.get();
    }

    private void switchOn(int id, boolean on) {
        ((SwitchCompat) activity().findViewById(id)).setChecked(on);
        idle();
    }

    private void select(int spinner, int position) {
        ((Spinner) activity().findViewById(spinner)).setSelection(position);
        idle();
    }

    private SeekBar bar(int band) {
        return activity().bandBars.get(band);
    }

    /** A drag of the band's slider by the user. */
    private void moveBand(int band, int progress) {
        // setProgress alone reports the change as not coming from the user; calling the listener
        // with fromUser true is what a drag produces.
        bar(band).setProgress(progress);
        shadowOf(bar(band)).getOnSeekBarChangeListener().onProgressChanged(bar(band), progress, true);
        idle();
    }

    private String selectedPreset() {
        return (String) ((Spinner) activity().findViewById(R.id.equalizerPreset)).getSelectedItem();
    }

    private String manual() {
        return activity().getString(R.string.manual);
    }

    /**
     * Null until a TracksFragment exists with a view; setUp polls this until the adapter holds
     * tracks.
     */
    private SectionedTrackAdapter tracks() {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TracksFragment && fragment.getView() != null) {
                return (SectionedTrackAdapter) ((RecyclerView) fragment.getView().findViewById(R.id.recyclerView)).getAdapter();
            }
        }
        return null;
    }

    private static void idle() {
        // Runs the main looper's tasks due within the next 100 ms of its clock, so delayed posts,
        // such as a spinner's selection at layout, are reached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * The device's equalizer engine: five bands of -15..15 dB, three presets, and the whole-settings parameter
     * kept in step with the band levels, as an audio driver does.
     */
    @Implements(Equalizer.class)
    public static class DeviceEqualizer extends ShadowEqualizer {
        /**
         * Parameter id for the whole-settings block, which both methods below handle.
         */
        private static final int PARAM_PROPERTIES = 9;
        private static final String[] PRESETS = {"Normal", "Classical", "Dance"};
        /**
         * The Equalizer this shadow belongs to. The settings block is read from it and written
         * through it, so the block stays in step with the band levels.
         */
        @RealObject private Equalizer real;

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer key) {
            // A duplicate in native order reads the key without moving the caller's buffer; the
            // first int of the key is the parameter id.
            ByteBuffer k = key.duplicate().order(ByteOrder.nativeOrder());
            switch (k.getInt(0)) {
                case Equalizer.PARAM_LEVEL_RANGE: return shorts(-1500, 1500);
                case Equalizer.PARAM_BAND_LEVEL: case Equalizer.PARAM_CURRENT_PRESET: return shorts(0);
                case Equalizer.PARAM_GET_NUM_OF_PRESETS: return shorts(PRESETS.length);
                // The key's second int, at byte 4, is the index into PRESETS, which runs from 0 to
                // 2.
                case Equalizer.PARAM_GET_PRESET_NAME: return Optional.of(ByteBuffer.wrap(PRESETS[k.getInt(4)].getBytes()));
                case PARAM_PROPERTIES:
                    // Seven shorts: the current preset, the band count 5, then the five band
                    // levels, all read at the time of the call.
                    short[] settings = new short[7];
                    settings[0] = real.getCurrentPreset();
                    settings[1] = 5;
                    for (short band = 0; band < 5; band++) settings[2 + band] = real.getBandLevel(band);
                    return shorts(settings);
                default: return super.getDefaultParameter(key);
            }
        }

        @Implementation
        @Override
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            // Only a 4-byte key that holds the settings id is handled here; any other parameter
            // goes to the base shadow.
            if (psize == 4 && ByteBuffer.wrap(param).order(ByteOrder.nativeOrder()).getInt(0) == PARAM_PROPERTIES) {
                ByteBuffer v = ByteBuffer.wrap(value).order(ByteOrder.nativeOrder());
                // The value's layout mirrors the settings block. The preset is at byte 0, the band
                // count at byte 2 is not read, and band n is at byte 4 + 2n, so band 2 sits at
                // byte 8.
                real.setParameter(Equalizer.PARAM_CURRENT_PRESET, v.getShort(0));
                for (short band = 0; band < 5; band++) real.setBandLevel(band, v.getShort(4 + 2 * band));
                return 0;
            }
            return super.native_setParameter(psize, param, vsize, value);
        }

        private static Optional<ByteBuffer> shorts(int... values) {
            // Two bytes per value in native order; for example, shorts(-1500, 1500) yields four
            // bytes.
            ByteBuffer buffer = ByteBuffer.allocate(2 * values.length).order(ByteOrder.nativeOrder());
            for (int value : values) buffer.putShort((short) value);
            // The puts leave the original buffer's position at its end, so wrapping the backing
            // array hands back a buffer positioned at 0.
            return Optional.of(ByteBuffer.wrap(buffer.array()));
        }

        private static Optional<ByteBuffer> shorts(short[] values) {
            // Widens each short to an int and reuses the int packing.
            int[] ints = new int[values.length];
            for (int i = 0; i < values.length; i++) ints[i] = values[i];
            return shorts(ints);
        }
    }
}
