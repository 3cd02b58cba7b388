package cn.com.zalrivik.venvy.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

/**
 * Button with a rounded two-layer background that shifts by pressOffset pixels while pressed.
 */
public final class ActionButton extends Button implements View.OnTouchListener {
    private int paddingLeftValue;
    private int paddingRightValue;
    private int paddingTopValue;
    private int paddingBottomValue;

    private Drawable pressedDrawable;
    private Drawable normalDrawable;

    private boolean twoLayerMode = true;

    private int baseColor;
    private int shadowColor;

    private int pressOffset;
    private int cornerRadius;

    /**
     * Set once a shadow color was given explicitly; it is then no longer derived from the base color.
     */
    boolean shadowColorLocked = false;

    @SuppressLint("ClickableViewAccessibility")
    public ActionButton(Context context) {
        super(context);
        twoLayerMode = true;

        getResources();
        // onTouch always returns false, so the button's own click handling still runs.
        setOnTouchListener(this);

    }

    /**
     * Builds a rounded two-layer background.
     *
     * @return LayerDrawable
     */
    private LayerDrawable buildLayerDrawable(int cornerRadius, int topColor, int bottomColor) {
        // Layer 0, drawn underneath, is painted with bottomColor, and layer 1 on top with topColor.
        final float radius = (float) cornerRadius;

        // Eight values give the x and y radius of each of the four corners, all set to the same
        // radius.
        RoundRectShape rr1 = new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
        ShapeDrawable topDrawable = new ShapeDrawable(rr1);
        topDrawable.getPaint().setColor(topColor);

        RoundRectShape rr2 = new RoundRectShape(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
        ShapeDrawable bottomDrawable = new ShapeDrawable(rr2);
        bottomDrawable.getPaint().setColor(bottomColor);

        Drawable[] layers = new Drawable[2];
        layers[0] = bottomDrawable;
        layers[1] = topDrawable;

        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // topColor is the color of layer 1. A zero value takes the else
        // branch. With pressOffset 4 and a height of 40, layer 0 spans 0..40 in the first branch
        // and 4..40 in the second, while layer 1 spans 0..36.
        if (twoLayerMode && topColor != 0) {
            // the top layer is smaller than the bottom one
            layerDrawable.setLayerInset(0, 0, 0, 0, 0);
        } else {
            // styles without bottom border - top and bottom layers are the same size
            layerDrawable.setLayerInset(0, 0, pressOffset, 0, 0);
        }

        // shift top layer up
        layerDrawable.setLayerInset(1, 0, 0, 0, pressOffset);

        return layerDrawable;
    }

    @SuppressLint("NewApi")
    private void setBackgroundCompat(Drawable drawable) {
        if (drawable != null) {
            // setBackground exists from API 16 on. A null drawable leaves the current background
            // unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(drawable);
            } else {
                setBackgroundDrawable(drawable);
            }
        }
    }

