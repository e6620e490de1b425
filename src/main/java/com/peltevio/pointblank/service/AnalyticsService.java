/*
 * Batches analytics events as JSON and uploads them, keeping failed uploads on disk for retry.
 * queueEvent wraps each event with device and session metadata, then either pushes it into
 * eventSubject or sends it at once. The constructor's buffer subscription collects pushed events
 * until flushBuffer is called or the interval timer ticks, then logs the batch to Flurry, encrypts
 * it and posts it. A failed batch post is written under CACHE_DIR by cacheEvent. sendCachedEvents
 * retries every file there at construction and after each nonempty batch.
 */
package com.peltevio.pointblank.service;

import timber.log.Timber;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.SessionAnalyticsObject;
import com.peltevio.pointblank.util.Utilities;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.Subscriber;
import rx.subjects.PublishSubject;

public class AnalyticsService {
    /**
     * The "as" folder under the app cache directory; cacheEvent writes one file per failed batch
     * here and sendCachedEvents reads all of them back.
     */
    public static final String CACHE_DIR = PointBlankApplication.getInstance().getCacheDir() + File.separator + "as";
    private PublishSubject<Void> eventBufferFlush = PublishSubject.create();
    /**
     * The period is the threshold in seconds turned into milliseconds, so a threshold of 30 ticks
     * every 30000 ms; the threshold is read once, when the instance is built.
     */
    private Observable<Long> eventBufferTimer = PublishSubject.interval(ExperimentManager.getInstance().getAnalyticsEventsThreshold() * 1000, TimeUnit.MILLISECONDS);
    private PublishSubject<JSONObject> eventSubject = PublishSubject.create();
    /**
     * Only gates Timber output of batch sizes and event bodies; sending is unaffected.
     */
    private boolean loggingEnabled;


    /**
     * Returns the instance held by the application's dependency component, not a static field of
     * this class.
     */
    public static AnalyticsService getInstance() {
        return PointBlankApplication.getInstance().getAppComponent().getAnalyticsService();
    }

