/*
 * Builds a product card dialog with a left image carousel, a right text panel holding a close
 * button and a buy button, and a hidden full-size web panel laid over both. The constructor
 * creates every view once. bindData then parses the page type and, for types 1 and 2, refills the
 * carousel, texts, colours and target URL, so one dialog can be rebound many times. A buy button
 * click reads the shared targetUrl field and reveals the web panel. It then passes the URL to the
 * WebLinkHandler if one is set, or otherwise loads it in the built-in WebView, whose progress bar
 * tracks loading.
 */
package cn.com.zalrivik.venvy.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrivik.venvy.adapter.ViewListAdapter;
import cn.com.zalrivik.venvy.data.video.Link;
import cn.com.zalrivik.venvy.data.video.Page;
import cn.com.zalrivik.venvy.image.widget.NetworkImageView;
import cn.com.zalrivik.venvy.util.DensityUtil;
import cn.com.zalrivik.venvy.util.ResourceUtil;
import cn.com.zalrivik.venvy.util.SdkVersion;
import cn.com.zalrivik.venvy.view.ActionButton;
import cn.com.zalrivik.venvy.view.BannerPager;
import cn.com.zalrivik.venvy.view.CirclePageIndicator;
import cn.com.zalrivik.venvy.view.OnPageChangeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog for page types 1 and 2; VenvyBaseDialog.create builds it for either type, and the type
 * itself is read again in bindData.
 */
public final class ProductDialog extends VenvyBaseDialog {
    private BannerPager bannerPager;
    /**
     * Dots over the carousel; they are attached to the pager only when a page has more than one
     * image.
     */
    CirclePageIndicator pageIndicator;
    private ImageView tagIcon;
    private TextView titleView;
    private TextView descriptionView;
    private ActionButton buyButton;
    /**
     * Overlay holding the progress bar and WebView; it starts GONE, is shown by the buy button,
     * and nothing here hides it again.
     */
    LinearLayout webContainer;
    WebView webView;
    ProgressBar progressBar;
    private RelativeLayout contentPanel;
    private LinearLayout rootLayout;
    /**
     * URL the buy button opens. It is overwritten only when new data supplies a non-empty URL, so
     * an earlier binding's URL survives a page that has none.
     */
    String targetUrl;

    /**
     * Ids 200 (buy button) and 201 (close button) are set here so the RelativeLayout rules in the
     * content panel can refer to them.
     */
    public ProductDialog(Context mContext, int theme) {
        super(mContext, theme);
        rootLayout = new LinearLayout(mContext);

        // Two children with width 0 and weight 1 share the row equally, so the images take the
        // left half and the text panel takes the right half.
        rootLayout.setBaselineAligned(false);
        rootLayout.setOrientation(LinearLayout.HORIZONTAL);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        // rootLayout goes into the base container, which has already set its padding and
        // background by screen class.
        container.addView(rootLayout);

        RelativeLayout imageLayout = new RelativeLayout(mContext);
        imageLayout.setBackgroundColor(Color.RED);
        // Clickable so taps on the image half are consumed here and do not reach the container's
        // tap-to-dismiss listener.
        imageLayout.setClickable(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout
                .LayoutParams(0, ViewGroup
                .LayoutParams.MATCH_PARENT, 1);
        imageLayout.setLayoutParams(layoutParams);
        rootLayout.addView(imageLayout);

        contentPanel = new RelativeLayout(mContext);
        // bindBuyProperties replaces this fill with the colour for type 1 or 2; it is clickable
        // for the same tap reason as the image half.
        contentPanel.setBackgroundColor(Color.BLUE);
        contentPanel.setClickable(true);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout
                .LayoutParams(0, ViewGroup
                .LayoutParams.MATCH_PARENT, 1);
        contentPanel.setLayoutParams(layoutParams2);
        rootLayout.addView(contentPanel);

        // 图片的填充
        bannerPager = new BannerPager(mContext);
        RelativeLayout.LayoutParams
                params4SimpleDrawees =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.MATCH_PARENT);
        bannerPager.setLayoutParams(params4SimpleDrawees);
        imageLayout.addView(bannerPager);

        // The indicator overlays the pager in the same RelativeLayout, left-aligned, with 10 dp
        // padding and 15 dp side margins.
        pageIndicator = new CirclePageIndicator(mContext);
        pageIndicator.initStyle();
        pageIndicator.setPadding(DensityUtil.dpToPx(mContext, 10), DensityUtil
                .dpToPx(mContext, 10),
                DensityUtil
                        .dpToPx(mContext, 10), DensityUtil
                        .dpToPx(mContext, 10));
        RelativeLayout.LayoutParams params5 = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        params5.addRule(RelativeLayout
                .ALIGN_PARENT_LEFT);
        params5.leftMargin = DensityUtil.dpToPx(mContext, 15);
        params5.rightMargin = DensityUtil.dpToPx(mContext, 15);
        pageIndicator.setLayoutParams(params5);
        imageLayout.addView(pageIndicator);

        // 阴影背景
        View shadowLayout = new View(mContext);
        shadowLayout.setBackgroundResource(ResourceUtil.getDrawableOrMipmapId
                (mContext,
                        "venvy_iva_sdk_shadow_link_bg"));

        RelativeLayout.LayoutParams params73 = new RelativeLayout
                .LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(mContext, 73));
        // A 73 dp strip at the panel bottom whose left edge follows view id 200, the buy button,
        // so it spans from the button's left edge to the panel's right edge and is drawn behind
        // the button. RelativeLayout resolves the id at layout time, so adding this view before
        // the button still works.
        params73.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params73.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params73.addRule(RelativeLayout.ALIGN_LEFT, 200);
        shadowLayout.setLayoutParams(params73);
        contentPanel.addView(shadowLayout);

