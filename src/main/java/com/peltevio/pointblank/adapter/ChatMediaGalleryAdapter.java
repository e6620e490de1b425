/*
 * Shows a grid of local media thumbnails. Each row is inflated from one layout and wrapped in a
 * ViewHolder whose fields are bound by id. onBindViewHolder reads the LocalMedia at that position
 * and marks videos with a duration label. It then loads GIFs and photos through a resized Fresco
 * request and sends taps to the MediaSelectedCallback. The adapter reads the list passed to its
 * constructor directly, so its item count follows that list's size.
 */
package com.peltevio.pointblank.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.local.LocalMedia;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;

public class ChatMediaGalleryAdapter extends
        RecyclerView.Adapter<ChatMediaGalleryAdapter.ViewHolder> {
    private final static String TAG = "ChatMediaGalleryAdapter";
    /**
     * Backs both getItemCount and onBindViewHolder, so positions are indexes into this list.
     */
    private ArrayList<LocalMedia> mDataset;
    /**
     * Gets every thumbnail tap with the media item of the row that was tapped.
     */
    MediaSelectedCallback callback;

    public class ViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.thumbnail_iv)
        SimpleDraweeView mImage;

        @Bind(R.id.video_indicator)
        LinearLayout mVideoIndicator;

        @Bind(R.id.ts_tv)
        TextView mTSText;

        public ViewHolder(View view) {
            super(view);
            // Fills the three annotated fields from the inflated row view, so they can be used as
            // soon as the holder exists.
            ButterKnife.bind(this, view);
        }
    }

    public ChatMediaGalleryAdapter(ArrayList<LocalMedia> dataset, MediaSelectedCallback callback) {
        mDataset = dataset;
        this.callback = callback;
    }

    @Override
    public ChatMediaGalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                 int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.row_chat_media_gallery, parent, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ChatMediaGalleryAdapter.ViewHolder holder, int position) {
        final LocalMedia media = mDataset.get(position);
        Uri thumbURI = media.getDefaultURI();

        if (media.getType() == LocalMedia.Type.VIDEO) {
            holder.mVideoIndicator.setVisibility(View.VISIBLE);

            // Stays 0 when the duration string is not a whole number, so such videos show "0:00".
            int time = 0;
            try {
                time = Integer.parseInt(media.getDuration());
            } catch (NumberFormatException e) {
            }

            // The duration is treated as milliseconds: 125000 gives 125000 / 60000 = 2 minutes and
            // 125000 / 1000 % 60 = 5 seconds, shown as "2:05".
            int minutes = time / 60000;
            int seconds = time / 1000 % 60;
            final String timeText = String.format("%d:%02d", minutes, seconds);
            holder.mTSText.setText(timeText);
        } else {
            // Hidden explicitly because a recycled holder may still show the indicator from an
            // earlier video row.
            holder.mVideoIndicator.setVisibility(View.GONE);
        }

        if (thumbURI != null) {
            // The decode size is half the screen width by a quarter of the screen height. Images
            // are scaled toward this size, not decoded at full resolution.
            int width = Utilities.getScreenWidth() / 2;
            int height = Utilities.getScreenHeight() / 4;

            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(thumbURI)
                    .setResizeOptions(new ResizeOptions(width, height)).setAutoRotateEnabled(true)
                    .build();

            // GIFs get a controller that starts their animation once it loads.
            if (media.getType() == LocalMedia.Type.GIF) {
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setUri(media.getDefaultURI()).setImageRequest(imageRequest)
                        .setAutoPlayAnimations(true)
                        .build();

                holder.mImage.setController(controller);
            } else if (media.getType() == LocalMedia.Type.PHOTO) {
                // Passing the holder's current controller lets Fresco reuse it when the row is
                // recycled.
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setOldController(holder.mImage.getController())
                        .setImageRequest(imageRequest)
                        .build();
                holder.mImage.setController(controller);
            } else {
                // Any type other than GIF or PHOTO, including videos, gets its image cleared here.
                holder.mImage.setImageURI((Uri) null);
            }


        } else {
            // Cleared so a recycled row does not keep the previous item's picture.
            holder.mImage.setImageURI((Uri) null);
        }

        // The listener is replaced on every bind, so a tap reports the media now shown in the row
        // rather than an earlier item.
        holder.mImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMediaSelected(media);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Implemented by the owner of the adapter to act on the chosen media item.
     */
    public interface MediaSelectedCallback {
        public void onMediaSelected(LocalMedia media);
    }
}
