package dormetix.videocutter.audiovideocutter;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.admob.ads.cmd.CmdService;
import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around the app, for the start command and the tests: the shared storage holds the
 * given folder's files (its subfolders kept, as a user who copied them to the phone), the storage
 * and media permissions are granted (as a user who tapped Allow; with no folder nothing is granted,
 * so the app asks itself), the media provider stand-in answers MediaStore for authority "media", the
 * media player knows each file with its real length (ffprobe), and the app's CmdService runs as on a
 * phone: created once, bound by the screens, and a startService of it reaches its onStartCommand.
 */
public final class MediaHost {
    static ServiceController<CmdService> cmdService;
    private static int startId;

    public static MediaProvider install(File mediaFolderOrNull) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // A thread left from the last test may have asked for the storage after its reset, fixing it
        // in that test's (deleted) folder: this test's storage is taken afresh.
        ShadowEnvironment.reset();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        if (mediaFolderOrNull != null) {
            Path from = mediaFolderOrNull.toPath();
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path p : (Iterable<Path>) paths::iterator) {
                    Path to = storage.toPath().resolve(from.relativize(p).toString());
                    if (Files.isDirectory(p)) {
                        Files.createDirectories(to);
                    } else {
                        Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
                    }
                }
            }
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_VIDEO);
        }
        // The folder scan's first root, kept in a static field: point it at this run's storage.
        config.AdConfig.defaultFolder = storage.getAbsolutePath();
        ShadowMediaPlayer.setMediaInfoProvider(MediaHost::probe);
        if (cmdService != null) cmdService.destroy();
        cmdService = Robolectric.buildService(CmdService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CmdService.class),
                cmdService.get().onBind(null));
        return Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** A file (path, file: or content: uri) with its length as ffprobe reads it; null when it isn't media. */
    static ShadowMediaPlayer.MediaInfo probe(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String path = (String) field.get(source);
            Uri uri = Uri.parse(path);
            if ("content".equals(uri.getScheme())) {
                try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                        .query(uri, new String[]{"_data"}, null, null, null)) {
                    path = c != null && c.moveToFirst() ? c.getString(0) : path;
                }
            } else if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
            }
            Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration",
                    "-of", "csv=p=0", path).start();
            String seconds = new String(p.getInputStream().readAllBytes()).trim();
            return p.waitFor() == 0 ? new ShadowMediaPlayer.MediaInfo((int) (Double.parseDouble(seconds) * 1000), 0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The phone's side of startService (robolectric.properties): CmdService gets the intent in onStartCommand. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class StartedServices extends ShadowContextImpl {
        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            ComponentName name = super.startService(intent);
            ServiceController<CmdService> host = cmdService;
            if (host != null && intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(CmdService.class.getName())) {
                int id = ++startId;
                new Handler(Looper.getMainLooper()).post(() -> host.get().onStartCommand(intent, 0, id));
            }
            return name;
        }
    }
}
