/*
 * Holds process-wide state reached through the static getInstance: Dagger components, the cookie
 * jar, the session id, a screen-name stack and foreground/background tracking. The constructor
 * stores the instance and starts the advertising-id lookup, and onCreate then builds the
 * components, starts third-party SDKs, caches the last known location and rates the device.
 * Foreground state is driven by a pair of calls: startActivityTransitionTimer marks the app as
 * backgrounded 850 ms later unless stopActivityTransitionTimer cancels it first.
 * stopActivityTransitionTimer starts a new session after a gap of more than 30 seconds, and sends
 * an app-opened event on each return from background.
 */
package com.peltevio.pointblank;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.util.Log;

import timber.log.Timber;

import com.peltevio.pointblank.commons.CrashReportingTree;
import com.peltevio.pointblank.communication.KiwiPersistentCookieJar;
import com.peltevio.pointblank.dagger.AnalyticsModule;
import com.peltevio.pointblank.dagger.ApiModule;
import com.peltevio.pointblank.dagger.AppComponent;
import com.peltevio.pointblank.dagger.AppModule;
import com.peltevio.pointblank.dagger.DaggerAppComponent;
import com.peltevio.pointblank.exception.NoLocationException;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.LogManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.network.riffsy.DaggerRiffsyApiComponent;
import com.peltevio.pointblank.network.riffsy.RiffsyApiComponent;
import com.peltevio.pointblank.network.riffsy.RiffsyApiModule;
import com.peltevio.pointblank.store.IDataStore;
import com.peltevio.pointblank.store.LocalDataStore;
import com.peltevio.pointblank.store.LocalDataStoreV2;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.Analytics.SessionAnalyticsObject;
import com.peltevio.pointblank.util.Utilities;
import com.talmetec.service.tracking.event.AppOpenedEvent;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.facebook.FacebookSdk;
import com.facebook.common.soloader.SoLoaderShim;
import com.facebook.device.yearclass.YearClass;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.flurry.android.FlurryAgent;
import com.getkeepsafe.relinker.ReLinker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonParser;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.util.HashMap;
import java.util.Stack;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.HttpUrl;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.plugins.RxJavaErrorHandler;
import rx.plugins.RxJavaPlugins;

/**
 * Extends default application class so a global context can be accessed from anywhere.
 */
public class PointBlankApplication extends Application {

    /**
     * Keys mTrackers in getTracker; its one value means at most one tracker is ever created.
     */
    public static enum TrackerName {
        APP_TRACKER
    }

    /**
     * Set in onCreate from the device's year class.
     */
    public static enum DeviceQualityLevel {
        LOW, HIGH
    }

    private static final String DEFAULT_CACHE_DIR = "photos";
    /**
     * 104857600 bytes is 100 × 1024 × 1024, that is 100 MiB.
     */
    private static final int DEFAULT_DISK_USAGE_BYTES = 104857600;

    public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

    /**
     * Starts true, so the first stopActivityTransitionTimer call treats the launch as a return
     * from background and runs the session logic. Written from the Timer thread in
     * startActivityTransitionTimer.
     */
    public boolean inBackground = true;
    /**
     * Guarded by mSessionLock. resetSessionID sets it to the device id, a dash and the current
     * time in milliseconds.
     */
    private String mSessionId = "";
    private final Object mSessionLock = new Object();
    private String advertising_id;
    /**
     * Cleared by resetSession only after stopActivityTransitionTimer has copied it into
     * push_tapped.
     */
    private boolean mComingFromGCM = false;
    /**
     * Captured when a new session begins and read by resetSessionID and sendAppOpened.
     */
    private boolean push_tapped = false;
    /**
     * stopActivityTransitionTimer sets it to false on every return from background and back to
     * true only when a new session starts.
     */
    private boolean newSession = true;
    private KiwiPersistentCookieJar cookieJar;
    /**
     * Assigned in the constructor, so getInstance works before onCreate, including in the
     * advertising-id task started there.
     */
    private static PointBlankApplication currentApplication;

    private boolean mainActivityLaunched;
    private Handler mainThreadHandler;

    /**
     * Background gap after which a return counts as a new session; see
     * stopActivityTransitionTimer.
     */
    private static final long MAX_TIME_BETWEEN_SESSION_MS = 30 * 1000;

