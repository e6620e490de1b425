package com.peltevio.pointblank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The fragment and map container of GallerySingleActivity and SetLocationActivity. No screen
 * listens to its size changes, so it lays out as a plain FrameLayout.
 */
public class OnSizeChangeFrameLayout extends FrameLayout {

    public OnSizeChangeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
