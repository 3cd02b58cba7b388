/*
 * Handles a link tapped in a card's web view. When an outside listener is set, tomyapp and
 * tomyapps links are rewritten to http and https and passed to it. Every other link loads in the
 * web view. Each tap is reported with the video, tag and dialog id.
 */
package cn.com.zalrivik.venvy.overlay;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import cn.com.zalrivik.venvy.dialog.WebLinkHandler;

import java.util.Locale;

/**
 * webView单击事件
 */
final class LinkClickListener implements WebLinkHandler {

    final VideoOverlayView player;
	// 卡片类型
	private final int cardType;

	// The dialog id, reported with each link click.
	private final String dgId;

	LinkClickListener(VideoOverlayView player_,int cardType_,String dgId_){

		player = player_;
		cardType = cardType_;
		dgId = dgId_;
	}

	/*
	 * webview点击事件
	 */
	@Override
	public final void onLinkClick(String url, WebView webview) {
		if(!TextUtils.isEmpty(url)){

			Uri uri = Uri.parse(url);
			// The scheme is lowercased, so upper-case scheme words also match. The scheme-specific
			// part keeps its leading double slash, so only the scheme word is replaced.
			String scheme = uri.getScheme().toLowerCase(Locale.getDefault());
			if(player.mOutsideLinkClickClickListener != null){
				if(!TextUtils.isEmpty(scheme) && (scheme.equals("tomyapp") || scheme.equals("tomyapps"))){
					if(scheme.equals("tomyapp")){
						player.mOutsideLinkClickClickListener.onLinkClick("http:" + uri.getEncodedSchemeSpecificPart());
					}else{
						player.mOutsideLinkClickClickListener.onLinkClick("https:" + uri.getEncodedSchemeSpecificPart());
					}
				}else{
					webview.loadUrl(url);
				}
			}else{
				webview.loadUrl(url);
			}
		}
		// This call sits outside the empty-url check, so a tap is reported even when the url is
		// empty.
		player.mConnectUtils.reportLinkClick(player.mVideoId, player.mTagId, dgId, player.mSystemTimeOut);
	}

}
