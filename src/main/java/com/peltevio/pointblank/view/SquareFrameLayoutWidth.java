package com.peltevio.pointblank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout as tall as it is wide: the width it is given also becomes its height, so a row of
 * these with equal weights makes a row of squares.
 */
public class SquareFrameLayoutWidth extends FrameLayout {

    public SquareFrameLayoutWidth(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
