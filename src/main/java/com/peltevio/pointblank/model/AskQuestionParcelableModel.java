/*
 * Collects a question being composed: its text, anonymity, audience, topics, recipients and at
 * most one media uri. It can be carried in a Parcel, and post sends it. post runs a location
 * lookup and a media upload in parallel, stores the coordinates and sorts the upload key into gif,
 * photo or video lists. Only when both finish does it send either one public question or one
 * direct question per recipient. The refresh preference and the analytics event are set as soon as
 * post subscribes, before any request finishes. The parcel constructor must read fields in exactly
 * the order writeToParcel writes them.
 */
package com.peltevio.pointblank.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.talmetec.service.tracking.event.AskOnboardingQuestionAskedEvent;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.event.DisplayErrorEvent;
import com.peltevio.pointblank.exception.APIException;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.question.Question;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.LocUtilities;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.model.UploadMediaWrapper;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class AskQuestionParcelableModel implements Parcelable {

    /**
     * In this class it only sizes the topics set's initial capacity; nothing here rejects a sixth
     * topic.
     */
    public static final int MAX_TOPIC_COUNT = 5;

    //<editor-fold desc="MEDIA SOURCE ENUM">
    public enum MediaSource {
        /**
         * These constants are stored in the parcel through writeSerializable, which records each
         * constant's name, so renaming one breaks reading a parcel written with the old name.
         */
        GIF_SEARCH,
        GIF_TRENDING,
        MEDIA_SEARCH,
        MEDIA_SUGGESTIONS,
        CAMERA_GALLERY
    }
    //</editor-fold>

    //<editor-fold desc="AUDIENCE TYPE ENUM">
    public enum AudienceType {
        EVERYONE,
        INDIVIDUALS
    }
    //</editor-fold>

    private String question;
    private boolean isAnonymous = false;
    /**
     * Boxed so that null can mean no location. Only post's location step fills these, and
     * writeToParcel does not write them.
     */
    private Double latitude;
    private Double longitude;
    private AudienceType audienceType;
    /**
     * Each media setter clears the other two uris, so at most one is non-null after any setter;
     * post passes all three to uploadMedia.
     */
    private Uri mediaUri, gifUri, webMediaUri;
    /**
     * Set together with mediaUri or webMediaUri; setGifUri leaves it unchanged.
     */
    @Nullable
    private MediaSource mediaSource;

    /**
     * setTopics and the parcel constructor replace this set wholesale, while getTopics returns
     * this same set, so callers can add to it directly.
     */
    @NonNull
    private HashSet<Topic> topics = new HashSet<>(MAX_TOPIC_COUNT);

    @NonNull
    private List<ProfileV2> recipients = new ArrayList<>();

    public AskQuestionParcelableModel() {}

    //<editor-fold desc="PARCELABLE IMPLEMENTATION">
    public AskQuestionParcelableModel(Parcel in) {
        // Reads must follow writeToParcel's order exactly: question, anonymity, audience, topics,
        // the three uris, recipients, media source. Any mismatch shifts every later value.
        question = in.readString();
        // writeValue stored a boxed Boolean, so readValue returns it as an Object and the cast
        // unboxes it.
        isAnonymous = (boolean) in.readValue(null);
        audienceType = (AudienceType) in.readSerializable();
        topics = (HashSet<Topic>) in.readSerializable();
        mediaUri = in.readParcelable(Uri.class.getClassLoader());
        gifUri = in.readParcelable(Uri.class.getClassLoader());
        webMediaUri = in.readParcelable(Uri.class.getClassLoader());
        // readList appends into the ArrayList the field initializer has already created, loading
        // each element with ProfileV2's class loader.
        in.readList(recipients, ProfileV2.class.getClassLoader());
        mediaSource = (MediaSource) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(question);
        dest.writeValue(isAnonymous);
        dest.writeSerializable(audienceType);
        dest.writeSerializable(topics);
        // A null uri may be written here; readParcelable gives null back for it.
        dest.writeParcelable(mediaUri, 0);
        dest.writeParcelable(gifUri, 0);
        dest.writeParcelable(webMediaUri, 0);
        dest.writeList(recipients);
        dest.writeSerializable(mediaSource);
    }

    @SuppressWarnings("unused")
    public static final Creator<AskQuestionParcelableModel> CREATOR = new Creator<AskQuestionParcelableModel>() {
        @Override
        public AskQuestionParcelableModel createFromParcel(Parcel in) {
            return new AskQuestionParcelableModel(in);
        }

        @Override
        public AskQuestionParcelableModel[] newArray(int size) {
            return new AskQuestionParcelableModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    //</editor-fold>

    //<editor-fold desc="GETTERS AND SETTER">
    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public boolean getIsAnonymous() {
        return isAnonymous;
    }

    public void setIsAnonymous(boolean anonymous) {
        isAnonymous = anonymous;
    }

    public AudienceType getAudienceType() {
        return audienceType;
    }

    public void setAudienceType(AudienceType audienceType) {
        this.audienceType = audienceType;
    }

    public HashSet<Topic> getTopics() {
        return topics;
    }

    public void setTopics(@NonNull HashSet<Topic> topics) {
        this.topics = topics;
    }

    public Uri getMediaUri() {
        return mediaUri;
    }

    /**
     * Picking gallery, camera or search media clears the web and gif uris, so the upload sees only
     * one source.
     */
    public void setMediaUri(@Nullable MediaSource mediaSource, Uri mediaUri) {
        this.mediaSource = mediaSource;
        this.mediaUri = mediaUri;
        this.webMediaUri = null;
        this.gifUri = null;
    }

    /**
     * Same rule as setMediaUri: the web uri becomes the only media source.
     */
    public void setWebMediaUri(@Nullable MediaSource mediaSource, Uri webMediaUri) {
        this.mediaSource = mediaSource;
        this.webMediaUri = webMediaUri;
        this.gifUri = null;
        this.mediaUri = null;
    }

    public Uri getWebMediaUri() {
        return webMediaUri;
    }

    public Uri getGifUri() {
        return gifUri;
    }

    /**
     * Clears the other two uris but keeps whatever mediaSource an earlier setter recorded.
     */
    public void setGifUri(Uri gifUri) {
        this.gifUri = gifUri;
        this.mediaUri = null;
        this.webMediaUri = null;
    }

    public List<ProfileV2> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<ProfileV2> recipients) { this.recipients = recipients; }

    /**
     * Only post's location step calls this; the double is boxed into the Double field.
     */
    private void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    private void setLongitude(double longitude) {
        this.longitude = longitude;
    }
    //</editor-fold>

    public void post(@NonNull final Context context, @Nullable final List<Topic> suggestedTopics,  final boolean isFirstQuestion) {
        // The upload step fills these lists and onCompleted reads them; merge completes only after
        // both inner observables complete, so every key is added before the lists are sent.
        final List<String> gifKeys = new ArrayList<>();
        final List<String> photoKeys = new ArrayList<>();
        final List<String> videoKeys = new ArrayList<>();

        // location
        Observable<LatLng> locationObservable = LocUtilities.getLatLng()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<LatLng>() {
                    @Override
                    public void call(LatLng latlng) {
                        // Runs on the main thread because of observeOn, the same thread on which
                        // onCompleted later reads these fields.
                        setLatitude(latlng.latitude);
                        setLongitude(latlng.longitude);
                    }
                })
                .onErrorReturn(new Func1<Throwable, LatLng>() {
                    @Override
                    public LatLng call(Throwable throwable) {
                        // A failed lookup becomes a null emission. The question is still sent,
                        // without coordinates, and location failures never reach the outer
                        // onError.
                        longitude = null;
                        latitude = null;
                        return null;
                    }
                });

        // media
        Observable<UploadMediaWrapper> mediaKeysObservable = ReactiveAPIService
                .getInstance()
                .uploadMedia(context, gifUri, mediaUri, webMediaUri)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<UploadMediaWrapper>() {
                    @Override
                    public void call(UploadMediaWrapper uploadMediaWrapper) {
                        // Branch order matters: gif, then video, then image. E.g. a gif picked
                        // through setGifUri has mediaUri null and gifUri set, so its key goes to
                        // gifKeys. A key that matches no branch is dropped.
                        if (Utilities.isGif(context, mediaUri) || gifUri != null) {
                            gifKeys.add(uploadMediaWrapper.getKey());
                        } else if (Utilities.isVideo(context, mediaUri)) {
                            videoKeys.add(uploadMediaWrapper.getKey());
                        } else if (Utilities.isImageOrGif(context, mediaUri) || webMediaUri != null) {
                            photoKeys.add(uploadMediaWrapper.getKey());
                        }
                    }
                });

        // join gather observable
        Observable.merge(locationObservable, mediaKeysObservable)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        // Fields are read here, at completion, not when post was called, so later
                        // changes to the model change what is sent. A null audienceType matches
                        // neither branch, and nothing is sent.
                        if (audienceType == AudienceType.EVERYONE) {
                            ReactiveAPIService
                                    .getInstance()
                                    .askAllFollowersPublicQuestion(
                                            question,
                                            isAnonymous,
                                            latitude,
                                            longitude,
                                            topics,
                                            gifKeys,
                                            photoKeys,
                                            videoKeys,
                                            suggestedTopics,
                                            isFirstQuestion)
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Subscriber<Question>() {

                                        @Override
                                        public void onCompleted() {
                                            Toast.makeText(context, context.getString(R.string.question_submitted), Toast.LENGTH_SHORT).show();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            // API errors go to the event bus as a
                                            // DisplayErrorEvent; any other error shows the generic
                                            // retry toast.
                                            if (e instanceof APIException) {
                                                APIException apiException = (APIException) e;
                                                org.greenrobot.eventbus.EventBus.getDefault().post(new DisplayErrorEvent(apiException.getDisplayErrorMessage()));
                                            } else {
                                                Toast.makeText(context, context.getString(R.string.error_occured_please_try_again), Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onNext(Question question) {
                                            if(isFirstQuestion){
                                                // The flag is true only when the returned question
                                                // text equals the default onboarding prompt string
                                                // exactly.
                                                AskOnboardingQuestionAskedEvent askOnboardingQuestionAskedEvent = new AskOnboardingQuestionAskedEvent(context.getString(R.string.hey_kiwi_whats_happening).equals(question.getQuestion()), question.getQuestionID());
                                                ReactiveAPIService.getInstance().sendBatchedEventV2(askOnboardingQuestionAskedEvent);
                                            }
                                        }
                                    });
                        } else if (audienceType == AudienceType.INDIVIDUALS) {
                            // Sends one request per recipient, each with its own subscriber, so
                            // three recipients can produce three submitted toasts; an empty list
                            // sends nothing and shows nothing.
                            for (ProfileV2 profile : recipients) {
                                ReactiveAPIService
                                        .getInstance()
                                        .ask(
                                                profile.getUserID(),
                                                question,
                                                isAnonymous,
                                                latitude,
                                                longitude,
                                                topics,
                                                gifKeys,
                                                photoKeys,
                                                videoKeys,
                                                suggestedTopics)
                                        .subscribeOn(Schedulers.newThread())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Subscriber<EmptyClass>() {

                                            @Override
                                            public void onCompleted() {
                                                Toast.makeText(context, context.getString(R.string.question_submitted), Toast.LENGTH_SHORT).show();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                if (e instanceof APIException) {
                                                    APIException apiException = (APIException) e;
                                                    // Unlike the public branch, an API error message is
                                                    // shown directly as a toast here.
                                                    Toast.makeText(context, apiException.getDisplayErrorMessage(), Toast.LENGTH_SHORT).show();
                                                } else {
                                                    Toast.makeText(context,
                                                            context.getString(R.string.error_occured_please_try_again),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }

                                            @Override
                                            public void onNext(EmptyClass emptyClass) {
                                                // do nothing
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reached when the upload fails, since location errors were already turned
                        // into values; no question is sent then.
                        Toast.makeText(context, context.getString(R.string.error_occured_please_try_again), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Object s) {
                        // do nothing here, locations and keys getting set
                    }
                });

        // Flag this to change
        PrefManager.getInstance().setPref("REFRESH_QUESTIONS_ON_RESUME", true);

        // Analytics
        AnalyticsManager.sendInternalEvent(
                AnalyticsManager.Category.CORE_METRICS,
                "QUESTION_ASKED",
                AnalyticsMap.forQuestionAsked(this, true, audienceType == AudienceType.EVERYONE).getMap());
    }

    /**
     * Null when no source-aware setter recorded a source, or when the parcel held none.
     */
    @Nullable
    public MediaSource getMediaSource() { return mediaSource; }
}
