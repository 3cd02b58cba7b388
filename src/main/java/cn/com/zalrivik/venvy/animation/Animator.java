package cn.com.zalrivik.venvy.animation;

/**
 * One animation of the SDK, played by an {@link android.animation.Animator}: a
 * {@link PropertyAnimator} or an {@link AnimatorChain} of others.
 */
public class Animator {
    /**
     * Package-private so that AnimatorChain can hand it to an AnimatorSet.
     */
    final android.animation.Animator animator;

    Animator(android.animation.Animator animator) {
        this.animator = animator;
    }

    public void start() {
        animator.start();
    }

    public void addListener(AnimatorListener listener) {
        // Each call adds another forwarder, and the listener is told with this wrapper, not the
        // platform animator.
        animator.addListener(new Forwarder(this, listener));
    }

    /**
     * Tells an {@link AnimatorListener} of a platform animator's events, naming the given owner, or
     * the platform animator itself where there is none.
     */
    static final class Forwarder implements android.animation.Animator.AnimatorListener {
        private final Animator owner;
        private final AnimatorListener listener;

        Forwarder(Animator owner, AnimatorListener listener) {
            this.owner = owner;
            this.listener = listener;
        }

        private Animator of(android.animation.Animator animation) {
            // A null owner (from ViewAnimation) gives a new wrapper for each event, so the
            // wrappers of two events are different objects.
            return owner != null ? owner : new Animator(animation);
        }

        @Override
        public void onAnimationStart(android.animation.Animator animation) {
            listener.onAnimationStart(of(animation));
        }

        @Override
        public void onAnimationEnd(android.animation.Animator animation) {
            listener.onAnimationEnd(of(animation));
        }

        @Override
        public void onAnimationCancel(android.animation.Animator animation) {
            listener.onAnimationCancel(of(animation));
        }

        @Override
        public void onAnimationRepeat(android.animation.Animator animation) {
            listener.onAnimationRepeat(of(animation));
        }
    }
}
