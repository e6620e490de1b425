/*
 * Runs a topic picker. It first lists suggested topics for the question passed in the intent,
 * switches to server autocomplete results while the search box holds text, and returns the chosen
 * topics when done is tapped. One HashSet of selected topics is shared by both adapters and handed
 * back in the result, so a tap in either list changes what the other shows on its next bind. The
 * RecyclerView swaps adapters instead of holding two lists. Picking a search result clears the
 * query, which sends the list back to suggestions, and at most five topics can be selected.
 */
package com.peltevio.pointblank.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.TopicsForQuestion;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.model.SearchTopicWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Subscriber;
import rx.Subscription;
import com.jakewharton.rxbinding.support.v7.widget.RxSearchView;

public class TopicSearchActivity extends AbstractPointBlankActivity {
	@Bind(R.id.coordinatorLayout) CoordinatorLayout coordinatorLayout;
	@Bind(R.id.search_result) RecyclerView searchResultRecyclerView;

	/**
	 * EXTRA_TOPICS carries a HashSet<Topic> both into this screen and back out in the result.
	 */
	public static final String EXTRA_TOPICS = "topics";
	public static final String EXTRA_QUESTION = "question";

	private SearchView searchView;
	private SearchAdapter searchAdapter;

	/**
	 * Held so onDestroy can unsubscribe. searchTopicSubscription is replaced on each new query and
	 * set to null by cancelActiveTopicSearch.
	 */
	private Subscription searchViewBinderSubscription;
	private Subscription searchTopicSubscription;
	private Subscription suggestedTopicSubscription;

