package cn.com.zalrivik.venvy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * Layout parameters for views added to a {@link VerticalViewPager}.
 */
public final class PagerLayoutParams extends ViewGroup.LayoutParams {
    public boolean isDecor;

    /**
     * Read from the first layout attribute, {@link Gravity#TOP} by default.
     */
    public int gravity;

    float widthFactor = 0.f;
    float offset = 0.f;
    int position;
    boolean needsMeasure;
    int childIndex;

    public PagerLayoutParams() {
        // Without XML attributes, a page fills the pager in both directions.
        super(MATCH_PARENT, MATCH_PARENT);
    }

    public PagerLayoutParams(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(attrs, VerticalViewPager.LAYOUT_ATTRS);
        gravity = a.getInteger(0, Gravity.TOP);
        // The styled attributes must be recycled once gravity has been read.
        a.recycle();
    }
}
