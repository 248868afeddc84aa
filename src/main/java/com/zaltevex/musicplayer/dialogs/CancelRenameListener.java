/*
 * Dialog button handler that only dismisses the dialog it was clicked in.
 */
package com.zaltevex.musicplayer.dialogs;

import android.content.DialogInterface;

public final class CancelRenameListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
