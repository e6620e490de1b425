/*
 * Mutable holder for one media search result: type, display and thumbnail Uris, placeholder color,
 * paging cursor and a loader flag.
 */
package com.peltevio.pointblank.model.media;

import android.net.Uri;

import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.paging.Cursor;
import com.facebook.drawee.drawable.ScalingUtils;

public class SearchData {
    public IMedia.Type mediaType;
    public Uri defaultUri;
    public Uri thumbnailUri;
    public int placeHolderColor;
    public Cursor cursor;
    public boolean isLoader;
    /**
     * Uses center-crop scaling unless a caller overwrites it.
     */
    public ScalingUtils.ScaleType scaleType = ScalingUtils.ScaleType.CENTER_CROP;
}
