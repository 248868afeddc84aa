/*
 * Covers image loading through Glide. It tests an artist card filled from the search service,
 * album art read through the albumart table or the bundled default, and cache ids that keep artist
 * and track artwork of one name apart. It also tests the blurred backdrop. Images are loaded into
 * real ImageViews, awaited by polling and compared pixel by pixel along the diagonal. Glide is
 * torn down after each test so that the next test's application builds a fresh instance.
 */
package com.zaltevex.musicplayer.glide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zaltevex.musicplayer.activities.BaseActivity;
import com.zaltevex.musicplayer.adapters.ArtistAdapter;
import com.zaltevex.musicplayer.models.Artist;
import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.dialogs.BlurredArtTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Artist images from the search services, album art from the media store, and the blurred backdrop. */
@RunWith(RobolectricTestRunner.class)
public class ArtTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        Host.setUp(Host.MUSIC);
        context = RuntimeEnvironment.getApplication();
    }

    /** Each test has its own application: Glide, a process singleton, is built anew for it. */
    @After
    public void tearDownGlide() throws Exception {
        // The static tearDown is looked up by name with access forced, then invoked with a null
        // receiver.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }

    /** Waits until the view shows another image than it had. */
    public static void await(ImageView view) throws InterruptedException {
        Object before = view.getDrawable();
        // Stops once the drawable is non-null and differs from the one held at entry, or after
        // 1000 passes of idle plus a 10 ms sleep, about 10 s. A timeout returns silently, so the
        // caller fails on its later assertion instead.
        for (int i = 0; i < 1000 && (view.getDrawable() == before || view.getDrawable() == null); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private static ImageView view(Context context, int size) {
        ImageView view = new ImageView(context);
        // Fixed layout params give the view a size before any layout pass, which Glide can use as
        // the target size.
        view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
        return view;
    }

    /** Loads the model's bitmap into a view of that size, as the album screens do. */
    private Bitmap show(Object model, int size) throws InterruptedException {
        ImageView view = view(context, size);
        // asBitmap makes the result a BitmapDrawable, which the cast below relies on.
        Glide.with(context).load(model).asBitmap().fitCenter().into(view);
        await(view);
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * Compares widths, then every seventh pixel on the diagonal; a 64-pixel image gives x = 0, 7,
     * …, 63, ten points. Heights are not compared, and getPixel(x, x) needs the height to reach
     * the width.
     */
    private static void assertSamePixels(Bitmap expected, Bitmap actual) {
        assertEquals(expected.getWidth(), actual.getWidth());
        for (int x = 0; x < expected.getWidth(); x += 7) {
            assertEquals(expected.getPixel(x, x), actual.getPixel(x, x));
        }
    }

    @Test
    public void artistCardShowsTheImageFromTheSearchService() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        ArtistAdapter adapter = new ArtistAdapter(activity, null, false, null);
        // The artist is added straight to the adapter's list so that position 0 binds it.
        adapter.artists.add(new Artist(1, null, "Aria Bell", 1, 2));
        ArtistAdapter.ArtistViewHolder card = (ArtistAdapter.ArtistViewHolder) adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(card, 0);
        // The caption colour is read before the image arrives so that the later change can be
        // detected.
        int captionColor = ((ColorDrawable) card.textContainer.getBackground()).getColor();
        // Measuring at 64 pixels wide and laying out gives the card's image view a size, letting
        // the load proceed.
        card.itemView.measure(View.MeasureSpec.makeMeasureSpec(64, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        card.itemView.layout(0, 0, 64, card.itemView.getMeasuredHeight());
        await(card.artistImage);

        assertSamePixels(BitmapFactory.decodeFile("stubs/catalog/images/artist-blue.png"),
                ((BitmapDrawable) card.artistImage.getDrawable()).getBitmap());
        // The caption takes its colour from the image's palette.
        assertNotEquals(captionColor, ((ColorDrawable) card.textContainer.getBackground()).getColor());
    }

    @Test
    public void albumArtComesFromTheAlbumsArtPath() throws Exception {
        File cover = new File(context.getCacheDir(), "cover.png");
        Files.copy(Paths.get("stubs/catalog/images/album-orange.png"), cover.toPath());
        ContentValues row = new ContentValues();
        // An albumart row for album id 1 points at the copied file, so AlbumArt("1") resolves
        // through it.
        row.put("album_id", 1);
        row.put("_data", cover.getPath());
        context.getContentResolver().insert(Uri.parse("content://media/external/audio/albumart"), row);
        Bitmap art = BitmapFactory.decodeFile(cover.getPath());

        assertSamePixels(art, show(new AlbumArt("1"), art.getWidth()));
    }

    @Test
    public void albumWithoutArtShowsTheDefaultArt() throws Exception {
        // Album 2 gets no albumart row, so the bundled default asset is the expected image.
        Bitmap defaultArt = BitmapFactory.decodeStream(context.getAssets().open("bg_default_album_art.png"));

        assertSamePixels(defaultArt, show(new AlbumArt("2"), defaultArt.getWidth()));
    }

    @Test
    public void artistAndTrackArtOfTheSameNameAreCachedApart() {
        ArtworkLoader loader = new ArtworkLoader();
        // Same name under two types: if the ids matched, the cache would serve one type's image
        // for the other.
        assertNotEquals(loader.getResourceFetcher(new ArtworkKey("artist", "Aria Bell"), 64, 64).getId(),
                loader.getResourceFetcher(new ArtworkKey("trackArt", "Aria Bell"), 64, 64).getId());
    }

    @Test
    public void backdropIsABlurOfTheArt() throws Exception {
        // Builds a 40×40 black bitmap, then setPixels writes 800 white values with stride 20
        // starting at x = 20. That covers columns 20 to 39 in all 40 rows, leaving a vertical edge
        // between columns 19 and 20.
        Bitmap art = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        art.eraseColor(0xff000000);
        int[] white = new int[800];
        java.util.Arrays.fill(white, -1);
        art.setPixels(white, 0, 20, 20, 0, 20, 40);
        ImageView backdrop = view(context, 40);
        new BlurredArtTask(backdrop, context, 1f).execute(new PaletteBitmap(art, null));
        await(backdrop);

        Bitmap blurred = ((BitmapDrawable) backdrop.getDrawable()).getBitmap();
        // Masking with 0xff keeps the blue channel. Beside the edge the blur must give a grey
        // between 40 and 215, while columns 0 and 39 stay near black and near white.
        int edge = blurred.getPixel(19, 20) & 0xff;
        assertTrue("grey at the edge: " + edge, edge > 40 && edge < 215);
        assertTrue((blurred.getPixel(0, 20) & 0xff) < 0x20 && (blurred.getPixel(39, 20) & 0xff) > 0xe0);
    }
}
