package com.zaltevex.musicplayer;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The start (README): the host's part on the music folder (-Dmusic=DIR), then the activity that the manifest's
 * MAIN/LAUNCHER intent resolves to, and what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    @Test
    public void start() throws Exception {
        Host.setUp(Host.MUSIC);
        Activity activity = launch();
        System.out.println(screen(activity));
        assertFalse(activity.isFinishing());
    }

    /** Starts the launcher activity and lets it load. */
    public static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
        intent.setClassName(app, launcher.name);
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.name).asSubclass(Activity.class), intent)
                .setup().get();
        settle();
        return activity;
    }

    /** Runs the main looper while background loads post their results. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** The title, the tabs (the open one marked *) and the rows of the open tab. */
    public static String screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        List<Toolbar> toolbars = all(root, Toolbar.class);
        StringBuilder out = new StringBuilder("Title: ")
                .append(toolbars.isEmpty() || toolbars.get(0).getTitle() == null ? activity.getTitle() : toolbars.get(0).getTitle());
        for (TabLayout tabs : all(root, TabLayout.class)) {
            out.append("\nTabs:");
            for (int i = 0; i < tabs.getTabCount(); i++) {
                out.append(i == tabs.getSelectedTabPosition() ? " *" : " ").append(tabs.getTabAt(i).getText());
            }
        }
        View page = root;
        for (ViewPager pager : all(root, ViewPager.class)) {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    page = pager.getChildAt(i);
                }
            }
        }
        int rows = 0;
        for (RecyclerView list : all(page, RecyclerView.class)) {
            for (int i = 0; i < list.getChildCount(); i++, rows++) {
                out.append("\n  ").append(texts(list.getChildAt(i)));
            }
        }
        if (rows == 0) {
            out.append("\nShown: ").append(texts(page));
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("\nDialog: ").append(texts(dialog.getWindow().getDecorView()));
        }
        return out.toString();
    }

    /** The texts of the shown text views under a view, joined with " | ". */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        for (TextView text : all(view, TextView.class)) {
            if (text.isShown() && text.getText().length() > 0) {
                out.append(out.length() > 0 ? " | " : "").append(text.getText());
            }
        }
        return out.toString();
    }

    public static <T extends View> List<T> all(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(all(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return found;
    }
}
