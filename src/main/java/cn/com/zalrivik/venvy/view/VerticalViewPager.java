/*
 * Pages scroll by the view's own scrollY: page n is laid out at n times the page height, and
 * moving between pages means scrolling to that multiple. Touch events pass through
 * onInterceptTouchEvent and onTouchEvent, which drag the scroll and, on release, call
 * setCurrentItem. That method and bindAdapter both go through updatePages, which keeps the items
 * list in step with the pages the adapter has made. A smooth move runs on the gG scroller, driven
 * frame by frame from computeScroll, which posts endScrollRunnable when it finishes. Decor
 * children are shifted on every scroll change so they stay where they are on screen.
 */
package cn.com.zalrivik.venvy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A pager whose pages lie one below the other: a vertical swipe or setCurrentItem moves to the page
 * above or below. The adapter makes the current page and one on each side; while a scroll settles,
 * the pages it passes are kept too. A child that implements {@link PagerMarker} is a decor view,
 * which stays in place instead of scrolling as a page.
 */
public class VerticalViewPager extends ViewGroup {
    /**
     * These states reach the listener through onPageScrollStateChanged: IDLE is the resting state,
     * DRAGGING follows a finger, and SETTLING runs the scroller.
     */
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    static final int[] LAYOUT_ATTRS = new int[]{android.R.attr.layout_gravity};

    /**
     * Sorts items after each updatePages pass, so the list keeps the comparator's order whatever
     * order the pages were made in.
     */
    private static final Comparator<ItemInfo> COMPARATOR = new PositionComparator();
    /**
     * Length in milliseconds of every smooth move by setCurrentItem, whatever its distance.
     */
    private static final int SETTLE_DURATION = 400;

    /**
     * The scroll interpolator; BannerPager reads it by this name.
     */
    private static final Interpolator gx = new QuinticOutInterpolator();
    /**
     * The page scroller; BannerPager replaces it by this name.
     */
    private Scroller gG;

    /**
     * Holds one entry per page the adapter has made; updatePages adds and removes entries together
     * with the instantiateItem and destroyItem calls.
     */
    private final ArrayList<ItemInfo> items = new ArrayList<>();
    /**
     * Posted by computeScroll once the scroller finishes while the state is SETTLING.
     */
    private final Runnable endScrollRunnable = new PagerUpdateRunnable(this);
    private VerticalPagerAdapter adapter;
    private OnPageChangeListener pageChangeListener;
    /**
     * The selected page; onLayout scrolls to curItem times the page height whenever no scroll is
     * running.
     */
    private int curItem;
    private int scrollState = SCROLL_STATE_IDLE;

    /**
     * Device-scaled pixel values from ViewConfiguration: the move needed before a drag starts, and
     * the floor and cap for fling speed in pixels per second.
     */
    private final int touchSlop;
    private final int minimumVelocity;
    private final int maximumVelocity;
    private VelocityTracker velocityTracker;
    /**
     * Set once a move passes the slop test or a touch catches a settle; while it is set,
     * onInterceptTouchEvent takes the gesture from the children.
     */
    private boolean beingDragged;
    private float initialMotionX;
    private float initialMotionY;
    /**
     * Y of the previous handled move; onTouchEvent scrolls by the difference between it and the
     * new Y.
     */
    private float lastMotionY;

