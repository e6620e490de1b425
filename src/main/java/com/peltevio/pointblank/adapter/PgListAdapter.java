/*
 * Keeps a growing list of items for a RecyclerView and pages more in through a cursor. One extra
 * row at the end shows a loading spinner or, after a failure, a tap-to-retry error row. Binding
 * the loading row calls sendCallInFlight, which asks the subclass's fetchPage for the page after
 * (FORWARD) or before (REVERSE) the current cursor. The subclass feeds the result into a
 * subscriber from getSubscriber, whose onNext appends it through updateData and stores the new
 * cursor. The in-flight and loading flags stop a second fetch while one is pending, and the
 * listener hears about finished refreshes and about empty or non-empty data.
 */
package com.peltevio.pointblank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import timber.log.Timber;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.model.paging.Cursor;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.paging.RemoteCursor;
import com.peltevio.pointblank.util.DefaultSubscriber;

import java.util.ArrayList;
import java.util.List;

public abstract class PgListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Types 0 and 1 are checked before content types in onCreateViewHolder, so content view types
     * must use other values.
     */
    public static final int DEFAULT_LOADING_TYPE = 0;
    public static final int DEFAULT_ERROR_TYPE = 1;

    private LayoutInflater mLayoutInflater;

    protected Context mContext;

    private List<T> mData;

    /**
     * While loading or empty, getItemCount reports no data rows and no end row.
     */
    private boolean mIsLoading = false;
    private boolean mIsEmpty = false;
    private boolean mIsError = false;

    /**
     * When set, the end row is hidden, so binding can no longer trigger another page.
     */
    private boolean mNoMorePosts = false;
    /**
     * Set when a fetch starts and cleared when a page or an error arrives, so rebinding the
     * loading row does not fetch twice.
     */
    private boolean mCallInFlight = false;
    /**
     * One-shot flag: the next updateData clears the old list first, so a refresh replaces content
     * instead of appending to it.
     */
    private boolean mEmptyDataOnRefresh = false;


    private Direction mDirection = Direction.FORWARD;

    /**
     * Cursor of the last page received; null means binding the end row fetches nothing.
     */
    RemoteCursor mCursor;

    private PgListAdapterListener mListener;

    public void setNoMorePosts(boolean b) {
        mNoMorePosts = b;
    }

    /**
     * Construct a new PgListAdapter with an empty data list.
     */
    public PgListAdapter(Context context) {
        this.mContext = context;
        this.mData = new ArrayList<T>();
        mLayoutInflater = LayoutInflater.from(context);
    }

    public static int getDefaultLoadingType() {
        return DEFAULT_LOADING_TYPE;
    }

    protected abstract void fetchPage(String cursor);

    public void setListener(PgListAdapterListener l) {
        this.mListener = l;
    }

    public void removeListener() {
        this.mListener = null;
    }

    public void setDirection(Direction newDirection) {
        this.mDirection = newDirection;
    }

    public LayoutInflater getInflater() {
        return mLayoutInflater;
    }

    public boolean isEmpty() {
        return mIsEmpty;
    }

    public boolean isLoading() {
        return mIsLoading;
    }

    /**
     * Create view holder for {@link com.peltevio.pointblank.adapter.PgListAdapter.LoadingViewHolder}
     * {@link com.peltevio.pointblank.adapter.PgListAdapter.ErrorViewHolder}, and new views
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;

        if (viewType == DEFAULT_LOADING_TYPE) {
            View v = mLayoutInflater.inflate(R.layout.loading_view, parent, false);
            holder = new LoadingViewHolder(v);
        } else if (viewType == DEFAULT_ERROR_TYPE) {
            View v = mLayoutInflater.inflate(R.layout.row_error, parent, false);
            holder = new ErrorViewHolder(v);
        } else {
            holder = onCreateContentViewHolder(parent, viewType);
        }

        return holder;
    }

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

    /**
     * Bind views for {@link com.peltevio.pointblank.adapter.PgListAdapter.LoadingViewHolder}
     * {@link com.peltevio.pointblank.adapter.PgListAdapter.ErrorViewHolder}, and content views
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof LoadingViewHolder) {
            // Binding the loading row is what triggers the next page.
            sendCallInFlight();
        } else if (holder instanceof ErrorViewHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the error row retries; sendCallInFlight clears the error first, so
                    // the row turns back into the loading row.
                    sendCallInFlight();
                }
            });
        } else {
            onBindContentViewHolder(holder, position);
        }
    }

    protected void sendCallInFlight() {
        if (!mCallInFlight && !mIsLoading) {
            mCallInFlight = true;

            if (mIsError) {
                mIsError = false;
                notifyDataSetChanged();
            }

            // No fetch happens without a cursor, or when the cursor has no value for the current
            // direction.
            if (mCursor != null) {
                String cursorValue = getDefaultCursor(mCursor);
                if (cursorValue != null) {
                    fetchPage(cursorValue);
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS, "LIST_PAGINATED");
                }
            }
        }
    }

    /**
     * FORWARD reads the cursor's next value and REVERSE its previous one.
     */
    private String getDefaultCursor(Cursor cursor) {
        String cursorValue = null;
        switch (mDirection) {
            case FORWARD:
                cursorValue = cursor.getNext();
                break;

            case REVERSE:
                cursorValue = cursor.getPrevious();
                break;
        }

        return cursorValue;
    }

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    public void removeItemAtPosition(int position) {
        // Positions at or past the end are ignored; after removal the empty state is recomputed
        // and the whole list redrawn.
        if (position < mData.size()) {
            mData.remove(position);
            checkIfEmpty();
            notifyDataSetChanged();
        }
    }

    public void removeItem(T item) {
        mData.remove(item);
        checkIfEmpty();
        notifyDataSetChanged();
    }

    public void addItem(T item, int position) {
        mData.add(position, item);
        checkIfEmpty();
        notifyDataSetChanged();
    }

    public T getItemAtPosition(int position) {
        return position >= mData.size() ? null : mData.get(position);
    }

    public int getContentItemViewType(int position) {
        return -1;
    }

    @Override
    public final int getItemViewType(int position) {
        // Positions past the data are the end row. For example, with 5 items, position 5 is type 0
        // (loading), or type 1 if the last fetch failed; other positions go to the subclass.
        return position >= getContentItemCount(mData.size()) ?
                mIsError ? getErrorType(position) : getEndCanaryType(position) :
                getContentItemViewType(position);
    }

    public int getEndCanaryType(int position) {
        return getDefaultLoadingType();
    }

    public int getErrorType(int position) {
        return DEFAULT_ERROR_TYPE;
    }

    protected boolean hideEndCanary() {
        return mNoMorePosts;
    }

    @Override
    public final int getItemCount() {
        // For example, 5 items with more pages give 6 rows and 5 items with no more posts give 5.
        // While loading or empty the count is getContentItemCount(0), which is 0 by default.
        return mIsEmpty || mIsLoading ?
                getContentItemCount(0) :
                getContentItemCount(mData == null ? 0 : mData.size()) + (hideEndCanary() ? 0 : 1);
    }

    /**
     * Hook that maps the data size to a row count; the default adds no rows.
     */
    public int getContentItemCount(int count) {
        return count;
    }

    /**
     * Each call returns a new subscriber tied to this adapter's state; onError marks the error so
     * the end row becomes the retry row.
     */
    public DefaultSubscriber<PgList<T>> getSubscriber() {
        return new DefaultSubscriber<PgList<T>>() {
            @Override
            public void onCompleted() {
                if (mListener != null) {
                    mListener.refreshFinished();
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                Timber.e(e);

                mIsError = true;
                mCallInFlight = false;
                if (mListener != null) {
                    mListener.refreshFinished();
                    checkIfEmpty();
                }

                notifyDataSetChanged();
            }

            @Override
            public void onNext(PgList<T> list) {
                mIsError = false;

                updateData(list);
            }
        };
    }

    private void checkIfEmpty() {
        // An empty list also sets mNoMorePosts, so no end row is shown and no fetch is triggered.
        if (mData == null || mData.isEmpty()) {
            if (mListener != null) {
                mListener.empty();
            }
            mIsEmpty = true;
            mNoMorePosts = true;
        } else {
            if (mListener != null) {
                mListener.notEmpty();
            }
            mIsEmpty = false;
        }
    }

    public void emptyDataOnRefresh() {
        mEmptyDataOnRefresh = true;
    }

    public void emptyData() {
        mData.clear();
        mCursor = null;
        notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        mIsLoading = loading;
    }

    public void updateData(PgList<T> pgList) {
        if (mEmptyDataOnRefresh) {
            mEmptyDataOnRefresh = false;
            emptyData();
        }

        mCallInFlight = false;
        mIsLoading = false;


        if (pgList == null) {
            mNoMorePosts = true;
            notifyDataSetChanged();
        } else {
            List<T> newContent = pgList.getData();
            if (newContent == null || newContent.isEmpty()) {
                mNoMorePosts = true;
            } else {
                // More pages exist only when the page has a cursor with a value for the current
                // direction; for example, a REVERSE page whose previous value is null ends paging.
                mNoMorePosts = pgList.getCursor() == null || getDefaultCursor(pgList.getCursor()) == null;

                mData.addAll(newContent);
            }

            if (mData == null || mData.isEmpty()) {
                checkIfEmpty();
            } else {
                if (mListener != null) {
                    mListener.notEmpty();
                }
                mIsEmpty = false;
            }

            // The cursor is replaced even when the page brought no items.
            mCursor = pgList.getCursor();
            notifyDataSetChanged();
        }
    }

    public List<T> getData() {
        return mData;
    }

    public void setData(List<T> data) {
        mData = data;
    }

    /**
     * Wraps the current list and cursor in a PgList.
     */
    public PgList<T> getPgData() {
        return new PgList<T>(mData, mCursor);
    }

    public Cursor getCursor() {
        return mCursor;
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        public LoadingViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public static class ErrorViewHolder extends RecyclerView.ViewHolder {
        public ErrorViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Chooses which cursor value sendCallInFlight and updateData read.
     */
    public enum Direction {
        FORWARD,
        REVERSE
    }

    public interface PgListAdapterListener {
        public void refreshFinished();
        public void empty();
        public void notEmpty();
    }

}
