/*
 * Slides each child added through the one-argument addView up from half the layout's measured
 * height to its place. After every layout pass it fades out any child whose top is at or above
 * minTopOffset, removing it when its 800 ms alpha fade ends through RemoveViewOnEnd.
 * fadeOutChildren applies the same fade-and-remove to every child at once.
 */
package cn.com.zalrivik.venvy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.zalrivik.venvy.animation.PropertyAnimator;
import cn.com.zalrivik.venvy.util.DensityUtil;

/**
 * Slides new children in and fades out children that reach the top.
 */
public final class SlideInLinearLayout extends LinearLayout {
    /**
     * The constructor replaces this value with 35dp in pixels.
     */
    private int minTopOffset = 50;

    public SlideInLinearLayout(Context context) {
        super(context);
        minTopOffset = DensityUtil.dpToPx(context, 35);
    }

    /**
     * Fades the view out and removes it afterwards.
     */
    private void fadeOutView(View view) {
        // Animates alpha to 0 over 800 ms; the listener removes the view only when the animation
        // ends.
        PropertyAnimator animator = PropertyAnimator.ofFloat(view, "alpha", new float[]{0.0f}).setDuration(800);
        animator.addListener(new RemoveViewOnEnd(this, view));
        animator.start();
    }

    public final void fadeOutChildren() {
        // The count is read once before the loop; no child is removed during the loop, because
        // removal waits for each animation to end.
        int childCount =getChildCount();

        for (int index = 0; index < childCount; index++) {
            View view = getChildAt(index);
            fadeOutView(view);
        }
    }

    @Override
    public final void addView(View child) {
        // Starts at half the measured height, e.g. a 300 px tall layout slides the child from 150
        // px down to 0, and the animation is started before the child is added.
        PropertyAnimator animator = PropertyAnimator.ofFloat(child, "translationY", new float[]{this.getMeasuredHeight() >> 1, .0f});
        animator.start();
        super.addView(child);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Adds the child without the slide-in animation; the animated one-argument addView reaches
        // the group through this overload.
        super.addView(child, index, params);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int childCount = getChildCount();

        for (int index = 0; index < childCount; index++) {
            View view = getChildAt(index);
            // Top is measured relative to this layout, e.g. with 35dp at density 2, any child
            // whose top is at or below 70 px starts fading.
            if (view.getTop() <= minTopOffset) {
                fadeOutView(view);
            }
        }
    }
}
