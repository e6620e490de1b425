/*
 * Lets the user play a picked video, trim it with a range seek bar and return the chosen clip to
 * the caller. onCreate reads the duration and size from the intent's URI, then builds the player,
 * the seek bar and six thumbnails. Each seek-bar change starts TrimVideoTask, whose onPostExecute
 * points the player at the trimmed file and updates currentTimeMS, fileSize and currentVideoUri.
 * finishEditing checks those values against the limits and returns currentVideoUri as RESULT_OK
 * data. stopPosition is shared by the play button, the touch handler, the completion listener and
 * the trim result, and decides where playback resumes.
 */
package com.peltevio.pointblank.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.util.MediaUtils;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.util.VideoEditRangeSeekBar;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

public class VideoEditActivity extends AbstractPointBlankActivity {

    private static final String EXTRA_URI = "EXTRA_URI";
    public static final int REQUEST_VIDEO = 7163;
    /**
     * Both limits are read once, when the class is initialised, so later changes in
     * ExperimentManager do not reach an already loaded class.
     */
    public static final int MAX_LENGTH = ExperimentManager.getInstance().getMaxVideoLengthSeconds();
    public static final int MAX_SIZE = ExperimentManager.getInstance().getMaxVideoSize();

    private static final int THUMBNAIL_COUNT = 6;

    private Bitmap thumbnails[] = new Bitmap[THUMBNAIL_COUNT];
    /**
     * Duration of the original video in ms; currentTimeMS tracks the clip that would be returned
     * and starts equal to it.
     */
    private long videoTimeMS;
    private long currentTimeMS;
    /**
     * Size in KB, truncated by the integer division by 1024 before it is widened to double; for
     * example, 1,500,000 bytes gives 1464.
     */
    private double fileSize;

    private Uri uri;
    private Uri currentVideoUri;

    private DecimalFormat oneDecimalFormat = new DecimalFormat("0.#");

    @Bind(R.id.close_button)
    ImageButton mCloseBtn;

    @Bind(R.id.done_btn)
    TextView mDoneBtn;

    /**
     * The URI travels as the intent's data, which onCreate reads back with getData.
     */
    public static Intent getLaunchIntent(Activity context, Uri videoUri) {
        Intent it = new Intent(context, VideoEditActivity.class);
        it.setData(videoUri);
        return it;
    }

    /**
     * Position in ms to resume playback from; it is reset to 0 on completion and after each trim.
     */
    int stopPosition = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        uri = getIntent().getData();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(this, uri);
        // The duration metadata is a string of milliseconds, parsed here into a long.
        videoTimeMS = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        File file = new File(Utilities.getPath(this, uri));
        fileSize = file.length() / 1024;
        currentVideoUri = uri;
        setContentView(R.layout.activity_video_edit);
        ButterKnife.bind(this);

