/*
 * Decodes the bundled default album-art drawable into a new Bitmap; BlurredArtTask falls back to
 * it when blurring fails.
 */
package com.zaltevex.musicplayer.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltevex.musicplayer.R;

public final class AlbumArts {
    public static Bitmap defaultAlbumArt(Context context) {
        return BitmapFactory.decodeResource(context.getResources(),
                R.drawable.bg_default_album_art);
    }
}
