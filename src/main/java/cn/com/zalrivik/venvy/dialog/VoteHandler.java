/*
 * Runs the bar animation one message at a time: each message 1 widens dialog.currentBar by
 * widthStep, up to dialog.maxWidth. A finished bar hands over to the next count view, whose target
 * is scaled by its share of maxVotes. The chain starts with the options panel and ends when
 * currentIndex passes the last count view, which leaves currentBar null.
 */
package cn.com.zalrivik.venvy.dialog;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.zalrivik.venvy.animation.AnimatorHolder;
import cn.com.zalrivik.venvy.util.DensityUtil;

final class VoteHandler extends Handler {
    final VoteDialog dialog;

    VoteHandler(final VoteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void handleMessage(final Message msg) {
        if (msg.what == 1) {
            if (dialog.currentBar != null) {
                ViewGroup.LayoutParams barParams = dialog.currentBar.getLayoutParams();
                if (barParams != null) {
                    // Step, then clamp: e.g. a width of 140 with a target of 150 becomes 160,
                    // which is cut to 150.
                    int targetWidth = barParams.width + VoteDialog.widthStep;
                    if (targetWidth > dialog.maxWidth) {
                        targetWidth = dialog.maxWidth;
                    }
                    barParams.width = targetWidth;
                    dialog.currentBar.setLayoutParams(barParams);
                    // Once the target is reached, the handler moves on to the next count view, or
                    // stops when none is left.
                    if (targetWidth >= dialog.maxWidth) {
                        dialog.currentBar = null;
                        dialog.currentIndex++;
                        int size = dialog.countViews.size();
                        if (size > 0 && dialog.currentIndex < size) {
                            // Resets to the full 30% before scaling, because maxWidth still holds
                            // the previous bar's target.
                            dialog.maxWidth = (int) (((float) dialog.contentWidth) * 0.3f);
                            dialog.currentBar = dialog.countViews.get(dialog.currentIndex);
                            int count = Integer.valueOf((String) ((TextView) dialog.currentBar)
                                    .getText());
                            // A zero count still gets a 20dp stub; any other count gets
                            // count/maxVotes of the full width, e.g. 5 of 10 with 300 px gives 150
                            // px, reached in 8 ticks of 20.
                            if (count == 0) {
                                dialog.maxWidth = DensityUtil.dpToPx(dialog.mContext, 20);
                            } else {
                                dialog.maxWidth = (int) ((((float) count) / (float) dialog
                                        .maxVotes) * dialog.maxWidth);
                            }
                            // The option's radio button slides 30dp left as its bar begins.
                            AnimatorHolder.animator.animate(dialog.radioButtons.get(dialog
                                    .currentIndex))
                                    .translationX(
                                            -DensityUtil.dpToPx(dialog.mContext, 30)).start();
                            // The next bar starts growing after a 300 ms pause.
                            dialog.mHandler.sendEmptyMessageDelayed(1, 300L);
                        }
                    } else {
                        // A bar still short of its target gets its next tick at once, so one tick
                        // chain runs at a time.
                        dialog.mHandler.sendEmptyMessageDelayed(1, 0L);
                    }
                }
            }
        }
    }
}
