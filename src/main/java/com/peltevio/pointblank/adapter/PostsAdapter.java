/*
 * Shows a feed of posts in a RecyclerView, with the list direction set to REVERSE when the adapter
 * is built. Every content position maps to one view type, so creating a holder inflates the post
 * feed row and wraps it in VHPostFeed. Binding looks up the post, hands it to the holder with a
 * delete callback, and reports the post as seen. A deletion comes back through that callback and
 * is passed on, with the position bound at the time, to an optional PostDeletedListener set by the
 * owner.
 */
package com.peltevio.pointblank.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import timber.log.Timber;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.model.post.PostWrapper;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.v2.view.viewholder.VHPostFeed;

public class PostsAdapter extends DefaultPgListAdapter<Post> {

    //Custom View Types
    public static final int VIEW_TYPE_POST = 5897;
    public static final int VIEW_TYPE_STATUS = 2344;
    private String mUserId;
    private Context mContext;
    /**
     * Optional; while it is null, deletions reported by rows go nowhere.
     */
    PostDeletedListener mPostDeletedListener;

    public void setPostDeletedListener(PostDeletedListener listener) {
        this.mPostDeletedListener = listener;
    }

    public PostsAdapter(Activity context, String userId) {
        super(context, PostWrapper.class);
        this.mContext = context;
        this.mUserId = userId;
        this.setDirection(PgListAdapter.Direction.REVERSE);
    }

    @Override
    public int getContentItemViewType(int position) {
        return VIEW_TYPE_POST;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder VH;
        // getContentItemViewType only returns VIEW_TYPE_POST, so the default branch runs only if
        // some other type reaches this method; it logs the error and returns a null holder.
        switch (viewType) {
            case VIEW_TYPE_POST:
                View v = getInflater().inflate(R.layout.view_post_feed, parent, false);
                VH = new VHPostFeed(v);
                break;
            default:
                Timber.e(new Throwable("View type not found"));
                VH = null;
                break;
        }
        return VH;
    }

    private void onPostDeleted(IPost post, int pos) {
        //Notify the listener that this post was deleted
        if (mPostDeletedListener != null) {
            mPostDeletedListener.onPostDeleted(post, pos);
        }
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, final int pos) {
        Post post;

        if (getData().size() == pos) {
            //A position just past the data has no post
            post = null;
        } else {
            post = getData().get(pos);
        }

        final VHPostFeed postVH = (VHPostFeed) holder;
        // The callback captures the position from this bind, and that is the position the listener
        // receives when the row reports a deletion.
        postVH.bind(mContext, post, null, null, new VHPostFeed.DeleteCallback() {
            @Override
            public void onPostDeleted(IPost post) {
                PostsAdapter.this.onPostDeleted(post, pos);
            }
        });

        // A null post, at the position just past the data, is still bound to the row but is not
        // reported as seen.
        if (post != null) {
            AnalyticsMap.sendPostSeen(post, null, null);
        }
    }

    public interface PostDeletedListener {
        void onPostDeleted(IPost post, int pos);
    }
}