        // 立即购买按钮
        buyButton = new ActionButton(mContext);
        // The text colour set here is a default; bindBuyProperties sets it again for each type.
        buyButton.setBaseColor(Color.WHITE);
        buyButton.setPressOffset(0);
        buyButton.resetToDefault();
        buyButton.setShadowColorValue(Color.parseColor("#f3f3f3"));
        buyButton.setCornerRadius(5);
        // Id 200 anchors the shadow's ALIGN_LEFT rule and the text panel's ABOVE rule.
        buyButton.setId(200);
        buyButton.setSingleLine();
        buyButton.setGravity(Gravity.CENTER);
        buyButton.setTextColor(Color.WHITE);
        buyButton.setTextSize(15);
        buyButton.setShadowLayer(2, 1, 1, Color.parseColor("#111111"));

        RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx
                        (mContext, 43));
        // 43 dp tall, inset 50 dp on each side and placed 30 dp above the panel bottom.
        params10.leftMargin = DensityUtil.dpToPx(mContext, 50);
        params10.rightMargin = DensityUtil.dpToPx(mContext, 50);
        params10.bottomMargin = DensityUtil.dpToPx(mContext, 30);
        params10.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buyButton.setLayoutParams(params10);
        contentPanel.addView(buyButton);

        ImageButton closeButton = new ImageButton(mContext);
        // Id 201 anchors the text panel's BELOW rule.
        closeButton.setId(201);
        // View.setBackground exists from API 16 (JELLY_BEAN); older devices clear the background
        // with resource id 0 instead, leaving only the close icon.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.JELLY_BEAN)) {
            closeButton.setBackground(null);
        } else {
            closeButton.setBackgroundResource(0);
        }
        closeButton.setImageResource(ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_dg_close_bg"));
        RelativeLayout.LayoutParams params7 = new RelativeLayout
                .LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        params7.rightMargin = DensityUtil.dpToPx(mContext, 8);

        params7.topMargin = DensityUtil.dpToPx(mContext, 8);

        params7.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params7.addRule(RelativeLayout
                .ALIGN_PARENT_RIGHT);
        closeButton.setLayoutParams(params7);
        contentPanel.addView(closeButton);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // 文本部分
        LinearLayout textLayoutPanel = new LinearLayout(mContext);
        textLayoutPanel.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams params8 = new RelativeLayout
                .LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        // The panel fills the space between the close button (201) and the buy button (200). The
        // -20 dp top margin pulls it 20 dp up into the close button's row, and the 20 dp bottom
        // margin keeps a gap above the button.
        params8.bottomMargin = DensityUtil.dpToPx(mContext, 20);
        params8.topMargin = DensityUtil.dpToPx(mContext, -20);
        params8.addRule(RelativeLayout.BELOW, 201);
        params8.addRule(RelativeLayout.ABOVE, 200);
        textLayoutPanel.setLayoutParams(params8);
        contentPanel.addView(textLayoutPanel);

        tagIcon = new ImageView(mContext);
        tagIcon.setImageResource(ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_dg_shop_tag"));
        LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(ViewGroup
                .LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        tagParams.leftMargin = DensityUtil.dpToPx(mContext, 20);
        tagIcon.setLayoutParams(tagParams);
        textLayoutPanel.addView(tagIcon);

        titleView = new TextView(mContext);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(24);
        titleView.setShadowLayer(2, 1, 1, Color.parseColor("#111111"));
        titleView.setMaxLines(2);
        // Fake bold thickens the glyphs drawn through the view's own Paint without switching to a
        // bold typeface.
        Paint paint = titleView.getPaint();
        paint.setFakeBoldText(true);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams
                (ViewGroup
                        .LayoutParams.WRAP_CONTENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dpToPx(mContext, 15);
        params.bottomMargin = DensityUtil.dpToPx(mContext, 20);
        params.leftMargin = DensityUtil.dpToPx(mContext, 20);
        params.rightMargin = DensityUtil.dpToPx(mContext, 20);
        titleView.setLayoutParams(params);
        textLayoutPanel.addView(titleView);

        descriptionView = new TextView(mContext);
        descriptionView.setTextColor(Color.WHITE);
        descriptionView.setTextSize(13);
        descriptionView.setShadowLayer(2, 1, 1, Color.parseColor("#111111"));
        descriptionView.setLineSpacing(1.2f, 1.2f);
        // The scrolling movement method lets a summary longer than the space under the title
        // scroll inside the view. The view's MATCH_PARENT height fills the rest of the text panel.
        descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams
                (ViewGroup
                        .LayoutParams.MATCH_PARENT, ViewGroup
                        .LayoutParams.MATCH_PARENT);

        params1.bottomMargin = DensityUtil.dpToPx(mContext, 20);
        params1.leftMargin = DensityUtil.dpToPx(mContext, 20);
        params1.rightMargin = DensityUtil.dpToPx(mContext, 20);
        descriptionView.setLayoutParams(params1);
        textLayoutPanel.addView(descriptionView);

        webContainer = new LinearLayout(mContext);
        // Clickable so taps on the web overlay do not fall through to the container's dismiss
        // listener.
        webContainer.setClickable(true);
        webContainer.setOrientation(LinearLayout
                .VERTICAL);
        webContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams webLayoutParams = new RelativeLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.setLayoutParams(webLayoutParams);
        // Added to the base container after rootLayout, so when visible it draws over the whole
        // card at full size.
        container.addView(webContainer);

        progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        // Context.getDrawable(int) exists from API 21 (LOLLIPOP); older versions use
        // Resources.getDrawable for the same drawable.
        if (SdkVersion.isSdkAtLeast(Build.VERSION_CODES.LOLLIPOP)) {
            progressBar.setProgressDrawable(mContext.getDrawable(ResourceUtil.getDrawableId(mContext,
                    "venvy_iva_sdk_webview_load_bg")));
        } else {
            progressBar.setProgressDrawable(mContext.getResources().getDrawable(ResourceUtil.getDrawableId
                    (mContext,
                            "venvy_iva_sdk_webview_load_bg")));
        }
        // A 3 dp strip stacked above the WebView in the vertical overlay.
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, DensityUtil.dpToPx(mContext, 3));
        progressBar.setLayoutParams(progressParams);
        webContainer.addView(progressBar);
        webView = new WebView(mContext);
        LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams (ViewGroup
                .LayoutParams.MATCH_PARENT,ViewGroup
                .LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params11);
        webContainer.addView(webView);
        // JavaScript and zoom are enabled for pages opened from the buy button, and requestFocus
        // lets the WebView take input focus.
        WebSettings webSettings = webView.getSettings();
        /*** 支持javascript */
        webSettings.setJavaScriptEnabled(true);
        // 支持屏幕缩放
        webSettings.setSupportZoom(true);
        webView.requestFocus();
        // Installing any WebViewClient keeps navigation inside this WebView instead of handing
        // links to another app; this one only calls the default onPageStarted.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // At 100 the bar hides. Any lower value shows a hidden bar again before setting
                // the progress. For example, a finished load (100) hides the bar, and a later load
                // reporting 10 makes it visible at 10.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (View.GONE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * Entry point for new page data; entity must not be null, because its type is read right after
     * the base call.
     */
    @Override
    public final void bindData(Page entity, Context context) {
        super.bindData(entity, context);
        // Defaults to type 1 when the type is not a number (an empty cat).
        int type = 1;
        try {
            // A NumberFormatException from non-numeric text is printed, and binding continues with
            // the default type.
            type = Integer.valueOf(entity.getType());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Only types 1 and 2 fill the card; for any other type the views keep their earlier
        // content.
        if (type == 1 || type == 2) {
            bindBuyProperties(entity, type);
        }
    }

    // 填充轮播图片
    private void bindDrawee(Context context, List<Link> links) {
        // The pager is stopped, emptied and reset before new pages are built, so no page or
        // position from an earlier binding remains. links must not be null, because its size is
        // read next.
        bannerPager.stopAutoPlay();
        bannerPager.clearPages();
        bannerPager.resetPosition();
        int size = links.size();
        ArrayList<View> views = new ArrayList<>();
        // With no links the pager stays empty and no adapter is bound. Otherwise each link becomes
        // one NetworkImageView, so 3 links give 3 pages.
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                NetworkImageView imageView = new NetworkImageView(context);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // The default background shows behind the image while its URL loads; FIT_XY
                // stretches the image to fill the page.
                imageView.setBackgroundResource(ResourceUtil.getDrawableOrMipmapId(context, "venvy_iva_sdk_default_dg_bg"));
                imageView.setImageUrl(links.get(i).getUrl());
                views.add(imageView);
            }
            ViewListAdapter adapter = new ViewListAdapter(views);
            bannerPager.bindAdapter(adapter);
            // A single image gets no indicator wiring. With two or more, the indicator is
            // attached, and each selected page index is passed to it.
            if (size > 1) {
                pageIndicator.attachPager(bannerPager);
                bannerPager.setPageChangeListener(new OnPageChangeListener() {
                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Keeps the highlighted dot in step whenever the pager changes page.
                        pageIndicator.setCurrentItem(position);
                    }
                });
            }
        }
    }

    /**
     * The entity's links, its resources (type 1) and its cover (type 2) must not be null, because
     * each is used without a check.
     */
    private void bindBuyProperties(Page entity, int type) {
        bindDrawee(mContext, entity.getLinks());
        String title = entity.getTitle();
        // An empty title or summary leaves the text from the previous binding in place rather than
        // clearing it.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        String description = entity.getSummary();
        if (!TextUtils.isEmpty(description)) {

            descriptionView.setText(description);
        }
        // 底色由类型决定
        if (type == 1) {
            // Type 1 uses #29abe2 for the panel and the button text with the wiki tag; type 2 uses
            // #f15a24 with the shop tag.
            contentPanel.setBackgroundColor(Color.parseColor("#29abe2"));
            buyButton.setTextColor(Color.parseColor("#29abe2"));
            tagIcon.setImageResource(ResourceUtil.getDrawableOrMipmapId(getContext(), "venvy_iva_sdk_dg_wiki_tag"));
            // Type 1 reads the first resource; with none (a page without links) the button keeps
            // its text. The URL is set only when the name is not empty.
            String name = entity.getResources().isEmpty() ? null : entity.getResources().get(0).getName();
            if (!TextUtils.isEmpty(name)) {
                // Html.fromHtml turns any markup in the resource name into styled text for the
                // button label.
                buyButton.setText(Html.fromHtml(name));
                targetUrl = entity.getResources().get(0).getUrl();
            }
        } else if (type == 2) {
            contentPanel.setBackgroundColor(Color.parseColor("#f15a24"));
            buyButton.setTextColor(Color.parseColor("#f15a24"));
            tagIcon.setImageResource(ResourceUtil.getDrawableOrMipmapId(getContext(), "venvy_iva_sdk_dg_shop_tag"));
            buyButton.setText("立即抢购");
            // The cover URL wins, and the source URL is used only when the cover URL is empty. If
            // both are empty, targetUrl keeps its previous value.
            String linkUrl = entity.getCover().getUrl();
            String backupUrl = entity.getCover().getSourceUrl();
            if (!TextUtils.isEmpty(linkUrl)) {
                targetUrl = linkUrl;
            } else if (!TextUtils.isEmpty(backupUrl)) {
                targetUrl = backupUrl;
            }
        }
        // Each binding replaces the previous listener. The URL is read from the field at click
        // time, so a later binding changes what a click opens.
        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(targetUrl)) {
                    // The overlay is revealed before loading, so the progress bar and page are
                    // visible; an empty targetUrl makes the click do nothing.
                    if (null != webContainer && webContainer.getVisibility() == View.GONE) {
                        webContainer.setVisibility(View.VISIBLE);
                    }
                    // A WebLinkHandler set through setUrlLoader takes over loading and receives
                    // the WebView; without one, the URL is loaded directly.
                    if (null != urlLoader && !TextUtils.isEmpty(targetUrl)) {
                        urlLoader.onLinkClick(targetUrl, webView);
                    } else {
                        webView.loadUrl(targetUrl);
                    }
                }
            }
        });
    }

}
