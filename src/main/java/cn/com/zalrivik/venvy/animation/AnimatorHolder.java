/*
 * Wraps a view's ViewPropertyAnimator in a chainable ViewAnimation, reached through the single
 * shared instance held in animator.
 */
package cn.com.zalrivik.venvy.animation;

import android.view.View;
import android.view.ViewPropertyAnimator;

/**
 * Animates a view's own properties: {@code AnimatorHolder.animator.animate(view)}.
 */
public final class AnimatorHolder {
    /**
     * The only instance there can be, since the constructor is private.
     */
    public static final AnimatorHolder animator = new AnimatorHolder();

    private AnimatorHolder() {
    }

    public ViewAnimation animate(View view) {
        // Each call wraps whatever view.animate() returns for this view.
        return new ViewAnimation(view.animate());
    }

    public static final class ViewAnimation {
        private final ViewPropertyAnimator animator;

        ViewAnimation(ViewPropertyAnimator animator) {
            this.animator = animator;
        }

        /** Fades the view out to fully transparent. */
        public ViewAnimation fadeOut() {
            animator.alpha(0f);
            return this;
        }

        /** Draws the view in a hardware layer while it animates. */
        public ViewAnimation withLayer() {
            animator.withLayer();
            return this;
        }

        public ViewAnimation translationX(float value) {
            animator.translationX(value);
            return this;
        }

        public ViewAnimation setListener(AnimatorListener listener) {
            // A null owner makes the forwarder wrap the platform animator in a new Animator for
            // each event it passes on.
            animator.setListener(new Animator.Forwarder(null, listener));
            return this;
        }

        public void start() {
            animator.start();
        }
    }
}
