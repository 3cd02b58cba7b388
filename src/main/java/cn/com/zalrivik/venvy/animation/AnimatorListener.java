package cn.com.zalrivik.venvy.animation;

/**
 * Receives the start, end, cancel and repeat of an {@link Animator}.
 */
public interface AnimatorListener {
    /**
     * Forwarded by Animator.Forwarder from the platform animator's events.
     */
    void onAnimationStart(Animator animation);

    void onAnimationEnd(Animator animation);

    void onAnimationCancel(Animator animation);

    void onAnimationRepeat(Animator animation);
}
