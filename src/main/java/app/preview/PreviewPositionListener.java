/*
 * Keeps the preview thumbnail container and hideView aligned with the seek bar thumb as progress
 * changes, but only while enabled and visible; views must be set before that happens. skipUpdate
 * is raised when tracking starts and cleared after every progress change, so the first user change
 * after a touch does not count. seeking is set on a later user change and cleared on stop.
 */
package app.preview;

import android.view.View;
import android.widget.FrameLayout;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.github.rubensousa.previewseekbar.base.PreviewGeneralLayout;

public final class PreviewPositionListener implements SeekBarCallback {
	public PreviewViews views;
	public final PreviewGeneralLayout layout;
	public boolean enabled;
	public boolean visible;
	public boolean seeking;
	public boolean skipUpdate;

	public PreviewPositionListener(PreviewGeneralLayout previewWidgetLayout) {
		this.layout = previewWidgetLayout;
	}

	@Override
	public final void onProgressChanged(int progressValue, boolean fromUser) {
		if (this.enabled && this.visible) {
			PreviewViews previewViews = this.views;
			FrameLayout frameLayout = previewViews.thumbContainer;
			PreviewSeekBar previewSeekBar = previewViews.seekBar;
			PreviewGeneralLayout previewGeneralLayout = previewViews.layout;
			float width = (float) frameLayout.getWidth();
			float progress = (float) previewSeekBar.getProgress();
			float max = (float) previewSeekBar.getMax();
			// The thumb fraction times the free width, mirrored for right-to-left: progress 50 of
			// 100, layout 1000 and container 200 give x = 400.
			frameLayout.setX(previewSeekBar.getLayoutDirection() == 0 ? (progress / max) * (((float) previewGeneralLayout.getWidth()) - width) : (1.0f - (progress / max)) * (((float) previewGeneralLayout.getWidth()) - width));
			View view = previewViews.hideView;
			float hideWidth = (float) view.getWidth();
			float thumbWidth = (float) frameLayout.getWidth();
			float currentProgress = (float) previewSeekBar.getProgress();
			float maxProgress = (float) previewSeekBar.getMax();
			// Centers hideView on the container: with the numbers above and a hideView 40 wide, x
			// is 400 + 100 - 20 = 480.
			float x = (previewSeekBar.getLayoutDirection() == 0 ? ((currentProgress / maxProgress) * (((float) previewGeneralLayout.getWidth()) - thumbWidth)) + (((float) frameLayout.getWidth()) / 2.0f) : (((1.0f - (currentProgress / maxProgress)) * (((float) previewGeneralLayout.getWidth()) - thumbWidth)) + (((float) frameLayout.getWidth()) / 2.0f))) - (hideWidth / 2.0f);
			view.setX(x);
			if (!this.seeking && !this.skipUpdate && fromUser && !this.seeking && this.enabled) {
				previewViews.getClass();
				this.seeking = true;
			}
		}
		this.skipUpdate = false;
	}

	@Override
	public final void onStartTracking() {
		this.skipUpdate = true;
	}

	@Override
	public final void onStopTracking(PreviewSeekBar previewSeekBar) {
		if (this.seeking) {
			this.views.getClass();
		}
		this.seeking = false;
		this.skipUpdate = false;
	}
}
