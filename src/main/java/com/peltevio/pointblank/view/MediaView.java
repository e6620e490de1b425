package com.peltevio.pointblank.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class MediaView extends FrameLayout {

	@Bind(R.id.media_iv) SimpleDraweeView imageView;
	@Bind(R.id.media_vv) InlineVideoView  videoView;
    @Bind(R.id.sensitive_overlay) FrameLayout sensitiveOverlay;

	private IMedia media;

    private boolean isThumbnail; //Whether this media view uses the thumbnail layout

	public MediaView(Context context, AttributeSet attrs) {
		super(context, attrs);

        //Obtain whether this view is a thumbnail
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InlineVideoView, 0, 0);
        isThumbnail = false;
        try {
            isThumbnail = a.getBoolean(0, false);
        } finally {
            a.recycle();
        }

        LayoutInflater.from(context).inflate(isThumbnail ? R.layout.view_component_media_thumbnail : R.layout.view_component_media, this);
		// Binds after inflating, since the fields come from the inflated layout.
		ButterKnife.bind(this);
	}

	public void bindMedia(@Nullable IMedia media, boolean isSensitive) {
        bindMedia(media,isSensitive,true);
    }

    public void bindMedia(@Nullable IMedia media, boolean isSensitive, boolean enabled) {
		// The view is hidden without storing this media, so the click listeners still see the one
		// bound before.
		if (media == null || media.getType() == null) {
			this.setVisibility(GONE);
		} else {
			this.media = media;
            setVisibility(VISIBLE);
			switch (media.getType()) {
                case GIF:
                    imageView.setVisibility(VISIBLE);

                    //Set the video view to GONE
                    videoView.setVisibility(GONE);

                    //Load the animated image into the view using Fresco
                    DraweeController controller =
                            Fresco.newDraweeControllerBuilder()
                                    .setUri(Uri.parse(media.getDefaultURL()))
                                    .setAutoPlayAnimations(true)
                                    .build();
                    imageView.setController(controller);
                    break;
				case PHOTO:
					imageView.setVisibility(VISIBLE);

					//Set the video view to GONE
					videoView.setVisibility(GONE);

					//Load the image into the view using Fresco
					imageView.setImageURI(Uri.parse(media.getHighResThumbnail()));
					break;
				case VIDEO:
					imageView.setVisibility(GONE);

					//Hide the video view if the media is sensitive
					videoView.setVisibility(isSensitive ? GONE : VISIBLE);

					//Set the video and thumbnail urls with the controls shown
					videoView.setVideoURL(media.getVideoURL(),media.getThumbnailURL(),true,null);
					break;
				case NONE:
					// Only this whole view is hidden. The overlay and listener setup below still
					// run.
					setVisibility(GONE);
					break;
			}
			if (isSensitive) {
				sensitiveOverlay.setVisibility(VISIBLE);
			} else {
				sensitiveOverlay.setVisibility(GONE);
			}

            //Determines whether we should retain the intrinsic click listeners
            if(enabled) {
				// This runs after setVideoURL, so it decides whether the video controls show,
				// whatever setVideoURL did.
				sensitiveOverlay.setOnClickListener(sensitiveOCL);
				imageView.setOnClickListener(imageOCL);

                //Enable the View's UI components on the Video View
                videoView.videoControlsContainer.setVisibility(VISIBLE);
            } else {
				sensitiveOverlay.setOnClickListener(null);
				imageView.setOnClickListener(null);

                //Disable the View's UI components on the Video View
                videoView.videoControlsContainer.setVisibility(GONE);
            }

            //Determines whether this View should be enabled or not
            setEnabled(enabled);

            //Determine whether the Views are clickable
            setClickable(enabled);
            sensitiveOverlay.setClickable(enabled);
            imageView.setClickable(enabled);
		}
	}

	View.OnClickListener sensitiveOCL = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// GIF and other types do nothing on an overlay tap.
			switch(media.getType()) {
				case PHOTO:
					Utilities.showFullScreenPhoto(getContext(), media.getHighResThumbnail());
					break;
				case VIDEO:
					sensitiveOverlay.setVisibility(GONE);
					videoView.setVisibility(VISIBLE);
					break;
			}
		}
	};

	View.OnClickListener imageOCL = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Falls back to the default URL when there is no high-res thumbnail.
			if(media.getHighResThumbnail() != null) {
				Utilities.showFullScreenPhoto(getContext(), media.getHighResThumbnail());
			} else {
				Utilities.showFullScreenPhoto(getContext(), media.getDefaultURL());
			}
		}
	};
}
