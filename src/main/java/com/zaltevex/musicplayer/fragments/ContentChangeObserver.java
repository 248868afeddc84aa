package com.zaltevex.musicplayer.fragments;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Base of BaseListFragment's ReloadObserver: a content observer whose onChange calls arrive on the
 * given handler.
 */
abstract class ContentChangeObserver extends ContentObserver {
    ContentChangeObserver(Handler handler) {
        super(handler);
    }
}
