/*
 * Dialog button handler that only dismisses the dialog; unlike GotItListener, it stores no
 * preference.
 */
package com.zaltevex.musicplayer.dialogs;

import android.content.DialogInterface;

public final class RemindMeListener
        implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Just dismiss this dialog
        dialog.dismiss();
    }
}
