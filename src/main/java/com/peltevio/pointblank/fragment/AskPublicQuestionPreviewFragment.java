/*
 * Runs the compose screen for a public question, where the user types text, attaches photo, video,
 * GIF or web media, and picks topics before posting. All draft state lives in the
 * AskQuestionParcelableModel `question`, read from arguments or saved state in onCreate and
 * written back in onSaveInstanceState. Each text change goes into a PublishSubject that is
 * debounced and triggers a recommended-topics API call; the response is merged into the selected
 * topic chips and a separate suggested list, and hasUserSelectedTopic stops later automatic
 * clearing. Topic search, media picking and GIF search run as child activities whose results come
 * back through onActivityResult, keyed by request code. Sending posts the model and then notifies
 * the registered listener.
 */
package com.peltevio.pointblank.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.tooltip.popup.Tooltip;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractEmojiActivity;
import com.peltevio.pointblank.activity.AskPublicQuestionActivity;
import com.peltevio.pointblank.activity.RiffsySearchActivity;
import com.peltevio.pointblank.activity.SuggestedMediaActivity;
import com.peltevio.pointblank.activity.TopicSearchActivity;
import com.peltevio.pointblank.commons.FlowLayout;
import com.peltevio.pointblank.dagger.DaggerSceneComponent;
import com.peltevio.pointblank.dagger.SceneComponent;
import com.peltevio.pointblank.event.DisplayErrorEvent;
import com.peltevio.pointblank.exception.NullPathException;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.TopicsForQuestion;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.activity.EditableMediaPickerActivity;
import com.peltevio.pointblank.v2.activity.MediaPickerDialogActivity;
import com.peltevio.pointblank.view.InlineVideoView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import github.ankushsachdeva.emojicon.EmojiconEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.PublishSubject;
import timber.log.Timber;

public class AskPublicQuestionPreviewFragment extends AbstractPointBlankFragment {
    /**
     * Saved-state key for hasUserSelectedTopic; the model and screen use the literal keys
     * "STATE_QUESTION" and "EXTRA_SCREEN", which are shared by the arguments and the saved state.
     */
    private static final String EXTRA_HAS_SELECTED_TOPIC = "EXTRA_HAS_SELECTED_TOPIC";

    /**
     * Request codes let onActivityResult tell apart results from topic search, the media picker
     * and GIF search.
     */
    private static final int REQUEST_TOPICS = 1;
    private static final int REQUEST_MEDIA = 2;
    private static final int REQUEST_RIFFSY = 3;

    public static String EXTRA_RESUME = "is_resume_editing";

    /**
     * Topics from the latest recommendation response that were not already selected; sending
     * passes this list to post, and removing a chip uses it to label the removed topic as
     * SUGGESTED or USER.
     */
    private List<Topic> questionTopics = new ArrayList<>();
    /**
     * Suggested topics keyed by topic ID, replaced as a whole on each response, so the ID lookup
     * in refreshSuggestedTopicView can match selected topics against them.
     */
    private Map<String, Topic> suggestedTopics = new HashMap<>();
    private AskPublicQuestionActivity.Screen screen;

    @Bind(R.id.gifButton) ImageButton gifButton;
    @Bind(R.id.topicFlowContainer) FlowLayout questionTopicFlowContainer;
    @Bind(R.id.suggested_topic_layout) FlowLayout suggestedTopicFlowLayout;
    @Bind(R.id.suggested_topic_container) View suggestedTopicContainer;
    @Bind(R.id.ask_question_edit_text) EmojiconEditText questionEditText;
    @Bind(R.id.mediaPreviewContainer) FrameLayout mediaPreviewContainer;
    @Bind(R.id.photoPreview) SimpleDraweeView photoPreview;
    @Bind(R.id.videoPreview) InlineVideoView videoPreview;
    @Bind(R.id.askQuestionTextFragment_emojiToggle) ToggleButton emojiToggleButton;
    @Bind(R.id.sendButton) Button sendButton;

