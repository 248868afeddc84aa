package com.zaltevex.musicplayer.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.zaltevex.musicplayer.R;

public final class PermissionRetryListener
        implements DialogInterface.OnClickListener {
    private final Activity activity;

    public PermissionRetryListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Open a settings screen where the user can explicitly enable permission.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getString(R.string.appPackageName), null));
        // Needed when the context is not an activity task. It puts the settings screen in its own
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Let the user know that this is where they go if they want the app to work.
        Toast.makeText(activity, activity.getString(R.string.grantPermInSettings), Toast.LENGTH_LONG).show();
        // And affect a graceful exit
        activity.finish();
    }
}
