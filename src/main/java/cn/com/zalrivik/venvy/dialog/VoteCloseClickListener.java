/*
 * Dismisses the vote dialog when the close view built in VoteDialog's constructor is clicked.
 */
package cn.com.zalrivik.venvy.dialog;

import android.view.View;

final class VoteCloseClickListener implements View.OnClickListener {
    final VoteDialog dialog;

    VoteCloseClickListener(final VoteDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final View view) {
        dialog.dismiss();
    }
}
