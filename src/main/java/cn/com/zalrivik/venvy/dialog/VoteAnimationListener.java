/*
 * Reacts to the end of the confirm button's fade-out. When the fade finishes, the bar animation
 * starts from the options panel on the dialog's handler. A cancelled fade only hides the button.
 */
package cn.com.zalrivik.venvy.dialog;

import android.view.View;

import cn.com.zalrivik.venvy.animation.Animator;
import cn.com.zalrivik.venvy.animation.AnimatorListener;

final class VoteAnimationListener implements AnimatorListener {
    final VoteClickListener clickListener;
    private final View targetView;

    VoteAnimationListener(final VoteClickListener clickListener, final View targetView) {
        this.clickListener = clickListener;
        this.targetView = targetView;
    }

    @Override
    public final void onAnimationStart(final Animator animation) {
    }

    @Override
    public final void onAnimationEnd(final Animator animation) {
        // The options panel is the first bar VoteHandler widens, and message 1 starts the tick
        // chain that then moves on to each count view.
        clickListener.dialog.currentBar = clickListener.dialog.scrollView;
        clickListener.dialog.mHandler.sendEmptyMessage(1);
    }

    @Override
    public final void onAnimationCancel(final Animator animation) {
        targetView.setVisibility(View.GONE);
    }

    @Override
    public final void onAnimationRepeat(final Animator animation) {
    }
}
