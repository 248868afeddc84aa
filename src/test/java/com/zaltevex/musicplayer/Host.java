package com.zaltevex.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zaltevex.stubs.mediastore.MediaStoreProvider;
import com.zaltevex.stubs.webapi.WebApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** The host's part of a start, as a device and its user would do it around the app. */
public final class Host {
    private static final Map<Class<?>, Service> SERVICES = new HashMap<>();
    /** The music folder of the start: -Dmusic=DIR, or the tagged samples under stubs/music. */
    public static final File MUSIC = new File(System.getProperty("music", "stubs/music"));

    /**
     * Mounts the device's storage, copies the folder onto it (its Music folder), registers the media-store stand-in and
     * scans the copy into it, grants the storage permission, and gives the media player each track's duration
     * from the media store, creates the manifest's services for the binds that the app makes, and points the Spotify and Last.fm base URLs at their stand-in server (catalog in
     * stubs/catalog). Returns the device's music folder.
     */
    public static File setUp(File musicDir) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File device = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        Path from = musicDir.toPath();
        try (Stream<Path> walk = Files.walk(from)) {
            List<Path> paths = walk.collect(Collectors.toList());
            for (Path path : paths) {
                Path to = device.toPath().resolve(from.relativize(path).toString());
                if (Files.isDirectory(path)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(path, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                }
            }
        }
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media").scan(device);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> mediaInfo(app, source));
        for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
            Class<? extends Service> type = Class.forName(info.name).asSubclass(Service.class);
            ComponentName name = new ComponentName(app, type);
            Service service = Robolectric.buildService(type).create().get();
            SERVICES.put(type, service);
            shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));
        }
        WebApiServer.start();
        return device;
    }

    /** The running service that the app's bindService calls reach, as set up by setUp. */
    public static <T extends Service> T service(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    /** The media provider of a busy device: it answers the Tracks tab's list and a track search once the latch opens. */
    public static class BusyMediaStore extends MediaStoreProvider {
        static CountDownLatch listing;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)
                    && ("is_music != 0".equals(selection) || String.valueOf(selection).startsWith("title LIKE"))) {
                try {
                    listing.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.query(uri, projection, selection, args, sortOrder);
        }
    }

    /** Makes the device's media provider busy: its track lists wait until the returned latch counts down. */
    public static CountDownLatch holdTrackLists() {
        BusyMediaStore.listing = new CountDownLatch(1);
        Robolectric.setupContentProvider(BusyMediaStore.class, "media")
                .scan(new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC));
        return BusyMediaStore.listing;
    }

    private static ShadowMediaPlayer.MediaInfo mediaInfo(Context context, DataSource source) {
        Uri media = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        try (Cursor c = context.getContentResolver().query(media, new String[]{"_id", "_data", "duration"}, null, null, null)) {
            while (c.moveToNext()) {
                if (source.equals(DataSource.toDataSource(c.getString(1)))
                        || source.equals(DataSource.toDataSource(context, ContentUris.withAppendedId(media, c.getLong(0))))) {
                    return new ShadowMediaPlayer.MediaInfo(c.getInt(2), 0);
                }
            }
        }
        return null;
    }
}
