package filters;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;

import formats.MediaExtensions;

/**
 * Accepts video files by extension (as the folder scan does), and skips hidden entries unless they
 * are shown.
 */
public class MediaFileFilter implements FileFilter {
    public final boolean showHidden;

    public MediaFileFilter(boolean showHidden) {
        this.showHidden = showHidden;
    }

    @Override
    public boolean accept(File file) {
        if (!showHidden && file.isHidden()) {
            return false;
        }
        String name = file.getName().toLowerCase(Locale.ENGLISH);
        int dot = name.lastIndexOf('.');
        if (dot == -1) {
            return false;
        }
        String ext = name.substring(dot);
        return !MediaExtensions.EXCLUDED_EXTENSIONS.contains(ext) && MediaExtensions.VIDEO_EXTENSIONS.contains(ext);
    }
}
