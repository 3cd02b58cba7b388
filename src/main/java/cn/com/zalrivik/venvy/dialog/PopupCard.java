/*
 * Builds a card dialog with a large image on the left and, on the right, a close button, title, a
 * row of three small images, a description and an action button, plus a web panel that is hidden
 * at first and sized to fill the container. bindDataAt fills these views from a Page and unlocks
 * one small image per display position, saving a flag for each position shown; once flags for
 * positions 0, 1 and 2 are all set, the button turns orange and opens the card's link through
 * LinkClickListener. onUrlChanged supplies cardKey, the store name under which the last link-click
 * time is kept and which bindDataAt checks for a 30-day reset. The package's listener and client
 * classes reach back into the package-private fields webContainer, progressBar, webView and
 * cardKey.
 */
package cn.com.zalrivik.venvy.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrivik.venvy.data.video.Page;
import cn.com.zalrivik.venvy.data.video.Link;
import cn.com.zalrivik.venvy.widget.image.CardImageView;
import cn.com.zalrivik.venvy.util.CacheUtils;
import cn.com.zalrivik.venvy.util.DateUtil;
import cn.com.zalrivik.venvy.util.DensityUtil;
import cn.com.zalrivik.venvy.util.ResourceUtil;
import cn.com.zalrivik.venvy.view.ActionButton;

import java.util.Date;
import java.util.List;

public final class PopupCard extends VenvyBaseDialog {

    private LinearLayout contentLayout;//标签内容容器
    private CardImageView mainImage;//左侧大图
    private TextView titleView;//标题View
    private ActionButton actionButton;//按钮view

    private CardImageView leftImage;//左边的小Image
    private CardImageView centerImage;//中间的小Image
    private CardImageView rightImage;//右边的小Image
    private TextView descView;//信息描述View

    /**
     * Package-private so LinkClickListener can make it visible; it is added to container after
     * contentLayout and starts as GONE.
     */
    LinearLayout webContainer;//浏览器的容器
    /**
     * Driven by CardChromeClient as pages load.
     */
    ProgressBar progressBar;// 浏览器加载进度条
    WebView webView;//网页显示View
    /**
     * Set by onUrlChanged; used as both the store name and the entry name for the link-click time
     * that LinkClickListener writes.
     */
    String cardKey;

    public PopupCard(Context context, int theme) {
        super(context, theme);
        // The alpha byte cd (205 of 255) makes the backdrop about 80% opaque black.
        container.setBackgroundColor(Color.parseColor("#cd000000"));

        contentLayout = new LinearLayout(mContext);
        contentLayout.setBaselineAligned(false);
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(contentLayout);

        RelativeLayout leftLayout = new RelativeLayout(mContext);
        // Clickable so taps on this half are consumed here instead of reaching views beneath.
        leftLayout.setClickable(true);
        // Width 0 with weights 2 and 3 splits the row 2:3 between the left and right halves; for
        // example, a 1000 px row gives 400 px and 600 px.
        LinearLayout.LayoutParams leftLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2);
        leftLayout.setLayoutParams(leftLp);
        contentLayout.addView(leftLayout);

        //Main Image init start
        mainImage = new CardImageView(mContext);
        mainImage.enableBorder();
        mainImage.enableCorner();
        mainImage.setBorderColor(Color.parseColor("#B3B3B3"));
        mainImage.setRounded(true);
        mainImage.applyStyle();
        mainImage.setScaleType(ImageView.ScaleType.FIT_XY);
        mainImage.setBackgroundResource(ResourceUtil.getDrawableId(mContext, "venvy_iva_sdk_card_not_press"));

        RelativeLayout.LayoutParams mainImageParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        mainImageParams.leftMargin = DensityUtil.dip2px(mContext, 22.5F);
        mainImageParams.rightMargin = DensityUtil.dip2px(mContext, 14);
        mainImageParams.topMargin = DensityUtil.dip2px(mContext, 17.5F);
        // The 29dp bottom margin matches the action button's bottom margin, so the image and the
        // button end at the same height.
        mainImageParams.bottomMargin = DensityUtil.dip2px(mContext, 29);
        mainImage.setLayoutParams(mainImageParams);
        leftLayout.addView(mainImage);
        //Main Image init end


