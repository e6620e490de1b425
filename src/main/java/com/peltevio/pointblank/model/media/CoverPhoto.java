/*
 * Wraps a cover-photo JSON object and picks which URL to show for this device's screen width.
 * getDisplayPhotoURL first loads the photo_sizes array into a cached set and records the largest
 * entry. It then returns the base photo URL, unless the screen width exactly matches a listed size
 * that is smaller than the largest, in which case it builds a size-suffixed variant. The vertical
 * offset comes straight from offset_y.
 */
package com.peltevio.pointblank.model.media;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.model.JSONBackedObject;
import com.peltevio.pointblank.model.interfaces.ICoverPhoto;
import com.peltevio.pointblank.util.Utilities;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverPhoto extends JSONBackedObject implements ICoverPhoto {
    private Set<Integer> photoSize;
    /**
     * This stays 0 until getPhotoSizes runs, and getDisplayPhotoURL calls that method before it
     * compares against this value.
     */
    private Integer largestPhotoSize = 0;

    public CoverPhoto(JSONObject json) {
        super(json);
    }

    public String getDisplayPhotoURL() {
        //TODO - Get the proper photo size to show based off who has the lowest phone
        Set<Integer> availablePhotoSizes = getPhotoSizes();
        int device_screen_width = Utilities.getScreenWidth();
        // Example with sizes [320, 640, 1080]: a width of 640 gives a suffixed URL, while a width
        // of 720 or 1080 gives the base URL.
        if (device_screen_width >= largestPhotoSize) {
            return getBasePhotoURL();
        } else if (availablePhotoSizes.contains(device_screen_width)) {
            return getURLforSize(device_screen_width);
        } else {
            return getBasePhotoURL();
        }
    }

    private String getBasePhotoURL() {
        return this.jsonObject.optString("photo");
    }

    public int getYOffsetInteger() {
        // optInt yields 0 when offset_y is absent or not numeric.
        return this.jsonObject.optInt("offset_y");
    }

    private Set<Integer> getPhotoSizes() {
        // The array is parsed once. If it is absent, the set stays empty and the largest size
        // stays 0, so every width falls back to the base URL. On a JSONException, the entries read
        // so far stay cached.
        if (photoSize == null) {
            photoSize = new HashSet<Integer>();
            try {
                JSONArray sposeSize = this.jsonObject.optJSONArray("photo_sizes");
                if (sposeSize == null) {
                    return photoSize;
                }
                for (int i = 0; i < sposeSize.length(); i++) {
                    Integer cSize = sposeSize.getInt(i);
                    photoSize.add(cSize);
                    if (cSize > largestPhotoSize) {
                        largestPhotoSize = cSize;
                    }
                }
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
        }

        return photoSize;
    }

    private String getURLforSize(int size) {
        String mainURL = getBasePhotoURL();
        if (mainURL != null) {
            // Inserts an underscore and the size before the last four characters; for example,
            // a.jpg with 640 becomes a_640.jpg.
            mainURL = mainURL.substring(0, mainURL.length() - 4) + "_" + String.valueOf(size) + mainURL.substring(mainURL.length() - 4);
        }
        return mainURL;
    }

    @Override
    public String getDefaultURL() {
        return getDisplayPhotoURL();
    }

    @Override
    public String getYOffset() {
        return String.valueOf(getYOffsetInteger());
    }
}
