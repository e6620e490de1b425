/*
 * Adapts a Facebook NativeAd to INativeAd by forwarding each field to the wrapped ad; the ad body
 * serves as both the short and the long description.
 */
package com.peltevio.pointblank.ads;

import android.view.View;

import com.facebook.ads.NativeAd;

public class FacebookAd implements INativeAd {
	final NativeAd ad;

    public FacebookAd(NativeAd ad) {
		this.ad = ad;
	}

	public String getTitle() {
		return ad.getAdTitle();
	}

	@Override
	public String getShortDescription() {
		return ad.getAdBody();
	}

	@Override
	public String getLongDescription() {
		return ad.getAdBody();
	}

	@Override
	public String getIconUrl() {
		return ad.getAdIcon().getUrl();
	}

	@Override
	public String getPrimaryImageUrl() {
		return ad.getAdCoverImage().getUrl();
	}

	@Override
	public void destroyAd() {
	}

	@Override
	public void setTrackingView(View view) {
		ad.registerViewForInteraction(view);
	}

	public double getStarRating() {
		// An ad with no star rating reads as 0.
		return ad.getAdStarRating() != null ? ad.getAdStarRating().getValue() : 0;
	}

	public String getCTA() {
		return ad.getAdCallToAction();
	}
}
