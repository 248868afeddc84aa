package com.zaltevex.musicplayer;

import com.zaltevex.musicplayer.activities.BaseActivity;

/**
 * A view that displays a single value of type {@code T}.
 */
public interface MusicView<T> {

    /**
     * Update the view with the content of {@code data}
     *
     * @param data The data to display
     */
    void onItemAdded(T data);

    /**
     * Refresh the view
     */
    void refresh();

    /**
     * @return The {@link com.zaltevex.musicplayer.activities.BaseActivity} that encloses this view
     */
    BaseActivity getBaseActivity();

    /**
     * Lifecycle hooks without documentation; isActive reports the view's own state.
     */
    void onItemsLoaded();
    void showEmpty();
    boolean isActive();
}
