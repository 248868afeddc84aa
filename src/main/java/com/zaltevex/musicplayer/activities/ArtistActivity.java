/*
 * Shows one artist taken from the intent's "artist" extra: a collapsing header with the artist
 * image, a ViewPager of the artist's pages with a TabLayout, and the now-playing bar from
 * BasePlaybackActivity. onCreate builds the pager, styles the tabs with default colours and starts
 * a Glide load keyed by an ArtworkKey. When the image arrives, its palette recolours the header,
 * the tabs, the visible tracks page, the toolbar icons and the now-playing bar. setTracks and
 * onCreateOptionsMenu share the stored track list and the shuffle menu item, so shuffle is wired
 * whichever of the two runs second.
 */
package com.zaltevex.musicplayer.activities;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.Glide;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.adapters.ArtistPagerAdapter;
import com.zaltevex.musicplayer.dialogs.AlarmHelper;
import com.zaltevex.musicplayer.dialogs.ColorUtils;
import com.zaltevex.musicplayer.dialogs.GradientCache;
import com.zaltevex.musicplayer.dialogs.SdkUtils;
import com.zaltevex.musicplayer.dialogs.StatusBarHelper;
import com.zaltevex.musicplayer.dialogs.ThemeUtils;
import com.zaltevex.musicplayer.dialogs.TypefaceCache;
import com.zaltevex.musicplayer.fragments.AlbumFragment;
import com.zaltevex.musicplayer.fragments.TracksFragment;
import com.zaltevex.musicplayer.glide.ArtworkKey;
import com.zaltevex.musicplayer.glide.PaletteBitmap;
import com.zaltevex.musicplayer.glide.PaletteBitmapTranscoder;
import com.zaltevex.musicplayer.models.Artist;
import com.zaltevex.musicplayer.models.Track;
import com.wnafee.vector.MorphButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArtistActivity extends BasePlaybackActivity implements AlbumFragment.AlbumListener,TracksFragment.TrackListListener{

    private Artist artist;
    ViewPager viewPager;
    private ImageViewTarget<PaletteBitmap> imageTarget;


    private MenuItem searchItem;
    private MenuItem shuffleItem;
    private List<Track> tracks;
    /**
     * The listener styleTabs last registered, kept so the next call can remove it before adding a
     * new one.
     */
    private TabLayout.OnTabSelectedListener tabChangeListener;


    /**
     * White until the palette supplies a colour; read by tintToolbarIcons and passed to styleTabs.
     */
    int textColor;

    @Override
    protected final void showTrack(Track track) {
        updateNowPlayingBar(track);
    }

    @Override
    public final void onPlayStateChanged(MorphButton.MorphState state) {
        playPauseButton.setState(state, true);
    }

    /**
     * Keeps the list; if the menu is not inflated yet, onCreateOptionsMenu wires it later.
     */
    @Override
    public final void setTracks(final List<Track> tracks) {
        this.tracks = tracks;
        // Before the menu is inflated shuffleItem is null, so only the list is kept.
        if (shuffleItem != null) {
            shuffleItem.setVisible(true);
            shuffleItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Shuffles a copy, leaving the stored list in order, and starts playback at
                    // index 0.
                    ArrayList<Track> shuffled = new ArrayList<>(tracks);
                    Collections.shuffle(shuffled);
                    playTracks(shuffled, 0);
                    return true;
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
     * This screen has no count label, so both list callbacks do nothing.
     */
    @Override
    public final void onTrackAdded() {
    }

    @Override
    public final void onTracksCleared() {

    }


    /**
     * searchItem and shuffleItem are assigned together in onCreateOptionsMenu, so the searchItem
     * check also covers shuffleItem. mutate gives the up arrow its own drawable state, keeping the
     * tint off other users of the same resource.
     */
    final void tintToolbarIcons() {
        if (searchItem != null) {
            AlarmHelper.tintMenuItem(searchItem, textColor);
            AlarmHelper.tintMenuItem(shuffleItem, textColor);

            Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_back_white_24dp).mutate();
            android.support.v4.graphics.drawable.DrawableCompat.setTint(upArrow, textColor);

            android.support.v7.app.ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setHomeAsUpIndicator(upArrow);
            }
        }
    }

    /**
     * Replaces each tab's view with an inflated TextView holding the adapter's page title,
     * coloured by whether that tab is selected. It then swaps in a listener that recolours tabs as
     * the selection moves. It runs in onCreate with theme colours and again with palette colours;
     * removing the old listener first leaves only one listener, with the current colours.
     */
    private void styleTabs(final TabLayout tabs, ArtistPagerAdapter adapter, final int textColorSecondary, final int textColor) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // getTabAt can return null; such positions are skipped.
            if (tab == null) continue;
            CharSequence title = adapter.getPageTitle(i);
            // Inflated without a parent, using the adapter's activity as context.
            TextView text = (TextView) LayoutInflater.from(adapter.activity)
                    .inflate(R.layout.tab_textview, null, false);
            text.setText(title);
            // the selected tab, the first one at the start, gets textColor
            if (i == tabs.getSelectedTabPosition()) {
                text.setTextColor(textColor);
            } else {
                text.setTextColor(textColorSecondary);
            }
            tab.setCustomView(text);
        }
        if (tabChangeListener != null) {
            tabs.removeOnTabSelectedListener(tabChangeListener);
            tabChangeListener = null;
        }
        tabChangeListener = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // getCustomView returns the TextView set above; tabs without one are left alone.
                TextView textView = tab != null ? (TextView) tab.getCustomView() : null;
                if (textView != null) textView.setTextColor(textColor);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView textView = tab != null ? (TextView) tab.getCustomView() : null;
                if (textView != null) textView.setTextColor(textColorSecondary);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };
        tabs.addOnTabSelectedListener(tabChangeListener);
    }

    @Override
    public void onBackPressed() {
        // Finishes through ActivityCompat so a shared-element return transition can play where the
        // platform supports it; the home button also lands here.
        android.support.v4.app.ActivityCompat.finishAfterTransition(this);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Status bar style comes before super.onCreate, and the translucent flag before
        // setContentView.
        StatusBarHelper.setStatusBarStyle(this);
        super.onCreate(savedInstanceState);
        if (SdkUtils.supportsTranslucentStatus()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        setContentView(R.layout.activity_artist);
        bindNowPlayingViews();

        artist = getIntent().getParcelableExtra("artist");

        textColor = Color.WHITE;


        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // setTitle is not overridden in this class; the collapsing toolbar's title colours are set
        // later from the palette.
        setTitle(artist.name);


        final CollapsingToolbarLayout collapsingToolbar = (CollapsingToolbarLayout)findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setStatusBarScrimColor(Color.TRANSPARENT);
        collapsingToolbar.setCollapsedTitleTypeface(TypefaceCache.getTypeface(this, "regular"));
        collapsingToolbar.setExpandedTitleTypeface(TypefaceCache.getTypeface(this, "regular"));
        // Until the art loads, the bottom gradient uses the overlay colour and the scrim uses the
        // theme's primary colour; the palette callback replaces both.
        findViewById(R.id.bottomScrim).setBackground(GradientCache.getGradient(ContextCompat.getColor(this, R.color.colorOverlay)));
        collapsingToolbar.setContentScrimColor(ThemeUtils.getThemeColor(this, R.attr.colorPrimary));

        final ArtistPagerAdapter adapter = new ArtistPagerAdapter(getSupportFragmentManager(), this, artist);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(adapter);

        final TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates the tabs from the adapter's pages, and styleTabs then
        // restyles them.
        tabLayout.setupWithViewPager(viewPager);

        final int textColorSecondary = ThemeUtils.getThemeColor(this, android.R.attr.textColorSecondary);
        // Starting tab colours: the theme's secondary colour for unselected tabs, white for the
        // selected one.
        styleTabs(tabLayout, adapter, textColorSecondary, ContextCompat.getColor(this, R.color.colorWhite));


        ImageView image = (ImageView)findViewById(R.id.artistImage);
        // ArtworkKey models are decoded to bitmaps and transcoded to PaletteBitmap, giving the
        // target both the image and its palette.
        com.bumptech.glide.BitmapRequestBuilder request = Glide.with(this)
                .from(ArtworkKey.class).asBitmap()

                .transcode(new PaletteBitmapTranscoder(this, true), PaletteBitmap.class)
                .centerCrop().dontAnimate()

                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);

        imageTarget = new ImageViewTarget<PaletteBitmap>(image){
            @Override
            protected void setResource(PaletteBitmap paletteBitmap) {
                if (isUnusable()) {
                    // activity finishing or destroyed after the bitmap loaded
                    return;
                }
               view.setImageBitmap(paletteBitmap.bitmap);

                android.support.v7.graphics.Palette.Swatch swatch =  ColorUtils.dominantSwatch(paletteBitmap.palette);
                if (swatch != null) {
                    int[] colors = ColorUtils.chooseSwatchColors(
                            ContextCompat.getColor(ArtistActivity.this, R.color.colorPrimaryText),
                            paletteBitmap.palette, swatch);
                    textColor = colors[0];
                    int textColorSecondary = colors[1];
                    // colors[2] is used only for unselected tab text.
                    int tabViewTextColor = colors[2];

                    findViewById(R.id.artistContentContainer).setBackgroundColor(swatch.getRgb());
                    findViewById(R.id.bottomScrim).setBackground(GradientCache.getGradient(swatch.getRgb()));


                    collapsingToolbar.setContentScrimColor(swatch.getRgb());




                    collapsingToolbar.setCollapsedTitleTextColor(textColor);
                    collapsingToolbar.setExpandedTitleColor(textColor);
                    tabLayout.setSelectedTabIndicatorColor(textColor);

                    // reset tab styles
                    adapter.textColorSecondary = textColorSecondary;
                    adapter.textColor = textColor;
                    // The refresh lets the adapter pick up the new colours. styleTabs runs after
                    // it, so the custom tab views and listener reflect the palette last.
                    adapter.notifyDataSetChanged();
                    // tag under which the pager adapter added the page that is showing
                    Fragment frag = ArtistActivity.this.getSupportFragmentManager().findFragmentByTag(
                            "android:switcher:" + R.id.viewPager + ":" + viewPager.getCurrentItem());
                    // Only page 0 is cast to TracksFragment. The null check covers a page not
                    // yet added under that tag.
                    if (viewPager.getCurrentItem() == 0 && frag != null) {
                        ((TracksFragment) frag).setColors(textColorSecondary, textColor);
                    }
                    // Unselected tabs take colors[2] and the selected tab takes textColor.
                    styleTabs(tabLayout, adapter, tabViewTextColor, textColor);
                    setNowPlayingColors(swatch.getRgb(), textColor, textColorSecondary);
                    // Runs after textColor changed; if the menu is not inflated yet,
                    // onCreateOptionsMenu tints later with this colour.
                    tintToolbarIcons();


                }
            }
        };

        // The key pairs the type "artist" with the artist's name.
        request.load(new ArtworkKey("artist", artist.name))
                .dontAnimate().centerCrop().into(imageTarget);

    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_generic, menu);
        // shuffleItem must be assigned before tintToolbarIcons runs, since that method tints
        // it.
        shuffleItem = menu.findItem(R.id.actionShuffle);
        searchItem =  menu.findItem(R.id.actionSearch);
        // Replays a list that arrived before the menu, so shuffle is shown and wired.
        if (tracks != null) {
            setTracks(tracks);
        }
        tintToolbarIcons();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        int itemId = item.getItemId();

        // Search opens SearchActivity and home acts as back; both return true, while other items
        // go to the superclass.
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






}
