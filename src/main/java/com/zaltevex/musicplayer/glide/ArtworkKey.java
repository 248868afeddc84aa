/*
 * Pairs an artwork type with an id; ArtworkLoader chooses its fetcher by the type.
 */
package com.zaltevex.musicplayer.glide;

public class ArtworkKey {
    final String type;
    final String id;

    public ArtworkKey(String type, String id) {
        this.type = type;
        this.id = id;
    }
}
