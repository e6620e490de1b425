package com.peltevio.pointblank.fragment;

import android.view.MotionEvent;

/**
 * Fragments that are asked how to handle a touch event.
 */
public interface ITouchInterceptableFragment {

    /**
     * @param ev the touch event
     */
    public boolean interceptTouchEvent(MotionEvent ev);
}
