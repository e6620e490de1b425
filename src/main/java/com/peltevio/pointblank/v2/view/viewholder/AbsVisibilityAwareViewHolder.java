/*
 * Base view holder for list rows; it only passes the item view to RecyclerView.ViewHolder and adds
 * no state or behaviour of its own.
 */
package com.peltevio.pointblank.v2.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class AbsVisibilityAwareViewHolder extends RecyclerView.ViewHolder {
    public AbsVisibilityAwareViewHolder(View itemView) {
        super(itemView);
    }
}
