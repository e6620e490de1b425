/*
 * Shows the topics the current user follows in a pull-to-refresh list whose rows can follow or
 * unfollow a topic or open it. onCreate binds the views, sets up TopicAdapter and posts one
 * refresh, which fetches the user's own profile off the main thread and hands its topic list to
 * the adapter. Tapping a row starts TopicActivity for a result, and onActivityResult swaps the
 * returned topic into the adapter's list by name. Each TopicViewHolder keeps its own follow
 * request subscription and uses boundTopic to tell whether a late error still belongs to the topic
 * it shows.
 */
package com.peltevio.pointblank.v2.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.exception.APIException;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.user.ProfileWrapper;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Utilities;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class TopicsIFollowActivity extends AbstractPointBlankActivity {
    @Bind(R.id.coordinatorLayout) CoordinatorLayout coordinatorLayout;
    @Bind(R.id.swipeContainer) SwipeRefreshLayout swipeRefreshLayout;
    @Bind(R.id.recyclerView) RecyclerView recyclerView;
    /**
     * Shown instead of recyclerView when a refresh completes with no topics.
     */
    @Bind(R.id.emptyView) View emptyView;

    /**
     * Created in onCreate; the refresh listener and onActivityResult both use it, so neither may
     * run before onCreate has finished.
     */
    private TopicAdapter adapter;

    /**
     * Each refresh replaces the adapter's whole list with the topics from a fresh profile fetch;
     * the request is subscribed on a new thread and its callbacks come back on the main thread so
     * they can touch views.
     */
    private SwipeRefreshLayout.OnRefreshListener swipeRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            ReactiveAPIService.getInstance().fetchProfileSelf()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<ProfileWrapper>() {
                        @Override
                        public void onCompleted() {
                            // Visibility is decided only here, after onNext has handed over the
                            // list; a null or empty topic list makes getItemCount return 0 and
                            // shows emptyView.
                            swipeRefreshLayout.setRefreshing(false);
                            if (adapter.getItemCount() == 0) {
                                emptyView.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            swipeRefreshLayout.setRefreshing(false);
                            Utilities.showErrorSnackbar(
                                    TopicsIFollowActivity.this,
                                    coordinatorLayout,
                                    getString(R.string.an_internal_server_error_occurred));
                            // Any fetch failure closes the screen after showing the snackbar.
                            finish();
                        }

                        @Override
                        public void onNext(ProfileWrapper profileWrapper) {
                            // The adapter stores this list object itself, so later changes in
                            // onActivityResult and in the rows act on the same list.
                            adapter.setTopics(profileWrapper.getProfile().getTopics());
                        }
                    });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics_i_follow);
        ButterKnife.bind(this);

        adapter = new TopicAdapter(this, coordinatorLayout);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        swipeRefreshLayout.setColorSchemeResources(Utilities.loadingColors);
        swipeRefreshLayout.setOnRefreshListener(swipeRefreshListener);
        // Posted to the view's queue so it runs once the layout is ready. The listener is called
        // by hand because setRefreshing(true) only shows the spinner and does not invoke
        // onRefresh.
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                swipeRefreshListener.onRefresh();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // request code used when launching TopicActivity
            case AbstractPointBlankActivity.REQUEST_TOPIC:
                // Only a RESULT_OK reply carries a topic back, under the same extra key the row
                // used when launching; data must be non-null in that case.
                if(resultCode == RESULT_OK) {
                    Topic modifiedTopic = (Topic)data.getSerializableExtra("topic_extra");
                    // Rows are matched by topic name rather than by reference; the first match is
                    // replaced and redrawn. For example, with A, B, C in the list and B returned,
                    // index 1 is replaced and only row 1 rebinds; if no name matches, nothing
                    // changes.
                    for(int i = 0; i < adapter.topics.size(); i++) {
                        if(adapter.topics.get(i).getName().equals(modifiedTopic.getName())) {
                            adapter.topics.set(i, modifiedTopic);
                            adapter.notifyItemChanged(i);
                            break;
                        }
                    }
                }
                break;
            default:
                // Other request codes go to the base activity.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.topics_i_follow);
    }

    /* **********************************************************************
     * Adapter
     * **********************************************************************/

    static final class TopicAdapter extends RecyclerView.Adapter<TopicViewHolder> {
        /**
         * Kept as an Activity rather than a Context because rows call startActivityForResult on
         * it.
         */
        private Activity context;
        private LayoutInflater layoutInflater;
        private List<Topic> topics;
        /**
         * Passed to every row so follow errors show their snackbar in this activity's coordinator
         * layout.
         */
        private CoordinatorLayout snackbarContainer;

        public TopicAdapter(Activity context, CoordinatorLayout snackbarContainer) {
            this.context = context;
            this.snackbarContainer = snackbarContainer;
            layoutInflater = LayoutInflater.from(context);
            // Starts empty so the list shows no rows until the first refresh delivers topics.
            topics = new ArrayList<>();
        }

        @Override
        public TopicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates the same row layout the discover list uses for its topic rows.
            View rootView = layoutInflater.inflate(R.layout.row_discover_topic, parent, false);
            return new TopicViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(TopicViewHolder holder, int position) {
            // Positions index the topic list directly; this adapter has no header rows.
            holder.bind(context, snackbarContainer, topics.get(position));
        }

        @Override
        public int getItemCount() {
            // The null check covers a null list handed to setTopics.
            return topics == null ? 0 : topics.size();
        }

        public void setTopics(List<Topic> topics) {
            this.topics = topics;
            // The whole list is redrawn because the new list may differ in every position.
            notifyDataSetChanged();
        }
    }

    /**
     * Rows are recycled, so bind reattaches both listeners each time and they capture the topic of
     * that bind.
     */
    static final class TopicViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.topic_tv) TextView topicText;
        @Bind(R.id.followers_tv) TextView followersText;
        @Bind(R.id.follow_toggle) ToggleButton followButton;

        /**
         * The one follow or unfollow request in flight for this row; a new press cancels it before
         * starting another.
         */
        private Subscription followApiSubscription;
        /**
         * The topic this row shows now; error callbacks compare it with the topic they captured so
         * a recycled row is not reset on behalf of a different topic.
         */
        private Topic boundTopic;

        public TopicViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public void bind(final Activity context, final CoordinatorLayout snackbarContainer, final Topic topic) {
            boundTopic = topic;
            topicText.setText(topic.getName());
            followersText.setText(itemView.getContext().getString(R.string.NUMBER_followers, topic.getFollowingCount()));
            // This runs while the previous bind's checked-change listener is still attached; that
            // listener ignores the change because the button is not pressed.
            followButton.setChecked(topic.getIsFollowing());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap is reported to analytics before TopicActivity is opened.
                    AnalyticsMap.sendTopicTapped(topic, null);

                    Intent intent = new Intent(context, TopicActivity.class);
                    intent.putExtra("topic_extra", topic);
                    // Started from the activity with request code REQUEST_TOPIC so the edited topic comes
                    // back to onActivityResult.
                    context.startActivityForResult(intent, AbstractPointBlankActivity.REQUEST_TOPIC);
                }
            });

            followButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a press by the user counts; setChecked calls from bind or from the
                    // error handlers below also reach this listener and must not send requests.
                    if(buttonView.isPressed()) {
                        // Unsubscribing drops the earlier request's callbacks, so after a quick
                        // follow then unfollow only the unfollow's result updates the topic.
                        if (followApiSubscription != null) {
                            followApiSubscription.unsubscribe();
                            followApiSubscription = null;
                        }

                        if (isChecked) {
                            // Callbacks are moved to the main thread because the error path
                            // changes the toggle.
                            followApiSubscription = ReactiveAPIService.getInstance()
                                    .followTopic(topic)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<EmptyClass>() {
                                        @Override
                                        public void onCompleted() {
                                            // The topic is what a rebound row shows.
                                            topic.setIsFollowing(true);
                                            // Topic state changes only on success; the toggle
                                            // already shows the new state from the press.
                                            topic.setFollowingCount(Utilities.getIncrementedDisplayString(topic.getFollowingCount()));
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // A recycled row now showing another topic is left
                                            // alone; both the rollback and the snackbar apply only
                                            // while this topic is still bound.
                                            if (boundTopic != topic) return;
                                            // Reverts the press; since the button is not pressed,
                                            // the listener above ignores this change and sends
                                            // nothing.
                                            followButton.setChecked(false);
                                            // Errors other than APIException only revert the
                                            // toggle, with no message.
                                            if (e instanceof APIException) {
                                                APIException apiException = (APIException) e;
                                                Utilities.showErrorSnackbar(context, snackbarContainer, apiException.getDisplayErrorMessage());
                                            }
                                        }

                                        @Override
                                        public void onNext(EmptyClass emptyClass) {}
                                    });

                        } else {
                            followApiSubscription = ReactiveAPIService.getInstance()
                                    .unfollowTopic(topic)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<EmptyClass>() {
                                        @Override
                                        public void onCompleted() {
                                            // Mirrors the follow branch, with the follower count
                                            // stepped down instead of up.
                                            topic.setIsFollowing(false);
                                            topic.setFollowingCount(Utilities.getDecrementedDisplayString(topic.getFollowingCount()));
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            if (boundTopic != topic) return;
                                            // Puts the toggle back to following when the unfollow
                                            // fails.
                                            followButton.setChecked(true);
                                            if (e instanceof APIException) {
                                                APIException apiException = (APIException) e;
                                                Utilities.showErrorSnackbar(context, snackbarContainer, apiException.getDisplayErrorMessage());
                                            }
                                        }

                                        @Override
                                        public void onNext(EmptyClass emptyClass) {}
                                    });
                        }
                    }
                }
            });
        }
    }

    /* **********************************************************************
     * Analytics
     * **********************************************************************/

    @Override
    public String getCurrentScreen() {
        // Screen name reported for analytics.
        return "TOPICS_I_FOLLOW";
    }
}
