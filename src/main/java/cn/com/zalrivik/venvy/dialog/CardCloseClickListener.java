/*
 * Click listener for the card's close view; every click dismisses the PopupCard it was built with.
 */
package cn.com.zalrivik.venvy.dialog;

import android.view.View;

final class CardCloseClickListener implements View.OnClickListener {
    final PopupCard card;

    CardCloseClickListener(PopupCard card) {
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        card.dismiss();
    }
}
