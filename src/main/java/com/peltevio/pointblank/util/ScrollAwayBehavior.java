package com.peltevio.pointblank.util;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Slides its view out of sight as the content scrolls down and back in as it scrolls up, step by
 * step with the scroll. A view in the lower half of the CoordinatorLayout leaves through the
 * bottom edge, any other through the top edge.
 */
public class ScrollAwayBehavior extends CoordinatorLayout.Behavior<View> {

    public ScrollAwayBehavior() {
        super();
    }

    public ScrollAwayBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild,
                                       View target, int nestedScrollAxes) {
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx, int dy,
                                  int[] consumed) {
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed);
        int hiddenOffset = child.getHeight();
        if (child.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();
            hiddenOffset += lp.topMargin + lp.bottomMargin;
        }

        boolean leavesAtBottom = (child.getTop() + child.getBottom()) / 2 > coordinatorLayout.getHeight() / 2;
        float translation = child.getTranslationY();
        if (leavesAtBottom) {
            translation = Math.max(0, Math.min(hiddenOffset, translation + dy));
        } else {
            translation = Math.max(-hiddenOffset, Math.min(0, translation - dy));
        }
        child.setTranslationY(translation);
    }
}
