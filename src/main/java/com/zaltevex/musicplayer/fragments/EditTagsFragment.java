/*
 * Edits an audio file's embedded tags in a dialog. onCreateDialog reads the file at the "track"
 * argument's path with jaudiotagger, fills ten text fields and an artwork preview, and wires the
 * Save button to saveTags. Tapping the artwork opens an image picker whose result reaches
 * onActivityResult, which stores the chosen file path in selectedArtPath for saveTags to embed and
 * register in MediaStore. saveTags writes only non-empty (and, for numeric fields, number-shaped)
 * values, copies title, album and artist into the shared Track, and commits the file last. On
 * success the host activity, which onAttach requires to implement OnTagsUpdatedListener, receives
 * the updated Track.
 */
package com.zaltevex.musicplayer.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.google.firebase.crash.FirebaseCrash;
import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.dialogs.TypefaceCache;
import com.zaltevex.musicplayer.models.Track;

import java.io.File;
import java.io.IOException;
import java.util.NoSuchElementException;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.exceptions.CannotReadException;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.audio.exceptions.InvalidAudioFrameException;
import org.jaudiotagger.audio.exceptions.ReadOnlyFileException;
import org.jaudiotagger.tag.FieldDataInvalidException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.KeyNotFoundException;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.TagException;
import org.jaudiotagger.tag.images.Artwork;
import org.jaudiotagger.tag.images.ArtworkFactory;

/**
 * This fragment contains the layout used by the dialog to edit the tags
 * of a song and the logic to save the changes.
 */
public final class EditTagsFragment extends android.support.v4.app.DialogFragment
{
    /**
     * Bound in onCreateDialog from the inflated layout; saveTags reads their text, so it can only
     * run after the dialog has been created.
     */
    private EditText titleField;
    private EditText artistField;
    private EditText albumField;
    private EditText albumArtistField;
    private EditText genreField;
    private EditText producerField;
    private EditText yearField;
    private EditText trackField;
    private EditText trackTotalField;
    private EditText commentField;
    private ImageView albumArtView;

    /**
     * Comes from the "track" argument; saveTags overwrites its title, album and artist in place,
     * and this same object is then passed to the listener.
     */
    private Track track;
    /**
     * Null until the picker returns a path; when non-null, saveTags replaces the embedded artwork
     * and the MediaStore album-art row.
     */
    private String selectedArtPath;
    /**
     * Set in onAttach and cleared in onDetach; used only after a successful save.
     */
    private OnTagsUpdatedListener listener;

