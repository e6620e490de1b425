/*
 * Mutable holder for a suggestion placeholder: drawable, message and loader flag.
 */
package com.peltevio.pointblank.model.media;

import android.support.annotation.DrawableRes;

public class SuggestionLoadingData {
    @DrawableRes public int imageResId;
    public String message;
    public boolean isLoader;
}
