package dialogs;

import com.admob.ads.cutter.FFmpegAudioAnalizer;

/**
 * The audio editor's waveform: the frame gains read by FFmpegAudioAnalizer, plus the byte offset
 * of a frame in the file.
 */
public class WaveformData extends FFmpegAudioAnalizer {
    /** Byte offset of a frame, taking the frames as equally long in the file. */
    public int getFrameOffset(int frame) {
        return (int) ((long) frame * getFileSizeBytes() / Math.max(1, getNumFrames()));
    }
}
