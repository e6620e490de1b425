/*
 * Provider-neutral native ad that rows read text and image URLs from, register a view with, and
 * destroy.
 */
package com.peltevio.pointblank.ads;

import android.view.View;

public interface INativeAd {
    String getTitle();
    String getShortDescription();
    String getLongDescription();
    String getIconUrl();
    String getPrimaryImageUrl();
    void setTrackingView(View view);
    void destroyAd();
}