        final VideoView videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setVideoURI(uri);
        videoView.seekTo(100);
        findViewById(R.id.playButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.playButton).setVisibility(View.GONE);
                // Resumes from the position saved when the touch handler paused, or from 0 after
                // completion or a trim.
                videoView.seekTo(stopPosition);
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPosition = 0;
                findViewById(R.id.playButton).setVisibility(View.VISIBLE);
            }
        });

        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                // Only ACTION_DOWN toggles playback, and returning true consumes the whole
                // gesture, so each touch toggles once.
                if (action == MotionEvent.ACTION_DOWN) {
                    findViewById(R.id.playButton).setVisibility(View.GONE);
                    if (videoView.isPlaying()) {
                        stopPosition = videoView.getCurrentPosition();
                        videoView.pause();
                        findViewById(R.id.playButton).setVisibility(View.VISIBLE);
                    } else {
                        videoView.seekTo(stopPosition);
                        videoView.start();
                        findViewById(R.id.playButton).setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });

        // Seek-bar units are tenths of a second: a 12,345 ms video gives the range 0..123, and the
        // listener divides by 10 to pass seconds, so 123 becomes 12.3 s.
        VideoEditRangeSeekBar<Integer> seekBar = new VideoEditRangeSeekBar<Integer>( 0, (int) (videoTimeMS/100d), this);
        seekBar.setOnRangeSeekBarChangeListener(new VideoEditRangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
            @Override
            public void onRangeSeekBarValuesChanged(VideoEditRangeSeekBar<?> bar, Integer minValue,
                    Integer maxValue) {
                if (videoView.isPlaying()) {
                    videoView.stopPlayback();
                    findViewById(R.id.playButton).setVisibility(View.VISIBLE);
                }
                showPleaseWaitDialog(true);
                // Each trim reads the original uri, not currentVideoUri, so a new range is cut
                // from the full video rather than from an earlier trim.
                new TrimVideoTask().execute(Utilities.getPath(VideoEditActivity.this, uri), (double) minValue/10d, (double) maxValue/10d);
            }
        });
        // Until a trim completes, the clip that would be returned is the whole video.
        currentTimeMS = videoTimeMS;

        ViewGroup layout = (ViewGroup) findViewById(R.id.rangeseekbar_container);
        layout.addView(seekBar);
        // Thumbnails are taken before release because they need the open retriever.
        setupThumbnails(retriever);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.time)).setText(getString(R.string.seconds_abbreviation, oneDecimalFormat.format(videoTimeMS/1000.0)));
        ((TextView) findViewById(R.id.size)).setText(getString(R.string.file_size, oneDecimalFormat.format(fileSize/1000.0)));
    }

    private void setupThumbnails(MediaMetadataRetriever retriever) {
        // getFrameAtTime takes microseconds, hence the * 1000. For 12,000 ms the step is 2,000 ms,
        // so frames come from 0, 2, 4, 6, 8 and 10 s, each at the nearest sync frame.
        long videoTimeStep = videoTimeMS/THUMBNAIL_COUNT;
        for (int i = 0; i < THUMBNAIL_COUNT; i ++) {
            thumbnails[i] = retriever.getFrameAtTime(i*videoTimeStep*1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        }
        ((ImageView) findViewById(R.id.thumb1)).setImageBitmap(thumbnails[0]);
        ((ImageView) findViewById(R.id.thumb2)).setImageBitmap(thumbnails[1]);
        ((ImageView) findViewById(R.id.thumb3)).setImageBitmap(thumbnails[2]);
        ((ImageView) findViewById(R.id.thumb4)).setImageBitmap(thumbnails[3]);
        ((ImageView) findViewById(R.id.thumb5)).setImageBitmap(thumbnails[4]);
        ((ImageView) findViewById(R.id.thumb6)).setImageBitmap(thumbnails[5]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.video_edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The menu's done item leads to the same checks as the done button.
            case R.id.action_done:
                finishEditing();
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public String getCurrentScreen() {
        return "EDIT_VIDEO_VIEW";
    }

    @OnClick(R.id.done_btn)
    void finishEditing() {
        // Length is checked first, then size, and only one toast shows. With MAX_LENGTH 30 the
        // limit is 30,000 ms; with MAX_SIZE 10 the limit is 10,240, compared against fileSize in
        // KB.
        if (currentTimeMS > MAX_LENGTH*1000) {
            AnalyticsManager.sendGAEvent("Event", "Video Upload Too Long", "length", currentTimeMS);
            Utilities.showToastAtTop(VideoEditActivity.this, getString(R.string.videos_must_be_under_NUMBER_seconds, MAX_LENGTH), Toast.LENGTH_SHORT);
        } else if (fileSize > MAX_SIZE*1024) {
            AnalyticsManager.sendGAEvent("Event", "Video Upload Too Big", "size", Double.doubleToLongBits(fileSize));
            Utilities.showToastAtTop(VideoEditActivity.this, getString(R.string.videos_must_be_under_NUMBER_mb_try_shortening_the_video_and_try_again, MAX_SIZE), Toast.LENGTH_SHORT);
        } else {
            AnalyticsManager.sendGAEvent("Event", "Video Edited Successfully");
            // The result carries currentVideoUri: the trimmed file if a trim succeeded, otherwise
            // the original URI.
            Intent result = new Intent();
            result.setData(currentVideoUri);
            setResult(Activity.RESULT_OK, result);
            finish();
        }
    }

    @OnClick(R.id.close_button)
    void closeEditor() {
        super.onBackPressed();
        // Passing 0, 0 suppresses the exit animation.
        overridePendingTransition(0,0);
    }

    /**
     * Runs MediaUtils.trimVideo off the main thread. The params must come in the order path
     * String, start seconds Double, end seconds Double, because doInBackground casts them by
     * position.
     */
    private class TrimVideoTask extends AsyncTask<Object, Void, File> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected File doInBackground(Object... params) {
            String file = (String) params[0];
            Double start = (Double) params[1];
            Double end = (Double) params[2];
            File outputFile = null;
            try {
                // An IOException leaves outputFile null, which onPostExecute treats as a failed
                // trim.
                outputFile = MediaUtils.trimVideo(file, start, end);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return outputFile;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }

        @Override
        protected void onPostExecute(File file) {
            VideoView videoView = (VideoView) findViewById(R.id.videoView);
            if (videoView != null) {
                // On a failed trim only the wait dialog is dismissed; the previous clip, size and
                // duration stay in effect.
                if (file == null) {
                    showPleaseWaitDialog(false);
                    return;
                }
                stopPosition = 0;
                videoView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
                findViewById(R.id.playButton).setVisibility(View.VISIBLE);
                videoView.setVideoURI(Uri.fromFile(file));
                showPleaseWaitDialog(false);
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(VideoEditActivity.this, Uri.fromFile(file));
                // The trimmed duration replaces currentTimeMS, which finishEditing checks against
                // MAX_LENGTH.
                currentTimeMS = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                currentVideoUri = Uri.fromFile(file);
                // Computed with the same truncated-KB rule as in onCreate, so the MAX_SIZE check
                // in finishEditing now applies to the trimmed file.
                fileSize = file.length() / 1024;
                ((TextView) findViewById(R.id.time)).setText(getString(R.string.seconds_abbreviation, oneDecimalFormat.format(currentTimeMS/1000.0)));
                ((TextView) findViewById(R.id.size)).setText(getString(R.string.file_size, oneDecimalFormat.format(fileSize/1000.0)));
            }
        }
    }
}
