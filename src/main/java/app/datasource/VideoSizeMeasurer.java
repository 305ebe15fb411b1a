/*
 * Computes the on-screen size of a video view from Android measure specs plus the video's pixel
 * size, rotation, sample aspect ratio and scale mode. The caller sets the public input fields,
 * calls measure, then reads measuredWidth and measuredHeight, the only fields measure writes.
 */
package app.datasource;

import android.view.View;

import java.lang.ref.WeakReference;

public final class VideoSizeMeasurer {

    public int videoWidth, videoHeight;
    public int measuredWidth, measuredHeight;
    public int rotation, sarNum, sarDen;
    /**
     * In the case where both specs are AT_MOST: 0, 4 and 5 fit inside the box; 1 fills it and
     * overflows one side; other values fit but never exceed the video's own size; 4 and 5 replace
     * the video ratio with fixed ratios. Mode 3 returns early in every case.
     */
    public int scaleMode = 0;

    public VideoSizeMeasurer(View videoView) {

        WeakReference<View> weakVideoView = new WeakReference<>(videoView);
    }

    public void measure(int widthSpec, int heightSpec) {
        // For 90 or 270 degrees the specs are swapped before any measuring, so every result below
        // follows the swapped orientation.
        if (rotation == 90 || rotation == 270) {
            int temp = widthSpec;
            widthSpec = heightSpec;
            heightSpec = temp;
        }

        // These are the results when the video size is not positive: getDefaultSize gives the spec
        // size for AT_MOST or EXACTLY and the video dimension for UNSPECIFIED.
        int widthSize = View.getDefaultSize(videoWidth, widthSpec);
        int heightSize = View.getDefaultSize(videoHeight, heightSpec);

        // Mode 3 keeps the raw measure specs
        if (scaleMode == 3) {
            measuredWidth = widthSpec;
            measuredHeight = heightSpec;
            return;
        }

        if (videoWidth > 0 && videoHeight > 0) {
            int widthMode = View.MeasureSpec.getMode(widthSpec);
            int specWidth = View.MeasureSpec.getSize(widthSpec);
            int heightMode = View.MeasureSpec.getMode(heightSpec);
            int specHeight = View.MeasureSpec.getSize(heightSpec);

            if (widthMode == View.MeasureSpec.AT_MOST && heightMode == View.MeasureSpec.AT_MOST) {
                // Worked case, mode 0: video 1920x1080 in a 1080x1920 AT_MOST box gives a screen
                // ratio of 0.5625 and a target of 1.7778; the target is wider, so the width is
                // 1080 and the height is 1080/1.7778 = 607.
                float screenAspectRatio = (float) specWidth / specHeight;
                float targetAspectRatio;

                switch (scaleMode) {
                    case 4:
                        targetAspectRatio = (rotation == 90 || rotation == 270) ? 0.5625f : 1.7777778f;
                        break;
                    case 5:
                        targetAspectRatio = (rotation == 90 || rotation == 270) ? 0.75f : 1.3333334f;
                        break;
                    default:
                        targetAspectRatio = (float) videoWidth / videoHeight;
                        // A valid sample aspect ratio stretches the pixel ratio, e.g. 720x576 with
                        // sar 16/15 gives 1.25*16/15 ≈ 1.333.
                        if (sarNum > 0 && sarDen > 0) {
                            targetAspectRatio = targetAspectRatio * sarNum / sarDen;
                        }
                        break;
                }

                boolean flag = targetAspectRatio > screenAspectRatio;
                switch (scaleMode) {
                    case 0:
                    case 4:
                    case 5:
                        if (flag) {
                            widthSize = specWidth;
                            heightSize = (int) (specWidth / targetAspectRatio);
                        } else {
                            widthSize = (int) (specHeight * targetAspectRatio);
                            heightSize = specHeight;
                        }
                        break;
                    case 1:
                        // Mode 1 matches the box's other side, so the frame covers the box; the
                        // same 1920x1080 example gives 3413x1920.
                        if (flag) {
                            widthSize = (int) (specHeight * targetAspectRatio);
                            heightSize = specHeight;
                        } else {
                            widthSize = specWidth;
                            heightSize = (int) (specWidth / targetAspectRatio);
                        }
                        break;
                    default:
                        if (flag) {
                            // Same choice as mode 0 but capped at the video's pixels, e.g. a
                            // 600x300 video in a 1080x1920 box stays 600x300.
                            widthSize = Math.min(videoWidth, specWidth);
                            heightSize = (int) (widthSize / targetAspectRatio);
                        } else {
                            heightSize = Math.min(videoHeight, specHeight);
                            widthSize = (int) (heightSize * targetAspectRatio);
                        }
                        break;
                }
            } else if (widthMode == View.MeasureSpec.EXACTLY && heightMode == View.MeasureSpec.EXACTLY) {
                // Both specs exact: the video is fitted inside by cross-multiplied integer
                // comparison, e.g. 1920x1080 in 1000x1000 gives 1000x562, so the result can be
                // smaller than the exact spec.
                if (videoWidth * specHeight < specWidth * videoHeight) {
                    widthSize = videoWidth * specHeight / videoHeight;
                    heightSize = specHeight;
                } else if (videoWidth * specHeight > specWidth * videoHeight) {
                    heightSize = videoHeight * specWidth / videoWidth;
                    widthSize = specWidth;
                } else {
                    widthSize = specWidth;
                    heightSize = specHeight;
                }
            } else if (widthMode == View.MeasureSpec.EXACTLY) {
                // Only the width is exact: the height follows the video ratio and is clipped to an
                // AT_MOST bound, without reapplying the ratio to the width.
                heightSize = videoHeight * specWidth / videoWidth;
                if (heightMode == View.MeasureSpec.AT_MOST && heightSize > specHeight) {
                    heightSize = specHeight;
                }
                widthSize = specWidth;
            } else if (heightMode == View.MeasureSpec.EXACTLY) {
                widthSize = videoWidth * specHeight / videoHeight;
                if (widthMode == View.MeasureSpec.AT_MOST && widthSize > specWidth) {
                    widthSize = specWidth;
                }
                heightSize = specHeight;
            } else {
                // The remaining mixes involve UNSPECIFIED: start from the video size and shrink
                // proportionally to each AT_MOST bound, height first, then width.
                widthSize = videoWidth;
                heightSize = videoHeight;

                if (heightMode == View.MeasureSpec.AT_MOST && heightSize > specHeight) {
                    widthSize = videoWidth * specHeight / videoHeight;
                    heightSize = specHeight;
                }
                if (widthMode == View.MeasureSpec.AT_MOST && widthSize > specWidth) {
                    heightSize = videoHeight * specWidth / videoWidth;
                    widthSize = specWidth;
                }
            }
        }

        measuredWidth = widthSize;
        measuredHeight = heightSize;
    }
}
