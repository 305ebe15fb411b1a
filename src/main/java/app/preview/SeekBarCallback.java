/*
 * Progress-change and tracking start and stop callbacks, implemented by PreviewPositionListener.
 */
package app.preview;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;

public interface SeekBarCallback {
	void onProgressChanged(int progressValue, boolean fromUser);

	void onStartTracking();

	void onStopTracking(PreviewSeekBar previewSeekBar);
}
