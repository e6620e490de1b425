/*
 * Shows recent conversations in a RecyclerView backed by a ConversationsAdapter. Two
 * swipe-to-refresh layouts, one for the list and one for the empty state, swap visibility as the
 * adapter calls back empty or notEmpty. Conversations are fetched with Rx on the io scheduler,
 * from either the server or a cache, and delivered on the main thread to the adapter's subscriber.
 * Pulls, push events and OK results from the chat or chat-search screens trigger a server refresh.
 * Locally hidden chat badges are written to preferences on pause and on hide.
 */
package com.peltevio.pointblank.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ChatActivity;
import com.peltevio.pointblank.activity.ChatSearchActivity;
import com.peltevio.pointblank.activity.FragmentContainerActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.adapter.ConversationsAdapter;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Utilities;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Responsible for displaying the list of recent conversations, one per {@link Profile}.
 */
public class MessagesFragment extends AbstractPointBlankFragment implements MainActivity.OnPushEventListener,
        ConversationsAdapter.ConversationListener, PgListAdapter.PgListAdapterListener {

    /**
     * Package-visible so the view binder can assign them; they are null between onDestroyView and
     * the next onCreateView.
     */
    @Bind(R.id.conversation_rv) RecyclerView mRecyclerView;
    @Bind(R.id.empty_swiperefreshlayout) SwipeRefreshLayout mEmptySRL;
    @Bind(R.id.activity_conversations_swiperefreshlayout) SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * {@link ConversationsAdapter} linked to the mRecyclerView.
     */
    private ConversationsAdapter mAdapter;

    public static MessagesFragment newInstance() {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_conversations, container, false);
        // Binding must come before any use of mRecyclerView or the two refresh layouts, which stay
        // null until the binder assigns them.
        ButterKnife.bind(this, view);
        mAdapter = new ConversationsAdapter(getActivity());
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(lm);
        mAdapter.setLoading(true);
        // Registering this fragment as both listeners routes the adapter's conversation actions
        // (sendIntent, searchProfile) and its load outcomes (refreshFinished, empty, notEmpty)
        // back here.
        mAdapter.setConversationsListener(this);
        mAdapter.setListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // The load starts before the spinners are configured. Both layouts get a listener that
        // calls refreshMessages, so a pull on either the list or the empty state refetches from
        // the server.
        refreshMessagesIfNecessary();
        Utilities.setRefreshing(mSwipeRefreshLayout, true, mAdapter);
        mSwipeRefreshLayout.setColorSchemeResources(Utilities.loadingColors);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMessages();
            }
        });
        mEmptySRL.setColorSchemeResources(Utilities.loadingColors);
        mEmptySRL.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshMessages();
            }
        });
        return view;
    }

    @Override
    public void onPushEventBackground() {
        refreshMessages();
    }

    @Override
    public boolean handlePushEventVisible() {
        refreshMessages();
        return true;
    }

    /**
     * Loads the conversations from the server when there are unread or new messages,
     * otherwise from the cache.
     */
    private void refreshMessagesIfNecessary() {
        // Example: latest=100, lastViewed=200 and a non-empty unread string give a server fetch.
        // With both timestamps at the -1 default the first test fails, so only a positive
        // new-message count forces the server; otherwise the cache is used.
        final long latest = PrefManager.getInstance().getPrefLong("LATEST_CONVO_UPDATE", -1L);
        final long lastViewed = PrefManager.getInstance().getPrefLong("LATEST_UPDATE_VIEWED", -1L);
        boolean unreadMessages = !PrefManager.getInstance().getPrefString("UNREAD_MESSAGES").isEmpty();
        int newMessageNum = PrefManager.getInstance().getPrefInt("MESSAGES_NEW_COUNT", 0);

        if ((latest < lastViewed && unreadMessages)
                || newMessageNum > 0
                ) {
            refreshMessages();
        } else {
            refreshCachedMessages();
        }
    }

    /**
     * Call to grab all cached conversations
     */
    private void refreshCachedMessages() {
        // Clears the adapter's data before subscribing; unlike refreshMessages, it keeps the
        // locally hidden badges.
        mAdapter.emptyDataOnRefresh();
        ReactiveAPIService.getInstance().getCachedConversations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mAdapter.getSubscriber());
    }

    /**
     * Call to grab all conversations
     */
    public void refreshMessages() {
        // Forgets locally hidden badges before the server fetch, so the next saveChatBadges
        // persists only what the adapter holds afterwards.
        mAdapter.clearHiddenBadges();
        mAdapter.emptyDataOnRefresh();
        ReactiveAPIService.getInstance().getConversations()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mAdapter.getSubscriber());
    }

    /**
     * Send an intent to open {@link com.peltevio.pointblank.activity.ChatActivity} for one to one chat with profile
     * @param profile
     */
    @Override
    public void sendIntent(Profile profile) {
        // REQUEST_CODE_CONVERSATION must match the request code checked in onActivityResult.
        startActivityForResult(ChatActivity.getLaunchIntent(getActivity(), profile), ConversationsAdapter.REQUEST_CODE_CONVERSATION);
    }

    /**
     * Prompt user to search for a user profile to chat
     */
    @Override
    public void searchProfile() {
        // The result returns to onActivityResult under ChatSearchActivity.REQUEST_CODE, where
        // RESULT_OK triggers a server refresh.
        Intent i = new Intent(getActivity(), ChatSearchActivity.class);
        startActivityForResult(i, ChatSearchActivity.REQUEST_CODE);
    }

    @OnClick(R.id.invite_friends_tv)
    void inviteFriendsClicked() {
        AnalyticsManager.getInstance();
        // Records the empty-state invite tap as an analytics event, then opens the find-friends
        // screen in the fragment container activity.
        AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "Invite friends message empty state");
        startActivity(FragmentContainerActivity.getLaunchIntent(getActivity(), FragmentContainerActivity.FragmentType.FIND_FRIENDS));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // Unbinding nulls the view fields, and removeListener detaches this fragment so later
        // adapter callbacks do not reach the released views.
        mAdapter.removeListener();
    }

    @Override
    public void refreshFinished() {
        // Stops the spinner on both layouts, since either may be the visible one when a load ends.
        mSwipeRefreshLayout.setRefreshing(false);
        mEmptySRL.setRefreshing(false);
    }

    @Override
    public void empty() {
        // Exactly one of the two refresh layouts is shown at a time; empty and notEmpty swap them.
        mSwipeRefreshLayout.setVisibility(View.GONE);
        mEmptySRL.setVisibility(View.VISIBLE);
    }

    @Override
    public void notEmpty() {
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mEmptySRL.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from one of the two screens this fragment launches refreshes from the
        // server; other results leave the list as it is.
        if ((requestCode == ConversationsAdapter.REQUEST_CODE_CONVERSATION || requestCode == ChatSearchActivity.REQUEST_CODE)
                && (resultCode == Activity.RESULT_OK)
                ) {
            refreshMessages();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeAndVisible() {
        super.onResumeAndVisible();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saving on both pause and onHidden keeps the hidden badges whichever of the two exits
        // happens first.
        saveChatBadges();
    }

    @Override
    public String getActionBarTitle() {
        return getResources().getString(R.string.activity);
    }

    @Override
    protected void onHidden() {
        saveChatBadges();
        super.onHidden();
    }

    private void saveChatBadges() {
        // Requires mAdapter, which exists once onCreateView has run.
        PrefManager.getInstance().setPref("LOCALLY_HIDDEN_CHAT_BADGES", mAdapter.getLocallyHiddenBadges());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