    /**
     * Cached uploads are retried before the buffer is wired, so leftovers from earlier runs go out
     * on startup.
     */
    public AnalyticsService() {
        sendCachedEvents();
        // events are batched until a flush is requested or the timer fires
        eventSubject.buffer(Observable.merge(eventBufferFlush, eventBufferTimer)).subscribe(new Action1<List<JSONObject>>() {
            @Override
            public void call(List<JSONObject> jsonObjects) {
                // Empty buffers are skipped, so idle timer ticks send nothing and do not trigger a
                // cache retry.
                if (!jsonObjects.isEmpty()) {
                    if (loggingEnabled) Timber.i("Sending %d batch events", jsonObjects.size());
                    JSONArray array = new JSONArray();
                    for (JSONObject obj : jsonObjects) {
                        array.put(obj);
                    }
                    // The payload is {"events": [...], "timestamp": ms}; a JSONException is only
                    // logged, and the batch is still sent with whatever was put.
                    JSONObject finalObj = new JSONObject();
                    try {
                        finalObj.put("events", array);
                        finalObj.put("timestamp", System.currentTimeMillis());
                    } catch (JSONException e) {
                        Timber.e(e);
                    }
                    FlurryAgent.logEvent(finalObj.toString()); // send analytics to Flurry
                    try {
                        // encBytes is final so the error callback can write exactly the payload
                        // that failed.
                        final byte[] encBytes = ReactiveAPIService.encryptAnalytics(finalObj.toString());
                        if (loggingEnabled)
                            Timber.d("Batch event : %s", finalObj.toString());
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), encBytes);
                        ReactiveAPIService.getInstance().sendAnalytics(requestBody).subscribe(new Subscriber<EmptyClass>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed post writes the encrypted batch to disk for a later
                                // sendCachedEvents pass.
                                cacheEvent(encBytes);
                            }

                            @Override
                            public void onNext(EmptyClass emptyClass) {

                            }
                        });
                    } catch (Exception e) {
                        // An exception from encryption or request building is logged and the batch
                        // is dropped, not cached.
                        Timber.e(e);
                    }
                    // Cached files are retried after every nonempty batch.
                    sendCachedEvents();
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error in the buffer stream itself ends the subscription in RxJava, so later
                // queued events are no longer batched; it is only logged.
                Timber.e(throwable);
            }
        });
    }

    public void cacheEvent(byte[] encBytes) {
        // The file name is the millisecond time, so a time of 12345 gives 12345.cache; a second
        // call in the same millisecond finds the file already there, and createNewFile returns
        // false.
        long timeStamp = System.currentTimeMillis();

        File cacheDir = new File(CACHE_DIR);
        // mkdirs is attempted only when the directory is missing; if it fails, the batch is not
        // written.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            Timber.w("Failed to cache analytics");
            return;
        }

        File cacheFile = new File(CACHE_DIR, timeStamp + ".cache");

        try {
            if (cacheFile.createNewFile()) {
                FileOutputStream fileOutputStream = new FileOutputStream(cacheFile);
                try {
                    fileOutputStream.write(encBytes);
                } finally {
                    fileOutputStream.close();
                }
            } else {
                Timber.w("Failed to cache analytics");
            }
        } catch (IOException e) {
            Timber.e(e);
        }
    }

    /**
     * listFiles returns null when the directory does not exist yet, so nothing happens before the
     * first cacheEvent.
     */
    public void sendCachedEvents() {
        File cacheDir = new File(CACHE_DIR);
        File[] files = cacheDir.listFiles();

        if (files != null) {
            for (final File file : files) {
                try {
                    // The buffer is sized to the file length cast to int and filled by a single
                    // read call.
                    byte[] fileData = new byte[(int) file.length()];
                    FileInputStream fileInputStream = new FileInputStream(file);
                    try {
                        fileInputStream.read(fileData);
                    } finally {
                        fileInputStream.close();
                    }
                    RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), fileData);
                    ReactiveAPIService.getInstance().sendAnalytics(requestBody).subscribe(new Subscriber<EmptyClass>() {
                        @Override
                        public void onCompleted() {
                            // A file is deleted only after its upload completes; onError leaves it
                            // in place for the next pass, and a failed delete falls back to
                            // deleteOnExit.
                            if (!file.delete()) file.deleteOnExit();
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(EmptyClass emptyClass) {

                        }
                    });
                } catch (IOException e) {
                    Timber.e(e);
                }
            }
        }
    }

    /**
     * Closes the current buffer at once, without waiting for the timer.
     */
    public void flushBuffer() {
        eventBufferFlush.onNext(null);
    }

    public void setLoggingEnabled(boolean loggingEnabled) {
        this.loggingEnabled = loggingEnabled;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    /**
     * Synchronized so events from different threads reach eventSubject one at a time.
     */
    public synchronized void queueEvent(AnalyticsManager.Category category, String action, String label, Long value, JSONObject map) {
        JSONObject meta = new JSONObject();
        try {
            meta.put("device_id", Utilities.getDeviceID());
            meta.put("version", Utilities.getAppVersion(PointBlankApplication.getInstance()));
            meta.put("platform", "Android");
            meta.put("user_id", PrefManager.getInstance().getMyUserID());
            meta.put("buckets", ExperimentManager.getInstance().getBucket());
            // Elapsed session time in seconds as a double, so 4500 ms gives 4.5.
            meta.put("time_since_start_of_session", (double)(System.currentTimeMillis() - PrefManager.getInstance().getNewSessionStartTime()) / 1000.0);
            meta.put("session", getSessionObjMap());
            meta.put("fresh_install", PointBlankApplication.getInstance().isFreshInstall());
        } catch (JSONException e) {
            Timber.e(e);
        }

        // A non-null map is the caller's own object and gets current_activity added to it in
        // place.
        if (map == null)
            map = new JSONObject();
        final String currentActivity = PointBlankApplication.getInstance().getCurrentActivityName();
        try {
            map.put("current_activity", currentActivity);
        } catch (JSONException e) {
            Timber.e(e);
        }

        // optString returns "" for missing keys, so a missing referrer is sent as "" and a missing
        // screen falls back to the current activity name.
        String referrer = map.optString("referrer");
        String screen = map.optString("screen");

        if (screen == null || screen.isEmpty()) {
            screen = currentActivity;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("event", action);
            obj.put("category", category.getValue());
            obj.put("label", label);
            // Stored as a string, so a null value is sent as "null".
            obj.put("value", String.valueOf(value));
            obj.put("meta", meta);
            obj.put("data", map);
            obj.put("timestamp", System.currentTimeMillis());
            obj.put("screen", screen);
            obj.put("referrer", referrer);
            if (loggingEnabled) Timber.d(obj.toString(2));
        } catch (JSONException e) {
            Timber.e(e);
        }

        // With a threshold of 0, batching is off and every event goes through the JSONObject
        // overload, skipping this class's Flurry logging, encryption and failure cache.
        if (category != AnalyticsManager.Category.ONBOARDING && ExperimentManager.getInstance().getAnalyticsEventsThreshold() != 0) // onboarding analytics shouldn't be batched
            eventSubject.onNext(obj);
        else {
            ReactiveAPIService.getInstance().sendAnalytics(obj);
        }
    }

    /**
     * Uses the stored session when one exists; otherwise builds one from the app's current session
     * id, push-tap state, last push object and session start time.
     */
    public JSONObject getSessionObjMap() {
        SessionAnalyticsObject session = PrefManager.getInstance().getCurrentAnalyticsSession();
        if (session != null)
            return session.getJsonObject();
        else return new SessionAnalyticsObject(PointBlankApplication.getInstance().getSessionId(),
                PointBlankApplication.getInstance().pushTapped(), PointBlankApplication.getInstance().getLastGCMPushObj(),
                PrefManager.getInstance().getNewSessionStartTime()).getJsonObject();
    }
}
