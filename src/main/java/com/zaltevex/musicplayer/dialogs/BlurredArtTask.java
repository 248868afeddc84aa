/*
 * Blurs the first PaletteBitmap's bitmap off the UI thread and fades the result into an ImageView.
 * The constructor captures the view, context and scale. execute passes in the PaletteBitmap, and
 * doInBackground shrinks and blurs it with RenderScript. onPostExecute then sets the result on the
 * view, but only if both the view and the context still exist. A failure during blurring yields
 * the default album art instead, while a missing context yields null and nothing is shown.
 */
package com.zaltevex.musicplayer.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.zaltevex.musicplayer.R;
import com.zaltevex.musicplayer.glide.PaletteBitmap;

import java.lang.ref.WeakReference;

public final class BlurredArtTask extends AsyncTask {
    /**
     * Weak references let the view and context be collected if the task outlives the screen that
     * started it.
     */
    private final WeakReference<ImageView> imageViewRef;
    private final WeakReference<Context> contextRef;
    private final float scale;

    public BlurredArtTask(ImageView imageView, Context context, float scale) {
        this.imageViewRef = new WeakReference<>(imageView);
        this.contextRef = new WeakReference<>(context);
        this.scale = scale;
    }

    private Bitmap blurBitmap(PaletteBitmap[] paletteBitmaps) {
        if (!(contextRef == null || paletteBitmaps == null)) {
            Context context = contextRef.get();
            if (context != null) {

                try {
                    Bitmap bitmap = paletteBitmaps[0].bitmap;
                    // Shrinking first cuts the cost of the blur; with scale 0.25, a 400x400 bitmap
                    // becomes 100x100 before blurring.
                    Bitmap smaller =
                            Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), false);
                    Bitmap result =
                            Bitmap.createBitmap(smaller);
                    RenderScript rs = RenderScript.create(context);
                    ScriptIntrinsicBlur scriptIntrinsicBlur =
                            ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                    Allocation input = Allocation.createFromBitmap(rs, smaller);
                    Allocation output = Allocation.createFromBitmap(rs, result);
                    // 25 is the largest radius ScriptIntrinsicBlur accepts.
                    scriptIntrinsicBlur.setRadius(25.0f);
                    scriptIntrinsicBlur.setInput(input);
                    scriptIntrinsicBlur.forEach(output);
                    output.copyTo(result);
                    rs.destroy();
                    return result;
                } catch (Exception ignored) {
                    return AlbumArts.defaultAlbumArt(context);
                }
            }
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] paletteBitmaps) {
        // Only the first bitmap is blurred.
        return blurBitmap(java.util.Arrays.copyOf(paletteBitmaps, paletteBitmaps.length, PaletteBitmap[].class));
    }

    @Override
    protected void onPostExecute(Object bitmap) {
        Bitmap result = (Bitmap) bitmap;
        if (imageViewRef != null && result != null && contextRef != null) {
            ImageView imageView = imageViewRef.get();
            Context context = contextRef.get();
            if (imageView != null && context != null) {
                Animation fadeInAnim = AnimationUtils.loadAnimation(context, R.anim.fade_in);
                fadeInAnim.setInterpolator(new android.support.v4.view.animation.FastOutSlowInInterpolator());
                // The system medium animation time replaces whatever duration the fade_in resource
                // declares.
                fadeInAnim.setDuration(context.getResources().getInteger(android.R.integer.config_mediumAnimTime));
                imageView.setImageBitmap(result);
                imageView.startAnimation(fadeInAnim);
            }
        }
    }
}
