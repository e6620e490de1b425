package com.peltevio.pointblank.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AskPublicQuestionActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.event.context.UpdateFabContext;
import com.peltevio.pointblank.manager.PrefManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Inbox screen that hosts one of three child fragments (notifications, questions, messages) below
 * a tab footer. It forwards push events to them and shows per-tab badges from stored counts.
 */
public class ActivityFragment extends AbstractPointBlankFragment implements MainActivity.OnPushEventListener {

    public enum ViewType {
        QUESTIONS("QUESTIONS"),
        MESSAGES("MESSAGE"),
        NOTIFICATION("NOTIFICATION");
        ViewType(String notification) {
        }
    }

    @Bind(R.id.notification_button)
    View notificationButton;
    @Bind(R.id.notification_tv)
    View notificationsText;
    @Bind(R.id.question_button)
    View questionButton;
    @Bind(R.id.questions_tv)
    View questionText;
    @Bind(R.id.messages_button)
    View messagesButton;
    @Bind(R.id.messages_tv)
    View messagesText;
    @Bind(R.id.notifications_badge)
    View notificationBadge;
    @Bind(R.id.question_badge)
    View questionBadge;
    @Bind(R.id.message_badge)
    View messageBadge;
    @Bind(R.id.button_container)
    View footer;

    FloatingActionButton composeBtn;
    /**
     * Each child is added here when setType first creates it.
     */
    ArrayList<MainActivity.OnPushEventListener> onPushEventListeners;
    AbstractPointBlankFragment currentFragment;

    MessagesFragment messagesFragment;
    QuestionsFragment questionsFragment;
    NotificationsFragment notificationsFragment;

    /**
     * Defaults to notifications; onCreateView sets it again on every view creation.
     */
    ViewType mType = ViewType.NOTIFICATION;

