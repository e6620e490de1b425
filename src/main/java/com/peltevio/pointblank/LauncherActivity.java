/*
 * Shows the launch screen and, each time it resumes, starts a Branch session with the intent's
 * link data, waits a fixed delay and then moves on to another screen. The Branch start is wrapped
 * in an Observable that emits once Branch calls back, whether or not it failed, so the delay
 * always starts after that callback. With a stored API cookie the user goes to the main screen or
 * to their saved onboarding step. Without one the user goes to one of two new-user screens,
 * sometimes after announcements are fetched in parallel with Branch. The pending chain is held in
 * splashSubscription so that onPause can stop it.
 */
package com.peltevio.pointblank;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.onboarding.NewUserActivity;
import com.peltevio.pointblank.activity.onboarding.NewUserActivityV2;
import com.peltevio.pointblank.activity.onboarding.OnboardingActivity;
import com.peltevio.pointblank.enums.CountryCode;
import com.peltevio.pointblank.event.BranchEvent;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.user.ProfileWrapper;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Utilities;
import com.google.gson.JsonElement;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class LauncherActivity extends AbstractPointBlankActivity {

    /***
     * milliseconds
     */
    private static int SPLASH_TIME_OUT = 3000;

    /** The wait that leaves the screen; onPause cancels it and onResume starts it again. */
    private Subscription splashSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launcher_screen);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Nothing runs until something subscribes, so Branch starts once per subscription, on the
        // io thread given by subscribeOn in each branch below.
        Observable<Object> obs = Observable.create(new Observable.OnSubscribe<Object>() {

            @Override
            public void call(Subscriber<? super Object> subscriber) {
                Branch branch = Branch.getInstance();

                branch.initSession(new Branch.BranchReferralInitListener() {
                    @Override
                    public void onInitFinished(JSONObject referringParams, BranchError error) {
                        Log.d("Branch", "branch init " + referringParams);

                        // params are available if error is null, and params length > 0
                        if (error == null && referringParams.length() > 0) {
                            // Only a clicked link is reported to analytics and posted on the
                            // EventBus, sticky: MainActivity, started after this screen, takes it
                            // with getStickyEvent.
                            BranchEvent event = ReactiveAPIService.getInstance().getGson().fromJson(referringParams.toString(), BranchEvent.class);
                            if (event.clickedBranchLink()) {
                                AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "Branch Deep Link");
                                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.CHRIS_EVENTS, "Branch Deep Link Data", referringParams.toString());
                                EventBus.getDefault().postSticky(event);
                            }
                        }

                        // Reached on errors and on empty params too, so navigation goes on whether
                        // or not a link was opened.
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }
                }, getIntent().getData(), LauncherActivity.this);
            }
        });

        // A cookie for the API URL counts as a signed-in user; see hasCookie.
        if (PointBlankApplication.getInstance().hasCookie()) {
            // The profile request runs on its own with empty callbacks, so its result and any
            // error are not handled here. Its Subscription is not stored, so onPause does not
            // cancel it.
            ReactiveAPIService.getInstance().fetchProfileSelf().subscribe(new Subscriber<ProfileWrapper>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(ProfileWrapper profileWrapper) {

                }
            });

            // Completion and error both lead to finishAndStartApp, so a failed Branch start still
            // leaves the screen. There is no observeOn in this chain, so the callbacks run on the
            // thread the delay emits on.
            splashSubscription = obs.delay(SPLASH_TIME_OUT, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<Object>() {
                        @Override
                        public void onCompleted() {
                            finishAndStartApp();
                        }

                        @Override
                        public void onError(Throwable e) {
                            finishAndStartApp();
                        }

                        @Override
                        public void onNext(Object obj) {

                        }
                    });
        } else {
            // Used to report how long the announcement load took, in seconds.
            final long startTime = System.currentTimeMillis();

            // fetch the announcements if they haven't already been fetched
            if (PrefManager.getInstance().getPrefString("EXPERIMENTS", null) != null
                    && PrefManager.getInstance().getPrefLong("LAST_ANNOUNCEMENT_FETCH", 0) != 0
                    && System.currentTimeMillis() <= PrefManager.getInstance().getPrefLong("LAST_ANNOUNCEMENT_FETCH", 0) + 300000L) {
                // Taken when cached EXPERIMENTS exist and the last fetch time is nonzero and at
                // most 300000 ms (five minutes) old. For example, fetched at T and now T+200000
                // takes this path, while T+400000 fetches again below. Only the Branch wait is
                // used, and setAnnouncements is not called.
                splashSubscription = obs
                        .delay(SPLASH_TIME_OUT, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {
                                launchNewUserActivity();
                            }

                            @Override
                            public void onError(Throwable e) {
                                launchNewUserActivity();
                            }

                            @Override
                            public void onNext(Object ignored) {

                            }
                        });
            } else {

                // zip emits only once both the announcements request and the Branch callback have
                // emitted. If either fails, the chain goes to onError, which still launches the
                // new-user screen. observeOn puts the callbacks on the main thread.
                splashSubscription = Observable.zip(ReactiveAPIService.getInstance().fetchAnnouncements(), obs, new Func2<JsonElement, Object, Object>() {
                    @Override
                    public Object call(JsonElement jsonElement, Object aBoolean) {
                        // The combined value is thrown away; only the signal that both sides
                        // finished matters.
                        return null;
                    }
                })
                        .delay(SPLASH_TIME_OUT, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Object>() {
                            @Override
                            public void onCompleted() {
                                // Only a debug toast; navigation already happened in onNext.
                                Utilities.showDebugToast("Announcements fetched");
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Same measurement as in onNext, reported as a failed load.
                                double secondsTaken = (System.currentTimeMillis() - startTime) / 1000.0;
                                AnalyticsMap.sendUserLoadedAnnouncementsUnsuccessfully(secondsTaken);

                                // Runs on failure too, so current announcements fall back to
                                // whatever EXPERIMENTS already holds, or "{}".
                                setAnnouncements();
                                launchNewUserActivity();
                            }

                            @Override
                            public void onNext(Object ignored) {
                                // Includes the 3000 ms delay, because onNext is delayed. A
                                // response after 1200 ms arrives here at about 4200 ms and reports
                                // 4.2.
                                double secondsTaken = (System.currentTimeMillis() - startTime) / 1000.0;
                                AnalyticsMap.sendUserLoadedAnnouncementsSuccessfully(secondsTaken);

                                setAnnouncements();
                                launchNewUserActivity();
                            }
                        });
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (splashSubscription != null) {
            splashSubscription.unsubscribe();
        }
    }

    @Override
    public String getCurrentScreen() {
        return "LAUNCHER_ACTIVITY";
    }

    /**
     * Copies the stored EXPERIMENTS string into the current announcements unchanged, using "{}"
     * when none is stored.
     */
    private void setAnnouncements() {
        PrefManager.getInstance().setCurrentAnnouncements(PrefManager.getInstance().getPrefString("EXPERIMENTS", "{}"));
    }

    /**
     * An experiment flag picks the old or the V2 new-user screen. finish removes the launcher so
     * Back does not return to it.
     */
    private void launchNewUserActivity() {
        if (ExperimentManager.getInstance().showOldOnboarding()) {
            Intent i = new Intent(this, NewUserActivity.class);
            startActivity(i);
        } else {
            Intent i = new Intent(this, NewUserActivityV2.class);
            startActivity(i);
        }
        finish();
    }

    /**
     * With no saved ONBOARDING_STATE the default "DONE" sends the user to the main screen.
     * Otherwise the saved state picks the onboarding entry point: FIND_FRIENDS and other states
     * use getLaunchActivity with true or false, and VERIFICATION_CODE resumes phone verification
     * with the saved temporary number and country code.
     */
    private void finishAndStartApp() {
        if (OnboardingActivity.State.enumOf(PrefManager.getInstance().getPrefString("ONBOARDING_STATE", "DONE")) ==
                OnboardingActivity.State.DONE) {
            startActivity(MainActivity.getLaunchIntent(this));
        } else {
            OnboardingActivity.State state = OnboardingActivity.State.enumOf(PrefManager.getInstance().getPrefString("ONBOARDING_STATE"));
            if (state == OnboardingActivity.State.FIND_FRIENDS) {
                startActivity(OnboardingActivity.getLaunchActivity(this, true, state));
            } else if (state == OnboardingActivity.State.VERIFICATION_CODE) {
                startActivity(OnboardingActivity.getPhoneNumberLaunchIntent(this,
                        PrefManager.getInstance().getPrefString("TEMP_PHONE_NUMBER"),
                        CountryCode.enumOf(PrefManager.getInstance().getPrefString("TEMP_COUNTRY_CODE"))));
            } else {
                startActivity(OnboardingActivity.getLaunchActivity(this, false, state));
            }
        }

        // Removes the launcher from the back stack whichever screen was started.
        finish();
    }

}
