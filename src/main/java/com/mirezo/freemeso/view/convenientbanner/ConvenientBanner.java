/*
 * Shows one page per data item through a PagerAdapter that builds each page from a fresh Holder,
 * and reports taps to the click listener by position. Turning is a self-reposting runnable on a
 * main-thread Handler: startTurning queues it, each run advances one page and queues itself again,
 * and stopTurning removes it. The loop flag decides whether the last page wraps to the first or
 * ends the turning.
 */
package com.mirezo.freemeso.view.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mirezo.freemeso.view.convenientbanner.holder.CBViewHolderCreator;
import com.mirezo.freemeso.view.convenientbanner.holder.Holder;
import com.mirezo.freemeso.view.convenientbanner.listener.OnItemClickListener;

import java.lang.reflect.Field;
import java.util.List;

/**
 * A carousel of pages that Holders build from a list. Once turning, it moves to the next page at
 * each interval and, when it may loop, from the last page back to the first; a tap on a page is
 * reported with the page's position.
 */
public class ConvenientBanner<T> extends ViewPager {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnItemClickListener mOnItemClickListener;
    private boolean mCanLoop;
    private long mInterval;

    /**
     * When it returns early it does not repost, so turning stays stopped until startTurning is
     * called again.
     */
    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            int next = getCurrentItem() + 1;
            // Stops when there is no adapter, fewer than two pages, or the last page is showing
            // and looping is off.
            if (adapter == null || adapter.getCount() < 2 || (next == adapter.getCount() && !mCanLoop)) {
                return;
            }
            // The modulo wraps the last page to 0: with 3 pages, next is 3 and becomes page 0,
            // scrolling back across the others.
            setCurrentItem(next % adapter.getCount(), true);
            mHandler.postDelayed(this, mInterval);
        }
    };

    public ConvenientBanner(Context context) {
        super(context);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call installs a new adapter over the given list, which is kept by reference.
     */
    public ConvenientBanner setPages(final CBViewHolderCreator<Holder<T>> creator, final List<T> datas) {
        setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // A null list counts as no pages, so the pager never asks for an item from it.
                return datas == null ? 0 : datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // The page's view itself is the key object that instantiateItem returns.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                // A new holder and view are made every time a page is instantiated, including when
                // a page scrolled away comes back, and filled with that position's item.
                Holder<T> holder = creator.createHolder();
                View view = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, datas.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // The position captured when the page was built is the index into the
                            // list.
                            mOnItemClickListener.onItemClick(position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    public void setCanLoop(boolean canLoop) {
        mCanLoop = canLoop;
    }

    /**
     * Turns the pages every interval milliseconds, from now on.
     */
    public void startTurning(long interval) {
        // Removing any pending run first keeps a single chain of turns, so repeated calls do not
        // speed the pages up.
        stopTurning();
        mInterval = interval;
        mHandler.postDelayed(mTurn, interval);
    }

    public void stopTurning() {
        mHandler.removeCallbacks(mTurn);
    }

    /**
     * Every page change slides for duration milliseconds.
     */
    public void setScrollDuration(final int duration) {
        // Swaps ViewPager's private scroller for one whose startScroll ignores the requested
        // duration and always uses the given one.
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            scroller.set(this, new Scroller(getContext()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (ReflectiveOperationException e) {
            // the pager keeps its own duration
        }
    }
}
