package cn.com.zalrivik.venvy.animation;

import android.animation.ObjectAnimator;

/**
 * Animates one float property of a target, such as a view's "alpha" or "translationX".
 */
public final class PropertyAnimator extends Animator {
    private PropertyAnimator(ObjectAnimator animator) {
        super(animator);
    }

    /**
     * With one value the property runs from its current value to it.
     */
    public static PropertyAnimator ofFloat(Object target, String property, float... values) {
        // The target needs a float setter for the property, such as setAlpha for "alpha".
        return new PropertyAnimator(ObjectAnimator.ofFloat(target, property, values));
    }

    /**
     * Returns this, so calls can be chained.
     */
    public PropertyAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }
}
