package com.zaltevex.musicplayer.dialogs;

import android.content.DialogInterface;

/**
 * Closes the dialog on any button without other side effects.
 */
public final class DismissListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
    }
}
