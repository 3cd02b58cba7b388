/*
 * Draws the NetworkImageView picture through a rounded clip and strokes a border over it, both
 * sized from fields that only applyStyle sets. The enable calls and setRounded only record flags,
 * so they must come before applyStyle; calling them afterwards changes nothing until applyStyle
 * runs again.
 */
package cn.com.zalrivik.venvy.widget.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import cn.com.zalrivik.venvy.image.widget.NetworkImageView;
import cn.com.zalrivik.venvy.util.DensityUtil;

/**
 * A card's picture, optionally with rounded corners and a border line.
 */
public final class CardImageView extends NetworkImageView {
    private boolean border;
    private boolean corner;
    private boolean rounded;
    private float borderWidth;
    private float radius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final Path clip = new Path();

    public CardImageView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.GRAY);
    }

    public void enableBorder() {
        border = true;
    }

    public void enableCorner() {
        corner = true;
    }

    public void setBorderColor(int color) {
        // There is no invalidate here, so a new color shows at the next draw.
        borderPaint.setColor(color);
    }

    public void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    /**
     * Takes the settings made before it: a 1 dp border when enabled, 6 dp corners when corners are
     * enabled and rounded.
     */
    public void applyStyle() {
        borderWidth = border ? DensityUtil.dip2px(getContext(), 1) : 0;
        radius = corner && rounded ? DensityUtil.dip2px(getContext(), 6) : 0;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public void loadImage(String url) {
        setImageUrl(url);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The rectangle is inset by half the stroke because a stroke is centred on its path; with
        // a 3 px border on a 100 px view it spans 1.5 to 98.5.
        float half = borderWidth / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        if (radius > 0) {
            clip.reset();
            clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
            // Saving and restoring confines the clip to the picture, so the border drawn
            // afterwards is not clipped.
            canvas.save();
            canvas.clipPath(clip);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        if (borderWidth > 0) {
            // With radius 0 this draws a plain rectangle.
            canvas.drawRoundRect(bounds, radius, radius, borderPaint);
        }
    }
}