    /**
     * -1 means no push time is known; it is loaded from prefs in resetSessionID.
     */
    private long mLastGCMPushTime = -1;
    private JSONObject mLastGCMPushObj;

    /**
     * Cleared on every session reset.
     */
    private boolean mIsFreshInstall = false;
    private OnboardingAnalytics.OnboardingFlow mOnboardingFlow;

    public void setOnboardingFlow(OnboardingAnalytics.OnboardingFlow onboardingFlow) {
        mOnboardingFlow = onboardingFlow;
    }

    /**
     * Never returns null: an unset flow is logged as an error and reported as UNKNOWN.
     */
    public OnboardingAnalytics.OnboardingFlow getOnboardingFlow() {
        if (mOnboardingFlow == null) {
            Timber.e(new NullPointerException("null onboarding flow"));
            return OnboardingAnalytics.OnboardingFlow.UNKNOWN;
        } else {
            return mOnboardingFlow;
        }
    }

    /**
     * Stays HIGH until onCreate rates the device.
     */
    private DeviceQualityLevel qualityLevel = DeviceQualityLevel.HIGH;

    /**
     * Clears the push flag and then builds a new session id; stopActivityTransitionTimer reads the
     * flag before calling this.
     */
    private void resetSession() {
        Log.d("PUSH_NOTIFICATIONS", "Setting coming from GCM to false");
        setComingFromGCM(false);
        resetSessionID();
    }

    /**
     * Under the lock, builds the id, records the start time, loads the last push time and payload,
     * clears the fresh-install flag and stores a session analytics object. pushTapped() is read
     * here, so push_tapped must already be set for the new session.
     */
    private void resetSessionID() {
        synchronized(mSessionLock) {
            long currTime = System.currentTimeMillis();
            mSessionId = Utilities.getDeviceID() + "-" + Long.toString(currTime);
            PrefManager.getInstance().setPref("NEW_SESSION_START", currTime);
            mLastGCMPushTime = PrefManager.getInstance().getLastGCMPushTime();
            mLastGCMPushObj = PrefManager.getInstance().getLastGCMPushObj();
            setIsFreshInstall(false);

            // currTime / 1000 is integer division to whole seconds, for example 1234567 ms becomes
            // 1234.
            SessionAnalyticsObject sessionAnalyticsObject = new SessionAnalyticsObject(mSessionId, pushTapped(), getLastGCMPushObj(), currTime / 1000);
            PrefManager.getInstance().setPref("CURRENT_ANALYTICS_SESSION", sessionAnalyticsObject.getPrefString());
        }
    }

    /**
     * A new id is generated only when the field is null. The return reads the field after the lock
     * is released.
     */
    public String getSessionId() {
        synchronized(mSessionLock) {
            if (mSessionId == null) {
                resetSessionID();
            }
        }

        return mSessionId;
    }

    public void setMainActivityLaunched(boolean launched) {
        mainActivityLaunched = launched;
    }

    public boolean getMainActivityLaunched() {
        return mainActivityLaunched;
    }

