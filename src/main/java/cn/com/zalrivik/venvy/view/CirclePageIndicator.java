/*
 * Draws one circle for each page of a BannerPager in a vertical column, filling the circle at the
 * current page index. attachPager reads the pager's current item once; after that only
 * setCurrentItem moves the fill, so whatever follows the pager's page changes must call it.
 * initStyle sets the radius and paints; until it runs the radius is 0, so the view measures to its
 * padding alone and draws zero-radius circles.
 */
package cn.com.zalrivik.venvy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import cn.com.zalrivik.venvy.util.DensityUtil;

/**
 * A column of circles, one for each page of a {@link BannerPager}, the current one filled.
 */
public final class CirclePageIndicator extends View {
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * In pixels, set by initStyle.
     */
    private float radius;
    private BannerPager pager;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        super(context);
    }

    /**
     * 4 dp circles: white rings, the current one filled white.
     */
    public void initStyle() {
        radius = DensityUtil.dip2px(getContext(), 4);
        pagePaint.setStyle(Paint.Style.STROKE);
        pagePaint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1));
        pagePaint.setColor(Color.WHITE);
        fillPaint.setColor(Color.WHITE);
        requestLayout();
    }

    public void attachPager(BannerPager pager) {
        this.pager = pager;
        currentPage = pager.getCurrentItem();
        invalidate();
    }

    public void setCurrentItem(int item) {
        currentPage = item;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fits one circle and its stroke on each side; at density 2, a radius of 8 and a stroke of
        // 2 give 16 + 4 = 20 px plus padding.
        int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * radius + 2 * pagePaint.getStrokeWidth());
        // The height is whatever the parent's spec gives.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }

    /**
     * The circles, three radii apart, stand centred in the view's height.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no pager or no adapter the count is 0 and nothing is drawn.
        int count = pager == null || pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float step = 3 * radius;
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        // Centre of the first circle, chosen so the span between the first and last centres sits
        // in the middle of the height. For example, a height of 100 with no padding, radius 8 and
        // 3 pages gives step 24, span 48 and top 26, so the centres fall at 26, 50 and 74.
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            // A current page outside 0 to count-1 leaves every circle an unfilled ring.
            canvas.drawCircle(cx, top + i * step, radius, i == currentPage ? fillPaint : pagePaint);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentPage = currentPage;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        // Restores the page saved by onSaveInstanceState and redraws with it.
        currentPage = saved.currentPage;
        invalidate();
    }

    /**
     * The current page, kept across a saved instance state.
     */
    static final class SavedState extends BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
        int currentPage;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel in) {
            super(in);
            // Read in the same order writeToParcel writes: the superclass state first, then the
            // page.
            currentPage = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }
    }
}