    /**
     * Saves the tags on the given file
     *
     * @param path The path of the audio file
     */
    private boolean saveTags(String path)
    {
        // Returns true only after commit succeeds; each caught failure returns false where it
        // happens, before commit, but Track fields changed by earlier steps keep their new values.
        File audioFile = new File(path);

        // Get the data in the fields
        String trackTitle = titleField.getText().toString();
        String trackArtist = artistField.getText().toString();
        String trackAlbumArtist = albumArtistField.getText().toString();
        String trackAlbum = albumField.getText().toString();
        String trackGenre = genreField.getText().toString();
        String trackProducer = producerField.getText().toString();
        String trackYear = yearField.getText().toString();
        String trackNumber = trackField.getText().toString();
        String trackTotal = trackTotalField.getText().toString();
        String trackComment = commentField.getText().toString();

        AudioFile trackFile;
        ContentValues trackData = new ContentValues();

        try
        {
            // Reads the whole file and its tag; any read or format error aborts before any field
            // is touched.
            trackFile = AudioFileIO.read(audioFile);
        }
        catch (CannotReadException | TagException | IOException | ReadOnlyFileException | InvalidAudioFrameException e)
        {
            FirebaseCrash.log("Catched stuff:" + e.toString());
            e.toString();
            e.printStackTrace();
            return false;
        }

        // Get tags
        Tag tag = trackFile.getTag();

        // Set the properties
        if (tag == null)
            return false;

        // Set the title
        if (!trackTitle.isEmpty())
        {
            // An empty field means "leave this tag as it is", not "clear it"; every field below
            // follows the same rule.
            try
            {
                tag.setField(FieldKey.TITLE, trackTitle);
            }
            catch (KeyNotFoundException | FieldDataInvalidException | NoSuchElementException e)
            {
                FirebaseCrash.log("Catched stuff:" + e.toString());
                e.toString();
                e.printStackTrace();
                return false;
            }

            // Quotes are doubled only after the tag is written, so the file keeps the typed text
            // while track and trackData get the escaped form, e.g. Rock 'n' Roll becomes Rock
            // ''n'' Roll in track.title.
            if (trackTitle.contains("'"))
                trackTitle = trackTitle.replace("'", "''");

            track.title = trackTitle;
            trackData.put(MediaStore.Audio.AudioColumns.TITLE, trackTitle);
        }

        // Set the album
        if (!trackAlbum.isEmpty())
        {
            try
            {
                tag.setField(FieldKey.ALBUM, trackAlbum);
            }
            catch (KeyNotFoundException | FieldDataInvalidException | NoSuchElementException e)
            {
                FirebaseCrash.log("Catched stuff:" + e.toString());
                e.toString();
                e.printStackTrace();
                return false;
            }

            if (trackAlbum.contains("'"))
                trackAlbum = trackAlbum.replace("'", "''");

            track.albumName = trackAlbum;
            trackData.put(MediaStore.Audio.AudioColumns.ALBUM, trackAlbum);
        }

        // Set the artist
        if (!trackArtist.isEmpty())
        {
            try
            {
                tag.setField(FieldKey.ARTIST, trackArtist);
            }
            catch (KeyNotFoundException | FieldDataInvalidException | NoSuchElementException e)
            {
                FirebaseCrash.log("Catched stuff:" + e.toString());
                e.toString();
                e.printStackTrace();
                return false;
            }

            if (trackArtist.contains("'"))
                trackArtist = trackArtist.replace("'", "''");

            track.artist = trackArtist;
            trackData.put(MediaStore.Audio.AudioColumns.ARTIST, trackArtist);
        }

        // Set the album artist
        if (!trackAlbumArtist.isEmpty())
        {
            // Album artist, genre and producer go to the file only; the Track object is not
            // updated for them.
            try
            {
                tag.setField(FieldKey.ALBUM_ARTIST, trackAlbumArtist);
            }
            catch (KeyNotFoundException | FieldDataInvalidException | NoSuchElementException e)
            {
                FirebaseCrash.log("Catched stuff:" + e.toString());
                e.toString();
                e.printStackTrace();
                return false;
            }
        }

        // Set the genre
        if (!trackGenre.isEmpty())
        {
            try
            {
                tag.setField(FieldKey.GENRE, trackGenre);
            }
            catch (KeyNotFoundException | FieldDataInvalidException | NoSuchElementException e)
            {
                FirebaseCrash.log("Catched stuff:" + e.toString());
                e.toString();
                e.printStackTrace();
                return false;
            }
        }

        // Set the producer
        if (!trackProducer.isEmpty())
        {
            try
            {
                tag.setField(FieldKey.PRODUCER, trackProducer);
            }
            catch (KeyNotFoundException | FieldDataInvalidException | NoSuchElementException e)
            {
                FirebaseCrash.log("Catched stuff:" + e.toString());
                e.toString();
                e.printStackTrace();
                return false;
            }
        }

        // The pattern accepts an optional minus sign, digits and an optional decimal part, so 1999
        // or -5 pass, while 1999-05-01 fails and is skipped without making the save fail.
        if (!trackYear.isEmpty() && trackYear.matches("-?\\d+(\\.\\d+)?"))
        {
            try
            {
                tag.setField(FieldKey.YEAR, trackYear);
            }
            catch (KeyNotFoundException | NumberFormatException | NoSuchElementException | FieldDataInvalidException e)
            {
                FirebaseCrash.log("Catched stuff:" + e.toString());
                e.toString();
                e.printStackTrace();
                return false;
            }

            // Of the numeric fields only the year is also put into trackData, with quotes doubled
            // like the text fields.
            trackData.put(MediaStore.Audio.AudioColumns.YEAR, trackYear.contains("'") ? trackYear.replace("'", "''") : trackYear);
        }

        if (!trackNumber.isEmpty() && trackNumber.matches("-?\\d+(\\.\\d+)?"))
        {
            try
            {
                // Reads the field again, which yields the same text already checked as
                // trackNumber; a value like 3/12 fails the check and is not written.
                tag.setField(FieldKey.TRACK, trackField.getText().toString());
            }
            catch (KeyNotFoundException | NumberFormatException | NoSuchElementException | FieldDataInvalidException e)
            {
                FirebaseCrash.log("Catched stuff:" + e.toString());
                e.toString();
                e.printStackTrace();
                return false;
            }
        }

        // Same numeric check as the year: 12 is written, while "12 tracks" is skipped.
        if (!trackTotal.isEmpty() && trackTotal.matches("-?\\d+(\\.\\d+)?"))
        {
            try
            {
                tag.setField(FieldKey.TRACK_TOTAL, trackTotalField.getText().toString());
            }
            catch (KeyNotFoundException | NumberFormatException | NoSuchElementException | FieldDataInvalidException e)
            {
                FirebaseCrash.log("Catched stuff:" + e.toString());
                e.toString();
                e.printStackTrace();
                return false;
            }
        }

        // Set the comment
        if (!trackComment.isEmpty())
        {
            try
            {
                tag.setField(FieldKey.COMMENT, commentField.getText().toString());
            }
            catch (KeyNotFoundException | FieldDataInvalidException | NoSuchElementException e)
            {
                FirebaseCrash.log("Catched stuff:" + e.toString());
                e.toString();
                e.printStackTrace();
                return false;
            }
        }

        // Update the art and save all updated fields to the file
        try
        {
            // The artwork steps share a try with commit, so an error here, including a non-numeric
            // albumID, returns false before anything is written to the file.
            if (selectedArtPath != null)
            {
                Artwork newArt = ArtworkFactory.createArtworkFromFile(new File(selectedArtPath));

                // Old artwork is removed first so the picked image replaces it instead of being
                // added beside it.
                if (tag.getFirstArtwork() != null)
                    tag.deleteArtworkField();
                tag.addField(newArt); // This is how you add cover art

                String artPath = selectedArtPath;

                // The ContentResolver is needed to delete previous albumArt
                ContentValues values = new ContentValues();

                // getActivity() is the host; this needs the fragment to still be attached.
                ContentResolver resolver = getActivity().getContentResolver();

                // Delete the previous image if it exists
                Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
                Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, Long.parseLong(track.albumID));

                // Deleting first and then inserting a row with album_id and _data points
                // MediaStore's art for the whole album at the picked image file, not at the copy
                // embedded in the audio file.
                int deletedCount = resolver.delete(albumArtUri, null, null);
                StringBuilder buffer = new StringBuilder();
                buffer.append("No of album arts deleted is ").append(deletedCount);

                values.put("album_id", Long.parseLong(track.albumID));
                values.put("_data", artPath);

                // Add the image to the database
                Uri newUri = resolver.insert(sArtworkUri, values);
                buffer.append("Inserted Uri is ").append(newUri);
            }

            // Writes all tag changes at once; it runs after the MediaStore art update, so that
            // update remains even if commit then fails.
            trackFile.commit();
        }
        catch (CannotWriteException | FieldDataInvalidException e)
        {
            FirebaseCrash.log("Catched stuff:" + e.toString());
            e.toString();
            e.printStackTrace();
            return false;
        }
        catch (Exception e)
        {
            FirebaseCrash.log("Catched stuff:" + e.toString());
            e.toString();
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Clears the host reference set in onAttach(Context).
        listener = null;
    }

