/*
 * While the hidden-elements experiment is on, elements flagged hidden are held back behind a row
 * that shows them on demand. updateData tallies hidden elements and turns auto paging off.
 * getContentItemCount then reports the count minus that tally, and getEndCanaryType swaps the
 * loading row for SHOW_HIDDEN_TYPE. Tapping that row turns paging and showing back on and
 * refreshes the list, and emptyData resets all three state fields. With the experiment off,
 * nothing is subtracted and the end row is the default loading type.
 */
package com.peltevio.pointblank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.paging.PgList;

/**
 * A DefaultPgListAdapter that can hold back hidden elements behind a "show hidden" row.
 */
public abstract class HideableEltAdapter<T extends AbsFeedElt> extends DefaultPgListAdapter<T> {
    public static final int SHOW_HIDDEN_TYPE = 2;

    /**
     * Running total of hidden elements across updateData calls; it is reset only by emptyData
     * while the experiment is on.
     */
    private int mHiddenElts = 0;
    /**
     * False while hidden elements are held back; the content count then shrinks, and the end row
     * becomes the show-hidden row.
     */
    private boolean mAutoPage = true;
    /**
     * Set once the show-hidden row is tapped, so later updates no longer turn auto paging off.
     */
    private boolean mShowHidden = false;

    public HideableEltAdapter(Context context, Class pgWrapper) {
        super(context, pgWrapper);
    }

    @Override
    public void updateData(PgList<T> data) {
        super.updateData(data);
        // if the experiment is running, count up the hidden elements, turn off auto paging if there are hidden
        // elements
        if (ExperimentManager.getInstance().allowHiddenElements() && data != null && data.getData() != null && !data.getData().isEmpty()) {
            // Adds to the existing total rather than recounting: two calls carrying 2 and 1 hidden
            // elements leave mHiddenElts at 3.
            for (T elt : data.getData()) {
                if (elt != null && elt.isHidden()) {
                    mHiddenElts++;
                }
            }
            // stop auto paging until the user chooses to show the hidden elements
            if (mHiddenElts > 0 && !mShowHidden) {
                mAutoPage = false;
            }
        }
    }

    @Override
    protected boolean hideEndCanary() {
        if (!ExperimentManager.getInstance().allowHiddenElements()) {
            return super.hideEndCanary();
        } else if(mHiddenElts > 0 && !mShowHidden) {
            return false;
        }
        return super.hideEndCanary();
    }

    @Override
    public void emptyData() {
        super.emptyData();
        if (ExperimentManager.getInstance().allowHiddenElements()) {
            mHiddenElts = 0;
            mShowHidden = false;
            mAutoPage = true;
        }
    }

    @Override
    public final int getContentItemCount(int count) {
        // Final so that subclasses change counts only through getVisibleContentItemCount. For
        // example, 20 items with 3 hidden and auto paging off pass 17, and after the tap they pass
        // 20.
        return !ExperimentManager.getInstance().allowHiddenElements() ? getVisibleContentItemCount(count) :
                getVisibleContentItemCount(count - (mAutoPage ? 0 : mHiddenElts));
    }

    public int getVisibleContentItemCount(int visibileItems) {
        return visibileItems;
    }

    @Override
    public int getEndCanaryType(int pos) {
        if (!ExperimentManager.getInstance().allowHiddenElements()) {
            return getDefaultLoadingType();
        }
        // While a page is loading, the loading row is used even if hidden elements are pending.
        if (!mAutoPage && !isLoading()) {
            // show the "show hidden" row instead of the loading indicator
            return SHOW_HIDDEN_TYPE;
        }
        return getDefaultLoadingType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == SHOW_HIDDEN_TYPE) {
            View v = getInflater().inflate(R.layout.row_show_hidden, viewGroup, false);
            holder = new ShowHiddenViewHolder(v);
        } else {
            holder = super.onCreateViewHolder(viewGroup, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ShowHiddenViewHolder) {
            // notifyDataSetChanged makes the adapter read the count and the end row type again,
            // now without subtracting the hidden elements.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAutoPage = true;
                    mShowHidden = true;
                    notifyDataSetChanged();
                }
            });
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    public static class ShowHiddenViewHolder extends RecyclerView.ViewHolder {
        public ShowHiddenViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
