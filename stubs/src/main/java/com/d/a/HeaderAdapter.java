// Stand-in for the sticky-header RecyclerView library (not served by any registry): what an adapter
// gives HeaderDecor to draw a header above each group of rows that share a header id.
package com.d.a;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public interface HeaderAdapter<VH extends RecyclerView.ViewHolder> {

    /**
     * Rows with the same id share one header; a negative id means the row has no header.
     */
    long getHeaderId(int position);

    VH onCreateHeaderViewHolder(ViewGroup parent);

    void onBindHeaderViewHolder(VH holder, int position);
}