        //Right content Layout init start
        RelativeLayout rightLayout = new RelativeLayout(mContext);
        rightLayout.setClickable(true);
        LinearLayout.LayoutParams rightLp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 3);
        rightLayout.setLayoutParams(rightLp);
        contentLayout.addView(rightLayout);

        //CloseButton initStart
        TextView closeIv = new TextView(mContext);
        closeIv.setClickable(true);
        // Ids 201, 300, 301 and 305 are targets for the RelativeLayout rules below: the image row
        // sits below the title and left of the close button, and the description fills the space
        // between the image row and the button.
        closeIv.setId(201);
        closeIv.setBackgroundResource(ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_dg_close_bg"));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.rightMargin = DensityUtil.dip2px(mContext, 5F);
        closeParams.topMargin = DensityUtil.dip2px(mContext, 5F);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeIv.setLayoutParams(closeParams);
        rightLayout.addView(closeIv);

        closeIv.setOnClickListener(new CardCloseClickListener(this));
        //CloseButton initEnd

        //Title view init start
        titleView = new TextView(mContext);
        titleView.setId(300);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setShadowLayer(2, 1, 1, Color.parseColor("#111111"));
        titleView.setSingleLine();
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(DensityUtil.dip2px(mContext, 5F), 0, DensityUtil.dip2px(mContext, 5F), 0);
        titleView.getPaint().setFakeBoldText(true);

        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = DensityUtil.dip2px(mContext, 17.5F);
        titleParams.rightMargin = DensityUtil.dip2px(mContext, 18.5F);
        titleParams.bottomMargin = DensityUtil.dip2px(mContext, 10F);
        titleView.setLayoutParams(titleParams);
        rightLayout.addView(titleView);
        //Title view init end

        //Button init start
        actionButton = new ActionButton(mContext);
        actionButton.setPaddingValues(DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 5));
        actionButton.setCornerRadius(5);
        // Grey is the locked look; bindDataAt switches the button to orange once all three
        // positions have been seen.
        actionButton.setBaseColor(Color.parseColor("#B3B3B3"));
        actionButton.setId(305);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setTextSize(15);
        actionButton.resetToDefault();
        actionButton.setShadowColorValue(Color.parseColor("#B3B3B3"));
        actionButton.setCornerRadius(5);

        RelativeLayout.LayoutParams actionParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        actionParams.bottomMargin = DensityUtil.dip2px(mContext, 29F);
        // Anchored to the bottom-left of the right half.
        actionParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        actionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        actionButton.setLayoutParams(actionParams);
        rightLayout.addView(actionButton);
        //Button init end

        LinearLayout imagesLayout = new LinearLayout(mContext);
        imagesLayout.setId(301);
        imagesLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Truncated to 40% of contentHeight; for example, a contentHeight of 725 gives a 290 px
        // row.
        int imagesHeight = (int) (contentHeight * 0.4);
        RelativeLayout.LayoutParams imagesParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                imagesHeight);
        imagesParams.addRule(RelativeLayout.BELOW, 300);
        imagesParams.addRule(RelativeLayout.LEFT_OF, 201);
        imagesLayout.setLayoutParams(imagesParams);
        rightLayout.addView(imagesLayout);

        //小图集的图数据Image初始化起始边Image
        leftImage = new CardImageView(mContext);
        leftImage.enableBorder();
        leftImage.enableCorner();
        leftImage.setBorderColor(Color.parseColor("#B3B3B3"));
        leftImage.setRounded(true);
        leftImage.applyStyle();
        leftImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Each small image shows this default picture until bindDataAt unlocks it and loads a URL.
        leftImage.setImageResource(ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_card_default_bg"));

        // Equal weights of 1 with width 0 give each small image a third of the row, minus its
        // margins.
        LinearLayout.LayoutParams leftImageParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        leftImageParams.rightMargin = DensityUtil.dip2px(mContext, 8F);
        leftImage.setLayoutParams(leftImageParams);

        centerImage = new CardImageView(mContext);
        centerImage.enableBorder();
        centerImage.enableCorner();
        centerImage.setBorderColor(Color.parseColor("#B3B3B3"));
        centerImage.setRounded(false);
        centerImage.applyStyle();
        centerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        centerImage.setImageResource(ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_card_default_bg"));
        LinearLayout.LayoutParams centerImageParams = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        // With 8dp on both sides of the center image and on the inner sides of the outer images,
        // the gaps between images are 16dp.
        centerImageParams.rightMargin = DensityUtil.dip2px(mContext, 8F);
        centerImageParams.leftMargin = DensityUtil.dip2px(mContext, 8F);

        centerImage.setLayoutParams(centerImageParams);
        //小图集的图数据Image初始化中边Image

        rightImage = new CardImageView(mContext);
        rightImage.enableBorder();
        rightImage.enableCorner();
        rightImage.setBorderColor(Color.parseColor("#B3B3B3"));
        rightImage.setRounded(true);
        rightImage.applyStyle();
        rightImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        rightImage.setImageResource(ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_card_default_bg"));

        LinearLayout.LayoutParams rightLpImg = new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        rightLpImg.leftMargin = DensityUtil.dip2px(mContext, 8F);
        rightImage.setLayoutParams(rightLpImg);
        //intro to imagesLayout
        imagesLayout.addView(leftImage);
        imagesLayout.addView(centerImage);
        imagesLayout.addView(rightImage);
        //intro END

        //intro Content Text Start
        descView = new TextView(mContext);
        descView.setTextSize(13);
        descView.setPadding(0, DensityUtil.dip2px(mContext, 10F), DensityUtil.dip2px(mContext, 19.5F), DensityUtil.dip2px(mContext, 10F));
        descView.setTextColor(Color.WHITE);
        descView.setShadowLayer(2, 1, 1, Color.parseColor("#111111"));
        // Lets a long description scroll within the fixed space between the image row and the
        // button.
        descView.setMovementMethod(ScrollingMovementMethod.getInstance());
        RelativeLayout.LayoutParams lpDes = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        lpDes.addRule(RelativeLayout.ABOVE, 305);
        lpDes.addRule(RelativeLayout.BELOW, 301);
        descView.setLayoutParams(lpDes);
        rightLayout.addView(descView);
        //intro Content Text End
        //Right content Layout init end

        //init webview start
        webContainer = new LinearLayout(mContext);
        webContainer.setClickable(true);
        webContainer.setOrientation(LinearLayout.VERTICAL);
        webContainer.setVisibility(View.GONE);
        RelativeLayout.LayoutParams lpW = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webContainer.setLayoutParams(lpW);
        container.addView(webContainer);

        // The horizontal style is what makes setProgress draw a filling bar rather than a spinner.
        progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setProgressDrawable(mContext.getResources().getDrawable(ResourceUtil.getDrawableId
                (mContext, "venvy_iva_sdk_webview_load_bg")));

        LinearLayout.LayoutParams lpProgress = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(mContext, 3F));
        progressBar.setLayoutParams(lpProgress);
        webContainer.addView(progressBar);

        webView = new WebView(mContext);
        LinearLayout.LayoutParams lpRv = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lpRv);
        webContainer.addView(webView);

        WebSettings webSetting = webView.getSettings();
        // JavaScript and zoom are enabled for pages opened from the card's link.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);

        webView.requestFocus();
        // The chrome client moves progressBar; the view client keeps the default page handling.
        webView.setWebViewClient(new CardWebViewClient(this));
        webView.setWebChromeClient(new CardChromeClient(this));
        //init webview end
    }

    @Override
    public final void onUrlChanged(String data) {
        super.onUrlChanged(data);
        // Calls the base first, then keeps the value as cardKey, which bindDataAt and
        // LinkClickListener use as the store name for the link-click time.
        cardKey = data;
    }

    @Override
    public final void bindDataAt(Page card, Context context, int dataIndexPosition) {
        // The base binding always runs; everything below is skipped when card is null.
        super.bindDataAt(card, context, dataIndexPosition);

        if (card != null && contentLayout != null) {

            List<Link> links = card.getLinks();
            if (links != null && links.size() > 0) {
                // Only the first link's URL feeds the main image; with no links it keeps its
                // background resource.
                if (mainImage != null) {
                    mainImage.loadImage(links.get(0).getUrl());
                }
            }

            //积分墙点击
            String key = card.getId();
            //超过一个月，取消这个人的点击数/重置点击状态
            long clickTime = CacheUtils.getLong(mContext, cardKey, cardKey);
            long currentTime = System.currentTimeMillis();
            int days = DateUtil.daysBetween(new Date(clickTime), new Date(currentTime));
            // A stored time of 0 skips the reset. Otherwise, for example, a click 31 days ago
            // gives days = 31, which is at least 30, so the stores named by the card id and by
            // cardKey are cleared before the position flags below are read.
            if (clickTime != 0 && days >= 30) {
                CacheUtils.clear(mContext, key);
                CacheUtils.clear(mContext, cardKey);
            }

            // Each small image shows when it matches the current position or was unlocked earlier;
            // an image missing from a list of fewer than three keeps its default picture.
            int pics = card.getCards().getImages().size();
            // Example: a first bind at position 1 with three images loads only the center image;
            // the other two keep the default until their position is shown or their flag is set.
            // The pics check keeps get inside the list.
            if ((dataIndexPosition == 0 || CacheUtils.getBoolean(mContext, key, key + 0)) && pics > 0) {
                leftImage.loadImage(card.getCards().getImages().get(0).getUrl());
            }
            if ((dataIndexPosition == 1 || CacheUtils.getBoolean(mContext, key, key + 1)) && pics > 1) {
                centerImage.loadImage(card.getCards().getImages().get(1).getUrl());
            }
            if ((dataIndexPosition == 2 || CacheUtils.getBoolean(mContext, key, key + 2)) && pics > 2) {
                rightImage.loadImage(card.getCards().getImages().get(2).getUrl());
            }

            // The flag name is the card id with the position appended; for example, id "abc" at
            // position 2 gives "abc2", stored in preferences named by the card id.
            String seenKey = key + dataIndexPosition;
            // commit writes synchronously, so the save is finished before the unlock check below
            // runs.
            mContext.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putBoolean(seenKey, true).commit();

            // Unlocks only when the flags for positions 0, 1 and 2 are all true, read under the
            // same names that the write above uses.
            if (CacheUtils.getBoolean(mContext, key, key + 0) &&
                    CacheUtils.getBoolean(mContext, key, key + 1) &&
                    CacheUtils.getBoolean(mContext, key, key + 2)) {
                actionButton.setBaseColor(Color.parseColor("#EC9800"));
                actionButton.setShadowColorValue(Color.parseColor("#F0C869"));
                final String url = card.getCards().getLinkUrl();

                // The URL is taken from the card on each bind; LinkClickListener records the click
                // time and opens the URL in the web panel.
                actionButton.setOnClickListener(new LinkClickListener(this, url));
            } else {
                // Otherwise the button is grey and has no click listener (an earlier unlocked bind
                // loses its own), so no link opens; the touch listener returns false.
                actionButton.setBaseColor(Color.parseColor("#B3B3B3"));
                actionButton.setShadowColorValue(Color.parseColor("#B3B3B3"));
                actionButton.setOnClickListener(null);
                actionButton.setOnTouchListener(new CardTouchListener(this));
            }

            //设置标题
            String title = card.getTitle();
            // Title, description and button text are parsed as HTML and replaced only when
            // non-empty, so an empty value leaves the text from the previous bind.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(Html.fromHtml(title));
            }

            //设置内容简介
            String subTitle = card.getCards().getDescription();
            if (!TextUtils.isEmpty(subTitle)) {
                descView.setText(Html.fromHtml(subTitle));
            }

            //设置按钮内容
            String btnTxt = card.getCards().getButtonText();
            if (!TextUtils.isEmpty(btnTxt)) {
                actionButton.setText(Html.fromHtml(btnTxt));
            }


        }
    }
}
