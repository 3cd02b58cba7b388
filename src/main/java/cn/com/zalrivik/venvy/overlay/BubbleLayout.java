/*
 * Builds a transparent overlay of four full-size layers in this order: a hidden bubble layer with
 * a round button and a vertical container above it for bubble views, a second hidden layer, a
 * layer holding the TouchHintView hint strip, and a 50 dp input bar with close and send buttons
 * and an edit box. The button, close and send clicks go to InputOpenListener, InputCloseListener
 * and SendClickListener, which reach back into this class's package-private fields. Callers switch
 * the layers with the open and close methods and feed bubbles through addBubble and
 * refreshBubbles. The overlay is shown in landscape and made invisible in portrait, both at
 * construction and on each configuration change.
 */
package cn.com.zalrivik.venvy.overlay;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrivik.venvy.util.DensityUtil;
import cn.com.zalrivik.venvy.util.ResourceUtil;
import cn.com.zalrivik.venvy.util.OrientationUtil;
import cn.com.zalrivik.venvy.view.SlideInLinearLayout;

public final class BubbleLayout extends RelativeLayout {
    /**
     * Holds the application context, so the views built here do not keep the caller's context;
     * InputOpenListener also uses it to get the input method service.
     */
    Context mContext;

    //打开输入键盘的控制layout，分别含有关闭按钮、发送按钮、输入编辑框
    RelativeLayout inputLayout;
    /**
     * Package-private so the click listeners can read its text and focus it.
     */
    EditText inputEditText;

    //云泡
    private RelativeLayout cloudbubbleLayout;

    //隐藏链容器
    private RelativeLayout mHideChainLayout;

    //风车条
    private TouchHintView windmillView;

    //承载内容区域
    private SlideInLinearLayout bubbleContainer;

    //承载手势点的区域
    private RelativeLayout mShowChainLayout;

    //外部的输入监听器
    ChatInput sendListener;

    //外部的触发监听器
    KeyboardCallback onOpenListener;

