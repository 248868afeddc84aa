/*
 * Builds an audio-effects screen over the bound music service's equalizer, bass boost, loudness
 * enhancer, virtualizer and reverb effects, and stores each user change in prefs or in the
 * custom-equalizer table. onCreate only finds views and wires the two switches and the save
 * button. The effect controls are configured later, when showTrack or the equalizer switch calls
 * setUpEffectControls, which builds the band sliders and the preset spinner once. The preset
 * spinner, presetNames and the prefs selected index share one position space: built-in presets
 * come first, then custom rows. A selected index of -1 means the active preset is a custom row
 * whose isCurrent flag is set.
 */
package com.zaltevex.musicplayer.activities;

import android.content.DialogInterface;
import android.media.audiofx.BassBoost;
import android.media.audiofx.EnvironmentalReverb;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.dialogs.SdkUtils;
import com.zaltevex.musicplayer.dialogs.TypefaceCache;
import com.zaltevex.musicplayer.models.CustomEqualizer;
import com.zaltevex.musicplayer.models.CustomEqualizerDao;
import com.zaltevex.musicplayer.models.Track;
import com.zaltevex.musicplayer.views.RegularTextView;
import com.wnafee.vector.MorphButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Screen for the audio effects: equalizer bands and presets, bass boost, loudness, virtualizer,
 * and either preset or environmental reverb. Controls are built only once the equalizer exists
 * (see setUpEffectControls), and every user change is written to prefs as well as applied to the effect.
 */
public class EqualizerActivity extends BasePlaybackActivity {
    /**
     * Strength bars for bass boost, loudness and virtualizer. Their maximums are set in
     * setUpEffectControls, and every user move is written to prefs before any attempt to apply it
     * to the effect.
     */
    private SeekBar bassBoostBar;
    private SeekBar loudnessBar;
    private SeekBar virtualizerBar;

    /**
     * Turning this switch off leaves the controls in place and only covers them with dimOverlay.
     * Turning it on goes through setUpEffectControls.
     */
    private SwitchCompat equalizerSwitch;
    private SwitchCompat reverbSwitch;

    /**
     * Entries are the device's built-in equalizer presets followed by the custom rows. A position
     * below getNumberOfPresets() therefore always means a built-in preset.
     */
    private AppCompatSpinner equalizerPreset;
    /**
     * Shown together with reverbPreset while the environmental reverb switch is off. Hidden while
     * the environmental reverb bars in reverbContainer are shown.
     */
    private TextView reverbPresetLabel;
    private AppCompatSpinner reverbPreset;

    /**
     * Filled at runtime with one centred frequency label plus one row holding the lower dB label,
     * slider and upper dB label for each equalizer band.
     */
    private LinearLayout bandContainer;
    private LinearLayout reverbContainer;

    /**
     * The ten environmental reverb bars. updateReverbViews gives each a maximum, an offset
     * progress and a tag, and ReverbSeekListener dispatches on that tag.
     */
    private SeekBar reverbDecayHFRatioBar;
    private SeekBar reverbDecayTimeBar;
    private SeekBar reverbDensityBar;
    private SeekBar reverbDiffusionBar;
    private SeekBar reverbReflectionsDelayBar;
    private SeekBar reverbReflectionsLevelBar;
    private SeekBar reverbDelayBar;
    private SeekBar reverbLevelBar;
    private SeekBar reverbRoomHFLevelBar;
    private SeekBar reverbRoomLevelBar;

    /**
     * Becomes true after the first full pass of setUpEffectControls, even if that pass failed to
     * build the bands. It is reset only by onCreate.
     */
    private boolean initialized;
    /**
     * Custom toolbar title view that the overridden setTitle writes into.
     */
    private TextView titleView;

    /**
     * Play state kept only so getPlayState can report the last value passed to onPlayStateChanged.
     * It starts as START in onCreate.
     */
    private MorphButton.MorphState morphState;
    /**
     * Shown in place of loudnessBar when SdkUtils reports that loudness is not supported.
     */
    private TextView loudnessNotSupportedView;
    /**
     * Band sliders in band order. Index i here is band i of the equalizer, which the preset
     * listener relies on when it syncs bars after a preset change.
     */
    ArrayList<SeekBar> bandBars;

    /**
     * Parallel to the preset spinner's adapter. indexOf on this list turns a preset name into a
     * spinner position.
     */
    ArrayList<String> presetNames;
    /**
     * Visible only while the manual preset is being edited or is selected. Tapping it opens the
     * dialog that saves the current equalizer settings under a name.
     */
    ImageButton saveButton;
    /**
     * Covers the controls until the effects are ready or while the equalizer switch is off. Taps
     * on it show a hint instead of reaching the controls.
     */
    View dimOverlay;

    /**
     * Rebuilds presetNames and the spinner adapter, then restores the selection. A non-negative
     * saved index is used directly. With -1 it uses the first custom row flagged isCurrent, and if
     * no row is flagged the selection is left to the spinner's default.
     */
    private void populatePresets(final Equalizer equalizer) {
        final CustomEqualizerDao dao = getDaoSession().customEqualizerDao;

        presetNames = new ArrayList<>();

        // The loop variable is a short because getPresetName takes a short preset index.
        for (short i = 0; i < equalizer.getNumberOfPresets(); i++)
            presetNames.add(equalizer.getPresetName(i));

        // Custom rows are appended in loadAll order, so their positions start at
        // getNumberOfPresets(). For example, with 10 built-ins, the first custom row is position
        // 10.
        List<CustomEqualizer> customEqualizers = dao.loadAll();
        for (CustomEqualizer customEqualizer: customEqualizers)
            presetNames.add(customEqualizer.name);

        ArrayAdapter<String> presetAdapter = new ArrayAdapter<>(
                this,
                R.layout.simple_list_item,
                presetNames);

        equalizerPreset.setAdapter(presetAdapter);

        // -1 marks "a custom preset is active" throughout this class. Any other value is a
        // built-in preset position.
        final int selected = prefs.getSelectedEqualizer();
        if (selected != -1) {
            equalizerPreset.setSelection(selected);
        } else {
            // With several rows flagged current, only the first returned row decides the
            // selection.
            customEqualizers = QueryBuilder.internalCreate(dao)
                    .where(CustomEqualizerDao.Properties.isCurrent.eq("true"))
                    .build().list();
            if (!customEqualizers.isEmpty()) {
                CustomEqualizer customEqualizer = customEqualizers.get(0);
                // Maps the row's name back to its spinner position through presetNames, which was
                // just rebuilt above.
                equalizerPreset.setSelection(presetNames.indexOf(customEqualizer.name));
            }
        }
    }

