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

/**
 * Runs in one of two modes picked by the constructor. Mode 0 reads metadata for the path or URI in
 * text and builds a report. Mode 1 shows text in a dialog. Mode 0 hands its finished report to a
 * new mode 1 task, which goes through runOnUiThread when the context is an Activity.
 */
public final class MediaInfoTask implements Runnable {
    public final int mode;
    public final Context context;
    public final String text;

    /**
     * Mode 1: text is the finished report to display. Only the argument order tells the two
     * constructors apart.
     */
    public MediaInfoTask(Context context, String text) {
        this.mode = 1;
        this.context = context;
        this.text = text;
    }

    /**
     * Mode 0: text is the media path or URI handed to FFmpegMeta.
     */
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
                    StringBuilder sb1 = new StringBuilder();
                    metadata = new FFmpegMeta();
                    // Any exception from here on, including from setDataSource, goes to the catch
                    // below. That shows a generic failure dialog instead of a partial report.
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

                    // Duration is parsed with 0 as the fallback, and 0 hides the duration line.
                    long durationMs = MediaUtils.parseLongOrDefault(0L, videoDurationStr);

                    // Missing or non-numeric sizes stay 0. The resolution line needs both
                    // dimensions positive, but either one alone opens the video section.
                    int width = 0;
                    if (!TextUtils.isEmpty(videoWidth)) {
                        try { width = Integer.parseInt(videoWidth); } catch (NumberFormatException ignored) {}
                    }
                    int height = 0;
                    if (!TextUtils.isEmpty(videoHeight)) {
                        try { height = Integer.parseInt(videoHeight); } catch (NumberFormatException ignored) {}
                    }

                    // The result of parsing "bitrate" is passed as the first argument when parsing
                    // "video_bitrate", so the stream value is read with the container value as its
                    // fallback.
                    long vBitrate = MediaUtils.parseLongOrDefault(0L, generalBitrate);
                    vBitrate = MediaUtils.parseLongOrDefault(vBitrate, videoCodecBitrate);

                    long gBitrate = 0L;
                    gBitrate = MediaUtils.parseLongOrDefault(gBitrate, videoBitrate);

                    // A non-numeric frame rate leaves fps at 0, which suppresses the fps line.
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

