/*
 * Shows topics as inflated chips in a flow layout; tapping a chip posts a topic-click event
 * carrying the topic and optional question on the default EventBus. It is subscribed to the bus
 * only while attached to a window, and on a topic update event it finds the first chip whose topic
 * name matches and refreshes that chip's text and click payload. The holder list searched by the
 * update handler is rebuilt on every bind.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.commons.FlowLayout;
import com.peltevio.pointblank.event.TopicUpdatedEvent;
import com.peltevio.pointblank.event.action.ActionTopicClicked;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.interfaces.IQuestion;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TopicFlowLayout extends FlowLayout {

    private LayoutInflater layoutInflater;

    /**
     * One holder per chip from the latest bind, in display order.
     */
    private List<TopicHolder> topicHolders;

    public TopicFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        layoutInflater = LayoutInflater.from(context);
        topicHolders = new ArrayList<>();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The holder list is cleared before the empty check, so null or empty topics hide the layout
     * while its old chips, still present, stop receiving updates.
     */
    public void bind(List<Topic> topics, @Nullable final IQuestion context) {
        topicHolders = new ArrayList<>();
        if(topics == null || topics.isEmpty()){
            setVisibility(GONE);
        } else {
            removeAllViews();
            for(final Topic topic : topics) {
                // Inflated without a parent; addView below attaches it to this layout.
                View topicLayout = layoutInflater.inflate(R.layout.item_topic, null, false);
                TextView topicTextView = (TextView) topicLayout.findViewById(R.id.text);
                topicTextView.setText(topic.getName());

                topicLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventBus.getDefault().post(new ActionTopicClicked(topic, context));
                    }
                });

                topicHolders.add(new TopicHolder(topicLayout, topic, context));

                addView(topicLayout);
            }
            setVisibility(VISIBLE);
        }
    }

    /**
     * Runs on the main thread because it changes views. Matching compares each stored topic's name
     * with the event topic's name, and only the first match is updated.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TopicUpdatedEvent event) {
        Topic topic = event.getTopic();
        if (topic != null) {
            for(TopicHolder topicHolder: topicHolders) {
                if (topicHolder.getTopic().getName().equals(topic.getName())){
                    topicHolder.updateTopic(topic);
                    return;
                }
            }
        }
    }

    /**
     * Pairs a chip view with the topic and question it reports on click, so the topic can be
     * swapped in place without re-inflating.
     */
    private static final class TopicHolder {

        private View rootView;

        private TextView topicTextView;

        private Topic topic;

        private IQuestion question;

        public TopicHolder(View rootView, Topic topic, IQuestion question) {
            this.topic = topic;
            this.rootView = rootView;
            this.topicTextView = (TextView) rootView.findViewById(R.id.text);
            this.question = question;
        }

        public Topic getTopic() {
            return topic;
        }

        /**
         * The listener is replaced too, because the earlier one captured the old topic object.
         */
        public void updateTopic(final Topic topic) {
            this.topic = topic;
            topicTextView.setText(topic.getName());

            rootView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ActionTopicClicked(topic, question));
                }
            })
            ;
        }
    }
}
