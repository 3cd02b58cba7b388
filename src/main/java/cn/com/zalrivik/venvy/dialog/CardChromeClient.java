/*
 * Mirrors WebView load progress onto the PopupCard's progress bar: a value of 100 hides the bar,
 * and any lower value shows the bar and sets it to that level.
 */
package cn.com.zalrivik.venvy.dialog;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class CardChromeClient extends WebChromeClient {
    final PopupCard card;

    CardChromeClient(PopupCard card) {
        this.card = card;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Only exactly 100 hides the bar; a later load reporting, say, 40 makes it visible again
        // at 40.
        if (newProgress == 100) {
            //加载完毕进度条消失
            card.progressBar.setVisibility(View.GONE);
        } else {
            //loading
            if (View.GONE == card.progressBar.getVisibility()) {
                card.progressBar.setVisibility(View.VISIBLE);
            }
            card.progressBar.setProgress(newProgress);
        }
    }
}
