/*
 * Close-button click handler that calls BubbleLayout.hideInput, which hides a visible input bar,
 * clears its text and dismisses the keyboard.
 */
package cn.com.zalrivik.venvy.overlay;

import android.view.View;

final class InputCloseListener implements View.OnClickListener {
    final BubbleLayout bubbleLayout;

    InputCloseListener(BubbleLayout bubbleLayout) {
        this.bubbleLayout = bubbleLayout;
    }

    @Override
    public final void onClick(View v) {
        bubbleLayout.hideInput();
    }
}
