/*
 * Plain holder for one audio row. The four-argument constructor leaves subtitle null, and the
 * empty constructor leaves every field null.
 */
package app.audiolist;

/**
 * duration is shown through TimeFormatter and size through AudioListAdapter.formatSize.
 */
public final class AudioItem {
    public String path;
    public String subtitle;

    public String title;
    public Long duration;

    public Long size;

    public AudioItem() {
    }

    public AudioItem(String title, String path, long duration, long size) {
        this.title = title;
        this.path = path;
        this.duration = duration;
        this.size = size;
    }
}
