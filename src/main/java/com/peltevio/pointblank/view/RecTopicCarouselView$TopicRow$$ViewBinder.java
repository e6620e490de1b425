/*
 * Binds the three widgets of a RecTopicCarouselView.TopicRow from a source by resource id: topic
 * name, follower count and follow toggle. unbind releases them. Each lookup uses ButterKnife's
 * findRequiredView, so a missing id fails and reports the quoted field description. castView then
 * checks that the view is of the field's type.
 */
package com.peltevio.pointblank.view;

import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class RecTopicCarouselView$TopicRow$$ViewBinder<T extends RecTopicCarouselView.TopicRow> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup; each found view is cast and stored before the next
        // search.
        View view;
        view = (View) finder.findRequiredView(source, R.id.topic_tv, "field 'topicTV'");
        target.topicTV = (TextView) finder.castView(view, R.id.topic_tv, "field 'topicTV'");
        view = (View) finder.findRequiredView(source, R.id.followers_tv, "field 'followersTV'");
        target.followersTV = (TextView) finder.castView(view, R.id.followers_tv, "field 'followersTV'");
        view = (View) finder.findRequiredView(source, R.id.follow_toggle, "field 'followToggle'");
        target.followToggle = (ToggleButton) finder.castView(view, R.id.follow_toggle, "field 'followToggle'");
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields means the row holds no references to its views once it is unbound.
        target.topicTV = null;
        target.followersTV = null;
        target.followToggle = null;
    }
}
