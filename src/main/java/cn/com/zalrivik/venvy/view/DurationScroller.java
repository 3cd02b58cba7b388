/*
 * Scales the duration of every scroll started through the five-argument startScroll by
 * speedFactor; a factor of 2 turns a 250 ms scroll into 500 ms.
 */
package cn.com.zalrivik.venvy.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller whose scroll duration is scaled by a speed factor.
 */
public final class DurationScroller extends Scroller {
    private double speedFactor = 1.0;

    public DurationScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public final void setSpeedFactor(double factor){
        this.speedFactor = factor;
    }

    @Override
    public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The int cast drops the fraction, e.g. 333 × 0.5 gives 166.
        super.startScroll(startX, startY, dx, dy, (int)(duration*speedFactor));
    }
}
