/*
 * Touch listener for a PopupCard's action button that returns false for every event, so it
 * consumes nothing and the view's normal touch handling still runs.
 */
package cn.com.zalrivik.venvy.dialog;

import android.view.MotionEvent;
import android.view.View;

final class CardTouchListener implements View.OnTouchListener {
    final PopupCard card;

    CardTouchListener(PopupCard card) {
        this.card = card;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
