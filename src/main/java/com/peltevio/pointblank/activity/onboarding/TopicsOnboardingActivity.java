/*
 * Shows a searchable list of onboarding topics loaded from the API and lets the user follow or
 * unfollow them. The user's followed topics are also shown in five progress slots. The
 * selectedTopic map, keyed by topic ID, is the shared state: fetch fills it from the server's
 * follow flags, follow and unfollow change it, and refreshSelectedTopics draws it. Follow and
 * unfollow change local state first, then call the API, and undo the change if the call fails. A
 * tap either opens a preview popup, whose answer comes back through onActivityResult, or toggles
 * the topic directly, depending on an experiment flag. Every finish reports how many topics were
 * selected.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmetec.service.tracking.event.TopicsOnboardingFinishedEvent;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.exception.APIException;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Utilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;

public class TopicsOnboardingActivity extends AbstractPointBlankActivity {
    /**
     * Marks launches of the preview popup, so onActivityResult can pick out their replies.
     */
    private static final int REQUEST_CODE = 704;

    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.topic_unchecked_1)
    View topicUnchecked1;
    @Bind(R.id.topic_checked_1)
    View topicChecked1;
    @Bind(R.id.topic_unchecked_2)
    View topicUnchecked2;
    @Bind(R.id.topic_checked_2)
    View topicChecked2;
    @Bind(R.id.topic_unchecked_3)
    View topicUnchecked3;
    @Bind(R.id.topic_checked_3)
    View topicChecked3;
    @Bind(R.id.topic_unchecked_4)
    View topicUnchecked4;
    @Bind(R.id.topic_checked_4)
    View topicChecked4;
    @Bind(R.id.topic_unchecked_5)
    View topicUnchecked5;
    @Bind(R.id.topic_checked_5)
    View topicChecked5;
    @Bind(R.id.done_button)
    View doneButton;
    @Bind(R.id.circle_container)
    View circleContainer;

    @Bind(R.id.retry_view)
    View retryView;

    @Bind(R.id.loading_view)
    View loadingView;

    private TopicsAdapter topicsAdapter;
    /**
     * Stays null until the first successful fetch. After that it holds the server's list, which
     * filtering, follow and unfollow all read.
     */
    private List<Topic> topics;
    private SearchView searchView;

    /**
     * Insertion order decides which slot each selected topic fills. Keying by ID means following
     * the same topic twice still counts it once.
     */
    private Map<String, Topic> selectedTopic = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics_onboarding);
        ButterKnife.bind(this);

        // Clears the toolbar's start and end content insets, so custom toolbar content reaches
        // both edges.
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "TOPICS ONBOARDING SEEN");
        // Set as soon as the screen is created, so it is recorded even if the user leaves without
        // choosing anything.
        PrefManager.getInstance().setPref("HAS_SEEN_TOPICS_ONBOARDING", true);

        retryView.setVisibility(View.GONE);

        // The adapter must exist before fetch, because fetch's callbacks write into it.
        topicsAdapter = new TopicsAdapter(this, coordinatorLayout);
        fetch();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(topicsAdapter);

        // At this point the map is empty, so all five slots show unchecked and the done button is
        // hidden until results arrive.
        refreshSelectedTopics();
    }

    /**
     * Results arrive on the main thread, so the callbacks can touch views. A failure swaps the
     * loading view for the retry view. A success replaces the topics and syncs the selection from
     * each topic's follow flag. For example, a topic the server reports as not followed is removed
     * from the map even if it was there.
     */
    private void fetch(){
        ReactiveAPIService.getInstance().fetchOnboardingTopics()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PgList<Topic>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        loadingView.setVisibility(View.GONE);
                        retryView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(PgList<Topic> topicPgList) {
                        loadingView.setVisibility(View.GONE);
                        topics = topicPgList.getData();
                        // Only topics in this response are added or removed. A selected ID missing
                        // from the response stays in the map.
                        for (Topic topic: topics){
                            if (topic.getIsFollowing()){
                                selectedTopic.put(topic.getID(), topic);
                            } else {
                                selectedTopic.remove(topic.getID());
                            }
                        }
                        // The adapter gets its own copy, because the filter clears and refills
                        // adapter.filteredList and must not empty the topics list itself.
                        topicsAdapter.filteredList = new ArrayList<Topic>(topics);
                        topicsAdapter.notifyDataSetChanged();
                        retryView.setVisibility(View.GONE);
                        refreshSelectedTopics();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.topic_search_menu, menu);
        MenuItem searchViewItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
        searchView.setQueryHint(getString(R.string.search_topics));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Runs the filter on every keystroke. Returning false leaves the SearchView's
                // default handling in place.
                topicsAdapter.getFilter().filter(newText);
                return false;
            }
        });

        // This local name hides the doneButton field. It refers to the menu's done action, which
        // records a skip with the current count and then closes the screen.
        MenuItem doneButton = menu.findItem(R.id.action_done);
        doneButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The label carries the selection count as text, for example "3" when three topics
                // are selected, and the value is fixed at 0.
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "TOPICS ONBOARDING SKIPPED", String.valueOf(selectedTopic.size()), 0l);
                finish();
                return true;
            }
        });

        return true;
    }

    @Override
    public void finish() {
        super.finish();
        ReactiveAPIService.getInstance().sendEventV2(new TopicsOnboardingFinishedEvent(selectedTopic.size()));
    }

    @Override
    public String getCurrentScreen() {
        return "TOPICS_ONBOARDING";
    }
    
    @OnClick(R.id.retry_view)
    void onRetryClicked(){
        retryView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        fetch();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE && data != null) {
            Topic topicResult = (Topic) data.getSerializableExtra(Topic.class.getCanonicalName());
            if (topicResult != null) {
                if (resultCode == TopicOnboardingPopupActivity.RESULT_CODE_FOLLOW) {
                    followTopic(topicResult);
                } else if (resultCode == TopicOnboardingPopupActivity.RESULT_CODE_UNFOLLOW) {
                    unfollowTopic(topicResult);
                }
                refreshSelectedTopics();
            }
        }
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.search_topics);
    }

    private void followTopic(final Topic updatedTopic){
        // Matches with equals, because the topic passed in, for example one returned from the
        // popup, may be a different instance from the one in topics. The local change happens
        // before the API call, so the UI responds at once.
        for (final Topic topic : topics){
            if (topic.equals(updatedTopic)){
                topic.setIsFollowing(true);
                selectedTopic.put(updatedTopic.getID(), topic);
                ReactiveAPIService.getInstance().followTopic(topic)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<EmptyClass>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                topic.setIsFollowing(false);
                                selectedTopic.remove(updatedTopic.getID());
                                topicsAdapter.notifyDataSetChanged();
                                refreshSelectedTopics();

                                if (e instanceof APIException) {
                                    APIException apiException = (APIException) e;
                                    Utilities.showErrorSnackbar(TopicsOnboardingActivity.this, coordinatorLayout, apiException.getDisplayErrorMessage());
                                }
                            }

                            @Override
                            public void onNext(EmptyClass emptyClass) {
                            }
                        });
            }
        }
        // Redraws the list whether or not any loaded topic matched.
        topicsAdapter.notifyDataSetChanged();
    }

    private void unfollowTopic(final Topic updatedTopic){
        // Mirrors followTopic: clears the flag and removes the ID at once, and on API failure
        // restores both and shows the error message.
        for (final Topic topic : topics){
            if (topic.equals(updatedTopic)){
                topic.setIsFollowing(false);
                selectedTopic.remove(topic.getID());
                ReactiveAPIService.getInstance().unfollowTopic(topic)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<EmptyClass>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                topic.setIsFollowing(true);
                                selectedTopic.put(updatedTopic.getID(), topic);
                                topicsAdapter.notifyDataSetChanged();
                                refreshSelectedTopics();

                                if (e instanceof APIException) {
                                    APIException apiException = (APIException) e;
                                    Utilities.showErrorSnackbar(TopicsOnboardingActivity.this, coordinatorLayout, apiException.getDisplayErrorMessage());
                                }
                            }

                            @Override
                            public void onNext(EmptyClass emptyClass) {
                            }
                        });
            }
        }
        topicsAdapter.notifyDataSetChanged();
    }

    private void refreshSelectedTopics(){
        // With five or more selections, the done button shows and the slots are hidden but keep
        // their space. With fewer, each slot takes the next selected topic in insertion order. For
        // example, with 3 selected, slots 1 to 3 show checked and slots 4 and 5 show unchecked.
        if (selectedTopic.size() >= 5){
            doneButton.setVisibility(View.VISIBLE);
            circleContainer.setVisibility(View.INVISIBLE);
        } else {
            doneButton.setVisibility(View.GONE);
            circleContainer.setVisibility(View.VISIBLE);
            Iterator<Map.Entry<String, Topic>> it = selectedTopic.entrySet().iterator();
            for (int i = 0; i < 5; i ++){
                // Once the iterator runs out, topic stays null, which makes the remaining slots
                // show unchecked.
                Topic topic = null;
                if (it.hasNext()){
                    topic = it.next().getValue();
                }
                switch (i){
                    case 0:
                        setTopicButtonState(topicUnchecked1, topicChecked1, topic);
                        break;
                    case 1:
                        setTopicButtonState(topicUnchecked2, topicChecked2, topic);
                        break;
                    case 2:
                        setTopicButtonState(topicUnchecked3, topicChecked3, topic);
                        break;
                    case 3:
                        setTopicButtonState(topicUnchecked4, topicChecked4, topic);
                        break;
                    case 4:
                        setTopicButtonState(topicUnchecked5, topicChecked5, topic);
                        break;
                }
            }
        }
    }

    private void setTopicButtonState(View uncheckedView, View checkedView, final Topic topic){
        // A filled slot shows its checked view, and tapping it acts like tapping that topic's row.
        // An empty slot only shows its unchecked view and gets no listener here.
        if (topic != null){
            uncheckedView.setVisibility(View.GONE);
            checkedView.setVisibility(View.VISIBLE);
            checkedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With the preview on, the change comes back through onActivityResult.
                    // Otherwise it toggles directly and redraws the slots.
                    AnalyticsMap.sendTopicTapped(topic, null);
                    if (ExperimentManager.getInstance().shouldShowTopicOnboardingTopicPreview()) {
                        startActivityForResult(TopicOnboardingPopupActivity.getLaunchIntent(TopicsOnboardingActivity.this, topic), REQUEST_CODE);
                    } else {
                        if (topic.getIsFollowing()){
                            unfollowTopic(topic);
                        } else {
                            followTopic(topic);
                        }
                        refreshSelectedTopics();
                    }
                }
            });
        } else {
            uncheckedView.setVisibility(View.VISIBLE);
            checkedView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.done_button)
    void onDoneClicked(){
        finish();
    }

    /**
     * Matches case-insensitively on a substring of the topic name, using the trimmed query. An
     * empty query keeps every topic. A query of only spaces, such as " ", has length 1, trims to
     * "" and so also matches every topic. As with Android's Filter, performFiltering runs off the
     * main thread and publishResults runs on it.
     */
    private class TopicFilter extends Filter {

        private final TopicsAdapter adapter;

        /**
         * This list is reused and cleared on each run, so the results hand out a copy instead.
         */
        private final List<Topic> filteredList;

        private TopicFilter(TopicsAdapter adapter, List<Topic> originalList) {
            this.adapter = adapter;
            this.filteredList = new ArrayList<>();
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            filteredList.clear();
            final FilterResults results = new FilterResults();
            // Before the first fetch, topics is null and the results stay empty. The adapter's
            // list is also still null then, so publishResults does nothing.
            if (topics != null) {
                if (constraint.length() == 0) {
                    filteredList.addAll(topics);
                } else {
                    final String filterPattern = constraint.toString().toLowerCase().trim();

                    for (final Topic topic : topics) {
                        if (topic.getName().toLowerCase().contains(filterPattern)) {
                            filteredList.add(topic);
                        }
                    }
                }
                results.values = new ArrayList<>(filteredList);
                results.count = filteredList.size();
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Refills the adapter's own list in place rather than replacing it, then redraws.
            if (adapter != null && adapter.filteredList != null) {
                adapter.filteredList.clear();
                adapter.filteredList.addAll((ArrayList<Topic>) results.values);
                adapter.notifyDataSetChanged();
            }
        }

    }


    /**
     * Holds one topic row. Tapping the row does the same thing as tapping a filled slot.
     */
    class TopicVH extends RecyclerView.ViewHolder {

        @Bind(R.id.topic_tv)
        TextView topicTV;

        @Bind(R.id.followers_tv)
        TextView followersTV;

        @Bind(R.id.follow_button)
        ToggleButton followingButton;

        /**
         * Creates a TopicVH for the TopicsAdapter
         *
         * @param itemView The inflated view for a topic row
         */
        public TopicVH(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bind(final Topic topic) {
            // Fills the follower-count format string with the topic's following count.
            followersTV.setText(getString(R.string.NUMBER_followers, topic.getFollowingCount()));
            topicTV.setText(topic.getName());
            // The toggle only shows the current follow state. Changes go through the row's click
            // handler.
            followingButton.setChecked(topic.getIsFollowing());

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsMap.sendTopicTapped(topic, null);
                    if (ExperimentManager.getInstance().shouldShowTopicOnboardingTopicPreview()) {
                        startActivityForResult(TopicOnboardingPopupActivity.getLaunchIntent(TopicsOnboardingActivity.this, topic), REQUEST_CODE);
                    } else {
                        if (topic.getIsFollowing()){
                            unfollowTopic(topic);
                        } else {
                            followTopic(topic);
                        }
                        refreshSelectedTopics();
                    }
                }
            });
        }
    }

    /**
     * Shows filteredList, which stays null until the first fetch, so the count is 0 until then.
     * Filtering through getFilter narrows the rows shown.
     */
    public class TopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
    implements Filterable{

        private List<Topic> filteredList;
        private Context context;
        private CoordinatorLayout snackbarContainer;

        private final LayoutInflater mInflater;

        private TopicFilter topicFilter;

        /**
         * Instantiates a TopicsAdapter whose rows are TopicVH instances
         *
         * @param context          The context to be able to access the LayoutInflater
         * @param snackbarContainer The {@link CoordinatorLayout}
         */
        public TopicsAdapter(@NonNull Context context, @NonNull CoordinatorLayout snackbarContainer) {
            this.context = context;
            this.snackbarContainer = snackbarContainer;

            // Gets the LayoutInflater to inflate the individual view
            mInflater = LayoutInflater.from(context);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = mInflater.inflate(R.layout.row_topics_onboarding, parent, false);
            return new TopicVH(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The position indexes the filtered list, not topics, so it stays correct while a
            // search is active.
            Topic model = filteredList.get(position);
            // This cast holds because onCreateViewHolder only ever creates TopicVH.
            TopicVH vh = (TopicVH) holder;
            vh.bind(model);
        }

        @Override
        public int getItemCount() {
            return filteredList != null ? filteredList.size() : 0;
        }

        @Override
        public Filter getFilter() {
            // One filter is made on the first call and reused after. It reads the activity's
            // topics field, not the list passed in.
            if (topicFilter == null) {
                topicFilter = new TopicFilter(this, topics);
            }
            return topicFilter;
        }
    }
}
