package com.zaltevex.musicplayer;

/**
 * Items are added one at a time, and notifyChanged is a separate call, so several adds can share
 * one notification.
 */
public interface ItemCollection<T> {
    /**
     * Clear all the items
     */
    void clear();

    /**
     * Add an item to the collection
     *
     * @param data the item
     */
    void add(T data);

    /**
     * @return Whether the collection is empty or not
     */
    boolean isEmpty();

    /**
     * Notify that the data set has changed
     */
    void notifyChanged();
}
