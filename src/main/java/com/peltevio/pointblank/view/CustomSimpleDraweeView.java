/*
 * Shows an IMedia by building a Fresco controller: a low-res request for the small thumbnail
 * paired with the thumbnail, or the small thumbnail alone.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.util.AttributeSet;

import com.peltevio.pointblank.model.interfaces.IMedia;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * A SimpleDraweeView that shows an IMedia: its small thumbnail first, then its thumbnail once that
 * has loaded, when the two differ.
 */
public class CustomSimpleDraweeView extends SimpleDraweeView {

    public CustomSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomImageURI(IMedia media) {
        String smallThumbnailURL = media.getSmallThumbnailURL();
        String thumbnailURL = media.getThumbnailURL();

        PipelineDraweeControllerBuilder builder = Fresco.newDraweeControllerBuilder()
                .setOldController(getController());
        // A null or empty thumbnail, or one equal to the small one, takes the single-request
        // branch, so the same image is never requested twice.
        if (thumbnailURL != null && !thumbnailURL.isEmpty() && !thumbnailURL.equals(smallThumbnailURL)) {
            builder.setLowResImageRequest(ImageRequest.fromUri(smallThumbnailURL))
                    .setImageRequest(ImageRequest.fromUri(thumbnailURL));
        } else {
            builder.setImageRequest(ImageRequest.fromUri(smallThumbnailURL));
        }
        setController(builder.build());
    }
}
