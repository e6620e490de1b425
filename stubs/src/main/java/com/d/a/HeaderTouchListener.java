// Stand-in for the sticky-header RecyclerView library (not served by any registry): a RecyclerView
// touch listener that reports a tap on a header drawn by HeaderDecor to its OnHeaderClickListener.
package com.d.a;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.headers.decoration.HeaderDecor;

public class HeaderTouchListener implements RecyclerView.OnItemTouchListener {

    private final RecyclerView recyclerView;
    private final HeaderDecor decor;
    private final int touchSlop;
    private OnHeaderClickListener onHeaderClickListener;
    private int downPosition = -1;
    private float downX;
    private float downY;

    public HeaderTouchListener(RecyclerView recyclerView, HeaderDecor decor) {
        this.recyclerView = recyclerView;
        this.decor = decor;
        this.touchSlop = ViewConfiguration.get(recyclerView.getContext()).getScaledTouchSlop();
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        onHeaderClickListener = listener;
    }

    /**
     * RecyclerView shows every event of a gesture here until a listener takes one. A release near
     * where the press on a header was is a tap on that header, and is taken.
     */
    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (onHeaderClickListener == null) {
            return false;
        }
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downPosition = decor.findHeaderPositionUnder((int) e.getX(), (int) e.getY());
                downX = e.getX();
                downY = e.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(e.getX() - downX) > touchSlop || Math.abs(e.getY() - downY) > touchSlop) {
                    downPosition = -1;
                }
                return false;
            case MotionEvent.ACTION_UP:
                int position = downPosition;
                downPosition = -1;
                if (position != -1 && Math.abs(e.getX() - downX) <= touchSlop
                        && Math.abs(e.getY() - downY) <= touchSlop) {
                    return onHeaderClickListener.onHeaderClick(decor.getHeaderView(recyclerView, position), e);
                }
                return false;
            default:
                downPosition = -1;
                return false;
        }
    }

    /**
     * Gets the rest of a gesture whose release was a header tap; nothing is left to do.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    public interface OnHeaderClickListener {
        /**
         * True when the tap was handled.
         */
        boolean onHeaderClick(View header, MotionEvent e);
    }
}