    @Override
    public String getActionBarTitle() {
        return getString(R.string.inbox);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getChildFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                syncTypeWithShownChild();
            }
        });
    }

    private void syncTypeWithShownChild() {
        Fragment shown = getChildFragmentManager().findFragmentById(R.id.activity_fragment_container);
        if (shown == null || shown == currentFragment || questionText == null)
            return;
        if (shown == questionsFragment) {
            mType = ViewType.QUESTIONS;
            currentFragment = questionsFragment;
        } else if (shown == messagesFragment) {
            mType = ViewType.MESSAGES;
            currentFragment = messagesFragment;
        } else if (shown == notificationsFragment) {
            mType = ViewType.NOTIFICATION;
            currentFragment = notificationsFragment;
        } else {
            return;
        }
        questionText.setEnabled(mType != ViewType.QUESTIONS);
        notificationsText.setEnabled(mType != ViewType.NOTIFICATION);
        messagesText.setEnabled(mType != ViewType.MESSAGES);
        if (isAdded() && getIsResumedAndVisible()) {
            PointBlankApplication.getInstance().setCurrentFragmentName(mType.name());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_activity, container, false);
        ButterKnife.bind(this, rootView);

        notificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchType(ViewType.NOTIFICATION);
            }
        });

        questionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchType(ViewType.QUESTIONS);
            }
        });

        messagesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchType(ViewType.MESSAGES);
            }
        });

        if (onPushEventListeners == null)
            onPushEventListeners = new ArrayList<MainActivity.OnPushEventListener>();
        // The initial tab is not put on the back stack; only user tab switches are.
        setType(ViewType.NOTIFICATION, false);

        return rootView;
    }

    /**
     * The inbox is in the background, so every child treats the push as background. Badges are
     * then redrawn from the stored counts.
     */
    @Override
    public void onPushEventBackground() {
        if (onPushEventListeners != null) {
            for (MainActivity.OnPushEventListener listener : onPushEventListeners) {
                listener.onPushEventBackground();
            }
        }
        refreshBadges();
    }

    /**
     * Only the child currently shown may handle the push; the others get the background callback.
     * If it handles the push, the current tab's count is cleared before badges refresh, so its
     * badge stays hidden.
     */
    @Override
    public boolean handlePushEventVisible() {

        boolean handled = false;

        if (onPushEventListeners != null) {
            for (MainActivity.OnPushEventListener listener : onPushEventListeners) {
                if (currentFragment != null && currentFragment == listener) {
                    handled = listener.handlePushEventVisible();
                } else {
                    listener.onPushEventBackground();
                }
            }
        }

        if (handled) {
            clearCount();
        }
        refreshBadges();
        return handled;

    }

    public void toTop() {

    }

    private void refreshBadges() {
        refreshMessagesBadge();
        refreshNotificationsBadge();
        refreshQuestionsBadge();
    }

    /**
     * Resets the stored new-count for the current tab only.
     */
    private void clearCount() {
        switch (mType) {
            case QUESTIONS:
                clearQuestionsCount();
                break;
            case MESSAGES:
                clearUnreadMessages();
                break;
            case NOTIFICATION:
                clearNotificationsCount();
                break;
        }
    }

    private void clearNotificationsCount() {
        PrefManager.getInstance().setPref("NOTIFICATION_NEW_COUNT", 0);
    }

    private void clearQuestionsCount() {
        PrefManager.getInstance().setPref("QUESTION_NEW_COUNT", 0);
    }

    private void clearUnreadMessages() {
        // Marks the latest conversation update as seen. It stores -1 when no update time is
        // stored.
        PrefManager.getInstance().setPref("LATEST_UPDATE_VIEWED", PrefManager.getInstance().getPrefLong("LATEST_CONVO_UPDATE", -1L));
        PrefManager.getInstance().setPref("MESSAGES_NEW_COUNT", 0);
    }

    private void refreshMessagesBadge() {

        int messages = PrefManager.getInstance().getPrefInt("MESSAGES_NEW_COUNT", 0);
        // Any positive count shows the badge; zero or a negative count hides it.
        if (messages > 0) {
            messageBadge.setVisibility(View.VISIBLE);
        } else {
            messageBadge.setVisibility(View.GONE);
        }
    }

    private void refreshNotificationsBadge() {

        int notif = PrefManager.getInstance().getPrefInt("NOTIFICATION_NEW_COUNT", 0);
        notificationBadge.setVisibility(notif > 0 ? View.VISIBLE : View.GONE);

    }

    private void refreshQuestionsBadge() {
        int question = PrefManager.getInstance().getPrefInt("QUESTION_NEW_COUNT", 0);
        questionBadge.setVisibility(question > 0 ? View.VISIBLE : View.GONE);

    }

    /**
     * Does nothing when not attached, so the tab and mType stay unchanged.
     */
    private void setType(ViewType type, boolean addToBackStack) {

        if (!isAdded())
            return;

        this.mType = type;

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        switch (mType) {
            case QUESTIONS: {
                // The tab being opened hides its own badge and disables its label to mark it
                // selected; the other two labels are re-enabled.
                questionBadge.setVisibility(View.GONE);

                questionText.setEnabled(false);
                notificationsText.setEnabled(true);
                messagesText.setEnabled(true);


                // Children are created lazily and reused, so each is registered as a push listener
                // only once.
                if (questionsFragment == null) {
                    questionsFragment = new QuestionsFragment();
                    onPushEventListeners.add(questionsFragment);
                }

                fragmentTransaction.replace(R.id.activity_fragment_container, questionsFragment);
                // Back-stack entries are added only for user switches, so back pops to the
                // previous child fragment.
                if (addToBackStack)
                    fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();

                currentFragment = questionsFragment;
                break;
            }
            case MESSAGES: {
                messageBadge.setVisibility(View.GONE);

                questionText.setEnabled(true);
                notificationsText.setEnabled(true);
                messagesText.setEnabled(false);
                if (messagesFragment == null) {
                    messagesFragment = new MessagesFragment();
                    onPushEventListeners.add(messagesFragment);
                }

                fragmentTransaction.replace(R.id.activity_fragment_container, messagesFragment);
                if (addToBackStack)
                    fragmentTransaction.addToBackStack(null);

                fragmentTransaction.commit();

                currentFragment = messagesFragment;
                break;
            }

            case NOTIFICATION: {
                notificationBadge.setVisibility(View.GONE);

                questionText.setEnabled(true);
                notificationsText.setEnabled(false);
                messagesText.setEnabled(true);
                if (notificationsFragment == null) {
                    notificationsFragment = new NotificationsFragment();
                    onPushEventListeners.add(notificationsFragment);
                }

                fragmentTransaction.replace(R.id.activity_fragment_container, notificationsFragment);
                if (addToBackStack) {
                    fragmentTransaction.addToBackStack(null);
                }
                fragmentTransaction.commit();

                currentFragment = notificationsFragment;
                break;
            }
            default:
        }

        // Recorded under the tab name, for example NOTIFICATION, only while this fragment is
        // resumed and visible.
        if (isAdded() && getIsResumedAndVisible()) {
            PointBlankApplication.getInstance().setCurrentFragmentName(mType.name());
        }

    }

    /**
     * User tab switch: the newly shown tab's count is cleared so its badge stays hidden after the
     * refresh. The button context is then posted again.
     */
    private void switchType(ViewType type) {
        setType(type, true);
        clearCount();
        refreshBadges();
        contextUpdated();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    protected void onResumeAndVisible() {
        super.onResumeAndVisible();
        // Replaces the class name stored by the base call with the tab name.
        PointBlankApplication.getInstance().setCurrentFragmentName(mType.name());
        PointBlankApplication.getInstance().getTracker(PointBlankApplication.TrackerName.APP_TRACKER).setScreenName(this.getClass().getSimpleName());

        contextUpdated();

        // The shown child gets its visible callback from here. It may not be added yet, because a
        // fragment commit runs asynchronously.
        if (currentFragment != null && currentFragment.isAdded()) {
            currentFragment.onResumeAndVisible();
        }

        // Opening the inbox counts as viewing the current tab, so its count is cleared.
        clearCount();
        refreshBadges();
    }

    protected void contextUpdated() {
        // Every tab posts the same context: ask a question from the inbox compose screen.
        EventBus.getDefault().post(new UpdateFabContext(UpdateFabContext.FabContext.ASK_QUESTION, AskPublicQuestionActivity.Screen.ASK_COMPOSE_INBOX));
    }

    public ViewType getType() {
        return mType;
    }
}
