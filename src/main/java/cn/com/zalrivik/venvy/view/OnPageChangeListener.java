package cn.com.zalrivik.venvy.view;

/**
 * Told of a {@link VerticalViewPager}'s scrolling and page changes.
 */
public interface OnPageChangeListener {
    /**
     * @param position             the page at the top of the view
     * @param positionOffset       how far the next page has come in, 0 to 1
     * @param positionOffsetPixels the same in pixels
     */
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /**
     * Called with the new page only when setCurrentItem changes it, whether it scrolls there or
     * jumps.
     */
    void onPageSelected(int position);

    /**
     * @param state {@link VerticalViewPager#SCROLL_STATE_IDLE}, DRAGGING or SETTLING
     */
    void onPageScrollStateChanged(int state);
}
