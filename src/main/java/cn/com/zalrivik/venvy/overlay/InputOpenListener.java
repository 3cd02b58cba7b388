/*
 * Click handler for the bubble button. It shows BubbleLayout's input bar, focuses the edit box and
 * forces the soft keyboard up, then notifies the layout's KeyboardCallback if one is set. It reads
 * and writes BubbleLayout's package-private fields directly.
 */
package cn.com.zalrivik.venvy.overlay;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class InputOpenListener implements View.OnClickListener {
    final BubbleLayout bubbleLayout;

    InputOpenListener(BubbleLayout bubbleLayout) {
        this.bubbleLayout = bubbleLayout;
    }

    @Override
    public final void onClick(View v) {
        if (bubbleLayout.inputEditText != null) {
            bubbleLayout.inputLayout.setVisibility(View.VISIBLE);

            bubbleLayout.inputEditText.setFocusable(true);
            bubbleLayout.inputEditText.setFocusableInTouchMode(true);
            // The edit box is made focusable and given focus before showSoftInput, which acts on
            // the view that has focus.
            bubbleLayout.inputEditText.requestFocus();

            InputMethodManager imm = (InputMethodManager) bubbleLayout.mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(bubbleLayout.inputEditText, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }

        // The callback runs even when the edit box is null.
        if (bubbleLayout.onOpenListener != null) {
            bubbleLayout.onOpenListener.onInputOpen();
        }
    }
}
