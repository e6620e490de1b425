package com.peltevio.pointblank.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given space below every item except the one at adapter position 0 (the header of the
 * lists that use it), which stays flush with the item under it.
 */
public class BottomSpaceSkipFirstDec extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public BottomSpaceSkipFirstDec(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.setEmpty();
        } else {
            outRect.set(0, 0, 0, mSpace);
        }
    }
}