    private LayoutInflater layoutInflater;
    private Tooltip foundTopicTooltip;
    private Tooltip askTooltip;
    private View topicButton;

    ReactiveAPIService reactiveAPIService;

    /**
     * Receives the text on every keystroke; questionSubscription debounces it before any topic
     * request is made.
     */
    private PublishSubject<String> questionSubject = PublishSubject.create();
    private Subscription questionSubscription;

    /**
     * Becomes true once the user picks, removes or adds a topic by hand; from then on, clearing
     * the text no longer wipes the topics and the found-topics tooltip is no longer shown.
     */
    private boolean hasUserSelectedTopic;

    private AskQuestionParcelableModel question;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment, where the menu is
        // cleared.
        setHasOptionsMenu(true);
        SceneComponent component =
                DaggerSceneComponent.builder()
                        .appComponent(PointBlankApplication.getInstance().getAppComponent())
                        .build();
        // Injection has to happen before any API call; reactiveAPIService is not assigned anywhere
        // else in this class.
        component.inject(this);
        // Saved state wins over the arguments, so edits made before a recreation are restored
        // instead of being replaced by the initial model.
        if (savedInstanceState != null) {
            question = savedInstanceState.getParcelable("STATE_QUESTION");
            screen = (AskPublicQuestionActivity.Screen) savedInstanceState.getSerializable("EXTRA_SCREEN");
            hasUserSelectedTopic = savedInstanceState.getBoolean(EXTRA_HAS_SELECTED_TOPIC);
        } else {
            screen = (AskPublicQuestionActivity.Screen) getArguments().getSerializable("EXTRA_SCREEN");
            question = getArguments().getParcelable("STATE_QUESTION");
            // Nearly every method dereferences question, so a fragment created without a model
            // fails at once here rather than later in a click handler.
            if (question == null) {
                throw new NullPointerException();    // we always expect an ask model with the fragment
            }
        }

        layoutInflater = LayoutInflater.from(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_ask_preview, container, false);
        ButterKnife.bind(this, rootView);

        // The GIF search button is only visible while the GIF-question experiment is enabled.
        if (ExperimentManager.getInstance().isGifQuestionEnabled()) {
            gifButton.setVisibility(View.VISIBLE);
        } else {
            gifButton.setVisibility(View.GONE);
        }

