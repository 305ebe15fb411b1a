package models;

import java.io.File;

/**
 * A folder holding videos: its path, how many videos, their total size, the newest modification
 * time and whether one of them is new.
 */
public class FolderInfo {
    public String path;
    public int count;
    public boolean isNew;
    public long lastModified;
    public long size;

    public FolderInfo(String path, int count, boolean isNew, long lastModified, long size) {
        this.path = path;
        this.count = count;
        this.isNew = isNew;
        this.lastModified = lastModified;
        this.size = size;
    }

    public void incrementCount() {
        count++;
    }

    public void addSize(long bytes) {
        size += bytes;
    }

    public Long getDate() {
        return lastModified;
    }

    public String getName() {
        return new File(path).getName();
    }

    public int getCount() {
        return count;
    }

    public String getPath() {
        return path;
    }

    /** The folder's values are read from disk when it is built; nothing is left to load. */
    public FolderInfo load() {
        return this;
    }
}
