package cn.com.zalrivik.venvy.dialog.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * A dialog's entry: the view flips in vertically, turning about its horizontal axis from edge-on
 * to flat while it fades in.
 */
public class DialogAnimation {
    /**
     * In ms; applies to both the turn and the fade.
     */
    private long duration = 700;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void start(View view) {
        AnimatorSet set = new AnimatorSet();
        // Both start together, so the view is transparent while it is edge-on.
        set.playTogether(ObjectAnimator.ofFloat(view, "rotationX", 90f, 0f),
                ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
        set.setDuration(duration);
        set.start();
    }
}