    /**
     * Rebuilds both drawables from the current fields and reapplies the background and padding.
     * Every setter calls this.
     */
    private void refresh() {
        final int baseColorAlpha = Color.alpha(baseColor);

        if (!shadowColorLocked) {
            // Automatically set shadow color
            float[] hsv = new float[3];
            Color.colorToHSV(baseColor, hsv);
            // For example, a brightness of 1.0 becomes 0.8. The alpha of baseColor is kept.
            hsv[2] = hsv[2] * 0.8f; // value component
            shadowColor = Color.HSVToColor(baseColorAlpha, hsv);
        }
        if (this.isEnabled()) {
            if (twoLayerMode) {
                // 3 styles:
                //   1) The normal style has a a bottom border - the top drawable
                //      is smaller than the bottom one to produce "transparent"
                //      bottom border.
                //   2) The pressed style has the same color in pressedDrawable and normalDrawable,
                //      so we have one colored square without top and bottom borders.
                //   3) When baseColor is set to zero, we always use the same zero color
                //      in normalDrawable , but we have the shadow border in pressedDrawable.
                //      So the button is flat - in the relaxed state no border visible,
                //      and in the pressed state it has shadowColor border.
                pressedDrawable = buildLayerDrawable(cornerRadius, 0, baseColor);
                normalDrawable = buildLayerDrawable(cornerRadius, baseColor, shadowColor);
            } else {
                // Flat style. The stored offset becomes 0 and stays 0 until setPressOffset is
                // called again.
                pressOffset = 0;
                pressedDrawable = buildLayerDrawable(cornerRadius, shadowColor, 0);
                normalDrawable = buildLayerDrawable(cornerRadius, baseColor, 0);
            }
        } else {
            // disabled: desaturated colors
            float[] hsv = new float[3];
            Color.colorToHSV(baseColor, hsv);
            // For example, a saturation of 0.8 becomes 0.2. The desaturated color is kept apart
            // from shadowColor, so re-enabling brings back the shadow color that was set.
            hsv[1] = hsv[1] * 0.25f; // HSV - desaturate a little
            int disabledColor = Color.HSVToColor(baseColorAlpha, hsv);
            pressedDrawable = buildLayerDrawable(cornerRadius, disabledColor, 0);
            normalDrawable = buildLayerDrawable(cornerRadius, disabledColor, 0);
        }

        setBackgroundCompat(normalDrawable);

        // The released state pads by pressOffset at both the top and the bottom.
        setPadding(paddingLeftValue, paddingTopValue + pressOffset,
                paddingRightValue, paddingBottomValue + pressOffset);
    }

    /**
     * These are the base paddings. pressOffset is added on top of them in refresh and onTouch.
     */
    public final void setPaddingValues(int paddingLeft, int paddingTop, int paddingRight, int paddingBottom) {
        paddingLeftValue = paddingLeft;
        paddingRightValue = paddingRight;
        paddingTopValue = paddingTop;
        paddingBottomValue = paddingBottom;
        refresh();
    }

    public final void resetToDefault() {
        twoLayerMode = true;
        setPressOffset(0);
        refresh();
    }

    @Override
    public final int getShadowColor() {
        return shadowColor;
    }

    public final void setBaseColor(int baseColor) {
        this.baseColor = baseColor;
        refresh();
    }

    public final void setShadowColorValue(int shadowColor) {
        this.shadowColor = shadowColor;
        shadowColorLocked = true;
        refresh();
    }

    /**
     * The offset is in pixels and is used both as a layer inset and as extra padding.
     */
    public final void setPressOffset(int shadowDepth) {
        this.pressOffset = shadowDepth;
        refresh();
    }

    /**
     * Can work at runtime, refresh the button.
     */
    public final void setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        refresh();
    }

    @Override
    protected final void onFinishInflate() {
        super.onFinishInflate();
        refresh();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundCompat(pressedDrawable);
                // Dropping the extra bottom padding lets the content area reach pressOffset
                // further down while pressed.
                setPadding(paddingLeftValue, paddingTopValue + pressOffset,
                        paddingRightValue, paddingBottomValue);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                setBackgroundCompat(normalDrawable);
                setPadding(paddingLeftValue, paddingTopValue + pressOffset,
                        paddingRightValue, paddingBottomValue + pressOffset);
                break;
            case MotionEvent.ACTION_MOVE:
                // stays pressed while the finger is within three press offsets of the visible area
                Rect rect = new Rect();
                view.getLocalVisibleRect(rect);
                // For example, a pressOffset of 4 allows 12 px above or below the visible rect.
                // Within that band the pressed state is kept unchanged.
                if (rect.contains((int) motionEvent.getX(), (int) motionEvent.getY() + (pressOffset * 3))
                        || rect.contains((int) motionEvent.getX(), (int) motionEvent.getY() - (pressOffset * 3))) {
                    return false;
                } else {
                    setBackgroundCompat(normalDrawable);
                    setPadding(paddingLeftValue, paddingTopValue + pressOffset,
                            paddingRightValue, paddingBottomValue + pressOffset);
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        // refresh switches to the desaturated drawables when disabled, and back when enabled.
        super.setEnabled(enabled);
        refresh();
    }
}
