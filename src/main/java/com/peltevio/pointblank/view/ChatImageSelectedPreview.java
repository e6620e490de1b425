/*
 * Preview strip for a locally picked media item in chat, with a confirm button and a cancel
 * button. The host registers a listener, then calls setMedia with the item; taps on the two
 * buttons are forwarded to the listener, and a confirm hands back whatever media was last set.
 * GIFs get an auto-playing Fresco controller, while other images are decoded at a reduced size.
 * With no media or no URI, the image view is hidden.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.local.LocalMedia;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChatImageSelectedPreview extends FrameLayout {

    public interface MediaSelectedPreviewListener{
        void onSelected(LocalMedia media);
        void onCanceled();
    }

    /**
     * May stay null; both button handlers check it, so taps before setListener do nothing.
     */
    MediaSelectedPreviewListener mListener;
    ImageView mCancelImage;
    FrameLayout mCancelBtn;
    FrameLayout mSelectedBtn;
    SimpleDraweeView mImage;
    LocalMedia mMedia;

    public ChatImageSelectedPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.chat_image_selected_preview, this);
        mImage = (SimpleDraweeView) findViewById(R.id.image_iv);
        // An empty listener still makes the image clickable, so taps on it are consumed here
        // instead of reaching views behind the preview.
        mImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mSelectedBtn = (FrameLayout) findViewById(R.id.select_btn);
        mCancelBtn = (FrameLayout) findViewById(R.id.cancel_btn);
        mCancelImage = (ImageView) findViewById(R.id.cancel_iv);

        mSelectedBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if( mListener != null){
                    // Passes mMedia as it stands, which is null if setMedia was never called or
                    // was given null.
                    mListener.onSelected(mMedia);
                }
            }
        });

        mCancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if( mListener != null){
                    mListener.onCanceled();
                }
            }
        });
    }

    public void setListener(MediaSelectedPreviewListener listener){
        mListener = listener;
    }

    /**
     * Replaces the shown media; retryCanceled only ever swaps the cancel icon to the retry
     * drawable, and when false the icon is left as it was.
     */
    public void setMedia(LocalMedia media, boolean retryCanceled){
        mMedia = media;

        if( mMedia != null && mMedia.getDefaultURI() != null ) {
            mImage.setVisibility(View.VISIBLE);

            // GIFs bypass resizing so Fresco can play every frame; setAutoPlayAnimations starts
            // the animation as soon as it loads.
            if( Utilities.isGif(getContext(), media.getDefaultURI())){
                DraweeController controller = Fresco.newDraweeControllerBuilder().setUri(media.getDefaultURI()).setAutoPlayAnimations(true).build();
                mImage.setController(controller);
            } else {
                mImage.setVisibility(View.VISIBLE);
                // Decodes at half the screen width by a quarter of the screen height, e.g. 540x480
                // on a 1080x1920 screen.
                Utilities.resizeAndDisplayPhoto(mMedia.getDefaultURI(), mImage, Utilities.getScreenWidth()/2, Utilities.getScreenHeight()/4);
            }

            if( retryCanceled ) {
                mCancelImage.setImageResource(R.drawable.selector_icn_retry);
            }
        } else {
            // GONE rather than INVISIBLE, so the empty image takes no space; requestLayout below
            // then lets the preview shrink or grow to match.
            mImage.setVisibility(View.GONE);
        }
        requestLayout();
    }
}
