/*
 * Connects the three views of a media gallery row to the holder's fields. bind finds each view by
 * id in the source and casts it to the field's type, and fails if a view is missing. unbind sets
 * the same fields back to null.
 */
package com.peltevio.pointblank.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class ChatMediaGalleryAdapter$ViewHolder$$ViewBinder<T extends com.peltevio.pointblank.adapter.ChatMediaGalleryAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> { 
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    
    view = finder.findRequiredView(source, R.id.thumbnail_iv, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.thumbnail_iv, "field 'mImage'");
    
    view = finder.findRequiredView(source, R.id.video_indicator, "field 'mVideoIndicator'");
    target.mVideoIndicator = finder.castView(view, R.id.video_indicator, "field 'mVideoIndicator'");
    
    view = finder.findRequiredView(source, R.id.ts_tv, "field 'mTSText'");
    target.mTSText = finder.castView(view, R.id.ts_tv, "field 'mTSText'");
    
  }

  @Override
  public void unbind(T target) {
    // Clears exactly the three fields that bind set, so the holder no longer references views of a
    // discarded layout.
    target.mImage = null;
    target.mVideoIndicator = null;
    target.mTSText = null;
    
  }
}
