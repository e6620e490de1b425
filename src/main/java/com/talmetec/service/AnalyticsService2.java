package com.talmetec.service;

import com.talmetec.service.sdk.model.Event;
import com.talmetec.service.sdk.model.EventBatch;
import com.talmetec.service.tracking.annotation.RequiredFieldTypeAdapterFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;

/**
 * Sends tracking events to the backend as JSON batches ({"events": [...], "timestamp": ...}).
 * send posts an event at once; sendBatched queues it, and the queue is posted every threshold
 * milliseconds. Each event is stamped with the current metadata and screen when it is handed
 * over. A batch that fails to upload is kept as a file and posted again after the next upload
 * that succeeds.
 */
public class AnalyticsService2 {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The endpoint, relative to the Retrofit's base URL.
     */
    interface EventApi {
        @POST("v2/events")
        Observable<ResponseBody> sendEvents(@Body RequestBody batch);
    }

    private final EventApi api;
    private final Logger logger;
    private final File cacheDir;
    private final int threshold;
    private final MetadataProvider metadataProvider;
    private final ScreenProvider screenProvider;
    private final Gson gson;
    private final SerializedSubject<Event, Event> batchSubject = PublishSubject.<Event>create().toSerialized();
    /**
     * Cached files whose upload is under way, so a second resend does not post them again.
     */
    private final Set<File> filesInFlight = new HashSet<>();

    /**
     * @param retrofit supplies the base URL, the HTTP client and the Rx call adapter
     * @param cacheFolder failed batches go into a folder next to this one, named with "-events"
     *                    added, so they never mix with files other code keeps in the folder itself
     * @param threshold milliseconds between two posts of the queue; 0 or less sends every event
     *                  at once
     * @param fatalOnViolation whether an event with a null @Required field throws instead of only
     *                         being logged
     */
    public AnalyticsService2(Retrofit retrofit, Logger logger, String cacheFolder, int threshold,
                             MetadataProvider metadataProvider, ScreenProvider screenProvider,
                             boolean fatalOnViolation) {
        this.api = retrofit.create(EventApi.class);
        this.logger = logger;
        this.cacheDir = new File(cacheFolder + "-events");
        this.threshold = threshold;
        this.metadataProvider = metadataProvider;
        this.screenProvider = screenProvider;
        this.gson = new GsonBuilder()
                .registerTypeAdapterFactory(new RequiredFieldTypeAdapterFactory(logger, fatalOnViolation))
                .create();

        if (threshold > 0) {
            batchSubject.buffer(threshold, TimeUnit.MILLISECONDS).subscribe(new Action1<List<Event>>() {
                @Override
                public void call(List<Event> events) {
                    // The timer fires whether or not anything was queued.
                    if (!events.isEmpty()) {
                        logger.log("Sending " + events.size() + " batched events");
                        post(new EventBatch(events));
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    logger.logException(throwable);
                }
            });
        }

        // Batches left over from an earlier run go out first.
        sendCachedBatches();
    }

    /**
     * Posts the event on its own, without waiting for the queue.
     */
    public void send(Event event) {
        post(new EventBatch(Collections.singletonList(stamp(event))));
    }

    /**
     * Queues the event for the next batch.
     */
    public void sendBatched(Event event) {
        if (threshold > 0) {
            batchSubject.onNext(stamp(event));
        } else {
            send(event);
        }
    }

    private Event stamp(Event event) {
        event.setMetadata(metadataProvider.provideMetadata());
        event.setScreen(screenProvider.provideCurrentScreen());
        return event;
    }

    private void post(EventBatch batch) {
        final String json = gson.toJson(batch);
        logger.log(json);
        api.sendEvents(RequestBody.create(JSON, json)).subscribe(new Subscriber<ResponseBody>() {
            @Override
            public void onCompleted() {
                sendCachedBatches();
            }

            @Override
            public void onError(Throwable e) {
                logger.logException(e);
                cacheBatch(json);
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                responseBody.close();
            }
        });
    }

    private synchronized void cacheBatch(String json) {
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            logger.log("Failed to cache events");
            return;
        }
        // Named by time; a name already taken moves on to the next free number.
        long name = System.currentTimeMillis();
        File file = new File(cacheDir, name + ".json");
        while (file.exists()) {
            file = new File(cacheDir, ++name + ".json");
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(json.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            logger.logException(e);
        }
    }

    /**
     * Posts each cached batch as it was stored. A file is deleted once its upload succeeds and is
     * kept for a later try otherwise.
     */
    private synchronized void sendCachedBatches() {
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (final File file : files) {
            if (!filesInFlight.add(file)) {
                continue;
            }
            byte[] bytes = new byte[(int) file.length()];
            try {
                FileInputStream in = new FileInputStream(file);
                try {
                    int read = 0;
                    while (read < bytes.length) {
                        int n = in.read(bytes, read, bytes.length - read);
                        if (n < 0) {
                            break;
                        }
                        read += n;
                    }
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                logger.logException(e);
                filesInFlight.remove(file);
                continue;
            }
            api.sendEvents(RequestBody.create(JSON, bytes)).subscribe(new Subscriber<ResponseBody>() {
                @Override
                public void onCompleted() {
                    if (!file.delete()) {
                        file.deleteOnExit();
                    }
                    uploadEnded(file);
                }

                @Override
                public void onError(Throwable e) {
                    logger.logException(e);
                    uploadEnded(file);
                }

                @Override
                public void onNext(ResponseBody responseBody) {
                    responseBody.close();
                }
            });
        }
    }

    private synchronized void uploadEnded(File file) {
        filesInFlight.remove(file);
    }
}
