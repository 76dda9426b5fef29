/*
 * Runs an auto-advancing ViewPager that moves one page every interval ms while auto scroll is on,
 * wrapping from the last page back to the first. startAutoScroll posts scrollTask on the view's
 * own message queue, and each run posts itself again. The chain continues until stopAutoScroll
 * clears the flag and removes the pending task.
 */
package vn.com.mimenix.music.metfonemusic.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that advances a page every interval, and goes back to the first page after the last.
 */
public class AutoScrollViewPager extends ViewPager {

    private long interval = 3000;
    private boolean autoScroll = false;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            // With no adapter or no pages the task returns without posting itself again, so the
            // chain ends.
            if (!autoScroll || getAdapter() == null || getAdapter().getCount() == 0) {
                return;
            }
            int next = getCurrentItem() + 1;
            setCurrentItem(next < getAdapter().getCount() ? next : 0, true);
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void startAutoScroll() {
        // Removing any pending task first keeps a single chain alive, so repeated starts do not
        // speed up the scrolling.
        stopAutoScroll();
        autoScroll = true;
        postDelayed(scrollTask, interval);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }
}
