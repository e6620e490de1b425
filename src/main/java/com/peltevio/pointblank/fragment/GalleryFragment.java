/*
 * Shows one post full-screen in a media gallery, reading it from the arguments that newInstance
 * stores. With a post, the gallery is set up for it and a deletion is passed on to the host
 * activity. Without one, the gallery shows a photo-only loading state and asks the activity to
 * load more. Both paths cast getActivity() to GalleryFragmentListener, so the host activity must
 * implement it. Pausing stops any inline video that is playing.
 */
package com.peltevio.pointblank.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.view.InlineVideoView;
import com.peltevio.pointblank.view.VHMediaGallery;
import com.peltevio.pointblank.view.viewholder.VHPostActionsLegacy;

public class GalleryFragment extends AbstractPointBlankFragment {
    private InlineVideoView mVideoView;
    private VHMediaGallery mCustomView;
    private Post mPost;
    private Bundle args;

    /**
     * The post goes into the arguments Bundle rather than a field so the fragment can read it back
     * after being recreated. putSerializable only accepts a Serializable, so Post must implement
     * it.
     */
    public static GalleryFragment newInstance(Post post) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle();
        args.putSerializable(BundleKeys.POST, post);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        args = getArguments();
        // A null post, for example from newInstance(null), leads to the loading branch below.
        mPost = (Post) args.getSerializable(BundleKeys.POST);

        View rootView = inflater.inflate(R.layout.gallery_fullscreen, container, false);
        mVideoView = (InlineVideoView) rootView.findViewById(R.id.inlineVideoView);
        mCustomView = new VHMediaGallery(rootView, true);
        if (mPost == null) {
            VHMediaGallery.photoOnly(mCustomView);
            VHMediaGallery.enableProgressBar(mCustomView, true);
            ((GalleryFragmentListener)getActivity()).loadMore();
        } else {
            mCustomView.setupView(getActivity(), mPost, new VHPostActionsLegacy.DeleteCallback() {
                @Override
                public void onPostDeleted(IPost post) {
                    // The delete callback can fire after the fragment has detached, when
                    // getActivity() returns null; the check skips forwarding in that case.
                    if (getActivity() != null) {
                        ((GalleryFragmentListener) getActivity()).onPostDeleted(post);
                    }
                }
            });
        }

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        // findViewById returns null when the inflated layout has no view with that id, so playback
        // is only checked when the view exists.
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Callbacks that the host activity must provide: loadMore when no post was given,
     * onPostDeleted after the gallery reports a deletion.
     */
    public interface GalleryFragmentListener {
        void loadMore();
        void onPostDeleted(IPost post);
    }

    private class BundleKeys {
        public static final String POST = "POST";
    }
}
