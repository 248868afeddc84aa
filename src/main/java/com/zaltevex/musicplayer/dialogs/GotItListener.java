package com.zaltevex.musicplayer.dialogs;

import android.content.DialogInterface;

public final class GotItListener
        implements DialogInterface.OnClickListener {
    private final Settings settings;

    public GotItListener(Settings settings) {
        this.settings = settings;
    }

    /**
     * apply() writes asynchronously. The flag is visible at once in memory, but it may reach disk
     * after the dialog closes.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Remember that the user has been through the smart playlist info dialog.
        settings.preferences.edit().putBoolean("userKnowsSmartPlaylist", true).apply();

        // Then dismiss the dialog
        dialog.dismiss();
    }
}
