package models;

/**
 * One row of the video folder list (Gson-serialisable: plain fields).
 */
public class MediaItem {
    public FolderInfo folder;

    public MediaItem(FolderInfo folder) {
        this.folder = folder;
    }
}