    public VerticalViewPager(Context context) {
        super(context);
        gG = new Scroller(context, gx);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public VerticalPagerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Shows the adapter's pages, from the first.
     */
    public void bindAdapter(VerticalPagerAdapter adapter) {
        // The old adapter's pages are destroyed through that adapter before the field changes,
        // since destroyItem must reach the adapter that made them.
        clearPages();
        this.adapter = adapter;
        // resetPosition ends with updatePages, which makes the new adapter's first pages.
        resetPosition();
    }

    /**
     * Gives every page made so far back to the adapter, which removes it.
     */
    public void clearPages() {
        if (adapter != null) {
            for (ItemInfo ii : items) {
                adapter.destroyItem(this, ii.position);
            }
        }
        items.clear();
    }

    /**
     * Goes back to the first page at once.
     */
    public void resetPosition() {
        // A running settle is stopped first, or computeScroll would keep moving the scroll away
        // from 0.
        gG.abortAnimation();
        curItem = 0;
        scrollTo(0, 0);
        setScrollState(SCROLL_STATE_IDLE);
        updatePages();
    }

    public void setPageChangeListener(OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    public int getCurrentItem() {
        return curItem;
    }

    /**
     * Moves to the page, kept within the pages there are: scrolling there when smoothScroll is
     * set, else at once.
     */
    public void setCurrentItem(int item, boolean smoothScroll) {
        // With no adapter or no pages there is nothing to move to, and curItem is left unchanged.
        if (adapter == null || adapter.getCount() <= 0) {
            return;
        }
        // Clamps to the adapter's range: with 5 pages, 7 becomes 4 and -2 becomes 0.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != curItem;
        curItem = item;
        // Runs before the scroll so that the target page, and the pages between it and the one
        // shown, exist while the scroll passes over them.
        updatePages();
        // Distance from the present scroll to the target page's top: height 800, item 2 and
        // scrollY 800 give dy 800.
        int dy = getPageHeight() * item - getScrollY();
        // A zero distance takes the instant branch, which also sets the state back to IDLE.
        if (smoothScroll && dy != 0) {
            setScrollState(SCROLL_STATE_SETTLING);
            gG.startScroll(0, getScrollY(), 0, dy, SETTLE_DURATION);
            postInvalidateOnAnimation();
        } else {
            gG.abortAnimation();
            scrollBy(0, dy);
            setScrollState(SCROLL_STATE_IDLE);
        }
        // The listener is told after the scroll has begun, and only when the page differs from the
        // previous curItem.
        if (changed && pageChangeListener != null) {
            pageChangeListener.onPageSelected(item);
        }
    }

    /**
     * The first step once a scroll has settled; {@link #updatePages()} follows it.
     */
    static void prepareUpdate(VerticalViewPager pager) {
        pager.setScrollState(SCROLL_STATE_IDLE);
    }

    /**
     * Makes the pages from the one shown to the current one, and one beyond each, and gives the
     * others back to the adapter.
     */
    void updatePages() {
        if (adapter == null) {
            return;
        }
        // Before layout the height is 0, so the page shown is taken to be curItem instead of
        // dividing by zero.
        int height = getPageHeight();
        int shown = height > 0 ? getScrollY() / height : curItem;
        // Example: curItem 4, shown 1 and 10 pages give first 0 and last 5. With 0 pages, last is
        // -1, so every page is destroyed and none is made.
        int first = Math.max(0, Math.min(curItem, shown) - 1);
        int last = Math.min(adapter.getCount() - 1, Math.max(curItem, shown) + 1);
        // Walks backwards so that removing an entry does not shift the entries still to be
        // checked.
        for (int i = items.size() - 1; i >= 0; i--) {
            ItemInfo ii = items.get(i);
            if (ii.position < first || ii.position > last) {
                items.remove(i);
                adapter.destroyItem(this, ii.position);
            }
        }
        for (int position = first; position <= last; position++) {
            if (infoForPosition(position) == null) {
                ItemInfo ii = new ItemInfo();
                ii.position = position;
                ii.widthFactor = 1f;
                // An offset in pages places the page at position times the page height in
                // onLayout.
                ii.offset = position;
                ii.object = adapter.instantiateItem(this, position);
                items.add(ii);
            }
        }
        Collections.sort(items, COMPARATOR);
        // The layout pass that follows measures and positions the pages just made.
        requestLayout();
    }

    /**
     * Linear search; null means the adapter has not made that page.
     */
    private ItemInfo infoForPosition(int position) {
        for (ItemInfo ii : items) {
            if (ii.position == position) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Asks the adapter which item the child belongs to; a null result makes onLayout skip the
     * child.
     */
    private ItemInfo infoForChild(View child) {
        for (ItemInfo ii : items) {
            if (adapter.isViewFromObject(child, ii.object)) {
                return ii;
            }
        }
        return null;
    }

    /**
     * Height inside the padding. It is 0 before the first layout, and every caller that divides by
     * it checks for 0 first.
     */
    private int getPageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private void setScrollState(int state) {
        // Repeated states are dropped, so the listener hears each change once.
        if (scrollState != state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Params of any other type are replaced by fresh defaults, keeping nothing from them, so
        // the cast below always holds. The OR keeps an isDecor flag already set and adds it for
        // any PagerMarker child.
        if (!checkLayoutParams(params)) {
            params = generateLayoutParams(params);
        }
        ((PagerLayoutParams) params).isDecor |= child instanceof PagerMarker;
        super.addView(child, index, params);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the size the parent offers; getDefaultSize gives 0 under an UNSPECIFIED spec.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Pages are forced to fill the padded area exactly; decor views may be any size up
                // to it.
                int mode = ((PagerLayoutParams) child.getLayoutParams()).isDecor ? MeasureSpec.AT_MOST
                        : MeasureSpec.EXACTLY;
                child.measure(MeasureSpec.makeMeasureSpec(width, mode), MeasureSpec.makeMeasureSpec(height, mode));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int pageHeight = getPageHeight();
        // Snapping only while the scroller is idle keeps a layout pass from cutting a settle
        // short.
        if (gG.isFinished()) {
            // Keeps the current page in view when the size changes.
            scrollTo(0, curItem * pageHeight);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            PagerLayoutParams lp = (PagerLayoutParams) child.getLayoutParams();
            int top;
            if (child.getVisibility() == GONE) {
                continue;
            } else if (lp.isDecor) {
                // A decor view sits at the bottom of the visible area when its vertical gravity is
                // BOTTOM, and at the top otherwise; adding getScrollY pins it to what is on
                // screen. Example: height 1000, no padding, a child of 100 and scrollY 2000 give
                // top 2900.
                boolean bottom = (lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
                top = getScrollY() + (bottom ? b - t - getPaddingBottom() - child.getMeasuredHeight()
                        : getPaddingTop());
            } else {
                ItemInfo ii = infoForChild(child);
                if (ii == null) {
                    continue;
                }
                // Page 3 with page height 800 and top padding 10 lands at 2410, right below page
                // 2.
                top = getPaddingTop() + (int) (ii.offset * pageHeight);
            }
            // Every child starts at the left padding; horizontal gravity is not applied.
            child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Decor children move by the scroll change so they keep their place on screen between
            // layout passes.
            if (((PagerLayoutParams) child.getLayoutParams()).isDecor) {
                child.offsetTopAndBottom(t - oldt);
            }
        }
        int height = getPageHeight();
        if (pageChangeListener != null && height > 0) {
            // Splits the scroll into a page and a remainder: t 1200 with height 800 gives position
            // 1, 400 pixels and offset 0.5.
            int position = t / height;
            int offsetPixels = t - position * height;
            pageChangeListener.onPageScrolled(position, offsetPixels / (float) height, offsetPixels);
        }
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, the scroll follows it on each frame and another frame is
        // requested.
        if (!gG.isFinished() && gG.computeScrollOffset()) {
            scrollTo(gG.getCurrX(), gG.getCurrY());
            postInvalidateOnAnimation();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            // When a settle finishes, removing before posting keeps a single end-of-scroll run
            // queued even if computeScroll is called again first.
            removeCallbacks(endScrollRunnable);
            post(endScrollRunnable);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Movements are tracked from ACTION_DOWN on, so the velocity includes the part of the
        // gesture before it is intercepted.
        trackVelocity(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
            // A touch on a settling pager catches the page where it is.
            if (scrollState == SCROLL_STATE_SETTLING) {
                gG.abortAnimation();
                beingDragged = true;
                setScrollState(SCROLL_STATE_DRAGGING);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            checkDrag(ev);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endDrag();
        }
        // Returning true takes the rest of the gesture from the children and sends it to
        // onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false on ACTION_DOWN turns down the gesture, so no later events of it arrive
        // here.
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                gG.abortAnimation();
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (beingDragged) {
                    // The scroll is kept between the first page's top and the last page's top.
                    int max = (adapter.getCount() - 1) * getPageHeight();
                    // Moving the finger up raises the scroll: scrollY 800, last Y 500 and new Y
                    // 450 give 850.
                    float y = Math.max(0, Math.min(max, getScrollY() + lastMotionY - ev.getY()));
                    lastMotionY = ev.getY();
                    scrollTo(0, (int) y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (beingDragged && getPageHeight() > 0) {
                    // Velocity is in pixels per second, capped at maximumVelocity; a negative
                    // value means the finger moved up.
                    velocityTracker.computeCurrentVelocity(1000, maximumVelocity);
                    float velocity = velocityTracker.getYVelocity();
                    // page is the page at the top of the view. Example: scrollY 1300 with height
                    // 800 gives page 1 and offset 0.625, which a slow release rounds to 2; a fast
                    // upward fling also gives 2 and a downward one gives 1.
                    int page = getScrollY() / getPageHeight();
                    float offset = (getScrollY() - page * getPageHeight()) / (float) getPageHeight();
                    // A fling goes on in its direction; a slow drag goes to the nearer page.
                    int target = Math.abs(velocity) > minimumVelocity ? (velocity < 0 ? page + 1 : page)
                            : Math.round(page + offset);
                    // setCurrentItem clamps a target past the last page and sends onPageSelected
                    // if the page changed.
                    setCurrentItem(target, true);
                }
                endDrag();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    // A cancelled drag settles back onto the page that was current.
                    setCurrentItem(curItem, true);
                }
                endDrag();
                break;
            default:
                break;
        }
        // Every event is claimed so the rest of the gesture keeps coming here.
        return true;
    }

    private void trackVelocity(MotionEvent ev) {
        if (velocityTracker == null) {
            // A tracker is obtained lazily, and again after endDrag has recycled the last one.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
    }

    private void startTouch(MotionEvent ev) {
        // The start point feeds the slop test in checkDrag, and lastMotionY starts from it too.
        initialMotionX = ev.getX();
        initialMotionY = ev.getY();
        lastMotionY = initialMotionY;
    }

    /**
     * A move past the touch slop, more vertical than horizontal, starts a drag.
     */
    private void checkDrag(MotionEvent ev) {
        float dy = Math.abs(ev.getY() - initialMotionY);
        // Example: with touch slop 16, a move of 20 down and 5 across starts a drag, but 20 down
        // and 30 across does not.
        if (!beingDragged && dy > touchSlop && dy > Math.abs(ev.getX() - initialMotionX)) {
            beingDragged = true;
            // Resetting the last Y here keeps the slop distance from being scrolled as a jump on
            // the first move.
            lastMotionY = ev.getY();
            setScrollState(SCROLL_STATE_DRAGGING);
        }
    }

    private void endDrag() {
        beingDragged = false;
        if (velocityTracker != null) {
            // Recycled at the end of each gesture, and the field is cleared.
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new PagerLayoutParams();
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // The given params are discarded, and the child gets default PagerLayoutParams instead.
        return generateDefaultLayoutParams();
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new PagerLayoutParams(getContext(), attrs);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Only PagerLayoutParams pass, which the casts in addView, onMeasure, onLayout and
        // onScrollChanged depend on.
        return p instanceof PagerLayoutParams;
    }
}