        // one time triggered so initialize here
        topicButton = layoutInflater.inflate(R.layout.item_add_topic, questionTopicFlowContainer, false);
        // The add-topic chip is inflated once and moved in and out of questionTopicFlowContainer;
        // clicking it opens topic search with the current topics and text, and the result returns
        // as REQUEST_TOPICS.
        topicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), TopicSearchActivity.class);
                intent.putExtra("topics", question.getTopics());
                intent.putExtra("question", question.getQuestion());
                startActivityForResult(intent, REQUEST_TOPICS);
            }
        });

        //set previews up
        if (question.getMediaUri() != null) {
            // Only one kind of attached media is previewed, checked in order: device media URI,
            // then GIF URI, then web media URI.
            setAndDisplayMedia(question.getMediaSource(), question.getMediaUri());
        } else if (question.getGifUri() != null) {
            setAndDisplayGifMedia(question.getMediaSource(), question.getGifUri());
        } else if (question.getWebMediaUri() != null) {
            setAndDisplaySuggestedMedia(question.getMediaSource(), question.getWebMediaUri());
        }

        //see if we should show topic tooltips
        configureTopicToolTips(container);

        //see if need to show ask tooltip
        configureAskTooltip(container, rootView);

        // This needs the bound views, because it first calls clearSuggestedTopics, which hides and
        // empties the suggested layout.
        subscribeToQuestionChanges();

        // On restore the topic chips are rebuilt from the model. On a first start no chips and no
        // add button are shown until the first debounced text change either fetches
        // recommendations or clears the topics.
        if (savedInstanceState != null) {
            updateQuestionTopics(new LinkedHashSet<>(question.getTopics()));
        }

        // Sets the initial enabled state of the send button from the model's text, e.g. a restored
        // draft with text starts enabled.
        updatePostButtonState();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity is cast to AbstractEmojiActivity, so this fragment can only be hosted
        // by such an activity; it links the edit text with the emoji toggle.
        AbstractEmojiActivity abstractEmojiActivity = (AbstractEmojiActivity)getActivity();
        abstractEmojiActivity.setupEmoji(questionEditText, emojiToggleButton, null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing the menu removes any items added earlier by the activity or other fragments, so
        // this screen shows no options menu.
        menu.clear();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any successful result re-evaluates the send button before the request-specific handling
        // below.
        if (resultCode == Activity.RESULT_OK) {
            updatePostButtonState();
        }

        switch (requestCode) {
            case REQUEST_TOPICS:
                if (resultCode == Activity.RESULT_OK) {
                    hasUserSelectedTopic = true;
                    // Topic search returns a HashSet; it is copied into a LinkedHashSet because
                    // updateQuestionTopics takes one, and that fixes the chip order to the set's
                    // iteration order.
                    HashSet<Topic> topics = (HashSet<Topic>) data.getSerializableExtra("topics");
                    updateQuestionTopics(new LinkedHashSet<>(topics));
                }
                break;
            case REQUEST_MEDIA:
                if (resultCode == Activity.RESULT_OK) {
                    // A MEDIA_TYPE extra marks media chosen from suggested media: the GIF type's
                    // ordinal goes to the GIF setter and every other value to the web media
                    // setter. Without the extra the media came from the camera or gallery.
                    if (data.hasExtra("MEDIA_TYPE")) {
                        if (data.getIntExtra("MEDIA_TYPE", -1) == IMedia.Type.GIF.ordinal()) {
                            setAndDisplayGifMedia(AskQuestionParcelableModel.MediaSource.MEDIA_SEARCH, data.getData());
                        } else {
                            setAndDisplaySuggestedMedia(AskQuestionParcelableModel.MediaSource.MEDIA_SEARCH, data.getData());
                        }
                    } else {
                        setAndDisplayMedia(AskQuestionParcelableModel.MediaSource.CAMERA_GALLERY, data.getData());
                    }
                }
                break;
            case REQUEST_RIFFSY:
                if (resultCode == Activity.RESULT_OK) {
                    // GIF search sends back its own MediaSource in an extra, which is stored
                    // together with the GIF URI.
                    AskQuestionParcelableModel.MediaSource source = (AskQuestionParcelableModel.MediaSource) data.getSerializableExtra("MEDIA_SOURCE_URI");
                    setAndDisplayGifMedia(source, data.getData());
                }
                break;
        }
    }

    @Override
    protected void onResumeAndVisible() {
        super.onResumeAndVisible();
        // screen can be null when neither the arguments nor the saved state supplied it; this is
        // logged rather than thrown, so the screen stays usable.
        if (screen != null) {
            PointBlankApplication.getInstance().setCurrentFragmentName(screen.name());
        } else {
            Timber.e(new NullPointerException("Null screen in AskPublicQuestionPreviewFragment"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any playing video preview while the fragment is not in the foreground.
        videoPreview.stopPlayback();
    }

    @Override
    public void onDestroyView() {
        // Unsubscribing here keeps a pending debounced emission from touching views that are
        // already destroyed.
        if (questionSubscription != null) {
            questionSubscription.unsubscribe();
            questionSubscription = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("STATE_QUESTION", question);
        outState.putSerializable("EXTRA_SCREEN", screen);
        outState.putBoolean(EXTRA_HAS_SELECTED_TOPIC, hasUserSelectedTopic);
    }

    @Override
    public String getActionBarTitle() {
        return getString(R.string.ask_a_question);
    }

    //region Preview Methods

    public interface OnSendClickedListener {
        void onSendClicked();
    }

    private OnSendClickedListener sendListener;

    /**
     * The listener is called in sendButtonOnClick, after the question has been posted.
     */
    public void setOnSendClickedListener(OnSendClickedListener listener) {
        this.sendListener = listener;
    }

    public AskQuestionParcelableModel getQuestion() {
        return question;
    }

    private void configureTopicToolTips(@Nullable ViewGroup container) {
        // The found-topics tooltip is only built here; showTopicToolTips decides whether and where
        // to show it.
        View foundTooltipView = getActivity().getLayoutInflater().inflate(R.layout.tooltip_found_topic, container, false);
        foundTopicTooltip = new Tooltip(getContext())
                .setContentView(foundTooltipView)
                .setBackgroundColor(getResources().getColor(R.color.divider_lines))
                .setPosition(1)
                .setOutsideTouchable(false)
                .setFadeAnimation(300, 0f, 1.0f)
                .setOverlayColor(getResources().getColor(R.color.black_40))
                .setOnDismissListener(new Tooltip.OnDismissListener() {
                    @Override
                    public void onDismissed() {
                        // Dismissing it stores a preference, so the tooltip is not shown again on
                        // later visits.
                        PrefManager.getInstance().setPref("HAS_SEEN_FOUND_TOPICS_TT", true);
                    }
                });
        foundTooltipView.findViewById(R.id.got_it_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                foundTopicTooltip.dismiss();
            }
        });
        TextView foundTooltipTextView = (TextView) foundTooltipView.findViewById(R.id.tooltip_text);
        // The "5" matches the five-topic limit enforced in updateQuestionTopics and
        // addTopicToQuestion.
        foundTooltipTextView.setText(getString(R.string.we_added_topics_that_fit_this_post_add_up_to_NUMBER_to_select_your_audience, "5"));
    }

    private void configureAskTooltip(@Nullable ViewGroup container, View rootView) {
        View askTooltipView = getActivity().getLayoutInflater().inflate(R.layout.tooltip_public_ask, container, false);
        askTooltip = new Tooltip(getContext())
                .setContentView(askTooltipView)
                .setBackgroundColor(getResources().getColor(R.color.divider_lines))
                .setPosition(1)
                .setOutsideTouchable(false)
                .setFadeAnimation(300, 0f, 1.0f)
                .setOverlayColor(getResources().getColor(R.color.black_40))
                .setOnDismissListener(new Tooltip.OnDismissListener() {
                    @Override
                    public void onDismissed() {
                        PrefManager.getInstance().setPref("HAS_SEEN_PUBLIC_ASK_TT", true);
                    }
                });
        askTooltipView.findViewById(R.id.got_it_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askTooltip.dismiss();
            }
        });
        // Waiting for the first global layout means the anchor view has been measured before the
        // tooltip attaches to it. The listener removes itself so it runs once; older platforms
        // only have the deprecated removal method.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                // Shown only when it is not already showing, has never been dismissed before, and
                // the activity still exists and is not finishing.
                if (!askTooltip.getPopupWindow().isShowing() && !PrefManager.getInstance().getPrefBoolean("HAS_SEEN_PUBLIC_ASK_TT", false)
                        && getActivity() != null && !getActivity().isFinishing()) {
                    askTooltip.setAnchor(rootView.findViewById(R.id.toolTipAnchor));
                    askTooltip.show();
                }
            }
        });
    }

    private void subscribeToQuestionChanges() {
        clearSuggestedTopics();
        // Debounce emits a text only after it has stayed unchanged for questionThrottleMs; with a
        // throttle of 500 ms, typing "abc" quickly yields one emission of "abc", 500 ms after the
        // last key.
        int questionThrottleMs = ExperimentManager.getInstance().getTopicRecommendationThrottle();
        questionSubscription = questionSubject
                .debounce(questionThrottleMs, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String question) {
                        // Non-empty text fetches recommendations; empty text hides the suggestions
                        // and, unless the user chose topics, removes the added ones as well.
                        if (question != null && !question.isEmpty()) {
                            questionTopicFlowContainer.setVisibility(View.VISIBLE);
                            triggerSuggestedTopicCall(question);
                        } else {
                            clearSuggestedTopics();
                            clearAddedTopics();
                        }
                    }
                });
    }

    private void clearAddedTopics() {
        // Topics the user touched by hand are kept even when the text is cleared.
        if (!hasUserSelectedTopic) {
            // Empties the model's set, rebuilds the container, which then holds only the add
            // button since 0 < 5, and hides the whole container.
            question.getTopics().clear();
            updateQuestionTopics(new LinkedHashSet<Topic>());
            questionTopicFlowContainer.setVisibility(View.GONE);
        }
    }

    private void clearSuggestedTopics() {
        suggestedTopicContainer.setVisibility(View.GONE);
        suggestedTopicFlowLayout.removeAllViews();
    }

    /**
     * A single-call wrapper around fetchSuggestedTopics with the same argument.
     */
    private void triggerSuggestedTopicCall(String question) {
        fetchSuggestedTopics(question);
    }

    private void fetchSuggestedTopics(String question) {
        // Show only selected topics before the call
        updateQuestionTopics(new LinkedHashSet<>(this.question.getTopics()));
        // The request runs on the IO scheduler and delivers results on the main thread, because
        // both callbacks change views.
        reactiveAPIService.fetchRecommendedTopicsForQuestion(question)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<TopicsForQuestion>() {
                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);

                        // Handle selected topics after error
                        updateQuestionTopics(new LinkedHashSet<>(AskPublicQuestionPreviewFragment.this.question.getTopics()));
                        // On failure only the existing selected topics stay visible, and passing
                        // null hides the suggested panel.
                        updateSuggestedTopics(null);
                    }

                    @Override
                    public void onNext(TopicsForQuestion topicsForQuestion) {
                        // Handle selected topics after successful call
                        HashSet<Topic> currentQuestionTopics = AskPublicQuestionPreviewFragment.this.question.getTopics();
                        // copy so removing below does not modify the list being iterated
                        AskPublicQuestionPreviewFragment.this.questionTopics = new ArrayList<>(topicsForQuestion.topics);
                        // questionTopics becomes the recommended topics minus the ones already
                        // selected. For example, selected {A} and recommended [A, B, C] give
                        // questionTopics [B, C] and displayed chips A, B, C, with the earlier
                        // selections first.
                        for (Topic topic : topicsForQuestion.topics) {
                            if (currentQuestionTopics.contains(topic)) {
                                AskPublicQuestionPreviewFragment.this.questionTopics.remove(topic);
                            }
                        }

                        LinkedHashSet<Topic> set = new LinkedHashSet<Topic>(currentQuestionTopics);
                        set.addAll(AskPublicQuestionPreviewFragment.this.questionTopics);

                        updateQuestionTopics(set);
                        updateSuggestedTopics(topicsForQuestion.suggestedTopics);
                        // The tooltip is anchored to the first newly added chip, which comes right
                        // after the previously selected ones.
                        showTopicToolTips(questionTopics, currentQuestionTopics);
                    }
                });
    }

    private void showTopicToolTips(List<Topic> topicList, final HashSet<Topic> previouslySelectedTopics) {
        // Find topics tooltip
        if (!topicList.isEmpty()) {
            // The child index equals the number of earlier selections, so with two topics already
            // selected the first new chip is child 2; posting delays the tooltip until after that
            // chip is laid out.
            final View anchorView = questionTopicFlowContainer.getChildAt(previouslySelectedTopics.size());
            anchorView.post(new Runnable() {
               @Override
               public void run() {
                    if (!hasUserSelectedTopic && !foundTopicTooltip.getPopupWindow().isShowing() && !PrefManager.getInstance().getPrefBoolean("HAS_SEEN_FOUND_TOPICS_TT", false)
                            && getActivity() != null && !getActivity().isFinishing()) {
                        // The anchor is looked up again when the runnable runs, because the chips
                        // may have been rebuilt in the meantime.
                        foundTopicTooltip.setAnchor(questionTopicFlowContainer.getChildAt(previouslySelectedTopics.size()));
                        foundTopicTooltip.show();
                    }
               }
            });
        }
    }

    private void updateQuestionTopics(@NonNull LinkedHashSet<Topic> topics) {

        // The chips are rebuilt from scratch from the given set, and the add-topic chip is
        // appended last only while there are fewer than five topics, e.g. five topics leave no add
        // button.
        question.setTopics(topics);

        questionTopicFlowContainer.removeAllViews();

        for (final Topic topic : topics) {
            addQuestionTopicView(topic);
        }

        if (topics.size() < 5) {
            questionTopicFlowContainer.addView(topicButton);
        }
    }

    private void addQuestionTopicView(final Topic topic) {
        // Each selected-topic chip is inflated without a parent and gets its layout params when it
        // is added to the flow container.
        View topicView = layoutInflater.inflate(R.layout.item_topic_text, null, false);
        TextView text = (TextView) topicView.findViewById(R.id.text);
        text.setText(topic.getName());
        topicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing a chip also drops the topic from the model, marks a manual choice, puts
                // back the add button if it was detached at five topics, and refreshes the
                // suggestions so that a removed suggested topic can appear there again.
                question.getTopics().remove(topic);
                hasUserSelectedTopic = true;
                questionTopicFlowContainer.removeView(v);
                if (topicButton.getParent() == null) {
                    questionTopicFlowContainer.addView(topicButton);
                }
                refreshSuggestedTopicView();
                AnalyticsMap.sendTopicRemoved(topic, question.getQuestion(), Utilities.containsTopicByName(questionTopics, topic.getName())
                        ? "SUGGESTED" : "USER");
            }
        });
        questionTopicFlowContainer.addView(topicView);
    }

    private void updateSuggestedTopics(List<Topic> topicList) {
        // The map is replaced rather than merged, so topics suggested for earlier text do not
        // carry over; a null or empty list hides the panel.
        suggestedTopics = new HashMap<>();

        if (topicList != null && !topicList.isEmpty()) {
            for (Topic topic : topicList) {
                suggestedTopics.put(topic.getID(), topic);
            }

            refreshSuggestedTopicView();
        } else {
            suggestedTopicContainer.setVisibility(View.GONE);
        }
    }

    private void refreshSuggestedTopicView() {
        suggestedTopicFlowLayout.removeAllViews();

        // Remove existing added topics before displaying
        List<Topic> availableTopics = new ArrayList<>(suggestedTopics.values());
        for (Topic selectedTopic : question.getTopics()) {
            if (suggestedTopics.containsKey(selectedTopic.getID())) {
                availableTopics.remove(suggestedTopics.get(selectedTopic.getID()));
            }
        }

        if (availableTopics.isEmpty()) {
            suggestedTopicContainer.setVisibility(View.GONE);
        } else {
            suggestedTopicContainer.setVisibility(View.VISIBLE);

            // At most five suggestions are shown; with eight available, only the first five taken
            // from the map's values get chips.
            int size = Math.min(availableTopics.size(), 5);

            for (int i = 0; i < size; i++) {
                final Topic topic = availableTopics.get(i);
                View topicView = layoutInflater.inflate(R.layout.item_topic_text, suggestedTopicFlowLayout, false);
                TextView text = (TextView) topicView.findViewById(R.id.text);
                text.setText(topic.getName());
                // hide the (x)
                topicView.findViewById(R.id.topic_delete).setVisibility(View.GONE);
                topicView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Picking a suggestion removes its chip and adds the topic to the
                        // question. If the question already has five topics, addTopicToQuestion
                        // shows an error and the refresh shows the suggestion again, because it
                        // was not added.
                        suggestedTopicFlowLayout.removeView(v);
                        hasUserSelectedTopic = true;
                        addTopicToQuestion(topic);
                        refreshSuggestedTopicView();
                    }
                });
                suggestedTopicFlowLayout.addView(topicView);
            }
        }
    }

    private void addTopicToQuestion(Topic topic) {
        // The add button is detached first so that the new chip lands before it, and it is
        // re-attached only while the count stays under five; going from four topics to five leaves
        // no add button.
        if (question.getTopics().size() < 5) {
            questionTopicFlowContainer.removeView(topicButton);
            addQuestionTopicView(topic);
            question.getTopics().add(topic);
            if (question.getTopics().size() < 5)
            {
                questionTopicFlowContainer.addView(topicButton);
            }
        } else {
            // Over the limit nothing is added, and the error is posted on the EventBus for
            // whatever component shows DisplayErrorEvent messages.
            EventBus.getDefault().post(new DisplayErrorEvent(getString(R.string.choose_up_to_five_topics)));
        }
    }
    //endregion

    //region Media handling

    private void setAndDisplayMedia(@Nullable AskQuestionParcelableModel.MediaSource source, Uri imageUri) {
        // The model is updated before the type check. The unsupported branch and a failed image
        // preview undo this.
        question.setMediaUri(source, imageUri);

        // Set views gone when switching images
        photoPreview.setVisibility(View.GONE);
        // All previews are hidden first, so that a failed or unsupported new choice leaves no
        // stale preview of the earlier media visible.
        videoPreview.setVisibility(View.GONE);
        mediaPreviewContainer.setVisibility(View.GONE);

        // An animated GIF is checked for first (only with the GIF-post experiment on) and played
        // through Fresco; after that come static images with orientation correction, then video;
        // anything else is rejected.
        if (ExperimentManager.getInstance().isGifPostEnabled() && Utilities.isGif(getContext(), imageUri)) {
            photoPreview.setVisibility(View.VISIBLE);
            mediaPreviewContainer.setVisibility(View.VISIBLE);
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(imageUri)
                    .setAutoPlayAnimations(true)
                    .build();
            photoPreview.setController(controller);
        } else if (Utilities.isImageOrGif(getContext(), imageUri)) {
            try {
                Utilities.setImageWithCorrectOrientation(getContext(), imageUri, photoPreview);
                photoPreview.setVisibility(View.VISIBLE);
                mediaPreviewContainer.setVisibility(View.VISIBLE);
            } catch (NullPathException e) {
                // When the image preview fails, the model's media is cleared, so the post does not
                // carry a URI that has no preview.
                question.setMediaUri(null, null);
                Timber.e(e);
            }
        } else if (Utilities.isVideo(getContext(), imageUri)) {
            videoPreview.setVisibility(View.VISIBLE);
            mediaPreviewContainer.setVisibility(View.VISIBLE);
            // The video load is posted so that it runs after the view has become visible and been
            // laid out.
            videoPreview.setVideoURL(imageUri.toString(), imageUri.toString(), true, null);
            videoPreview.post(new Runnable() {
                @Override
                public void run() {
                    videoPreview.loadVideo();
                }
            });
        } else {
            // Unsupported media clears both the GIF and the media URI in the model and tells the
            // user with a toast.
            question.setGifUri(null);
            question.setMediaUri(null, null);
            Toast.makeText(getContext(), getString(R.string.your_file_type_is_not_supported_please_try_again), Toast.LENGTH_SHORT).show();
            Timber.e(new IOException("Unsupported media attachment: " + imageUri.toString()));
        }
    }

    private void setAndDisplaySuggestedMedia(AskQuestionParcelableModel.MediaSource source, Uri imageUri) {
        // Web media always uses the photo view through Fresco, with animation enabled, and hides
        // the video view.
        question.setWebMediaUri(source, imageUri);

        photoPreview.setVisibility(View.VISIBLE);
        videoPreview.setVisibility(View.GONE);
        mediaPreviewContainer.setVisibility(View.VISIBLE);

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(imageUri)
                .setAutoPlayAnimations(true)
                .build();
        photoPreview.setController(controller);
    }

    private void setAndDisplayGifMedia(@Nullable AskQuestionParcelableModel.MediaSource source, Uri gifUri) {
        // The device media URI is cleared while its source is set to the GIF's source, so the
        // model holds the GIF as its attachment.
        question.setMediaUri(source, null);
        question.setGifUri(gifUri);

        videoPreview.setVisibility(View.GONE);
        photoPreview.setVisibility(View.VISIBLE);
        mediaPreviewContainer.setVisibility(View.VISIBLE);

        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(gifUri)
                .setAutoPlayAnimations(true)
                .build();
        photoPreview.setController(controller);
    }

    //endregion

    //region communicate
    private void updatePostButtonState() {
        // The text is trimmed before the check, so a question of only spaces keeps the send button
        // disabled.
        final boolean enabled = question.getQuestion() != null && !question.getQuestion().trim().isEmpty();
        sendButton.setEnabled(enabled);
    }

    @OnClick(R.id.sendButton) void sendButtonOnClick(View view) {
        Utilities.hideKeyboard(getActivity());
        // Besides the model, post receives questionTopics, the recommended topics that were added
        // automatically.
        question.post(getContext(), questionTopics, false);
        if (sendListener != null) sendListener.onSendClicked();
    }

    @OnClick(R.id.mediaButton) void mediaButtonOnClick(View view) {
        Intent intent = new Intent(getContext(), EditableMediaPickerActivity.class);
        // The picker offers camera and gallery photo or video plus suggested media; the choice
        // comes back under REQUEST_MEDIA, where the MEDIA_TYPE extra decides how it is stored.
        EnumSet<MediaPickerDialogActivity.MediaAction> actions = EnumSet.of(
                MediaPickerDialogActivity.MediaAction.CAMERA_PHOTO,
                MediaPickerDialogActivity.MediaAction.CAMERA_VIDEO,
                MediaPickerDialogActivity.MediaAction.GALLERY_PHOTO,
                MediaPickerDialogActivity.MediaAction.GALLERY_VIDEO,
                MediaPickerDialogActivity.MediaAction.SUGGESTED_MEDIA);
        intent.putExtra("media_actions", actions);
        Bundle bundle = SuggestedMediaActivity.getIntentExtra(question.getQuestion(), screen.name());
        intent.putExtra("EXTRA_SUGGESTED_MEDIA", bundle);
        startActivityForResult(intent, REQUEST_MEDIA);
    }

    @OnClick(R.id.gifButton) void gifButtonOnClick(View view) {
        AnalyticsMap.sendAddGifTapped();
        Intent intent = new Intent(getContext(), RiffsySearchActivity.class);
        startActivityForResult(intent, REQUEST_RIFFSY);
    }

    @OnClick(R.id.close_btn) void mediaCancelButtonOnClick(View view) {
        // Cancelling clears the media and GIF URIs in the model and hides every preview view.
        question.setMediaUri(null, null);
        question.setGifUri(null);
        photoPreview.setVisibility(View.GONE);
        videoPreview.setVisibility(View.GONE);
        mediaPreviewContainer.setVisibility(View.GONE);
    }

    @OnTextChanged(R.id.ask_question_edit_text) void onQuestionTextChanged(CharSequence text, int start, int before, int count) {
        // The model and the send button update on every keystroke; only the topic recommendation
        // through questionSubject is debounced.
        question.setQuestion(text.toString());
        updatePostButtonState();
        questionSubject.onNext(text.toString());
    }

    @OnClick(R.id.previewContainer) void onAskLayoutClick(View view) {
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED makes the keyboard open for the question field whenever the preview area is
        // tapped.
        imm.showSoftInput(questionEditText, InputMethodManager.SHOW_FORCED);
    }
    //endregion
}
