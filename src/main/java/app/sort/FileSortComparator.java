package app.sort;

import java.io.File;
import java.util.Comparator;

import dormetix.videocutter.audiovideocutter.video.objcts.MediaWrapper;

/**
 * Orders by file name, ignoring case. The kind says what is compared: 3 path strings, 4
 * MediaWrappers, 5 (and any other) Files.
 */
public final class FileSortComparator implements Comparator {
    public final int kind;

    public FileSortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object one, Object another) {
        return name(one).compareToIgnoreCase(name(another));
    }

    private String name(Object item) {
        switch (kind) {
            case 3:
                return new File((String) item).getName();
            case 4:
                return ((MediaWrapper) item).fileName;
            default:
                return ((File) item).getName();
        }
    }
}
