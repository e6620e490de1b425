/*
 * Groups a result's gif, tinygif, mp4 and webm renditions. Callers can read only tinygif, as the
 * preferred media, and gif, as the default; either may be null.
 */
package com.peltevio.pointblank.network.riffsy;

import android.support.annotation.Nullable;

public final class MediaCollection {

    @Nullable
    private Media gif;

    @Nullable
    private Media tinygif;

    @Nullable
    private Media mp4;

    @Nullable
    private Media webm;

    @Nullable
    public Media getPreferredMedia() {
        return tinygif;
    }

    public Media getDefaultMedia() {
        return gif;
    }
}
