/*
 * Removes one given view from its SlideInLinearLayout once the animation it listens to ends. The
 * start, repeat and cancel callbacks do nothing.
 */
package cn.com.zalrivik.venvy.view;

import android.view.View;

import cn.com.zalrivik.venvy.animation.Animator;
import cn.com.zalrivik.venvy.animation.AnimatorListener;

final class RemoveViewOnEnd implements AnimatorListener {
    final SlideInLinearLayout outer;
    private final View targetView;

    RemoveViewOnEnd(SlideInLinearLayout outer, View view) {
        this.outer = outer;
        this.targetView = view;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }

    @Override
    public final void onAnimationEnd(Animator animator) {
        // The view and layout are the ones passed to the constructor.
        outer.removeView(targetView);
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }
}
