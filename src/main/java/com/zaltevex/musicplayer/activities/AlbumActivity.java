/*
 * Shows one album taken from the launching intent's "album" extra: a collapsing header with its
 * art, name, artist and song count, a TracksFragment listing its tracks, and the now-playing bar
 * from BasePlaybackActivity. onCreate builds the views, adds the fragment and starts a Glide load.
 * The load's target reads colours from the art's palette and recolours the header, the fragment,
 * the buttons and the now-playing bar. The fragment calls back through TrackListListener:
 * onTracksCleared and onTrackAdded keep trackCount and the count label in step, and setTracks
 * wires the shuffle and play-all buttons. textColor is white until the palette replaces it, and
 * tintToolbarIcons reads it whenever the menu or the art arrives.
 */
package com.zaltevex.musicplayer.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.Glide;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.dialogs.AlarmHelper;
import com.zaltevex.musicplayer.dialogs.BlurredArtTask;
import com.zaltevex.musicplayer.dialogs.ColorUtils;
import com.zaltevex.musicplayer.dialogs.GradientCache;
import com.zaltevex.musicplayer.dialogs.SdkUtils;
import com.zaltevex.musicplayer.dialogs.StatusBarHelper;
import com.zaltevex.musicplayer.dialogs.ThemeUtils;
import com.zaltevex.musicplayer.fragments.TracksFragment;
import com.zaltevex.musicplayer.glide.PaletteBitmap;
import com.zaltevex.musicplayer.glide.PaletteBitmapTranscoder;
import com.zaltevex.musicplayer.models.Album;
import com.zaltevex.musicplayer.models.Track;
import com.wnafee.vector.MorphButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumActivity extends BasePlaybackActivity
        implements TracksFragment.TrackListListener{

    /**
     * Read from the intent in onCreate; the other methods use it without a null check.
     */
    Album album;
    int textColor;
    /**
     * This is the count shown in the song-count label. onTracksCleared resets it, and each onTrackAdded
     * call raises it by one.
     */
    private int trackCount;


    /**
     * Kept in a field as the target of the art load started in onCreate.
     */
    private ImageViewTarget<PaletteBitmap> imageTarget;

    TextView titleView;
    TextView artistView;
    TextView nameView;
    TextView songCountView;
    ImageButton shuffleButton;
    ImageButton addToQueueButton;
    ImageButton shareButton;
    /**
     * Null until onCreateOptionsMenu runs; tintToolbarIcons does nothing while it is null.
     */
    private MenuItem searchItem;
    private ImageButton playAllButton;

    @Override
    protected final void showTrack(Track track) {
        updateNowPlayingBar(track);
    }

    @Override
    public final void onPlayStateChanged(MorphButton.MorphState state) {
        playPauseButton.setState(state, true);
    }

    @Override
    public final void setTracks(final List<Track> tracks) {
        // Only when the album has a year is the label switched to the year form. Both the quantity
        // and the last argument are trackCount as counted so far by onTrackAdded, so a year and 12
        // added tracks give the quantity-12 form showing both values.
        if (album.year != null) {
            songCountView.setText(
                    getResources().getQuantityString(R.plurals.albumYearTrackCount, trackCount, album.year, trackCount)
            );
        }
        // Both buttons are made visible only once the track list is known.
        if (shuffleButton != null) {
            final Long[] selection = {album.id};
            shuffleButton.setVisibility(View.VISIBLE);
            playAllButton.setVisibility(View.VISIBLE);
            shuffleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shuffles a copy so the list the fragment handed over keeps its order;
                    // playback starts at index 0 of the shuffled copy.
                    ArrayList<Track> shuffled = new ArrayList<>(tracks);
                    Collections.shuffle(shuffled);
                    playTracks(shuffled, 0);
                }
            });
            playAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Queues by the album id rather than by the track list received here.
                    queueItems(selection, 2, false, true);
                }
            });
        }
    }

    @Override
    protected final void updateProgress(int progress) {
        progressLayout.setCurrentProgress(progress);
    }

    @Override
    public final MorphButton.MorphState getPlayState() {
        return playPauseButton.getState();
    }

    /**
     * Recolours the search icon and the up arrow with textColor. It runs from onCreateOptionsMenu
     * and from the palette callback, and returns early until the menu exists. Whichever of the two
     * runs last therefore applies the tint with the current colour.
     */
    final void tintToolbarIcons() {
        if (searchItem != null) {
            AlarmHelper.tintMenuItem(searchItem, textColor);
            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp);
            android.support.v4.graphics.drawable.DrawableCompat.setTint(upArrow, textColor);

            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(upArrow);
            }
        }
    }
    @Override
    public final void onTrackAdded() {
        // Each call adds one and re-renders the plural label, e.g. three calls after onTracksCleared
        // show the quantity-3 form.
        trackCount++; songCountView.setText(getResources().getQuantityString(R.plurals.trackCount, trackCount, trackCount)
        );
    }

    @Override
    public final void onTracksCleared() {
        // Going back to zero before any onTrackAdded calls lets the fragment rebuild the count
        // from scratch.
        trackCount = 0;
        songCountView.setText(
                getResources().getQuantityString(R.plurals.trackCount, trackCount, trackCount)
        );
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate, where BaseActivity applies the theme.
        StatusBarHelper.setStatusBarStyle(this);
        super.onCreate(savedInstanceState);

        if (SdkUtils.supportsTranslucentStatus()) {
            // Only set where SdkUtils reports translucent status support, and before
            // setContentView.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_album);
        bindNowPlayingViews();


        //get data from extra
        album = getIntent().getParcelableExtra("album");
        // White is the default until the art's palette supplies a colour.
        textColor = Color.WHITE;

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // titleView is still null here, so this only clears the window title through the override
        // below.
        setTitle(null);
        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);

        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);

        titleView = (TextView)findViewById(R.id.toolbarTitle);
        nameView = (TextView)findViewById(R.id.albumName);
        artistView = (TextView)findViewById(R.id.albumArtist);
        songCountView = (TextView)findViewById(R.id.albumSongCount);
        addToQueueButton = (ImageButton)findViewById(R.id.addToQueueBtn);
        shareButton = (ImageButton)findViewById(R.id.shareBtn);
        shuffleButton = (ImageButton)findViewById(R.id.shuffleBtn);
        playAllButton = (ImageButton)findViewById(R.id.playAll);

        nameView.setText(album.name);
        artistView.setText(album.artist);
        // Placeholder until the fragment reports tracks through onTracksCleared and onTrackAdded.
        songCountView.setText(
                getResources().getQuantityString(R.plurals.trackCount, 1, 0)
        );



        // The fragment starts with the theme's secondary text colour and white; setColors in the
        // palette callback replaces them.
        final TracksFragment trackFragment = TracksFragment.newForAlbum( album,
                ThemeUtils.getThemeColor(this, android.R.attr.textColorSecondary),
                ContextCompat.getColor(this, R.color.colorWhite));
        getSupportFragmentManager().beginTransaction().add(R.id.fragmentContainer, trackFragment).commit();

        ImageView image = (ImageView)findViewById(R.id.albumArt);
        // Loads a String path as a bitmap and transcodes it to PaletteBitmap, so the target gets
        // the bitmap together with its palette. SOURCE keeps the original data in the disk cache.
        com.bumptech.glide.BitmapRequestBuilder request = Glide.with(this)
               .from(String.class).asBitmap()
               .transcode(new PaletteBitmapTranscoder(this, true), PaletteBitmap.class)
               .centerCrop().dontAnimate()
               .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
        imageTarget = new ImageViewTarget<PaletteBitmap>(image) {
            @Override protected void setResource(PaletteBitmap paletteBitmap) {
                if (isUnusable()) {
                    // activity finishing or destroyed after the bitmap loaded
                  return;
              }
               view.setImageBitmap(paletteBitmap.bitmap);

                android.support.v7.graphics.Palette.Swatch swatch =
                        ColorUtils.dominantSwatch(paletteBitmap.palette);
                // With no dominant swatch the art is shown but every colour keeps its default.
                if (swatch != null) {
                    int[] colors = ColorUtils.chooseSwatchColors(
                            ContextCompat.getColor(AlbumActivity.this, R.color.colorPrimaryText),
                            paletteBitmap.palette, swatch);
                    // Kept in the field so later tinting in tintToolbarIcons uses the colour
                    // taken from the art.
                    textColor = colors[0];
                    int textColorSecondary = colors[1];
                    // The swatch RGB becomes the collapsed-toolbar scrim, the content background
                    // and the base of the bottom gradient, so the header and the list share one
                    // colour.
                    collapsingToolbar.setContentScrimColor(swatch.getRgb());

                    ImageView blurView = (ImageView)findViewById(R.id.blurView);
                    // Hands the loaded bitmap to BlurredArtTask for blurView.
                    BlurredArtTask task = new BlurredArtTask(blurView, AlbumActivity.this, 0.4f);
                    task.execute(paletteBitmap);

                    artistView.setTextColor(textColorSecondary);
                    songCountView.setTextColor(textColorSecondary);

                    nameView.setTextColor(textColor);
                    titleView.setTextColor(textColor);

                    findViewById(R.id.albumContentContainer).setBackgroundColor(swatch.getRgb());

                    trackFragment.setColors(textColorSecondary, textColor);
                    findViewById(R.id.bottomScrim).setBackground(GradientCache.getGradient(swatch.getRgb()));
                    findViewById(R.id.albumArtContainer).setBackgroundColor(ColorUtils.scrimColorFor(swatch.getRgb()));

                    // tint some toolbar stuff
                    tintToolbarIcons();
                    // Action-button drawables are tinted directly here; the up arrow and search
                    // icon go through tintToolbarIcons above.
                    AlarmHelper.tintDrawable(shareButton.getDrawable(), textColor);
                    AlarmHelper.tintDrawable(addToQueueButton.getDrawable(), textColor);
                    AlarmHelper.tintDrawable(shuffleButton.getDrawable(), textColor);

                    // Passes the background, primary and secondary colours on to the now-playing
                    // bar.
                    setNowPlayingColors(swatch.getRgb(), textColor, textColorSecondary);
                }
            }
        };
        // album.artPath is the String model matching from(String.class) above.
        request.load(album.artPath)
               .dontAnimate().into(imageTarget);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The album is passed as a one-element id array together with its name.
                final Long[] selection = new Long[]{album.id};
                AlarmHelper.shareItems(AlbumActivity.this, album.name, selection, 2);
            }
        });

        addToQueueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Long[] selection = new Long[]{album.id};
                queueItems(selection, 2, false, false);

            }
        });

        AppBarLayout appBarLayout = (AppBarLayout)findViewById(R.id.app_bar_layout);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Alpha is the offset divided by the scroll range. Offset 0 when expanded gives 0,
                // hiding the title; with a range of 400, an offset of -200 gives 0.5, and full
                // collapse reaches 1.
                titleView.setAlpha(Math.abs((float)verticalOffset/ (float)appBarLayout.getTotalScrollRange()));


            }
        });

        // titleView exists now, so the override writes the album name into it.
        setTitle(album.name);



    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_generic, menu);
        // searchItem is set before tintToolbarIcons, which skips all tinting while it is null.
        searchItem =  menu.findItem(R.id.actionSearch);
        tintToolbarIcons();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int itemId = item.getItemId();

        // Search opens SearchActivity with slide animations and home acts as back; both return
        // true, while other items go to the superclass.
        if (itemId == R.id.actionSearch) {

            startActivity(new Intent(this, SearchActivity.class));
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        } else if (itemId == android.R.id.home) {
            onBackPressed();
        } else {
            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void setTitle(CharSequence title) {
        // The window title is always cleared and the text goes to the custom titleView, which the
        // header fades in. Until titleView is found, the text is dropped.
        super.setTitle(null);
        if (titleView != null) {
            titleView.setText(title);
        }
    }



}
