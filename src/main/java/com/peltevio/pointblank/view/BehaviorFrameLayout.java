/*
 * FrameLayout whose one addition is the annotation that makes CoordinatorLayout attach
 * ScrollAwayBehavior by default when this view is its direct child; each constructor only forwards
 * to FrameLayout.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.peltevio.pointblank.util.ScrollAwayBehavior;

@CoordinatorLayout.DefaultBehavior(ScrollAwayBehavior.class)
public class BehaviorFrameLayout extends FrameLayout {

    public BehaviorFrameLayout(Context context) {
        super(context);
    }

    public BehaviorFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BehaviorFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
