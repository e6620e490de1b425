/*
 * Plays one video from a URL passed in the launching Intent, with tap-to-pause, a seek bar,
 * elapsed and total time labels and a mute toggle, and closes itself when playback ends. onCreate
 * wires listeners and starts loading; once the player is prepared, onPrepared hides the loading
 * view, sizes the seek bar to the duration, keeps the MediaPlayer for volume changes and starts a
 * 100 ms refresh loop on the inherited handler. The loop, onStopTrackingTouch and onDestroy share
 * mUpdateTimeTask, which is removed before it is posted again and when the screen is destroyed.
 */
package com.peltevio.pointblank.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.util.Utilities;

public class VideoViewActivity extends AbstractPointBlankActivity implements SeekBar.OnSeekBarChangeListener {

    private static final String EXTRA_URL = "EXTRA_URL";

    @Bind(R.id.videoView) VideoView video;
    @Bind(R.id.videoLoadingView) View videoLoadingView;
    @Bind(R.id.playButton) View playButton;
    @Bind(R.id.seekbar) SeekBar seekBar;
    @Bind(R.id.startTime) TextView startTime;
    @Bind(R.id.endTime) TextView endTime;
    @Bind(R.id.videoSoundControlView) ImageView audioControlButton;
    @Bind(R.id.videoFullscreenView) ImageView fullscreenControlButton;

    private MediaPlayer mediaPlayer;
    private boolean muted = false;

    /**
     * Records the launch in analytics, then passes the URL under EXTRA_URL, which onCreate
     * requires to be non-blank.
     */
    public static void launchVideo(AbstractPointBlankActivity source, String url) {
        AnalyticsManager.sendGAEvent("Event", "Video Launched");
        Intent intent = new Intent(source, VideoViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        source.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra(EXTRA_URL);

        setContentView(R.layout.activity_video);
        ButterKnife.bind(this);

        // A null or whitespace-only URL is reported and ends the screen before any listener is
        // attached or playback begins.
        if (url == null || "".equalsIgnoreCase(url.trim())) {
            ErrorReporter.report(new NullPointerException());
            finish();

            return;
        }

        seekBar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN));

        // The thumb is tinted only on API levels above JELLY_BEAN; on older devices only the track
        // turns white.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            seekBar.getThumb().setColorFilter(new PorterDuffColorFilter(Color.WHITE, android.graphics.PorterDuff.Mode.SRC_IN));
        }

        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoLoadingView.setVisibility(View.GONE);
                updateProgressBar();
                // The seek listener is attached only once the video is prepared, and the max is
                // the duration in milliseconds, the same unit getCurrentPosition reports, so
                // progress maps straight to a playback position.
                seekBar.setOnSeekBarChangeListener(VideoViewActivity.this);
                seekBar.setMax(video.getDuration());
                mediaPlayer = mp;
                // Re-applies the mute state to the now-available player, since a toggle before
                // preparation only changed the icon.
                refreshAudio();

                video.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the press toggles play and pause; returning true consumes every
                        // touch event on the video.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (video.isPlaying()) {
                                video.pause();
                                playButton.setVisibility(View.VISIBLE);
                            } else {
                                video.start();
                                playButton.setVisibility(View.GONE);
                            }
                        }
                        return true;
                    }
                });
            }
        });

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video.start();
                playButton.setVisibility(View.GONE);
            }
        });

        // INVISIBLE hides the fullscreen button while keeping its space in the layout.
        fullscreenControlButton.setVisibility(View.INVISIBLE);

        audioControlButton.setOnClickListener(soundControlListener);
        refreshAudio();

        video.setVideoURI(Uri.parse(url));

        video.start();
    }

    private View.OnClickListener soundControlListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleAudio();
        }
    };

    private void toggleAudio() {
        muted = !muted;
        refreshAudio();
    }

    private void refreshAudio() {
        if(muted) {
            if(mediaPlayer != null) {
                mediaPlayer.setVolume(0,0);
            }
            audioControlButton.setImageResource(R.drawable.selector_video_soundoff);
        } else {
            if(mediaPlayer != null) {
                mediaPlayer.setVolume(1,1);
            }
            audioControlButton.setImageResource(R.drawable.selector_video_soundon);
        }
    }

    public void updateProgressBar() {
        // Each call starts another self-repeating run of the task, so callers remove pending runs
        // before restarting it.
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    private Runnable mUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            int totalDuration = video.getDuration();
            int currentDuration = video.getCurrentPosition();

            endTime.setText(Utilities.getDurationString(VideoViewActivity.this, totalDuration));
            startTime.setText(Utilities.getDurationString(VideoViewActivity.this,currentDuration));

            // Progress is in milliseconds against the max set in onPrepared; for a 90000 ms video
            // at 30000 ms the bar sits at one third.
            seekBar.setProgress(currentDuration);

            // Re-posts itself every 100 ms until removed in onStopTrackingTouch or onDestroy.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * When user starts moving the progress handler
     * */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * When user stops moving the progress handler
     * */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int currentPosition = seekBar.getProgress();
        // Removing the pending run before restarting keeps a single refresh loop and stops it from
        // resetting the bar to the old position mid-seek.
        handler.removeCallbacks(mUpdateTimeTask);
        video.seekTo(currentPosition);
        video.start();
        updateProgressBar();
    }

    @Override
    protected void onDestroy() {
        // Removes the refresh loop so it stops updating the video position and labels once the
        // screen is destroyed.
        if (handler != null)
            handler.removeCallbacks(mUpdateTimeTask);
        super.onDestroy();
    }

    @Override
    public String getCurrentScreen() {
        return "FULL_SCREEN_MEDIA";
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }
}
