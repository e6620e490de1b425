package com.peltevio.pointblank.view.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Leaves the given space below every item, so the items of a list stand apart by that much.
 */
public class BottomSpaceDec extends RecyclerView.ItemDecoration {
    private final int mSpace;

    public BottomSpaceDec(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mSpace);
    }
}
