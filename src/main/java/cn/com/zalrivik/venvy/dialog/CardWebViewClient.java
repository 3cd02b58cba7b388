/*
 * WebViewClient for the PopupCard's web view; its only override passes onPageStarted straight to
 * the default implementation, so page loading behaves as the platform default.
 */
package cn.com.zalrivik.venvy.dialog;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class CardWebViewClient extends WebViewClient {
    final PopupCard card;

    CardWebViewClient(PopupCard card) {
        this.card = card;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }
}
