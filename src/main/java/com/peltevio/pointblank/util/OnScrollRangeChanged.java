/*
 * Single-method callback that receives an int range together with an int initial value.
 */
package com.peltevio.pointblank.util;

public interface OnScrollRangeChanged {
    void onScrollRange(int range, int initial);
}
