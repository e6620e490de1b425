/*
 * Hosts the app's main tabbed screen: a pager of fragments with a tab strip, a floating action
 * button and a badge on the Activity tab. onCreate does one-time startup work, such as the rating
 * prompt counter, announcement and settings fetches, and retries of failed Facebook, contact and
 * follow actions kept in preferences. It then builds the pager and tabs, whose custom views later
 * calls depend on. onResume registers with the API and Facebook managers, refreshes the badges and
 * picks a page from intent extras, an onboarding check or a sticky Branch event, and onPause
 * unregisters. EventBus handlers update the badge, set the button's icon and action, and forward
 * push events to the pager fragments, with badge counts kept in shared preference keys plus the
 * in-memory badgeSeen flag.
 */
package com.peltevio.pointblank.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.onboarding.NewUserActivity;
import com.peltevio.pointblank.activity.onboarding.NewUserActivityV2;
import com.peltevio.pointblank.activity.onboarding.OnboardingAskActivity;
import com.peltevio.pointblank.activity.onboarding.TopicsOnboardingActivity;
import com.peltevio.pointblank.activity.onboarding.TopicsOnboardingVideoActivity;
import com.peltevio.pointblank.adapter.MainPagerAdapter;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.event.BranchEvent;
import com.peltevio.pointblank.event.ShowFabEvent;
import com.peltevio.pointblank.event.SwitchTabEvent;
import com.peltevio.pointblank.event.TwitterPostFailEvent;
import com.peltevio.pointblank.event.UnreadMessagesCountUpdateEvent;
import com.peltevio.pointblank.event.context.NotificationsFetched;
import com.peltevio.pointblank.event.context.UpdateFabContext;
import com.peltevio.pointblank.fragment.HomeFragment;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.manager.TwitterManager;
import com.peltevio.pointblank.model.APIAction;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.model.FacebookInvite;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.notification.NotificationEvent;
import com.peltevio.pointblank.model.screen.ScreenOverrideEvent;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.DynamicAPIService;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.service.FacebookSendService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DisableableViewPager;
import com.peltevio.pointblank.util.GCMHelper;
import com.peltevio.pointblank.util.LinkUtils;
import com.peltevio.pointblank.util.RatingDialog;
import com.peltevio.pointblank.util.ScrollAwareFABBehavior;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.activity.SearchActivity;
import com.facebook.AccessToken;
import com.google.gson.JsonElement;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Main activity for app (feed, etc.)
 */
