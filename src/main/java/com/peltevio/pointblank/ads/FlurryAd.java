/*
 * Adapts a Flurry FlurryAdNative to INativeAd by reading named assets: source as title, headline
 * and summary as the two descriptions, and the branding logo as icon.
 */
package com.peltevio.pointblank.ads;

import android.text.TextUtils;
import android.view.View;

import com.flurry.android.ads.FlurryAdNative;

public class FlurryAd implements INativeAd  {
    private FlurryAdNative ad;
    
    public FlurryAd(FlurryAdNative ad) {
        this.ad = ad;
    }

    public String getTitle() {
        return ad.getAsset("source").getValue();
    }

    @Override
    public String getShortDescription() {
        return ad.getAsset("headline").getValue();
    }

    @Override
    public String getLongDescription() {
        return ad.getAsset("summary").getValue();
    }

    @Override
    public String getIconUrl() {
        return ad.getAsset("secHqBrandingLogo").getValue();
    }

    @Override
    public String getPrimaryImageUrl() {
        String ret;
        // Tries the high-quality image, then the original image, skipping one that is missing or
        // empty, and finally returns secImage unchecked. For example, an empty secHqImage with a
        // set secOrigImage returns secOrigImage.
        if (ad.getAsset("secHqImage") != null &&
                !TextUtils.isEmpty(ad.getAsset("secHqImage").getValue())) {
            ret = ad.getAsset("secHqImage").getValue();
        } else if (ad.getAsset("secOrigImage") != null &&
                !TextUtils.isEmpty(ad.getAsset("secOrigImage").getValue()))  {
            ret = ad.getAsset("secOrigImage").getValue();
        } else {
            ret = ad.getAsset("secImage").getValue();
        }
        return ret;
    }
    
    @Override
    public void destroyAd() {
    	if (ad != null) {
        	ad.destroy();
    	}
    }

    @Override
    public void setTrackingView(View view) {
        // Hands the row view to the Flurry ad so the ad tracks that view.
        ad.setTrackingView(view);
    }
}
