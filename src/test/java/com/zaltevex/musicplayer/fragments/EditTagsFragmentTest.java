/*
 * Drives EditTagsFragment inside a small FragmentActivity that records the track passed to
 * onTrackUpdated. Before each test, the fragment is shown for morning_light.mp3 from the
 * Host.MUSIC folder, using a Track built from that file's media-store row. The test keeps the
 * fragment's AlertDialog, and save clicks its positive button, then drains the main looper.
 * Results are checked in the audio file through jaudiotagger, in the album art row, in the
 * preview, and through the listener and toasts. Native graphics mode gives bitmaps real pixel
 * data.
 */
package com.zaltevex.musicplayer.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zaltevex.musicplayer.Host;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.glide.ArtTest;
import com.zaltevex.musicplayer.models.Track;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Edit track info: the tags typed into the dialog are written to the file, and a picked image replaces the cover. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditTagsFragmentTest {

    /** The dialog's host, as BasePlaybackActivity. */
    public static class Editor extends FragmentActivity implements EditTagsFragment.OnTagsUpdatedListener {
        /**
         * Stays null until the fragment reports a successful save.
         */
        Track updated;

        @Override
        public void onTrackUpdated(Track track) {
            updated = track;
        }
    }

    private Editor editor;
    private Track track;
    private EditTagsFragment fragment;
    private AlertDialog dialog;

    @Before
    public void openEditor() throws Exception {
        File music = Host.setUp(Host.MUSIC);
        editor = Robolectric.buildActivity(Editor.class).setup().get();
        String path = new File(music, "morning_light.mp3").getPath();
        try (Cursor c = editor.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "artist", "title", "duration", "album", "album_id"}, "_data = ?", new String[]{path}, null)) {
            c.moveToFirst();
            track = new Track(c.getLong(0), c.getString(1), c.getString(2), c.getLong(3), path, c.getString(4), c.getString(5));
        }
        Bundle args = new Bundle();
        // The track travels as a Parcelable under the key "track" in the fragment's arguments.
        args.putParcelable("track", track);
        fragment = new EditTagsFragment();
        fragment.setArguments(args);
        fragment.show(editor.getSupportFragmentManager(), "editTags");
        // show commits a fragment transaction that runs later. Idling the looper executes it, so
        // getDialog returns the created dialog.
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (AlertDialog) fragment.getDialog();
    }

    private EditText field(int id) {
        return (EditText) dialog.findViewById(id);
    }

    private void save() {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void savedFieldsAreReadBackFromTheFile() throws Exception {
        // The title field starts from the file's current tag.
        assertEquals("Morning Light", field(R.id.edit_title_field).getText().toString());
        field(R.id.edit_title_field).setText("Morning Light (Edit)");
        field(R.id.edit_artist_field).setText("Aria Bell Trio");
        field(R.id.edit_album_field).setText("Second Light");
        field(R.id.edit_year_field).setText("2001");
        field(R.id.edit_track_field).setText("7");
        save();

        // The tags are read straight from disk, so these assertions prove the write reached the
        // file and not just the views.
        Tag tag = AudioFileIO.read(new File(track.path)).getTag();
        assertEquals("Morning Light (Edit)", tag.getFirst(FieldKey.TITLE));
        assertEquals("Aria Bell Trio", tag.getFirst(FieldKey.ARTIST));
        assertEquals("Second Light", tag.getFirst(FieldKey.ALBUM));
        assertEquals("2001", tag.getFirst(FieldKey.YEAR));
        assertEquals("7", tag.getFirst(FieldKey.TRACK));
        // The lists are refreshed with the edited track: artist and album each in their own field.
        assertEquals("Aria Bell Trio", editor.updated.artist);
        assertEquals("Second Light", editor.updated.albumName);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pickedImageReplacesTheCover() throws Exception {
        // The copy sits next to the track in the music folder, where it can be scanned into the
        // media store.
        File picture = new File(new File(track.path).getParentFile(), "cover.png");
        Files.copy(Paths.get("stubs/catalog/images/album-green.png"), picture.toPath());
        // The picture in the music folder, as the media scanner lists it and the gallery hands it back.
        Uri picked = MediaStore.scanFile(editor.getContentResolver(), picture);

        dialog.findViewById(R.id.albumArt).performClick();
        // The click must start an ACTION_PICK for a result. The fragment's result is then
        // delivered by hand with request code 1000 and the scanned Uri.
        Intent picker = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        fragment.onActivityResult(1000, Activity.RESULT_OK, new Intent().setData(picked));
        // The preview shows the picked picture (Glide loads its file:// Uri): the green disc at its centre.
        ImageView preview = (ImageView) dialog.findViewById(R.id.albumArt);
        // Waits until the drawable changes; without this the preview could still hold the old art.
        ArtTest.await(preview);
        assertNotNull("no picture in the preview", preview.getDrawable());
        Bitmap shown = ((GlideBitmapDrawable) preview.getDrawable().getCurrent()).getBitmap();
        // Samples the picture at (32, 32) and the preview at its centre, so the comparison does
        // not depend on the size the preview was scaled to.
        assertEquals(BitmapFactory.decodeFile(picture.getPath()).getPixel(32, 32), shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        save();

        // The embedded artwork must be byte for byte the picked file.
        byte[] cover = AudioFileIO.read(new File(track.path)).getTag().getFirstArtwork().getBinaryData();
        assertArrayEquals(Files.readAllBytes(picture.toPath()), cover);
        // The album art row for the track's album must now point at the picture's path.
        try (Cursor c = editor.getContentResolver().query(Uri.parse("content://media/external/audio/albumart/" + track.albumID),
                new String[]{"_data"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(picture.getPath(), c.getString(0));
        }
    }

    @Test
    public void failedSaveKeepsTheDialogOpen() {
        field(R.id.edit_title_field).setText("Gone");
        // With the file deleted, the tag write on save has nothing to open.
        assertTrue(new File(track.path).delete());
        save();

        // On failure the dialog stays open, the tags error toast is shown and no updated track is
        // reported.
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.error_occurred_tags), ShadowToast.getTextOfLatestToast());
        assertEquals(null, editor.updated);
    }
}
