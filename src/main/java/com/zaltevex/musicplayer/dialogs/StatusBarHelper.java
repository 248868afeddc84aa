/*
 * Styles an activity's status bar. If SdkUtils.supportsStatusBarColor() holds, the bar is tinted
 * translucent black; otherwise, if supportsLayoutBehindStatusBar() holds, content is laid out
 * behind the bar; otherwise nothing changes.
 */
package com.zaltevex.musicplayer.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;

public final class StatusBarHelper {
    public static void setStatusBarStyle(final Activity activity) {
        if (SdkUtils.supportsStatusBarColor()) {
            final Window window = activity.getWindow();
            window.setStatusBarColor(Color.parseColor("#40000000"));
        } else if (SdkUtils.supportsLayoutBehindStatusBar()) {
            View view = activity.getWindow().getDecorView();
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