                    // File size and file date are looked up only for local paths. For other
                    // sources no size is shown and the date comes from metadata tags.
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
                            if (fileSizeBytes >= 0) {
                                fileSize = Formatter.formatFileSize(context, fileSizeBytes);
                            }
                            long lastModifiedTime = file.lastModified();
                            // lastModified() returns 0 when the time is unknown, so 0 counts as no
                            // date.
                            if (lastModifiedTime > 0) {
                                // Formatted in the device locale and time zone, to the minute.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                                fileCreationDate = sdf.format(new Date(lastModifiedTime));
                            }
                        }
                    }

                    String displayTitle;

                    // The title is the "title" tag if present, otherwise the last path segment.
                    // For example, "/sdcard/a.mp4" gives "a.mp4". Text that ends in '/' or has no
                    // '/' is shown whole.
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
                        sb1.append(displayTitle);
                        sb1.append("\n\n");
                    }

                    // The full source text is always printed, even when it equals the title.
                    sb1.append(text);
                    sb1.append("\n\n");

                    if (durationMs > 0) {
                        sb1.append(context.getString(R.string.duration));
                        sb1.append(" : ");
                        sb1.append(MediaUtils.formatDuration(durationMs));
                        sb1.append("\n\n");
                    }

                    if (width > 0 && height > 0) {
                        sb1.append(width).append(" x ").append(height);
                        sb1.append("\n\n");
                    }

                    if (!TextUtils.isEmpty(fileSize)) {
                        sb1.append(fileSize);
                        sb1.append("\n\n");
                    }

                    // The date comes from the file modification time, then the "creation_time"
                    // tag, then the "date" tag. If all are empty the line is left out.
                    String finalDate = fileCreationDate;
                    if (TextUtils.isEmpty(finalDate)) {
                        if (!TextUtils.isEmpty(metaCreationDate)) {
                            finalDate = metaCreationDate;
                        } else {
                            finalDate = metaDate;
                        }
                    }

                    if (!TextUtils.isEmpty(finalDate)) {
                        sb1.append(finalDate);
                        sb1.append("\n\n");
                    }

                    // Video Section
                    boolean videoSection = !TextUtils.isEmpty(videoCodec)
                            || width > 0
                            || height > 0
                            || fps > 0.0
                            || vBitrate > 0L;
                    // The section appears if any one video field is present. Each line inside it
                    // still prints only when its own value is non-empty or positive.
                    if (videoSection) {
                        sb1.append(context.getString(R.string.video));
                        sb1.append("\n━━━━━━\n");

                        // Prefer the long codec name and fall back to the short one; the audio
                        // section does the same.
                        String codecName = !TextUtils.isEmpty(videoCodecLongName) ? videoCodecLongName : videoCodec;
                        if (!TextUtils.isEmpty(codecName)) {
                            sb1.append(codecName);
                            if (!TextUtils.isEmpty(videoProfile)) {
                                sb1.append(" (");
                                sb1.append(videoProfile);
                                sb1.append(")");
                            }
                            sb1.append("\n");
                        }

                        if (!TextUtils.isEmpty(videoPixelFormat)) {
                            sb1.append(videoPixelFormat);
                            sb1.append("\n");
                        }

                        if (fps > 0.0) {
                            // Locale.US keeps '.' as the decimal separator on every device, so
                            // 29.97 prints as "29.97 fps".
                            sb1.append(String.format(Locale.US, "%.2f fps", fps));
                            sb1.append("\n");
                        }

                        if (vBitrate > 0L) {
                            sb1.append(MediaUtils.formatBitrate(vBitrate));
                            sb1.append("\n");
                        }

                        // A blank line ends the section so the next heading stands apart.
                        sb1.append("\n");
                    }

                    // Audio Section
                    boolean audioSection = !TextUtils.isEmpty(audioCodec)
                            || sampleRate > 0
                            || channels > 0
                            || aBitrate > 0L;
                    if (audioSection) {
                        sb1.append(context.getString(R.string.audio));
                        sb1.append("\n━━━━━━\n");

                        String codecName = !TextUtils.isEmpty(audioCodecLongName) ? audioCodecLongName : audioCodec;
                        if (!TextUtils.isEmpty(codecName)) {
                            sb1.append(codecName);
                            sb1.append("\n");
                        }

                        if (sampleRate > 0) {
                            sb1.append(sampleRate);
                            sb1.append(" Hz\n");
                        }

                        if (channels > 0) {
                            sb1.append(channels);
                            if (!TextUtils.isEmpty(audioChannelLayout)) {
                                sb1.append(" (");
                                sb1.append(audioChannelLayout);
                                sb1.append(")");
                            }
                            sb1.append("\n");
                        }

                        if (aBitrate > 0L) {
                            sb1.append(MediaUtils.formatBitrate(aBitrate));
                            sb1.append("\n");
                        }

                        sb1.append("\n");
                    }

                    String sb = sb1.toString();
                    Runnable task = new MediaInfoTask(context, sb);
                    // When context is not an Activity, the mode 1 task and its dialog run directly
                    // on the current thread.
                    if (context instanceof Activity) {
                        ((Activity)context).runOnUiThread(task);
                    } else {
                        task.run();
                    }
                }

                catch (Exception e) {
                    String s1 = context.getString(R.string.media_info);
                    String s2 = context.getString(R.string.failed);
                    // MessageDialogTask mode 0 shows s1 as the title and s2 as the message.
                    Runnable task = new MessageDialogTask(0, s1, context, s2);
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(task);
                    } else {
                        task.run();
                    }
                }

                finally {
                    // Release runs after the report or failure dialog has been posted or shown.
                    // Exceptions from release are swallowed so they cannot escape run().
                    if (metadata != null) {
                        try {
                            metadata.release();
                        } catch (Exception ignored) {}
                    }
                }
                break;

            // Mode 1, and any other value, shows text with a Close button.
            default:
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.media_info);
                builder.setMessage(text);
                builder.setNegativeButton(R.string.close, new DismissClickListener(0));
                builder.show();
        }
    }
}
