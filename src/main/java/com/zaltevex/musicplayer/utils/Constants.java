package com.zaltevex.musicplayer.utils;

import java.util.Arrays;
import java.util.List;

public final class Constants {
    /**
     * Last.fm image size labels, smallest first.
     */
    private static final List<String> IMAGE_SIZES = Arrays.asList("small", "medium", "large", "extralarge", "mega");

    /**
     * Rank of a Last.fm image size label, from 0 for "small" up to 4 for "mega". An unknown, empty
     * or null label ranks lowest, at -1.
     */
    public static int parseSize(String size) {
        return IMAGE_SIZES.indexOf(size);
    }
}
