package com.peltevio.pointblank.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import timber.log.Timber;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.AbstractCameraPreview;

import java.io.File;
import java.io.IOException;

/**
 * Records a video with the back camera and returns the file's Uri as the result data. The callers
 * (ChatCaptureFragment, MediaPickerDialogActivity) ask for CAMERA and RECORD_AUDIO before they
 * start this screen. The first tap on the record button starts recording, the second one stops it
 * and returns the video; recording also stops at the longest video length allowed.
 */
public class VideoCameraActivity extends AbstractPointBlankActivity {

    FrameLayout mPreviewContainer;
    ImageButton mRecordButton;

    private Camera mCamera;
    private int mCameraId;
    private CameraPreview mPreview;
    private MediaRecorder mRecorder;
    private File mVideoFile;
    private boolean mRecording;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_camera);
        mPreviewContainer = (FrameLayout) findViewById(R.id.camera_preview);
        mRecordButton = (ImageButton) findViewById(R.id.record_button);

        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRecording) {
                    stopRecording(true);
                } else {
                    startRecording();
                }
            }
        });
        findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public String getCurrentScreen() {
        return "VIDEO_CAMERA";
    }

    @Override
    protected void onResume() {
        super.onResume();
        openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A recording cut off by leaving the screen is thrown away.
        if (mRecording) {
            stopRecording(false);
        }
        releaseCamera();
    }

    private void openCamera() {
        mCameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                mCameraId = i;
                break;
            }
        }
        try {
            mCamera = Camera.open(mCameraId);
        } catch (RuntimeException e) {
            Timber.e(e, "Handled Error");
            Utilities.showToastAtTop(this, getString(R.string.could_not_open_the_camera), Toast.LENGTH_SHORT);
            finish();
            return;
        }
        mCamera.setDisplayOrientation(getCameraRotation());
        mPreview = new CameraPreview(this, mCamera);
        mPreviewContainer.addView(mPreview);
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        mPreviewContainer.removeAllViews();
        mPreview = null;
    }

    /**
     * Degrees the camera image is turned to appear upright on the display, for the back camera.
     */
    private int getCameraRotation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, info);
        int degrees = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private void startRecording() {
        if (mCamera == null) {
            return;
        }
        mVideoFile = createVideoFile();
        mRecorder = new MediaRecorder();
        mCamera.unlock();
        mRecorder.setCamera(mCamera);
        mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_HIGH)) {
            mRecorder.setProfile(CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_HIGH));
        } else {
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mRecorder.setOutputFile(mVideoFile.getAbsolutePath());
        mRecorder.setOrientationHint(getCameraRotation());
        // The same limit VideoEditActivity checks, in seconds.
        mRecorder.setMaxDuration(ExperimentManager.getInstance().getMaxVideoLengthSeconds() * 1000);
        mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    stopRecording(true);
                }
            }
        });
        mRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            Timber.e(e, "Handled Error");
            releaseRecorder();
            mVideoFile.delete();
            Utilities.showToastAtTop(this, getString(R.string.could_not_record_the_video), Toast.LENGTH_SHORT);
            return;
        }
        mRecording = true;
        mRecordButton.setImageResource(android.R.drawable.ic_media_pause);
    }

    /**
     * With keep, a finished video is returned and the screen closes; otherwise the file is
     * deleted and the camera is ready to record again.
     */
    private void stopRecording(boolean keep) {
        mRecording = false;
        boolean recorded = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no data was recorded, e.g. after an immediate second tap.
            Timber.e(e, "Handled Error");
            recorded = false;
        }
        releaseRecorder();
        mRecordButton.setImageResource(android.R.drawable.presence_video_online);

        if (keep && recorded) {
            Intent result = new Intent();
            result.setData(Uri.fromFile(mVideoFile));
            setResult(RESULT_OK, result);
            finish();
        } else {
            mVideoFile.delete();
        }
    }

    private void releaseRecorder() {
        if (mRecorder != null) {
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
            // Hands the camera back to this activity after the recorder used it.
            if (mCamera != null) {
                mCamera.lock();
            }
        }
    }

    /**
     * A new .mp4 file in the app's movies folder, or in its files folder without external storage.
     */
    private File createVideoFile() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getFilesDir();
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
    }

    /**
     * Shows the camera image, sized to the preview's aspect ratio across the full width.
     */
    static class CameraPreview extends AbstractCameraPreview implements SurfaceHolder.Callback {
        private final Camera mCamera;

        CameraPreview(Context context, Camera camera) {
            super(context, camera);
            mCamera = camera;
            getHolder().addCallback(this);
        }

        @Override
        public Camera.Size getPreviewSize() {
            return mCamera.getParameters().getPreviewSize();
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            Camera.Size size = getPreviewSize();
            if (size != null && size.width > 0 && size.height > 0) {
                // The camera reports landscape sizes; in portrait the sides swap.
                boolean portrait = height >= width;
                height = portrait ? width * size.width / size.height : width * size.height / size.width;
            }
            setMeasuredDimension(width, height);
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                Timber.e(e, "Handled Error");
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (holder.getSurface() == null) {
                return;
            }
            try {
                mCamera.stopPreview();
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException | RuntimeException e) {
                Timber.e(e, "Handled Error");
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // The activity stops and releases the camera in onPause.
        }
    }
}
