/*
 * Plays a video full screen and reports the user's choice to the caller that started it with
 * launch: close returns RESULT_CODE_EXIT, select returns RESULT_OK, and cancel sets no result.
 * Edit opens VideoEditActivity; when that returns RESULT_OK, the edited URI replaces mVideoURI and
 * playback restarts. The play button shows when playback completes and hides when tapped.
 */
package com.peltevio.pointblank.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.R;

public class VideoPreviewActivity extends AbstractPointBlankActivity {
    public static final int RESULT_CODE_EXIT = 3244;
    private Uri mVideoURI;

    @Bind(R.id.videoView)
    VideoView videoView;

    @Bind(R.id.playButton)
    View playButton;

    public static void launch(AbstractPointBlankActivity activity, int requestCode, Uri videoUri) {
        Intent it = new Intent(activity, VideoPreviewActivity.class);
        // The URI is stored as an extra under Uri's canonical class name, the same key onCreate
        // reads, not as intent data.
        it.putExtra(Uri.class.getCanonicalName(), videoUri);
        activity.startActivityForResult(it, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_preview);
        // bind must come before setupVideo, because videoView is null until then.
        ButterKnife.bind(this);
        mVideoURI = getIntent().getParcelableExtra(Uri.class.getCanonicalName());
        setupVideo();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playButton.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the edit request are handled; data carries the trimmed or original URI
        // set by finishEditing.
        if (requestCode == VideoEditActivity.REQUEST_VIDEO && resultCode == RESULT_OK) {
            mVideoURI = data.getData();
            setupVideo();
        }
    }

    @Override
    public String getCurrentScreen() {
        return "FULL_SCREEN_MEDIA";
    }

    private void setupVideo() {
        videoView.setVideoURI(mVideoURI);
        videoView.start();
    }

    @OnClick(R.id.close_btn)
    void onCloseClick() {
        setResult(RESULT_CODE_EXIT);
        finish();
        overridePendingTransition(0, 0);
    }

    @Nullable
    @OnClick(R.id.cancel_btn)
    void onCancelClick() {
        finish();
        overridePendingTransition(0,0);
    }

    @Nullable
    @OnClick(R.id.select_btn)
    void onSelectClick() {
        // No data intent is attached to this result.
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(0,0);
    }

    @OnClick(R.id.playButton)
    void onPlayClick(){
        playButton.setVisibility(View.GONE);
        videoView.start();
    }

    @Nullable
    @OnClick(R.id.edit_btn)
    void onEditClick(){
        // The edit result comes back through onActivityResult with REQUEST_VIDEO.
        VideoPreviewActivity.this.startActivityForResult(
                VideoEditActivity.getLaunchIntent(this, mVideoURI), VideoEditActivity.REQUEST_VIDEO);
        overridePendingTransition(0,0);
    }
}