    /**
     * Shows either the environmental reverb bars (switch checked) or the preset reverb spinner
     * (unchecked), and configures the visible one from the current effect. Each call creates fresh
     * listeners and a fresh adapter, so calling it again rewires everything rather than adding to
     * it.
     */
    private void updateReverbViews(final boolean isSwitchChecked) {

        if (isSwitchChecked) {
            reverbPresetLabel.setVisibility(View.GONE);
            reverbPreset.setVisibility(View.GONE);
            reverbContainer.setVisibility(View.VISIBLE);

            // Null whenever the service is missing or unbound. That case only shows a toast, and
            // the bars keep whatever state they had.
            final EnvironmentalReverb environmentalReverb = musicService != null && serviceBound ? musicService.environmentalReverb : null;
            if (environmentalReverb == null) {
                final Toast toast = Toast.makeText(this, getString(R.string.audioEffectNotInitialized, getString(R.string.environmentalReverb)), Toast.LENGTH_SHORT);
                toast.show();
            } else {
                // A single listener serves all ten bars and tells them apart by the string tag set
                // on each bar below.
                final ReverbSeekListener listener = new ReverbSeekListener(environmentalReverb);

                try {
                    // The bar works from zero, so 100 is subtracted here and added back in the
                    // listener. For example, a ratio of 1000 gives progress 900, and the bar
                    // maximum 1900 corresponds to 2000.
                    reverbDecayHFRatioBar.setMax(1900);
                    int progress = environmentalReverb.getDecayHFRatio() - 100;
                    reverbDecayHFRatioBar.setProgress(progress);
                    reverbDecayHFRatioBar.setTag("envrReverbDecayHFRatio");
                    reverbDecayHFRatioBar.setOnSeekBarChangeListener(listener);

                    // The same 100 offset as the ratio bar: a decay time of 1490 shows as progress
                    // 1390.
                    reverbDecayTimeBar.setMax(1900);
                    progress = environmentalReverb.getDecayTime() - 100;
                    reverbDecayTimeBar.setProgress(progress);
                    reverbDecayTimeBar.setTag("envrReverbDecayTime");
                    reverbDecayTimeBar.setOnSeekBarChangeListener(listener);

                    // Density and diffusion map one to one onto the bar, with no offset.
                    reverbDensityBar.setMax(1000);
                    progress = environmentalReverb.getDensity();
                    reverbDensityBar.setProgress(progress);
                    reverbDensityBar.setTag("envrReverbDensity");
                    reverbDensityBar.setOnSeekBarChangeListener(listener);

                    reverbDiffusionBar.setMax(1000);
                    progress = environmentalReverb.getDiffusion();
                    reverbDiffusionBar.setProgress(progress);
                    reverbDiffusionBar.setTag("envrReverbDiffusion");
                    reverbDiffusionBar.setOnSeekBarChangeListener(listener);

                    // Reflections delay is also stored unshifted: progress equals the delay value,
                    // up to 300.
                    reverbReflectionsDelayBar.setMax(300);
                    progress = environmentalReverb.getReflectionsDelay();
                    reverbReflectionsDelayBar.setProgress(progress);
                    reverbReflectionsDelayBar.setTag("envrReverbReflectionsDelay");
                    reverbReflectionsDelayBar.setOnSeekBarChangeListener(listener);

                    // Levels can be negative, so 9000 is added to reach a zero-based progress. A
                    // level of -9000 shows as 0 and a level of 1000 as 10000, the bar maximum.
                    reverbReflectionsLevelBar.setMax(10000);
                    progress = environmentalReverb.getReflectionsLevel() + 9000;
                    reverbReflectionsLevelBar.setProgress(progress);
                    reverbReflectionsLevelBar.setTag("envrReverbReflectionsLevel");
                    reverbReflectionsLevelBar.setOnSeekBarChangeListener(listener);

                    // Reverb delay is unshifted, with progress capped at 100.
                    reverbDelayBar.setMax(100);
                    progress = environmentalReverb.getReverbDelay();
                    reverbDelayBar.setProgress(progress);
                    reverbDelayBar.setTag("envrReverbDelay");
                    reverbDelayBar.setOnSeekBarChangeListener(listener);

                    // The same 9000 shift over a wider span: progress 0 to 11000 stands for -9000
                    // to 2000.
                    reverbLevelBar.setMax(11000);
                    progress = environmentalReverb.getReverbLevel() + 9000;
                    reverbLevelBar.setProgress(progress);
                    reverbLevelBar.setTag("envrReverbLevel");
                    reverbLevelBar.setOnSeekBarChangeListener(listener);

                    // With maximum 9000 and shift 9000, progress 0 to 9000 stands for -9000 to 0.
                    // A level of -500 shows as 8500.
                    reverbRoomHFLevelBar.setMax(9000);
                    progress = environmentalReverb.getRoomHFLevel() + 9000;
                    reverbRoomHFLevelBar.setProgress(progress);
                    reverbRoomHFLevelBar.setTag("envrReverbRoomHFLevel");
                    reverbRoomHFLevelBar.setOnSeekBarChangeListener(listener);

                    // The room level uses the same 9000 shift and span as the room HF level bar
                    // above.
                    reverbRoomLevelBar.setMax(9000);
                    progress = environmentalReverb.getRoomLevel() + 9000;
                    reverbRoomLevelBar.setProgress(progress);
                    reverbRoomLevelBar.setTag("envrReverbRoomLevel");
                    reverbRoomLevelBar.setOnSeekBarChangeListener(listener);
                } catch (final Exception e) {
                    FirebaseCrash.log("Catched stuff:" +
                            android.util.Log.getStackTraceString(e) +
                            e.toString());
                    e.toString();
                    Toast.makeText(this, getString(R.string.errorSettingEnvrReverb), Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            reverbPresetLabel.setVisibility(View.VISIBLE);
            reverbPreset.setVisibility(View.VISIBLE);
            reverbContainer.setVisibility(View.GONE);

            // getReverb returns null when the preset reverb is not available. The spinner is then
            // left without a new adapter.
            final PresetReverb presetReverb = getReverb();
            if (presetReverb == null) {
                Toast toast = Toast.makeText(
                        this,
                        getString(R.string.audioEffectNotInitialized, getString(R.string.reverb)),
                        Toast.LENGTH_SHORT);
                toast.show();
            } else {
                // The display order must match the positions used in the switch statements below:
                // position 0 is none, and 1 to 6 follow this list.
                ArrayList<String> reverbs = new ArrayList<>();
                reverbs.add("None");
                reverbs.add("Small Room");
                reverbs.add("Medium Room");
                reverbs.add("Large Room");
                reverbs.add("Medium Hall");
                reverbs.add("Large Hall");
                reverbs.add("Plate");

                ArrayAdapter<String> reverbAdapter = new ArrayAdapter<>(
                        this,
                        R.layout.simple_list_item,
                        reverbs);

                reverbPreset.setAdapter(reverbAdapter);
                // Translates the saved PresetReverb constant into a spinner position. A value
                // outside these seven constants leaves the spinner's current selection unchanged.
                switch (prefs.getReverbPreset()) {
                    case PresetReverb.PRESET_NONE:
                        reverbPreset.setSelection(0);
                        break;
                    case PresetReverb.PRESET_SMALLROOM:
                        reverbPreset.setSelection(1);
                        break;
                    case PresetReverb.PRESET_MEDIUMROOM:
                        reverbPreset.setSelection(2);
                        break;
                    case PresetReverb.PRESET_LARGEROOM:
                        reverbPreset.setSelection(3);
                        break;
                    case PresetReverb.PRESET_MEDIUMHALL:
                        reverbPreset.setSelection(4);
                        break;
                    case PresetReverb.PRESET_LARGEHALL:
                        reverbPreset.setSelection(5);
                        break;
                    case PresetReverb.PRESET_PLATE:
                        reverbPreset.setSelection(6);
                        break;
                }
                // Fetches the reverb again on each selection instead of capturing the one above,
                // because the effect can be replaced between calls.
                reverbPreset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                        final PresetReverb presetReverb = getReverb();
                        if (presetReverb == null) {
                            Toast toast = Toast.makeText(
                                    EqualizerActivity.this,
                                    getString(R.string.audioEffectNotInitialized, getString(R.string.reverb)),
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            try {
                                // Each position sets the matching PresetReverb constant and saves
                                // a string key through prefs.setReverb. This is a different form
                                // from the constant that prefs.getReverbPreset returns above.
                                switch (position) {
                                    case 0:
                                        presetReverb.setPreset(PresetReverb.PRESET_NONE);
                                        prefs.setReverb("none");
                                        break;
                                    case 1:
                                        presetReverb.setPreset(PresetReverb.PRESET_SMALLROOM);
                                        prefs.setReverb("smallRoom");
                                        break;
                                    case 2:
                                        presetReverb.setPreset(PresetReverb.PRESET_MEDIUMROOM);
                                        prefs.setReverb("mediumRoom");
                                        break;
                                    case 3:
                                        presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
                                        prefs.setReverb("largeRoom");
                                        break;
                                    case 4:
                                        presetReverb.setPreset(PresetReverb.PRESET_MEDIUMHALL);
                                        prefs.setReverb("mediumHall");
                                        break;
                                    case 5:
                                        presetReverb.setPreset(PresetReverb.PRESET_LARGEHALL);
                                        prefs.setReverb("largeHall");
                                        break;
                                    case 6:
                                        presetReverb.setPreset(PresetReverb.PRESET_PLATE);
                                        prefs.setReverb("plate");
                                        break;
                                }
                            } catch (Exception e) {
                                FirebaseCrash.log("Catched stuff:" +
                                        android.util.Log.getStackTraceString(e) +
                                        e.toString());
                                e.toString();
                                Toast.makeText(EqualizerActivity.this, getString(R.string.errorSettingPresetReverb), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                });
            }
        }
    }

    /**
     * Seek listener shared by the environmental reverb bars. It undoes the per-bar progress
     * offset, applies the value to the effect captured at construction, then saves the effect's
     * complete settings string to prefs.
     */
    final class ReverbSeekListener implements SeekBar.OnSeekBarChangeListener {
        private final EnvironmentalReverb reverb;
        public ReverbSeekListener(final EnvironmentalReverb reverb) {
            this.reverb = reverb;
        }

        @Override
        public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            // The setProgress calls in updateReverbViews also reach this method, with fromUser
            // false. Skipping them avoids writing values that were just read back into the effect
            // and prefs.
            if (fromUser) {
                // updateReverbViews sets the tag before attaching this listener, so the tag is
                // non-null here. A String switch on null would throw NullPointerException.
                final String tag = (String) seekBar.getTag();
                try {
                    // Seek bar progress is shifted so that it starts at zero.
                    switch (tag) {
                        case "envrReverbDecayHFRatio":
                            // This reverses the shift from updateReverbViews: progress 900 becomes
                            // a ratio of 1000.
                            reverb.setDecayHFRatio((short) (progress + 100));
                            break;
                        case "envrReverbDecayTime":
                            reverb.setDecayTime((short) (progress + 100));
                            break;
                        case "envrReverbDensity":
                            reverb.setDensity((short) progress);
                            break;
                        case "envrReverbDiffusion":
                            reverb.setDiffusion((short) progress);
                            break;
                        case "envrReverbReflectionsDelay":
                            reverb.setReflectionsDelay((short) progress);
                            reverb.setReflectionsDelay((short) progress);
                            break;
                        case "envrReverbReflectionsLevel":
                            // Progress 9000 gives level 0, and progress 0 gives -9000.
                            reverb.setReflectionsLevel((short) (progress - 9000));
                            break;
                        case "envrReverbDelay":
                            reverb.setReverbDelay((short) progress);
                            break;
                        case "envrReverbLevel":
                            reverb.setReverbLevel((short) (progress - 9000));
                            break;
                        case "envrReverbRoomHFLevel":
                            reverb.setRoomHFLevel((short) (progress - 9000));
                            break;
                        case "envrReverbRoomLevel":
                            reverb.setRoomLevel((short) (progress - 9000));
                            break;
                    }
                } catch (Exception e) {
                    FirebaseCrash.log("catched stuff: tag: " + tag + " progress: " + progress + " " +
                            android.util.Log.getStackTraceString(e) + e.toString());
                    e.toString();
                    Toast.makeText(EqualizerActivity.this, getString(R.string.errorSettingFullReverb), Toast.LENGTH_SHORT).show();
                }
                // This runs even when the setter above threw, so prefs always receive the effect's
                // current settings rather than the requested value.
                EnvironmentalReverb.Settings properties = reverb.getProperties();
                // The Settings string format can be parsed back by
                // EnvironmentalReverb.Settings(String), which lets the whole reverb state be
                // restored from one preference.
                prefs.preferences.edit().putString("envrReverbSettings", properties.toString()).apply();
            }
        }

        @Override
        public final void onStartTrackingTouch(final SeekBar seekBar) {}

        @Override
        public final void onStopTrackingTouch(final SeekBar seekBar) {}
    }

    /**
     * Builds the effect controls once: it needs a non-zero getAudioSessionId() and an existing
     * equalizer. Later calls only hide the dim overlay if it is showing.
     */
    final void setUpEffectControls() {

        // initialized guards the rebuild because buildEqualizerBands appends views to bandContainer and
        // bars to bandBars. A second pass would add a duplicate set.
        if (!initialized && getAudioSessionId() != 0 && getEqualizer() != null) {
            // Progress is used directly as the strength value, so the bar's range 0 to 1000
            // matches the value written to prefs and the value passed to setStrength.
            bassBoostBar.setMax(1000);
            bassBoostBar.setProgress(prefs.getBassBoostStrength());
            bassBoostBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        // Looked up on each move, because the service's effect can be released and
                        // recreated while the screen is open.
                        final BassBoost bassBoost = musicService != null && serviceBound ? musicService.bassBoost : null;
                        // Saved before the checks below, so the value persists even when the
                        // effect is missing or lacks strength support, and a toast is shown
                        // instead.
                        prefs.preferences.edit().putInt("bassBoostStrenth", progress).apply();
                        // Strength is applied only when the effect reports support for it. A
                        // present but unsupported effect gets its own toast.
                        if (bassBoost != null && bassBoost.getStrengthSupported()) {
                            try {
                                bassBoost.setStrength((short) progress);
                            } catch (Exception e) {
                                FirebaseCrash.log("Catched stuff:" +
                                        android.util.Log.getStackTraceString(e) +
                                        e.toString());
                                e.toString();
                                Toast.makeText(EqualizerActivity.this, getString(R.string.errorSettingBassBoostStrength), Toast.LENGTH_SHORT).show();
                            }
                        } else if (bassBoost != null) {
                            final Toast toast = Toast.makeText(EqualizerActivity.this, getString(R.string.audioEffectStrengthNotSupported, getString(R.string.bassBoost)), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            final Toast toast = Toast.makeText(EqualizerActivity.this, getString(R.string.audioEffectNotInitialized, getString(R.string.bassBoost)), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Decides once per build which of loudnessBar and the not-supported text is visible.
            // When unsupported, no listener is attached.
            if (!SdkUtils.isLoudnessSupported()) {
                loudnessBar.setVisibility(View.GONE);
                loudnessNotSupportedView.setVisibility(View.VISIBLE);
            } else {
                loudnessBar.setVisibility(View.VISIBLE);
                loudnessNotSupportedView.setVisibility(View.GONE);

                // Progress is passed unchanged to setTargetGain, so the maximum of 7000 is also
                // the largest gain this screen can set.
                loudnessBar.setMax(7000);
                loudnessBar.setProgress(prefs.getLoudnessEnhancerGain());
                loudnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            final LoudnessEnhancer loudnessEnhancer = musicService != null && serviceBound ? musicService.loudnessEnhancer : null;
                            prefs.preferences.edit().putInt("loudnessEnhancerGain", progress).apply();
                            if (loudnessEnhancer != null) {
                                // Repeats the support check inside the listener, so setTargetGain
                                // is reached only when SdkUtils reports support. If not, the value
                                // is saved and nothing else happens.
                                if (SdkUtils.isLoudnessSupported())
                                    try {
                                        loudnessEnhancer.setTargetGain(progress);
                                    } catch (Exception e) {
                                        FirebaseCrash.log("Catched stuff:" +
                                                android.util.Log.getStackTraceString(e) +
                                                e.toString());
                                        e.toString();
                                        Toast.makeText(EqualizerActivity.this, getString(R.string.errorSettingLoudnessTargetGain), Toast.LENGTH_SHORT).show();
                                    }
                            } else {
                                final Toast toast = Toast.makeText(EqualizerActivity.this, getString(R.string.audioEffectNotInitialized, getString(R.string.loudnessEnhancer)), Toast.LENGTH_SHORT);
                                toast.show();
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
            }

            // Mirrors the bass boost bar: range 0 to 1000, pref saved first, and strength applied
            // only when supported.
            virtualizerBar.setMax(1000);
            virtualizerBar.setProgress(prefs.getVirtualizerStrength());
            virtualizerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        final Virtualizer virtualizer = musicService != null && serviceBound ? musicService.virtualizer : null;
                        prefs.preferences.edit().putInt("virtualizerStrength", progress).apply();
                        if (virtualizer != null && virtualizer.getStrengthSupported()) {
                            try {
                                virtualizer.setStrength((short) progress);
                            } catch (Exception e) {
                                FirebaseCrash.log("Catched stuff:" +
                                        android.util.Log.getStackTraceString(e) +
                                        e.toString());
                                e.toString();
                                Toast.makeText(EqualizerActivity.this, getString(R.string.errorSettingVirtualizerStrength), Toast.LENGTH_SHORT).show();
                            }
                        } else if (virtualizer != null) {
                            final Toast toast = Toast.makeText(EqualizerActivity.this, getString(R.string.audioEffectStrengthNotSupported, getString(R.string.virtualizer)), Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            final Toast toast = Toast.makeText(EqualizerActivity.this, getString(R.string.audioEffectNotInitialized, getString(R.string.virtualizer)), Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });

            // Shows whichever reverb view matches the switch's current state, before the band
            // sliders are built.
            updateReverbViews(reverbSwitch.isChecked());
            // A failure while building the bands shows one toast. The rest of this first pass
            // still completes.
            try {
                buildEqualizerBands();
            } catch (Exception e) {
                FirebaseCrash.log("Catched stuff: " +
                        android.util.Log.getStackTraceString(e) +
                        e.toString());
                e.toString();
                Toast.makeText(this, getString(R.string.errorSettingEqualizerValues), Toast.LENGTH_SHORT).show();
            }
            // Set even when buildEqualizerBands threw, so a failed build is not repeated on later track
            // changes.
            initialized = true;
            // The overlay comes down only in the branch that built the controls, or in the else
            // branch below once they exist.
            dimOverlay.setVisibility(View.GONE);
        } else if (initialized && getAudioSessionId() != 0 && getEqualizer() != null && dimOverlay.getVisibility() == View.VISIBLE) {
            dimOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Appends one label and slider row per equalizer band to bandContainer and bandBars, then
     * fills the preset spinner and attaches its listener. Calling it twice would append a second
     * set of rows, which is why setUpEffectControls guards it with initialized.
     */
    private void buildEqualizerBands() {
        final Equalizer equalizer = getEqualizer();
        if (equalizer == null) {
            Toast toast = Toast.makeText(
                    this,
                    getString(R.string.audioEffectNotInitialized, getString(R.string.equalizer)),
                    Toast.LENGTH_SHORT);
            toast.show();
        } else {
            // Create band sliders
            final short numBands = equalizer.getNumberOfBands();
            // getBandLevelRange returns the minimum and maximum band level in millibels. Both are
            // captured once and reused by the band and preset listeners.
            final short lowerEQRange = equalizer.getBandLevelRange()[0];
            final short upperEQRange = equalizer.getBandLevelRange()[1];

            for (short i = 0; i < numBands; i++) {
                // Centre frequencies are in milliHertz, so dividing by 1000 gives Hz. For example,
                // 60000 becomes a label of 60.
                final int freq = equalizer.getCenterFreq(i) / 1000;
                // Millibels divided by 100 give whole dB for the labels. A range of -1500 to 1500
                // shows as -15 and 15.
                final int lowerRangeLabel = lowerEQRange / 100;
                final int upperRangeLabel = upperEQRange / 100;

                TextView bandLabel = new RegularTextView(this);
                bandLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                bandLabel.setGravity(Gravity.CENTER_HORIZONTAL);
                bandLabel.setText(getString(R.string.hzCount, freq));
                bandContainer.addView(bandLabel);


                LinearLayout seekLayout = new LinearLayout(this);
                seekLayout.setOrientation(LinearLayout.HORIZONTAL);
                seekLayout.setGravity(Gravity.CENTER_VERTICAL);

                final TextView lowerLabel = new RegularTextView(this);
                lowerLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                lowerLabel.setText(getString(R.string.dbCount, lowerRangeLabel));

                final TextView upperLabel = new RegularTextView(this);
                upperLabel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                upperLabel.setText(getString(R.string.dbCount, upperRangeLabel));

                LinearLayout.LayoutParams seekParams =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                seekParams.weight = 1;

                SeekBar seekBar = new SeekBar(this);
                // Added in band order, so bandBars.get(i) is always the slider for band i.
                bandBars.add(seekBar);
                seekBar.setLayoutParams(seekParams);
                // The slider is zero-based over the level range. With a range of -1500 to 1500,
                // the maximum is 3000, and a band level of 0 gives progress 1500.
                seekBar.setMax(upperEQRange - lowerEQRange);
                seekBar.setProgress(equalizer.getBandLevel(i) - lowerEQRange);
                // Copies the loop index into a final int so the anonymous listener can capture it.
                final int band = i;
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            final Equalizer equalizer = getEqualizer();
                            if (equalizer == null) {
                                Toast toast = Toast.makeText(
                                        EqualizerActivity.this,
                                        getString(R.string.audioEffectNotInitialized, getString(R.string.equalizer)),
                                        Toast.LENGTH_SHORT);
                                toast.show();
                            } else
                                try {
                                    // Reverses the zero-based mapping: progress 1500 plus the
                                    // lower bound -1500 sets the band to 0.
                                    equalizer.setBandLevel((short) band, (short) (lowerEQRange + progress));
                                    // Any manual band change moves the spinner to the manual
                                    // entry, if the list has one.
                                    String manual = getString(R.string.manual);
                                    if (presetNames.contains(manual))
                                        equalizerPreset.setSelection(presetNames.indexOf(manual));

                                    // Saves the whole current equalizer state into the manual row
                                    // and marks that row current, so populatePresets can find it
                                    // again through the -1 selected index.
                                    List<CustomEqualizer> customEqualizers = QueryBuilder.internalCreate(getDaoSession().customEqualizerDao)
                                            .where(CustomEqualizerDao.Properties.name.eq(manual))
                                            .build().list();
                                    if (!customEqualizers.isEmpty()) {
                                        CustomEqualizer customEqualizer = customEqualizers.get(0);
                                        prefs.setSelectedEqualizer(-1);
                                        customEqualizer.isCurrent = true;
                                        customEqualizer.value = equalizer.getProperties().toString();
                                        getDaoSession().insertOrReplace(customEqualizer);
                                    }
                                    // Offers saving the hand-tuned values as a named preset.
                                    saveButton.setVisibility(View.VISIBLE);
                                } catch (Exception e) {
                                    FirebaseCrash.log("Catched stuff:" +
                                            android.util.Log.getStackTraceString(e) +
                                            e.toString());
                                    e.toString();
                                    Toast.makeText(EqualizerActivity.this, getString(R.string.errorSettingEqualizerValues), Toast.LENGTH_SHORT).show();
                                }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                seekLayout.addView(lowerLabel);
                seekLayout.addView(seekBar);
                seekLayout.addView(upperLabel);
                bandContainer.addView(seekLayout);

            }

            // Runs after the band loop so the spinner is filled only once per build. Its listener
            // is attached afterwards.
            populatePresets(equalizer);

            // Applies the chosen preset to the equalizer, records it as the active choice, and
            // moves every band slider to the resulting levels.
            equalizerPreset.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    final Equalizer equalizer = getEqualizer();
                    if (equalizer == null) {
                        Toast toast = Toast.makeText(
                                EqualizerActivity.this,
                                getString(R.string.audioEffectNotInitialized, getString(R.string.equalizer)),
                                Toast.LENGTH_SHORT);
                        toast.show();
                    } else
                        try {
                            // Clears every current flag first, so at most the one row chosen below
                            // ends up flagged.
                            List<CustomEqualizer> customEqualizers = QueryBuilder.internalCreate(getDaoSession().customEqualizerDao)
                                    .where(CustomEqualizerDao.Properties.isCurrent.eq("true"))
                                    .build().list();
                            for (CustomEqualizer customEqualizer: customEqualizers) {
                                customEqualizer.isCurrent = false;
                                getDaoSession().insertOrReplace(customEqualizer);
                            }
                            // Set the equalizer preset according to the position.

                            saveButton.setVisibility(View.GONE);

                            // Positions below the built-in count are built-in presets and are
                            // saved by index. Any other position is looked up by name among the
                            // custom rows.
                            if (position < equalizer.getNumberOfPresets()) {
                                prefs.setSelectedEqualizer(position);
                                equalizer.usePreset((short) position);
                            } else {
                                String presetName = presetNames.get(position);

                                customEqualizers = QueryBuilder.internalCreate(getDaoSession().customEqualizerDao)
                                        .where(CustomEqualizerDao.Properties.name.eq(presetName))
                                        .build().list();
                                if (!customEqualizers.isEmpty()) {
                                    CustomEqualizer customEqualizer = customEqualizers.get(0);
                                    // A row whose value is null, like the seeded manual row, only
                                    // changes the flags and leaves the equalizer's levels as they
                                    // are.
                                    if (customEqualizer.value != null) {
                                        // The stored string is the output of
                                        // Equalizer.Settings.toString, which this constructor
                                        // parses back.
                                        Equalizer.Settings settings = new Equalizer.Settings(customEqualizer.value);
                                        equalizer.setProperties(settings);
                                    }
                                    prefs.setSelectedEqualizer(-1);
                                    customEqualizer.isCurrent = true;
                                    getDaoSession().insertOrReplace(customEqualizer);
                                }

                                // Selecting manual shows the save button again, after it was
                                // hidden a few lines up.
                                if (presetName.equals(getString(R.string.manual))) {
                                    saveButton.setVisibility(View.VISIBLE);
                                }
                            }

                            // Resyncs every slider from the equalizer's actual levels. setProgress
                            // here does not count as a user change, so the band listeners skip it.
                            for (int i = 0; i < equalizer.getNumberOfBands(); i++)
                                bandBars.get(i).setProgress(equalizer.getBandLevel((short) i) - lowerEQRange);

                            equalizer.getProperties().toString();
                        } catch (Exception e) {
                            FirebaseCrash.log("Catched stuff:" +
                                    android.util.Log.getStackTraceString(e) +
                                    e.toString());
                            e.printStackTrace();
                            e.toString();
                        }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    @Override
    protected final void showTrack(Track track) {
        setUpEffectControls();
    }

    @Override
    protected final void updateProgress(int progress) {}

    @Override
    public final MorphButton.MorphState getPlayState() {
        return morphState;
    }

    @Override
    public final void onPlayStateChanged(MorphButton.MorphState playState) {
        morphState = playState;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);
        initialized = false;
        // Must exist before buildEqualizerBands adds band bars.
        bandBars = new ArrayList<>();

        morphState = MorphButton.MorphState.START;

        // Seeds a manual row with no stored value when the table is empty, so the band listeners
        // and the manual checks have a row to find.
        if (getDaoSession().customEqualizerDao.count() < 1L) {
            CustomEqualizer customEqualizer = new CustomEqualizer();
            customEqualizer.name = getString(R.string.manual);
            customEqualizer.isCurrent = false;
            customEqualizer.value = null;
            getDaoSession().insertOrReplace(customEqualizer);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must be found before setTitle below, because the overridden setTitle writes into
        // titleView.
        titleView = (TextView) findViewById(R.id.toolbarTitle);

        setSupportActionBar(toolbar);

        setTitle(getString(R.string.equalizer));

        final android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        bandContainer = (LinearLayout) findViewById(R.id.equalizerSeekBarContainer);
        reverbContainer = (LinearLayout) findViewById(R.id.envrReverbContainer);

        equalizerSwitch = (SwitchCompat) findViewById(R.id.equalizerSwitch);
        reverbSwitch = (SwitchCompat) findViewById(R.id.envrReverbSwitch);
        // Only the reverb switch gets the medium typeface here.
        reverbSwitch.setTypeface(TypefaceCache.getTypeface(this, "medium"));

        bassBoostBar = (SeekBar) findViewById(R.id.bassBoostStrength);
        loudnessBar = (SeekBar) findViewById(R.id.loudnessEnhancerSeekBar);
        loudnessNotSupportedView = (TextView) findViewById(R.id.loudnessNotSupportedOnVersion);
        reverbPresetLabel = (TextView) findViewById(R.id.reverbPresetLabel);
        virtualizerBar = (SeekBar) findViewById(R.id.virtualizerStrength);

        equalizerPreset = (AppCompatSpinner) findViewById(R.id.equalizerPreset);
        reverbPreset = (AppCompatSpinner) findViewById(R.id.reverbPreset);
        saveButton = (ImageButton) findViewById(R.id.saveBtn);

        // Opens a dialog that saves the current equalizer settings as a named custom preset, or
        // overwrites an existing one with the same name.
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EqualizerActivity.this);
                builder.setTitle(getString(R.string.createPreset));

                // Inflated without a parent because the dialog sets it as its content view.
                View viewInflated = getLayoutInflater().inflate(R.layout.edittext, null, false);

                final EditText editText = (EditText) viewInflated.findViewById(R.id.editText);
                editText.setHint(getString(R.string.presetName));

                builder.setView(viewInflated);

                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

                // Saving makes the new or overwritten row the only current one, sets the selected
                // index to -1, and rebuilds the spinner so it selects that row.
                builder.setPositiveButton(getString(R.string.add), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        final Equalizer equalizer = getEqualizer();
                        if (equalizer == null) {
                            Toast toast = Toast.makeText(
                                    EqualizerActivity.this,
                                    getString(R.string.audioEffectNotInitialized, getString(R.string.equalizer)),
                                    Toast.LENGTH_SHORT);
                            toast.show();
                        } else {
                            // Clears the existing current flags so the row saved below is the only
                            // one flagged.
                            List<CustomEqualizer> customEqualizers = QueryBuilder.internalCreate(getDaoSession().customEqualizerDao)
                                    .where(CustomEqualizerDao.Properties.isCurrent.eq("true"))
                                    .build().list();
                            for (CustomEqualizer customEqualizer: customEqualizers) {
                                customEqualizer.isCurrent = false;
                                getDaoSession().insertOrReplace(customEqualizer);
                            }

                            String presetName = editText.getText().toString();
                            CustomEqualizer customEqualizer = new CustomEqualizer();
                            // Reusing the existing row with the same name makes insertOrReplace
                            // overwrite it rather than add a duplicate name.
                            if (QueryBuilder.internalCreate(getDaoSession().customEqualizerDao)
                                    .where(CustomEqualizerDao.Properties.name.eq(presetName))
                                    .count() > 0L) {
                                List<CustomEqualizer> sameNamePresets = QueryBuilder.internalCreate(getDaoSession().customEqualizerDao)
                                        .where(CustomEqualizerDao.Properties.name.eq(presetName))
                                        .build().list();
                                if (!sameNamePresets.isEmpty()) {
                                    customEqualizer = sameNamePresets.get(0);
                                }
                            }
                            customEqualizer.isCurrent = true;
                            // Stores the equalizer's settings string so that selecting this preset
                            // later can parse it back with Equalizer.Settings.
                            customEqualizer.value = equalizer.getProperties().toString();
                            customEqualizer.name = presetName;
                            getDaoSession().insertOrReplace(customEqualizer);
                            prefs.setSelectedEqualizer(-1);
                            // Because the selected index is now -1, populatePresets selects the
                            // row just marked current.
                            populatePresets(equalizer);
                            Toast.makeText(EqualizerActivity.this, getString(R.string.presetCreated), Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // The buttons only exist once the dialog is shown, so show() must come before any
                // getButton call.
                final AlertDialog dialog = builder.show();
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        String title = charSequence.toString();
                        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        // Empty text disables saving. A name that already exists relabels the
                        // button as overwrite. Any other name restores the add label.
                        if (title.isEmpty()) {
                            positive.setEnabled(false);
                        } else if (QueryBuilder.internalCreate(getDaoSession().customEqualizerDao)
                                .where(CustomEqualizerDao.Properties.name.eq(title))
                                .count() > 0L) {
                            positive.setEnabled(true);
                            positive.setText(getString(R.string.overwrite));
                        } else {
                            positive.setEnabled(true);
                            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setText(getString(R.string.add));
                        }

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });
                // The field starts empty, so saving stays disabled until the first character is
                // typed.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            }
        });

        reverbDecayHFRatioBar = (SeekBar) findViewById(R.id.envrReverbDecayHFRatio);
        reverbDecayTimeBar = (SeekBar) findViewById(R.id.envrReverbDecayTime);
        reverbDensityBar = (SeekBar) findViewById(R.id.envrReverbDensity);
        reverbDiffusionBar = (SeekBar) findViewById(R.id.envrReverbDiffusion);
        reverbReflectionsDelayBar = (SeekBar) findViewById(R.id.envrReverbReflectionsDelay);
        reverbReflectionsLevelBar = (SeekBar) findViewById(R.id.envrReverbReflectionsLevel);
        reverbDelayBar = (SeekBar) findViewById(R.id.envrReverbDelay);
        reverbLevelBar = (SeekBar) findViewById(R.id.envrReverbLevel);
        reverbRoomHFLevelBar = (SeekBar) findViewById(R.id.envrReverbRoomHFLevel);
        reverbRoomLevelBar = (SeekBar) findViewById(R.id.envrReverbRoomLevel);

        // Catches taps while the controls are covered, so they do not reach the controls
        // underneath.
        dimOverlay = findViewById(R.id.dimBg);
        dimOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dimOverlay.getVisibility() == View.VISIBLE)
                    Toast.makeText(EqualizerActivity.this, getString(R.string.enableEqualizerBeforeEditing), Toast.LENGTH_SHORT).show();
            }
        });

        // Set before the listener is attached, so restoring the saved state does not start or
        // release the effects.
        equalizerSwitch.setChecked(prefs.isEqualizerEnabled());
        equalizerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Enabling goes through setUpEffectControls, which builds the controls if still needed and
                // hides the overlay. Disabling only shows the overlay and leaves the controls as
                // they are.
                if (isChecked) {
                    prefs.setEqualizerEnabled(true);
                    // The service effects are set up first, then setUpEffectControls either builds
                    // the controls or only hides the overlay.
                    if (musicService != null && serviceBound)
                        musicService.initAudioEffects();
                    setUpEffectControls();
                    logSelectContent("equalizer_enabled", "equalizer_activity");
                } else {
                    prefs.setEqualizerEnabled(false);
                    if (musicService != null && serviceBound)
                        musicService.releaseAudioEffects();

                    // The overlay is shown even when the service is unbound and nothing was
                    // released.
                    dimOverlay.setVisibility(View.VISIBLE);
                    logSelectContent("equalizer_disabled", "equalizer_activity");
                }
            }
        });

        // As with the equalizer switch, the saved state is restored before the listener exists, so
        // initReverb does not run on startup.
        reverbSwitch.setChecked(prefs.isEnvrReverbEnabled());
        // Each toggle saves the flag and sets up the chosen reverb before swapping the visible
        // reverb controls.
        reverbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    prefs.setEnvrReverbEnabled(true);
                    initReverb();
                    updateReverbViews(true);
                    logSelectContent("envr_reverb_enabled", "equalizer_activity");
                } else {
                    prefs.setEnvrReverbEnabled(false);
                    initReverb();
                    updateReverbViews(false);
                    logSelectContent("envr_reverb_disabled", "equalizer_activity");
                }
            }
        });
    }

