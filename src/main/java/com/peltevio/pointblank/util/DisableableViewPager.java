package com.peltevio.pointblank.util;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose paging can be switched off and whose interception can be vetoed per event.
 */
public class DisableableViewPager extends ViewPager {
    private boolean enabled = true;

    ChildTouchInterceptor interceptor;

    public DisableableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While disabled, touches are not consumed here, so swipes never change the page.
        if (this.enabled) {
            return super.onTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if(this.enabled){
            if(interceptor != null){
                // A true result means the child keeps the gesture: returning false stops the pager
                // from taking over the event stream.
                if(interceptor.interceptEvent(event))
                    return false;
            }

            return super.onInterceptTouchEvent(event);
        }

        // Disabled pagers never intercept, so children get every event.
        return false;
    }

    public void setInterceptor(ChildTouchInterceptor interceptor){
        this.interceptor = interceptor;
    }

    public void setPagingEnabled(boolean pShouldBeEnabled) {
        this.enabled = pShouldBeEnabled;
    }

    public interface ChildTouchInterceptor {

        /**
         *
         * Method to capture if the event should be kept from the view pager. Without an interceptor,
         * the view pager decides on its own.
         *
         * @param event The event of type MotionEvent to be intercepted
         *
         * @return boolean, true if the view pager should not intercept the event, otherwise false.
         */
        boolean interceptEvent(MotionEvent event);
    }
}
