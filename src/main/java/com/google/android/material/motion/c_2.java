package com.google.android.material.motion;

import android.animation.ValueAnimator;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.internal.ClippableRoundedCornerLayout;
import com.google.android.material.navigation.DrawerLayoutUtils;
import com.google.android.material.progressindicator.DeterminateDrawable;

/**
 * One update listener serves three animations. The kind given at construction picks which static
 * handler gets each frame, and b must be the matching target type.
 */
public final class c_2 implements ValueAnimator.AnimatorUpdateListener {
    public final int a;
    public final Object b;

    public c_2(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        switch (this.a) {
            case 0:
                MaterialMainContainerBackHelper.b((ClippableRoundedCornerLayout) this.b, animation);
                return;
            case 1:
                DrawerLayoutUtils.a((DrawerLayout) this.b, animation);
                return;
            // Any kind other than 0 or 1 lands here, so b must then be a DeterminateDrawable or
            // the cast throws.
            default:
                DeterminateDrawable.b((DeterminateDrawable) this.b, animation);
                return;
        }
    }
}
