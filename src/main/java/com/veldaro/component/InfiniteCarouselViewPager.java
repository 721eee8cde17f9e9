/*
 * ViewPager for the endless carousel that advances by itself and reports taps by item index. Every
 * scroll-state change cancels and reposts a Runnable on a Handler that calls toNextPage after 5.2
 * s. toNextPage advances only when the current page is not a video, or when its video item is
 * marked isAlreadySwipe. setPage also subscribes an Observer to an end-of-video notification,
 * which calls toNextPage when VideoViewManager reports that a swipe is needed. The adapter must be
 * an InfiniteCarouselPagerAdapter, and setOnPageSelectedListener must be called before any page
 * event, because both are used without null checks.
 */
package com.veldaro.component;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.veldaro.manager.VideoViewManager;
import com.veldaro.object.VideoItem;
import com.veldaro.services.ObservingService;

import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

public class InfiniteCarouselViewPager extends ViewPager {
    /**
     * Bound to the Looper of the thread that builds the view, so the runnable runs on that thread.
     */
    private final Handler handler = new Handler();
    private OnInfiniteCarouselPageChangeListener mOnPageChangeListener;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Multiplied by 520 ms in setupTimer, so 10 means 5200 ms.
     */
    private static final int autoSwipeDuration = 10;
    private int currentPage;
    private Runnable runnable;
    private String page;
    private boolean isNextPageFromVideo;
    private Observer observer;

    public InfiniteCarouselViewPager(Context context) {
        super(context);
        setupClickGesture();
        setupListener();
        setRunnable();
    }

    public InfiniteCarouselViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickGesture();
        setupListener();
        setRunnable();
    }

    /**
     * Each call replaces the view's observer, which stays registered while the view is in a
     * window. Only the home and theme banner pages subscribe. page must be non-null because equals
     * is called on it.
     */
    public void setPage(String page) {
        this.page = page;

        ObservingService observing = ObservingService.defaultService();
        // The old observer is dropped from both topics before it is replaced, so repeated calls
        // leave only one subscription.
        observing.removeObserver("observing_video_banner_home_end", observer);
        observing.removeObserver("observing_video_banner_theme_end", observer);
        observer = new Observer() {
            @Override
            public void update(Observable arg0, Object arg1) {
                // The payload must be a HashMap holding String values under mainPage, page and
                // itemTag; any other type fails the cast.
                HashMap map = (HashMap) arg1;
                String mainPage = (String) map.get("mainPage");
                String page = (String) map.get("page");
                String pos = (String) map.get("itemTag");
                if (VideoViewManager.getInstance().getNeedAutoSwipe(mainPage, page, pos)) {
                    toNextPage();
                }
            }
        };

        if (this.page.equals(VideoViewManager.bannerHome)) {
            observing.addObserver("observing_video_banner_home_end", observer);
        } else if (this.page.equals(VideoViewManager.bannerTheme)) {
            observing.addObserver("observing_video_banner_theme_end", observer);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Subscribes again after reattaching, because onDetachedFromWindow removed the observer.
        if (page != null) setPage(page);
    }

    @Override
    protected void onDetachedFromWindow() {
        ObservingService.defaultService().removeObserver("observing_video_banner_home_end", observer);
        ObservingService.defaultService().removeObserver("observing_video_banner_theme_end", observer);
        super.onDetachedFromWindow();
    }

    private void setupClickGesture() {
        final GestureDetector tapGestureDetector = new GestureDetector(getContext(), new TapGestureListener());
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tapGestureDetector.onTouchEvent(event);
                // Returning false lets the ViewPager still handle swipes; the gesture detector
                // only watches the event stream.
                return false;
            }
        });
    }

    private void setupListener() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d("InfiniteCarousel", "onPageScrolled position -> " + position);
                mOnPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d("InfiniteCarousel", "onPageSelected");

                mOnPageChangeListener.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d("InfiniteCarousel", "onPageScrollStateChanged");

                int position = getCurrentPagePosition();
                // Any state change, including a user drag, cancels the pending advance and
                // restarts the 5.2 s countdown. The timer is first started here and nowhere else.
                handler.removeCallbacks(runnable);
                setupTimer(autoSwipeDuration);

                // State 2 is ViewPager.SCROLL_STATE_SETTLING; currentPage then records the item
                // index that the pager is settling on.
                if (currentPage != position && state == 2) currentPage = position;

                mOnPageChangeListener.onPageScrollStateChanged(state);
            }
        });
    }

    private void setRunnable() {
        runnable = new Runnable() {
            public void run() {
                toNextPage();
            }
        };
    }

    private void setupTimer(int seconds) {
        // 10 * 520 gives a delay of 5200 ms.
        handler.postDelayed(runnable, seconds * 520L);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setOnPageSelectedListener(OnInfiniteCarouselPageChangeListener listener) {
        this.mOnPageChangeListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnInfiniteCarouselPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
        void onPageSelected(int position);
        void onPageScrollStateChanged(int state);
    }

    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {

            if (mOnItemClickListener != null) {
                // Reports the item index from 0 to total minus 1, not the raw pager position.
                mOnItemClickListener.onItemClick(getCurrentPagePosition());
            }
            return true;
        }
    }

    public int getCurrentPagePosition() {
        InfiniteCarouselPagerAdapter adapter = ((InfiniteCarouselPagerAdapter) getAdapter());
        // With 4 pages, pager item 2005 gives 1. Zero total pages would throw ArithmeticException.
        return getCurrentItem() % adapter.getTotalPages();
    }

    public void toNextPage() {
        handler.removeCallbacks(runnable);
        int currentPagePos = getCurrentPagePosition();
        VideoItem videoItem = VideoViewManager.getInstance().checkBannerPageIfVideo(page, String.valueOf(currentPagePos));
        // A page with no video entry always advances. If it stays, nothing reschedules the timer
        // until the observer fires or the user scrolls, because only a smooth scroll's state
        // changes repost the runnable.
        boolean isNextPage = videoItem == null || videoItem.isAlreadySwipe;
        if (isNextPage) setCurrentItem(getCurrentItem() + 1, true);
    }

    public void refreshItem() {

    }
}
