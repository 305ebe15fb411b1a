/*
 * Collects the seek bar, the thumbnail container and the two overlay views from one layout so that
 * listeners can reach them together; the layout must be a PreviewSeekBarLayout, or the cast in the
 * constructor throws ClassCastException.
 */
package app.preview;

import android.view.View;
import android.widget.FrameLayout;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.github.rubensousa.previewseekbar.PreviewSeekBarLayout;
import com.github.rubensousa.previewseekbar.base.PreviewGeneralLayout;

public final class PreviewViews {
	public final PreviewGeneralLayout layout;
	public final PreviewSeekBar seekBar;
	public final FrameLayout thumbContainer;
	public final View hideView;
	public final View fadeView;

	public PreviewViews(PreviewGeneralLayout previewWidgetLayout) {
		this.layout = previewWidgetLayout;
		PreviewSeekBarLayout previewSeekBarLayout = (PreviewSeekBarLayout) previewWidgetLayout;
		this.seekBar = previewSeekBarLayout.p;
		this.thumbContainer = previewSeekBarLayout.q;
		this.hideView = previewWidgetLayout.l;
		this.fadeView = previewWidgetLayout.m;
	}
}
