/*
 * Asks TypefaceCache for each named face under a plain Application, so only the bundled font
 * assets are involved, and requires a non-null Typeface for every name.
 */
package com.zaltevex.musicplayer.dialogs;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TypefaceCacheTest {
    @Test
    public void eachFaceLoadsFromTheBundledFonts() {
        Context context = RuntimeEnvironment.getApplication();
        // "regular" and unknown names go through RegularTypeface; a missing asset throws.
        for (String name : new String[]{"light", "regular", "medium", "title"}) {
            // The name doubles as the failure message, so a failure shows which face did not load.
            assertNotNull(name, TypefaceCache.getTypeface(context, name));
        }
    }
}
