/*
 * The chat screen for one conversation with a single user, opened through the intent from
 * getLaunchIntent, which carries that user's Profile. Server messages and locally composed ones
 * are kept in two lists that the adapter shows one after the other. Loads run on the io scheduler
 * and are handled on the main thread, so both lists are read and changed only there. A poll chain
 * started in onResume repeats loadMessages until onPause, scrolling to the top pages in older
 * history, and each successful load marks the newest message seen. Sending shows a SENDING local
 * message at once, and SendSubscriber then swaps it for the server's copy or marks it ERROR.
 */
package com.peltevio.pointblank.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.StickersAdapter;
import com.peltevio.pointblank.event.UnreadMessagesCountUpdateEvent;
import com.peltevio.pointblank.fragment.ChatCaptureFragment;
import com.peltevio.pointblank.fragment.ChatGalleryFragment;
import com.peltevio.pointblank.fragment.StickersFragment;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.local.LocalMedia;
import com.peltevio.pointblank.model.messaging.AbsLocalMsg;
import com.peltevio.pointblank.model.messaging.AbsNetworkMsg;
import com.peltevio.pointblank.model.messaging.AbsStatedMsg;
import com.peltevio.pointblank.model.messaging.ChatThread;
import com.peltevio.pointblank.model.messaging.GifLocalMessage;
import com.peltevio.pointblank.model.messaging.GifMessage;
import com.peltevio.pointblank.model.messaging.PhotoLocalMessage;
import com.peltevio.pointblank.model.messaging.PhotoMessage;
import com.peltevio.pointblank.model.messaging.SingleChatThreadWrapper;
import com.peltevio.pointblank.model.messaging.StickerLocalMessage;
import com.peltevio.pointblank.model.messaging.StickerMessage;
import com.peltevio.pointblank.model.messaging.StickerNetworkMessage;
import com.peltevio.pointblank.model.messaging.TextLocalMessage;
import com.peltevio.pointblank.model.messaging.TextMessage;
import com.peltevio.pointblank.model.messaging.UniversalMessage;
import com.peltevio.pointblank.model.messaging.VideoLocalMessage;
import com.peltevio.pointblank.model.messaging.VideoMessage;
import com.peltevio.pointblank.model.paging.RemoteCursor;
import com.peltevio.pointblank.model.sticker.Sticker;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.network.PagingAPIService;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.AnalyticsUtilities;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

/**
 * The thread with one user. Messages from the server are kept in time order; messages composed
 * here stay after them as local messages (SENDING, then ERROR) until the server's copy replaces
 * them. The thread is polled while the screen is resumed, older pages load when the list is
 * scrolled to its top, and the newest message is marked seen.
 */
