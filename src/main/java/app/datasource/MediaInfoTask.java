/*
 * Runnable that either gathers metadata for one media path and formats it into a text report, or
 * shows such a report in a dialog; the constructor used fixes which job runs. The gathering job
 * reads container, video and audio fields through FFmpegMeta and adds file size and modification
 * time when the path is local. It joins these into blocks separated by blank lines. It then wraps
 * the report in a second MediaInfoTask in display mode, which it posts to the UI thread when the
 * context is an Activity. A failure shows a generic failure dialog instead, and the metadata
 * reader is released in every case.
 */
package app.datasource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import dormetix.videocutter.audiovideocutter.R;

import com.admob.ads.cmd.FFmpegMeta;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class MediaInfoTask implements Runnable {
    /**
     * 0 means text is a media path to inspect; 1 means text is a finished report to display.
     */
    public final int mode;
    public final Context context;
    public final String text;

    /**
     * The two constructors differ only in argument order: (Context, String) builds the display
     * task and (String, Context) builds the gathering task, so swapping the arguments switches the
     * behaviour.
     */
    public MediaInfoTask(Context context, String text) {
        this.mode = 1;
        this.context = context;
        this.text = text;
    }

    public MediaInfoTask(String text, Context context) {
        this.mode = 0;
        this.text = text;
        this.context = context;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        String text = this.text;
        Context context = this.context;
        switch (mode) {
            case 0:
                FFmpegMeta metadata = null;
                try {
                    StringBuilder info = new StringBuilder();
                    metadata = new FFmpegMeta();
                    // Any exception from setting the source or reading a field jumps to the catch
                    // below, so a bad path gives the failure dialog rather than a partial report.
                    metadata.setDataSource(text);
                    metadata.extractMeta("format_name");
                    metadata.extractMeta("format_long_name");

                    String videoBitrate = metadata.extractMeta("overall_bitrate");
                    String actualTitle = metadata.extractMeta("title");
                    String videoDurationStr = metadata.extractMeta("duration");
                    String metaCreationDate = metadata.extractMeta("creation_time");
                    String metaDate = metadata.extractMeta("date");

                    // Video metadata
                    String videoWidth = metadata.extractMeta("video_width");
                    String videoHeight = metadata.extractMeta("video_height");
                    String videoCodec = metadata.extractMeta("video_codec");
                    String videoCodecLongName = metadata.extractMeta("video_codec_long_name");
                    String videoCodecBitrate = metadata.extractMeta("video_bitrate");
                    String videoPixelFormat = metadata.extractMeta("video_pixel_format");
                    String videoProfile = metadata.extractMeta("video_profile");
                    String videoLanguage = metadata.extractMeta("video_language");
                    String videoFramerate = metadata.extractMeta("framerate");

                    // Audio metadata
                    String audioCodec = metadata.extractMeta("audio_codec");
                    String audioCodecLongName = metadata.extractMeta("audio_codec_long_name");
                    String audioCodecBitrate = metadata.extractMeta("audio_bitrate");
                    String audioSampleRateStr = metadata.extractMeta("audio_sample_rate");
                    String audioChannelsStr = metadata.extractMeta("audio_channels");
                    String audioChannelLayout = metadata.extractMeta("audio_channel_layout");
                    String audioLanguage = metadata.extractMeta("audio_language");

                    String generalBitrate = metadata.extractMeta("bitrate");

                    // Duration gets 0 as its fallback, and a zero duration later leaves out the
                    // duration line.
                    long durationMs = MediaUtils.parseLongOrDefault(0L, videoDurationStr);

                    int width = 0;
                    // Numeric fields that fail to parse stay 0 because NumberFormatException is
                    // caught here; a 0 later suppresses the matching line, e.g. an unparsable
                    // width drops the resolution line.
                    if (!TextUtils.isEmpty(videoWidth)) {
                        try { width = Integer.parseInt(videoWidth); } catch (NumberFormatException ignored) {}
                    }
                    int height = 0;
                    if (!TextUtils.isEmpty(videoHeight)) {
                        try { height = Integer.parseInt(videoHeight); } catch (NumberFormatException ignored) {}
                    }

                    // The container-level bitrate result is passed as the first, default argument
                    // of the call that parses the video stream's bitrate, and that outcome is the
                    // value the video section prints.
                    long vBitrate = MediaUtils.parseLongOrDefault(0L, generalBitrate);
                    vBitrate = MediaUtils.parseLongOrDefault(vBitrate, videoCodecBitrate);

                    long gBitrate = 0L;
                    gBitrate = MediaUtils.parseLongOrDefault(gBitrate, videoBitrate);

                    double fps = 0.0;
                    if (!TextUtils.isEmpty(videoFramerate)) {
                        try { fps = Double.parseDouble(videoFramerate); } catch (NumberFormatException ignored) {}
                    }

                    int sampleRate = 0;
                    if (!TextUtils.isEmpty(audioSampleRateStr)) {
                        try { sampleRate = Integer.parseInt(audioSampleRateStr); } catch (NumberFormatException ignored) {}
                    }
                    int channels = 0;
                    if (!TextUtils.isEmpty(audioChannelsStr)) {
                        try { channels = Integer.parseInt(audioChannelsStr); } catch (NumberFormatException ignored) {}
                    }
                    long aBitrate = 0L;
                    aBitrate = MediaUtils.parseLongOrDefault(aBitrate, audioCodecBitrate);

                    String fileCreationDate = null;
                    String fileSize = null;

                    // Size and modification time are collected only when
                    // MediaUtils.isLocalFilePath accepts the text; otherwise they stay null and
                    // the date falls back to the metadata tags below.
                    if (MediaUtils.isLocalFilePath(text)) {
                        File file;

                        if (TextUtils.isEmpty(text)) {
                            file = null;
                        } else {
                            String path = text;
                            if (path.startsWith("file://")) {
                                path = path.substring(7);
                            }

                            file = new File(path);
                        }

                        if (file != null && file.exists()) {
                            long fileSizeBytes = file.length();
                            // Formatter.formatFileSize renders the byte count in localized units
                            // such as KB or MB.
                            if (fileSizeBytes >= 0) {
                                fileSize = Formatter.formatFileSize(context, fileSizeBytes);
                            }
                            long lastModifiedTime = file.lastModified();
                            // lastModified() returns 0 when the time is unknown, so only a
                            // positive value is formatted, in the device locale as yyyy-MM-dd
                            // HH:mm.
                            if (lastModifiedTime > 0) {
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                                fileCreationDate = sdf.format(new Date(lastModifiedTime));
                            }
                        }
                    }

                    String displayTitle;

                    // The title tag wins. Otherwise the last path segment is used, e.g.
                    // /sdcard/Movies/clip.mp4 has its last slash at index 14 and gives clip.mp4. A
                    // path with no slash or ending in one keeps the whole text.
                    if (!TextUtils.isEmpty(actualTitle)) {
                        displayTitle = actualTitle;
                    } else if (TextUtils.isEmpty(text)) {
                        displayTitle = null;
                    } else {
                        int idx = text.lastIndexOf('/');
                        if (idx >= 0 && idx < text.length() - 1) {
                            displayTitle = text.substring(idx + 1);
                        } else {
                            displayTitle = text;
                        }
                    }

                    if (!TextUtils.isEmpty(displayTitle)) {
                        info.append(displayTitle);
                        info.append("\n\n");
                    }

                    // The full source text is always printed after the title, even when the title
                    // was taken from it.
                    info.append(text);
                    info.append("\n\n");

                    if (durationMs > 0) {
                        info.append(context.getString(R.string.duration));
                        info.append(" : ");
                        info.append(MediaUtils.formatDuration(durationMs));
                        info.append("\n\n");
                    }

                    // Resolution is printed only when both dimensions parsed to positive values,
                    // e.g. 1920 x 1080.
                    if (width > 0 && height > 0) {
                        info.append(width).append(" x ").append(height);
                        info.append("\n\n");
                    }

                    if (!TextUtils.isEmpty(fileSize)) {
                        info.append(fileSize);
                        info.append("\n\n");
                    }

                    // Date priority is the file's modification time, then the creation_time tag,
                    // then the date tag; if all are empty, no date line appears.
                    String finalDate = fileCreationDate;
                    if (TextUtils.isEmpty(finalDate)) {
                        if (!TextUtils.isEmpty(metaCreationDate)) {
                            finalDate = metaCreationDate;
                        } else {
                            finalDate = metaDate;
                        }
                    }

                    if (!TextUtils.isEmpty(finalDate)) {
                        info.append(finalDate);
                        info.append("\n\n");
                    }

                    // Video Section
                    boolean videoSection = !TextUtils.isEmpty(videoCodec)
                            || width > 0
                            || height > 0
                            || fps > 0.0
                            || vBitrate > 0L;
                    // The video block appears when any one of codec, width, height, frame rate or
                    // bitrate is known, so a file with none of them skips it; inside the block,
                    // each line is added only when its own value is present.
                    if (videoSection) {
                        info.append(context.getString(R.string.video));
                        info.append("\n━━━━━━\n");

                        // The long codec name is preferred over the short one, and a known profile
                        // is appended in parentheses after it.
                        String codecName = !TextUtils.isEmpty(videoCodecLongName) ? videoCodecLongName : videoCodec;
                        if (!TextUtils.isEmpty(codecName)) {
                            info.append(codecName);
                            if (!TextUtils.isEmpty(videoProfile)) {
                                info.append(" (");
                                info.append(videoProfile);
                                info.append(")");
                            }
                            info.append("\n");
                        }

                        if (!TextUtils.isEmpty(videoPixelFormat)) {
                            info.append(videoPixelFormat);
                            info.append("\n");
                        }

                        if (fps > 0.0) {
                            // Locale.US keeps the decimal separator a period whatever the device
                            // locale, e.g. 29.97002997 prints as 29.97 fps.
                            info.append(String.format(Locale.US, "%.2f fps", fps));
                            info.append("\n");
                        }

                        if (vBitrate > 0L) {
                            info.append(MediaUtils.formatBitrate(vBitrate));
                            info.append("\n");
                        }

                        // A trailing blank line separates this block from the audio block or from
                        // the end of the report.
                        info.append("\n");
                    }

                    // Audio Section
                    boolean audioSection = !TextUtils.isEmpty(audioCodec)
                            || sampleRate > 0
                            || channels > 0
                            || aBitrate > 0L;
                    // The audio block follows the same rule: it is shown when the codec, sample
                    // rate, channel count or bitrate is known.
                    if (audioSection) {
                        info.append(context.getString(R.string.audio));
                        info.append("\n━━━━━━\n");

                        String codecName = !TextUtils.isEmpty(audioCodecLongName) ? audioCodecLongName : audioCodec;
                        if (!TextUtils.isEmpty(codecName)) {
                            info.append(codecName);
                            info.append("\n");
                        }

                        if (sampleRate > 0) {
                            info.append(sampleRate);
                            info.append(" Hz\n");
                        }

                        // The channel count is followed by its layout in parentheses when known,
                        // e.g. 2 (stereo).
                        if (channels > 0) {
                            info.append(channels);
                            if (!TextUtils.isEmpty(audioChannelLayout)) {
                                info.append(" (");
                                info.append(audioChannelLayout);
                                info.append(")");
                            }
                            info.append("\n");
                        }

                        if (aBitrate > 0L) {
                            info.append(MediaUtils.formatBitrate(aBitrate));
                            info.append("\n");
                        }

                        info.append("\n");
                    }

                    // The report goes to a new display-mode task because Android dialogs must be
                    // built on the UI thread; from a context that is not an Activity, the task
                    // runs on the current thread instead.
                    String report = info.toString();
                    Runnable task = new MediaInfoTask(context, report);
                    if (context instanceof Activity) {
                        ((Activity)context).runOnUiThread(task);
                    } else {
                        task.run();
                    }
                }

                catch (Exception e) {
                    // Any failure, including one from setDataSource, replaces the report with a
                    // dialog built from the media-info and failure strings, posted the same way as
                    // a successful report.
                    String titleText = context.getString(R.string.media_info);
                    String messageText = context.getString(R.string.failed);
                    // MessageDialogTask mode 0 shows titleText as the title and messageText as the message.
                    Runnable task = new MessageDialogTask(0, titleText, context, messageText);
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(task);
                    } else {
                        task.run();
                    }
                }

                finally {
                    // release() runs on success and failure alike, and its own exceptions are
                    // swallowed so that a release error never escapes run().
                    if (metadata != null) {
                        try {
                            metadata.release();
                        } catch (Exception ignored) {}
                    }
                }
                break;

            default:
                // In display mode, text becomes the dialog message under the media-info title,
                // with a close button whose listener dismisses the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.media_info);
                builder.setMessage(text);
                builder.setNegativeButton(R.string.close, new DismissClickListener(0));
                builder.show();
        }
    }
}
