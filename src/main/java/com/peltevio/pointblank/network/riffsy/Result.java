/*
 * Holds one result as Gson maps it, with the JSON keys hasaudio and media renamed onto Java
 * fields. Only the first media collection is exposed.
 */
package com.peltevio.pointblank.network.riffsy;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Result {

    private String id;
    private double created;
    private String title;
    private String url;
    private List<String> tags;
    @SerializedName("hasaudio")
    private boolean hasAudio;

    @Nullable
    private Composite composite;

    @SerializedName("media")
    private List<MediaCollection> mediaCollections;

    /**
     * Returns null when the media list is missing and also when it is empty, so callers must check
     * before use.
     */
    public MediaCollection getMediaCollection() {
        if (mediaCollections != null && !mediaCollections.isEmpty()) {
            return mediaCollections.get(0);
        }
        return null;
    }
}
