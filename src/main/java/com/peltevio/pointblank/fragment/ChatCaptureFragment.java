/*
 * Lets the user take a photo or, when the video experiment is on, record a video for a chat
 * message. The system camera writes a photo into a temporary file whose Uri is kept in
 * mCaptureUri. On success the photo is shown in the preview, and it reaches the host's
 * MediaCaptureListener when the preview reports a selection. A recorded video goes to the listener
 * directly. The capture Uri and the preview visibility are saved with the instance state, so a
 * recreated fragment can show the same photo again.
 */
package com.peltevio.pointblank.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.VideoCameraActivity;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.local.LocalMedia;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.ChatImageSelectedPreview;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class ChatCaptureFragment extends AbstractPointBlankFragment
        implements ChatImageSelectedPreview.MediaSelectedPreviewListener {

    /**
     * Request code matched in onActivityResult for the camera photo.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    public static final String IMAGE_URI = "IMAGE_URI";
    public static final String MEDIA_PREVIEW_VISIBILITY = "MEDIA_PREVIEW_VISIBILITY";

    public interface MediaCaptureListener {
        void onCaptureCompleted();
        void onCaptureCanceled();
        void onCaptureSelected(LocalMedia image);
    }

    @Bind(R.id.image_preview)
    ChatImageSelectedPreview mPreview;

    @Bind(R.id.photo_btn)
    ImageButton mPhotoBtn;

    @Bind(R.id.video_btn)
    ImageButton mVideoBtn;

    @Bind(R.id.take_video_container)
    FrameLayout mTakeVideoContainer;

    /**
     * Set only when the host context implements MediaCaptureListener; every callback checks it for
     * null.
     */
    MediaCaptureListener mParentListener;

    /**
     * File Uri the camera writes to. It is set before the camera launches and read when the result
     * arrives, which may be after the fragment is recreated.
     */
    Uri mCaptureUri;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof MediaCaptureListener) {
            mParentListener = (MediaCaptureListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // Restored early so onActivityResult has the Uri even if the view is rebuilt
            // afterwards.
            mCaptureUri = savedInstanceState.getParcelable(IMAGE_URI);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_chat_capture, container, false);
        ButterKnife.bind(this, rootView);

        mPreview.setListener(this);

        mPhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPhotoCaptureIntent();
            }
        });

        // Without video, the camera opens straight away when the view is first created.
        if(ExperimentManager.getInstance().videoMessagingEnabled()) {
            mTakeVideoContainer.setVisibility(View.VISIBLE);

            mVideoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    launchVideoCaptureIntent();
                }
            });
        } else if (savedInstanceState == null) {
            // This runs only on first creation. After recreation the camera is not reopened, and
            // any saved preview is restored instead.
            launchPhotoCaptureIntent(); // otherwise default to taking photo
        }

        restoreMediaPreview(savedInstanceState);

        return rootView;
    }

    private void restoreMediaPreview(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Defaults to GONE when no visibility was saved, for example when the preview was not
            // bound at save time, so nothing is shown.
            int visiblity = savedInstanceState.getInt(MEDIA_PREVIEW_VISIBILITY, View.GONE);
            mCaptureUri = savedInstanceState.getParcelable(IMAGE_URI);
            // The preview comes back only when it was visible and a photo Uri exists.
            if(visiblity == View.VISIBLE && mCaptureUri != null) {
                mPreview.setVisibility(View.VISIBLE);
                mPreview.setMedia(new LocalMedia(mCaptureUri), true);
                Utilities.hideKeyboard(getActivity());
            }
        }
    }

    @Override
    public void onSelected(LocalMedia media) {
        if(mParentListener != null) { mParentListener.onCaptureSelected(media); }
    }

    @Override
    public void onCanceled() {
        // On cancel, attempt to relaunch the photo capture
        launchPhotoCaptureIntent();
    }

    /**
     * The host must be an AbstractPointBlankActivity. The method asks for camera permission first.
     * Once it is granted, the camera starts only if some app handles ACTION_IMAGE_CAPTURE and a
     * temp file could be created; otherwise nothing happens.
     */
    void launchPhotoCaptureIntent() {
        AbstractPointBlankActivity activity = (AbstractPointBlankActivity) getActivity();
        activity.asyncPermission(Manifest.permission.CAMERA, new AbstractPointBlankActivity.PermissionsCallback() {
            @Override
            public void onAllowed() {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = Utilities.createTempImageFile(getActivity());
                    } catch (IOException e) {
                        // A failed file creation is reported and leaves photoFile null, so no
                        // camera is launched.
                        ErrorReporter.report(e);
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        // The result handler reads the photo from this stored Uri, not from the
                        // returned Intent.
                        mCaptureUri = Uri.fromFile (photoFile);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
                        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                    }
                }
            }

            @Override
            public void onDenied() {

            }
        }, null);

    }

    /**
     * Needs both CAMERA and RECORD_AUDIO. Once they are granted, it opens the in-app video camera,
     * whose result returns under 7163.
     */
    void launchVideoCaptureIntent() {
        AbstractPointBlankActivity activity = (AbstractPointBlankActivity) getActivity();
        activity.asyncPermissions(
                new ArrayList<>(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)),
                new AbstractPointBlankActivity.PermissionsCallback() {
                    @Override
                    public void onAllowed() {
                        Intent intent = new Intent(getActivity(), VideoCameraActivity.class);
                        startActivityForResult(intent, 7163);
                    }

                    @Override
                    public void onDenied() {

                    }
                }, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        // Saved even when null, so a restore reads back null rather than an older Uri.
        outState.putParcelable(IMAGE_URI, mCaptureUri);

        if(mPreview != null) {
            outState.putInt(MEDIA_PREVIEW_VISIBILITY, mPreview.getVisibility());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful photo is shown in the preview for confirmation and the host is told the
        // capture finished. The chosen media reaches the host later through onSelected.
        if(requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK) {
            mPreview.setVisibility(View.VISIBLE);
            mPreview.setMedia(new LocalMedia(mCaptureUri), true);

            if(mParentListener != null) { mParentListener.onCaptureCompleted(); }
        } else if(requestCode == REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_CANCELED){
            if(mParentListener != null) { mParentListener.onCaptureCanceled(); }
        } else if (requestCode == 7163
                && resultCode == Activity.RESULT_OK) {
            // A recorded video skips the preview and goes straight to the host, using the Uri from
            // the returned Intent.
            Uri uri = data.getData();
            if(mParentListener != null) { mParentListener.onCaptureSelected(new LocalMedia(uri, LocalMedia.Type.VIDEO)); }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields so the fragment keeps no views after its view is gone.
        ButterKnife.unbind(this);
    }
}
