/*
 * Filters directory listings, accepting entries that are directories or regular files and are not
 * hidden; entries that are neither, or are missing, are rejected.
 */
package com.zaltevex.musicplayer.dialogs;

import java.io.File;
import java.io.FileFilter;

public final class MusicFileFilter
        implements FileFilter {
    private final String[] extensions =
            new String[]{".m4a", ".aac", ".flac", ".mid", ".mp3", ".wav", ".ogg"};

    @Override
    public boolean accept(File pathname) {
        // Accept directories and files, skipping hidden ones.
        return (pathname.isDirectory() || pathname.isFile()) &&
                !pathname.isHidden();
    }
}
