/*
 * Maps ad provider names to ad sources.
 */
package com.peltevio.pointblank.ads;

public enum AdSource {
    FLURRY("flurry"),
    FACEBOOK("facebook"),
    NONE("");

    String value;

    AdSource(String value) {
        this.value = value;
    }

    /**
     * Compares val exactly with each value: the empty string yields NONE, and any unmatched
     * string, null included, falls back to FLURRY.
     */
    public static AdSource getEnum(String val) {
        for (AdSource ads : values()) {
            if (ads.value.equals(val)) {
                return ads;
            }
        }
        return FLURRY;
    }
}
