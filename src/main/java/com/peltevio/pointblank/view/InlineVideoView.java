/*
 * Plays one video inline on a TextureView with a MediaPlayer, a thumbnail overlay, a mute toggle
 * and a seek bar. setVideoURL resets the player and the view; the play button or the seek bar then
 * calls loadVideo, which moves to LOADING and, once the texture's surface exists, sets the data
 * source and prepares asynchronously, after which onPrepared starts playback. The State field
 * decides through updateState which overlays show, while mediaPlayerPrepared gates every call that
 * needs a prepared player. A Runnable re-posted every 100 ms copies duration and position into the
 * seek bar and time labels until it is removed or the player is released.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.VideoViewActivity;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.drawee.view.SimpleDraweeView;

public class InlineVideoView extends FrameLayout implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, TextureView.SurfaceTextureListener,
        SeekBar.OnSeekBarChangeListener
{

    /**
     * Called from updateState: onVideoPlayed when loading starts, onVideoStopped when playback
     * completes or is stopped.
     */
    public interface  PlayStateCallback {
        void onVideoPlayed();
        void onVideoStopped();
    }

	MediaPlayer mp;
	TextureView textureView;
	SurfaceTexture surface;
	/**
	 * Surface that wraps the current SurfaceTexture and is handed to the player; attachSurface
	 * replaces it, and donePlaying releases it.
	 */
	private Surface videoSurface;

	Context context;

	Handler handler;
	String url;

	View loadingView;
	View playButton;

	SimpleDraweeView videoThumb;
	View videoMask;
	View fullscreenButton;
	ImageView audioControlButton;
    RelativeLayout videoControlsContainer;

    SeekBar seekbar;
    TextView startTime;
    TextView endTime;

    private boolean showControls;

	/**
	 * AUTOPAUSED is also set when the surface is destroyed under a prepared player, so the next
	 * surface can restore that video.
	 */
	private enum State {
		DEFAULT,
		LOADING,
        AUTOLOADING,
		PLAYING,
        AUTOPAUSED,
		PAUSED,
		COMPLETED
	}

	State state = State.DEFAULT;
	private boolean muted = false; //Is the video currently muted
	private boolean userMuted = false; //Did the user mute the video
	/**
	 * Position in milliseconds to seek to once the player is prepared, or -1 when none is pending;
	 * scrubbing before preparation sets it and setPlayState uses and clears it.
	 */
	int seekTo = -1;

    private boolean mediaPlayerPrepared = false; //Whether we prepared the media player or not
    private PlayStateCallback PSCallback;

    /**
     * Reads times only from a prepared player but re-posts itself while any player exists; it
     * stops when its callbacks are removed or when donePlaying sets mp to null, since that run
     * then does not re-post.
     */
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            if(mp != null) {
                if(mediaPlayerPrepared) {
                    int totalDuration = mp.getDuration();
                    int currentDuration = mp.getCurrentPosition();

                    // Progress is in milliseconds because onPrepared sets the seek bar's max to
                    // the duration.
                    endTime.setText(Utilities.getDurationString(context,totalDuration));
                    startTime.setText(Utilities.getDurationString(context,currentDuration));

                    // Updating progress bar
                    seekbar.setProgress(currentDuration);
                }
                // Running this thread after 100 milliseconds
                handler.postDelayed(this, 100);
            }
        }
    };

	public InlineVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.inline_video_view, this);
		textureView = (TextureView)findViewById(R.id.videoView);
		textureView.setSurfaceTextureListener(this);

		this.context = context;
		handler = new Handler();
		loadingView = findViewById(R.id.videoLoadingView);
		playButton = findViewById(R.id.videoPlayButton);
		videoThumb = (SimpleDraweeView)findViewById(R.id.videoThumbnail);
		videoMask = findViewById(R.id.videoMask);
		fullscreenButton = findViewById(R.id.videoFullscreenView);
		audioControlButton = (ImageView)findViewById(R.id.videoSoundControlView);
        videoControlsContainer = (RelativeLayout) findViewById(R.id.video_controls_container);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        seekbar.setOnSeekBarChangeListener(this);
        startTime = (TextView) findViewById(R.id.startTime);
        endTime = (TextView) findViewById(R.id.endTime);

        // Tints the track and thumb white; SeekBar.getThumb needs API 16, hence the version check.
        seekbar.getProgressDrawable().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            seekbar.getThumb().setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));
        }

		fullscreenButton.setOnClickListener(mFullscreenListener);
		audioControlButton.setOnClickListener(mSoundControlListener);
		playButton.setOnClickListener(playListener);

		// Sets the sound icon before any player exists, so no volume is applied yet.
		updateState(State.DEFAULT);
		refreshAudio();

        //Obtain the state of the video controls
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.InlineVideoView, 0, 0);
        try {
            // Index 0 is the first attribute of the InlineVideoView styleable; controls show
            // unless the layout sets it to false.
            showControls = a.getBoolean(0, true);
        } finally {
            a.recycle();
        }

        //Update the view with the state we obtained (default: true)
        videoControlsContainer.setVisibility(showControls ? VISIBLE : GONE);
        playButton.setVisibility(showControls ? VISIBLE : GONE);
	}

    /**
     * Does not remove an earlier post, so callers that may have the task queued remove it first.
     */
    public void updateProgressBar() {
        handler.postDelayed(mUpdateTimeTask, 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags seek, and only on a prepared player; setProgress calls from the update
        // task do not seek.
        if(fromUser && mp != null && mediaPlayerPrepared) {
            mp.seekTo(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops polling so the thumb is not moved during the drag; updateAudio(false) unmutes
        // unless the user muted.
        handler.removeCallbacks(mUpdateTimeTask);
        updateAudio(false);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int currentPosition = seekBar.getProgress();

        // A prepared player resumes, non-looping, from the drop position, and polling restarts.
        if(mp != null && mediaPlayerPrepared) {
            handler.removeCallbacks(mUpdateTimeTask);
            mp.seekTo(currentPosition);
            mp.start();
            mp.setOnCompletionListener(this);
            mp.setLooping(false);
            updateState(State.PLAYING);
            updateProgressBar();
        } else {
            // Otherwise the position waits for setPlayState. Example: dropping at 30000 before
            // preparation sets seekTo to 30000 and starts loading; onPrepared then seeks there and
            // resets seekTo to -1.
            seekTo = currentPosition;
            if(State.LOADING.equals(state) || State.AUTOLOADING.equals(state)) {
                updateProgressBar();
            } else {
                loadVideo();
            }
        }
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Changes only visibility, click handling, labels and callbacks; it never starts or stops the
	 * player.
	 */
	private void updateState(State newState) {
		state = newState;
		switch(state) {
            case COMPLETED:
                if (PSCallback != null) PSCallback.onVideoStopped();
                //Falls through to reset the view like DEFAULT
			case DEFAULT:
				// The whole-view click is cleared in every state but PLAYING, where a tap anywhere
				// pauses.
				setOnClickListener(null);
				loadingView.setVisibility(GONE);
				if (showControls) playButton.setVisibility(VISIBLE);
				videoThumb.setVisibility(VISIBLE);
				videoMask.setVisibility(VISIBLE);
				break;
            // Keeps the thumbnail over the texture until PLAYING and blanks the duration until
            // onPrepared fills it.
            case LOADING:
            case AUTOLOADING:
                setOnClickListener(null);
                if (PSCallback != null) PSCallback.onVideoPlayed();
                loadingView.setVisibility(VISIBLE);
                if (showControls) playButton.setVisibility(GONE);
                videoThumb.setVisibility(VISIBLE);
                videoMask.setVisibility(GONE);
                seekbar.setProgress(0);
                startTime.setText(Utilities.getDurationString(context,0));
                endTime.setText("-:--");
                break;
			// PAUSED leaves the thumbnail and mask hidden, so the paused frame stays visible under
			// the play button.
			case PAUSED:
				setOnClickListener(null);
				if (showControls) playButton.setVisibility(VISIBLE);
				break;
			case PLAYING:
				setOnClickListener(pauseListener);
				loadingView.setVisibility(GONE);
				if (showControls) playButton.setVisibility(GONE);
				videoThumb.setVisibility(GONE);
				videoMask.setVisibility(GONE);
				break;
		}
	}

	private void pauseVideo() {
		if(mp != null && mediaPlayerPrepared) {
			mp.pause();
			updateState(State.PAUSED);
		}
	}

	private void playVideo() {
		//Check to see if inline video is disabled
        if(ExperimentManager.getInstance().inlineVideoDisabled()) {
            VideoViewActivity.launchVideo((AbstractPointBlankActivity) context, url);
        } else if(mp != null && mediaPlayerPrepared) {
			updateState(State.PLAYING);
			// refreshAudio applies the volume to the player even when updateAudio skipped it
			// because the user had muted.
			updateAudio(false);
			refreshAudio();
			mp.start();
            mp.setOnCompletionListener(this);
		} else {
			loadVideo();
		}
	}

	private void updateAudio(boolean toMute) {
		// A mute request always applies, while an automatic unmute is skipped once the user muted.
		// Example: with userMuted true, updateAudio(false) leaves muted true.
		if(!userMuted || toMute) {
			muted = toMute;
			refreshAudio();
		}
	}

	private void refreshAudio() {
		if(muted) {
			// Volume can only be set on a prepared player; the icon changes regardless, and
			// setPlayState runs this again once prepared.
			if(mp != null && mediaPlayerPrepared) {
				mp.setVolume(0, 0);
			}
			audioControlButton.setImageResource(R.drawable.selector_video_soundoff);
		} else {
			if(mp != null && mediaPlayerPrepared) {
				mp.setVolume(1, 1);
			}
			audioControlButton.setImageResource(R.drawable.selector_video_soundon);
		}
	}

	/**
	 * Because userMuted copies muted, unmuting by hand also clears the user's mute choice.
	 */
	private void toggleAudio() {
		//Toggle the mute variable
		muted = !muted;
		//Remember the user's choice
		userMuted = muted;
		refreshAudio();
	}

	public void loadVideo() {
		// LOADING is the state shouldPlay looks for when the surface arrives.
		updateState(State.LOADING);
		initVideo();
	}

	private void initVideo() {
		// If the texture is not available yet, the listener's later onSurfaceTextureAvailable call
		// does this work.
		if(textureView.isAvailable()) {
			onSurfaceTextureAvailable(textureView.getSurfaceTexture(), textureView.getWidth(), textureView.getHeight());
		}
	}

	/**
	 * The showControls argument only hides the control bar; it does not change the field of that
	 * name, which governs the play button.
	 */
	public void setVideoURL(final String url, final String thumbnailUrl, boolean showControls, @Nullable PlayStateCallback PSCallback) {
		this.url = url;
        this.PSCallback = PSCallback;

        if(!showControls) videoControlsContainer.setVisibility(GONE);

		if(thumbnailUrl == null) {
			videoThumb.setImageURI((Uri) null);
		} else {
            //Load the image into the view using Fresco
            videoThumb.setImageURI(Uri.parse(thumbnailUrl));
		}

		// An existing player is stopped and reset for reuse, with failures reported rather than
		// thrown.
		if(mp != null) {
            handler.removeCallbacks(mUpdateTimeTask);

			try {
				mp.stop();
				mp.reset();
                mediaPlayerPrepared = false;
			} catch (Exception e) {
				ErrorReporter.report(e);
			}
		} else {
			mp = new MediaPlayer();
		}

		// The mute state does not carry over to a new URL.
		muted = false;
		userMuted = false;

		// autoplayDisabled returns true, so this always ends in DEFAULT.
		if(!autoplayDisabled()) {
			updateState(State.AUTOLOADING);
		} else {
			updateState(State.DEFAULT);
		}
	}

	private boolean autoplayDisabled() {
        //Autoplay is always disabled
		return true;
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        handler.removeCallbacks(mUpdateTimeTask);

		try {
			if(mp != null) {
                if(mediaPlayerPrepared) {
                    mp.pause();
                    // From AUTOPAUSED, onSurfaceTextureAvailable reattaches and, with autoplay
                    // disabled, moves to PAUSED.
                    updateState(InlineVideoView.State.AUTOPAUSED);
                } else {
                    // A prepare without a surface would start with no picture, so the player goes
                    // back to idle and the next surface prepares it again.
                    mp.reset();
                }
			}
		} catch (IllegalStateException e) {
			ErrorReporter.report(e);
		}
		// Returning true lets the TextureView release the SurfaceTexture itself.
		return true;
	}

	/**
	 * True only in LOADING, AUTOLOADING or AUTOPAUSED, so a new surface in DEFAULT, PAUSED,
	 * PLAYING or COMPLETED does nothing.
	 */
	private boolean shouldPlay() {
		return State.LOADING.equals(state) || autoplayState();
	}

	private boolean shouldSetPauseState() {
		return State.AUTOPAUSED.equals(state) && autoplayDisabled();
	}

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        //Check if the media player should play
		if(shouldPlay()) {
			this.surface = surface;
			//Enable all the media player listeners
			try {
				// Replaces a player that donePlaying released.
				if(mp == null) mp = new MediaPlayer();
				mp.setOnVideoSizeChangedListener(this);
				mp.setOnPreparedListener(this);
				mp.setOnCompletionListener(this);
				mp.setOnErrorListener(this);

                //If the video is not prepared already, the video is playing for the first time
                if(!mediaPlayerPrepared) {
                    //Set the video's url as the data source for the media player
                    mp.setDataSource(getContext(), Uri.parse(url));
                    //Make the media player's destination view be the texture view
                    attachSurface(surface);
                    //Call this method to independently prepare the video
                    mp.prepareAsync();
                } else { //The video is already prepared, and has at least played before
                    //Make the media player's destination view be the texture view
                    attachSurface(surface);
                    //Whether we are paused already, or need to play the video
                    if(shouldSetPauseState()) {
                        setPauseState();
                    } else {
                        setPlayState();
                    }
                }
				// The poll shows nothing until onPrepared sets mediaPlayerPrepared.
				updateProgressBar();
			} catch (Exception e) {
				// Any failure in setup, such as from setDataSource or prepareAsync, returns the
				// player to idle and the view to DEFAULT.
				ErrorReporter.report(e);
				if(mp != null) mp.reset();
				mediaPlayerPrepared = false;
				updateState(State.DEFAULT);
			}
		}
	}

	private boolean autoplayState() {
		return State.AUTOLOADING.equals(state) || State.AUTOPAUSED.equals(state);
	}

	/**
	 * Reached from onPrepared on first start or from onSurfaceTextureAvailable on resume;
	 * automatic states loop muted, while a user start unmutes unless the user muted.
	 */
	private void setPlayState() {
		boolean isAutoplay = autoplayState();
		if(isAutoplay) {
            //This video was set to autoplay, so loop it infinitely and mute its audio
			mp.setLooping(true);
			updateAudio(true);
		} else { //Let user choose to mute or not depending on previous settings
            updateAudio(false);
		}
		if(seekTo != -1) {
			mp.seekTo(seekTo);
			seekTo = -1;
		}
		refreshAudio();
		updateState(State.PLAYING);
		mp.start();
        mp.setOnCompletionListener(this);
	}

	private void attachSurface(SurfaceTexture surfaceTexture) {
		// The new Surface is attached before the old one is released, so the player never holds a
		// released surface.
		Surface previous = videoSurface;
		videoSurface = new Surface(surfaceTexture);
		mp.setSurface(videoSurface);
		if(previous != null) previous.release();
	}

	private void setPauseState() {
		updateState(State.PAUSED);
		// Stays paused and seeks to the current position on the newly attached surface.
		mp.seekTo(mp.getCurrentPosition());
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
        // Must be set before setPlayState, whose refreshAudio only sets volume on a prepared
        // player.
        mediaPlayerPrepared = true;

        //Update the video duration text view with the appropriate duration
        endTime.setText(Utilities.getDurationString(context, mp.getDuration()));

        //Set the seek bar max progress to the video's duration
        seekbar.setMax(mp.getDuration());

        setPlayState();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Sent on every completion; only non-looping playback rewinds, resets the labels and moves
		// to COMPLETED, which fires onVideoStopped.
		AnalyticsMap.sendEndOfVideoReached();
		if(!mp.isLooping()) {
			//Revert the media player to its initial state
			mp.seekTo(0);
            seekbar.setProgress(0);
            startTime.setText(Utilities.getDurationString(context,0));
			updateState(State.COMPLETED);
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		handler.removeCallbacks(mUpdateTimeTask);
		// Reset returns the player to idle so loadVideo can set the data source again; returning
		// true marks the error handled, so MediaPlayer does not also call onCompletion.
		mp.reset();
		mediaPlayerPrepared = false;
		updateState(State.DEFAULT);
		return true;
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		updateTextureViewSize(width, height);
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		//Do nothing
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		//Do nothing
	}

	/**
	 * Fits the video to the view's height, centered, with width from the aspect ratio. Example:
	 * view 1080x600, video 1280x720 gives scale 600/720 ≈ 0.833 and a 1066x600 texture. A 0x0
	 * report gives 600/0 = infinity, 0 × infinity = NaN, and (int) NaN = 0.
	 */
	private void updateTextureViewSize(int videoWidth, int videoHeight) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();

		int difWidth = (int) viewWidth;
		int difHeight = (int) viewHeight;

		//Scale the video to the view's height, keeping its aspect ratio
		float scaleY = viewHeight / videoHeight;
		float scaleX = scaleY;

		int newWidth = (int) (videoWidth * scaleX);

		textureView.setLayoutParams(new LayoutParams(newWidth, difHeight, Gravity.CENTER));
	}

    public boolean isPlaying() { //Checks to see if the video is playing or not
        // The loading states count as playing.
        return (state == State.PLAYING || state == State.LOADING || state == State.AUTOLOADING);
    }

    /**
     * Needs mp to be non-null; once mp is null the update task stops re-posting itself.
     */
    public void donePlaying() { //Releases the media player in order to allow other videos to play smoothly
        mp.stop();
        mp.reset();
        mp.release();
        mp = null;
        mediaPlayerPrepared = false;
        if(videoSurface != null) {
            videoSurface.release();
            videoSurface = null;
        }
    }

	public void stopPlayback() {
		try {
			if(mp != null) donePlaying();

			surface = null;
			// Without the listener, a new surface no longer reaches onSurfaceTextureAvailable;
			// COMPLETED fires onVideoStopped and restores the thumbnail.
			textureView.setSurfaceTextureListener(null);

			updateState(InlineVideoView.State.COMPLETED);
		} catch (Exception e) {
			ErrorReporter.report(e);
		}
	}

	private View.OnClickListener pauseListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			pauseVideo();
		}
	};

	private View.OnClickListener playListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			playVideo();
		}
	};

	private View.OnClickListener mFullscreenListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Pauses inline playback if prepared, then opens the same URL full screen, with the
			// same context cast as playVideo.
			AnalyticsMap.sendVideoFullscreened();
			pauseVideo();
			VideoViewActivity.launchVideo((AbstractPointBlankActivity)context, url);
		}
	};

	private View.OnClickListener mSoundControlListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleAudio();
		}
	};

}