public class ChatActivity extends AbstractEmojiActivity implements StickersAdapter.OnStickerClickListener,
        ChatCaptureFragment.MediaCaptureListener, ChatGalleryFragment.ImageGalleryListener {

    /**
     * Key for the Profile extra; getLaunchIntent writes it, and both getActionBarTitle and
     * onCreate read it back.
     */
    public static final String EXTRA_PROFILE = "EXTRA_PROFILE";
    /**
     * Request code for the GIF search screen; onActivityResult acts only on this code with
     * RESULT_OK and a data Uri.
     */
    private static final int REQUEST_RIFFSY = 2;
    private static final int REQUEST_VIDEO_PREVIEW = 3;
    /**
     * Fragment tags for the three panels that share extras_container; toggleExtras compares them
     * with mExtrasTag to decide between closing and swapping.
     */
    private static final String TAG_STICKERS = "TAG_STICKERS";
    private static final String TAG_CAPTURE = "TAG_CAPTURE";
    private static final String TAG_GALLERY = "TAG_GALLERY";

    /**
     * Bound in onCreate through findViewById before any listener or load uses them.
     */
    CoordinatorLayout mCoordinatorLayout;
    RecyclerView mRecyclerView;
    EmojiconEditText mEditText;
    TextView mSendButton;
    ToggleButton mEmojiToggle;
    View mExtrasContainer;

    private Profile mProfile;
    private String mUserId;
    private LinearLayoutManager mLayoutManager;
    private MessagesAdapter mAdapter;
    /**
     * Server messages, oldest first.
     */
    private final List<AbsNetworkMsg> mNetworkMessages = new ArrayList<>();
    /**
     * Messages sent from here that the server has not returned yet, in the order they were sent.
     */
    private final List<AbsLocalMsg> mLocalMessages = new ArrayList<>();
    /**
     * The cursor link to the page of older messages; null when there is none.
     */
    private String mOlderUrl;
    /**
     * True while an older-page request is in flight, so repeated scroll callbacks start only one;
     * both onNext and onError clear it.
     */
    private boolean mLoadingOlder;
    /**
     * Built on the first older-page load from that link's base url and then reused, so later pages
     * go through the same base url.
     */
    private PagingAPIService.PagingApiManager mPagingApiManager;
    /**
     * Set by the first answer that carries a thread. Until then each load counts as the first,
     * which decides whether the older link is read and whether an error shows a snackbar.
     */
    private boolean mLoaded;
    /**
     * Id of the newest message already sent to markChatSeen; set before the request and cleared on
     * failure.
     */
    private String mLastSeenId;
    /**
     * Tag of the panel now shown in extras_container, or null when no panel is open; onBackPressed
     * and hideExtras depend on the null case.
     */
    private String mExtrasTag;

    /**
     * Created in onCreate, so it posts to the main thread's looper, where the poll task has to
     * run.
     */
    private Handler mPollHandler;
    /**
     * Each run loads once and then schedules itself again. The interval is read from
     * ExperimentManager on every run, so a changed value applies from the next poll.
     */
    private final Runnable mPollTask = new Runnable() {
        @Override
        public void run() {
            loadMessages();
            mPollHandler.postDelayed(mPollTask, ExperimentManager.getInstance().getChatPollingTimerMS());
        }
    };

    public static Intent getLaunchIntent(Context context, Profile profile) {
        // Builds the only intent this screen expects; onCreate calls getUserId on the profile and
        // needs the extra to be present.
        Intent intent = new Intent(context, ChatActivity.class);
        // Profile is both Parcelable and Serializable; only its Parcelable form carries the JSON.
        intent.putExtra(EXTRA_PROFILE, (Parcelable) profile);
        return intent;
    }

    @Override
    protected String getActionBarTitle() {
        // Runs from super.onCreate, before mProfile is set.
        Profile profile = getIntent().getParcelableExtra(EXTRA_PROFILE);
        // Without the extra the title is empty instead of failing.
        if (profile == null) {
            return "";
        }
        // The display name wins; an empty one falls back to the username.
        return profile.getDisplayName().isEmpty() ? profile.getUsername() : profile.getDisplayName();
    }

    @Override
    public String getCurrentScreen() {
        return "CHAT";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mProfile = getIntent().getParcelableExtra(EXTRA_PROFILE);
        // All loading and sending requests use this id to address the thread.
        mUserId = mProfile.getUserId();

        setContentView(R.layout.activity_chat);
        mCoordinatorLayout = (CoordinatorLayout) findViewById(R.id.mainCoordinatorLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mEditText = (EmojiconEditText) findViewById(R.id.post_edit_text);
        mSendButton = (TextView) findViewById(R.id.send_button);
        mEmojiToggle = (ToggleButton) findViewById(R.id.emoji_toggle);
        mExtrasContainer = findViewById(R.id.extras_container);

        // The adapter must exist before loadMessages, whose answer calls
        // mAdapter.notifyDataSetChanged.
        setUpRecyclerView();
        setUpInputBar();

        mPollHandler = new Handler();
        // The first load goes out at once; the poll chain from onResume waits one interval before
        // its first run.
        loadMessages();
    }

    private void setUpRecyclerView() {
        mLayoutManager = new LinearLayoutManager(this);
        // The newest message sits at the bottom, above the input bar.
        mLayoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new MessagesAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy below 0 means the user is scrolling toward older messages, and position 0
                // being visible means the top was reached. This fires on many scroll steps, and
                // loadOlderMessages drops the repeats.
                if (dy < 0 && mLayoutManager.findFirstVisibleItemPosition() == 0) {
                    loadOlderMessages();
                }
            }
        });
    }

    private void setUpInputBar() {
        // Send stays off until the field has text after trimming, so a field of only spaces keeps
        // it disabled.
        mSendButton.setEnabled(false);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSendButton.setEnabled(!s.toString().trim().isEmpty());
            }
        });
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus on the text field closes any media panel so the keyboard has room.
                if (hasFocus) {
                    hideExtras();
                }
            }
        });
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });

        // Opening the emoji panel also closes the media panel, so only one of them is shown at a
        // time.
        setupEmoji(mEditText, mEmojiToggle, new EmojiListener() {
            @Override
            public void onEmojiShown() {
                hideExtras();
            }

            @Override
            public void onEmojiHidden() {
            }
        });
        findViewById(R.id.emoji_container).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere in the container goes through the toggle, so its checked state
                // stays in step with the emoji panel.
                mEmojiToggle.performClick();
            }
        });

        findViewById(R.id.stickers_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExtras(TAG_STICKERS);
            }
        });

        // Photos and videos only when chat media is on; GIFs only when chat GIFs are on.
        View cameraButton = findViewById(R.id.camera_button);
        View galleryButton = findViewById(R.id.gallery_button);
        // The camera and gallery buttons share this one experiment flag; the GIF button below has
        // its own.
        boolean mediaEnabled = ExperimentManager.getInstance().isChatMediaEnalbed();
        cameraButton.setVisibility(mediaEnabled ? View.VISIBLE : View.GONE);
        galleryButton.setVisibility(mediaEnabled ? View.VISIBLE : View.GONE);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExtras(TAG_CAPTURE);
            }
        });
        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleExtras(TAG_GALLERY);
            }
        });

        View gifButton = findViewById(R.id.gif_button);
        gifButton.setVisibility(ExperimentManager.getInstance().isGifChatEnabled() ? View.VISIBLE : View.GONE);
        gifButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open panel is closed before leaving; the chosen GIF comes back in
                // onActivityResult under REQUEST_RIFFSY.
                hideExtras();
                startActivityForResult(new Intent(ChatActivity.this, RiffsySearchActivity.class), REQUEST_RIFFSY);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume. onCreate has already loaded once, so the chain starts one interval
        // later.
        mPollHandler.postDelayed(mPollTask, ExperimentManager.getInstance().getChatPollingTimerMS());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the pending poll is removed; a request already in flight still completes and
        // updates the list.
        mPollHandler.removeCallbacks(mPollTask);
    }

    ////region Loading

    /**
     * Fetches the newest page of the thread and merges it into the list. The first answer also
     * gives the link to the older pages.
     */
    private void loadMessages() {
        // Captured when the request starts. Two loads that start before the first answer both
        // count as first, and both can set mOlderUrl.
        final boolean firstLoad = !mLoaded;
        ReactiveAPIService.getInstance().getMessages(mUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<SingleChatThreadWrapper>() {
                    @Override
                    public void onNext(SingleChatThreadWrapper wrapper) {
                        // The thread sits two wrappers deep. A missing level or message list ends
                        // the answer without merging or marking anything seen.
                        ChatThread thread = wrapper.getData() != null ? wrapper.getData().getData() : null;
                        if (thread == null || thread.getMessages() == null) {
                            return;
                        }
                        if (firstLoad) {
                            mLoaded = true;
                            // The older link is taken only from the first answer, so later polls
                            // cannot move the paging position that loadOlderMessages has reached.
                            mOlderUrl = getOlderUrl(thread);
                        }
                        // The list refreshes and jumps to the bottom only when new ids arrived; a
                        // poll with nothing new leaves the user's scroll position alone.
                        if (addNetworkMessages(thread.getMessages().getData())) {
                            mAdapter.notifyDataSetChanged();
                            scrollToBottom();
                        }
                        // Called on every answer; markSeen's own id check keeps it from repeating
                        // the request for the same message.
                        markSeen();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        if (firstLoad) {
                            // Failures during polling stay silent; only a failed first load tells
                            // the user.
                            Utilities.showErrorSnackbar(ChatActivity.this, mCoordinatorLayout,
                                    getString(R.string.error_occured_please_try_again));
                        }
                    }
                });
    }

    /**
     * Loads the page before the oldest message shown, once at a time, while the cursor has one.
     */
    private void loadOlderMessages() {
        // A null or empty link means there are no older pages left.
        if (mLoadingOlder || mOlderUrl == null || mOlderUrl.isEmpty()) {
            return;
        }
        mLoadingOlder = true;

        // Same split as the other paging calls: scheme + authority is the base url.
        Uri uri = Uri.parse(mOlderUrl);
        String baseUrl = uri.getScheme() + "://" + uri.getAuthority();
        String path = mOlderUrl.replace(baseUrl + "/", "");
        if (mPagingApiManager == null) {
            mPagingApiManager = PagingAPIService.getInstance().createPagingApiManager(baseUrl);
        }
        mPagingApiManager.getChatPage(path)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<ChatThread>() {
                    @Override
                    public void onNext(ChatThread thread) {
                        // Cleared first, so both the empty path and the normal path allow the next
                        // request.
                        mLoadingOlder = false;
                        if (thread == null || thread.getMessages() == null) {
                            // An answer without messages ends paging for this screen.
                            mOlderUrl = null;
                            return;
                        }
                        // Saved before the merge, so the next scroll to the top asks for the page
                        // before this one.
                        mOlderUrl = getOlderUrl(thread);
                        // With 20 messages shown and 15 new ones merged, size minus before is 15,
                        // and positions 0 to 14 are reported as inserted.
                        int before = mNetworkMessages.size();
                        if (addNetworkMessages(thread.getMessages().getData())) {
                            // The older messages go above the ones on screen, which stay in place.
                            mAdapter.notifyItemRangeInserted(0, mNetworkMessages.size() - before);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Cleared without touching mOlderUrl, so a later scroll retries the same
                        // link.
                        mLoadingOlder = false;
                    }
                });
    }

    private String getOlderUrl(ChatThread thread) {
        RemoteCursor cursor = thread.getMessages().getCursor();
        // The cursor's previous link points at older messages; with no cursor there is nothing
        // older.
        return cursor != null ? cursor.getPrevious() : null;
    }

    /**
     * Adds the messages not already in the list (same message id) and keeps the list in time
     * order. Returns whether any was added.
     */
    private boolean addNetworkMessages(List<AbsNetworkMsg> messages) {
        // A null list adds nothing and returns false.
        if (messages == null) {
            return false;
        }
        boolean added = false;
        for (AbsNetworkMsg message : messages) {
            // Null entries are skipped and ids already held are dropped. A message with a null id
            // never matches, so it is always added.
            if (message != null && !containsNetworkMessage(message.getMessage_id())) {
                mNetworkMessages.add(message);
                added = true;
            }
        }
        if (added) {
            // The whole list is sorted again after any addition. Collections.sort is stable, so
            // messages with equal times keep the order in which they were added.
            Collections.sort(mNetworkMessages, new Comparator<AbsNetworkMsg>() {
                @Override
                public int compare(AbsNetworkMsg lhs, AbsNetworkMsg rhs) {
                    long l = lhs.getTime();
                    long r = rhs.getTime();
                    // Compares the longs directly instead of subtracting and casting to int, which
                    // could overflow for far-apart times.
                    return l < r ? -1 : (l == r ? 0 : 1);
                }
            });
        }
        return added;
    }

    private boolean containsNetworkMessage(String messageId) {
        // A null id is never reported as present.
        if (messageId == null) {
            return false;
        }
        for (AbsNetworkMsg message : mNetworkMessages) {
            if (messageId.equals(message.getMessage_id())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the thread seen up to its newest server message, once per message.
     */
    private void markSeen() {
        if (mNetworkMessages.isEmpty()) {
            return;
        }
        // The list is sorted by time, so the last entry is the newest.
        final AbsNetworkMsg newest = mNetworkMessages.get(mNetworkMessages.size() - 1);
        // Skips a null id and one already marked. Because mLastSeenId is set before the request,
        // overlapping polls do not send it twice.
        if (newest.getMessage_id() == null || newest.getMessage_id().equals(mLastSeenId)) {
            return;
        }
        mLastSeenId = newest.getMessage_id();
        ReactiveAPIService.getInstance().markChatSeen(mUserId, newest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<String>() {
                    @Override
                    public void onNext(String s) {
                        // The conversations list reloads on RESULT_OK, and the unread badge is
                        // recounted.
                        setResult(RESULT_OK);
                        // Tells every subscriber of the unread count to recount it.
                        EventBus.getDefault().post(new UnreadMessagesCountUpdateEvent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // Lets the next load try again.
                        mLastSeenId = null;
                    }
                });
    }

    private void scrollToBottom() {
        // An empty list would give position -1, so no scroll is made.
        if (mAdapter.getItemCount() > 0) {
            mRecyclerView.scrollToPosition(mAdapter.getItemCount() - 1);
        }
    }
    ////endregion

    ////region Sending

    private void sendText() {
        // Checked again here even though the button is disabled for blank text; the trimmed text
        // is what gets sent.
        final String text = mEditText.getText().toString().trim();
        if (text.isEmpty()) {
            return;
        }
        // Clearing the field runs the text watcher, which disables send again.
        mEditText.setText("");
        // The nulls fill the gifUrl, gifUri, photoUri and videoUri slots, in that order after the
        // text.
        send(new TextLocalMessage(text, AbsStatedMsg.State.SENDING), text, null, null, null, null);
    }

    @Override
    public void onStickerClick(Sticker sticker) {
        hideExtras();
        // The sticker is shown at once, then sent through its own endpoint by pack and item;
        // SendSubscriber handles the answer as for the other kinds.
        final StickerLocalMessage local = new StickerLocalMessage(sticker, AbsStatedMsg.State.SENDING);
        addLocalMessage(local);
        ReactiveAPIService.getInstance().sendSticker(mUserId, sticker.getPack(), sticker.getItem())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SendSubscriber<StickerNetworkMessage>(local));
    }

    /**
     * Sends a photo, video or GIF picked or taken in the media panels.
     */
    private void sendMedia(LocalMedia media) {
        hideExtras();
        // The panel is already closed, so a missing media item or Uri just ends with nothing sent.
        if (media == null || media.getURI() == null) {
            return;
        }
        Uri uri = media.getURI();
        // Each type fills only its own Uri slot of send; any type other than VIDEO or GIF goes as
        // a photo.
        switch (media.getType()) {
            case VIDEO:
                send(new VideoLocalMessage(uri, AbsStatedMsg.State.SENDING), null, null, null, null, uri);
                break;
            case GIF:
                send(new GifLocalMessage(uri, AbsStatedMsg.State.SENDING), null, null, uri, null, null);
                break;
            case PHOTO:
            default:
                send(new PhotoLocalMessage(uri, AbsStatedMsg.State.SENDING), null, null, null, uri, null);
                break;
        }
    }

    /**
     * Shows the local message at once and sends it. The request is built on the io thread, since
     * photos are scaled there before upload.
     */
    private void send(final AbsLocalMsg local, final String text, final String gifUrl,
                      final Uri gifUri, final Uri photoUri, final Uri videoUri) {
        // The local message is listed before the request starts, so it shows as SENDING at once.
        addLocalMessage(local);
        // defer postpones building the request until subscription, so the call and any photo
        // scaling run on the io thread.
        Observable.defer(new Func0<Observable<AbsNetworkMsg>>() {
            @Override
            public Observable<AbsNetworkMsg> call() {
                // The local message's client uid goes with the request.
                return ReactiveAPIService.getInstance().sendMessage(mUserId, text, local.getClientUID(),
                        gifUrl, gifUri, photoUri, videoUri);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SendSubscriber<AbsNetworkMsg>(local));
    }

    private void addLocalMessage(AbsLocalMsg local) {
        mLocalMessages.add(local);
        // Local messages come last in the adapter, so after the add the new one sits at itemCount
        // minus one.
        mAdapter.notifyItemInserted(mAdapter.getItemCount() - 1);
        scrollToBottom();
    }

    /**
     * Replaces the local message with the server's copy, or marks it failed.
     */
    private class SendSubscriber<T extends AbsNetworkMsg> extends DefaultSubscriber<T> {
        private final AbsLocalMsg mLocal;

        SendSubscriber(AbsLocalMsg local) {
            mLocal = local;
        }

        @Override
        public void onNext(T message) {
            // On success the local message leaves its list and the server copy is merged by id. If
            // a poll already fetched that copy, it is not added twice.
            mLocal.setState(AbsStatedMsg.State.SENT);
            mLocalMessages.remove(mLocal);
            addNetworkMessages(Collections.<AbsNetworkMsg>singletonList(message));
            // A full refresh, because removing the local row and inserting the server row move
            // positions in both parts.
            mAdapter.notifyDataSetChanged();
            scrollToBottom();
            // Tells the caller that the conversation changed.
            setResult(RESULT_OK);
            // Stickers send their own event.
            if (!mLocal.getIsSticker()) {
                // Photos and GIFs share one media flag. The text is read through a cast only when
                // the message is text.
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.CORE_METRICS, "MESSAGE_SENT",
                        AnalyticsUtilities.createMessageSentMap(mLocal.getIsText(),
                                mLocal.getIsPhoto() || mLocal.getIsGif(), mLocal.getIsVideo(), false,
                                message.getMessage_id(), mLocal.getIsText() ? ((TextMessage) mLocal).getMessageText() : null));
            }
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            // The failed message stays at the end of the list, now in the ERROR state.
            mLocal.setState(AbsStatedMsg.State.ERROR);
            mAdapter.notifyDataSetChanged();
            Utilities.showErrorSnackbar(ChatActivity.this, mCoordinatorLayout, getString(R.string.message_failed_to_send));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super hands the results of the media fragments back to them.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RIFFSY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // A GIF from the search goes out by its url; nothing is uploaded.
            Uri gif = data.getData();
            // The search result's Uri goes in the gifUrl slot as a string, not in gifUri.
            send(new GifLocalMessage(gif, AbsStatedMsg.State.SENDING), null, gif.toString(), null, null, null);
        }
    }
    ////endregion

    ////region Media panels

    private void toggleExtras(String tag) {
        // Tapping the button of the open panel closes it; any other tag replaces the panel below.
        if (mExtrasContainer.getVisibility() == View.VISIBLE && tag.equals(mExtrasTag)) {
            hideExtras();
            return;
        }
        Fragment fragment;
        if (TAG_STICKERS.equals(tag)) {
            // The listener is set on each open so sticker taps reach onStickerClick.
            StickersFragment stickersFragment = StickersFragment.getInstance();
            stickersFragment.setOnStickerClickListener(this);
            fragment = stickersFragment;
        } else if (TAG_CAPTURE.equals(tag)) {
            fragment = new ChatCaptureFragment();
        } else {
            fragment = new ChatGalleryFragment();
        }
        // The emoji panel and the keyboard make room for the media panel.
        mEmojiToggle.setChecked(false);
        mEditText.clearFocus();
        Utilities.hideKeyboard(this);
        // replace removes any panel already in the container.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.extras_container, fragment, tag)
                .commit();
        mExtrasContainer.setVisibility(View.VISIBLE);
        mExtrasTag = tag;
    }

    private void hideExtras() {
        // With no panel open there is nothing to remove.
        if (mExtrasTag == null) {
            return;
        }
        // Looked up by container instead of by tag, so whichever panel is shown gets removed.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.extras_container);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
        mExtrasContainer.setVisibility(View.GONE);
        mExtrasTag = null;
    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first and leaves the screen only when none is open.
        if (mExtrasTag != null) {
            hideExtras();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCaptureCompleted() {
        // Hides the keyboard only; the panel stays until a capture is selected or canceled.
        Utilities.hideKeyboard(this);
    }

    @Override
    public void onCaptureCanceled() {
        hideExtras();
    }

    @Override
    public void onCaptureSelected(LocalMedia image) {
        // Capture and gallery picks both go through sendMedia, which also closes the panel.
        sendMedia(image);
    }

    @Override
    public void onGallerySelected(LocalMedia image) {
        sendMedia(image);
    }

    @Override
    public void onGalleryCanceled() {
        hideExtras();
    }
    ////endregion

    ////region List

    /**
     * The server messages first, then the local ones.
     */
    private class MessagesAdapter extends RecyclerView.Adapter<VHMessage> {

        UniversalMessage getItem(int position) {
            // With 10 server messages and 2 local ones, positions 0 to 9 are server messages, and
            // positions 10 and 11 are local messages 0 and 1.
            if (position < mNetworkMessages.size()) {
                return mNetworkMessages.get(position);
            }
            return mLocalMessages.get(position - mNetworkMessages.size());
        }

        @Override
        public int getItemCount() {
            return mNetworkMessages.size() + mLocalMessages.size();
        }

        @Override
        public VHMessage onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_chat_message, parent, false);
            return new VHMessage(view);
        }

        @Override
        public void onBindViewHolder(VHMessage holder, int position) {
            final UniversalMessage message = getItem(position);
            // The sender's id decides the side and bubble colour of each row.
            boolean mine = Utilities.isMe(message.getFromUserId());

            holder.container.setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
            holder.bubble.setBackgroundResource(mine ? R.color.primary_pale : R.color.divider_lines);
            if (mine) {
                // Only the other user's rows show a photo, and it is always this thread's profile.
                holder.profilePhoto.setVisibility(View.GONE);
            } else {
                holder.profilePhoto.setVisibility(View.VISIBLE);
                holder.profilePhoto.setProfile(mProfile);
            }

            // Only TextMessage rows show text; the view is hidden otherwise because holders are
            // reused.
            if (message instanceof TextMessage) {
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(((TextMessage) message).getMessageText());
            } else {
                holder.text.setVisibility(View.GONE);
            }

            Uri mediaUri = null;
            boolean video = false;
            // The first matching type supplies the media Uri; a message with none of these types
            // hides the media area.
            if (message instanceof PhotoMessage) {
                mediaUri = ((PhotoMessage) message).getPhotoURI();
            } else if (message instanceof GifMessage) {
                mediaUri = ((GifMessage) message).getGifUri();
            } else if (message instanceof StickerMessage) {
                mediaUri = ((StickerMessage) message).getStickerUri();
            } else if (message instanceof VideoMessage) {
                mediaUri = ((VideoMessage) message).getVideoURI();
                video = true;
            }

            if (mediaUri == null) {
                holder.mediaContainer.setVisibility(View.GONE);
                // Clearing the listener matters because a recycled holder may still hold one from
                // an earlier row.
                holder.mediaContainer.setOnClickListener(null);
            } else {
                holder.mediaContainer.setVisibility(View.VISIBLE);
                holder.videoIndicator.setVisibility(video ? View.VISIBLE : View.GONE);
                // A video shows its play sign only; photos, GIFs (animated) and stickers show the
                // image.
                holder.media.setController(video ? null : Fresco.newDraweeControllerBuilder()
                        .setUri(mediaUri)
                        .setAutoPlayAnimations(true)
                        .build());
                final Uri uri = mediaUri;
                // Videos open the preview screen, stickers take no tap, and photos and GIFs open
                // the photo viewer.
                if (video) {
                    holder.mediaContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VideoPreviewActivity.launch(ChatActivity.this, REQUEST_VIDEO_PREVIEW, uri);
                        }
                    });
                } else if (message instanceof StickerMessage) {
                    holder.mediaContainer.setOnClickListener(null);
                } else {
                    holder.mediaContainer.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PhotoViewActivity.launchActivity(ChatActivity.this, uri);
                        }
                    });
                }
            }

            // The time is formatted in the device's 12-hour or 24-hour setting.
            holder.timestamp.setText(message.getTimeStampString(DateFormat.is24HourFormat(ChatActivity.this)));
        }
    }

    /**
     * Holds the views of one row_chat_message, looked up once when the row is created and then
     * reused on each bind.
     */
    static class VHMessage extends RecyclerView.ViewHolder {
        LinearLayout container;
        View bubble;
        ProfilePhotoView profilePhoto;
        TextView text;
        View mediaContainer;
        SimpleDraweeView media;
        View videoIndicator;
        TextView timestamp;

        VHMessage(View view) {
            super(view);
            container = (LinearLayout) view.findViewById(R.id.container);
            bubble = view.findViewById(R.id.content_container);
            profilePhoto = (ProfilePhotoView) view.findViewById(R.id.profile_photo);
            text = (TextView) view.findViewById(R.id.text);
            mediaContainer = view.findViewById(R.id.media_container);
            media = (SimpleDraweeView) view.findViewById(R.id.media_iv);
            videoIndicator = view.findViewById(R.id.video_indicator);
            timestamp = (TextView) view.findViewById(R.id.timestamp_tv);
        }
    }
    ////endregion
}
