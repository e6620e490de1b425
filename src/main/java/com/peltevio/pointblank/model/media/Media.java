/*
 * Wraps a media JSON object holding a type, a url and a list of available pixel sizes, and derives
 * thumbnail and preview URLs from the screen width. Each size-based getter first parses the sizes
 * array into a cached set, which also records the largest size. A chosen size is turned into a URL
 * by inserting an underscore and the size before the last four characters of the main url. The
 * main url itself is returned whenever the chosen size is 750, is the largest, or is not listed.
 */
package com.peltevio.pointblank.model.media;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.model.JSONBackedObject;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.util.Utilities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Media extends JSONBackedObject implements IMedia {
    private Set<Integer> photoSize;
    /**
     * This is only meaningful after getPhotoSizes has run, which each size-based getter does
     * first.
     */
    private Integer largestPhotoSize = 0;

    public Media(JSONObject json) {
        super(json);
    }

    private Set<Integer> getPhotoSizes() {
        if (photoSize == null) {
            photoSize = new HashSet<Integer>();
            try {
                JSONArray sposeSize = this.jsonObject.optJSONArray("sizes");
                if (sposeSize == null) {
                    return photoSize;
                }
                for (int i = 0; i < sposeSize.length(); i++) {

                    // A JSONException stops the loop, and the sizes added before it stay cached.
                    if (largestPhotoSize < sposeSize.getInt(i)) {
                        largestPhotoSize = sposeSize.getInt(i);
                    }
                    photoSize.add(sposeSize.getInt(i));
                }
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
        }

        return photoSize;
    }

    @Override
    public IMedia.Type getType() {
        // optString gives an empty string for a missing type, which maps to NONE; any other
        // unlisted value maps to null.
        return IMedia.Type.enumOf(this.jsonObject.optString("type"));
    }

    @Override
    public List<SizesV2> getSizes() {
        // This JSON-backed form exposes no SizesV2 list and no video URL; both getters return
        // null.
        return null;
    }

    @Override
    public String getSmallThumbnailURL() {
        return getThumbnailURL();
    }

    @Override
    public String getHighResThumbnail() {
        return getPhotoThumbnailURL();
    }

    @Override
    public String getVideoURL() {
        return null;
    }

    @Override
    public String getDefaultURL() {
        return getMediaURL();
    }

    public String getMediaURL() {
        return this.jsonObject.optString("url");
    }

    @Override
    public String getThumbnailURL() {
        return getPhotoThumbnailURL();
    }

    public String getVideoThumbnailURL() {
        return this.jsonObject.optString("thumbnail_url");
    }

    public String getPhotoThumbnailURL() {
        //TODO - Get the proper photo size to show based off who has the lowest phone
        Set<Integer> availablePhotoSizes = getPhotoSizes();
        int device_screen_width = Utilities.getScreenWidth();
        // Targets a third of the screen width. Example: a width of 1080 with sizes {150, 320, 750,
        // 1080} gives an ideal of 360. Starting from 1080, the loop settles on 320 (distance 40),
        // so the result is the _320 URL.
        int idealSize = device_screen_width / 3;
        int closest = largestPhotoSize;

        for (Integer size : availablePhotoSizes) {
            if (Math.abs(idealSize - size) < Math.abs(idealSize - closest)) {
                closest = size;
            }
        }

        // A pick of 750 or of the largest size is always served as the main url rather than a
        // suffixed one.
        if (750 == closest || closest == largestPhotoSize || !availablePhotoSizes.contains(closest)) {
            return getMediaURL();
        } else {
            return getURLforSize(closest);
        }
    }

    public String getPreviewPhotoURL() {
        //TODO - Get the proper photo size to show based off who has the lowest phone
        Set<Integer> availablePhotoSizes = getPhotoSizes();
        Utilities.getScreenWidth();
        int currentDeviceScreenWidth = Utilities.getScreenWidth();
        // Screens up to 320 wide aim for 150, and all others aim for 750. Since 750 is never
        // suffixed, only 150 can yield a sized URL, and only when 150 is listed and below the
        // largest size.
        int idealSize = currentDeviceScreenWidth <= 320 ? 150 : 750;
        if (idealSize >= largestPhotoSize) {
            return getMediaURL();
        }
        if (idealSize != 750 && availablePhotoSizes.contains(idealSize)) {
            return getURLforSize(idealSize);
        }
        return getMediaURL();
    }

    private String getURLforSize(int size) {
        String mainURL = getMediaURL();
        if (mainURL != null) {
            mainURL = mainURL.substring(0, mainURL.length() - 4) + "_" + String.valueOf(size) + mainURL.substring(mainURL.length() - 4);
        }
        return mainURL;
    }
}