    /**
     * Shows a long toast explaining the environmental reverb parameter named by the clicked view's
     * tag. Tags use the same strings as the reverb bars.
     */
    public void onHelpClicked(View view) {
        // A missing or non-String tag becomes an empty string, which matches no case, so nothing
        // is shown.
        final String tag = view.getTag() instanceof String ? (String) view.getTag() : "";
        switch (tag) {
            case "envrReverbDecayHFRatio":
                Toast.makeText(this, "Sets the ratio of high frequency decay time (at 5 kHz) relative to the decay time at low frequencies.", Toast.LENGTH_LONG).show();
                break;
            case "envrReverbDecayTime":
                Toast.makeText(this, "Sets the time taken for the level of reverberation to decay by 60 dB.", Toast.LENGTH_LONG).show();
                break;
            case "envrReverbDensity":
                Toast.makeText(this, "Controls the modal density of the late reverberation decay.\n\nThe scale should approximately map linearly to the perceived change in reverberation. A lower density creates a hollow sound that is useful for simulating small reverberation spaces such as bathrooms.", Toast.LENGTH_LONG).show();
                break;
            case "envrReverbDiffusion":
                Toast.makeText(this, "Sets the echo density in the late reverberation decay.\n\nThe scale should approximately map linearly to the perceived change in reverberation.", Toast.LENGTH_LONG).show();
                break;
            case "envrReverbReflectionsDelay":
                Toast.makeText(this, "Sets the delay time for the early reflections.\n\nThis method sets the time between when the direct path is heard and when the first reflection is heard.", Toast.LENGTH_LONG).show();
                break;
            case "envrReverbReflectionsLevel":
                Toast.makeText(this, "Sets the volume level of the early reflections.\n\nThis level is combined with the overall room level.", Toast.LENGTH_LONG).show();
                break;
            case "envrReverbDelay":
                Toast.makeText(this, "Sets the time between the first reflection and the reverberation.", Toast.LENGTH_LONG).show();
                break;
            case "envrReverbLevel":
                Toast.makeText(this, "Sets the volume level of the late reverberation.\n\nThis level is combined with the overall room level.", Toast.LENGTH_LONG).show();
                break;
            case "envrReverbRoomHFLevel":
                Toast.makeText(this, "Sets the volume level at 5 kHz relative to the volume level at low frequencies of the overall reverb effect.\n\nThis controls a low-pass filter that will reduce the level of the high-frequency.", Toast.LENGTH_LONG).show();
                break;
            case "envrReverbRoomLevel":
                Toast.makeText(this, "Sets the master volume level of the environmental reverb effect.", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setTitle(final CharSequence title) {
        super.setTitle(null);
        titleView.setText(title);
    }
}
