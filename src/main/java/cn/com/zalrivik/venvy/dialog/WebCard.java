/*
 * Shows a page's web content in a dialog: a thin progress bar at the top of the container, with a
 * WebView filling the space below it. bindData picks one URL from the Page: the first resource's
 * URL, else the cover's URL, else the cover's source URL. It hands that URL to urlLoader when one
 * is set and otherwise loads it directly. WebCardChromeClient updates the progress bar while the
 * page loads.
 */
package cn.com.zalrivik.venvy.dialog;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.com.zalrivik.venvy.data.video.Page;
import cn.com.zalrivik.venvy.data.video.Resource;
import cn.com.zalrivik.venvy.util.DensityUtil;
import cn.com.zalrivik.venvy.util.ResourceUtil;
import cn.com.zalrivik.venvy.util.SdkVersion;

import java.util.List;

public final class WebCard extends VenvyBaseDialog{

    WebView webView;
    /**
     * Created in a field initializer, which runs after the superclass constructor, so the mContext
     * it uses is whatever that constructor set.
     */
    ProgressBar progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);

    public WebCard(Context context, int theme) {
        super(context, theme);

        // Id 1 is what the WebView's BELOW rule refers to, placing the WebView under the bar.
        progressBar.setId(1);
        // From Lollipop onward Context.getDrawable is used; earlier releases go through
        // Resources.getDrawable.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)){
            progressBar.setProgressDrawable(mContext.getDrawable(ResourceUtil.getDrawableId(mContext,
                    "venvy_iva_sdk_webview_load_bg")));
        }else {
            progressBar.setProgressDrawable(mContext.getResources()
                    .getDrawable(ResourceUtil.getDrawableId(mContext, "venvy_iva_sdk_webview_load_bg")));
        }
        RelativeLayout.LayoutParams lpProgress = new
                RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(mContext, 3F));
        lpProgress.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        progressBar.setLayoutParams(lpProgress);
        container.addView(progressBar);

        webView = new WebView(mContext);
        RelativeLayout.LayoutParams lpRv = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lpRv.addRule(RelativeLayout.BELOW, 1);
        webView.setLayoutParams(lpRv);
        container.addView(webView);

        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);

        webView.requestFocus();
        webView.setWebViewClient(new WebCardViewClient(this));
        webView.setWebChromeClient(new WebCardChromeClient(this));
    }

    @Override
    public final void bindData(Page card, Context context) {
        super.bindData(card, context);
        if (card != null ){
            List<Resource> cardResources = card.getResources();
            String tempUrl = null;
            // A non-empty resource list wins even if its first URL is empty; the cover is used
            // only when the list is null or empty, and then the cover URL takes precedence over
            // the source URL.
            if (cardResources != null && cardResources.size() > 0) {
                tempUrl = cardResources.get(0).getUrl();
            }else {
                if (card.getCover() != null){
                    if (!TextUtils.isEmpty(card.getCover().getUrl())){
                        tempUrl = card.getCover().getUrl();
                    }else if (!TextUtils.isEmpty(card.getCover().getSourceUrl())){
                        tempUrl = card.getCover().getSourceUrl();
                    }
                }
            }

            // With no usable URL nothing is loaded, and the WebView keeps whatever it was already
            // showing.
            if (!TextUtils.isEmpty(tempUrl)){
                if (urlLoader != null){
                    urlLoader.onLinkClick(tempUrl, webView);
                }else {
                    webView.loadUrl(tempUrl);
                }
            }
        }
    }
}
