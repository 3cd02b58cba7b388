/*
 * Builds and fills a two-panel vote dialog: a colored scroll panel lists the options, each with a
 * count bar, and a content panel holds a close view, logo, title and, when enough time has passed
 * for the url, a confirm button. bindData reads the page's style, options and counts, then either
 * offers the vote through VoteClickListener and VoteAnimationListener or starts the bars at once.
 * VoteHandler drives bar growth through the shared fields currentBar, currentIndex, maxWidth,
 * maxVotes, countViews and radioButtons. onUrlChanged sets the cache key that bindData reads and
 * onPrepared writes, so it has to run before them.
 */
package cn.com.zalrivik.venvy.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.com.zalrivik.venvy.data.overlay.Block;
import cn.com.zalrivik.venvy.data.overlay.Text;
import cn.com.zalrivik.venvy.data.video.Page;
import cn.com.zalrivik.venvy.util.CacheUtils;
import cn.com.zalrivik.venvy.util.DateUtil;
import cn.com.zalrivik.venvy.util.DensityUtil;
import cn.com.zalrivik.venvy.util.ResourceUtil;
import cn.com.zalrivik.venvy.view.ActionButton;
import cn.com.zalrivik.venvy.view.VoteOptionLayout;

public final class VoteDialog extends VenvyBaseDialog {

    private TextView titleView;
    private String cacheKey;
    /**
     * Nothing in this class assigns it, and VoteClickListener ignores clicks while it is null or
     * empty.
     */
    String voteId = null;
    String questionId = null;
    /**
     * Index of the count view VoteHandler is growing; -1 means the options panel goes first, and
     * the first finished bar moves it to 0.
     */
    int currentIndex = -1;
    /**
     * VoteClickListener reads this as the option that gets the vote; it starts at -1 and this
     * class never assigns it.
     */
    int clickedIndex = -1;

    /**
     * The no-argument Handler constructor binds VoteHandler to the Looper of the thread that
     * creates the dialog; message 1 means grow currentBar by one step.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new VoteHandler(this);
    /**
     * Holds one count TextView per option, in option order; VoteHandler grows each one as a bar,
     * and VoteClickListener adds a vote to one of them.
     */
    List<View> countViews = new ArrayList<>();
    /**
     * Parallel to countViews: entry i is option i's button, which slides left when its bar starts.
     */
    List<RadioButton> radioButtons = new ArrayList<>();
    /**
     * The view VoteHandler is widening; a null here stops the tick chain.
     */
    View currentBar;
    /**
     * The largest option count seen so far, used as the denominator for each bar's share of the
     * full width.
     */
    int maxVotes;
    ScrollView scrollView;
    private VoteOptionLayout optionContainer;
    /**
     * The width the current bar grows to: 30% of contentWidth for the options panel, then
     * recomputed for each count view.
     */
    int maxWidth;
    /**
     * Pixels added to a bar's width on each handler tick.
     */
    static int widthStep = 20;
    private RelativeLayout contentLayout;

