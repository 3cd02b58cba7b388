/*
 * Builds a floating overlay of a 120x120 icon with a rounded text bubble to its right, and
 * animates it between a collapsed and an expanded look. show, showWithColor and close each compare
 * timestamps to drop calls that come too soon, then call animate, which picks its branch from the
 * expanded flag before they flip it. Expanding sets the bubble color through the overridden
 * setBackgroundColor and the spin angle through computeRotation. It also posts autoHideTask on the
 * handler to run 5000 ms later; close and every new expand first remove any pending post.
 */
package cn.com.zalrivik.venvy.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.zalrivik.venvy.animation.AnimatorChain;
import cn.com.zalrivik.venvy.animation.PropertyAnimator;
import cn.com.zalrivik.venvy.util.ResourceUtil;

/**
 * Overlay holding a rotating icon and a text hint that slides out beside it; clicking the icon is
 * handled by ToggleClickListener.
 */
public final class TouchHintView extends RelativeLayout {
	private ImageView iconView;
	private int count = 0;
	/**
	 * Spin angle for the next expand and the start angle for close; its 1080 default equals what
	 * computeRotation(4) produces.
	 */
	private int rotationDegrees = 1080;
	private TextView hintText;
	/**
	 * Read by animate, where true selects the collapse branch; callers flip it only after animate,
	 * so during animate it still describes the state being left.
	 */
	boolean expanded = false;
	/**
	 * Wall-clock times of the last accepted expand and collapse; zero means none yet, which is why
	 * show tests lastHideTime != 0 before comparing.
	 */
	private long lastShowTime = 0;
	private long lastHideTime = 0;
	Handler handler = new Handler();
	Runnable autoHideTask = new AutoCloseTask(this);

	public TouchHintView(final Context context) {
		super(context);
		RelativeLayout content = new RelativeLayout(context);
		
		iconView = new ImageView(context);
		// This id is what the RIGHT_OF 1 rule below refers to, placing the hint container beside
		// the icon.
		iconView.setId(1);
		iconView.setBackgroundDrawable(context.getResources().getDrawable(ResourceUtil.getDrawableOrMipmapId(context, "venvy_iva_sdk_rotation")));
		LayoutParams lpIconView = new LayoutParams(120, 120);
		content.addView(iconView, lpIconView);

		RelativeLayout hintLayout = new RelativeLayout(context);
		LayoutParams lpHintLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpHintLayout.addRule(CENTER_VERTICAL, TRUE);
		lpHintLayout.addRule(RIGHT_OF, 1);
		lpHintLayout.leftMargin = 8;

		hintText = new TextView(context);
		hintText.setId(2);
		hintText.setPadding(15, 8, 15, 8);
		hintText.setText("触动屏幕，发现精彩");
		hintText.setTextSize(12);
		hintText.setTextColor(Color.WHITE);
		hintText.setBackgroundDrawable(createBackground(Color.parseColor("#80000000")));
		LayoutParams lpHintText = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		hintLayout.addView(hintText, lpHintText);
		content.addView(hintLayout, lpHintLayout);
		
		// Starts the bubble shifted left by its width plus 24 px, the same collapsed offset that
		// show slides it back from.
		PropertyAnimator.ofFloat(this.hintText, "translationX", new float[]{0.0F, -this.measureTextWidth()}).start();
		iconView.setOnClickListener(new ToggleClickListener(this));
		this.addView(content);
	}

	private void animate(final int rotationBegin, final int rotationEnd,
			final float alphaBegin, final float alphaEnd,
			final float textFromX, final float textToX) {
		PropertyAnimator rotationAnim = PropertyAnimator.ofFloat(this.iconView,
				"rotation", new float[] { rotationBegin, rotationEnd });
		rotationAnim.setDuration(800);
		PropertyAnimator alphaAnim = PropertyAnimator.ofFloat(this.iconView, "alpha",
				new float[] { alphaBegin, alphaEnd });

		AnimatorChain chain = new AnimatorChain();

		// When expanded is true the view is collapsing: the chain runs the icon spin before the
		// icon alpha step, with the text slide-out and fade-out alongside it. Otherwise the alpha
		// step leads, the spin follows, and the text slides and fades in after the spin.
		if (expanded) {
			PropertyAnimator hideTextAnim = PropertyAnimator.ofFloat(this.hintText,
					"translationX", new float[] { textFromX, textToX });
			hideTextAnim.setDuration(600);

			PropertyAnimator fadeOutAnim = PropertyAnimator.ofFloat(this.hintText,
					"alpha", new float[] { 1.0F, 0.0F });
			fadeOutAnim.setDuration(600);

			chain.play(rotationAnim).before(alphaAnim);
			chain.play(alphaAnim).with(hideTextAnim);
			chain.play(hideTextAnim).with(fadeOutAnim);
		} else {
			PropertyAnimator showTextAnim = PropertyAnimator.ofFloat(this.hintText,
					"translationX", new float[] { textFromX, textToX });
			showTextAnim.setDuration(600);
			PropertyAnimator fadeInAnim = PropertyAnimator.ofFloat(this.hintText,
					"alpha", new float[] { 0.0F, 1.0F });
			fadeInAnim.setDuration(600);

			chain.play(rotationAnim).after(alphaAnim);
			chain.play(rotationAnim).before(showTextAnim);
			chain.play(showTextAnim).with(fadeInAnim);
		}

		chain.start();
	}
	
