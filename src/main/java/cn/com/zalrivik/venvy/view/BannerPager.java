package cn.com.zalrivik.venvy.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.MotionEventCompat;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import java.lang.reflect.Field;

/**
 * Vertical pager that can change pages by itself on a timer and handle the first and last pages
 * specially while they are being touched.
 */
public final class BannerPager extends VerticalViewPager {
    /**
     * Pause between two automatic page changes, in milliseconds.
     */
    long intervalMillis = 1500;
    /**
     * 0 scrolls backward, any other value scrolls forward.
     */
    private int direction = 1;
    /**
     * Wraps around at the first and the last page.
     */
    private boolean loopEnabled = true;

    /**
     * Stops the automatic scrolling while the pager is touched.
     */
    private boolean pauseOnTouch = true;
    /**
     * Edge handling of horizontal swipes:
     * 1: jumps to the page at the other end
     * 2: lets the parent intercept the touch events
     */
    private int touchMode = 0;
    /**
     * Animates the wrap-around page changes.
     */
    private boolean smoothScroll = true;

    /**
     * Scroll-duration multipliers. The timed step runs with startSpeedFactor, and the scroller is
     * left at endSpeedFactor for every later scroll until the next step.
     */
    double startSpeedFactor = 1.0;
    double endSpeedFactor = 1.0;
    /**
     * True while the timed scrolling is running. A touch clears it when pauseOnTouch is on.
     */
    private boolean autoScrollPending = false;
    /**
     * Set when a touch interrupted the automatic scrolling, so it resumes on release.
     */
    private boolean resumeAfterTouch = false;

    /**
     * Last touch X coordinate.
     */
    private float lastTouchX = 0;
    /**
     * X coordinate of the last down event.
     */
    private float downTouchX = 0;
    /**
     * Installed through reflection in the constructor. It stays null if that fails.
     */
    DurationScroller scroller = null;

    /**
     * The handler keeps the pager only through a weak reference.
     */
    private Handler handler = new ScrollHandler(this);

    public BannerPager(Context context) {
        super(context);
        try {
            // If either field lookup fails, the exception is only printed and the pager keeps the
            // scroller it already had.
            Field mScroller = VerticalViewPager.class.getDeclaredField("gG");
            mScroller.setAccessible(true);
            // This field is read with a null target, so it has to be static.
            Field interpolatorField = VerticalViewPager.class.getDeclaredField("gx");
            interpolatorField.setAccessible(true);

            scroller = new DurationScroller(getContext(),(Interpolator) interpolatorField.get(null));
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes any queued tick first, so at most one tick is ever pending.
     */
    final void scheduleNext(long delayMillis){
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayMillis);
    }

    public final void startAutoScroll() {
        autoScrollPending = true;
        // For example, a 250 ms duration with both factors at 1.0 and the default interval gives a
        // first tick after 1750 ms.
        scheduleNext((long)(((double)scroller.getDuration())/startSpeedFactor*endSpeedFactor + intervalMillis));
    }

    /**
     * Moves one page in the current direction, wrapping around when looping is on.
     */
    public final void scrollToNext() {
        VerticalPagerAdapter adapter = getAdapter();
        final int currentIndex = getCurrentItem();
        final int previousIndex = currentIndex - 1,
                nextIndex = currentIndex + 1,
                firstIndex = 0,
                lastIndex;

        // Returns without scrolling when there is no adapter or fewer than two pages.
        if (adapter == null || (lastIndex = adapter.getCount() - 1) <= 0){
            return;
        }

        int toIndex = (direction == 0) ? previousIndex : nextIndex;

        // With looping off, the pager stays put at either end.
        if (toIndex < firstIndex) {
            if (loopEnabled){
                setCurrentItem(lastIndex, smoothScroll);
            }
        } else if (toIndex == lastIndex + 1) {
            if (loopEnabled){
                setCurrentItem(firstIndex, smoothScroll);
            }
        }else {
            // Ordinary steps always animate. Only the wrap-around jumps follow smoothScroll.
            setCurrentItem(toIndex, true);
        }
    }

    /**
     * Stops the timed scrolling, which a touch then does not resume.
     */
    public final void stopAutoPlay() {
        autoScrollPending = false;
        resumeAfterTouch = false;
        handler.removeMessages(0);
    }

    /**
     *   3000 毫秒
     */
    public final void setLongInterval() {
        intervalMillis = 3000;
    }

    public final void enableSmoothScroll(){
        smoothScroll = true;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent motionEvent) {
        int action = MotionEventCompat.getActionMasked(motionEvent);
        if(pauseOnTouch) {
            // The queued tick is dropped here, and the UP event below schedules a fresh one.
            if (action == MotionEvent.ACTION_DOWN && autoScrollPending) {
                resumeAfterTouch = true;
                autoScrollPending = false;
                handler.removeMessages(0);
            } else if (motionEvent.getAction() ==  MotionEvent.ACTION_UP && resumeAfterTouch) {
                startAutoScroll();
            }
        }

        if ((touchMode == 2 || touchMode == 1)) {
            lastTouchX = motionEvent.getX();
            if (motionEvent.getAction() ==  MotionEvent.ACTION_DOWN) {
                // On the down event both coordinates are equal, so both edge tests below pass
                // whenever the pager is on the first or last page.
                downTouchX = lastTouchX;
            }

            final int currentIndex = getCurrentItem();

            VerticalPagerAdapter adapter = getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            if ((currentIndex == 0 && downTouchX <= lastTouchX) || (currentIndex == count - 1 && downTouchX >= lastTouchX)) {
                if (touchMode == 2) {
                    this.getParent().requestDisallowInterceptTouchEvent(false);
                } else {
                    if (count > 1) {
                        // Jumps to the mirrored index. With 5 pages, index 0 goes to 4 and index 4
                        // goes to 0.
                        setCurrentItem(count - currentIndex - 1, smoothScroll);
                    }

                    this.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return super.dispatchTouchEvent(motionEvent);
            }
        }

        // Away from the edges, or with touchMode 0, the parent is kept from intercepting, so the
        // pager keeps the gesture.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(motionEvent);
    }
}
