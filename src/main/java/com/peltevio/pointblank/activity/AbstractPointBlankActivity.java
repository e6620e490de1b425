/*
 * Base screen behavior shared by the app's activities: action-bar setup, the up and back buttons,
 * a please-wait dialog, logout confirmation, runtime permission requests, periodic conversation
 * polling and handling of user-action events posted on the EventBus. Each activity registers with
 * the default EventBus in onResume and unregisters in onPause, so the @Subscribe handlers below
 * only run while that screen is in the foreground. The handlers turn events from lists and
 * adapters into activity launches, share intents, report dialogs or API calls. Result codes tie
 * screens together: the settings screen can return RESULT_LOGOUT, and the topic screen returns an
 * edited Topic.
 */
package com.peltevio.pointblank.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.talmetec.service.tracking.permission.PermissionCategories;
import com.talmetec.service.tracking.event.PermissionDeniedEvent;
import com.talmetec.service.tracking.event.PermissionGrantedEvent;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.onboarding.OnboardingActivity;
import com.peltevio.pointblank.enums.ReportReason;
import com.peltevio.pointblank.event.DisplayErrorEvent;
import com.peltevio.pointblank.event.TopicUpdatedEvent;
import com.peltevio.pointblank.event.UpdateApplicationEvent;
import com.peltevio.pointblank.event.action.ActionAnswerPostClicked;
import com.peltevio.pointblank.event.action.ActionAnswerQuestionClicked;
import com.peltevio.pointblank.event.action.ActionAskAgainClicked;
import com.peltevio.pointblank.event.action.ActionExternalShareClicked;
import com.peltevio.pointblank.event.action.ActionMoreAnswersClicked;
import com.peltevio.pointblank.event.action.ActionPostContextClicked;
import com.peltevio.pointblank.event.action.ActionPostReported;
import com.peltevio.pointblank.event.action.ActionQuestionReported;
import com.peltevio.pointblank.event.action.ActionReplyClicked;
import com.peltevio.pointblank.event.action.ActionTopicClicked;
import com.peltevio.pointblank.fragment.AbstractPointBlankFragment;
import com.peltevio.pointblank.fragment.InviteFacebookFriendsFragment;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.AnalyticsUtilities;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.LinkUtils;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.activity.TopicActivity;
import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Subclasses must supply getCurrentScreen, which onResume records as the current activity name;
 * they can override getActionBarTitle to set the initial title.
 */
public abstract class AbstractPointBlankActivity extends AppCompatActivity {

    /**
     * Request code used when launching settings; onActivityResult checks it to detect a logout
     * coming back from that screen.
     */
    private static final int REQUEST_CODE = 11465;
    /**
     * Request code for the topic screen; a RESULT_OK reply carries the changed Topic under the
     * "topic_extra" extra.
     */
    public static final int REQUEST_TOPIC = 11466;

    /**
     * Result code set when the user confirms logout; each finishing activity passes it to its
     * caller through setResult.
     */
    public static int RESULT_LOGOUT = 706;

    /**
     * The single please-wait dialog currently shown, or null; only showPleaseWaitDialog replaces
     * or clears it.
     */
    private Dialog mWaitDialog;

