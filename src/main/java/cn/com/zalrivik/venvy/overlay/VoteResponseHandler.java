/*
 * Handles the reply to the vote request: it ignores the text and calls onPrepared on the overlay's
 * current mDg.
 */
package cn.com.zalrivik.venvy.overlay;

import cn.com.zalrivik.venvy.http.ResultHandler;

final class VoteResponseHandler extends ResultHandler {
    final VoteSubmitter submitter;

    VoteResponseHandler(VoteSubmitter submitter) {
        this.submitter = submitter;
    }

    @Override
    public final void onResult(String result) {
        submitter.overlay.mDg.onPrepared();
    }
}
