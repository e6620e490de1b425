/*
 * Wires the video screen's views into a VideoViewActivity: bind looks up each of eight views by
 * resource id in the given source and stores it in the matching target field, casting it to the
 * field's type where that is narrower than View, and unbind sets the same eight fields back to
 * null. The quoted field names are passed along to name the field when a lookup or cast fails.
 */
package com.peltevio.pointblank.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class VideoViewActivity$$ViewBinder<T extends VideoViewActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Lookups run one after another in a fixed order; videoLoadingView and playButton are held as
   * plain View, so they skip the cast.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.videoView, "field 'video'");
    target.video = finder.castView(view, R.id.videoView, "field 'video'");
    view = finder.findRequiredView(source, R.id.videoLoadingView, "field 'videoLoadingView'");
    target.videoLoadingView = view;
    view = finder.findRequiredView(source, R.id.playButton, "field 'playButton'");
    target.playButton = view;
    view = finder.findRequiredView(source, R.id.seekbar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.seekbar, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.startTime, "field 'startTime'");
    target.startTime = finder.castView(view, R.id.startTime, "field 'startTime'");
    view = finder.findRequiredView(source, R.id.endTime, "field 'endTime'");
    target.endTime = finder.castView(view, R.id.endTime, "field 'endTime'");
    view = finder.findRequiredView(source, R.id.videoSoundControlView, "field 'audioControlButton'");
    target.audioControlButton = finder.castView(view, R.id.videoSoundControlView, "field 'audioControlButton'");
    view = finder.findRequiredView(source, R.id.videoFullscreenView, "field 'fullscreenControlButton'");
    target.fullscreenControlButton = finder.castView(view, R.id.videoFullscreenView, "field 'fullscreenControlButton'");
  }

  /**
   * Clears only the references held by the activity; the views themselves are left untouched.
   */
  @Override public void unbind(T target) {
    target.video = null;
    target.videoLoadingView = null;
    target.playButton = null;
    target.seekBar = null;
    target.startTime = null;
    target.endTime = null;
    target.audioControlButton = null;
    target.fullscreenControlButton = null;
  }
}
