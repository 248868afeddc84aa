package com.zaltevex.musicplayer.dialogs;

import android.content.DialogInterface;

/**
 * Holds no state, so one instance can serve any dialog or button.
 */
public final class DismissListener
        implements DialogInterface.OnClickListener {
    // Just dismiss the current dialog when clicking
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
