package com.zaltevex.musicplayer.models;

/**
 * A row of the folder browser. type is "folder", "file" or "breadcrumb".
 */
public class FileItem {
    public final String name;
    public final String type;
    public final String path;
    public final String absolutePath;
    public final long lastModified;

    public FileItem(String name, String type, String path, String absolutePath, long lastModified) {
        this.name = name;
        this.type = type;
        this.path = path;
        this.absolutePath = absolutePath;
        this.lastModified = lastModified;
    }
}