public class MainActivity extends AbstractPointBlankActivity implements AbstractManager.UpdateListener,
        RatingDialog.RatingsDialogListener {

    /**
     * Boolean extra key. When it is true, onResume routes to the page named by the "screen" extra,
     * the same handling a GCM launch gets.
     */
    private static final String EXTRA_GOTO_SCREEN = "EXTRA_GOTO_SCREEN";

    private static final int REQUEST_CODE = 3415;
    /**
     * Request code for the topics onboarding screen. onActivityResult refreshes the feed when a
     * result comes back with this code.
     */
    public static final int REQUEST_TOPICS_ONBOARDING = 3417;

    /**
     * Set once the Activity tab has been shown, and while it is true refreshActivityBadge leaves
     * the badge alone on other tabs. Notification fetches, push events and new unread messages
     * reset it to false.
     */
    boolean badgeSeen = false;

    /**
     * These five fields are filled by ButterKnife.bind in onCreate and are null before that, so
     * any method that touches the views needs onCreate to have run first.
     */
    @Bind(R.id.coordinatorLayout)
    CoordinatorLayout coordinatorLayout;
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.sliding_tabs)
    TabLayout tabLayout;
    @Bind(R.id.viewpager)
    DisableableViewPager viewPager;
    @Bind(R.id.main_fab)
    FloatingActionButton fab;

    /**
     * Null until onCreateOptionsMenu runs, and refreshUnreadBadge does nothing while it is null.
     */
    private Menu mOptionsMenu;
    private MainPagerAdapter adapter;


    /**
     * Get an intent to open MainActivity. Note that this uses the
     * FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_NEW_TASK flags. If any further
     * updates to this intent are made, its flags should be checked carefully.
     * @param context The calling context.
     * @return An intent to open MainActivity.
     */
    public static Intent getLaunchIntent(Context context) {
        Intent it = new Intent(context, MainActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return it;
    }
    /**
     * Bundles the screen to be jumped to, flagged via {@link #EXTRA_GOTO_SCREEN}
     */
    public static Intent getLaunchIntent(Context context, String screen) {
        Intent it = new Intent(context, MainActivity.class);
        it.putExtra(EXTRA_GOTO_SCREEN, true);
        // onResume parses this value as a decimal screen constant and maps it through
        // getScreenByConstant. A null or empty string falls back to constant 4, which lands on
        // page 2.
        it.putExtra("screen", screen);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return it;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stores a marker only while the key is still unset (-1), so later launches leave it
        // untouched.
        if(PrefManager.getInstance().getPrefLong("FIRST_APP_LAUNCH_TIME", -1L) == -1L)
            PrefManager.getInstance().setPref("FIRST_APP_LAUNCH_TIME", 1L);

        // Counts onCreate calls. Because the default is 1, the first run stores 2 and the nth run
        // stores n + 1.
        PrefManager.getInstance().setPref("MAIN_ACTIVITY_RESUME_COUNT", PrefManager.getInstance().getPrefLong("MAIN_ACTIVITY_RESUME_COUNT", 1L) + 1L);

        // With that counting, the rating dialog appears on the 19th, 39th, 59th run and so on
        // (stored counts 20, 40, 60), unless the user has rated or chosen never.
        if(PrefManager.getInstance().getPrefLong("MAIN_ACTIVITY_RESUME_COUNT", 1L) % 20L == 0L && !PrefManager.getInstance().getPrefBoolean("USER_HAS_RATED", false)) {
            new RatingDialog().show(getSupportFragmentManager(), "dialog");
        }

        // Captured before the request so both callbacks can report load time in seconds. For
        // example, 2500 ms elapsed is sent as 2.5.
        final long startTime = System.currentTimeMillis();
        // The announcement request runs on a new thread and delivers on the main thread. The only
        // effects here are timing analytics and a debug toast.
        ReactiveAPIService.getInstance()
                .fetchAnnouncements()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
            @Override
            public void onCompleted() {
                Utilities.showDebugToast("Announcements fetched");
            }

            @Override
            public void onError(Throwable e) {
                long endTime = System.currentTimeMillis();
                AnalyticsMap.sendUserLoadedAnnouncementsUnsuccessfully((endTime - startTime)/1000d);
            }

            @Override
            public void onNext(JsonElement element) {
                long endTime = System.currentTimeMillis();
                AnalyticsMap.sendUserLoadedAnnouncementsSuccessfully((endTime - startTime)/1000d);
            }
        });

        // The layout must be inflated before ButterKnife.bind, which looks the bound views up in
        // it. The toolbar must be bound before it is set as the action bar, so getSupportActionBar
        // returns it.
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // Will simply return and exit if device already registered.
        GCMHelper.registerIfNecessary(this);
        // Location is fetched only when no latitude has been saved yet.
        if (PrefManager.getInstance().getPrefString("LOCATION_LAT", null) == null)
            PointBlankApplication.getInstance().fetchLocation();

        // The application object's flag is set at the end of onCreate. The retries and fetches
        // below therefore run only on MainActivity creations that happen while that flag is still
        // false.
        if (!PointBlankApplication.getInstance().getMainActivityLaunched()) {
            List<FacebookInvite> failedInvites = PrefManager.getInstance().getFailedFacebookInvites();
            // Failed Facebook invites are resent at most five times in total, since the attempt
            // counter must be below 5 and is raised before each resend.
            if ( PrefManager.getInstance().getPrefInt("FACEBOOK_FAIL_RESEND_ATTEMPTS", 0) < 5 &&
                    FacebookManager.getInstance().isAuthed() && AccessToken.getCurrentAccessToken().getToken() != null &&
                    failedInvites != null && failedInvites.size() > 0) {
                PrefManager.getInstance().setPref("FACEBOOK_FAIL_RESEND_ATTEMPTS",
                        PrefManager.getInstance().getPrefInt("FACEBOOK_FAIL_RESEND_ATTEMPTS", 0) + 1);
                // The failed list is cleared and then handed back as the pending invite list, and
                // FROM_FAIL marks the service start as a retry of failed invites.
                PrefManager.getInstance()
                        .setFailedFacebookInvites(null);
                AnalyticsManager.sendGAEvent("Social", "Attempting resend failed facebook invites", "num", Long.valueOf(failedInvites.size()));
                AnalyticsManager.sendEvent(AnalyticsManager.Category.INVITES, "Attempting resend failed facebook invites", "num", Long.valueOf(failedInvites.size()));
                Intent intent = new Intent(this, FacebookSendService.class);
                PrefManager.getInstance().setFacebookInvites(failedInvites);
                intent.putExtra("FROM_FAIL", true);
                startService(intent);
            }

            // Subscribing starts the settings request. This subscriber ignores the result, any
            // error and completion.
            ReactiveAPIService.getInstance().fetchSettings()
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<JsonElement>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(JsonElement element) {
                        }
                    });
            List<String> contacts = PrefManager.getInstance().getPrefStringList("FAILED_CONTACTS_FOLLOW");
            // The stored contact list is cleared before following, so it is used up once whether
            // or not followAll succeeds.
            PrefManager.getInstance().setPref("FAILED_CONTACTS_FOLLOW", null);

            if (contacts != null && contacts.size() > 0)
                KiwiAPIManager.getInstance().followAll(contacts);

            String token = PrefManager.getInstance().getPrefString("FAILED_FB_FOLLOW", null);

            // Unlike the contacts list, the pending follow token is cleared only in onNext. After
            // an error it stays stored for a later launch.
            if (token != null) {
                ReactiveAPIService.getInstance().followAll(token).subscribe(new Subscriber<EmptyClass>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(EmptyClass emptyClass) {
                        PrefManager.getInstance().setPref("FAILED_FB_FOLLOW", null);
                    }
                });
            }

            // Friend data is sent when a Facebook token exists, the experiment allows it, and it
            // was either never sent (stored time 0) or last sent more than 604800000 ms ago. That
            // is 7 x 24 x 60 x 60 x 1000 ms, which is one week.
            if (PrefManager.getInstance().getPrefString("FACEBOOK_TOKEN", null) != null
                    && ExperimentManager.getInstance().sendFacebookData()
                    && (PrefManager.getInstance().getPrefLong("FACEBOOK_DATA_LAST_SEND", 0L) == 0L
                        || (System.currentTimeMillis() -
                            PrefManager.getInstance().getPrefLong("FACEBOOK_DATA_LAST_SEND", 0L)) > 604800000L)) {
                // A zero timestamp means there has been no successful send yet. A positive retry
                // count then marks this send as a retry after failures.
                if (PrefManager.getInstance().getPrefLong("FACEBOOK_DATA_LAST_SEND", 0L) == 0L) {
                    if (PrefManager.getInstance().getPrefInt("FACEBOOK_DATA_LAST_SEND_FAIL_RETRIES", 0) > 0) {
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_FACEBOOK,
                                "Retrying send fb data from fail",
                                "fail count", PrefManager.getInstance().getPrefInt("FACEBOOK_DATA_LAST_SEND_FAIL_RETRIES", 0));
                    }
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_FACEBOOK, "Sending friend data from Main Activity (never sent)");
                }
                else {
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_FACEBOOK, "Sending friend data from Main Activity (week past)");
                }
                // Only this call performs the fetch, and the branches above only choose which
                // analytics event describes it.
                FacebookManager.getInstance().openSessionAndFetchInvitableFriends(this);
            }
        }

        // One-shot: the flag is cleared before the tooltip screen starts, so the tooltip shows
        // once each time the flag is set.
        if (PrefManager.getInstance().getPrefBoolean("SHOW_SEARCH_TOOLTIP", false)) {
            PrefManager.getInstance().setPref("SHOW_SEARCH_TOOLTIP", false);
            startActivity(new Intent(this, SearchTooltipActivity.class));
        }

        // setup view pager
        viewPager.setOffscreenPageLimit(4);
        // The offscreen limit of 4 set just above keeps up to four pages on each side of the
        // current one alive. Tab fragments are therefore kept rather than recreated when
        // switching.
        adapter = new MainPagerAdapter(this, getSupportFragmentManager(), coordinatorLayout);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // setup tabs
        tabLayout.setupWithViewPager(viewPager);
        // Must run after setupWithViewPager, which creates the tabs that setupTabs gives custom
        // views.
        setupTabs();
        // Marks the startup work as done for the life of the application object.
        PointBlankApplication.getInstance().setMainActivityLaunched(true);
    }

    /**
     * Gives each existing tab the badge-capable custom view and its inactive icon, taking the
     * icons from TABS in declaration order. refreshActivityBadge, setBadge and the tab listener
     * all look up views inside these custom views.
     */
    private void setupTabs () {
        int i = 0;
        for (MainPagerAdapter.TABS tab : MainPagerAdapter.TABS.values()) {
            TabLayout.Tab t = tabLayout.getTabAt(i);
            if (t != null) {
                t.setCustomView(R.layout.custom_tab_icon_with_badge);
                ImageView icon = (ImageView) t.getCustomView().findViewById(R.id.icon_iv);
                icon.setImageResource(MainPagerAdapter.TABS.values()[i].getIconResId());
                i++;
            }
        }
        // The listener is added after the custom views exist, because its callbacks read icon
        // views from them.
        tabLayout.addOnTabSelectedListener(tabLayoutOnTabSelectedListener);
    }



    /**
     * Keeps the tab icons, the pager page and the FAB visibility in step with the selected tab,
     * and sends one click event for each tab.
     */
    private TabLayout.OnTabSelectedListener tabLayoutOnTabSelectedListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int pos = tab.getPosition();
            switch (pos) {
                case 0: // HOME
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "FEED_TAB_CLICKED");
                    fab.show();
                    break;
                case 1: // DISCOVER
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "DISCOVER_TAB_CLICKED");
                    fab.show();
                    break;
                case 2: // ACTIVITY
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "NOTIFICATIONS_TAB_CLICKED");
                    fab.show();
                    break;
                case 3: // PROFILE
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "PROFILE_TAB_CLICKED");
                    // The profile tab is the only one that hides the FAB. Positions above 3 send
                    // no event and leave the FAB as it is.
                    fab.hide();
                    break;
            }

            // Swaps in the active icon for the selected tab, and onTabUnselected restores the
            // inactive one.
            ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.icon_iv);
            icon.setImageResource(MainPagerAdapter.TABS.values()[pos].getActiveIconResId());

            viewPager.setCurrentItem(tab.getPosition());
            // When the Activity tab is the current page, this marks its badge as seen and clears
            // it.
            refreshActivityBadge();
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            int pos = tab.getPosition();
            ImageView icon = (ImageView) tab.getCustomView().findViewById(R.id.icon_iv);
            icon.setImageResource(MainPagerAdapter.TABS.values()[pos].getIconResId());
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Reselecting a tab passes its position to the adapter's onClick instead of changing
            // the page.
            adapter.onClick(tab.getPosition());
        }
    };

    /**
     * Works out the Activity tab badge from three stored counts. On the Activity tab it records
     * the total as seen and hides the badge. On other tabs, unless the badge was already seen, it
     * shows the total minus the last seen total. For example, notifications 3, questions 2 and
     * messages 1 give 6, so with 4 last seen the badge shows 2. If 8 was last seen, the
     * subtraction is skipped and it shows 6.
     */
    private void refreshActivityBadge () {
        int totalNotifications =
                PrefManager.getInstance().getPrefInt("NOTIFICATION_NEW_COUNT", 0);
        int totalQuestions = PrefManager.getInstance().getPrefInt("QUESTION_NEW_COUNT", 0);
        int totalMessages = PrefManager.getInstance().getPrefInt("MESSAGES_NEW_COUNT", 0);
        int totalNotConseqInbox = totalNotifications + totalQuestions + totalMessages;
        if(viewPager.getCurrentItem() == MainPagerAdapter.TABS.ACTIVITY.value) {
            badgeSeen = true;
            PrefManager.getInstance().setPref("LAST_SEEN_NOTIFICATION_COUNT", totalNotConseqInbox);
            setBadge(0, MainPagerAdapter.TABS.ACTIVITY);
        } else if (!badgeSeen && totalNotConseqInbox > 0) {
            int lastSeenNotifCount = PrefManager.getInstance().getPrefInt("LAST_SEEN_NOTIFICATION_COUNT", 0);
            if(totalNotConseqInbox >= lastSeenNotifCount)
                totalNotConseqInbox -= lastSeenNotifCount;

            setBadge(totalNotConseqInbox, MainPagerAdapter.TABS.ACTIVITY);
        }


    }

    /**
     * Shows badgeNum on the given tab's badge view, capped at 99, so 150 displays as 99. Zero or a
     * negative number hides it with INVISIBLE, which keeps its layout space. Relies on the tab
     * having the custom view from setupTabs.
     */
    public void setBadge(int badgeNum, MainPagerAdapter.TABS tab) {
        if (tabLayout != null) {
            TextView tv = (TextView) tabLayout.getTabAt(tab.value)
                    .getCustomView().findViewById(R.id.badgeView);
            if (tv != null) {
                if (badgeNum > 0) {
                    tv.setVisibility(View.VISIBLE);
                    tv.setText(String.valueOf(badgeNum > 99 ? 99 : badgeNum));
                } else {
                    tv.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Called from onResume so the current page's tab shows its active icon.
     */
    public void updateActiveTab(){
        int pos = viewPager.getCurrentItem();
        ImageView icon = (ImageView) tabLayout.getTabAt(pos)
                .getCustomView().findViewById(R.id.icon_iv);
        icon.setImageResource(MainPagerAdapter.TABS.values()[pos].getActiveIconResId());
    }

    /**
     * Tells the newly selected page's fragment it was selected, when that fragment implements
     * PagerFragmentListener.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            Fragment fragment = adapter.getItem(position);
            if (fragment instanceof MainPagerAdapter.PagerFragmentListener)
                ((MainPagerAdapter.PagerFragmentListener)fragment).onFragmentSelected();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Registers for manager updates. The matching remove calls in onPause stop updates from
        // reaching this activity while it is paused.
        KiwiAPIManager.getInstance().subscribe(this);
        FacebookManager.getInstance().subscribe(this);

        // Refreshes both badges from the stored counts on every resume.
        refreshUnreadBadge();
        updateActiveTab();
        refreshActivityBadge();

        checkPlayServices();

        // Extras from a GCM launch or from getLaunchIntent(context, screen) are acted on once.
        // onNewIntent calls setIntent so that a new launch's extras are seen here.
        if (getIntent() != null && (
                getIntent().getBooleanExtra("COMING_FROM_GCM", false) ||
                        getIntent().getBooleanExtra(EXTRA_GOTO_SCREEN, false))) {
            if (getIntent().hasExtra("screen")) {
                String screenName = getIntent().getStringExtra("screen");
                // Constant 4 is used when the screen value is null or empty, and
                // getScreenByConstant maps it to page 2. A numeric string such as "5" maps to page
                // 4.
                int screenConstant = 4;
                if (screenName != null && !screenName.isEmpty())
                    screenConstant = Integer.parseInt(screenName);
                goToPage(getScreenByConstant(screenConstant));
            } else {
                // Without a screen extra, the pager goes to page 2.
                goToPage(2);
            }

            if (getIntent().hasExtra("link")) {
                String link = getIntent().getStringExtra("link");
                screenLink(link);
            }

            // remove these so they are not handled again on the next resume
            getIntent().removeExtra("COMING_FROM_GCM");
            // Only the two trigger flags are removed. "screen" and "link" stay in the intent but
            // are read again only if a flag is set.
            getIntent().removeExtra(EXTRA_GOTO_SCREEN);
        }

        // Only one of three branches runs per resume. Topics onboarding comes first, then ask
        // onboarding once topics onboarding was seen, and otherwise a pending Branch event.
        boolean hasSeenTopicsOnboarding = PrefManager.getInstance().getPrefBoolean("HAS_SEEN_TOPICS_ONBOARDING", false);
        boolean hasSeenAskOnboarding = PrefManager.getInstance().getPrefBoolean("HAS_SEEN_ASK_ONBOARDING", false);
        // if user needs to onboard, onboard
        // check for topics experiment, if user has topics, if user has been onboarded already
        if (ExperimentManager.getInstance().onboardingTopicsOn()
                && !hasSeenTopicsOnboarding ) {
            ReactiveAPIService.getInstance().getCachedMyProfile()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<IProfile>() {

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(IProfile iProfile) {
                    // Topics onboarding starts when there is no cached profile or the profile has
                    // no topics. The intro video variant is started without a result, and the
                    // other with REQUEST_TOPICS_ONBOARDING so onActivityResult can refresh the
                    // feed.
                    if (iProfile == null
                            || iProfile.getTopics() == null
                            || iProfile.getTopics().isEmpty()) {
                        if (ExperimentManager.getInstance().shouldShowTopicOnboardingIntro()) {
                            Intent intent = new Intent(MainActivity.this, TopicsOnboardingVideoActivity.class);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(MainActivity.this, TopicsOnboardingActivity.class);
                            startActivityForResult(intent, REQUEST_TOPICS_ONBOARDING);
                        }
                    }
                }
            });
        } else if (ExperimentManager.getInstance().shouldShowOnboardingAsk()
                && !hasSeenAskOnboarding && hasSeenTopicsOnboarding) {
            ReactiveAPIService.getInstance().getCachedMyProfile()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<IProfile>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(IProfile iProfile) {
                            if (iProfile != null) {
                                // Only a public question count equal to the string "0" opens the
                                // ask screen. Any other value, or null, skips it.
                                if ("0".equals(iProfile.getPublicQuestionsCount())) {
                                    // user has not asked a public question
                                    Intent intent = new Intent(MainActivity.this, OnboardingAskActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    });
        } else {
            // The sticky Branch event is removed before it is handled, so it is processed once. It
            // stays pending while either onboarding branch above is taken instead.
            BranchEvent branchEvent = EventBus.getDefault().getStickyEvent(BranchEvent.class);
            if (branchEvent != null) {
                EventBus.getDefault().removeStickyEvent(branchEvent);
                if (branchEvent.getActions() != null) {
                    // Each action becomes a dynamic API call made right away, with one analytics
                    // event per action.
                    for (APIAction action : branchEvent.getActions()) {
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "BRANCH_EVENT_ACTION_HANDLED");
                        DynamicAPIService.DynamicApiManager aps = DynamicAPIService
                                .getInstance()
                                .createDynamicApiManager(action);
                        aps.makeCall();
                    }

                }
                // A non-numeric screen value is logged and ignored rather than changing the page.
                if (branchEvent.getScreen() != null) {
                    try {
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "BRANCH_EVENT_SCREEN_HANDLED");
                        goToPage(getScreenByConstant(
                                Integer.parseInt(branchEvent.getScreen())));
                    } catch (NumberFormatException nfe) {
                        Timber.e(nfe);
                    }
                }
                if (branchEvent.getLink() != null) {
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "BRANCH_EVENT_LINK_HANDLED");
                    // Link parsing may return no intent, in which case nothing starts.
                    Intent linkIntent = LinkUtils.parseLink(this, branchEvent.getLink(), LinkUtils.SourceType.BRANCH);
                    if (linkIntent != null)
                        startActivity(linkIntent);
                }
            }
        }
    }

    /**
     * Maps a screen constant to a pager index, defaulting to 1. Constants 1 and 9 also post a
     * sticky ScreenOverrideEvent carrying the constant and stay on page 1, and 12 stays on page 1.
     * Constants 2, 6, 7 and 8 go to page 0, 3 goes to 2, and 5 goes to 4. Every other value,
     * including 4, goes to page 2. Intent extras, Branch events and SwitchTabEvent all use this
     * mapping.
     */
    private int getScreenByConstant(int screenConstant) {
        int returnable = 1; // Page to jump to

        switch (screenConstant) {
            case 1:
                EventBus.getDefault().postSticky(new ScreenOverrideEvent(1));
                break;
            case 2:
                returnable = 0; // HOME SCREEN
                break;
            case 3:
                returnable = 2; // ACTIVITY ITSELF
                break;
            case 5:
                returnable = 4;
                break;
            case 6:
                returnable = 0; // HOME SCREEN
                break;
            case 7: // NO BREAK-FALLTHROUGH
            case 8:
                returnable = 0; // HOME SCREEN
                break;
            case 9:
                EventBus.getDefault().postSticky(new ScreenOverrideEvent(9));
                break;
            case 12:
                break;
            default:
                returnable = 2; // ACTIVITY ITSELF
                break;
        }

        return returnable;
    }

    /**
     * Opens the screen the link parses to, if there is one.
     */
    private void screenLink(String link) {
        Intent intent = LinkUtils.parseLink(this, link, LinkUtils.SourceType.NONE);
        if (intent != null)
            startActivity(intent);
    }

    /**
     * Copies the stored unread message count into MESSAGES_NEW_COUNT when a conversation update is
     * newer than the last one viewed, then makes the badge show again. Both timestamps default to
     * -1, so when neither is stored nothing happens.
     */
    private void refreshUnreadBadge() {
        if (mOptionsMenu != null) {
            long latestConvoUpdate = PrefManager.getInstance().getPrefLong("LATEST_CONVO_UPDATE", -1L);
            long latestUpdateViewed = PrefManager.getInstance().getPrefLong("LATEST_UPDATE_VIEWED", -1L);

            if (latestConvoUpdate > latestUpdateViewed
                    && !PrefManager.getInstance().getPrefString("UNREAD_MESSAGES").isEmpty()) {
                // The unread messages count on the Activity tab's badge until they are viewed.
                PrefManager.getInstance().setPref("MESSAGES_NEW_COUNT", Integer.parseInt(PrefManager.getInstance().getPrefString("UNREAD_MESSAGES")));
                // Reset so refreshActivityBadge shows the new count even if the badge was seen
                // earlier.
                badgeSeen = false;
                refreshActivityBadge();
            }
        }
    }

    /**
     * The page change is posted to the pager's queue, so it runs after any pending layout. It is
     * skipped when the index is not below the pager's current child view count.
     */
    private void goToPage(int num) {
        final ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        final int finalNum = num;
        viewPager.post(new Runnable() {
            public void run() {
                if (finalNum < viewPager.getChildCount())
                    viewPager.setCurrentItem(finalNum);
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so the following onResume reads the new extras instead of
        // those from the original launch.
        setIntent(intent);
    }

    @Override
    public void onPause() {
        // Unregisters before super.onPause, mirroring the subscriptions made in onResume.
        KiwiAPIManager.getInstance().remove(this);
        FacebookManager.getInstance().remove(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void logout(MenuItem item) {
        // The result arrives later through update as LOGOUT_SUCCEEDED.
        KiwiAPIManager.getInstance().logout();
    }

    public void search(MenuItem item) {
        startActivity(new Intent(this, SearchActivity.class));
        // Passing zero for both animations makes the search screen appear without a transition.
        this.overridePendingTransition(0, 0);
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * @return registration ID, or empty string if there is no existing registration ID.
     */
    private String getRegistrationId(Context context)
    {
        String registrationId = PrefManager.getInstance().getGCMRegistrationID();
        if(registrationId.isEmpty()) {
            Timber.i("POINTBLANK", "Registration not found.");
            return "";
        }

        // A registration ID stored for another app version is not used.
        int registeredVersion = PrefManager.getInstance().getGCMAppVersion();
        int currentVersion = Utilities.getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Timber.i("POINTBLANK", "App version changed.");
            return "";
        }
        return registrationId;
    }

	/* UpdateListener */
	@Override
	public void update(UpdateEvent e, Object data) {
		// Handles manager updates while the activity is resumed. GCM results are only logged.
		switch (e) {
			case ATTACH_GCM_SUCCESS:
				Timber.d("GCM SUCCESS");
				break;
			case ATTACH_GCM_FAILURE:
				Timber.d("GCM FAILED");
				break;
            case LOGOUT_SUCCEEDED:
                if (ExperimentManager.getInstance().showOldOnboarding()) {
                    startActivity(new Intent(this, NewUserActivity.class));
                } else {
                    startActivity(new Intent(this, NewUserActivityV2.class));
                }
                // finish removes this activity after onboarding starts. Which of the two
                // onboarding screens starts depends on the experiment.
                finish();
                break;
			default:
				break;
		}
	}

    @Override
    public void onRateClicked(double ratingPercentage) {
        // Ratings of 70 or more open the store listing and stop future prompts. For example, 70
        // opens the store, while 69.5 opens feedback and leaves the prompt active.
        if (ratingPercentage >= 70) {
            PrefManager.getInstance().setPref("USER_HAS_RATED", true);
            try {
                Intent intent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app handles the market scheme, the same listing opens through the web
                // URL.
                Intent intent = new Intent(
                        Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
            }
        } else {
            launchFeedback(null);
        }
    }

    /**
     * Not now keeps USER_HAS_RATED false, so the dialog returns at the next multiple of 20 in the
     * onCreate counter.
     */
    @Override
    public void onNotNowClicked() {

    }

    @Override
    public void onNeverClicked() {
        // Never sets the same flag as rating does, which suppresses the dialog in onCreate.
        PrefManager.getInstance().setPref("USER_HAS_RATED", true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationsFetched event) {
        // Fresh notification data re-enables the badge and is passed on to the pager fragments.
        badgeSeen = false;
        refreshActivityBadge();
        delegatePushEvent();
    }

    //Reciever for GCM push notifications
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(NotificationEvent event) {
        // Because the subscription is sticky, a push posted before this activity registered is
        // still delivered when it registers.
        AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS, "PUSH_NOTIFICATION_RECEIVED",
                event.createAnalyticObject());
        PrefManager.getInstance().setPref("LAST_GCM_PUSH_OBJ", event.createAnalyticObject());
        // A payload with clear set hides the badge and drops the sticky event so it is not
        // delivered again. Otherwise the event stays sticky and the badge is recomputed.
        if(event.payload.getBoolean("clear")) {
            setBadge(0, MainPagerAdapter.TABS.ACTIVITY);
            EventBus.getDefault().removeStickyEvent(NotificationEvent.class);
        } else {
            badgeSeen = false;
            refreshActivityBadge();
        }
        delegatePushEvent();
    }

    /**
     * Tells each fragment that implements OnPushEventListener about a push. The fragment on the
     * current page gets handlePushEventVisible, and all others get onPushEventBackground.
     */
    private void delegatePushEvent() {
        for (int i = 0; i < adapter.getCount(); i++){
            Fragment f = adapter.getItem(i);
            if (f instanceof OnPushEventListener) {
                OnPushEventListener el = (OnPushEventListener) f;
                if (i == viewPager.getCurrentItem())
                    el.handlePushEventVisible();
                else
                    el.onPushEventBackground();
            }
        }
    }

    @Subscribe
    public void onEvent(final TwitterPostFailEvent event)
    {
        // Only a 401 response is treated as an expired session, and other failures are ignored
        // here.
        if(event.getException().getStatusCode() == 401)
        {
            // The stored token is cleared before the user is asked, so it is gone whichever button
            // is pressed.
            PrefManager.getInstance().setPref("TWITTER_TOKEN", null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.your_twitter_session_has_expired_reautheticate))
                    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // Yes re-authenticates, retries the same post and photo, and keeps
                            // Twitter posting on.
                            TwitterManager.getInstance().loginAndPost(MainActivity.this, event.getPost(), event.getPhoto(), true);
                            PrefManager.getInstance().setPref("POST_TO_TWITTER", true);
                        }
                    })
                    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            // No turns Twitter posting off.
                            PrefManager.getInstance().setPref("POST_TO_TWITTER", false);
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    @Subscribe
    public void onEvent(final UpdateFabContext event) {
        // Switches the FAB between three roles. The scroll-aware behavior is attached for the two
        // visible roles and removed for STATUS, which hides the button.
        switch (event.getContext()) {
            case NEW_MESSAGE:
                fab.setImageResource(R.drawable.icn_newmessage_white);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        MainActivity.this.startActivityForResult(
                                new Intent(MainActivity.this, ChatSearchActivity.class), ChatSearchActivity.REQUEST_CODE);
                    }
                });
                ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).setBehavior(new ScrollAwareFABBehavior());
                fab.show();
                break;
            case ASK_QUESTION:
                fab.setImageResource(R.drawable.btn_status_post);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The page is read at click time, so the compose screen variant follows
                        // the tab the user is on when clicking, not when the event arrived. On the
                        // Activity tab, the event's screen, when set, overrides the default.
                        AskQuestionParcelableModel question = new AskQuestionParcelableModel();
                        int selectedPage = viewPager.getCurrentItem();
                        if(selectedPage == MainPagerAdapter.TABS.HOME.value)
                            MainActivity.this.startActivity(AskPublicQuestionActivity.getLaunchIntent(MainActivity.this, question, AskPublicQuestionActivity.Screen.ASK_COMPOSE_FEED));
                        else if(selectedPage == MainPagerAdapter.TABS.DISCOVER.value)
                            MainActivity.this.startActivity(AskPublicQuestionActivity.getLaunchIntent(MainActivity.this, question, AskPublicQuestionActivity.Screen.ASK_COMPOSE_DISCOVER));
                        else if(selectedPage == MainPagerAdapter.TABS.ACTIVITY.value) {
                            if (event.getScreen() != null) {
                                MainActivity.this.startActivity(AskPublicQuestionActivity.getLaunchIntent(MainActivity.this, question, event.getScreen()));
                            } else {
                                MainActivity.this.startActivity(AskPublicQuestionActivity.getLaunchIntent(MainActivity.this, question, AskPublicQuestionActivity.Screen.ASK_COMPOSE_NOTIFICATIONS));
                            }
                        }
                        else if(selectedPage == MainPagerAdapter.TABS.PROFILE.value)
                            MainActivity.this.startActivity(AskPublicQuestionActivity.getLaunchIntent(MainActivity.this, question, AskPublicQuestionActivity.Screen.ASK_PROFILE));
                    }
                });
                ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).setBehavior(new ScrollAwareFABBehavior());
                fab.show();
                break;
            case STATUS:
                ((CoordinatorLayout.LayoutParams) fab.getLayoutParams()).setBehavior(null);
                fab.hide();
                break;
        }

    }

    @Subscribe
    public void onEvent(UnreadMessagesCountUpdateEvent event) {
        refreshUnreadBadge();
    }

    @Subscribe
    public void onEvent(ShowFabEvent event) {
        fab.show();
    }

    @Subscribe
    public void onEvent(SwitchTabEvent event) {
        // Uses the same constant mapping as intent extras, so side effects such as
        // ScreenOverrideEvent apply here too.
        goToPage(getScreenByConstant(event.getScreen()));
    }


    @Override
    protected String getActionBarTitle() {
        return "";
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before refreshUnreadBadge runs, because that method does nothing while the menu
        // is null, and onResume's earlier call may have been skipped for that reason.
        mOptionsMenu = menu;
        getMenuInflater().inflate(R.menu.menu_main, menu);
        refreshUnreadBadge();
        return true;
    }

    @Override
    void displayErrorSnackBar(@NonNull final String errorMessage) {
        // Snackbars are anchored to the coordinator layout bound in onCreate.
        Utilities.showErrorSnackbar(this, coordinatorLayout, errorMessage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result for the topics onboarding request, including a cancel, refreshes the feed.
        switch (requestCode) {
            case REQUEST_TOPICS_ONBOARDING:
                refreshFeed();
        }
    }

    @Override
    public String getCurrentScreen() {
        String currentScreen;
        // Indexes TABS by the pager position, so the pages and the TABS constants must stay in the
        // same order.
        MainPagerAdapter.TABS currentPage = MainPagerAdapter.TABS.values()[viewPager.getCurrentItem()];

        switch (currentPage) {
            case HOME:
                currentScreen = "FEED";
                break;
            case DISCOVER:
                currentScreen = "RECOMMENDED_TOPICS";
                break;
            case ACTIVITY:
                // The Activity tab reports whichever sub-screen its fragment currently shows.
                switch (adapter.getActivityFragment().getType()) {
                    case NOTIFICATION:
                        currentScreen = "NOTIFICATIONS";
                        break;
                    case QUESTIONS:
                        currentScreen = "INBOX";
                        break;
                    case MESSAGES:
                        currentScreen = "MESSAGES_LIST";
                        break;
                    default:
                        currentScreen = "UNKNOWN(ActivityFragment)";
                        break;
                }
                break;
            case PROFILE:
                currentScreen = "OWN_PROFILE";
                break;
            default:
                currentScreen = "UNKNOWN(MainActivity)";
                break;
        }
        return currentScreen;
    }

    private void refreshFeed() {
        // Runs only when the pager is on index 1, and then refreshes the fragment at the HOME
        // index if that fragment is a HomeFragment.
        if (viewPager.getCurrentItem() == 1) {
            // if we are on the second tab, refresh
            Fragment fragment = adapter.getItem(MainPagerAdapter.TABS.HOME.value);
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).refreshData(true);
            }
        }
    }

    /**
     * Implemented by pager fragments that want push events. delegatePushEvent picks the method by
     * whether the fragment's page is the current one.
     */
    public interface OnPushEventListener {
        boolean handlePushEventVisible();
        void onPushEventBackground();
    }
}
