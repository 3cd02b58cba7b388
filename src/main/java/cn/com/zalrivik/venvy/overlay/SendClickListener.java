/*
 * Send-button click handler that trims the edit box text. Only when that text is non-empty and a
 * ChatInput is set does it pass the text to onSend and then hide the input bar.
 */
package cn.com.zalrivik.venvy.overlay;

import android.text.TextUtils;
import android.view.View;

final class SendClickListener implements View.OnClickListener {
    final BubbleLayout bubbleLayout;

    SendClickListener(BubbleLayout bubbleLayout) {
        this.bubbleLayout = bubbleLayout;
    }

    @Override
    public final void onClick(View v) {
        if (bubbleLayout.sendListener != null) {
            String content = bubbleLayout.inputEditText.getText().toString().trim();
            if (bubbleLayout.sendListener != null && !TextUtils.isEmpty(content)) {
                bubbleLayout.sendListener.onSend(content);
                bubbleLayout.hideInput();
            }
        }
    }
}
