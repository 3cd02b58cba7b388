/*
 * Handles the confirm button: when both ids are set, it adds one vote to the selected option's
 * count, fades the button out and reports the vote; the end of the fade then starts the bar
 * animation.
 */
package cn.com.zalrivik.venvy.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.zalrivik.venvy.animation.AnimatorHolder;

final class VoteClickListener implements View.OnClickListener {
    final VoteDialog dialog;

    VoteClickListener(final VoteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        // TextUtils.isEmpty treats null as empty, so a click does nothing while voteId or
        // questionId is null or empty.
        if (!TextUtils.isEmpty(dialog.voteId) && !TextUtils.isEmpty(dialog.questionId)) {
            TextView textView = (TextView) dialog.countViews.get(dialog.clickedIndex);
            int oldCount = Integer.valueOf(textView.getText().toString());
            int newCount = oldCount + 1;
            // Keeps maxVotes at the largest count so VoteHandler's count/maxVotes ratio never
            // exceeds 1; e.g. counts 5 and 5 with the first chosen give 6, so maxVotes becomes 6.
            if (dialog.maxVotes < newCount) {
                dialog.maxVotes = newCount;
            }
            textView.setText(newCount + "");
            // The vote is taken once: the faded button stays in place but no longer votes.
            view.setOnClickListener(null);
            AnimatorHolder.animator.animate(view).fadeOut().withLayer().setListener(new
                    VoteAnimationListener(this, view)).start();
            dialog.actionListener.onItemAction(dialog.questionId, dialog.voteId);
        }
    }
}
