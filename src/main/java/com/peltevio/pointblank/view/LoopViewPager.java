package com.peltevio.pointblank.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewPager whose pages go round: after the last page comes the first again, and before the
 * first the last. The adapter is wrapped so the pager holds one extra page at each end (a copy of
 * the last page before the first, and of the first after the last). When a swipe settles on one
 * of these copies, the pager jumps without animation to the real page it copies.
 *
 * The page change listener sees real positions only (0 to count - 1). A fragment adapter is asked
 * for the pager's own positions (1 to count for the real pages, 0 and count + 1 for the copies), so
 * that each copy gets a fragment of its own; its getItem maps them back with toRealPosition. Any
 * other adapter is asked for real positions.
 */
public class LoopViewPager extends ViewPager {

    private LoopPagerAdapterWrapper mAdapter;
    private OnPageChangeListener mOuterPageChangeListener;

    /**
     * Maps a pager position onto the adapter's 0..count-1. For a count of 3: 0 gives 2, 1 to 3 give
     * 0 to 2, and 4 gives 0.
     */
    public static int toRealPosition(int position, int count) {
        if (count <= 0) {
            return 0;
        }
        position = position - 1;
        if (position < 0) {
            position += count;
        } else {
            position = position % count;
        }
        return position;
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(mOnPageChangeListener);
    }

    /**
     * Starts on the adapter's first page.
     */
    @Override
    public void setAdapter(PagerAdapter adapter) {
        mAdapter = adapter == null ? null : new LoopPagerAdapterWrapper(adapter);
        super.setAdapter(mAdapter);
        if (mAdapter != null && mAdapter.getCount() > 0) {
            setCurrentItem(1, false);
        }
    }

    /**
     * The one listener told about page changes, with real positions.
     */
    @Override
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        mOuterPageChangeListener = listener;
    }

    private final OnPageChangeListener mOnPageChangeListener = new OnPageChangeListener() {
        private int mPreviousRealPosition = -1;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mOuterPageChangeListener != null && mAdapter != null) {
                mOuterPageChangeListener.onPageScrolled(mAdapter.toRealPosition(position), positionOffset,
                        positionOffsetPixels);
            }
        }

        /**
         * The jump from a copy to its real page selects the same real position again; that second
         * selection is not passed on.
         */
        @Override
        public void onPageSelected(int position) {
            if (mAdapter == null) {
                return;
            }
            int realPosition = mAdapter.toRealPosition(position);
            if (realPosition != mPreviousRealPosition) {
                mPreviousRealPosition = realPosition;
                if (mOuterPageChangeListener != null) {
                    mOuterPageChangeListener.onPageSelected(realPosition);
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == SCROLL_STATE_IDLE && mAdapter != null) {
                int position = getCurrentItem();
                if (position == 0 || position == mAdapter.getCount() - 1) {
                    setCurrentItem(mAdapter.toRealPosition(position) + 1, false);
                }
            }
            if (mOuterPageChangeListener != null) {
                mOuterPageChangeListener.onPageScrollStateChanged(state);
            }
        }
    };

    /**
     * Adds the two end copies around the wrapped adapter's pages and passes every call on.
     */
    private static class LoopPagerAdapterWrapper extends PagerAdapter {
        private final PagerAdapter mAdapter;

        LoopPagerAdapterWrapper(PagerAdapter adapter) {
            mAdapter = adapter;
            // The pager observes this wrapper only, so a change in the wrapped adapter is passed on.
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        int toRealPosition(int position) {
            return LoopViewPager.toRealPosition(position, mAdapter.getCount());
        }

        private int toAdapterPosition(int position) {
            if (mAdapter instanceof FragmentPagerAdapter || mAdapter instanceof FragmentStatePagerAdapter) {
                return position;
            }
            return toRealPosition(position);
        }

        @Override
        public int getCount() {
            int realCount = mAdapter.getCount();
            return realCount > 0 ? realCount + 2 : 0;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            mAdapter.startUpdate(container);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return mAdapter.instantiateItem(container, toAdapterPosition(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            mAdapter.destroyItem(container, toAdapterPosition(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            mAdapter.setPrimaryItem(container, toAdapterPosition(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            mAdapter.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return mAdapter.isViewFromObject(view, object);
        }

        @Override
        public Parcelable saveState() {
            return mAdapter.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            mAdapter.restoreState(state, loader);
        }
    }
}
