/*
 * Looks up each view of the answers screen's layout by id, casts it to the type of its activity
 * field and stores it there, then attaches listeners that forward clicks, check changes and text
 * edits to the activity's handler methods. ButterKnife.bind in the activity's onCreate reaches
 * bind, which must run after the layout is set so the lookups find the views. unbind clears the
 * same fields. The activity reads these fields and receives these callbacks, so a field or handler
 * renamed there must be renamed here too.
 */
package com.peltevio.pointblank.activity;

import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.facebook.drawee.view.SimpleDraweeView;

import github.ankushsachdeva.emojicon.EmojiconEditText;

/**
 * T may be AnswersListActivity or any subclass, so the bindings also apply to subclasses.
 */
public class AnswersListActivity$$ViewBinder<T extends AnswersListActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each listener is attached to the view just looked
        // up, before the next lookup overwrites it.
        View view;
        // findRequiredView throws if the id is missing from the layout, and castView throws if the
        // view's class does not match. The quoted text names the field in that error.
        view = (View) finder.findRequiredView(source, R.id.mainCoordinatorLayout, "field 'coordinatorLayout'");
        target.coordinatorLayout = (CoordinatorLayout) finder.castView(view, R.id.mainCoordinatorLayout, "field 'coordinatorLayout'");
        view = (View) finder.findRequiredView(source, R.id.recyclerView, "field 'mRecyclerView'");
        target.mRecyclerView = (RecyclerView) finder.castView(view, R.id.recyclerView, "field 'mRecyclerView'");
        view = (View) finder.findRequiredView(source, R.id.swipeRefreshLayout, "field 'swipeLayout'");
        target.swipeLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipeRefreshLayout, "field 'swipeLayout'");
        // The send button is stored and also given a click handler. DebouncingOnClickListener
        // drops repeat clicks that arrive before it re-enables itself on the main thread, so a
        // quick double tap reaches onPostClick once.
        view = (View) finder.findRequiredView(source, R.id.send_button, "field 'postBtn' and method 'onPostClick'");
        target.postBtn = (TextView) finder.castView(view, R.id.send_button, "field 'postBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPostClick();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.twitter_toggle, "field 'twitterToggle' and method 'onTwitterToggled'");
        target.twitterToggle = (ToggleButton) finder.castView(view, R.id.twitter_toggle, "field 'twitterToggle'");
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                target.onTwitterToggled(p0, p1);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.gif_button, "field 'gifButton' and method 'gifButtonOnClick'");
        target.gifButton = (ImageButton) finder.castView(view, R.id.gif_button, "field 'gifButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.gifButtonOnClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.media_button, "field 'mediaBtn' and method 'onMediaButtonClick'");
        target.mediaBtn = (ImageView) finder.castView(view, R.id.media_button, "field 'mediaBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onMediaButtonClick(p0);
            }
        });
        // The emoji toggle gets no listener here; taps on the emoji container reach it through
        // onEmojiClick.
        view = (View) finder.findRequiredView(source, R.id.emoji_toggle, "field 'emojiToggle'");
        target.emojiToggle = (ToggleButton) finder.castView(view, R.id.emoji_toggle, "field 'emojiToggle'");
        view = (View) finder.findRequiredView(source, R.id.emoji_container, "field 'emojiContainer' and method 'onEmojiClick'");
        // Stored as a plain View, so no cast is needed.
        target.emojiContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onEmojiClick(p0);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.media_thumbnail_container, "field 'thumbnailContainer'");
        target.thumbnailContainer = view;
        // Tapping the thumbnail itself clears the attachment, the same as the dismiss button bound
        // further down.
        view = (View) finder.findRequiredView(source, R.id.media_thumbnail, "field 'thumbnailView' and method 'clearMedia'");
        target.thumbnailView = (SimpleDraweeView) finder.castView(view, R.id.media_thumbnail, "field 'thumbnailView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearMedia();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.post_attachment_container, "field 'postAttachmentContainer'");
        target.postAttachmentContainer = view;
        view = (View) finder.findRequiredView(source, R.id.post_edit_text, "field 'postEditText' and method 'onPostTextChanged'");
        target.postEditText = (EmojiconEditText) finder.castView(view, R.id.post_edit_text, "field 'postEditText'");
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.onPostTextChanged(p0);
            }

            @Override
            public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
            }

            @Override
            public void afterTextChanged(Editable p0) {
            }
        });
        view = (View) finder.findRequiredView(source, R.id.post_profile, "field 'profilePhotoView'");
        target.profilePhotoView = (ProfilePhotoView) finder.castView(view, R.id.post_profile, "field 'profilePhotoView'");
        // The dismiss button has only a click handler and no field, so unbind has nothing to clear
        // for it.
        view = (View) finder.findRequiredView(source, R.id.media_thumbnail_dismiss, "method 'clearMedia'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearMedia();
            }
        });
    }

    /**
     * Sets all 14 fields filled by bind back to null; the listeners stay attached to the views.
     */
    @Override
    public void unbind(T target) {
        target.coordinatorLayout = null;
        target.mRecyclerView = null;
        target.swipeLayout = null;
        target.postBtn = null;
        target.twitterToggle = null;
        target.gifButton = null;
        target.mediaBtn = null;
        target.emojiToggle = null;
        target.emojiContainer = null;
        target.thumbnailContainer = null;
        target.thumbnailView = null;
        target.postAttachmentContainer = null;
        target.postEditText = null;
        target.profilePhotoView = null;
    }
}
