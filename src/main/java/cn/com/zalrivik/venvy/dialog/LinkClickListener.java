/*
 * Opens a card's link inside the PopupCard: each click stamps the current time under cardKey,
 * then, for a non-empty URL, reveals the web panel and loads the page there.
 */
package cn.com.zalrivik.venvy.dialog;

import android.text.TextUtils;
import android.view.View;

import cn.com.zalrivik.venvy.util.CacheUtils;

final class LinkClickListener implements View.OnClickListener {
    final PopupCard card;
    private final String url;

    LinkClickListener(PopupCard card, String url) {
        this.card = card;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {

        // Written even when the URL is empty; bindDataAt reads this time back to clear unlocks
        // after 30 days.
        CacheUtils.putLong(card.mContext, card.cardKey, card.cardKey, System.currentTimeMillis());

        if (!TextUtils.isEmpty(url)) {
            if (card.webContainer != null) {
                if (card.webContainer.getVisibility() == View.GONE) {
                    card.webContainer.setVisibility(View.VISIBLE);
                }
            }

            // A set urlLoader receives the URL and the WebView to load it itself; otherwise the
            // WebView loads it directly.
            if (card.urlLoader != null && !TextUtils.isEmpty(url)) {
                card.urlLoader.onLinkClick(url, card.webView);
            } else {
                card.webView.loadUrl(url);
            }
        }
    }
}
