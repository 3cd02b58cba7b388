/*
 * On message 0, performs one automatic page change of the pager and then schedules the next
 * message, so scrolling keeps going until the messages are removed. The pager is held only weakly,
 * so once it has been collected no further message is scheduled.
 */
package cn.com.zalrivik.venvy.view;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Drives the automatic page changes of a {@link BannerPager}.
 */
final class ScrollHandler extends Handler {
    private final WeakReference<BannerPager> pagerRef;

    public ScrollHandler(BannerPager pager) {
        this.pagerRef = new WeakReference<BannerPager>(pager);
    }

    @Override
    public final void handleMessage(Message message) {
        super.handleMessage(message);

        switch (message.what) {
            case 0:
                BannerPager pager = pagerRef.get();
                if(pager != null) {
                    // The page change runs with startSpeedFactor; the factor is then set to
                    // endSpeedFactor. The next delay is intervalMillis plus the scroller's
                    // duration, e.g. 1500 + 400 = 1900 ms.
                    pager.scroller.setSpeedFactor(pager.startSpeedFactor);
                    pager.scrollToNext();
                    pager.scroller.setSpeedFactor(pager.endSpeedFactor);
                    pager.scheduleNext(pager.intervalMillis + pager.scroller.getDuration());
                }

                break;
            default:
                break;
        }
    }
}
