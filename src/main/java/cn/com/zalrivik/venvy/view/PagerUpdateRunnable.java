/*
 * When run, calls the pager's static prepareUpdate and then updatePages, in that order, on the
 * stored pager.
 */
package cn.com.zalrivik.venvy.view;

final class PagerUpdateRunnable implements Runnable {
    final VerticalViewPager pager;

    PagerUpdateRunnable(VerticalViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void run() {
        VerticalViewPager.prepareUpdate(pager);
        pager.updatePages();
    }
}
