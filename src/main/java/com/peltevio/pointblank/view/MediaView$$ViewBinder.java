/*
 * Fills and clears MediaView's three view fields for ButterKnife: bind finds each required child
 * by id and casts it to the field's type, and unbind sets them to null.
 */
package com.peltevio.pointblank.view;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class MediaView$$ViewBinder<T extends MediaView> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted field name in its message when the id is absent,
        // and castView does the same when the view has another type.
        view = (View) finder.findRequiredView(source, R.id.media_iv, "field 'imageView'");
        target.imageView = ((SimpleDraweeView) finder.castView(view, R.id.media_iv, "field 'imageView'"));
        view = (View) finder.findRequiredView(source, R.id.media_vv, "field 'videoView'");
        target.videoView = ((InlineVideoView) finder.castView(view, R.id.media_vv, "field 'videoView'"));
        view = (View) finder.findRequiredView(source, R.id.sensitive_overlay, "field 'sensitiveOverlay'");
        target.sensitiveOverlay = ((FrameLayout) finder.castView(view, R.id.sensitive_overlay, "field 'sensitiveOverlay'"));
    }

    @Override
    public void unbind(final T target) {
        // Nulls the references so the target no longer holds the views.
        target.imageView = null;
        target.videoView = null;
        target.sensitiveOverlay = null;
    }
}
