package cn.com.zalrivik.venvy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * <p>This set of layout parameters defaults the width and the height of
 * the children to {@link #WRAP_CONTENT} when they are not specified in the
 * XML file. Otherwise, this class use the values read from the XML file.</p>
 *
 * @see #DimensionLayoutParams(Context, AttributeSet)
 */
public final class DimensionLayoutParams extends LinearLayout.LayoutParams {

    public DimensionLayoutParams() {
        super(WRAP_CONTENT, WRAP_CONTENT);
    }

    public DimensionLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    /**
     * The inherited version throws when an attribute is missing. Here a missing width or height
     * becomes WRAP_CONTENT instead.
     */
    @Override
    protected final void setBaseAttributes(TypedArray a, int widthAttr, int heightAttr) {
        if (a.hasValue(widthAttr)) {
            width = a.getLayoutDimension(widthAttr, "layout_width");
        } else {
            width = WRAP_CONTENT;
        }

        if (a.hasValue(heightAttr)) {
            height = a.getLayoutDimension(heightAttr, "layout_height");
        } else {
            height = WRAP_CONTENT;
        }
    }
}
