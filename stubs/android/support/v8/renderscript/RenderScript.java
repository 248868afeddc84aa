package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript support library (not served by a package registry): the context of the
 * allocations and scripts below, which do their work in plain Java.
 */
public class RenderScript {
    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
