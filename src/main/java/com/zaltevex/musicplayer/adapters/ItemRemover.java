/*
 * Lets other code drop a list row by its position.
 */
package com.zaltevex.musicplayer.adapters;

public interface ItemRemover {
    void removeItem(int position);
}
