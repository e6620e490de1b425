/*
 * Gives Pair<View, String> its own type, holding a view and its transition name.
 */
package com.peltevio.pointblank.util;

import android.util.Pair;
import android.view.View;

public class ViewPair extends Pair<View, String> {
    public ViewPair(View view, String transitionName) {
        super(view, transitionName);
    }
}