    /**
     * Builds the whole view tree in one pass. Each id is set before another view's ABOVE, LEFT_OF
     * or RIGHT_OF rule reads it through getId.
     */
    public BubbleLayout(Context context) {
        super(context);
        mContext = context.getApplicationContext();

        //初始化布局
        setBackgroundColor(Color.TRANSPARENT);
        setClickable(false);//设置 没有点击事件
        setFocusable(true);
        setFocusableInTouchMode(true);

        cloudbubbleLayout = new RelativeLayout(mContext);
        cloudbubbleLayout.setBackgroundColor(Color.TRANSPARENT);
        cloudbubbleLayout.setId(1000);
        cloudbubbleLayout.setFocusable(true);
        cloudbubbleLayout.setFocusableInTouchMode(true);
        cloudbubbleLayout.setVisibility(GONE);
        cloudbubbleLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //泡按钮，点击打开输入框
        final TextView bubbleBtn = new TextView(mContext);
        bubbleBtn.setText("泡");
        bubbleBtn.setClickable(true);//能够点击
        bubbleBtn.setTextColor(Color.parseColor("#F15122"));

        // The drawable is looked up by name at runtime through ResourceUtil, as either a drawable
        // or a mipmap.
        Drawable dr = mContext.getResources().getDrawable(ResourceUtil.getDrawableOrMipmapId(mContext, "venvy_iva_sdk_shape_circle_shadow"));
        bubbleBtn.setBackgroundDrawable(dr);
        bubbleBtn.setGravity(Gravity.CENTER);
        // This id is the anchor for the container's ABOVE rule below.
        bubbleBtn.setId(100);
        bubbleBtn.setOnClickListener(new InputOpenListener(this));

        LayoutParams bubbleBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleBtnParams.addRule(ALIGN_PARENT_LEFT);
        bubbleBtnParams.addRule(ALIGN_PARENT_BOTTOM);
        // The left margin is 20 raw pixels, while the bottom margin is 36 dp converted to pixels.
        bubbleBtnParams.setMargins(20, 0, 0, DensityUtil.dip2px(mContext, 36));
        bubbleBtn.setLayoutParams(bubbleBtnParams);
        cloudbubbleLayout.addView(bubbleBtn);


        //内容区
        bubbleContainer = new SlideInLinearLayout(mContext);
        bubbleContainer.setOrientation(LinearLayout.VERTICAL);
        bubbleContainer.setGravity(Gravity.BOTTOM);
        bubbleContainer.setBackgroundColor(Color.TRANSPARENT);
        bubbleContainer.setMinimumWidth(80);
        bubbleContainer.setId(300);

        //设置layout位置
        LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        containerParams.addRule(ALIGN_PARENT_LEFT);
        containerParams.addRule(ABOVE, bubbleBtn.getId());//在泡按钮上面
        containerParams.setMargins(DensityUtil.dip2px(mContext, 10), 0, 0, DensityUtil.dip2px(mContext, 20));
        bubbleContainer.setLayoutParams(containerParams);
        cloudbubbleLayout.addView(bubbleContainer);

        //隐藏链容器
        mHideChainLayout = new RelativeLayout(mContext);
        mHideChainLayout.setBackgroundColor(Color.TRANSPARENT);
        mHideChainLayout.setId(900);
        mHideChainLayout.setVisibility(GONE);
        mHideChainLayout.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        //点击手势容器
        mShowChainLayout = new RelativeLayout(mContext);
        mShowChainLayout.setBackgroundColor(Color.TRANSPARENT);
        mShowChainLayout.setId(800);
        mShowChainLayout.setLayoutParams(
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //输入区域Layout
        inputLayout = new RelativeLayout(mContext);
        inputLayout.setVisibility(GONE);
        // The bar fills the width and is 50 dp tall; it has no position rule, so it sits at the
        // layout's top edge.
        LayoutParams inputParams = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 50));
        inputLayout.setLayoutParams(inputParams);

        //关闭按钮
        final ImageButton close = new ImageButton(mContext);
        close.setBackgroundDrawable(null);
        close.setImageResource(ResourceUtil.getDrawableOrMipmapId(context, "venvy_iva_sdk_close_keyboard"));
        // Ids 2000 and 2002 let the edit box sit between the close and send buttons through its
        // RIGHT_OF and LEFT_OF rules.
        close.setId(2000);
        close.setOnClickListener(new InputCloseListener(this));
        LayoutParams closeBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        close.setLayoutParams(closeBtnParams);


        //发送按钮
        final ImageButton sendBtn = new ImageButton(mContext);
        sendBtn.setBackgroundDrawable(null);
        sendBtn.setImageResource(ResourceUtil.getDrawableOrMipmapId(context, "venvy_iva_sdk_chat_send"));
        sendBtn.setId(2002);
        sendBtn.setOnClickListener(new SendClickListener(this));
        LayoutParams sendBtnParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        sendBtnParams.addRule(ALIGN_PARENT_RIGHT);
        sendBtn.setLayoutParams(sendBtnParams);


        //输入框
        inputEditText = new EditText(mContext);
        // The no-extract flag keeps the keyboard from opening its full-screen edit view, which
        // landscape would otherwise trigger, and landscape is when the overlay is shown.
        inputEditText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        LayoutParams editTextParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        editTextParams.addRule(LEFT_OF, sendBtn.getId());
        editTextParams.addRule(RIGHT_OF, close.getId());
        inputEditText.setLayoutParams(editTextParams);

        inputLayout.addView(close);
        inputLayout.addView(sendBtn);
        inputLayout.addView(inputEditText);


        //旋风条
        windmillView = new TouchHintView(mContext);
        windmillView.setTag(1235);
        windmillView.setVisibility(GONE);
        LayoutParams chainParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        chainParams.addRule(ALIGN_PARENT_LEFT);
        chainParams.addRule(ALIGN_PARENT_TOP);
        chainParams.setMargins(20, 20, 0, 0);
        windmillView.setLayoutParams(chainParams);
        mShowChainLayout.addView(windmillView);
        windmillView.show();//默认出现

