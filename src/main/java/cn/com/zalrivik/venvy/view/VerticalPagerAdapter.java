package cn.com.zalrivik.venvy.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a {@link VerticalViewPager}.
 */
public abstract class VerticalPagerAdapter {
    /**
     * The number of pages. At zero the pager makes no pages and ignores touches and
     * setCurrentItem.
     */
    public abstract int getCount();

    /**
     * Adds the page at the position to the container and returns its key.
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * Removes the page at the position from the container.
     */
    public abstract void destroyItem(View container, int position);

    /**
     * True when the view is the page of the key that instantiateItem gave.
     */
    public abstract boolean isViewFromObject(View view, Object object);
}
