/*
 * Builds the discover list: a header of navigation buttons at position 0, then a topic-section
 * header or a loading row at position 1, then one row per topic from a paged list. getItemViewType
 * and getItemCount derive this layout from the data, and onBindViewHolder shifts positions by two
 * to index the topics. Topic rows follow or unfollow right away, roll back the topic and toggle on
 * failure, and report API error messages through the optional Listener. Header buttons open other
 * screens, including TopicsIFollowActivity.
 */
package com.peltevio.pointblank.v2.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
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
import com.peltevio.pointblank.activity.NearbyActivity;
import com.peltevio.pointblank.activity.SingleFeedActivity;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.event.action.ActionTopicClicked;
import com.peltevio.pointblank.exception.APIException;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.v2.activity.TopicsIFollowActivity;

import org.greenrobot.eventbus.EventBus;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscriber;

public class DiscoverAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private LayoutInflater inflator;
    /**
     * View type constants; HEADER_TOPIC_ROW's value 1 is also compared against positions in
     * getItemViewType, so it doubles as the topic header's position.
     */
    private static final int HEADER_ROW = 0;
    private static final int HEADER_TOPIC_ROW = 1;
    private static final int TOPIC_ROW = 2;
    private static final int LOADING_ROW = 3;
    /**
     * Null until setData is called; its inner list supplies the topic rows.
     */
    private PgList<Topic> data;
    /**
     * Starts true and setData sets it true again, so whenever the topic list is empty getItemCount
     * adds a loading row.
     */
    private boolean loading = true;
    /**
     * Optional; error messages are dropped when no listener is set.
     */
    private Listener listener;

    public DiscoverAdapter(@NonNull Context context) {
        this.context = context;
        this.inflator = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;
        // Any type not listed, including TOPIC_ROW, gets a topic row.
        switch (viewType) {
            case HEADER_ROW:
                v = inflator.inflate(R.layout.discover_header, parent, false);
                holder = new HeaderVH(v);
                break;
            case HEADER_TOPIC_ROW:
                v = inflator.inflate(R.layout.row_discover_topic_header, parent, false);
                holder = new TopicHeaderVH(v);
                break;
            case LOADING_ROW:
                v = inflator.inflate(R.layout.row_loading, parent, false);
                holder = new PgListAdapter.LoadingViewHolder(v);
                break;
            default:
                v = inflator.inflate(R.layout.row_discover_topic, parent, false);
                holder = new TopicVH(v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header rows need no per-position data because their click handlers are set when the
        // holder is created; topic-header and loading rows bind nothing.
        if (holder instanceof HeaderVH) {
            HeaderVH headerVH = (HeaderVH) holder;

        } else if (holder instanceof TopicVH) {
            TopicVH topicVH = (TopicVH) holder;
            // Topic rows start at position 2, after the header and the topic header.
            topicVH.setupView(getData().getData().get(getDataPosition(position)));
        }
    }

    private int getDataPosition(int position) {
        // For example, position 2 maps to index 0 and position 5 to index 3.
        return position - 2;
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TOPIC_ROW;
        // With three topics, positions 0 to 4 are: 0 header, 1 topic header, 2 to 4 topic rows.
        // With null or empty data, position 1 becomes the loading row instead.
        if (position == 0)
            viewType = HEADER_ROW;
        else if (position == HEADER_TOPIC_ROW && getData() != null && getData().getData().size() > 0)
            viewType = HEADER_TOPIC_ROW;
        else if (position == HEADER_TOPIC_ROW && (getData() == null || getData().getData().isEmpty()))
            viewType = LOADING_ROW;
        return viewType;
    }

    @Override
    public int getItemCount() {
        // header + list + loading
        int count = 0;
        // Three topics give 3 + 1 = 4 here, and the header makes 5; the loading row is never added
        // then because the count is already above 1.
        if (getData() != null && getData().getData().size() > 0)
            count = (getData().getData().size()) + 1;
        count++;
        // With null or empty data only the header is counted, and loading adds the loading row for
        // a total of 2.
        if (count == 1 && loading)
            count++;
        return count;
    }

    public boolean hasData() {
        // A page list counts as having data only when it is non-null and its own empty check is
        // false.
        return data != null && !data.empty();
    }

    public PgList<Topic> getData() {
        return data;
    }

    public void setData(PgList<Topic> data) {
        // Every new page list turns the loading flag back on.
        this.loading = true;
        this.data = data;
        notifyDataSetChanged();
    }

    public Subscriber<PgList<Topic>> getSubscriber() {
        return null;
    }

    /**
     * An inner class, so it reads the adapter's context and listener directly.
     */
    class TopicVH extends RecyclerView.ViewHolder {

        @Bind(R.id.topic_tv) TextView topicTV;
        @Bind(R.id.followers_tv) TextView followersTV;
        @Bind(R.id.follow_toggle) ToggleButton followToggle;

        public TopicVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }


        public void setupView(final Topic topic) {
            followersTV.setText(context.getString(R.string.NUMBER_followers, topic.getFollowingCount()));
            topicTV.setText(topic.getName());


            followToggle.setChecked(topic.getIsFollowing());
            // The tag records which topic this toggle shows now; the error callbacks compare
            // against it by reference so a recycled row is not reset for another topic.
            followToggle.setTag(topic);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Posts an ActionTopicClicked event to the default EventBus instead of opening
                    // a screen; whoever subscribes to that event handles the tap.
                    EventBus.getDefault().post(new ActionTopicClicked(topic, null));
                }
            });

            followToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only a press by the user counts; setChecked calls from setupView or from the
                    // error handlers also reach this listener and must not send requests.
                    if (compoundButton.isPressed()) {
                        // The topic changes before the request is sent; each error handler sets it
                        // back.
                        topic.setIsFollowing(b);
                        // Inside this callback isChecked matches b, so it picks the request for
                        // the new state.
                        if (followToggle.isChecked())
                            followTopic(topic);
                        else
                            unFollowTopic(topic);
                    }
                }
            });
        }

        private void unFollowTopic(final Topic topic) {
            ReactiveAPIService.getInstance().unfollowTopic(topic).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<EmptyClass>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // The topic itself always reverts, even if the row now shows another topic;
                    // only the toggle reset depends on the tag.
                    topic.setIsFollowing(true);
                    if (followToggle.getTag() == topic) followToggle.setChecked(true);
                    if (e instanceof APIException) {
                        APIException apiException = (APIException) e;
                        // Errors that are not APIException only roll back state, with no message.
                        if (listener != null) {
                            listener.onError(apiException.getDisplayErrorMessage());
                        }
                    }
                }

                @Override
                public void onNext(EmptyClass emptyClass) {
                }
            });
        }

        private void followTopic(final Topic topic) {
            // The two Action1 callbacks handle items and errors; success does nothing, and
            // completion is not observed.
            ReactiveAPIService.getInstance().followTopic(topic)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                            new Action1<EmptyClass>() {
                                @Override
                                public void call(EmptyClass emptyClass) {
                                }
                            },
                            new Action1<Throwable>() {
                                @Override
                                public void call(Throwable e) {
                                    // Same rollback as unFollowTopic, in the opposite direction.
                                    topic.setIsFollowing(false);
                                    if (followToggle.getTag() == topic) followToggle.setChecked(false);
                                    if (e instanceof APIException) {
                                        APIException apiException = (APIException) e;
                                        if (listener != null) {
                                            listener.onError(apiException.getDisplayErrorMessage());
                                        }
                                    }
                                }
                            });
        }
    }

    /**
     * Click handlers are set once in the constructor because the header's buttons do not depend on
     * position or data.
     */
    public class HeaderVH extends RecyclerView.ViewHolder {
        @Bind(R.id.trending_button) public View trendingButton;
        @Bind(R.id.new_button) public View newButton;
        @Bind(R.id.nearby_button) public View nearbyButton;
        @Bind(R.id.topics_button) public View topicsButton;

        public HeaderVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            trendingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trending opens the single-feed screen with TOP_QUESTIONS, and New opens it
                    // with RECENT_QUESTIONS.
                    context.startActivity(SingleFeedActivity.getLaunchIntent(context, FeedType.TOP_QUESTIONS));
                }
            });
            newButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(SingleFeedActivity.getLaunchIntent(context, FeedType.RECENT_QUESTIONS));
                }
            });
            nearbyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The nearby screen is started with a plain intent and no extras.
                    context.startActivity(new Intent(context, NearbyActivity.class));
                }
            });
            topicsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the list of topics the user follows, where rows can be unfollowed or
                    // opened.
                    Intent intent = new Intent(context, TopicsIFollowActivity.class);
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Holder for the topic-section header row; it has no fields because its layout carries no
     * per-item data.
     */
    private class TopicHeaderVH extends RecyclerView.ViewHolder {
        public TopicHeaderVH(View itemView) {
            super(itemView);
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Receives the display message from a failed follow or unfollow request, called on the main
     * thread.
     */
    public interface Listener {
        void onError(@NonNull String error);
    }
}