	private SuggestedTopicsAdapter suggestedTopicsAdapter;
	/**
	 * The one selection set. It is passed by reference to both adapters, changed in place by row
	 * clicks and returned by onDoneClicked.
	 */
	private HashSet<Topic> selectedTopics;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_search);
		ButterKnife.bind(this);

		final String question = getIntent().getStringExtra(EXTRA_QUESTION);
		// The cast expects the extra to be a HashSet<Topic>, as onDoneClicked writes it. A missing
		// extra gives null, which becomes an empty set below.
		selectedTopics = (HashSet<Topic>) getIntent().getSerializableExtra(EXTRA_TOPICS);
		if (selectedTopics == null) {
			selectedTopics = new HashSet<Topic>();
		}

		searchAdapter = new SearchAdapter(this, coordinatorLayout, selectedTopics);
		// suggestedTopicsAdapter is assigned further down. This works because the listener only
		// fires on a user tap, after onCreate has finished.
		searchAdapter.setListener(new SearchAdapter.Listener() {
			@Override
			public void onSelectedTopicsUpdated() {
				suggestedTopicsAdapter.updateSelectedTopics(selectedTopics);
				// Clearing the query with submit set to true makes the query stream emit an empty
				// string, which after the debounce switches the list back to the refreshed
				// suggestions.
				searchView.setQuery("", true);

				// Let us also hide the soft keyboard
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
			}
		});

		suggestedTopicsAdapter = new SuggestedTopicsAdapter(this, coordinatorLayout, selectedTopics);
		// A single request for suggestions. A failure only shows a toast, so the suggestions
		// section then stays empty.
		suggestedTopicSubscription = ReactiveAPIService.getInstance()
				.fetchRecommendedTopicsForQuestion(question)
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<TopicsForQuestion>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						Utilities.showToastAtTop(TopicSearchActivity.this, getString(R.string.an_internal_server_error_occurred), 0);
					}

					@Override
					public void onNext(TopicsForQuestion topicsForQuestion) {
						suggestedTopicsAdapter.setSuggestedTopics(topicsForQuestion.suggestedTopics);
					}
				});

		searchResultRecyclerView.setLayoutManager(new LinearLayoutManager(this));
		searchResultRecyclerView.addItemDecoration(new TopicDecoration(this, R.drawable.divider_line));
		// Suggestions show first; the adapter changes once the query stream emits.
		searchResultRecyclerView.setAdapter(suggestedTopicsAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);

		MenuItem searchViewItem = menu.findItem(R.id.action_search);
		// searchView exists only after the menu is inflated, so the field is null until this
		// method runs.
		searchView = (SearchView) MenuItemCompat.getActionView(searchViewItem);
		searchView.setIconifiedByDefault(false);

		// RxBinding emits the current query right on subscribe, so the first value is the empty
		// query and selects suggestions. debounce waits for 100 ms without typing, so typing "and"
		// quickly gives one search for "and". debounce delivers on a background scheduler, hence
		// the switch to the main thread before any adapter is touched.
		searchViewBinderSubscription = RxSearchView.queryTextChanges(searchView)
				.debounce(100L, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<CharSequence>() {
					@Override
					public void call(CharSequence charSequence) {
						// Old results are dropped on every query change, so a new query never
						// shows the previous query's rows while its own request is pending.
						searchAdapter.clear();

						// Trimming means a query of only spaces counts as empty and shows
						// suggestions.
						String query = charSequence.toString().trim();
						if (query.isEmpty()) {
							showSuggestedTopics();
						} else {
							searchTopicsAndShowResults(query);
						}
					}
				});

		searchView.setQueryHint(getString(R.string.search_topics));
		searchView.requestFocus();
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the query stream and the pending network callbacks so that none of them touch the
		// views after destroy.
		searchViewBinderSubscription.unsubscribe();
		suggestedTopicSubscription.unsubscribe();
		cancelActiveTopicSearch();
	}

	@Override
	public String getCurrentScreen() {
		return "SEARCH_TOPICS";
	}

	@OnClick(R.id.done_button)
	void onDoneClicked() {
		Intent data = new Intent();
		// Returns the same set object, now holding every add and remove made here, under the key
		// it was read from.
		data.putExtra(EXTRA_TOPICS, selectedTopics);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	private void showSuggestedTopics() {
		// Cancelling the pending search keeps a late reply from filling the search adapter while
		// suggestions are shown.
		cancelActiveTopicSearch();
		searchResultRecyclerView.setAdapter(suggestedTopicsAdapter);
	}

	private void searchTopicsAndShowResults(final String query) {
		// Dropping the previous request keeps a slow reply for an older query from replacing the
		// current results. For example, typing "an" and then "and" ends with only the "and"
		// results.
		cancelActiveTopicSearch();
		searchResultRecyclerView.setAdapter(searchAdapter);

		searchTopicSubscription = ReactiveAPIService.getInstance()
				.topicAutocomplete(query, 10)
				.subscribeOn(AndroidSchedulers.mainThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<SearchTopicWrapper>() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						Utilities.showToastAtTop(TopicSearchActivity.this, getString(R.string.an_internal_server_error_occurred), 0);
					}

					@Override
					public void onNext(SearchTopicWrapper response) {
						SearchTopicWrapper.SearchTopicData responseData = response.getData();
						// When the server reports no exact match, the results get an extra row for
						// creating a topic named after the query.
						searchAdapter.setSearchResult(query, responseData.getData(), !responseData.getFoundExactMatch());
					}
				});
	}

	private void cancelActiveTopicSearch() {
		// The null check and the reset make any call after the first do nothing until a new search
		// starts.
		if (searchTopicSubscription != null) {
			searchTopicSubscription.unsubscribe();
			searchTopicSubscription = null;
		}
	}

	/**
	 * Lists selected topics under one header, then the suggestions that are not selected under a
	 * second header. A header appears only when its section has rows. With 2 selected and 3 other
	 * suggestions there are 7 rows: 0 is the selected header, 1-2 the selected topics, 3 the
	 * suggestions header and 4-6 the suggestions.
	 */
	static final class SuggestedTopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context context;
		private CoordinatorLayout snackbarContainer;
		private LayoutInflater layoutInflater;
		private Set<Topic> selectedTopics;

		/**
		 * suggestedTopics keeps the server list as given, so it can be filtered again when the
		 * selection changes. The two ToShow lists are the rows actually drawn.
		 */
		private List<Topic> suggestedTopics = new ArrayList<>();
		private List<Topic> suggestedTopicsToShow = new ArrayList<>();
		private List<Topic> selectedTopicsToShow;

		public SuggestedTopicsAdapter(Context context, CoordinatorLayout snackbarContainer, Set<Topic> selectedTopics) {
			this.context = context;
			this.snackbarContainer = snackbarContainer;
			// A snapshot of the set at construction, refreshed only through updateSelectedTopics.
			this.selectedTopicsToShow = new ArrayList<>(selectedTopics);
			this.selectedTopics = selectedTopics;
			this.layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;

			switch (viewType) {
				// Both header types share one layout; only the bound text differs.
				case ViewType.SELECTED_HEADER:
				case ViewType.SEARCH_HEADER:
					holder = new HeaderViewHolder(layoutInflater.inflate(R.layout.row_search_header, parent, false));
					break;
				case ViewType.TOPIC:
					holder = new TopicViewHolder(layoutInflater.inflate(R.layout.row_checkable_search_item, parent, false));
					break;
				default:
					holder = new TopicViewHolder(layoutInflater.inflate(R.layout.row_checkable_search_item, parent, false));
					break;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
			int position = pos;
			final int viewType = getItemViewType(position);

			switch (viewType) {
				case ViewType.SELECTED_HEADER: {
					HeaderViewHolder selectedHeaderViewHolder = (HeaderViewHolder) holder;
					selectedHeaderViewHolder.bind(context.getString(R.string.selected_topics));
					break;
				}
				case ViewType.SEARCH_HEADER: {
					HeaderViewHolder searchHeaderViewHolder = (HeaderViewHolder) holder;
					searchHeaderViewHolder.bind(context.getString(R.string.suggested_topics));
					break;
				}
				case ViewType.TOPIC: {
					// Skips the selected header, then indexes into the selected section. Past that
					// section it also skips the selected topics and the suggestions header. With 2
					// selected and 3 suggestions, position 5 becomes 4, then 4 - 2 - 1 = 1, which
					// is the second suggestion.
					position -= (shouldShowSelectedHeader()) ? 1 : 0;

					final Topic topic;
					if (position < selectedTopicsToShow.size()) {
						topic = selectedTopicsToShow.get(position);
					} else {
						position -= selectedTopicsToShow.size();
						position -= (shouldShowSuggestHeader()) ? 1 : 0;
						topic = suggestedTopicsToShow.get(position);
					}

					final TopicViewHolder topicViewHolder = (TopicViewHolder) holder;
					topicViewHolder.bind(context, selectedTopics, topic);
					topicViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Matching is by name, so a server topic and a topic in the set with
							// the same name count as one.
							if (Utilities.containsTopicByName(selectedTopics, topic.getName())) {
								Utilities.removeTopicByName(selectedTopics, topic);
								// Rebuilding both sections moves the tapped topic between the
								// selected and suggested parts and redraws the whole list.
								updateSelectedTopics(selectedTopics);
							} else {
								// Five is the selection cap. A tap on a sixth topic shows a
								// restyled snackbar (error background, dimen text size, centered
								// text) instead of adding it.
								if (selectedTopics.size() < 5) {
									selectedTopics.add(topic);
									updateSelectedTopics(selectedTopics);
								} else {
									Snackbar topicLimitSnackbar = Snackbar.make(snackbarContainer, context.getString(R.string.you_can_add_up_to_5_topics), Snackbar.LENGTH_SHORT);
									View snackBarRootView = topicLimitSnackbar.getView();
									snackBarRootView.setBackgroundColor(context.getResources().getColor(R.color.error_dark_color));
									TextView snackBarTextView = ((TextView) snackBarRootView.findViewById(R.id.snackbar_text));
									snackBarTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_4));
									snackBarTextView.setGravity(Gravity.CENTER);
									topicLimitSnackbar.show();
								}
							}
						}
					});
					break;
				}
			}
		}

		@Override
		public int getItemCount() {
			int itemCount = selectedTopicsToShow.size();

			if (suggestedTopicsToShow != null) {
				itemCount += suggestedTopicsToShow.size();
			}

			if (shouldShowSelectedHeader()) {
				itemCount += 1;
			}

			if (shouldShowSuggestHeader()) {
				itemCount += 1;
			}

			return itemCount;
		}

		@Override
		public int getItemViewType(int pos) {
			int viewType = ViewType.TOPIC;

			int position = pos;

			// Only two header positions exist: 0 for the selected header, and X for the
			// suggestions header, where X is the number of selected topics plus one when the
			// selected header shows. The >= and == tests together reduce to position == X. With 2
			// selected, X = 3; with none selected, X = 0, so position 0 becomes the suggestions
			// header.
			if (position == 0 && shouldShowSelectedHeader()) {
				viewType = ViewType.SELECTED_HEADER;
			} else if (position >= (shouldShowSelectedHeader() ? selectedTopicsToShow.size() + 1 : selectedTopicsToShow.size()) &&
					position == (shouldShowSelectedHeader() ? selectedTopicsToShow.size() + 1 : selectedTopicsToShow.size() )
					&& shouldShowSuggestHeader()) {
				viewType = ViewType.SEARCH_HEADER;
			}

			return viewType;
		}

		public void setSuggestedTopics(List<Topic> topics) {
			// Selected topics are removed from the copy by name, so no topic appears in both
			// sections. The list passed in is kept unfiltered, which lets a deselected topic
			// reappear among the suggestions.
			suggestedTopics = topics;
			suggestedTopicsToShow = new ArrayList<>(suggestedTopics);
			for (Topic topic : selectedTopicsToShow) {
				Utilities.removeTopicByName(suggestedTopicsToShow, topic);
			}
			notifyDataSetChanged();
		}

		public void updateSelectedTopics(Set<Topic> selectedTopics) {
			// Rebuilds the selected snapshot in the set's iteration order, then filters the
			// suggestions against it again.
			this.selectedTopics = selectedTopics;
			this.selectedTopicsToShow = new ArrayList<>(selectedTopics);
			setSuggestedTopics(suggestedTopics);
		}

		private boolean shouldShowSelectedHeader() {
			return !selectedTopicsToShow.isEmpty();
		}

		private boolean shouldShowSuggestHeader() {
			return !suggestedTopicsToShow.isEmpty();
		}
	}

	/**
	 * Shows a results header followed by the search results, with the last row possibly a
	 * create-topic entry for the query. With no results and no such entry, the list is empty.
	 */
	static final class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context context;
		private CoordinatorLayout snackbarContainer;
		private LayoutInflater layoutInflater;
		private List<Topic> searchResultList;
		private Set<Topic> selectedTopics;
		/**
		 * The last server answer that no exact match exists. It only counts while query is not
		 * null.
		 */
		private boolean shouldShowCreateTopic = false;

		private String query;

		@Nullable private Listener listener;

		public SearchAdapter(Context context, CoordinatorLayout snackbarContainer, Set<Topic> selectedTopics) {
			this.context = context;
			this.snackbarContainer = snackbarContainer;
			this.selectedTopics = selectedTopics;
			this.layoutInflater = LayoutInflater.from(context);
			this.searchResultList = new ArrayList<>();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder holder;

			switch (viewType) {
				case ViewType.SEARCH_HEADER:
					holder = new HeaderViewHolder(layoutInflater.inflate(R.layout.row_search_header, parent, false));
					break;
				case ViewType.TOPIC:
					holder = new TopicViewHolder(layoutInflater.inflate(R.layout.row_checkable_search_item, parent, false));
					break;
				default:
					holder = new TopicViewHolder(layoutInflater.inflate(R.layout.row_checkable_search_item, parent, false));
					break;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
			final int viewType = getItemViewType(pos);
			final int position = pos;

			switch (viewType) {
				case ViewType.SEARCH_HEADER: {
					HeaderViewHolder searchHeaderViewHolder = (HeaderViewHolder) holder;
					searchHeaderViewHolder.bind(context.getString(R.string.search_results));
					break;
				}
				case ViewType.TOPIC: {
					final TopicViewHolder searchResultViewHolder = (TopicViewHolder) holder;
					// Position 0 is the header whenever any row exists, so result rows are shifted
					// by one.
					int index = position - ((shouldShowSearchHeader()) ? 1 : 0);
					final Topic topic = searchResultList.get(index);
					searchResultViewHolder.bind(context, selectedTopics, topic);
					searchResultViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (Utilities.containsTopicByName(selectedTopics, topic.getName())) {
								Utilities.removeTopicByName(selectedTopics, topic);
								// The row's check mark is updated in place instead of rebinding.
								// The listener then clears the query, which swaps the list back to
								// suggestions.
								searchResultViewHolder.setChecked(false);
								if (listener != null) {
									listener.onSelectedTopicsUpdated();
								}
							} else {
								if (selectedTopics.size() < 5) {
									selectedTopics.add(topic);
									searchResultViewHolder.setChecked(true);

									if (listener != null) {
										listener.onSelectedTopicsUpdated();
									}
								} else {
									Utilities.showErrorSnackbar(context, snackbarContainer, context.getString(R.string.you_can_add_up_to_5_topics));
								}
							}
						}
					});
					break;
				}
			}
		}

		@Override
		public int getItemCount() {
			int itemCount = 0;

			if (searchResultList != null) {
				itemCount += searchResultList.size();
			}

			if (shouldShowSearchHeader()) {
				itemCount += 1;
			}

			return itemCount;
		}

		@Override
		public int getItemViewType(int position) {
			// Only position 0 can be a header.
			return (position == 0 && shouldShowSearchHeader()) ? ViewType.SEARCH_HEADER : ViewType.TOPIC;
		}

		public void setListener(Listener listener) {
			this.listener = listener;
		}

		/**
		 * The create-topic entry is appended to the very list passed in, and that list becomes
		 * searchResultList without a copy. For example, query "rx" with 2 results and no exact
		 * match gives 3 topic rows plus the header, 4 items in all.
		 */
		public void setSearchResult(@Nullable String query, @NonNull List<Topic> searchResult, boolean shouldShowCreateTopic) {
			this.query = query;
			this.shouldShowCreateTopic = shouldShowCreateTopic;
			searchResultList = searchResult;
			if (shouldShowCreateTopic) {
				searchResult.add(new Topic(query));
			}
			notifyDataSetChanged();
		}

		public void clear() {
			// Empties the current list in place. Setting query to null makes
			// shouldShowCreateTopic() false, so the header goes away even though the flag field
			// keeps its last value.
			searchResultList.clear();
			query = null;
			notifyDataSetChanged();
		}

		private boolean shouldShowSearchHeader() {
			return (searchResultList != null && !searchResultList.isEmpty()) || shouldShowCreateTopic();
		}

		private boolean shouldShowCreateTopic() {
			return query != null && !query.isEmpty() && shouldShowCreateTopic && !Utilities.containsTopicByName(searchResultList, query);
		}

		/**
		 * Called after each add or remove made from a search row.
		 */
		interface Listener {
			void onSelectedTopicsUpdated();
		}
	}

	static final class HeaderViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.text) TextView textView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		/**
		 * Sets the header's label; the adapters pass the selected, suggested or search-results
		 * title.
		 */
		public void bind (String text) {
			textView.setText(text);
		}
	}

	static final class TopicViewHolder extends RecyclerView.ViewHolder {
		@Bind(R.id.title_text) TextView topicTextView;
		@Bind(R.id.subtitle_text) TextView followerText;
		@Bind(R.id.check_image) ImageView checkImage;

		public TopicViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
		}

		public void bind (@NonNull Context context, @Nullable Set<Topic> selectedTopics, @NonNull Topic data) {
			topicTextView.setText(data.getName());

			// A following count of the string "0" marks the row as a topic to create, in the
			// primary color. Any other value is formatted into NUMBER_followers in the secondary
			// text color.
			if ("0".equalsIgnoreCase(data.getFollowingCount())) {
				followerText.setText(R.string.create_topic);
				followerText.setTextColor(ContextCompat.getColor(context, R.color.primary));
			} else {
				followerText.setText(context.getString(R.string.NUMBER_followers, data.getFollowingCount()));
				followerText.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
			}
			followerText.setAllCaps(true);

			// With a null set, the check mark is left as it was.
			if (selectedTopics != null) {
				setChecked(Utilities.containsTopicByName(selectedTopics, data.getName()));
			}
		}

		public void setChecked(boolean checked) {
			if (checked) {
				checkImage.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.icn_checkmark_green));
			} else {
				// Clearing the drawable hides the mark but keeps the image view in place.
				checkImage.setImageDrawable(null);
			}
		}
	}

	/**
	 * Draws a divider line under each topic row except the list's final row; header rows get none.
	 */
	private static final class TopicDecoration extends RecyclerView.ItemDecoration {
		private Drawable dividerDrawable;

		public TopicDecoration(Context context, int resId) {
			dividerDrawable = ContextCompat.getDrawable(context, resId);
		}

		@Override
		public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
			// The divider spans the list's width inside its left and right padding.
			int left = parent.getPaddingLeft();
			int right = parent.getWidth() - parent.getPaddingRight();

			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);

				if (shouldDraw(child, parent)) {
					RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
					// The line starts just below the row and its bottom margin and is as tall as
					// the drawable's intrinsic height. No item offsets are added, so it is drawn
					// over the top of whatever lies below.
					int top = child.getBottom() + params.bottomMargin;
					int bottom = top + dividerDrawable.getIntrinsicHeight();

					dividerDrawable.setBounds(left, top, right, bottom);
					dividerDrawable.draw(c);
				}
			}
		}

		/**
		 * Tells us if divider should be drawn under the child view
		 */
		private boolean shouldDraw(View child, RecyclerView parent) {
			boolean isTopic = parent.getChildViewHolder(child) instanceof TopicViewHolder;
			// Compared with the adapter attached at the moment, since the list switches between
			// two adapters.
			boolean isLastChild = parent.getChildAdapterPosition(child) == parent.getAdapter().getItemCount() - 1;

			return isTopic && !isLastChild;
		}
	}

	/**
	 * The values only need to be distinct from each other across the row types the adapters
	 * return.
	 */
	private static class ViewType {
		private static final int SELECTED_HEADER = 2;
		private static final int SEARCH_HEADER = 3;
		private static final int TOPIC = 4;
	}
}
