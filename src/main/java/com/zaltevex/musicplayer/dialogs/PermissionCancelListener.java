/*
 * When the user declines the storage-permission dialog, shows a long toast saying permission was
 * denied, dismisses the dialog and then finishes the activity given to the constructor.
 */
package com.zaltevex.musicplayer.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import com.zaltevex.musicplayer.R;

public final class PermissionCancelListener
        implements DialogInterface.OnClickListener {
    private final Activity activity;

    public PermissionCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Users better know what's up ;)
        Toast.makeText(activity, activity.getString(R.string.storagePermDenied), Toast.LENGTH_LONG).show();
        dialog.dismiss();
        activity.finish();
    }
}
