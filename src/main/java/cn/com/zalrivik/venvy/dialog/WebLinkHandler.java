/*
 * Callback that takes over loading a clicked URL into a dialog's WebView.
 */
package cn.com.zalrivik.venvy.dialog;

import android.webkit.WebView;

public interface WebLinkHandler {
	void onLinkClick(String url, WebView webView);
}
