/*
 * Lists topic search results, each row showing the topic name, its follower count and a follow
 * toggle. Tapping a row starts the topic screen for a result, with the topic as an extra. Toggling
 * follow updates the topic at once and sends a follow or unfollow request through the
 * ReactiveAPIService singleton on a new thread. The result is handled on the main thread, where a
 * failure restores the old state and may show an error snackbar. Each bind hands the holder the
 * activity and snackbar container given to the adapter, for that snackbar.
 */
package com.peltevio.pointblank.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.exception.APIException;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.interfaces.ITopic;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.activity.TopicActivity;

import java.io.Serializable;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class TopicSearchAdapter extends RecyclerView.Adapter<TopicSearchAdapter.VHTopic> {

    /**
     * Null until setTopics is called, and while null the list shows no rows.
     */
    private List<Topic> topics;
    private LayoutInflater layoutInflater;
    /**
     * An Activity rather than a plain context, because row taps start the topic screen with
     * startActivityForResult.
     */
    private Activity context;
    private CoordinatorLayout snackbarContainer;

    public TopicSearchAdapter(@NonNull Activity context,
                              @NonNull CoordinatorLayout snackbarContainer) {
        this.context = context;
        this.snackbarContainer = snackbarContainer;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public VHTopic onCreateViewHolder(final ViewGroup parent, int viewType) {
        View rootView = layoutInflater.inflate(R.layout.row_topic, parent, false);
        return new VHTopic(rootView);
    }

    @Override
    public void onBindViewHolder(final VHTopic holder, int position) {
        // Binding fills the views before the click listener is set; the listener looks up the
        // topic by position in whatever list is in place when the tap happens.
        holder.bind(context, snackbarContainer, topics.get(position));
        final int pos = position;
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsMap.sendTopicTapped((ITopic) topics.get(pos), null);
                Intent intent = new Intent(holder.itemView.getContext(), TopicActivity.class);
                // The topic is passed as a Serializable extra under topic_extra, so the cast needs
                // Topic to be Serializable at run time.
                intent.putExtra("topic_extra", (Serializable) topics.get(pos));
                // Request code REQUEST_TOPIC lets the host activity recognise the result.
                context.startActivityForResult(intent, AbstractPointBlankActivity.REQUEST_TOPIC);
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics != null ? topics.size() : 0;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    /**
     * Holds the topic it shows so the toggle handler and its request callbacks know which topic to
     * change; the holder is reused, so this field changes on each bind.
     */
    static final class VHTopic extends RecyclerView.ViewHolder {
        @Bind(R.id.topic_name_tv)
        TextView topicName;
        @Bind(R.id.followers_count_tv)
        TextView followersCount;
        @Bind(R.id.follow_btn)
        ToggleButton followBtn;

        private Topic topic;
        private CoordinatorLayout snackbarContainer;
        private Context context;

        public VHTopic(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(@NonNull Context context,
                         @NonNull CoordinatorLayout snackbarContainer,
                         Topic topic) {
            this.context = context;
            this.snackbarContainer = snackbarContainer;
            this.topic = topic;
            topicName.setText(topic.getName());
            followersCount.setText(context.getString(R.string.NUMBER_followers, topic.getFollowingCount()));
            // setChecked here also fires the checked-change listener, which ignores the change
            // because the button is not being pressed.
            followBtn.setChecked(topic.getIsFollowing());
        }

        @OnCheckedChanged(R.id.follow_btn)
        void followButtonOnCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only a change the user makes by pressing the toggle sends a request; changes made in
            // code, by bind or by a failed request reverting, pass through without one.
            if (buttonView.isPressed()) {
                // The model changes before the request, so the toggle and the topic agree at once
                // and only a failure has to undo it.
                topic.setIsFollowing(isChecked);
                // Kept because the holder may be bound to another topic before the request
                // finishes; the callbacks compare it with the current topic.
                final Topic requestTopic = topic;
                if (isChecked) {
                    // The request runs on a new thread and its callbacks run on the main thread,
                    // where the toggle can be changed.
                    ReactiveAPIService.getInstance().followTopic(topic).subscribeOn(Schedulers.newThread()).observeOn
                            (AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyClass>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure the requested topic reverts to not following, and so does
                            // the toggle if this row still shows it. A snackbar
                            // appears only for APIException; other errors revert silently.
                            requestTopic.setIsFollowing(false);
                            if (topic == requestTopic) {
                                followBtn.setChecked(false);
                            }

                            if (e instanceof APIException) {
                                APIException apiException = (APIException) e;
                                Utilities.showErrorSnackbar(context, snackbarContainer, apiException.getDisplayErrorMessage());
                            }
                        }

                        @Override
                        public void onNext(EmptyClass emptyClass) {

                        }
                    });

                } else {
                    ReactiveAPIService.getInstance().unfollowTopic(topic).subscribeOn(Schedulers.newThread()).observeOn
                            (AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyClass>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Mirrors the follow failure path: the topic returns to following, and
                            // so does the toggle if this row still shows it.
                            requestTopic.setIsFollowing(true);
                            if (topic == requestTopic) {
                                followBtn.setChecked(true);
                            }

                            if (e instanceof APIException) {
                                APIException apiException = (APIException) e;
                                Utilities.showErrorSnackbar(context, snackbarContainer, apiException.getDisplayErrorMessage());
                            }
                        }

                        @Override
                        public void onNext(EmptyClass emptyClass) {

                        }
                    });
                }
            }
        }
    }
}
