/*
 * Eases out with (t − 1)^5 + 1, fast at first and flat near 1; for example t = 0.5 gives 0.96875.
 */
package cn.com.zalrivik.venvy.view;

import android.view.animation.Interpolator;

final class QuinticOutInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float t) {
        --t;
        return t * t * t * t * t + 1.0F;
    }
}