        // Children added later draw on top, so the input bar is topmost and the bubble layer is at
        // the bottom.
        addView(cloudbubbleLayout);
        addView(mHideChainLayout);
        addView(mShowChainLayout);
        addView(inputLayout);

        //横屏时为显示状态,竖屏为隐藏状态
        if (OrientationUtil.isPortrait(mContext)) {
            setVisibility(INVISIBLE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Hides and clears the bar only if it is visible, but always asks the input method to hide the
     * keyboard for the edit box's window, so repeated calls do no harm.
     */
    final void hideInput() {
        if (inputEditText != null) {
            if (inputLayout.getVisibility() == View.VISIBLE) {
                inputLayout.setVisibility(GONE);
                inputEditText.setText("");
            }
            InputMethodManager imm = (InputMethodManager) mContext
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
        }
    }

    //更新旋风中的内容
    public final void showWindmillText(int type, String msg) {
        windmillView.setText(msg);
        windmillView.showWithColor(type);
    }

    //设置监听器
    public final void setSendListener(ChatInput sendListener) {
        this.sendListener = sendListener;
    }

    public final void setOpenListener(KeyboardCallback onOpenListener) {
        this.onOpenListener = onOpenListener;
    }

    //刷新泡
    public final void refreshBubbles() {
        // Fades out the bubbles already in the container through
        // SlideInLinearLayout.fadeOutChildren.
        if (bubbleContainer != null) {
            bubbleContainer.fadeOutChildren();
        }
    }

    //添加泡
    public final void addBubble(View bubble) {
        // Null bubbles are ignored; each call appends a bubble to the vertical container, whose
        // gravity is bottom.
        if (bubbleContainer != null && bubble != null) {
            bubbleContainer.addView(bubble);
        }
    }

    //关闭云泡
    public final void onCloseCloudbubble() {
        // Closing uses INVISIBLE, although the layer starts as GONE and the other hidden layer
        // closes with GONE.
        if (cloudbubbleLayout != null) {
            cloudbubbleLayout.setVisibility(INVISIBLE);
        }
    }

    //自定义关闭手势容器
    public final void onCloseHideChain() {
        if (mHideChainLayout != null) {
            mHideChainLayout.setVisibility(GONE);
        }
    }

    //自定义关闭旋风条
    public final void onCloseWindmill() {
        // windmillView is assigned in the constructor, so this method does not test it for null.
        windmillView.setVisibility(GONE);
    }

    //打开云泡
    public final void onOpenCloudbubble() {
        if (cloudbubbleLayout != null) {
            cloudbubbleLayout.setVisibility(VISIBLE);
        }
    }

    //自定义打开手势点
    public final void onOpenHideChain() {
        if (mHideChainLayout != null) {
            mHideChainLayout.setVisibility(VISIBLE);
        }
    }

    //自定义打开旋风条
    public final void onOpenWindmill() {
        windmillView.setVisibility(VISIBLE);
    }


    /**
     * Any touch that reaches the layout itself while the input bar is visible closes the bar and
     * the keyboard, and then the default handling runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (inputLayout != null && inputLayout.getVisibility() == VISIBLE) {
            hideInput();
        }
        return super.onTouchEvent(event);
    }

    /**
     * Losing window focus always hides the input and the keyboard, whether or not the bar was
     * visible.
     */
    @Override
    public final void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            hideInput();
            inputLayout.setVisibility(GONE);
        }
    }

    /**
     * Portrait makes the overlay invisible and closes any open input; any other orientation shows
     * the overlay again.
     */
    @Override
    protected final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            setVisibility(INVISIBLE);
            hideInput();
        } else {
            setVisibility(VISIBLE);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }
}
