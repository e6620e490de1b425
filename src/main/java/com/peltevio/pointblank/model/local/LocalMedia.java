/*
 * Describes a media file on the device as a Uri plus a kind: photo, video or GIF. Video entries
 * built from file paths also carry a thumbnail Uri and a duration string. Entries built from a
 * single path or Uri without a type are classified as GIF or photo by Utilities.isGif.
 * getDefaultURI picks the Uri to display: the thumbnail for videos, and the media itself
 * otherwise.
 */
package com.peltevio.pointblank.model.local;

import android.net.Uri;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.util.Utilities;

import java.io.File;

public class LocalMedia {
    public enum Type {
        PHOTO,
        VIDEO,
        GIF
    }

    Uri mURI;
    Uri mThumbnailURI;
    String mDuration;
    Type mType;

    public LocalMedia(Uri uri, Type type) {
        // Thumbnail and duration stay null here, so a VIDEO built this way returns a null default
        // URI.
        mURI = uri;
        mType = type;
    }

    public LocalMedia(String videoPath, String thumbnailPath, String duration) {
        mType = Type.VIDEO;
        mURI = Uri.fromFile(new File(videoPath));
        mThumbnailURI = Uri.fromFile(new File(thumbnailPath));
        mDuration = duration;
    }

    public LocalMedia(String path) {
        mURI = Uri.fromFile(new File(path));

        // This check runs through the application singleton's context, so that instance must
        // already exist.
        if(Utilities.isGif(PointBlankApplication.getInstance().getApplicationContext(), mURI)) {
            mType = Type.GIF;
        }
        else {
            mType = Type.PHOTO;
        }
    }

    public LocalMedia(Uri uri) {
        mURI = uri;

        if(Utilities.isGif(PointBlankApplication.getInstance().getApplicationContext(), mURI)) {
            mType = Type.GIF;
        }
        else {
            mType = Type.PHOTO;
        }
    }

    public String getDuration() {
        return mDuration;
    }

    public Type getType() {
        return mType;
    }

    public Uri getURI() {
        return mURI;
    }

    public Uri getThumbnailURI() {
        return mThumbnailURI;
    }

    /**
     * Only the three-argument constructor sets a thumbnail, which VIDEO entries rely on here.
     */
    public Uri getDefaultURI() {
        switch (mType) {
            case VIDEO:
                return getThumbnailURI();
            default:
                return getURI();
        }
    }
}
