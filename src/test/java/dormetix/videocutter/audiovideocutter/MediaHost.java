package dormetix.videocutter.audiovideocutter;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.android.providers.media.MediaProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone around the app, for the start command and the tests: the shared storage holds the
 * given folder's files (its subfolders kept, as a user who copied them to the phone), the storage
 * and media permissions are granted (as a user who tapped Allow; with no folder nothing is granted,
 * so the app asks itself), and the media provider stand-in answers MediaStore for authority "media".
 */
public final class MediaHost {
    public static MediaProvider install(File mediaFolderOrNull) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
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
        return Robolectric.setupContentProvider(MediaProvider.class, "media");
    }
}