    /**
     * Handles the image picker started from the artwork click under request code 1000: it resolves
     * the picked content URI to a file path via the DATA column, keeps that path for saveTags and
     * previews it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        String imagePath;

        try
        {
            if (requestCode == 1000 && data != null)
            {
                String[] filePathColumn = {MediaStore.Audio.AudioColumns.DATA};

                ContentResolver resolver = getActivity().getContentResolver();

                // If the query returns null, nothing changes and no toast is shown.
                Cursor cursor = resolver.query(data.getData(), filePathColumn, null, null, null);
                if (cursor != null)
                {
                    // Only the first row is read, since the picked URI refers to a single image.
                    cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    imagePath = cursor.getString(columnIndex);
                    // Stored before the length check, so even a null or one-character path
                    // replaces an earlier pick.
                    selectedArtPath = imagePath;

                    if (cursor != null && !cursor.isClosed())
                        cursor.close();

                    if (imagePath != null && imagePath.length() > 1)
                    {
                        try
                        {
                            // Glide is bound to this fragment, so the load follows the fragment's
                            // lifecycle.
                            com.bumptech.glide.RequestManager requestManager = Glide.with(this);
                            Uri imageUri = Uri.parse("file://" + imagePath);

                            // Generate the glide request
                            DrawableTypeRequest request = requestManager.load(imageUri);
                            request.into(albumArtView);
                        }
                        catch (Exception e)
                        {
                            FirebaseCrash.log("Catched stuff:" + e.toString());
                            Toast.makeText(getActivity(), getString(R.string.failedToGetImage), Toast.LENGTH_SHORT).show();
                            e.toString();
                            e.printStackTrace();
                        }
                        catch (OutOfMemoryError err)
                        {
                            // Decoding a large image can run out of memory; catching it keeps the
                            // dialog open, and the path stays selected for saving.
                            FirebaseCrash.log("Catched stuff:" + err.toString());
                            Toast.makeText(getActivity(), getString(R.string.outOfMemoryImage), Toast.LENGTH_SHORT).show();
                            err.printStackTrace();
                            err.toString();
                        }
                    }
                }
            }
            else
                Toast.makeText(getActivity(), getString(R.string.youDidNotPickAnImage), Toast.LENGTH_SHORT).show();
        }
        catch (Exception e)
        {
            // Any other failure, such as a missing column, ends in the same failure toast;
            // selectedArtPath may already be set by then.
            FirebaseCrash.log("Catched stuff:" + e.toString());
            Toast.makeText(getActivity(), getString(R.string.failedToGetImage), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            new StringBuilder().append("Error is ").append(e.getMessage());
        }
    }

    /**
     * Fails at attach time unless the host implements OnTagsUpdatedListener, so listener is set
     * before the Save handler can use it.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        if (context instanceof OnTagsUpdatedListener)
            listener = (OnTagsUpdatedListener) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * Binds and styles the fields, loads the current tags from the file, then builds a dialog with
     * Cancel and a Save button that dismisses only on success.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View tagsView = getActivity().getLayoutInflater().inflate(R.layout.fragment_edit_id3_artist_album_dialog, null);

        // Init the views
        titleField = (EditText) tagsView.findViewById(R.id.edit_title_field);
        artistField = (EditText) tagsView.findViewById(R.id.edit_artist_field);
        albumField = (EditText) tagsView.findViewById(R.id.edit_album_field);
        albumArtistField = (EditText) tagsView.findViewById(R.id.edit_album_artist_field);
        genreField = (EditText) tagsView.findViewById(R.id.edit_genre_field);
        producerField = (EditText) tagsView.findViewById(R.id.edit_producer_field);
        yearField = (EditText) tagsView.findViewById(R.id.edit_year_field);
        trackField = (EditText) tagsView.findViewById(R.id.edit_track_field);
        trackTotalField = (EditText) tagsView.findViewById(R.id.edit_track_total_field);
        commentField = (EditText) tagsView.findViewById(R.id.edit_comment_field);
        albumArtView = (ImageView) tagsView.findViewById(R.id.albumArt);

        // Set the typefaces
        titleField.setTypeface(TypefaceCache.getTypeface(getActivity(), "regular"));
        artistField.setTypeface(TypefaceCache.getTypeface(getActivity(), "regular"));
        albumField.setTypeface(TypefaceCache.getTypeface(getActivity(), "regular"));
        albumArtistField.setTypeface(TypefaceCache.getTypeface(getActivity(), "regular"));
        genreField.setTypeface(TypefaceCache.getTypeface(getActivity(), "regular"));
        producerField.setTypeface(TypefaceCache.getTypeface(getActivity(), "regular"));
        yearField.setTypeface(TypefaceCache.getTypeface(getActivity(), "regular"));
        trackField.setTypeface(TypefaceCache.getTypeface(getActivity(), "regular"));
        trackTotalField.setTypeface(TypefaceCache.getTypeface(getActivity(), "regular"));
        commentField.setTypeface(TypefaceCache.getTypeface(getActivity(), "regular"));

        albumArtView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Picks from external image content; the result comes back to onActivityResult
                // with request code 1000.
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                // Firing the intent through the fragment's host
                startActivityForResult(intent, 1000);
            }
        });

        // The caller must supply arguments holding a parcelable "track"; a null Bundle here would
        // throw.
        Bundle args = getArguments();
        track = args.getParcelable("track");

        try
        {
            // Without a track the fields stay empty.
            if (track != null)
            {
                String path = track.path;
                AudioFile trackFile;

                trackFile = AudioFileIO.read(new File(path));
                // If the file has no tag, the fields stay empty and a toast reports the read
                // failure.
                if (trackFile != null && trackFile.getTag() != null)
                {
                    // Set the track's artwork
                    if (trackFile.getTag().getFirstArtwork() != null)
                    {
                        // Load the art with a random signature and caching disabled
                        com.bumptech.glide.RequestManager requestManager = Glide.with(getActivity());
                        byte[] art = trackFile.getTag().getFirstArtwork().getBinaryData();

                        // Loads the first embedded artwork's raw bytes, showing the default album
                        // art until decoding finishes.
                        requestManager.load(art)
                                .placeholder(R.drawable.bg_default_album_art).into(albumArtView);
                    }

                    // Here we actually get the id3 tags
                    titleField.setText(trackFile.getTag().getFirst(FieldKey.TITLE));
                    artistField.setText(trackFile.getTag().getFirst(FieldKey.ARTIST));
                    albumField.setText(trackFile.getTag().getFirst(FieldKey.ALBUM));
                    albumArtistField.setText(trackFile.getTag().getFirst(FieldKey.ALBUM_ARTIST));
                    genreField.setText(trackFile.getTag().getFirst(FieldKey.GENRE));
                    producerField.setText(trackFile.getTag().getFirst(FieldKey.PRODUCER));
                    yearField.setText(trackFile.getTag().getFirst(FieldKey.YEAR));
                    trackField.setText(trackFile.getTag().getFirst(FieldKey.TRACK));
                    trackTotalField.setText(trackFile.getTag().getFirst(FieldKey.TRACK_TOTAL));
                    commentField.setText(trackFile.getTag().getFirst(FieldKey.COMMENT));
                }
                else
                    Toast.makeText(getActivity(), getString(R.string.failedToReadSongTags), Toast.LENGTH_SHORT).show();
            }
        }
        catch (CannotReadException | InvalidAudioFrameException | ReadOnlyFileException | TagException | IOException e)
        {
            FirebaseCrash.log("Catched stuff:" + e.toString());
            e.printStackTrace();
            e.toString();
            Toast.makeText(getActivity(), getString(R.string.failedToReadSongTags), Toast.LENGTH_SHORT).show();
        }

        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(tagsView);
        // Null here and replaced in onShow, because a listener set through the builder would close
        // the dialog after every click, even when saving fails.
        alertDialogBuilder.setPositiveButton(R.string.save, null);
        alertDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // Create the alert dialog and setup the positive button
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Touching outside does not dismiss, so typed edits are not lost by accident.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
            @Override
            public void onShow(final DialogInterface dialog)
            {
                // The button exists only once the dialog is shown, which is why it is fetched in
                // onShow.
                Button button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                button.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // On failure the dialog stays open with the user's edits so Save can be
                        // retried.
                        if (saveTags(track.path))
                        {
                            // The host receives the same Track instance whose fields saveTags just
                            // updated.
                            listener.onTrackUpdated(track);

                            Toast.makeText(getActivity().getApplicationContext(), R.string.song_tags_saved, Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                        else
                        {
                            Toast.makeText(getActivity(), R.string.error_occurred_tags, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        });

        return alertDialog;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnTagsUpdatedListener
    {
        void onTrackUpdated(Track track);
    }
}
