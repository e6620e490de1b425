/*
 * Finds each required view in the fragment's inflated layout by id, casts it and stores it in the
 * fragment's package-visible fields, and wires click and text-change listeners that forward to the
 * fragment's handler methods. bind must run once the layout exists, which the fragment does by
 * calling ButterKnife.bind in onCreateView. unbind then nulls the stored fields. The description
 * strings passed to findRequiredView and castView name the field or method that needed the view,
 * for the error raised when an id is missing or has the wrong type.
 */
package com.peltevio.pointblank.fragment;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

public class AskPublicQuestionPreviewFragment$$ViewBinder<T extends AskPublicQuestionPreviewFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws instead of returning null when the id is not in the layout, so a
    // layout missing any of these ids fails here at bind time rather than later in the fragment.
    view = finder.findRequiredView(source, R.id.gifButton, "field 'gifButton' and method 'gifButtonOnClick'");
    target.gifButton = finder.castView(view, R.id.gifButton, "field 'gifButton'");
    // The debouncing listener suppresses rapid repeat clicks, so a double tap on the GIF button
    // does not open the search screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gifButtonOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.topicFlowContainer, "field 'questionTopicFlowContainer'");
    target.questionTopicFlowContainer = finder.castView(view, R.id.topicFlowContainer, "field 'questionTopicFlowContainer'");
    view = finder.findRequiredView(source, R.id.suggested_topic_layout, "field 'suggestedTopicFlowLayout'");
    target.suggestedTopicFlowLayout = finder.castView(view, R.id.suggested_topic_layout, "field 'suggestedTopicFlowLayout'");
    view = finder.findRequiredView(source, R.id.suggested_topic_container, "field 'suggestedTopicContainer'");
    // The field is a plain View, so the found view is stored directly without a cast.
    target.suggestedTopicContainer = view;
    view = finder.findRequiredView(source, R.id.ask_question_edit_text, "field 'questionEditText' and method 'onQuestionTextChanged'");
    target.questionEditText = finder.castView(view, R.id.ask_question_edit_text, "field 'questionEditText'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onQuestionTextChanged(s, start, before, count);
      }

      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void afterTextChanged(Editable s) {
      }
    });
    view = finder.findRequiredView(source, R.id.mediaPreviewContainer, "field 'mediaPreviewContainer'");
    target.mediaPreviewContainer = finder.castView(view, R.id.mediaPreviewContainer, "field 'mediaPreviewContainer'");
    view = finder.findRequiredView(source, R.id.photoPreview, "field 'photoPreview'");
    target.photoPreview = finder.castView(view, R.id.photoPreview, "field 'photoPreview'");
    view = finder.findRequiredView(source, R.id.videoPreview, "field 'videoPreview'");
    target.videoPreview = finder.castView(view, R.id.videoPreview, "field 'videoPreview'");
    view = finder.findRequiredView(source, R.id.askQuestionTextFragment_emojiToggle, "field 'emojiToggleButton'");
    target.emojiToggleButton = finder.castView(view, R.id.askQuestionTextFragment_emojiToggle, "field 'emojiToggleButton'");
    view = finder.findRequiredView(source, R.id.sendButton, "field 'sendButton' and method 'sendButtonOnClick'");
    target.sendButton = finder.castView(view, R.id.sendButton, "field 'sendButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendButtonOnClick(p0);
      }
    });
    // This view and the next two get listeners only; the fragment keeps no field for them, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.mediaButton, "method 'mediaButtonOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mediaButtonOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.close_btn, "method 'mediaCancelButtonOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.mediaCancelButtonOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.previewContainer, "method 'onAskLayoutClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAskLayoutClick(p0);
      }
    });
  }

  /**
   * Nulls each of the ten fields that bind assigned, so the fragment keeps no view references once
   * its view is torn down.
   */
  @Override public void unbind(T target) {
    target.gifButton = null;
    target.questionTopicFlowContainer = null;
    target.suggestedTopicFlowLayout = null;
    target.suggestedTopicContainer = null;
    target.questionEditText = null;
    target.mediaPreviewContainer = null;
    target.photoPreview = null;
    target.videoPreview = null;
    target.emojiToggleButton = null;
    target.sendButton = null;
  }
}