	/**
	 * Measures the bubble with UNSPECIFIED specs so its natural width is known even before layout,
	 * then adds 24 px; the negative of this value is the collapsed translationX.
	 */
	private int measureTextWidth() {
		int pxWidth = MeasureSpec
				.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int pxHeight = MeasureSpec.makeMeasureSpec(0,
				MeasureSpec.UNSPECIFIED);
		this.hintText.measure(pxWidth, pxHeight);
		return 24 + this.hintText.getMeasuredWidth();
	}
	
	/**
	 * Code 4 gives 36 * 30 = 1080 degrees; any other code c gives (36 + 3c) * 30, so code 2 gives
	 * 42 * 30 = 1260 and code 0 gives 1080.
	 */
	private void computeRotation(int color){
		this.count = 36;
		if (color != 4) {
			this.count = (this.count + color * 3);
		}
		this.rotationDegrees = (this.count * 30);
	}
	
	public final void show() {
		long now = System.currentTimeMillis();
		// A show arriving within 1080 ms of the last collapse is ignored; before any close,
		// lastHideTime is 0 and the check is skipped.
		if (this.lastHideTime != 0 && now - this.lastHideTime <= 1080){
			return;
		}
		this.lastShowTime = now;
		// Code 4 selects the translucent default bubble color and, through computeRotation, a 1080
		// degree spin.
		this.setBackgroundColor(4);
		this.computeRotation(4);
		this.animate(0, this.rotationDegrees, 1.0F, 1.0F, -measureTextWidth(), 0.0F);
		this.expanded = true;
		handler.removeCallbacks(this.autoHideTask);
		handler.postDelayed(this.autoHideTask, 5000);
	}
	public final void close() {
		long now = System.currentTimeMillis();
		// A collapse within 1260 ms of the last expand of either kind is dropped.
		if (now - this.lastShowTime <= 1260){
			return;
		}
		this.lastHideTime = now;
		// Spins back from the last expand angle to 0 and slides the bubble from 0 to its collapsed
		// offset.
		animate(this.rotationDegrees, 0, 0.5F, 0.5F, 0.0F, -measureTextWidth());
		this.expanded = false;
		this.handler.removeCallbacks(this.autoHideTask);
	}
	
	public final void showWithColor(int color) {
		long now = System.currentTimeMillis();
		// Colored expands are limited to one per 10000 ms since the last expand of either kind,
		// because show also sets lastShowTime; unlike show, a recent close does not block it.
		if (now - this.lastShowTime <= 10000){
			return;
		}
		this.setBackgroundColor(color);
		this.computeRotation(color);
		animate(0, this.rotationDegrees, 1.0F, 1.0F, -measureTextWidth(), 0.0F);
		this.lastShowTime = now;
		this.expanded = true;
		this.handler.removeCallbacks(this.autoHideTask);
		this.handler.postDelayed(this.autoHideTask, 5000L);
	}
	
	/**
	 * Rounded fill with a 45 px corner radius; the stroke has zero width, so only the fill shows.
	 */
	private static GradientDrawable createBackground(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(45);
        background.setStroke(0, color);
        return background;
    }
	
	@Override
	public final void setBackgroundColor(int color) {
		switch (color) {
		case 0:
			color = android.graphics.Color.parseColor("#E63C00");
			this.hintText.setBackgroundDrawable(createBackground(color));
			break;
		case 4:
			color = android.graphics.Color.parseColor("#80000000");
			this.hintText.setBackgroundDrawable(createBackground(color));
			break;
		case 1:
			color = android.graphics.Color.parseColor("#F4BF00");
			this.hintText.setBackgroundDrawable(createBackground(color));
			break;
		case 2:
			color = android.graphics.Color.parseColor("#7FBC00");
			this.hintText.setBackgroundDrawable(createBackground(color));
			break;
		case 3:
			color = android.graphics.Color.parseColor("#3AA2EA");
			this.hintText.setBackgroundDrawable(createBackground(color));
			break;
		default:
			break;
		}
	}

	public final void setText(String content) {
		this.hintText.setText(content);
	}
}
