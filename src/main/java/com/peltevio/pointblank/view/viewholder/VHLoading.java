/*
 * Wraps the loading row's item view, with no fields or behavior of its own.
 */
package com.peltevio.pointblank.view.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class VHLoading extends RecyclerView.ViewHolder
{

    public VHLoading(View itemView)
    {
        super(itemView);
    }
}
