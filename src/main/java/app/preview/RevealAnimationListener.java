/*
 * One listener class whose behaviour is chosen by type. Types 0 to 2 drive the preview reveal on a
 * PreviewViews target; other types treat the target as a FastScroller and clear its p flag on end,
 * and type 3 also clears it on cancel. Ending a type 0 animation starts a zero-length circular
 * reveal of the thumbnail container with a type 2 listener. That listener's start shows the
 * container and fadeView, hides hideView and fades fadeView out, and its end hides fadeView again.
 */
package app.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;

import com.simplecityapps.recyclerview_fastscroll.views.FastScroller;

public final class RevealAnimationListener extends AnimatorListenerAdapter {
	public final int type;
	public final Object target;

	public RevealAnimationListener(Object target, int type) {
		this.type = type;
		this.target = target;
	}

	@Override
	public void onAnimationCancel(Animator animator) {
		switch (this.type) {
			case 3:
				super.onAnimationCancel(animator);
				((FastScroller) this.target).p = false;
				return;
			default:
				super.onAnimationCancel(animator);
				return;
		}
	}

	@Override
	public final void onAnimationEnd(Animator animator) {
		switch (this.type) {
			case 0: {
				super.onAnimationEnd(animator);
				PreviewViews previewViews = (PreviewViews) this.target;
				View hideView = previewViews.hideView;
				// Detaching keeps later animations on hideView from calling this listener again.
				hideView.animate().setListener(null);
				View container = previewViews.thumbContainer;
				// The end radius is the container's half diagonal: a 200 by 100 container gives
				// hypot(100, 50), about 111.
				Animator reveal = ViewAnimationUtils.createCircularReveal(container, container.getWidth() / 2, container.getHeight() / 2, hideView.getWidth() * 2, (int) Math.hypot((double) (container.getWidth() / 2), (double) (container.getHeight() / 2)));
				reveal.setTarget(container);
				reveal.setDuration(0);
				reveal.setInterpolator(new AccelerateInterpolator());
				reveal.addListener(new RevealAnimationListener(previewViews, 2));
				reveal.start();
				return;
			}
			case 1: {
				super.onAnimationEnd(animator);
				PreviewViews previewViews = (PreviewViews) this.target;
				// 4 is View.INVISIBLE, so the view keeps its layout space.
				previewViews.hideView.setVisibility(4);
				previewViews.hideView.animate().setListener(null);
				return;
			}
			case 2: {
				super.onAnimationEnd(animator);
				PreviewViews previewViews = (PreviewViews) this.target;
				previewViews.thumbContainer.animate().setListener(null);
				previewViews.fadeView.setVisibility(4);
				return;
			}
			default:
				super.onAnimationEnd(animator);
				((FastScroller) this.target).p = false;
				return;
		}
	}

	@Override
	public void onAnimationStart(Animator animator) {
		switch (this.type) {
			case 2:
				super.onAnimationStart(animator);
				PreviewViews previewViews = (PreviewViews) this.target;
				View view = previewViews.fadeView;
				view.setAlpha(1.0f);
				previewViews.thumbContainer.setVisibility(0);
				view.setVisibility(0);
				previewViews.hideView.setVisibility(4);
				view.animate().alpha(0.0f).setDuration(0);
				return;
			default:
				super.onAnimationStart(animator);
				return;
		}
	}
}
