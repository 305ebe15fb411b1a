package com.google.android.material.motion;

import android.animation.ValueAnimator;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.internal.ClippableRoundedCornerLayout;
import com.google.android.material.navigation.DrawerLayoutUtils;
import com.google.android.material.progressindicator.DeterminateDrawable;

/**
 * One update listener serves three animations. The kind given at construction picks which static
 * handler gets each frame, and target must be the matching target type.
 */
public final class MaterialUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object target;

    public MaterialUpdateListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.kind) {
            case 0:
                MaterialMainContainerBackHelper.b((ClippableRoundedCornerLayout) this.target, animation);
                return;
            case 1:
                DrawerLayoutUtils.a((DrawerLayout) this.target, animation);
                return;
            // Any kind other than 0 or 1 lands here, so target must then be a DeterminateDrawable or
            // the cast throws.
            default:
                DeterminateDrawable.b((DeterminateDrawable) this.target, animation);
                return;
        }
    }
}
