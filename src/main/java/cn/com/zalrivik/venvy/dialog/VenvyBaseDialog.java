/*
 * Base for the dialogs: the constructor builds a clickable RelativeLayout container that
 * subclasses fill, sizes it by screen class, and wires a show animation and tap-to-dismiss. Large
 * screens get 80 dp padding on every side, so contentWidth and contentHeight are the screen size
 * minus 160 dp. Other screens use the full screen on a light grey background. The static create
 * factory maps a show type to a subclass and keeps the last one built in a shared static field.
 * Subclasses override the empty bind and hook methods and use the urlLoader and actionListener set
 * by the caller.
 */
package cn.com.zalrivik.venvy.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import cn.com.zalrivik.venvy.data.video.Page;
import cn.com.zalrivik.venvy.dialog.animation.DialogAnimation;
import cn.com.zalrivik.venvy.util.DensityUtil;
import cn.com.zalrivik.venvy.util.ResourceUtil;

public class VenvyBaseDialog extends Dialog implements DialogInterface {
    /**
     * Null until setAnimation is called or the dialog is first shown, when it defaults to Flipv.
     */
    AnimationStyle animation = null;
    /**
     * -1 keeps the animation's own duration; setLongDuration sets 300.
     */
    int duration = -1;
    /**
     * Checked by the container's click listener; nothing here sets it to false.
     */
    boolean dismissOnClick = true;

    protected Context mContext;

    /**
     * Shared by all callers; it holds the dialog built by the most recent create call with a known
     * type.
     */
    private static volatile VenvyBaseDialog sInstance = null;
    protected RelativeLayout container;
    protected int contentWidth; // 容器内容宽
    protected int contentHeight; //容器内容高
    protected WebLinkHandler urlLoader; //弹框中的webView加载器及拦截器
    protected ItemActionListener actionListener; //弹框触发的事件监听器

    public VenvyBaseDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        container = new RelativeLayout(mContext);
        container.setClickable(true);
        // Screen size classes are ordered, so >= LARGE matches both large and extra-large screens.
        boolean largeScreen = (context.getResources().getConfiguration().screenLayout & Configuration
                .SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        if (largeScreen) {
            container.setPadding(DensityUtil.dpToPx(mContext, 80), DensityUtil.dpToPx(mContext, 80), DensityUtil
                    .dpToPx(mContext, 80), DensityUtil.dpToPx(mContext, 80));
            contentWidth = DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(mContext, 160);
            contentHeight = DensityUtil.getScreenHeight(context) - DensityUtil.dpToPx(mContext, 160);
        } else {
            container.setBackgroundColor(Color.parseColor("#F0F0F0"));
            contentWidth = DensityUtil.getScreenWidth(mContext);
            contentHeight = DensityUtil.getScreenHeight(mContext);
        }
        RelativeLayout.LayoutParams containerLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerLayoutParams);
        setContentView(container);
        // Runs on every show: the chosen style creates a new DialogAnimation, any set duration is
        // applied as its absolute value, and the animation starts on the container.
        setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (animation == null) {
                    animation = AnimationStyle.Flipv;
                }
                // The local name hides the field, so the field is read through
                // VenvyBaseDialog.this.
                DialogAnimation animation = VenvyBaseDialog.this.animation.createAnimation();
                if (duration != -1) {
                    animation.setDuration(Math.abs(duration));
                }
                animation.start(container);
            }
        });

        // Only taps that reach the container itself, such as taps on its padding or on
        // non-clickable children, dismiss the dialog.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnClick) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Types 1 and 2 both build a ProductDialog, which reads the real type later in bindData. Type
     * 0 and any unknown type build nothing and return the previous instance, or null if none
     * exists.
     */
    public static VenvyBaseDialog create(Context context, int showType) {
        switch (showType) {
            case 0:
                break;
            case 1:
            case 2:
                sInstance = new ProductDialog(context, ResourceUtil.getStyleId(context, "venvy_iva_sdk_dialog_dg_style"));

                break;
            case 3:
                sInstance = new WebCard(context, ResourceUtil.getStyleId(context, "venvy_iva_sdk_dialog_dg_style"));
                break;
            case 4:
                sInstance = new PopupCard(context, ResourceUtil.getStyleId(context, "venvy_iva_sdk_dialog_dg_style"));
                break;
            case 5:
                sInstance = new VoteDialog(context, ResourceUtil.getStyleId(context, "venvy_iva_sdk_dialog_dg_style"));
                break;
        }
        return sInstance;

    }

    /**
     * Empty hooks for subclasses; ProductDialog overrides only bindData.
     */
    public void onUrlChanged(String path) {
    }

    public final VenvyBaseDialog setAnimation(AnimationStyle style) {
        animation = style;
        return this;
    }

    public void bindData(Page entity, Context context) {
    }

    public void bindDataAt(Page entity, Context context, int layerIndex) {
    }

    /**
     * 设置Dialog中WebView加载器
     */
    public final void setUrlLoader(WebLinkHandler webLinkHandler) {
        urlLoader = webLinkHandler;
    }

    /**
     * 给Dialog设置监听器
     */
    public final void setActionListener(ItemActionListener itemActionListener) {
        actionListener = itemActionListener;
    }

    /**
     * Sets the show animation duration to 300 and returns this for chaining, like setAnimation.
     */
    public final VenvyBaseDialog setLongDuration() {
        duration = 300;
        return this;
    }

    public void onPrepared() {
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stretches the window to match its parent in both directions, so the container covers the
        // screen and its own padding sets any margin.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);
    }

    @Override
    public void show() {
        super.show();
    }
}
