package com.peltevio.pointblank.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given space above the item at adapter position 0 only. Together with BottomSpaceDec
 * this gives the same gap above the first item as between the items.
 */
public class TopSpaceFirstDec extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public TopSpaceFirstDec(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, mSpace, 0, 0);
        } else {
            outRect.setEmpty();
        }
    }
}
