/*
 * Animation that steps an ImageView's drawable level linearly from start to end as the animation
 * runs.
 */
package com.peltevio.pointblank.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class ImageLevelAnimation extends Animation {
    private int mStart;
    private int mEnd;
    private ImageView mView;

    public ImageLevelAnimation(ImageView view, int start, int end) {
        mView = view;
        mStart = start;
        mEnd = end;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The cast truncates toward zero: start 0, end 10000 at time 0.25 gives level 2500, and
        // end 5 at 0.5 gives 2.
        int level = (int)(mStart + (mEnd - mStart) * interpolatedTime );
        mView.setImageLevel(level);
    }
}
