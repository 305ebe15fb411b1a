package spinner;

/**
 * One choice of the video-to-MP3 format or bitrate spinner.
 */
public class SpinnerItem {
    public final String title;

    public SpinnerItem(String title) {
        this.title = title;
    }

    @Override
    public String toString() {
        return title;
    }
}
