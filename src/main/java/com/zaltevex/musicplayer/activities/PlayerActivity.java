/*
 * Shows the now-playing screen. It picks one of several player layouts from the saved style and
 * icon preferences, wires the transport, seek, repeat, shuffle and overflow controls to the
 * playback methods it inherits, and repaints itself for each track. showTrack loads the track art
 * through two Glide requests into one reused target. That target's setResource derives background,
 * text and accent colours from the art's palette and passes the accent to applyAccentColor, which
 * refreshes the repeat and shuffle icons. The play/pause button's tag holds the current
 * MorphState: onPlayStateChanged writes it, and getPlayState and the button's click handler read
 * it. onCreate must run first, because every other method uses the views, colours and icon
 * resources it assigns.
 */
package com.zaltevex.musicplayer.activities;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.ViewPropertyAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.dialogs.BlurredArtTask;
import com.zaltevex.musicplayer.dialogs.ColorUtils;
import com.zaltevex.musicplayer.dialogs.GradientCache;
import com.zaltevex.musicplayer.dialogs.PlaylistManager;
import com.zaltevex.musicplayer.dialogs.SdkUtils;
import com.zaltevex.musicplayer.dialogs.ThemeUtils;
import com.zaltevex.musicplayer.dialogs.AlarmHelper;
import com.zaltevex.musicplayer.glide.AlbumArt;
import com.zaltevex.musicplayer.glide.ArtworkKey;
import com.zaltevex.musicplayer.glide.PaletteBitmap;
import com.zaltevex.musicplayer.glide.PaletteBitmapTranscoder;
import com.zaltevex.musicplayer.models.Album;
import com.zaltevex.musicplayer.models.Artist;
import com.zaltevex.musicplayer.models.Track;
import com.zaltevex.musicplayer.playback.MusicService;
import com.zaltevex.musicplayer.views.CircularSeekBar;
import com.zaltevex.musicplayer.views.RepeatingClickListener;
import com.zaltevex.musicplayer.views.SwipeTouchListener;
import com.wnafee.vector.MorphButton;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class PlayerActivity extends BasePlaybackActivity {
    ImageButton backButton;
    AppCompatImageButton playPauseImageButton;
    /**
     * A layout is expected to hold only one of seekBar and circularSeekBar. Every method checks
     * seekBar for null and uses circularSeekBar when it is null.
     */
    AppCompatSeekBar seekBar;
    CircularSeekBar circularSeekBar;
    ImageButton skipNextButton;
    ImageButton skipPrevButton;
    ImageView blurView;
    /**
     * Player style read from preferences in onCreate. It is compared against the literals
     * "circularStyle", "appleMusicStyle" and "spotifyStyle" to choose the layout and icons, and to
     * decide how the art colours are applied.
     */
    String styleName;
    TextView trackNameView;
    TextView artistNameView;
    TextView currentTimeView;
    TextView endTimeView;
    /**
     * showTrack checks this for null before tinting it, so a layout without dashTextView still
     * works.
     */
    TextView dashView;
    private ImageView albumArtView;
    ImageButton repeatButton;
    ImageButton shuffleButton;
    Toolbar toolbar;
    View playerContentView;
    /**
     * These icon resources are chosen once in onCreate from the iOS-icons preference and the
     * player style. updateRepeatShuffleIcons and onPlayStateChanged only read them.
     */
    private int shuffleOffIconRes;
    private int shuffleOnIconRes;
    private int repeatOffIconRes;
    private int repeatOneIconRes;
    private int repeatAllIconRes;
    private int playIconRes;
    private int pauseIconRes;
    /**
     * Current accent. It starts as the theme's colorAccent, or the Apple Music accent in that
     * style, and applyAccentColor replaces it after each art palette. It is the "on" tint for the
     * repeat and shuffle icons.
     */
    int accentColor;
    /**
     * Tint for the "off" repeat and shuffle icons, and the input that chooses the pressed overlay.
     * It is white by default, black in the Apple Music style, and the background swatch's title
     * colour once art colours are applied.
     */
    int textColor;
    /**
     * Colour for the enabled state of the play/pause button's background tint list. It is fully
     * transparent white for iOS icons and for the Apple Music style, and 8% white otherwise.
     */
    int iconTint;
    private boolean iosStyle;
    private View viewContainer;

    /**
     * Binds a track to the screen; a null track leaves everything as it was. It syncs the
     * play/pause icon and starts the art load, whose result recolours the screen later. It then
     * sets the names, seek range and end time, restores the position, and passes the track to
     * skipIfExplicit last.
     */
    @Override
    protected final void showTrack(Track track) {
        if (track != null) {
            // A playing service maps to START, which onPlayStateChanged shows as the pause icon.
            onPlayStateChanged(isPlaying() ? MorphButton.MorphState.START : MorphButton.MorphState.END);
            // The target is built on the first track and reused for every later load. Each new
            // request therefore replaces the previous one on the same view, and onDestroy has a
            // single target to clear.
            if (this.albumArtTarget == null) {
                this.albumArtTarget = new ImageViewTarget<PaletteBitmap>(this.albumArtView) {
                    @Override
                    protected final void setResource(PaletteBitmap paletteBitmap) {
                        // The art can arrive after the activity is no longer usable. Such results
                        // are dropped without touching any view.
                        if (!PlayerActivity.this.isUnusable()) {
                            this.view.setImageBitmap(paletteBitmap.bitmap);
                            Palette palette = paletteBitmap.palette;
                            Palette.Swatch backgroundSwatch = palette.getSwatchForTarget(Target.DARK_VIBRANT);
                            // Background fallback order: dark vibrant, vibrant, dominant, dark
                            // muted, then muted, each tried only when the one before returned
                            // null. If the palette has none of them, a fixed swatch with
                            // population 24 is built, so the steps below always have a background
                            // swatch.
                            if (backgroundSwatch == null && (backgroundSwatch = palette.getSwatchForTarget(Target.VIBRANT)) == null && (backgroundSwatch = palette.getDominantSwatch()) == null && (backgroundSwatch = palette.getSwatchForTarget(Target.DARK_MUTED)) == null && (backgroundSwatch = palette.getSwatchForTarget(Target.MUTED)) == null) {
                                backgroundSwatch = new Palette.Swatch(Color.parseColor("#212121"), 24);
                            }
                            // Accent candidate is light vibrant, else light muted, else null. The
                            // accent choice below only uses it when its contrast against the
                            // background exceeds 3.
                            Palette.Swatch accentSwatch = palette.getSwatchForTarget(Target.LIGHT_VIBRANT);
                            if (accentSwatch == null && (accentSwatch = palette.getSwatchForTarget(Target.LIGHT_MUTED)) == null) {
                                accentSwatch = null;
                            }
                            // pickTextSwatch may give null; the contrast check below allows for
                            // that.
                            Palette.Swatch textSwatch = ColorUtils.pickTextSwatch(paletteBitmap.palette);
                            if (backgroundSwatch != null) {
                                // Every style except Apple Music gets a blurred copy of the art
                                // drawn into blurView by BlurredArtTask, with 0.2 as its float
                                // argument.
                                if (!PlayerActivity.this.styleName.equals("appleMusicStyle")) {
                                    new BlurredArtTask(PlayerActivity.this.blurView, PlayerActivity.this, 0.2f).execute(paletteBitmap);
                                }
                                // Background by style. Circular gets the opaque swatch colour.
                                // Other styles without iOS icons get it at 40% alpha, except Apple
                                // Music, which keeps its layout background. iOS icons outside the
                                // Apple Music and circular styles get a gradient from
                                // GradientCache plus a tinted toolbar.
                                if (PlayerActivity.this.styleName.equals("circularStyle")) {
                                    PlayerActivity.this.playerContentView.setBackgroundColor(backgroundSwatch.getRgb());
                                } else if (!PlayerActivity.this.prefs.isUseIOSIcons() || PlayerActivity.this.styleName.equals("appleMusicStyle")) {
                                    if (!PlayerActivity.this.styleName.equals("appleMusicStyle")) {
                                        PlayerActivity.this.playerContentView.setBackgroundColor(ColorUtils.withAlpha(backgroundSwatch.getRgb(), 0.4f));
                                    }
                                } else {
                                    // A dark background gets 30% black on the toolbar, any other
                                    // gets 32% white, so the toolbar stays apart from the gradient
                                    // behind it.
                                    PlayerActivity.this.toolbar.setBackgroundColor(ColorUtils.isDarkColor(backgroundSwatch.getRgb()) ? ColorUtils.withAlpha(Color.BLACK, 0.3f) : ColorUtils.withAlpha(Color.WHITE, 0.32f));
                                    PlayerActivity.this.playerContentView.setBackground(GradientCache.getGradient(backgroundSwatch.getRgb()));
                                }
                                // Apple Music keeps the fixed black text colours set in onCreate.
                                // Every other style takes its colours from the background swatch:
                                // the body colour for the title and times, and the title colour
                                // for the artist and all icon buttons.
                                if (!PlayerActivity.this.styleName.equals("appleMusicStyle")) {
                                    PlayerActivity.this.trackNameView.setTextColor(backgroundSwatch.getBodyTextColor());
                                    PlayerActivity.this.artistNameView.setTextColor(backgroundSwatch.getTitleTextColor());
                                    PlayerActivity.this.currentTimeView.setTextColor(backgroundSwatch.getBodyTextColor());
                                    PlayerActivity.this.endTimeView.setTextColor(backgroundSwatch.getBodyTextColor());
                                    if (PlayerActivity.this.dashView != null) {
                                        PlayerActivity.this.dashView.setTextColor(ColorUtils.withTextAlpha(backgroundSwatch.getTitleTextColor(), backgroundSwatch.getRgb()));
                                    }
                                    // MULTIPLY with the swatch colour turns a white icon pixel
                                    // into that colour. Fully transparent pixels stay transparent,
                                    // so only the icon shape is recoloured.
                                    PlayerActivity.this.skipNextButton.setColorFilter(backgroundSwatch.getTitleTextColor(), PorterDuff.Mode.MULTIPLY);
                                    PlayerActivity.this.skipPrevButton.setColorFilter(backgroundSwatch.getTitleTextColor(), PorterDuff.Mode.MULTIPLY);
                                    PlayerActivity.this.repeatButton.setColorFilter(backgroundSwatch.getTitleTextColor(), PorterDuff.Mode.MULTIPLY);
                                    PlayerActivity.this.shuffleButton.setColorFilter(backgroundSwatch.getTitleTextColor(), PorterDuff.Mode.MULTIPLY);
                                    PlayerActivity.this.backButton.setColorFilter(backgroundSwatch.getTitleTextColor(), PorterDuff.Mode.MULTIPLY);
                                    PlayerActivity.this.nowPlayingListButton.setColorFilter(backgroundSwatch.getTitleTextColor(), PorterDuff.Mode.MULTIPLY);
                                    PlayerActivity.this.moreButton.setColorFilter(backgroundSwatch.getTitleTextColor(), PorterDuff.Mode.MULTIPLY);
                                    PlayerActivity.this.playPauseImageButton.setColorFilter(backgroundSwatch.getTitleTextColor(), PorterDuff.Mode.MULTIPLY);
                                    // textColor is stored before applyAccentColor runs, because
                                    // that method reads it for the off-state icons and the pressed
                                    // overlay.
                                    PlayerActivity.this.textColor = backgroundSwatch.getTitleTextColor();
                                    // The accent is chosen by contrast ratio against the
                                    // background. The text swatch wins if its ratio exceeds 3;
                                    // next comes the accent swatch, if present and above 3;
                                    // otherwise a fixed colour. Example: a text swatch at 2.5 and
                                    // an accent swatch at 4.1 give the accent swatch.
                                    if (textSwatch != null && android.support.v4.graphics.ColorUtils.calculateContrast(textSwatch.getRgb(), backgroundSwatch.getRgb()) > 3.0d) {
                                        PlayerActivity.this.applyAccentColor(textSwatch.getRgb());
                                    } else if (accentSwatch == null || android.support.v4.graphics.ColorUtils.calculateContrast(accentSwatch.getRgb(), backgroundSwatch.getRgb()) <= 3.0d) {
                                        // A dark background gets opaque white as accent. Any
                                        // other background gets black at 54% alpha.
                                        if (ColorUtils.isDarkColor(backgroundSwatch.getRgb())) {
                                            PlayerActivity.this.applyAccentColor(Color.WHITE);
                                        } else {
                                            PlayerActivity.this.applyAccentColor(ColorUtils.withAlpha(Color.BLACK, 0.54f));
                                        }
                                    } else {
                                        PlayerActivity.this.applyAccentColor(accentSwatch.getRgb());
                                    }
                                }
                            }
                        }
                    }
                };
            }
            // With the "autoDownloadAlbumArt" preference off (it defaults to true), the fixed key
            // "NULL_DONT_LOAD" is used. Otherwise the key is artist and title joined by a fixed
            // separator, so the same pair always yields the same key.
            String artKey;
            if (!this.prefs.preferences.getBoolean("autoDownloadAlbumArt", true)) {
                artKey = "NULL_DONT_LOAD";
            } else {
                artKey = track.artist + "<s3parat0r>" + track.title;
            }
            // The album art request is the thumbnail, shown until the trackArt request for the key
            // finishes. Both deliver PaletteBitmaps to the same target, so each result recolours
            // the screen, and the fade animator runs when a result is shown.
            this.trackArtRequest.thumbnail(this.albumArtRequest.load(AlarmHelper.getAlbumArt(track))).load(new ArtworkKey("trackArt", artKey)).animate(this.animationListener).into(this.albumArtTarget);
            this.trackNameView.setText(track.title);
            this.artistNameView.setText(track.artist);
            // The maximum is the duration cast to int, in milliseconds like the progress, so one
            // seek unit is one millisecond of the track.
            if (this.seekBar != null) {
                this.seekBar.setMax((int) track.duration);
                this.seekBar.setProgress(getProgress());
            } else {
                this.circularSeekBar.setMax((int) track.duration);
                this.circularSeekBar.setProgress(getProgress());
            }
            // Shows whole minutes, then the leftover seconds. Example: 245000 ms gives 4 minutes
            // and 245 − 240 = 5 seconds, shown as "04:05". Past 99 minutes the minute field just
            // widens, as in "100:00".
            this.endTimeView.setText(String.format(Locale.US, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(track.duration), TimeUnit.MILLISECONDS.toSeconds(track.duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(track.duration))));
            // A value of −1 is treated as no current position. Then, if the repeat mode is 1 and a
            // saved position above 0 exists, that position is shown; otherwise the progress set
            // above stays.
            int currentPosition = getCurrentPosition();
            if (currentPosition != -1) {
                updateProgress(currentPosition);
            } else if (getRepeatMode() == 1 && getSavedPosition() > 0) {
                updateProgress(getSavedPosition());
            }
            // Called last, after every view for this track has been set.
            skipIfExplicit(track);
        }
    }

    /**
     * START shows the pause icon and END shows the play icon. The state is kept in the button's
     * tag, which getPlayState returns and the play/pause click handler tests.
     */
    @Override
    public final void onPlayStateChanged(MorphButton.MorphState state) {
        if (state == MorphButton.MorphState.START) {
            this.playPauseImageButton.setImageResource(this.pauseIconRes);
            this.playPauseImageButton.setTag(MorphButton.MorphState.START);
            return;
        } else {
            this.playPauseImageButton.setImageResource(this.playIconRes);
            this.playPauseImageButton.setTag(MorphButton.MorphState.END);
            return;
        }
    }

    @Override
    protected final void updateProgress(int progress) {
        // Uses the same minutes:seconds format as the end time, so 61500 ms gives "01:01". The
        // active seek bar is then moved to match.
        this.currentTimeView.setText(String.format(Locale.US, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(progress), TimeUnit.MILLISECONDS.toSeconds(progress) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress))));
        setSeekPosition(progress);
    }

    /**
     * Returns the state last stored in the tag. onCreate seeds it with START, so it is not null
     * before the first showTrack.
     */
    @Override
    public final MorphButton.MorphState getPlayState() {
        return (MorphButton.MorphState) this.playPauseImageButton.getTag();
    }

    /**
     * Moves whichever seek bar the layout has. For the standard SeekBar, a setProgress from code
     * reports fromUser false, so its listener does not seek again.
     */
    private void setSeekPosition(int position) {
        if (this.seekBar != null) {
            this.seekBar.setProgress(position);
        } else {
            this.circularSeekBar.setProgress(position);
        }
    }

    /**
     * The Apple Music style switches to the light theme; every other style keeps the inherited
     * theme.
     */
    @Override
    protected final int getThemeRes() {
        if (this.prefs.getPlayerStyle().equals("appleMusicStyle")) {
            return R.style.AppLightTheme;
        }
        return super.getThemeRes();
    }

    /**
     * Reads the stored modes and picks an icon and tint for each. Shuffle 1 is on. Repeat 1 shows
     * the repeat-all icon, 2 the repeat-one icon, and any other value the off icon. On states get
     * onColor and off states get offColor.
     */
    private void updateRepeatShuffleIcons(int onColor, int offColor) {
        int shuffleMode = this.prefs.getShuffleState();
        int repeatMode = this.prefs.getRepeatState();
        if (shuffleMode == 1) {
            this.shuffleButton.setImageResource(this.shuffleOnIconRes);
            this.shuffleButton.setColorFilter(onColor, PorterDuff.Mode.MULTIPLY);
        } else {
            this.shuffleButton.setImageResource(this.shuffleOffIconRes);
            this.shuffleButton.setColorFilter(offColor, PorterDuff.Mode.MULTIPLY);
        }
        if (repeatMode == 1) {
            this.repeatButton.setImageResource(this.repeatAllIconRes);
            this.repeatButton.setColorFilter(onColor, PorterDuff.Mode.MULTIPLY);
        } else if (repeatMode == 2) {
            this.repeatButton.setImageResource(this.repeatOneIconRes);
            this.repeatButton.setColorFilter(onColor, PorterDuff.Mode.MULTIPLY);
        } else {
            this.repeatButton.setImageResource(this.repeatOffIconRes);
            this.repeatButton.setColorFilter(offColor, PorterDuff.Mode.MULTIPLY);
        }
    }

    // Tints the seek bar, the repeat/shuffle icons and the play/pause button background with the given accent.
    private void applyAccentColor(int color) {
        // Stored first because updateRepeatShuffleIcons below receives this field.
        this.accentColor = color;
        // Tint lists are skipped where SdkUtils reports no support, and in the Apple Music style,
        // which keeps its layout colours.
        if (SdkUtils.supportsTintList() && !this.styleName.equals("appleMusicStyle")) {
            if (this.seekBar != null) {
                this.seekBar.setProgressTintList(ColorStateList.valueOf(color));
                this.seekBar.setThumbTintList(ColorStateList.valueOf(color));
            } else {
                this.circularSeekBar.setCircleProgressColor(color);
                this.circularSeekBar.setPointerColor(color);
            }
        }
        updateRepeatShuffleIcons(this.accentColor, this.textColor);
        // A ColorStateList uses the first entry whose states match. A pressed or focused button
        // gets the overlay, and an enabled button that is neither gets iconTint.
        int[][] states = {{android.R.attr.state_pressed}, {android.R.attr.state_focused}, {android.R.attr.state_enabled}};
        // The pressed overlay is 40% white, or 20% black when the text colour is dark, so it
        // stays visible on the background.
        int pressedColor = ColorUtils.withAlpha(Color.WHITE, 0.4f);
        if (ColorUtils.isDarkColor(textColor)) {
            pressedColor = ColorUtils.withAlpha(Color.BLACK, 0.2f);
        }
        int[] colors = {pressedColor, pressedColor, this.iconTint};
        playPauseImageButton.setSupportBackgroundTintList(new ColorStateList(states, colors));
    }

    PopupMenu moreMenu;

    private ImageViewTarget<PaletteBitmap> albumArtTarget;
    private BitmapRequestBuilder<ArtworkKey, PaletteBitmap> trackArtRequest;
    private BitmapRequestBuilder<AlbumArt, PaletteBitmap> albumArtRequest;
    private ViewPropertyAnimation.Animator animationListener;
    ImageButton moreButton;
    ImageButton nowPlayingListButton;

    @Override
    public void onBackPressed() {
        // isTaskRoot is true when nothing else of the app lies beneath this activity in its task.
        if (isTaskRoot()) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            // When this activity is alone in its task, going back opens MainActivity instead of
            // leaving the app.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mainIntent);
        }
        // Runs in both cases, so this activity still closes after MainActivity has been started.
        super.onBackPressed();
    }

    /**
     * Builds the screen in a fixed order: window flag and layout by style, then default colours
     * and icon resources, then the Glide requests, then view lookups and listeners. Icons and
     * colours must be set before the first updateRepeatShuffleIcons call, and each view found
     * before a listener is attached to it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (SdkUtils.supportsTranslucentStatus()) {
            // The translucent status bar must be set along with the
            // status_bar spacer sizing below.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        this.iosStyle = this.prefs.isUseIOSIcons();
        this.styleName = this.prefs.getPlayerStyle();
        // Landscape always uses the default layout, whatever the chosen style. Style names that
        // match no branch fall back to it as well.
        if (getResources().getBoolean(R.bool.isLandScape)) {
            setContentView(R.layout.activity_player);
        } else if (this.styleName.equals("circularStyle")) {
            setContentView(R.layout.activity_player_circular);
        } else if (this.styleName.equals("appleMusicStyle")) {
            setContentView(R.layout.activity_player_apple_music);
        } else if (this.styleName.equals("spotifyStyle")) {
            setContentView(R.layout.activity_player_spotify);
        } else {
            setContentView(R.layout.activity_player);
        }
        // Defaults until art colours arrive: the theme accent and white text.
        this.accentColor = ThemeUtils.getThemeColor(this, R.attr.colorAccent);
        this.textColor = Color.WHITE;
        if (this.iosStyle) {
            this.playIconRes = R.drawable.ic_ios_play_button;
            this.pauseIconRes = R.drawable.ic_ios_pause;
            this.shuffleOffIconRes = R.drawable.ic_ios_shuffle;
            this.shuffleOnIconRes = R.drawable.ic_ios_shuffle;
            this.repeatOffIconRes = R.drawable.ic_ios_repeat;
            this.repeatOneIconRes = R.drawable.ic_ios_repeat;
            this.repeatAllIconRes = R.drawable.ic_ios_repeat_all;
            this.iconTint = ColorUtils.withAlpha(Color.WHITE, 0.0f);
        } else {
            this.playIconRes = R.drawable.ic_play_circle_fill_56dp;
            this.pauseIconRes = R.drawable.ic_pause_circle_fill_56dp;
            this.shuffleOffIconRes = R.drawable.ic_shuffle_disabled_white_24dp;
            this.shuffleOnIconRes = R.drawable.ic_shuffle_white_24dp;
            this.repeatOffIconRes = R.drawable.ic_repeat_24dp;
            this.repeatOneIconRes = R.drawable.ic_repeat_one;
            this.repeatAllIconRes = R.drawable.ic_repeat_all;
            this.iconTint = ColorUtils.withAlpha(Color.WHITE, 0.08f);
        }
        // The Apple Music settings override the iOS block above. Without iOS icons it still takes
        // the iOS shuffle and repeat icons, with black play/pause icons. In both cases it gets a
        // transparent icon tint, black text and its own accent colour.
        if (this.styleName.equals("appleMusicStyle")) {
            if (!this.iosStyle) {
                this.playIconRes = R.drawable.ic_play_arrow_black_48dp;
                this.pauseIconRes = R.drawable.ic_pause_black_48dp;
                this.shuffleOffIconRes = R.drawable.ic_ios_shuffle;
                this.shuffleOnIconRes = R.drawable.ic_ios_shuffle;
                this.repeatOffIconRes = R.drawable.ic_ios_repeat;
                this.repeatOneIconRes = R.drawable.ic_ios_repeat;
                this.repeatAllIconRes = R.drawable.ic_ios_repeat_all;
            }
            this.iconTint = ColorUtils.withAlpha(Color.WHITE, 0.0f);
            this.textColor = Color.BLACK;
            this.accentColor = ContextCompat.getColor(this, R.color.colorAppleMusicAccent);
        }
        // Two request builders, made once and reused for every track: one keyed by ArtworkKey for
        // track art, one by AlbumArt. Both decode to a bitmap, transcode it into a PaletteBitmap
        // carrying its palette, and cache the source data on disk.
        this.trackArtRequest = Glide.with(this).from(ArtworkKey.class).asBitmap().transcode(new PaletteBitmapTranscoder(this, false), PaletteBitmap.class).dontAnimate().diskCacheStrategy(DiskCacheStrategy.SOURCE);
        this.albumArtRequest = Glide.with(this).from(AlbumArt.class).asBitmap().transcode(new PaletteBitmapTranscoder(this, false), PaletteBitmap.class).dontAnimate().fitCenter().centerCrop().diskCacheStrategy(DiskCacheStrategy.SOURCE);
        // Fade used by showTrack's requests: alpha goes from 0 to 1 over the platform's long
        // animation time on a fast-out-slow-in curve.
        this.animationListener = new ViewPropertyAnimation.Animator() {
            @Override
            public final void animate(View view) {
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(view, "alpha", 0.0f, 1.0f);
                fadeIn.setDuration(PlayerActivity.this.getResources().getInteger(android.R.integer.config_longAnimTime));
                fadeIn.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                fadeIn.start();
            }
        };
        this.toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        // The toolbar shows no title; the track and artist views carry the names.
        setTitle(null);
        View statusBarSpacer = findViewById(R.id.status_bar);
        if (SdkUtils.supportsTranslucentStatus()) {
            ViewGroup.LayoutParams layoutParams = statusBarSpacer.getLayoutParams();
            // The spacer takes the platform dimension "status_bar_height" when the lookup finds it
            // (identifier above 0), and a fixed 24 pixels otherwise.
            int identifier = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (identifier > 0) {
                layoutParams.height = getResources().getDimensionPixelSize(identifier);
            } else {
                layoutParams.height = 24;
            }
        } else {
            // Without a translucent status bar the spacer takes no room.
            statusBarSpacer.setVisibility(View.GONE);
        }
        this.trackNameView = (TextView) findViewById(R.id.trackName);
        this.artistNameView = (TextView) findViewById(R.id.artistName);
        this.currentTimeView = (TextView) findViewById(R.id.currentTime);
        this.dashView = (TextView) findViewById(R.id.dashTextView);
        this.endTimeView = (TextView) findViewById(R.id.endTime);
        this.albumArtView = (ImageView) findViewById(R.id.albumArt);
        this.playPauseImageButton = (AppCompatImageButton) findViewById(R.id.playPauseBtn);
        // Only the tag is set here, so getPlayState has a value before any track is shown. The
        // icon follows on the first onPlayStateChanged call.
        this.playPauseImageButton.setTag(MorphButton.MorphState.START);
        this.seekBar = (AppCompatSeekBar) findViewById(R.id.seekBar);
        this.circularSeekBar = (CircularSeekBar) findViewById(R.id.circularSeekBar);
        this.skipNextButton = (ImageButton) findViewById(R.id.skipNextBtn);
        this.skipPrevButton = (ImageButton) findViewById(R.id.skipPrevBtn);
        this.repeatButton = (ImageButton) findViewById(R.id.repeatBtn);
        this.shuffleButton = (ImageButton) findViewById(R.id.shuffleBtn);
        this.viewContainer = findViewById(R.id.viewContainer);
        // The first paint uses the default colours; applyAccentColor repaints the icons when art
        // colours arrive.
        updateRepeatShuffleIcons(this.accentColor, this.textColor);
        this.shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Toggles shuffle between 0 and 1 in preferences, confirms with a toast, and
                // repaints the icons in the current colours. Any stored value other than 0 is
                // turned into 0.
                if (PlayerActivity.this.prefs.getShuffleState() == 0) {
                    PlayerActivity.this.prefs.setShuffleState(1);
                    Toast.makeText(PlayerActivity.this, PlayerActivity.this.getString(R.string.shuffleOn), Toast.LENGTH_SHORT).show();
                } else {
                    PlayerActivity.this.prefs.setShuffleState(0);
                    Toast.makeText(PlayerActivity.this, PlayerActivity.this.getString(R.string.shuffleOff), Toast.LENGTH_SHORT).show();
                }
                PlayerActivity.this.updateRepeatShuffleIcons(PlayerActivity.this.accentColor, PlayerActivity.this.textColor);
            }
        });
        this.repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Cycles repeat 1 → 2 → 0 → 1, which the icons show as all, one and off. Any value
                // other than 1 or 2 goes to 1.
                int repeatMode = PlayerActivity.this.prefs.getRepeatState();
                if (repeatMode == 1) {
                    PlayerActivity.this.prefs.setRepeatState(2);
                    Toast.makeText(PlayerActivity.this, PlayerActivity.this.getString(R.string.repeatOnce), Toast.LENGTH_SHORT).show();
                } else if (repeatMode == 2) {
                    PlayerActivity.this.prefs.setRepeatState(0);
                    Toast.makeText(PlayerActivity.this, PlayerActivity.this.getString(R.string.repeatOff), Toast.LENGTH_SHORT).show();
                } else {
                    PlayerActivity.this.prefs.setRepeatState(1);
                    Toast.makeText(PlayerActivity.this, PlayerActivity.this.getString(R.string.repeatAll), Toast.LENGTH_SHORT).show();
                }
                PlayerActivity.this.updateRepeatShuffleIcons(PlayerActivity.this.accentColor, PlayerActivity.this.textColor);
            }
        });
        this.blurView = (ImageView) findViewById(R.id.blurView);
        this.playerContentView = findViewById(R.id.playerContentView);
        this.backButton = (ImageButton) findViewById(R.id.backBtn);
        this.nowPlayingListButton = (ImageButton) findViewById(R.id.nowPlayingListBtn);
        this.nowPlayingListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent intent = new Intent(PlayerActivity.this, NowPlayingActivity.class);
                // The extra is a fresh copy of the service playlist when the service is bound, or
                // an empty list otherwise, so the queue screen always receives a list.
                intent.putExtra("nowPlayingTracks", new ArrayList(PlayerActivity.this.musicService != null && PlayerActivity.this.serviceBound ? PlayerActivity.this.musicService.playlist : new ArrayList()));
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PlayerActivity.this.startActivity(intent);
                PlayerActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PlayerActivity.this.onBackPressed();
            }
        });
        this.moreButton = (ImageButton) findViewById(R.id.moreBtn);
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // A new popup is built on each tap. The field holds it only while it is shown, so
                // onDestroy can dismiss one left open.
                PlayerActivity.this.moreMenu = new PopupMenu(PlayerActivity.this, view);
                PlayerActivity.this.moreMenu.getMenuInflater().inflate(R.menu.menu_more_player, PlayerActivity.this.moreMenu.getMenu());
                PlayerActivity.this.moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public final boolean onMenuItemClick(MenuItem menuItem) {
                        Artist artist;
                        Album album;
                        int itemId = menuItem.getItemId();
                        // Read once per selection. The edit, album, artist and share actions show
                        // couldNotFetchTrack when it is null.
                        Track currentTrack = PlayerActivity.this.getCurrentTrack();
                        Intent intent;
                        switch (itemId) {
                            case R.id.actionAddToPlaylist:
                                PlaylistManager.showAddToPlaylistMenu(PlayerActivity.this, new Track[]{currentTrack}, PlayerActivity.this.moreButton);
                                break;
                            case R.id.actionEditTrackInfo:
                                if (currentTrack != null) {
                                    PlayerActivity.this.editTrackInfo(currentTrack);
                                    break;
                                }
                                Toast.makeText(PlayerActivity.this, PlayerActivity.this.getString(R.string.couldNotFetchTrack), Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.actionEqualizer:
                                intent = new Intent(PlayerActivity.this, EqualizerActivity.class);
                                PlayerActivity.this.startActivity(intent);
                                PlayerActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                break;
                            case R.id.actionGoToAlbum:
                                if (currentTrack != null) {
                                    String albumName = currentTrack.albumName;
                                    // Looks up the album by exact name through a bound argument
                                    // and reads only the first row. Two albums with the same name
                                    // resolve to whichever row the provider returns first.
                                    Cursor cursor = PlayerActivity.this.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{"_id", "album", "artist", "album_art", "maxyear", "numsongs"}, new StringBuilder("album").append("=?").toString(), new String[]{String.valueOf(albumName)}, null);
                                    album = null;
                                    if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
                                        int albumColumn = cursor.getColumnIndex("album");
                                        int idColumn = cursor.getColumnIndex("_id");
                                        int artistColumn = cursor.getColumnIndex("artist");
                                        int albumArtColumn = cursor.getColumnIndex("album_art");
                                        int songCountColumn = cursor.getColumnIndex("numsongs");
                                        int yearColumn = cursor.getColumnIndex("maxyear");
                                        long id = cursor.getLong(idColumn);
                                        String name = cursor.getString(albumColumn);
                                        String artistName = cursor.getString(artistColumn);
                                        String year = cursor.getString(yearColumn);
                                        String albumArtUri = "file://" + cursor.getString(albumArtColumn);
                                        int songCount = cursor.getInt(songCountColumn);
                                        // A blank or whitespace-only name is displayed as the
                                        // unknownAlbum string.
                                        String displayName = name.trim().isEmpty() ? PlayerActivity.this.getString(R.string.unknownAlbum) : name;
                                        album = new Album(id, albumArtUri, artistName, displayName, songCount, year);
                                    }
                                    // The cursor is closed on every path before the result is
                                    // acted on.
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    // A null album means the query matched no row.
                                    if (album == null) {
                                        Toast.makeText(PlayerActivity.this, PlayerActivity.this.getString(R.string.albumEmpty), Toast.LENGTH_SHORT).show();
                                        break;
                                    } else {
                                        PlayerActivity.this.onAlbumSelected(album);
                                        break;
                                    }
                                }
                                Toast.makeText(PlayerActivity.this, PlayerActivity.this.getString(R.string.couldNotFetchTrack), Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.actionGoToArtist:
                                if (currentTrack != null) {
                                    String artistName = currentTrack.artist;
                                    // Same pattern for the artist: exact name match against the
                                    // artists table, first row only.
                                    Cursor cursor = PlayerActivity.this.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, new String[]{"_id", "artist", "number_of_tracks", "number_of_albums"}, new StringBuilder("artist").append("=?").toString(), new String[]{String.valueOf(artistName)}, null);
                                    if (cursor == null || cursor.isClosed() || !cursor.moveToFirst()) {
                                        artist = null;
                                    } else {
                                        int idColumn = cursor.getColumnIndex("_id");
                                        int artistColumn = cursor.getColumnIndex("artist");
                                        int albumCountColumn = cursor.getColumnIndex("number_of_albums");
                                        int trackCountColumn = cursor.getColumnIndex("number_of_tracks");
                                        long id = cursor.getLong(idColumn);
                                        String name = cursor.getString(artistColumn);
                                        int albumCount = cursor.getInt(albumCountColumn);
                                        int trackCount = cursor.getInt(trackCountColumn);
                                        // The artist URI is built from the raw name; only the
                                        // display name falls back to unknownArtist when blank.
                                        String artistUri = "artist://" + name;
                                        String displayName = name.trim().isEmpty() ? PlayerActivity.this.getString(R.string.unknownArtist) : name;
                                        artist = new Artist(id, artistUri, displayName, albumCount, trackCount);
                                    }
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                    if (artist == null) {
                                        Toast.makeText(PlayerActivity.this, PlayerActivity.this.getString(R.string.artistEmpty), Toast.LENGTH_SHORT).show();
                                        break;
                                    } else {
                                        PlayerActivity.this.onArtistSelected(artist);
                                        break;
                                    }
                                }
                                Toast.makeText(PlayerActivity.this, PlayerActivity.this.getString(R.string.couldNotFetchTrack), Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.actionSearch:
                                intent = new Intent(PlayerActivity.this, SearchActivity.class);
                                PlayerActivity.this.startActivity(intent);
                                PlayerActivity.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                                break;
                            case R.id.actionShare:
                                if (currentTrack != null) {
                                    AlarmHelper.shareTracks(PlayerActivity.this, PlayerActivity.this.getString(R.string.shareTrack, currentTrack.title), new Track[]{currentTrack});
                                    break;
                                }
                                Toast.makeText(PlayerActivity.this, PlayerActivity.this.getString(R.string.couldNotFetchTrack), Toast.LENGTH_SHORT).show();
                                break;
                            case R.id.actionSleepTimer:
                                PlayerActivity.this.showSleepTimer();
                                break;
                        }
                        return false;
                    }
                });
                PlayerActivity.this.moreMenu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                    @Override
                    public final void onDismiss(PopupMenu menu) {
                        // Cleared on dismiss, so onDestroy only dismisses a popup that is still
                        // open.
                        PlayerActivity.this.moreMenu = null;
                    }
                });
                PlayerActivity.this.moreMenu.show();
            }
        });
        if (this.seekBar != null) {
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only drags by the user seek; position updates made from code are ignored
                    // here.
                    if (fromUser) {
                        PlayerActivity.this.seekTo(progress);
                    }
                }

                @Override
                public final void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public final void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
        } else {
            this.circularSeekBar.setOnSeekBarChangeListener(new CircularSeekBar.OnSeekBarChangeListener() {
                @Override
                public final void onProgressChanged(int progress, boolean fromUser) {
                    if (fromUser) {
                        PlayerActivity.this.seekTo(progress);
                    }
                }
            });
        }
        this.skipNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PlayerActivity.this.skipNext();
            }
        });
        this.skipPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Within the first 10000 ms a tap goes to the previous track; later it restarts
                // this one. Example: at 12000 ms a tap seeks to 0, and a second tap then skips
                // back.
                if (PlayerActivity.this.getCurrentPosition() <= 10000) {
                    PlayerActivity.this.skipPrevious();
                } else {
                    PlayerActivity.this.seekTo(0);
                }
            }
        });
        this.playPauseImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // END is the paused state, so a tap plays; any other state pauses.
                if (PlayerActivity.this.getPlayState().equals(MorphButton.MorphState.END)) {
                    PlayerActivity.this.play();
                } else {
                    PlayerActivity.this.pause();
                }
            }
        });
        // Steps forward 3000 ms on each call from the RepeatingClickListener, built with the
        // system long-press timeout. duration stays 0 unless the service is bound, playing and in
        // one of the listed states, so otherwise no step happens. Example: progress 240000 with
        // duration 245000 seeks to 243000; at 243000 the target 246000 exceeds the duration, so
        // nothing happens.
        this.skipNextButton.setOnTouchListener(new RepeatingClickListener(ViewConfiguration.getLongPressTimeout(), new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                int duration = 0;
                int progress = PlayerActivity.this.getProgress() + 3000;
                if (PlayerActivity.this.musicService != null && PlayerActivity.this.serviceBound && PlayerActivity.this.musicService.isPlaying()) {
                    MusicService service = PlayerActivity.this.musicService;
                    // The media duration is only read in these player states
                    if (service.playerState == 4 || service.playerState == 5 || service.playerState == 6 || service.playerState == 7 || service.playerState == 8) {
                        duration = service.mediaPlayer.getDuration();
                    }
                }
                if (progress <= duration) {
                    progress = PlayerActivity.this.getProgress() + 3000;
                    PlayerActivity.this.seekTo(progress);
                    // Moves the bar at once to the new position.
                    PlayerActivity.this.setSeekPosition(progress);
                }
            }
        }));
        this.skipPrevButton.setOnTouchListener(new RepeatingClickListener(ViewConfiguration.getLongPressTimeout(), new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Steps back 3000 ms only while the result stays above 0. At 2500 ms nothing
                // happens; at 5000 ms it seeks to 2000.
                if (PlayerActivity.this.getProgress() - 3000 > 0) {
                    int progress = PlayerActivity.this.getProgress() - 3000;
                    PlayerActivity.this.seekTo(progress);
                    PlayerActivity.this.setSeekPosition(progress);
                }
            }
        }));
        // The container is optional. Swipes reuse the button clicks, so a right swipe follows the
        // same 10-second previous-track rule.
        if (this.viewContainer != null) {
            this.viewContainer.setOnTouchListener(new SwipeTouchListener(this) {
                @Override
                public final void onSwipeLeft() {
                    PlayerActivity.this.skipNextButton.performClick();
                }

                @Override
                public final void onSwipeRight() {
                    PlayerActivity.this.skipPrevButton.performClick();
                }
            });
        }
        // iOS icons replace the layout's transport and menu drawables. The Apple Music style keeps
        // its own back and queue icons.
        if (this.iosStyle) {
            this.skipNextButton.setImageResource(R.drawable.ic_ios_fast_forward);
            this.shuffleButton.setImageResource(R.drawable.ic_ios_shuffle);
            this.skipPrevButton.setImageResource(R.drawable.ic_ios_rewind_button_arrows);
            this.repeatButton.setImageResource(R.drawable.ic_ios_repeat);
            this.moreButton.setImageResource(R.drawable.ic_ios_more);
            if (!this.styleName.equals("appleMusicStyle")) {
                this.backButton.setImageResource(R.drawable.ic_ios_close);
                this.nowPlayingListButton.setImageResource(R.drawable.ic_ios_queue);
            }
        }
        if (this.styleName.equals("appleMusicStyle")) {
            // Apple Music text colours: 87% black for the title, 54% black for the artist and
            // times. showTrack leaves these alone in this style.
            this.seekBar.setPadding(0, 0, 0, 0);
            this.trackNameView.setTextColor(ColorUtils.withAlpha(Color.BLACK, 0.87f));
            int secondaryTextColor = ColorUtils.withAlpha(Color.BLACK, 0.54f);
            this.artistNameView.setTextColor(secondaryTextColor);
            this.currentTimeView.setTextColor(secondaryTextColor);
            this.endTimeView.setTextColor(secondaryTextColor);
            // shareBtn is looked up only in this style. It shares the current track, or toasts
            // couldNotFetchTrack when there is none.
            findViewById(R.id.shareBtn).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    Track currentTrack = PlayerActivity.this.getCurrentTrack();
                    if (currentTrack != null) {
                        AlarmHelper.shareTracks(PlayerActivity.this, PlayerActivity.this.getString(R.string.shareTrack, currentTrack.title), new Track[]{currentTrack});
                    } else {
                        Toast.makeText(PlayerActivity.this, PlayerActivity.this.getString(R.string.couldNotFetchTrack), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
        logSelectContent("song_viewed", "player_activity");
    }

    @Override
    protected void onDestroy() {
        // Clearing the target cancels any pending art load, so no result reaches this activity's
        // views after destruction.
        if (this.albumArtTarget != null) {
            Glide.clear(this.albumArtTarget);
        }
        if (this.moreMenu != null) {
            // Any exception from dismiss is swallowed, so teardown still reaches super.onDestroy.
            try {
                this.moreMenu.dismiss();
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }
}