    public VoteDialog(final Context context, final int theme) {
        super(context, theme);
        container.setBackgroundColor(Color.parseColor("#cd000000"));
        // Target width of the first bar, the options panel; e.g. a contentWidth of 1000 gives 300
        // px.
        maxWidth = (int) ( contentWidth * 0.3f);
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(layoutParams);
        container.addView(linearLayout);
        scrollView = new ScrollView(mContext);
        // Both panels have weight 1 and split the leftover width, so the panel starts at half the
        // row and widens as VoteHandler raises its width; e.g. in a 1000 px row, a width of 300
        // gives 300 + 350 = 650 px.
        LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(0,
        ViewGroup
                .LayoutParams.MATCH_PARENT,1);
        scrollView.setLayoutParams(scrollViewParams);
        linearLayout.addView(scrollView);

        optionContainer = new VoteOptionLayout(mContext);
        optionContainer.setClickable(true);
        optionContainer.setOrientation(LinearLayout.VERTICAL);
        // maxOptionWidth in bindData subtracts this 16dp left padding.
        optionContainer.setPadding(DensityUtil.dpToPx(mContext,16),0,0,0);
        scrollView.addView(optionContainer);

        contentLayout = new RelativeLayout(mContext);
        contentLayout.setClickable(true);
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(0, ViewGroup
                .LayoutParams
                .MATCH_PARENT,1);
        contentLayout.setLayoutParams(contentParams);
        linearLayout.addView(contentLayout);

        final TextView closeView = new TextView(mContext);
        closeView.setClickable(true);
        closeView.setId(401);
        closeView.setOnClickListener(new VoteCloseClickListener(this));
        closeView.setBackgroundResource(ResourceUtil.getDrawableOrMipmapId(mContext,
                "venvy_iva_sdk_dg_close_bg"));
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams
                .WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.rightMargin = DensityUtil.dpToPx(mContext,5);
        closeParams.topMargin = DensityUtil.dpToPx(mContext,5);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeView.setLayoutParams(closeParams);
        contentLayout.addView(closeView);

        ImageView logo = new ImageView(mContext);
        // The title's BELOW rule refers to this id, so the two must match.
        logo.setId(410);
        logo.setImageResource(ResourceUtil.getDrawableOrMipmapId(mContext,
                "venvy_iva_sdk_vote_logo"));
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(DensityUtil
                .dpToPx(mContext, 30), DensityUtil.dpToPx(mContext, 30));
        logoParams.setMargins(DensityUtil.dpToPx(mContext, 24), DensityUtil.dpToPx(mContext, 16),
                0, DensityUtil
                        .dpToPx(mContext, 20));
        logo.setLayoutParams(logoParams);
        contentLayout.addView(logo);

        titleView = new TextView(mContext);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(24);
        titleView.setId(411);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.BELOW, 410);
        titleParams.setMargins(DensityUtil.dpToPx(mContext, 24), 0, DensityUtil.dpToPx(mContext,
                24), DensityUtil
                .dpToPx(mContext, 20));
        titleView.setLayoutParams(titleParams);
        contentLayout.addView(titleView);

    }

    @Override
    public final void onUrlChanged(final String url) {
        super.onUrlChanged(url);
        cacheKey = url;
    }

    @Override
    public final void bindData(final Page data, final Context context) {
        super.bindData(data, context);
        Block info = data.getInfo();
        // VoteClickListener needs this page id to be non-empty.
        questionId = data.getId();
        if (info != null) {
            // Defaults to 1 when the text is not a number (an empty style); any value other than
            // 0 or 1 picks the third color scheme.
            int state = 1;
            try {
                state = Integer.valueOf(info.getStyle());
            } catch (NumberFormatException ex) {

                ex.printStackTrace();
            }
            int mainColor;
            if (state == 0) {
                mainColor = Color.parseColor("#d41e16");
            } else if (state == 1) {
                mainColor = Color.parseColor("#006bb2");
            } else {
                mainColor = Color.parseColor("#0d8d19");
            }
            int strokeColor;
            if (state == 0) {
                strokeColor = Color.parseColor("#941101");
            } else if (state == 1) {
                strokeColor = Color.parseColor("#005590");
            } else {
                strokeColor = Color.parseColor("#006c0b");
            }
            // Only the options panel takes the main color; strokeColor is used for the confirm
            // button's shadow.
            scrollView.setBackgroundColor(mainColor);

            List<Text> options = data.getInfo().getOptions();
            if (options != null) {
                int optionSize = options.size();
                LinearLayout.LayoutParams optionsParams = new LinearLayout.LayoutParams(ViewGroup
                        .LayoutParams
                        .MATCH_PARENT, DensityUtil.dpToPx(mContext, 50));
                RelativeLayout.LayoutParams optionContainerParams = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams
                                .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                optionContainerParams.addRule(RelativeLayout.CENTER_VERTICAL);
                // Caps each option label at a third of contentWidth minus the container's 16dp
                // padding; e.g. a contentWidth of 900 gives 300 px minus 16dp.
                int maxOptionWidth = contentWidth / 3 - DensityUtil.dpToPx(mContext, 16);
                if (optionSize > 0) {
                    FrameLayout.LayoutParams sp = new FrameLayout.LayoutParams(ViewGroup
                            .LayoutParams
                            .MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    // The options are centered only when all 50dp rows fit in contentHeight (e.g.
                    // 4 options need 200dp); otherwise they start at the top and scroll.
                    if (contentHeight > optionSize * DensityUtil.dpToPx(mContext, 50)) {
                        sp.gravity = Gravity.CENTER_VERTICAL;
                    }
                    optionContainer.setLayoutParams(sp);
                    for (int i = 0; i < optionSize; i++) {
                        RelativeLayout itemLayout = new RelativeLayout(mContext);
                        itemLayout.setLayoutParams(optionsParams);
                        RadioButton radioButton = new RadioButton(mContext);
                        // The id equals the loop index, so a button's id is also its index in
                        // countViews and radioButtons.
                        radioButton.setId(i);
                        // The transparent button drawable hides the stock radio circle, and the
                        // selector drawable on the left takes its place.
                        radioButton.setButtonDrawable(mContext.getResources()
                                .getDrawable(android.R.color.transparent));
                        radioButton.setCompoundDrawablesWithIntrinsicBounds(
                                mContext.getResources().getDrawable(ResourceUtil.getDrawableId
                                        (mContext, "venvy_iva_sdk_vote_btn_selector")),
                                null, null, null);
                        radioButton.setTextSize(20);
                        radioButton.setPadding(0, 0, DensityUtil.dpToPx(mContext, 16), 0);
                        radioButton.setTextColor(Color.WHITE);
                        radioButton.setSingleLine();
                        radioButton.setEllipsize(TextUtils.TruncateAt.END);
                        radioButton.setText(options.get(i).getTitle());
                        radioButton.setLayoutParams(optionContainerParams);
                        radioButton.setMaxWidth(maxOptionWidth);

                        TextView percentView = new TextView(mContext);
                        countViews.add(percentView);
                        percentView.setTextColor(Color.WHITE);
                        percentView.setGravity(Gravity.CENTER_VERTICAL);
                        percentView.setBackgroundResource(ResourceUtil.getDrawableId
                                (mContext,
                                        "venvy_iva_sdk_shape_vote_shadow"));
                        percentView.setPadding(DensityUtil.dpToPx(mContext, 10), 0, 0, 0);
                        // Width 0 keeps the bar invisible until VoteHandler widens it; it is 25dp
                        // high and pinned to the row's right edge.
                        RelativeLayout.LayoutParams countParams = new RelativeLayout.LayoutParams(0,
                                DensityUtil
                                        .dpToPx(mContext, 25));
                        countParams.addRule(RelativeLayout.CENTER_VERTICAL);
                        countParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        percentView.setLayoutParams(countParams);
                        String count = options.get(i).getCount();
                        if (maxVotes < Integer.valueOf(count)) {
                            maxVotes = Integer.valueOf(count);
                        }
                        // VoteHandler and VoteClickListener parse this text back into an int, so
                        // it must stay a plain integer.
                        percentView.setText(count);
                        itemLayout.addView(radioButton);
                        itemLayout.addView(percentView);
                        optionContainer.addView(itemLayout);
                        // Added in the same order as countViews, which keeps the two lists'
                        // indexes in step.
                        radioButtons.add(radioButton);
                    }
                }

                String title = data.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }
            //问题存在一天中只显示一次的策略
            long lastTime = CacheUtils.getLong(mContext, cacheKey, cacheKey);
            long currentTime = System.currentTimeMillis();
            int days = DateUtil.daysBetween(new Date(lastTime), new Date(currentTime));
            // If at least one day has passed since the stored time, the vote is offered; otherwise
            // voting is skipped and the bars start at once.
            if (days > 0) {
                ActionButton okButton = new ActionButton(mContext);
                okButton.setBaseColor(mainColor);
                okButton.setShadowColorValue(strokeColor);
                okButton.setGravity(Gravity.CENTER);
                okButton.setCornerRadius(4);
                okButton.setPressOffset(5);
                okButton.setPaddingValues(DensityUtil.dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5),
                        DensityUtil
                                .dpToPx(mContext, 10), DensityUtil.dpToPx(mContext, 5));
                okButton.setText("确认投票");
                okButton.setTextColor(Color.WHITE);
                // A click records the vote, and once the button has faded out the bars start.
                okButton.setOnClickListener(new VoteClickListener(this));
                RelativeLayout.LayoutParams okParams = new RelativeLayout.LayoutParams
                        (ViewGroup.LayoutParams.WRAP_CONTENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                okParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                okParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                okParams.addRule(RelativeLayout.CENTER_VERTICAL);
                okParams.setMargins(DensityUtil.dpToPx(mContext, 24), DensityUtil
                                .dpToPx(mContext, 16),
                        DensityUtil.dpToPx(mContext, 24), DensityUtil.dpToPx(mContext, 16));
                okButton.setLayoutParams(okParams);
                contentLayout.addView(okButton);

                optionContainer.setOnCheckedChangeListener(new ItemSelectHandler(this, data));
            } else {
                // Same start as VoteAnimationListener.onAnimationEnd: the options panel is the
                // first bar.
                currentBar = scrollView;
                mHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public final void onPrepared() {
        super.onPrepared();
        // Stamps the current time under the url key, which the next bindData compares against.
        CacheUtils.putLong(mContext, cacheKey, cacheKey, System.currentTimeMillis());
    }

}
