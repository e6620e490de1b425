/*
 * Serializable media model that serves both as a cover photo and as general media, holding a
 * default URL, an optional preview URL, offsets and a list of SizesV2 variants. For photos, the
 * thumbnail getters pick the listed variant whose size is closest to a share of the screen width
 * (a third, a quarter, or the full width). Each getter caches its pick in its own field, so later
 * calls reuse it. Videos and GIFs skip sizing and return the preview or default URL. Instances can
 * be built empty, from a CoverPhoto, or from a URL, a preview URL and a type.
 */
package com.peltevio.pointblank.model.media;

import com.peltevio.pointblank.model.interfaces.ICoverPhoto;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.util.Utilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaV2 implements ICoverPhoto, IMedia, Serializable {
    /**
     * Also returned as the video URL, and used when no sizes are listed.
     */
    String default_url;
    String default_preview_url;
    String offset_x;
    String offset_y;

    ArrayList<SizesV2> sizes;

    // Cached thumbnail URLs
    String local_thumbnail_url;
    /**
     * An empty string counts as unset, so the matching getter recomputes the value.
     */
    String local_small_thumbnail_url;
    String local_large_thumbnail_url;

    IMedia.Type type;

    public MediaV2() {

    }
    public MediaV2(CoverPhoto coverPhoto) {
        // A null cover photo leaves every field null, including type.
        if (coverPhoto != null) {
            this.type = Type.PHOTO;
            this.default_url = coverPhoto.getDisplayPhotoURL();
            this.offset_y = String.valueOf(coverPhoto.getYOffset());
        }
    }

    /**
     * Seeds all three cached thumbnails with preview_url. When that value is non-empty, the photo
     * getters return it without consulting sizes. default_preview_url is also set to preview_url.
     */
    public MediaV2(String url, String preview_url, IMedia.Type type) {
        this.type = type;
        this.default_url = url;
        this.default_preview_url = preview_url;
        this.local_thumbnail_url = preview_url;
        this.local_small_thumbnail_url = preview_url;
        this.local_large_thumbnail_url = preview_url;
    }

    @Override
    public String getDefaultURL() {
        return default_url;
    }

    @Override
    public IMedia.Type getType() {
        return type;
    }

    @Override
    public List<SizesV2> getSizes() {
        return sizes;
    }

    @Override
    public String getYOffset() {
        return offset_y;
    }

    @Override
    public String getVideoURL() {
        return default_url;
    }

    public String getThumbnailUrlByPreferredSize(final int size) {
        // Overwrites the cache read by getThumbnailURL, so that getter returns this pick
        // afterwards.
        local_thumbnail_url = getClosestPhotoSizeURL(size, false);
        return local_thumbnail_url;
    }

    @Override
    public String getThumbnailURL() {
        if(type == Type.VIDEO || type == Type.GIF) {
            // This getter falls back to default_url when no preview exists, while the small and
            // high-res getters return the preview as is, possibly null.
            return default_preview_url == null ? default_url : default_preview_url;
        }
        else if(local_thumbnail_url == null || local_thumbnail_url.isEmpty()) {
            // The pick is computed from the screen width at the first call and then cached, so
            // later width changes do not refresh it.
            int device_screen_width_feed = Utilities.getScreenWidth();
            int feed_size = device_screen_width_feed / 3;
            local_thumbnail_url = getClosestPhotoSizeURL(feed_size, false);
        }
        return local_thumbnail_url;
    }

    @Override
    public String getSmallThumbnailURL() {
        if(type == Type.VIDEO || type == Type.GIF) {
            return default_preview_url;
        }
        else if(local_small_thumbnail_url == null || local_small_thumbnail_url.isEmpty()) {
            int device_screen_width_feed = Utilities.getScreenWidth();
            int sfeed_size = device_screen_width_feed / 4;
            local_small_thumbnail_url = getClosestPhotoSizeURL(sfeed_size, false);
        }
        return local_small_thumbnail_url;
    }

    @Override
    public String getHighResThumbnail() {
        if(type == Type.VIDEO || type == Type.GIF) {
            return default_preview_url;
        }
        else if(local_large_thumbnail_url == null || local_large_thumbnail_url.isEmpty()) {
            // Unlike the other photo getters, with no sizes this returns null instead of
            // default_url, and nothing is cached.
            if(sizes == null || sizes.isEmpty()) {
                return null;
            }
            int device_screen_width_feed = Utilities.getScreenWidth();
            int lfeed_size = device_screen_width_feed;
            local_large_thumbnail_url = getClosestPhotoSizeURL(lfeed_size, false);
        }
        return local_large_thumbnail_url;
    }

    private String getClosestPhotoSizeURL(int idealSize, boolean withoutGoingOverSize) {
        if(sizes != null && !sizes.isEmpty()) {
            // Without the cap, the search starts from the last entry; with it, the search starts
            // from the first and skips larger sizes. Each call here passes false. Example: with
            // sizes 150, 320, 640, 1080 and an ideal of 360, the search starts at 1080, then moves
            // to 150 and to 320, giving the 320 URL. Ties keep the earlier pick because the
            // comparison is strict.
            SizesV2 bestCandidate = sizes.get(withoutGoingOverSize ? 0: sizes.size() - 1);

            for (SizesV2 size : sizes) {
                int actualSize = size.getSize();
                if(withoutGoingOverSize && actualSize > idealSize) {
                    continue;
                }
                if (Math.abs(idealSize - actualSize) < Math.abs(idealSize - bestCandidate.getSize())) {
                    bestCandidate = size;
                }
            }
            return bestCandidate.getURL();
        }
        return default_url;
    }
}
