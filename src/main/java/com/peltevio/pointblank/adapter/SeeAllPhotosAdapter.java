/*
 * Shows a user's posts as a grid of media thumbnails with video and explicit markers, on top of a
 * paging list base adapter that supplies the items, the cursor and the layout inflater. Tapping a
 * thumbnail stores the adapter's current posts and the cursor's next-page URL in the
 * ReactiveAPIService singleton. It then starts the gallery for a result at the tapped position.
 * The context passed in must be a SeeAllPhotosActivity, because the click handler casts it to
 * start that activity.
 */
package com.peltevio.pointblank.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.GalleryActivity;
import com.peltevio.pointblank.activity.SeeAllPhotosActivity;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.model.post.PostWrapper;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.view.MediaPostThumbnail;

public class SeeAllPhotosAdapter extends DefaultPgListAdapter<Post> {

    /**
     * Kept for the click handler, which casts it to SeeAllPhotosActivity, so a tap throws
     * ClassCastException for any other context type.
     */
    Context mContext;
    String mUsername;

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public MediaPostThumbnail mediaPostThumbnail;

        public ViewHolder(View itemView) {
            super(itemView);

            mediaPostThumbnail = (MediaPostThumbnail) itemView.findViewById(R.id.mediaPost_view);
        }
    }

    public SeeAllPhotosAdapter(Context context, String username) {
        super(context, PostWrapper.class);

        mContext = context;
        mUsername = username;

        setDirection(Direction.REVERSE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(final ViewGroup parent, int viewType) {
        View v = getInflater().inflate(R.layout.row_media_gallery, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindContentViewHolder(final RecyclerView.ViewHolder holder, final int pos) {
        final ViewHolder mediaPost = (ViewHolder) holder;
        // The click listener below captures pos, so the gallery opens at the position this row had
        // when it was bound.
        final Post post = getItemAtPosition(pos);

        // Posts without media clear the row's thumbnail and click listener left by an earlier
        // binding.
        if (post.getPostMedia() != null) {
            String url = post.getPostMedia().getThumbnailURL();
            mediaPost.mediaPostThumbnail.setImageURI(Uri.parse(url));
            mediaPost.mediaPostThumbnail.isVideo(post.getPostMedia().getType() == IMedia.Type.VIDEO);
            mediaPost.mediaPostThumbnail.setExplicit(post.isPostExplicit());

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only photo taps are reported to analytics; videos open the gallery without
                    // this event.
                    if (post.getPostMedia().getType() == IMedia.Type.PHOTO)
                        AnalyticsMap.sendPhotoTapped();

                    // These are written to the shared service before the gallery is started, so
                    // they are in place by the time the new activity runs.
                    ReactiveAPIService.getInstance().setStoredPosts(getData());
                    ReactiveAPIService.getInstance().setPagingMediaPostsUrl(getCursor().getNext());

                    SeeAllPhotosActivity activity = (SeeAllPhotosActivity)mContext;

                    // The hosting activity matches its result on request code SEE_ALL_PHOTOS.
                    activity.startActivityForResult(GalleryActivity.getLaunchIntent(v.getContext(),
                            pos, false, mCursor.getNext(), mUsername), SeeAllPhotosActivity.SEE_ALL_PHOTOS);
                }
            });
        } else {
            mediaPost.mediaPostThumbnail.setImageURI((Uri) null);
            mediaPost.mediaPostThumbnail.isVideo(false);
            mediaPost.mediaPostThumbnail.setExplicit(false);
            holder.itemView.setOnClickListener(null);
        }
    }

    public String getUsername() {
        return mUsername;
    }
}