    /**
     * Lazily creates one tracker per name from R.xml.ga_tracker, with automatic activity tracking
     * off and exception reporting on. Later calls return the cached tracker.
     */
    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.ga_tracker);
            t.enableAutoActivityTracking(false);
            t.enableExceptionReporting(true);
            mTrackers.put(trackerId, t);
        }

        return mTrackers.get(trackerId);
    }

    /**
     * Declared below getTracker, but field initializers run before the constructor body, so it
     * exists before any call.
     */
    HashMap<TrackerName,Tracker> mTrackers = new HashMap<TrackerName, Tracker>();



    /**
     * Runs before onCreate. The instance is stored before retrieveAdId because the task's
     * background work calls getInstance().
     */
    public PointBlankApplication() {
        super();
        currentApplication = this;
        retrieveAdId();
        dataStore = new LocalDataStoreV2();
        mScreenStack = new Stack<>();
    }

    private AppComponent appComponent;

    private RiffsyApiComponent riffsyApiComponent;

    @Override
    public void onCreate() {
        super.onCreate();

        riffsyApiComponent = DaggerRiffsyApiComponent.builder()
                .riffsyApiModule(new RiffsyApiModule())
                .build();

        // The cookie jar comes from this component, so hasCookie works only once onCreate has run.
        appComponent = DaggerAppComponent.builder()
                .appModule(new AppModule(this))
                .analyticsModule(new AnalyticsModule())
                .apiModule(new ApiModule(this))
                .build();

        cookieJar = appComponent.getCookieJar();

        // Sets up Branch with this application before any activity calls Branch.getInstance, as
        // LauncherActivity does.
        Branch.getAutoInstance(this);
        // The pointblank.facebook.domain system property overrides the domain, otherwise the SDK's
        // current domain is kept. This is set before sdkInitialize.
        FacebookSdk.setFacebookDomain(System.getProperty("pointblank.facebook.domain", FacebookSdk.getFacebookDomain()));
        FacebookSdk.sdkInitialize(this.getApplicationContext());

        // Enable Crashlytics reporting through Fabric when the build config allows it
        if (BuildConfig.CRASHLYTICS_ENABLED) {
            CrashlyticsCore crashlyticsKit = new CrashlyticsCore.Builder()
                    .disabled(false)
                    .build();
            Fabric.with(this, new Crashlytics.Builder().core(crashlyticsKit).build(), new Crashlytics());
        }

        // Load various native FB libraries for WebP and image support
        SoLoaderShim.setHandler(new SoLoaderShim.Handler() {
            @Override
            public void loadLibrary(String libraryName) {
                // Every native library requested through SoLoaderShim is loaded with ReLinker,
                // using this application as the context.
                ReLinker.loadLibrary(PointBlankApplication.this, libraryName);
            }
        });

        // These loads come after the handler is installed so they go through ReLinker. A missing
        // library is only logged, and startup continues.
        try {
            SoLoaderShim.loadLibrary("webp");
            SoLoaderShim.loadLibrary("memchunk");
        } catch (UnsatisfiedLinkError nle){
            Timber.e(nle);
        }

        // Runs after the native libraries have been loaded.
        Fresco.initialize(this.getApplicationContext());

        // Setup handler for uncaught rxjava exceptions.
        RxJavaPlugins.getInstance().registerErrorHandler(new RxJavaErrorHandler() {
            @Override
            public void handleError(Throwable e) {
                // Errors that reach RxJava's global handler are logged through Timber.
                Timber.e(e);
            }
        });

        Timber.plant(new CrashReportingTree());

        FlurryAgent.Builder flurryBuilder = new FlurryAgent.Builder().withLogEnabled(false);
        flurryBuilder.build(this, FLURRY_API_KEY);

        // Registers LocalDataStore as a subscriber of KiwiAPIManager.
        KiwiAPIManager.getInstance().subscribe(LocalDataStore.getInstance());

        // Fills the LOCATION_LAT and LOCATION_LONG prefs when a last location is available.
        fetchLocation();

        new LogManager(this);

        mainActivityLaunched = false;
        mainThreadHandler = new Handler(getMainLooper());

        // Years before 2013 are rated LOW, for example 2012 gives LOW and 2013 gives HIGH.
        final int year = YearClass.get(getApplicationContext());
        qualityLevel = year < 2013 ? DeviceQualityLevel.LOW : DeviceQualityLevel.HIGH;
    }

    public static PointBlankApplication getInstance() {
        return currentApplication;
    }

    /**
     * True when the jar would send at least one cookie to API_URL.
     */
    public boolean hasCookie() {
        return cookieJar.loadForRequest(HttpUrl.parse(KiwiAPIManager.API_URL)).size() > 0;
    }

    public synchronized void setIsFreshInstall(boolean isFreshInstall) {
        mIsFreshInstall = isFreshInstall;
    }

    public boolean isFreshInstall() {
        return mIsFreshInstall;
    }

    public void retrieveAdId() {
        new RetrieveAdvertisingId().execute();
    }

    private class RetrieveAdvertisingId extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            AdvertisingIdClient.Info adInfo = null;
            String ad_id = null;
            try {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(PointBlankApplication.getInstance().getApplicationContext());
                ad_id = adInfo.getId();
                boolean limit = adInfo.isLimitAdTrackingEnabled();
            } catch (Exception e) {
                // unrecoverable error
            }
            return ad_id;
        }

        @Override
        protected void onPostExecute(String ad_id) {
            super.onPostExecute(ad_id);
            if (ad_id != null) {
                advertising_id = ad_id;
                PrefManager.getInstance().setAdID(advertising_id);
            }
        }
    }

    private IDataStore dataStore;
    private Stack<String> mScreenStack;

    public Handler getMainThreadHandler() {
        return mainThreadHandler;
    }

    /**
     * Each subscription builds and connects its own client. It emits one LatLng and completes, or
     * fails with NoLocationException when the location is null, the connection is suspended or the
     * connection fails.
     */
    public Observable<LatLng> fetchLocationAsync() {
        return Observable.create(new Observable.OnSubscribe<LatLng>() {
            @Override
            public void call(final Subscriber<? super LatLng> subscriber) {
                // A one-element array gives the callbacks a final reference to the client, which
                // is assigned only after build().
                final GoogleApiClient[] client = new GoogleApiClient[1];
                client[0] = new GoogleApiClient.Builder(getApplicationContext())
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                Location loc = LocationServices.FusedLocationApi.getLastLocation(client[0]);
                                // The client is used for a single read, so it disconnects before
                                // emitting.
                                client[0].disconnect();
                                if (loc != null) {
                                    subscriber.onNext(new LatLng(loc.getLatitude(), loc.getLongitude()));
                                    subscriber.onCompleted();
                                } else {
                                    Timber.e(new Throwable("Location async returning null"));
                                    subscriber.onError(new NoLocationException());
                                }
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                Timber.e(new Throwable("Connection to get location failed"));
                                subscriber.onError(new NoLocationException());
                            }
                        })
                        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {
                                Timber.e(new Throwable("Connection to get location failed: " + (connectionResult != null ? connectionResult.toString() : "")));
                                subscriber.onError(new NoLocationException());
                            }
                        })
                        .addApi(LocationServices.API)
                        .build();
                client[0].connect();
            }
        });
    }


    private GoogleApiClient mGoogleApiClient;
    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    private String mCurrentActivityName;
    private String mCurrentFragmentName;

    /**
     * Same single read as fetchLocationAsync, but the result is stored as string prefs and
     * failures are only logged. mGoogleApiClient keeps the most recent client.
     */
    public synchronized void fetchLocation() {
        final GoogleApiClient[] client = new GoogleApiClient[1];
        mGoogleApiClient = client[0] = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected(Bundle bundle) {
                        Location loc = LocationServices.FusedLocationApi.getLastLocation(client[0]);
                        client[0].disconnect();
                        if (loc != null) {
                            PrefManager.getInstance().setPref("LOCATION_LAT", String.valueOf(loc.getLatitude()));
                            PrefManager.getInstance().setPref("LOCATION_LONG", String.valueOf(loc.getLongitude()));
                        } else {
                            Timber.e(new Throwable("Location returning null"));
                        }
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Timber.e(new Throwable("Connection to get location failed"));
                    }
                })
                .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Timber.e(new Throwable("Connection to get location failed: " + (connectionResult != null ? connectionResult.toString() : "")));
                    }
                })
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();
    }

    private static final long MAX_ACTIVITY_TRANSITION_TIME_MS = 850;

    /**
     * After 850 ms, on the Timer thread, marks the app as backgrounded, records
     * TIME_ENTERED_BACKGROUND, sends APP_CLOSED and flushes the analytics buffer. A
     * stopActivityTransitionTimer call within that window cancels all of it.
     */
    public void startActivityTransitionTimer() {
        mActivityTransitionTimer = new Timer();
        mActivityTransitionTimerTask = new TimerTask() {
            @Override
            public void run() {
                PointBlankApplication.this.inBackground = true;
                PrefManager.getInstance().setPref("TIME_ENTERED_BACKGROUND",  System.currentTimeMillis());
                AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.CORE_METRICS, "APP_CLOSED");
                appComponent.getAnalyticsService().flushBuffer();
            }
        };

        mActivityTransitionTimer.schedule(mActivityTransitionTimerTask, MAX_ACTIVITY_TRANSITION_TIME_MS);
    }

    public boolean pushTapped() {
        return push_tapped;
    }

    /**
     * Cancels any pending background transition. On a return from background it refreshes current
     * announcements, decides whether a session has ended and sends an app-opened event. For
     * example, with the background entered at 100000 ms, a return at 125000 keeps the session
     * (125000 ≤ 130000) and a return at 140000 starts a new one. A missing time (-1), as on first
     * launch, also starts one.
     */
    public void stopActivityTransitionTimer() {
        if (mActivityTransitionTimerTask != null) {
            mActivityTransitionTimerTask.cancel();
        }

        if (mActivityTransitionTimer != null) {
            mActivityTransitionTimer.cancel();
        }

        if (this.inBackground) {
            PrefManager.getInstance().setCurrentAnnouncements(PrefManager.getInstance().getPrefString("EXPERIMENTS", "{}"));

            setNewSession(false);
               long currTime = System.currentTimeMillis();
               if (PrefManager.getInstance().getPrefLong("TIME_ENTERED_BACKGROUND", -1) == -1 ||
                    (PrefManager.getInstance().getPrefLong("TIME_ENTERED_BACKGROUND", -1) + MAX_TIME_BETWEEN_SESSION_MS) < currTime) {
                // Captured before resetSession clears the GCM flag.
                push_tapped = isComingFromGCM();
                setNewSession(true);
                resetSession();
                PrefManager.getInstance().setPref("REFRESH_NEARBY", true);
            }

            // Sent on every return from background, not only for new sessions; isNewSession tells
            // which.
            sendAppOpened();
        }

        this.inBackground = false;
    }

    public boolean isInBackground() {
        return inBackground;
    }

    @Override
    protected void attachBaseContext(Context base){
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // be loaded during startup.
        MultiDex.install(this);
    }

    public DeviceQualityLevel getQualityLevel() {
        return qualityLevel;
    }

    public IDataStore getDataStore() {
        return dataStore;
    }

    public String getCurrentActivityName() {
        return mCurrentActivityName;
    }

    public void setCurrentActivityName(String activityName) {
        // A null name is ignored and the previous one kept; the fragment setter below accepts
        // null.
        if (activityName != null) mCurrentActivityName = activityName;
    }

    public String getCurrentFragmentName() {
        return mCurrentFragmentName;
    }

    public void setCurrentFragmentName(String mCurrentFragmentName) {
        this.mCurrentFragmentName = mCurrentFragmentName;
    }

    public void addToScreenStack(String screenName) {
        // The screen stack is push-only here; peek returns null and pop does nothing when it is
        // empty.
        mScreenStack.add(screenName);
    }

    public String getCurrScreenFromStack() {
        if (mScreenStack.isEmpty()) {
            return null;
        } else {
            return mScreenStack.peek();
        }
    }

    public void removeCurrScreenFromStack() {
        if (!mScreenStack.isEmpty()) {
            mScreenStack.pop();
        }
    }

    public boolean isComingFromGCM() {
        return mComingFromGCM;
    }

    public void setComingFromGCM(boolean cf) {
        this.mComingFromGCM = cf;
    }

    public boolean isNewSession() {
        return newSession;
    }

    public void setNewSession(boolean ns) {
        this.newSession = ns;
    }

    public long getLastGCMPushTime() {
        return mLastGCMPushTime;
    }

    public JSONObject getLastGCMPushObj() {
        return mLastGCMPushObj;
    }

    public RiffsyApiComponent getRiffsyApiComponent() {
        return riffsyApiComponent;
    }

    public AppComponent getAppComponent() {
        return appComponent;
    }

    /**
     * Seconds since the last push, for example a push at 10000 ms and now 25000 ms gives 15.0;
     * null when no push time is known. The push payload is read from prefs and converted from
     * org.json to a Gson JsonObject by parsing its string form.
     */
    private void sendAppOpened() {
        JsonParser jsonParser = new JsonParser();
        JSONObject gcmPushObj = PrefManager.getInstance().getLastGCMPushObj();
        Double timeBetweenLastPushAndAppOpen = null;
        if (mLastGCMPushTime != -1) {
            final long currTime = System.currentTimeMillis();
            timeBetweenLastPushAndAppOpen = (currTime - mLastGCMPushTime) / 1000.0;
        }

        AppOpenedEvent appOpenedEvent = new AppOpenedEvent(PointBlankApplication.getInstance().pushTapped(),
                gcmPushObj != null ? jsonParser.parse(gcmPushObj.toString()).getAsJsonObject() : null,
                timeBetweenLastPushAndAppOpen,
                PointBlankApplication.getInstance().isNewSession());

        ReactiveAPIService.getInstance().sendEventV2(appOpenedEvent);
    }

}