    /**
     * Shows a yes/no confirmation; whichever way it closes, the dismiss listener hides the
     * please-wait dialog that onActivityResult may have opened.
     */
    public void logout(MenuItem item) {

        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.log_out))
                .setMessage(getString(R.string.are_you_sure_you_want_to_log_out))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    // Confirming finishes this screen with RESULT_LOGOUT, so a caller that
                    // launched it with REQUEST_CODE repeats this same prompt in its own
                    // onActivityResult.
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setResult(RESULT_LOGOUT);
                        finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    // Runs on yes, on no and on cancel, so the wait dialog never outlives the
                    // prompt.
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        showPleaseWaitDialog(false);
                    }
                }).show();
    }

    /**
     * Created in onCreate and fed every activity result not handled as a topic result, so Facebook
     * SDK flows started from this screen get their replies.
     */
    protected CallbackManager facebookCallbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The permission callback map must exist before any asyncPermissions call, which is why it
        // is created here, per activity instance.
        facebookCallbackManager = CallbackManager.Factory.create();
        mPermissionsCallbacks = new HashMap<>();

        // getActionBarTitle is a virtual call made during onCreate, so an override must not rely
        // on fields the subclass sets later.
        setupActionBar(getActionBarTitle());
        // Because && binds tighter than ||, the up arrow is shown for every activity except
        // MainActivity, and for MainActivity only when its fragment back stack is already
        // non-empty at creation.
        if (getSupportActionBar() != null) {
            //Are we inside a fragment?
            if (getSupportFragmentManager().getBackStackEntryCount() > 0 && getSupportActionBar() != null || !(this instanceof MainActivity)) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            } else if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
        }
        warnStatusBar();
    }

    /**
     * On Lollipop and later, paints the status bar red whenever KiwiAPIManager.API_URL differs
     * from the compared URL; the translucent flag must be cleared and the bar-background flag
     * added or setStatusBarColor has no effect.
     */
    private void warnStatusBar(){
        // For bringing back the status bar to identify the environment
        if( !KiwiAPIManager.API_URL.equals("https://api.qa.example") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = getWindow();
            window.clearFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS );
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor( getResources().getColor( R.color.red ) );
        }
    }

    /**
     * A null title is shown as an empty string; when the activity has no support action bar,
     * nothing happens.
     */
    public void setupActionBar(String title) {
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            if (title == null) {
                title = "";
            }
            ab.setTitle(title);
        }
    }

    protected String getActionBarTitle() {
        return "";
    }

    /**
     * onResume does its work in a fixed order: it marks the screen resumed, records push origin,
     * clears notifications, registers for events, starts polling and then records the screen for
     * analytics.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Only the intent extra "COMING_FROM_GCM" set to true marks the launch as coming from a
        // push message; a missing extra defaults to false.
        if (getIntent() != null && getIntent().getBooleanExtra("COMING_FROM_GCM", false)) {
            Log.d("PUSH_NOTIFICATIONS", "Setting coming from GCM to true");
            PointBlankApplication.getInstance().setComingFromGCM(true);
        }
        AppEventsLogger.activateApp(this, "YOUR_FACEBOOK_APP_ID");
        // The fragment name is reset here; onPause sends time-on-screen only while it is still
        // null, so a fragment that sets it takes over that reporting.
        PointBlankApplication.getInstance().setCurrentFragmentName(null);
        PointBlankApplication.getInstance().stopActivityTransitionTimer();

        NotificationManager mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        // Every notification from this app is removed as soon as any of its screens comes to the
        // foreground.
        mNotificationManager.cancelAll();

        // The isRegistered check keeps register from being called twice on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // load all new convos if user is logged in. no point in starting if it's not.
        if ( ExperimentManager.getInstance().isChatEnabled() && Utilities.isLoggedIn() )
            startPollConvos();

        // getCurrentScreen is the subclass hook; its value becomes the current activity name
        // before the time-on-screen clock is updated.
        PointBlankApplication.getInstance().setCurrentActivityName(getCurrentScreen());
        AnalyticsMap.updateTimeOnScreen();
    }

    /**
     * Reuses one Handler and one Runnable per activity, so resuming again only reposts the task.
     * The first run waits 0 ms if Utilities.shouldFetch reports the interval has passed for
     * "LAST_CONVO_POLL", otherwise a full interval; with a 60000 ms interval, a resume 70 s after
     * the last poll polls at once, while one 10 s after waits 60 s.
     */
    private void startPollConvos() {
        if (handler == null) {
            // A Handler created with no arguments posts to the looper of the thread that builds
            // it, here the main thread from onResume.
            handler = new Handler();
        }
        if (mHandlerTask == null) {
            mHandlerTask = new Runnable() {
                @Override
                public void run() {
                    // Each run reschedules itself with the interval read again from
                    // ExperimentManager, so a changed interval applies from the next cycle.
                    ReactiveAPIService.getInstance().pollConversations();
                    // schedule the handler again after delay
                    handler.postDelayed(mHandlerTask, ExperimentManager.getInstance().getConversationPollingTimerMS() );
                }
            };
        }

        // if the polling interval has already passed we can poll immediately.
        handler.postDelayed(mHandlerTask,
                Utilities.shouldFetch("LAST_CONVO_POLL", ExperimentManager.getInstance().getConversationPollingTimerMS()) ?
                        0 : ExperimentManager.getInstance().getConversationPollingTimerMS() );
    }

    /**
     * Removes every pending run of the polling task; without this in onPause, polling would keep
     * going for a screen in the background.
     */
    private void cancelTimer() {
        if (handler != null)
            handler.removeCallbacks(mHandlerTask);
    }

    /**
     * Unregistering here pairs with the register in onResume, so events posted while another
     * screen is on top go to that screen instead.
     */
    public void onPause() {
        super.onPause();
        if (PointBlankApplication.getInstance().getCurrentFragmentName() == null) {
            AnalyticsMap.sendTimeOnScreen();
        }
        isResumed = false;
        // The application-level transition timer started here is stopped by the next screen's
        // onResume.
        PointBlankApplication.getInstance().startActivityTransitionTimer();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        PointBlankApplication.getInstance().removeCurrScreenFromStack();
        cancelTimer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Main-thread handler and self-rescheduling task for conversation polling; both stay null
     * until polling first starts.
     */
    Handler handler;
    Runnable mHandlerTask;

    /**
     * True between onResume and onPause; subclasses can read it before touching UI.
     */
    protected boolean isResumed;


    /**
     * A topic result is handled here alone and is not passed on to super or to the Facebook
     * callback manager; every other result goes to both.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == AbstractPointBlankActivity.REQUEST_TOPIC && resultCode == RESULT_OK) {
            // The extra is cast to Topic and sent to subscribers as TopicUpdatedEvent so open
            // lists can refresh that topic.
            Topic modifiedTopic = (Topic) data.getSerializableExtra("topic_extra");
            //notify subscribers to update the topic
            EventBus.getDefault().post(new TopicUpdatedEvent(modifiedTopic));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
            // The settings screen returning RESULT_LOGOUT opens the wait dialog and then this
            // screen's own logout prompt; the prompt's dismiss listener closes the wait dialog
            // again.
            if (requestCode == REQUEST_CODE && resultCode == RESULT_LOGOUT) {
                showPleaseWaitDialog(true);
                logout(null);
            }
        }
    }

    /**
     * Only the home (up) item is handled here; any other item goes to the superclass and its
     * result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean res = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
                // A fragment in R.id.fragment_container that implements OnHomePressedListener and
                // returns true fully consumes the up press.
                if (frag != null
                        && frag instanceof OnHomePressedListener
                        && ((OnHomePressedListener) frag).handleHome()) {
                    break;
                }
                // Onboarding treats up like back, so its own back logic applies; other screens
                // finish, running any shared-element exit transition.
                if (this instanceof OnboardingActivity) {
                    onBackPressed();
                } else {
                    supportFinishAfterTransition();
                }
                break;
            default:
                res = super.onOptionsItemSelected(item);
                break;
        }
        return res;
    }

    /**
     * The fragment in R.id.fragment_container gets first chance at back; the default back runs
     * when there is no fragment, when it does not implement OnBackPressedListener, or when
     * handleBack returns false.
     */
    public void onBackPressed() {
        final Fragment frag = getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (frag == null
                || !(frag instanceof OnBackPressedListener)
                || !((OnBackPressedListener) frag).handleBack()) {
            super.onBackPressed();
        }
    }

    /**
     * Can be called from any thread because the dialog work is posted to the UI thread.
     */
    public void showPleaseWaitDialog(final boolean on) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (on) {
                    // Cancels any dialog still showing before creating a new one, so repeated
                    // calls with true never stack dialogs.
                    if (mWaitDialog != null)
                        mWaitDialog.cancel();
                    // The true argument makes the progress indicator indeterminate.
                    mWaitDialog = ProgressDialog.show(AbstractPointBlankActivity.this, "", getString(R.string.please_wait), true);
                    mWaitDialog.show();
                } else {
                    if (mWaitDialog != null) {
                        mWaitDialog.cancel();
                        mWaitDialog = null;
                    }
                }
            }
        });
    }

    /**
     * Kept so the update handler can tell whether its prompt is still on screen.
     */
    private AlertDialog updateDialog;

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent (UpdateApplicationEvent event) {
        // Sticky, as ReactiveAPIService posts it: a screen that registers after the fetch still
        // shows the prompt. The fetch posts from its worker thread; the dialog is built on the
        // main thread. Repeated update events are ignored while the dialog is showing, so
        // only one is ever stacked.
        if (updateDialog == null || !updateDialog.isShowing()) {
            updateDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.please_update)
                    .setMessage(R.string.you_are_using_an_unsupported_version_of_the_app_please_update_to_the_latest_version)
                    .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens the store app page for this package; if no app handles the
                            // market scheme, ActivityNotFoundException triggers the fallback to
                            // the web store page.
                            final String appPackageName = PointBlankApplication.getInstance().getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .show();
        }
    }

    public void launchUserList (int type, String username) {
        launchUserList(type, username, null);
    }

    /**
     * The shorter overload passes a null postId.
     */
    public void launchUserList (int type, String username, String postId) {
        startActivity(UserListActivity.getLaunchIntent(this, type, username, postId));
    }

    //region Google Play Services

    /**
     * Check the device to make sure it has the Google Play Services APK. If
     * it doesn't, display a dialog that allows users to download the APK from
     * the Google Play Store or enable it in the device's system settings.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Returns true only when Play Services reports SUCCESS. A user-fixable problem shows the Play
     * Services error dialog; any other failure finishes the activity. Both cases return false, so
     * callers should stop their Play Services work.
     */
    public boolean checkPlayServices()
    {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS)
        {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode))
            {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            }
            else
            {
                finish();
            }
            return false;
        }
        return true;
    }
    //endregion

    @Subscribe
    public void onEvent(ActionPostContextClicked event) {
        // LinkUtils.parseLink can return null, for a link it does not map to a screen; then
        // nothing is launched.
        final Intent it = LinkUtils.parseLink(this, event.getLink(), LinkUtils.SourceType.NONE);
        if (it != null) {
            startActivity(it);
        }
    }

    @Subscribe
    public void onEvent(ActionTopicClicked event) {
        // The analytics event is sent before launch, and the topic screen is started for a result
        // so edits return through REQUEST_TOPIC.
        final Topic post = event.getTopic();
        Intent it = TopicActivity.getLaunchIntent(this, post);
        AnalyticsMap.sendTopicTapped(post, event.getContext());
        startActivityForResult(it, AbstractPointBlankActivity.REQUEST_TOPIC);
    }


    @Subscribe
    public void onEvent(ActionReplyClicked event) {
        // Send analytics
        AnalyticsMap.sendPostTapped(event.getPost(), null, null);
        final IPost post = event.getPost();
        // The flag passed to the answers list is true only when getReplyCount returns exactly the
        // string "0".
        final Intent it = AnswersListActivity.getLaunchIntent(this, post, post.getReplyCount().equals("0"));
        startActivity(it);
    }

    @Subscribe
    public void onEvent(ActionMoreAnswersClicked event) {
        // Send analytics
        AnalyticsMap.sendQuestionTapped(event.getPost());
        // Launches the answers list with the flags false and true, unlike the answer-click
        // handlers, which pass true and false.
        startActivity(AnswersListActivity.getLaunchIntent(this, event.getPost(), false, true));
    }

    @Subscribe
    public void onEvent(ActionAskAgainClicked event) {
        // The new ask model is given only the question from the clicked post; the ASK_AGAIN screen
        // mode is set on the launch intent.
        final AskQuestionParcelableModel question = new AskQuestionParcelableModel();
        question.setQuestion(event.getPost().getQuestion());
        startActivity(AskPublicQuestionActivity.getLaunchIntent(this, question, AskPublicQuestionActivity.Screen.ASK_AGAIN));
    }

    @Subscribe
    public void onEvent(ActionPostReported event) {
        // The report dialog appears only for posts with an answerer, because the report call needs
        // the answerer's user ID.
        final IPost post = event.getPost();
        if (post.getAnswerer() != null) {
            if (post.getAnswerer() != null) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.report_this_post)
                        .setView(getLayoutInflater().inflate(R.layout.dialog_report_post, null))
                        .setMessage(getString(R.string.help_us_understand_the_problem_what_is_wrong_with_this_post))
                        .setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // User clicked OK so report with the selected reason
                                RadioGroup group = (RadioGroup)((AlertDialog)dialog).findViewById(R.id.reason_rg);
                                ReportReason reason;
                                // Maps the checked radio button in the inflated dialog view to a
                                // reason; no selection (-1) or any unlisted ID falls to
                                // NO_INTEREST.
                                switch ( group.getCheckedRadioButtonId() ) {
                                    case R.id.language:
                                        reason = ReportReason.LANGUAGE;
                                        break;
                                    case R.id.spam:
                                        reason = ReportReason.SPAM;
                                        break;
                                    case R.id.abusive:
                                        reason = ReportReason.ABUSE;
                                        break;
                                    default:
                                        reason = ReportReason.NO_INTEREST;
                                        break;
                                }
                                // The report runs on a new thread with results observed on the
                                // main thread; the success toast is shown right away, without
                                // waiting for the reply.
                                ReactiveAPIService.getInstance().reportPost(post.getAnswerer().getUserID(), post.getPostID(), reason).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultSubscriber());
                                Utilities.showToastAtTop(AbstractPointBlankActivity.this, getString(R.string.successfully_reported_post), Toast.LENGTH_SHORT);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).show();
            }
        }
    }

    @Subscribe
    public void onEvent(ActionQuestionReported event) {
        // A null question shows nothing; public questions get a reason dialog, and all other types
        // get a yes/no prompt.
        final IQuestion question = event.getQuestion();

        if (question != null) {
            if (question.getQuestionType() == IQuestion.Type.PUBLIC) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.report_this_question)
                        .setView(getLayoutInflater().inflate(R.layout.dialog_report_question, null))
                        .setMessage(getString(R.string.help_us_understand_the_problem_what_is_wrong_with_this_question))
                        .setPositiveButton(R.string.report, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // User clicked OK so report with the selected reason
                                RadioGroup group = (RadioGroup)((AlertDialog)dialog).findViewById(R.id.reason_rg);
                                ReportReason reason;
                                // Same reason mapping as the post report, read from the question
                                // dialog's own layout.
                                switch ( group.getCheckedRadioButtonId() ) {
                                    case R.id.language:
                                        reason = ReportReason.LANGUAGE;
                                        break;
                                    case R.id.spam:
                                        reason = ReportReason.SPAM;
                                        break;
                                    case R.id.abusive:
                                        reason = ReportReason.ABUSE;
                                        break;
                                    default:
                                        reason = ReportReason.NO_INTEREST;
                                        break;
                                }
                                // Only the public path sends a report reason to the API.
                                ReactiveAPIService.getInstance().reportPublicQuestion(question, reason ).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultSubscriber());
                                Utilities.showToastAtTop(AbstractPointBlankActivity.this, getString(R.string.question_successfully_reported), Toast.LENGTH_SHORT);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null).show();
            }
            else {
                // For non-public questions, confirming blocks the question through KiwiAPIManager
                // and closes this screen.
                new AlertDialog.Builder(this)
                        .setMessage(getString(R.string.are_you_sure_you_want_to_report_this_question))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // User clicked OK so block the question
                                KiwiAPIManager.getInstance().block(question);
                                Utilities.showToastAtTop(getBaseContext(), getString(R.string.question_has_been_reported), Toast.LENGTH_SHORT);
                                // finish runs after the toast; the toast uses the base context,
                                // not this activity.
                                finish();
                            }
                        })
                        .setNegativeButton(R.string.no, null).show();
            }
        }
    }

    @Subscribe
    public void onEvent(ActionExternalShareClicked event) {
        AnalyticsManager.sendGAEvent("Share", "Post share tapped", "From DiscoverAdapter");
        // Sends the post's full URL as plain text with ACTION_SEND and no chooser.
        final Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, event.getPost().getFullPostURL());
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    @Subscribe
    public void onEvent(ActionAnswerPostClicked event) {
        final IPost post = event.getPost();
        // Two analytics events are sent: a categorized one with the question data map and a plain
        // event, before the tap is recorded and the answers list opens.
        AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "ANSWER_QUESTION_CLICKED", AnalyticsUtilities.createQuestionDataMap(post));
        AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "Status Question Launched");

        AnalyticsMap.sendQuestionTapped(post);

        startActivity(AnswersListActivity.getLaunchIntent(this, post, true, false));
    }

    @Subscribe
    public void onEvent(ActionAnswerQuestionClicked event) {
        final IQuestion question = event.getQuestion();
        AnalyticsMap.sendQuestionTapped(question);
        // Same launch flags as ActionAnswerPostClicked, but built from a question rather than a
        // post.
        startActivity(AnswersListActivity.getLaunchIntent(this, question, true, false));
    }

    @Subscribe
    public void onEvent(DisplayErrorEvent event) {
        displayErrorSnackBar(event.getErrorMessage());
    }

    void displayErrorSnackBar(@NonNull String errorMessage) {
    }

    /**
     * Implemented by fragments in R.id.fragment_container; return true when back was consumed.
     */
    public interface OnBackPressedListener {
        boolean handleBack();
    }

    /**
     * Like OnBackPressedListener, but for the action-bar up button.
     */
    public interface OnHomePressedListener {
        boolean handleHome();
    }
    /**
     * Called in every onResume; the value is stored as the application's current activity name.
     */
    public abstract String getCurrentScreen();

    public void launchFindFriends(MenuItem item) {
        startActivity(FragmentContainerActivity.getLaunchIntent(this,
                FragmentContainerActivity.FragmentType.FIND_FRIENDS));
    }

    /**
     * Replaces the container fragment and adds the change to the back stack under the fragment's
     * canonical class name, so back restores the previous fragment.
     */
    public void launchInviteFacebookFriends() {
        final AbstractPointBlankFragment fragment = new InviteFacebookFriendsFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(fragment.getClass().getCanonicalName())
                .commit();
    }

    /**
     * Gives fragments the same callback manager that receives this activity's results.
     */
    public CallbackManager getFacebookCallbackManager() {
        return facebookCallbackManager;
    }

    public void launchFeedback(MenuItem item) {
        startActivity(FragmentContainerActivity.getLaunchIntent(this,
                FragmentContainerActivity.FragmentType.FEEDBACK));
    }

    ////region Permissions
    public interface PermissionsCallback {

        void onAllowed();

        void onDenied();
    }

    /**
     * Request code to callback; entries are added and never removed, so codes run 0, 1, 2 and so
     * on and the map size always equals mPermissionsCount.
     */
    private HashMap<Integer, PermissionsCallback> mPermissionsCallbacks;
    /**
     * Overwritten by each request, so results are reported with the context of the most recent
     * call, or "UNKNOWN" when it was null.
     */
    private String permissionRequestContext;
    /**
     * Next request code to use; it counts only requests that reached the system dialog.
     */
    Integer mPermissionsCount = 0;

    /**
     * Wraps one permission in a mutable list and uses the multi-permission path.
     */
    public void asyncPermission(final String permission, final PermissionsCallback callback, String permissionRequestContext) {
        asyncPermissions( new ArrayList<>(Arrays.asList(permission)), callback, permissionRequestContext);
    }

    /**
     * Only permissions not yet granted are requested. For example, asking for CAMERA and
     * READ_EXTERNAL_STORAGE with CAMERA already granted and a count of 2 requests only storage
     * under code 2. If nothing is missing, onAllowed runs at once, before this method returns.
     */
    public void asyncPermissions(final List<String> requestPermissions, final PermissionsCallback callback, String permissionRequestContext) {

        this.permissionRequestContext = permissionRequestContext;

        // Works on a copy, so the caller's list is left unchanged by the removal below.
        final ArrayList<String> checkPermissions = new ArrayList<>(requestPermissions);
        final ArrayList<String> neededPermissions = new ArrayList<>();

        // READ_EXTERNAL_STORAGE is not checked below API 16.
        if( Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ) {
            // Dropped from the check on these API levels, so a request made only for it leaves
            // nothing needed and is allowed right away.
            checkPermissions.remove( Manifest.permission.READ_EXTERNAL_STORAGE );
        }

        for (String permission : checkPermissions) {
            if (ActivityCompat.checkSelfPermission(this , permission) != PackageManager.PERMISSION_GRANTED) {
                neededPermissions.add(permission);
            }
        }

        if (neededPermissions.isEmpty()) {
            callback.onAllowed();
        } else {

            // The post-increment takes the current count as this request's code and advances the
            // counter for the next one.
            final int reqCode = mPermissionsCount ++;
            mPermissionsCallbacks.put(reqCode, callback);
            ActivityCompat.requestPermissions(this, neededPermissions.toArray( new String[neededPermissions.size()] ), reqCode);
        }
    }

    /**
     * Matches the reply to its stored callback by request code; codes this map never issued, such
     * as those of other requests, are ignored.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Because codes start at 0 and never repeat, a code below the map size is one this
        // activity issued.
        if (requestCode < mPermissionsCallbacks.size()
                && mPermissionsCallbacks.get(requestCode) != null) {
            final PermissionsCallback callback = mPermissionsCallbacks.get(requestCode);

            // Below Android M, permissions are granted at install, so the callback is told allowed
            // without reading the results.
            if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M ) {
                callback.onAllowed();
            } else {
                // An empty result array, which the system gives for an interrupted request, calls
                // neither onAllowed nor onDenied.
                if (grantResults.length > 0) {

                    boolean allPermissionsGranted = true;
                    for( int i = 0; i < grantResults.length; i ++ ) {

                        // Each permission's grant or denial is sent as an analytics event under
                        // its category, even after an earlier one was denied.
                        final String analyticsKey = PermissionCategories.getCategory(permissions[i]);
                        // send analytics
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            ReactiveAPIService.getInstance().sendBatchedEventV2(new PermissionGrantedEvent(analyticsKey, permissionRequestContext != null ? permissionRequestContext : "UNKNOWN"));
                        } else {
                            allPermissionsGranted = false;
                            ReactiveAPIService.getInstance().sendBatchedEventV2(new PermissionDeniedEvent(analyticsKey, permissionRequestContext != null ? permissionRequestContext : "UNKNOWN"));
                        }
                    }

                    // A single denied permission makes the whole request denied; for instance,
                    // results granted and denied lead to onDenied.
                    if (allPermissionsGranted) {
                        callback.onAllowed();
                    } else {
                        callback.onDenied();
                    }
                }
            }
        }
    }
    /// endregion

    ///region Settings
    public void launchSettings(MenuItem item) {
        // Started for a result with REQUEST_CODE so a logout chosen in settings comes back to
        // onActivityResult.
        startActivityForResult(FragmentContainerActivity.getLaunchIntent(this,
                FragmentContainerActivity.FragmentType.SETTINGS), REQUEST_CODE);
    }
    ///endregion
}
