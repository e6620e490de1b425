/*
 * Shows the device's photos, plus its videos when the video experiment is on, in a three-column
 * grid, and passes the user's choice to the host's ImageGalleryListener. getMedia fills a map
 * keyed by capture timestamp before the adapter is built, so the grid follows the map's order.
 * Tapping a photo opens it in the preview for confirmation. Tapping a video first opens the video
 * editor, and the edited result goes to the listener. After a selection or a cancel, the preview
 * is cleared and hidden.
 */
package com.peltevio.pointblank.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.VideoEditActivity;
import com.peltevio.pointblank.adapter.ChatMediaGalleryAdapter;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.local.LocalMedia;
import com.peltevio.pointblank.view.ChatImageSelectedPreview;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatGalleryFragment extends AbstractPointBlankFragment
        implements ChatImageSelectedPreview.MediaSelectedPreviewListener {

    public static final String EXTRA_URI_STRING = "EXTRA_URI_STRING";

    public interface ImageGalleryListener {
        void onGallerySelected(LocalMedia image);
        void onGalleryCanceled();
    }

    @Bind(R.id.media_rv)
    RecyclerView mRecyclerView;

    @Bind(R.id.image_preview)
    ChatImageSelectedPreview mPreview;

    /**
     * Set only when the host implements ImageGalleryListener; calls are skipped when it is null.
     */
    ImageGalleryListener mParentListener;
    /**
     * Keyed by the DATE_TAKEN text, so when two items share a timestamp only the last one put is
     * kept, and a video can replace a photo with an equal key.
     */
    TreeMap<String, LocalMedia> mURLs; //used to hold the media for the gallery
    private ChatMediaGalleryAdapter mAdapter;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof ImageGalleryListener) {
            mParentListener = (ImageGalleryListener) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_gallery, container, false);
        ButterKnife.bind(this, rootView);

        // Must run before the adapter is built below, because the adapter gets a new list made
        // from mURLs' values at that moment.
        getMedia();

        mRecyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(layoutManager);

        mPreview.setListener(this);

        mAdapter = new ChatMediaGalleryAdapter(new ArrayList<>(mURLs.values()),
                new ChatMediaGalleryAdapter.MediaSelectedCallback() {
                    @Override
                    public void onMediaSelected(LocalMedia media) {
                        if(media.getType() == LocalMedia.Type.VIDEO) {
                            // The edited video returns under VideoEditActivity.REQUEST_VIDEO and is handled in
                            // onActivityResult.
                            Intent editVideoIntent =
                                    VideoEditActivity.getLaunchIntent(
                                            getActivity(),
                                            media.getURI());
                            startActivityForResult(editVideoIntent,
                                    VideoEditActivity.REQUEST_VIDEO);
                        } else {
                            // The preview reports back through onSelected or onCanceled, since
                            // this fragment was set as its listener above.
                            mPreview.setVisibility(View.VISIBLE);
                            mPreview.setMedia(media, false);
                        }
                    }
                });

        mRecyclerView.setAdapter(mAdapter);

        return rootView;
    }

    @Override
    public void onSelected(LocalMedia image) {
        // Also used for the edited video result, so the preview clearing runs even though a video
        // never went into the preview.
        if(mParentListener != null) { mParentListener.onGallerySelected(image); }
        mPreview.setMedia(null, false);
        mPreview.setVisibility(View.GONE);
    }

    @Override
    public void onCanceled() {
        if(mParentListener != null) { mParentListener.onGalleryCanceled();}
        mPreview.setMedia(null, false);
        mPreview.setVisibility(View.GONE);
    }


    /**
     * Orders timestamp keys newest first by reversing String.compareTo, so keys compare character
     * by character: '1500' comes before '1400'. A null right-hand key puts the left key first.
     */
    class TSComp implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {

            if (rhs == null) return -1;
            else if (lhs == null)
                return rhs == null ? 0 : Integer.MAX_VALUE;
            else if (rhs == null)
                return Integer.MIN_VALUE;

            return rhs.compareTo(lhs);
        }
    }

    /**
     * Queries external image metadata and skips paths under /data/data/, then adds external videos
     * when the experiment is on. Both loops walk every row by position and close their cursor
     * afterwards. A null cursor simply leaves that media type out.
     */
    private void getMedia()
    {
        //query request
        String[] columns =
                {
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATE_TAKEN
                };

        Cursor imagecursor = getActivity().getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");

        // A fresh map is made on each call, so recreating the view rebuilds the list from scratch.
        mURLs = new TreeMap<>(new TSComp());

        String pattern = "^/data/data/.*";

        Pattern p = Pattern.compile(pattern);

        //loop through the results
        if (imagecursor != null) {

            for (int i = 0; i < imagecursor.getCount(); i++) {
                imagecursor.moveToPosition(i);
                int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
                String img = imagecursor.getString(dataColumnIndex);

                int tsc = imagecursor.getColumnIndex(MediaStore.Images.Media.DATE_TAKEN);
                // DATE_TAKEN is read as text and used only as the sort key.
                String ts = imagecursor.getString(tsc);

                Matcher m = p.matcher(img);
                // Images whose path starts with /data/data/ are left out; all others are kept.
                if (!m.matches()) {
                    mURLs.put(ts, new LocalMedia(img));
                }
            }
            imagecursor.close();
        }

        if(ExperimentManager.getInstance().videoMessagingEnabled()) {
            String[] parameters = new String[]{
                    MediaStore.Video.VideoColumns._ID,
                    MediaStore.Video.VideoColumns.DATA,
                    MediaStore.Video.VideoColumns.DISPLAY_NAME,
                    MediaStore.Video.VideoColumns.SIZE,
                    MediaStore.Video.VideoColumns.DURATION,
                    MediaStore.Video.VideoColumns.DATE_TAKEN,
                    MediaStore.Video.VideoColumns.DATA,
            };

            // No sort order is requested for videos; their place comes from the map ordering
            // alone.
            Cursor videocursor = getActivity().getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, parameters, null, null, null);


            if (videocursor != null) {
                for (int i = 0; i < videocursor.getCount(); i++) {
                    videocursor.moveToPosition(i);
                    String imageUrl = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    // The path and the thumbnail argument both come from the DATA column.
                    String thumbUri = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
                    String ts = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.VideoColumns.DATE_TAKEN));
                    String duration = videocursor.getString(videocursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION));
                    mURLs.put(ts, new LocalMedia(imageUrl, thumbUri, duration));
                }
                videocursor.close();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edited video's Uri arrives in the returned Intent and goes through the same path as
        // a confirmed photo.
        if(requestCode == VideoEditActivity.REQUEST_VIDEO
                && resultCode == Activity.RESULT_OK) {

            Uri uri = data.getData();
            onSelected(new LocalMedia(uri, LocalMedia.Type.VIDEO));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound views; mURLs and mAdapter are not cleared here.
        ButterKnife.unbind(this);
    }
}
