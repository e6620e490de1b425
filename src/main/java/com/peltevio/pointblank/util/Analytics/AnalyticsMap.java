/*
 * Builds event property objects for analytics and passes them to the event senders. Each instance
 * wraps one JSONObject, which callers fill through put or the deprecated add methods. The static
 * send methods build such an object on an Rx computation thread and pass it to
 * AnalyticsManager.sendEvent with a category and an event name. The for methods build the same
 * kind of object synchronously and return it for the caller to send. Private populate helpers
 * flatten profiles, questions, posts, messages and topics into JSON keys for both kinds, and three
 * static fields hold the tab being timed, which only updateTimeOnScreen and sendTimeOnScreen read
 * or write.
 */
package com.peltevio.pointblank.util.Analytics;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import crash.reporting.ErrorReporter;

import com.talmetec.service.tracking.event.AccountCreationSuccessEvent;
import com.talmetec.service.tracking.event.EmailAccountCreationSuccessEvent;
import com.talmetec.service.tracking.event.EmailLogInSuccessEvent;
import com.talmetec.service.tracking.event.FbAccountCreationSuccessEvent;
import com.talmetec.service.tracking.event.FbLogInSuccessEvent;
import com.talmetec.service.tracking.event.LogInSuccessEvent;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.fragment.ActivityFragment;
import com.peltevio.pointblank.fragment.DiscoverFragment;
import com.peltevio.pointblank.fragment.HomeFragment;
import com.peltevio.pointblank.fragment.ProfileFragment;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.model.INotification;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.interfaces.IMessage;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.interfaces.ITopic;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.AnalyticsUtilities;
import com.peltevio.pointblank.util.Utilities;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The static methods never reuse an instance: each event gets a fresh map, so keys from one event
 * cannot leak into the next.
 */
public class AnalyticsMap {

    /**
     * Elapsed seconds carried by the last TIME_ON_SCREEN event that was let through. It starts at
     * -1, so the first comparison in sendTimeOnScreen fails for any non-negative elapsed time.
     */
    private static long lastSentTimeOnScreen = -1;
    /**
     * Start of the current tab visit, in whole seconds since the epoch. It is set when the class
     * is first initialised and reset by updateTimeOnScreen whenever the tab label changes. Integer
     * division truncates, so 1000 ms and 1999 ms both give 1.
     */
    private static long timeOnScreenStartTime = System.currentTimeMillis() / 1000L;
    /**
     * Label of the tab being timed: FEED, DISCOVER, ACTIVITY or OWN_PROFILE. It stays null until
     * updateTimeOnScreen first recognises one of the four fragments. These three statics are read
     * and written without any locking.
     */
    private static String timeOnScreenTab = null;

    /**
     * The populate helpers and the deprecated add methods write into this object directly, through
     * getMap or the field.
     */
    private JSONObject mMap = new JSONObject();

    /**
     * Returns the live object, not a copy. Keys added later through this map also show up in any
     * reference already handed out.
     */
    public JSONObject getMap() {
        return mMap;
    }

    /**
     * Chainable setter that skips null values instead of passing them on. With org.json a null
     * would delete the mapping, so here a null never clears a key set earlier. A JSONException,
     * for example from a NaN or infinite number, is logged and the map is returned without that
     * key.
     */
    public AnalyticsMap put(String key, Object value) {
        if (value != null) {
            try {
                // A value already stored under the same key is replaced.
                mMap.put(key, value);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }
        }
        return this;
    }

    /**
     * Sends LOGIN_TAPPED in the ONBOARDING category with the flow under "flow". The enum constant
     * itself is stored as the value, not its name(). The method returns at once, and the map is
     * built and sent later on a computation thread.
     */
    public static void sendLoginTapped(@NonNull final OnboardingAnalytics.OnboardingFlow flow) {
        // fromCallable emits the returned map through onNext and then onCompleted. Anything the
        // lambda throws is routed to onError instead.
        Observable.fromCallable((Callable<AnalyticsMap>) () -> {
            AnalyticsMap analyticsMap = new AnalyticsMap();
            analyticsMap.put("flow", flow);
            return analyticsMap;
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                // A failure is only reported to the crash reporter: no event is sent and nothing
                // is retried.
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                // The JSONObject itself is passed, so it must not be changed after this point.
                AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING,
                        "LOGIN_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Same pipeline as sendLoginTapped, differing only in the event name
     * LOGIN_WITH_FACEBOOK_TAPPED.
     */
    public static void sendLoginWithFacebookTapped(@NonNull final OnboardingAnalytics.OnboardingFlow flow) {
        Observable.fromCallable((Callable<AnalyticsMap>) () -> {
            AnalyticsMap analyticsMap = new AnalyticsMap();
            analyticsMap.put("flow", flow);
            return analyticsMap;
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING,
                        "LOGIN_WITH_FACEBOOK_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Same pipeline and payload as the other onboarding taps, under the event name
     * LOGIN_BACK_TAPPED.
     */
    public static void sendLoginBackTapped(@NonNull final OnboardingAnalytics.OnboardingFlow flow) {
        Observable.fromCallable((Callable<AnalyticsMap>) () -> {
            AnalyticsMap analyticsMap = new AnalyticsMap();
            analyticsMap.put("flow", flow);
            return analyticsMap;
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING,
                        "LOGIN_BACK_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * The event name abbreviates Facebook as FB, unlike the login event above, so reports must
     * query SIGNUP_WITH_FB_TAPPED exactly.
     */
    public static void sendSignupWithFacebookTapped(@NonNull final OnboardingAnalytics.OnboardingFlow flow) {
        Observable.fromCallable((Callable<AnalyticsMap>) () -> {
            AnalyticsMap analyticsMap = new AnalyticsMap();
            analyticsMap.put("flow", flow);
            return analyticsMap;
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING,
                        "SIGNUP_WITH_FB_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Same flow-only payload, sent as SIGNUP_WITH_EMAIL_TAPPED in the ONBOARDING category.
     */
    public static void sendSignupWithEmailTapped(@NonNull final OnboardingAnalytics.OnboardingFlow flow) {
        Observable.fromCallable((Callable<AnalyticsMap>) () -> {
            AnalyticsMap analyticsMap = new AnalyticsMap();
            analyticsMap.put("flow", flow);
            return analyticsMap;
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING,
                        "SIGNUP_WITH_EMAIL_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Same flow-only payload, sent as SIGNUP_WITH_EMAIL_BACK_TAPPED.
     */
    public static void sendSignupWithEmailBackTapped(@NonNull final OnboardingAnalytics.OnboardingFlow flow) {
        Observable.fromCallable((Callable<AnalyticsMap>) () -> {
            AnalyticsMap analyticsMap = new AnalyticsMap();
            analyticsMap.put("flow", flow);
            return analyticsMap;
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING,
                        "SIGNUP_WITH_EMAIL_BACK_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Posts two typed events through ReactiveAPIService: first the generic
     * AccountCreationSuccessEvent, then the email-specific one, each carrying flow.name(). This
     * runs on the caller's thread and skips AnalyticsManager. A null flow throws
     * NullPointerException before either event is posted.
     */
    public static void sendEmailAccountCreationSuccessful(@NonNull final OnboardingAnalytics.OnboardingFlow flow) {
        ReactiveAPIService.getInstance().sendEventV2(new AccountCreationSuccessEvent(flow.name()));
        ReactiveAPIService.getInstance().sendEventV2(new EmailAccountCreationSuccessEvent(flow.name()));
    }

    /**
     * Same two-step pattern as the email variant: the generic account-creation event first, then
     * the Facebook-specific one, both named by flow.name().
     */
    public static void sendFacebookAccountCreationSuccessful(@NonNull final OnboardingAnalytics.OnboardingFlow flow) {
        ReactiveAPIService.getInstance().sendEventV2(new AccountCreationSuccessEvent(flow.name()));
        ReactiveAPIService.getInstance().sendEventV2(new FbAccountCreationSuccessEvent(flow.name()));
    }

    /**
     * Login success posts the generic LogInSuccessEvent and then the Facebook-specific one. Both
     * go through ReactiveAPIService rather than the JSON path.
     */
    public static void sendFacebookLoginSuccessful(@NonNull final OnboardingAnalytics.OnboardingFlow flow) {
        ReactiveAPIService.getInstance().sendEventV2(new LogInSuccessEvent(flow.name()));
        ReactiveAPIService.getInstance().sendEventV2(new FbLogInSuccessEvent(flow.name()));
    }

    /**
     * Email counterpart of sendFacebookLoginSuccessful: the generic login event first, then the
     * email-specific one.
     */
    public static void sendEmailLoginSuccessful(@NonNull final OnboardingAnalytics.OnboardingFlow flow) {
        ReactiveAPIService.getInstance().sendEventV2(new LogInSuccessEvent(flow.name()));
        ReactiveAPIService.getInstance().sendEventV2(new EmailLogInSuccessEvent(flow.name()));
    }

    /**
     * Reports the announcements load time under "time" in CORE_METRICS. The double is boxed into a
     * Double. A NaN or infinite value makes JSONObject.put throw; AnalyticsMap.put logs that, and
     * the event is still sent without the time key.
     */
    public static void sendUserLoadedAnnouncementsSuccessfully(final double time) {
        Observable.fromCallable((Callable<AnalyticsMap>) () -> {
            AnalyticsMap analyticsMap = new AnalyticsMap();
            analyticsMap.put("time", time);
            return analyticsMap;
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "USER_LOADED_ANNOUNCEMENTS_SUCCESSFULLY",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Failed-load counterpart with the same "time" payload and the same handling of non-finite
     * values.
     */
    public static void sendUserLoadedAnnouncementsUnsuccessfully(final double time) {
        Observable.fromCallable((Callable<AnalyticsMap>) () -> {
            AnalyticsMap analyticsMap = new AnalyticsMap();
            analyticsMap.put("time", time);
            return analyticsMap;
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "USER_LOADED_ANNOUNCEMENTS_UNSUCCESSFULLY",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Builds the properties for a question being asked, without sending them, on the caller's
     * thread. The deprecated model overload of populateQuestionObject writes the question keys
     * first. nearby and public are then added as booleans, which put never skips because
     * autoboxing never gives null.
     */
    public static @NonNull AnalyticsMap forQuestionAsked(AskQuestionParcelableModel questionParcelableModel, boolean nearby, boolean isPublic) {
        AnalyticsMap analyticsMap = new AnalyticsMap();
        populateQuestionObject(analyticsMap.getMap(), questionParcelableModel);
        analyticsMap.put("nearby", nearby)
                .put("public", isPublic);
        return analyticsMap;
    }

    /**
     * Sends QUESTION_ANSWERED with the question keys and the answer keys merged at the top level,
     * plus the asker under "asker" when present and the referrer. A JSONException from
     * populateAnswerObject reaches the catch and drops the whole event. Failures inside
     * populateQuestionObject are logged there, and the event still goes out with whatever keys
     * were written.
     */
    public static void sendQuestionAnswered(final @NonNull IQuestion question,
                                            final @NonNull IPost post,
                                            final @Nullable IProfile asker,
                                            final @NonNull String referrer) {
        // A hand-written OnSubscribe must call onNext and onCompleted itself; here both happen
        // only after every key is in place.
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                try {
                    AnalyticsMap analyticsMap = new AnalyticsMap();

                    // Populate question object
                    populateQuestionObject(analyticsMap.getMap(), question);

                    // Populate post object
                    populateAnswerObject(analyticsMap.getMap(), post);

                    // Asker's user object
                    if (asker != null) {
                        // asker is nullable. Without one the "asker" key is absent rather than an
                        // empty object.
                        JSONObject user = new JSONObject();
                        populateUserObject(user, asker);
                        analyticsMap.put("asker", user);
                    }

                    // referrer is marked non-null, but a null would be skipped by put rather than
                    // throwing.
                    analyticsMap.put("referrer", referrer);

                    subscriber.onNext(analyticsMap);
                    subscriber.onCompleted();
                } catch (JSONException e) {
                    // The catch replaces both onNext and onCompleted with onError, so a half-built
                    // map is never sent.
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "QUESTION_ANSWERED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Synchronous twin of sendQuestionSeen, with the same question keys and optional asker,
     * returned for the caller to send. getDefaultAsker is called twice: once for the check and
     * once to read the profile.
     */
    public static AnalyticsMap forQuestionSeen(@NonNull IQuestion question) {
        AnalyticsMap analyticsMap = new AnalyticsMap();
        populateQuestionObject(analyticsMap.getMap(), question);

        if (question.getDefaultAsker() != null) {
            // Asker's profile
            JSONObject asker = new JSONObject();
            populateUserObject(asker, question.getDefaultAsker());
            analyticsMap.put("asker", asker);
        }
        return analyticsMap;
    }

    /**
     * Sends STATUS_UPDATE_CREATED with the post's answer keys plus post_id, screen and referrer.
     * Only populateAnswerObject can throw here, and its JSONException drops the event through
     * onError.
     */
    public static void sendStatusUpdateCreated(final @NonNull String screen, final @NonNull String referrer, final @NonNull IPost post) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                try {
                    AnalyticsMap analyticsMap = new AnalyticsMap();

                    // Populate post object
                    populateAnswerObject(analyticsMap.getMap(), post);

                    // populateAnswerObject does not write post_id, so it is added here. A null ID
                    // is skipped by put.
                    analyticsMap.put("post_id", post.getPostID());

                    analyticsMap.put("screen", screen);

                    analyticsMap.put("referrer", referrer);

                    subscriber.onNext(analyticsMap);
                    subscriber.onCompleted();
                } catch (JSONException e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "STATUS_UPDATE_CREATED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Sends QUESTION_SEEN. Nothing in call is declared to throw, so there is no try: the helpers
     * log their own JSON failures and a partial map is still sent. The question is read on the
     * computation thread after this method returns.
     */
    public static void sendQuestionSeen(final @NonNull IQuestion question) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                // Populate question object
                populateQuestionObject(analyticsMap.getMap(), question);

                if (question.getDefaultAsker() != null) {
                    // Asker's profile
                    JSONObject asker = new JSONObject();
                    populateUserObject(asker, question.getDefaultAsker());
                    analyticsMap.put("asker", asker);
                }

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "QUESTION_SEEN",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * QUESTION_TAPPED carries exactly the same payload as QUESTION_SEEN: the question keys at the
     * top level and the optional asker.
     */
    public static void sendQuestionTapped(final @NonNull IQuestion question) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                // Populate question object
                populateQuestionObject(analyticsMap.getMap(), question);

                if (question.getDefaultAsker() != null) {
                    // Asker's profile
                    JSONObject asker = new JSONObject();
                    populateUserObject(asker, question.getDefaultAsker());
                    analyticsMap.put("asker", asker);
                }

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "QUESTION_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Sends POST_SEEN with the flat post keys from populatePostObject. viewType and carouselId are
     * optional: null or empty strings leave view_type and carousel_id out. A JSONException from
     * the helper drops the event and is logged.
     */
    public static void sendPostSeen(final @NonNull IPost post, final @Nullable String viewType, final @Nullable String carouselId) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                try {
                    AnalyticsMap analyticsMap = new AnalyticsMap();

                    // Populate PostMetaData
                    populatePostObject(analyticsMap.getMap(), post, viewType, carouselId);

                    subscriber.onNext(analyticsMap);
                    subscriber.onCompleted();
                } catch (JSONException e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "POST_SEEN",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * POST_TAPPED has the same payload and failure handling as POST_SEEN.
     */
    public static void sendPostTapped(final @NonNull IPost post, final @Nullable String viewType, final @Nullable String carouselId) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                try {
                    AnalyticsMap analyticsMap = new AnalyticsMap();

                    // Populate PostMetaData
                    populatePostObject(analyticsMap.getMap(), post, viewType, carouselId);

                    subscriber.onNext(analyticsMap);
                    subscriber.onCompleted();
                } catch (JSONException e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "POST_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Sends MESSAGE_SENT with the message flags, ID and text at the top level and the profile
     * nested under "user". A failure in populateMessageObject drops the event. populateUserObject
     * logs its own failures and leaves the nested object partial.
     */
    public static void sendMessageSent(final @NonNull IMessage message, final @NonNull IProfile user) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                try {
                    AnalyticsMap analyticsMap = new AnalyticsMap();

                    // Message
                    populateMessageObject(analyticsMap.getMap(), message);

                    // User object
                    JSONObject userObject = new JSONObject();
                    populateUserObject(userObject, user);
                    analyticsMap.put("user", userObject);

                    subscriber.onNext(analyticsMap);
                    subscriber.onCompleted();
                } catch (JSONException e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "MESSAGE_SENT",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * FOLLOW_TAPPED carries only the followed profile, nested under "user". Nothing here is
     * declared to throw, so there is no try block.
     */
    public static void sendFollowTapped(final @NonNull IProfile user) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                JSONObject userObject = new JSONObject();
                populateUserObject(userObject, user);

                AnalyticsMap analyticsMap = new AnalyticsMap();
                analyticsMap.put("user", userObject);

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "FOLLOW_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * UNFOLLOW_TAPPED mirrors FOLLOW_TAPPED, with the same nested "user" object.
     */
    public static void sendUnfollowTapped(final @NonNull IProfile user) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                JSONObject userObject = new JSONObject();
                populateUserObject(userObject, user);

                AnalyticsMap analyticsMap = new AnalyticsMap();
                analyticsMap.put("user", userObject);

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "UNFOLLOW_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * LIKE_TAPPED uses the flat post payload. A JSONException from populatePostObject drops the
     * event.
     */
    public static void sendLikeTapped(final @NonNull IPost post, final @Nullable String viewType, final @Nullable String carouselId) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                try {
                    AnalyticsMap analyticsMap = new AnalyticsMap();

                    // Populate PostMetaData
                    populatePostObject(analyticsMap.getMap(), post, viewType, carouselId);

                    subscriber.onNext(analyticsMap);
                    subscriber.onCompleted();
                } catch (JSONException e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "LIKE_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * UNLIKE_TAPPED uses the same flat post payload and failure rule as LIKE_TAPPED.
     */
    public static void sendUnlikeTapped(final @NonNull IPost post, final @Nullable String viewType, final @Nullable String carouselId) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                try {
                    AnalyticsMap analyticsMap = new AnalyticsMap();

                    // Populate PostMetaData
                    populatePostObject(analyticsMap.getMap(), post, viewType, carouselId);

                    subscriber.onNext(analyticsMap);
                    subscriber.onCompleted();
                } catch (JSONException e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "UNLIKE_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * SHARE_TAPPED uses the flat post payload. viewType and carouselId are written only when
     * non-empty.
     */
    public static void sendShareTapped(final @NonNull IPost post, final @Nullable String viewType, final @Nullable String carouselId) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                try {
                    AnalyticsMap analyticsMap = new AnalyticsMap();

                    // Populate PostMetaData
                    populatePostObject(analyticsMap.getMap(), post, viewType, carouselId);

                    subscriber.onNext(analyticsMap);
                    subscriber.onCompleted();
                } catch (JSONException e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "SHARE_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * UNDO_SHARE_TAPPED uses the same flat post payload as SHARE_TAPPED.
     */
    public static void sendUndoShareTapped(final @NonNull IPost post, final @Nullable String viewType, final @Nullable String carouselId) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                try {
                    AnalyticsMap analyticsMap = new AnalyticsMap();

                    // Populate PostMetaData
                    populatePostObject(analyticsMap.getMap(), post, viewType, carouselId);

                    subscriber.onNext(analyticsMap);
                    subscriber.onCompleted();
                } catch (JSONException e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "UNDO_SHARE_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Sends PROFILE_VIEWED. The profile is written twice: once flattened into the top level and
     * once as a nested "user" object, so the same values appear in both places.
     */
    public static void sendProfileViewed(final @NonNull IProfile user) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                // User Object
                populateUserObject(analyticsMap.getMap(), user);

                // User Object
                JSONObject userObject = new JSONObject();
                populateUserObject(userObject, user);
                analyticsMap.put("user", userObject);

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "PROFILE_VIEWED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * QUESTION_UPVOTED carries the question keys at the top level, the voting profile under
     * "user", and the question's default asker under "asker" when there is one, so two profiles
     * can appear in one event.
     */
    public static void sendQuestionUpvoted(final @NonNull IQuestion question, final @NonNull IProfile user) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                // Populate question object
                populateQuestionObject(analyticsMap.getMap(), question);

                // Populate user object
                JSONObject user_user = new JSONObject();
                populateUserObject(user_user, user);
                analyticsMap.put("user", user_user);

                if (question.getDefaultAsker() != null) {
                    // Asker's user object
                    JSONObject asker = new JSONObject();
                    populateUserObject(asker, question.getDefaultAsker());
                    analyticsMap.put("asker", asker);
                }

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "QUESTION_UPVOTED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * QUESTION_DOWNVOTED has the same shape as QUESTION_UPVOTED: the voter under "user" and the
     * optional asker under "asker".
     */
    public static void sendQuestionDownvoted(final @NonNull IQuestion question, final @NonNull IProfile user) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                // Populate question object
                populateQuestionObject(analyticsMap.getMap(), question);

                // Populate user object
                JSONObject user_user = new JSONObject();
                populateUserObject(user_user, user);
                analyticsMap.put("user", user_user);

                if (question.getDefaultAsker() != null) {
                    // Asker's user object
                    JSONObject asker = new JSONObject();
                    populateUserObject(asker, question.getDefaultAsker());
                    analyticsMap.put("asker", asker);
                }

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "QUESTION_DOWNVOTED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Returns, without sending, the question keys and optional asker for a report. It runs on the
     * caller's thread.
     */
    public static AnalyticsMap forQuestionReported(@NonNull IQuestion question) {
        AnalyticsMap analyticsMap = new AnalyticsMap();

        // Populate question object
        populateQuestionObject(analyticsMap.getMap(), question);

        if (question.getDefaultAsker() != null) {
            // Asker's user object
            JSONObject asker = new JSONObject();
            populateUserObject(asker, question.getDefaultAsker());
            analyticsMap.put("asker", asker);
        }

        return analyticsMap;
    }

    /**
     * QUESTION_DELETED goes to the CONTENT category rather than CORE_METRICS. It carries only the
     * question keys, with no asker.
     */
    public static void sendQuestionDeleted(final @NonNull IQuestion question) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                // Question Object
                populateQuestionObject(analyticsMap.getMap(), question);

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CONTENT,
                        "QUESTION_DELETED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * POST_DELETED also goes to CONTENT and uses the flat post payload from populatePostObject.
     */
    public static void sendPostDeleted(final @NonNull IPost post, final @Nullable String viewType, final @Nullable String carouselId) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                try {
                    AnalyticsMap analyticsMap = new AnalyticsMap();

                    // Populate PostMetaData
                    populatePostObject(analyticsMap.getMap(), post, viewType, carouselId);

                    subscriber.onNext(analyticsMap);
                    subscriber.onCompleted();
                } catch (JSONException e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CONTENT,
                        "POST_DELETED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * TOPIC_FOLLOWED nests the topic under "topic". populateTopicObject writes only topic_id and
     * topic_name.
     */
    public static @NonNull void sendTopicFollowed(final @NonNull ITopic topic) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                // Topic object
                JSONObject topicObject = new JSONObject();
                populateTopicObject(topicObject, topic);
                analyticsMap.put("topic", topicObject);

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "TOPIC_FOLLOWED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * TOPIC_UNFOLLOWED mirrors TOPIC_FOLLOWED with the same nested topic object.
     */
    public static @NonNull void sendTopicUnfollowed(final @NonNull ITopic topic) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                // Topic object
                JSONObject topicObject = new JSONObject();
                populateTopicObject(topicObject, topic);
                analyticsMap.put("topic", topicObject);

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "TOPIC_UNFOLLOWED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * TOPIC_TAPPED nests the topic under "topic" and, when given, the question under "question".
     * The question events above flatten the question instead.
     */
    public static @NonNull void sendTopicTapped(final @NonNull ITopic topic, final @Nullable IQuestion question) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                // Topic object
                JSONObject topicObject = new JSONObject();
                populateTopicObject(topicObject, topic);
                analyticsMap.put("topic", topicObject);

                // Populate question object
                if (question != null) {
                    JSONObject questionObject = new JSONObject();
                    populateQuestionObject(questionObject, question);
                    analyticsMap.put("question", questionObject);
                }

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "TOPIC_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }


    /**
     * Builds the suggested-topics payload synchronously. A null list gives topic_count 0 and an
     * empty topics array, so neither key is ever missing. Three topics give topic_count 3 and a
     * three-element array in list order. A null questionText leaves question_text out.
     */
    @NonNull
    public static AnalyticsMap forSuggestedTopicsForQuestion(final List<Topic> topics, final String questionText) {
        AnalyticsMap analyticsMap = new AnalyticsMap();

        analyticsMap.put("topic_count", topics != null ? topics.size() : 0);

        JSONArray topicsJsonArray = new JSONArray();
        if (topics != null) {
            for (Topic topic : topics) {
                JSONObject topicJsonObject = new JSONObject();
                populateTopicObject(topicJsonObject, topic);
                topicsJsonArray.put(topicJsonObject);
            }
        }
        analyticsMap.put("topics", topicsJsonArray);

        analyticsMap.put("question_text", questionText);
        return analyticsMap;
    }

    /**
     * Sends the topic removed event.
     * @param topic        Topic object that is removed.
     * @param questionText Question text for which topic was removed.
     * @param type         Type of the removal.
     */
    public static void sendTopicRemoved(final @NonNull ITopic topic, final @NonNull String questionText, final @NonNull String type) {
        // Builds TOPIC_REMOVED with the nested topic, the question text and the removal type. A
        // null string for either is skipped by put.
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                // Topic object
                JSONObject topicObject = new JSONObject();
                populateTopicObject(topicObject, topic);
                analyticsMap.put("topic", topicObject);

                analyticsMap.put("question_text", questionText);

                analyticsMap.put("type", type);

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "TOPIC_REMOVED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Sends the topic added event.
     */
    public static void sendTopicAdded(final @NonNull ITopic topic, final @NonNull String questionText, final @NonNull String type) {
        // TOPIC_ADDED has the same three fields as TOPIC_REMOVED; only the event name differs.
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                // Topic object
                JSONObject topicObject = new JSONObject();
                populateTopicObject(topicObject, topic);
                analyticsMap.put("topic", topicObject);

                analyticsMap.put("question_text", questionText);

                analyticsMap.put("type", type);

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "TOPIC_ADDED",
                        analyticsMap.getMap());
            }
        });
    }

    @NonNull
    public static AnalyticsMap forFilterChanged(final String selection) {
        // A null selection yields an empty map, because put skips it.
        AnalyticsMap analyticsMap = new AnalyticsMap();
        analyticsMap.put("selection", selection);
        return analyticsMap;
    }

    /**
     * Nests the question under "question" instead of flattening it. The parameter has no null
     * annotation. A null question fails with NullPointerException inside populateQuestionObject on
     * the caller's thread, because that helper catches only JSONException.
     */
    @NonNull
    public static AnalyticsMap forShareQuestionTapped(final IQuestion question) {
        JSONObject questionJson = new JSONObject();
        populateQuestionObject(questionJson, question);

        AnalyticsMap analyticsMap = new AnalyticsMap();
        analyticsMap.put("question", questionJson);
        return analyticsMap;
    }

    /**
     * Same nested question payload as forShareQuestionTapped, built synchronously and returned for
     * the caller to send.
     */
    @NonNull
    public static AnalyticsMap forUndoShareQuestionTapped(final IQuestion question) {
        JSONObject questionJson = new JSONObject();
        populateQuestionObject(questionJson, question);

        AnalyticsMap analyticsMap = new AnalyticsMap();
        analyticsMap.put("question", questionJson);
        return analyticsMap;
    }

    /**
     * Same nested question payload, for the like action on a question.
     */
    @NonNull
    public static AnalyticsMap forLikeQuestionTapped(final IQuestion question) {
        JSONObject questionJson = new JSONObject();
        populateQuestionObject(questionJson, question);

        AnalyticsMap analyticsMap = new AnalyticsMap();
        analyticsMap.put("question", questionJson);
        return analyticsMap;
    }

    /**
     * Same nested question payload, for the unlike action on a question.
     */
    @NonNull
    public static AnalyticsMap forUnlikeQuestionTapped(final IQuestion question) {
        JSONObject questionJson = new JSONObject();
        populateQuestionObject(questionJson, question);

        AnalyticsMap analyticsMap = new AnalyticsMap();
        analyticsMap.put("question", questionJson);
        return analyticsMap;
    }

    /**
     * ANNOUNCEMENT_SEEN carries only announcement_id. A null ID gives an empty property object.
     */
    public static void sendAnnouncementSeen(final @NonNull String announcementId) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                analyticsMap.put("announcement_id", announcementId);

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "ANNOUNCEMENT_SEEN",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * ANNOUNCEMENT_TAPPED carries the same single announcement_id key as ANNOUNCEMENT_SEEN.
     */
    public static void sendAnnouncementTapped(final @NonNull String announcementId) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                analyticsMap.put("announcement_id", announcementId);

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "ANNOUNCEMENT_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Maps the current fragment's simple class name to one of four tab labels and restarts the
     * clock only when the label changes. Repeated calls on the same tab keep the original start
     * time. Any other name, or null, leaves both the tab and the start time unchanged, so time on
     * an unlisted screen counts toward the last known tab.
     */
    public static void updateTimeOnScreen() {
        // Each comparison calls equals on the constant side, so a null fragment name matches
        // nothing and does not throw.
        String currentFragmentName = PointBlankApplication.getInstance().getCurrentFragmentName();

        // Whole seconds, matching the unit of timeOnScreenStartTime.
        long currentTime = System.currentTimeMillis() / 1000L;

        if (HomeFragment.class.getSimpleName().equals(currentFragmentName)) {
            if (!"FEED".equals(timeOnScreenTab)) {
                timeOnScreenTab = "FEED";
                timeOnScreenStartTime = currentTime;
            }
        } else if (DiscoverFragment.class.getSimpleName().equals(currentFragmentName)) {
            if (!"DISCOVER".equals(timeOnScreenTab)) {
                timeOnScreenTab = "DISCOVER";
                timeOnScreenStartTime = currentTime;
            }
        } else if (ActivityFragment.class.getSimpleName().equals(currentFragmentName)) {
            if (!"ACTIVITY".equals(timeOnScreenTab)) {
                timeOnScreenTab = "ACTIVITY";
                timeOnScreenStartTime = currentTime;
            }
        } else if (ProfileFragment.class.getSimpleName().equals(currentFragmentName)) {
            if (!"OWN_PROFILE".equals(timeOnScreenTab)) {
                timeOnScreenTab = "OWN_PROFILE";
                timeOnScreenStartTime = currentTime;
            }
        }
    }

    /**
     * Worked example: FEED started at 100, and a call at 130 finds an elapsed time of 30, which
     * differs from the stored -1, so TIME_ON_SCREEN goes out with FEED and 30, and 30 is stored. A
     * second call within that same second computes 30 again with no tab change and returns early.
     * Moving to Discover at 140 resets the start to 140 and sends DISCOVER with about 0, because
     * the tab changed.
     */
    public static void sendTimeOnScreen() {
        // The tab is captured before updateTimeOnScreen runs, so a switch made by that call shows
        // up when the before and after values are compared.
        final String previousTimeOnScreenTab = timeOnScreenTab;
        updateTimeOnScreen();
        // Captured into a final local so the block below uses this value even if the static
        // changes before it runs.
        final String currentTimeOnScreenTab = timeOnScreenTab;

        // This time is read separately from the one inside updateTimeOnScreen. Just after a tab
        // change the elapsed value can therefore be 0 or 1, depending on a second boundary.
        final long currentTime = System.currentTimeMillis() / 1000L;

        // Only send when the elapsed time or the tab changed since the last event
        boolean tabTimestampNotUpdated = lastSentTimeOnScreen == currentTime - timeOnScreenStartTime;
        // A change from null to a tab counts as a change. A change back to null cannot happen,
        // because updateTimeOnScreen never sets the tab to null.
        boolean tabChanged = (currentTimeOnScreenTab != null
                            && !currentTimeOnScreenTab.equals(previousTimeOnScreenTab));
        if (tabTimestampNotUpdated && !tabChanged) {
            return;
        }

        final long elapsedTimeOnScreen = currentTime - timeOnScreenStartTime;
        // Stored before the event is built, so a later call with the same elapsed time is
        // suppressed even if this send fails on the computation thread.
        lastSentTimeOnScreen = elapsedTimeOnScreen;

        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                // The block uses the tab and elapsed time fixed at the call. A null tab leaves the
                // "tab" key out, because put skips nulls.
                analyticsMap.put("tab", currentTimeOnScreenTab);
                analyticsMap.put("time", elapsedTimeOnScreen);

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "TIME_ON_SCREEN",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * The event name is the whole message: the property object is sent empty.
     */
    public static void sendTapForNewPostsTapped() {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "TAP_FOR_NEW_POSTS_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * ANSWER_QUESTION_TEXTBOX_TAPPED nests the question under "question". The helper logs its own
     * JSON failures, so there is no try block here.
     */
    public static void sendAnswerQuestionTextboxTapped(@NonNull final IQuestion question) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                JSONObject questionObject = new JSONObject();
                populateQuestionObject(questionObject, question);

                AnalyticsMap analyticsMap = new AnalyticsMap();
                analyticsMap.put("question", questionObject);

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "ANSWER_QUESTION_TEXTBOX_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * COMMENT_TEXTBOX_TAPPED nests the flat post object under "post". Passing null for viewType
     * and carouselId leaves view_type and carousel_id out.
     */
    public static void sendCommentTextboxTapped(@NonNull final IPost post) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                try {
                    JSONObject postObject = new JSONObject();
                    populatePostObject(postObject, post, null, null);

                    AnalyticsMap analyticsMap = new AnalyticsMap();
                    analyticsMap.put("post", postObject);

                    subscriber.onNext(analyticsMap);
                    subscriber.onCompleted();
                } catch (JSONException e) {
                    subscriber.onError(e);
                }
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "COMMENT_TEXTBOX_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * PHOTO_TAPPED sends an empty property object.
     */
    public static void sendPhotoTapped() {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "PHOTO_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * VIDEO_FULLSCREENED sends an empty property object.
     */
    public static void sendVideoFullscreened() {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "VIDEO_FULLSCREENED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * END_OF_VIDEO_REACHED sends an empty property object.
     */
    public static void sendEndOfVideoReached() {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "END_OF_VIDEO_REACHED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * GIF_SEARCHED carries the raw search text under search_text. A null text leaves the object
     * empty.
     */
    public static void sendGifSearched(final @NonNull String searchText) {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                analyticsMap.put("search_text", searchText);

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "GIF_SEARCHED",
                        analyticsMap.getMap());
            }
        });
    }

    public static void sendAddGifTapped() {
        Observable.create(new Observable.OnSubscribe<AnalyticsMap>() {
            @Override
            public void call(Subscriber<? super AnalyticsMap> subscriber) {
                AnalyticsMap analyticsMap = new AnalyticsMap();

                subscriber.onNext(analyticsMap);
                subscriber.onCompleted();
            }
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "ADD_GIF_TAPPED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * The position arrives as a string and is stored unchanged; it is not parsed as a number.
     */
    public static void sendGifSelected(final @NonNull String position) {
        Observable.fromCallable((Callable<AnalyticsMap>) () -> {
            AnalyticsMap analyticsMap = new AnalyticsMap();
            analyticsMap.put("position", position);

            return analyticsMap;
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "GIF_SELECTED",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * USER_SEARCHED_FOR_MEDIA stores the typed text under "text", with the same null skip as every
     * put.
     */
    public static void sendUserSearchedForMedia(final @NonNull String text) {
        Observable.fromCallable((Callable<AnalyticsMap>) () -> {
            AnalyticsMap analyticsMap = new AnalyticsMap();
            analyticsMap.put("text", text);
            return analyticsMap;
        })
        .subscribeOn(Schedulers.computation())
        .subscribe(new Subscriber<AnalyticsMap>() {
            @Override
            public void onCompleted() {
                // no-op
            }

            @Override
            public void onError(Throwable e) {
                ErrorReporter.logException(e);
            }

            @Override
            public void onNext(AnalyticsMap analyticsMap) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS,
                        "USER_SEARCHED_FOR_MEDIA",
                        analyticsMap.getMap());
            }
        });
    }

    /**
     * Every put sits in one try. A JSONException stops at the failing key, keeps the keys written
     * before it, and is logged, so callers always continue with a possibly partial object. Null
     * getter results, such as a missing bio, remove the key instead of writing it, because
     * JSONObject.put with null deletes the mapping.
     */
    private static void populateUserObject(@NonNull JSONObject userObject, @NonNull IProfile user) {
        try {
            userObject.put("user_id", user.getUserID());
            userObject.put("posts_count", user.getPostsCount());
            userObject.put("media_count", user.getMediaCount());
            userObject.put("followers_count", user.getFollowersCount());
            userObject.put("following_count", user.getFollowingCount());
            // Several key names differ from their getters: liked_posts_count comes from
            // getLikesCount, bio_text from getStatus and ama_questions_enabled from
            // getIsPublicProfile. Search by key when changing a field.
            userObject.put("liked_posts_count", user.getLikesCount());
            userObject.put("bio_text", user.getStatus());
            // has_bio is true only for a non-null, non-empty status. A status of a single space
            // still counts as a bio.
            userObject.put("has_bio", user.getStatus() != null && !user.getStatus().isEmpty());
            userObject.put("is_verified", user.getIsVerified());
            // The photo flags test only for null, so any non-null value counts as present.
            userObject.put("has_cover_photo", user.getCoverPhoto() != null);
            userObject.put("has_profile_photo", user.getProfilePhoto() != null);
            // has_name follows the same non-null, non-empty rule as has_bio.
            userObject.put("has_name", user.getDisplayName() != null && !user.getDisplayName().isEmpty());
            userObject.put("ama_questions_count", user.getQuestionsCount());
            userObject.put("ama_questions_enabled", user.getIsPublicProfile());
            userObject.put("asked_public_questions_count", user.getPublicQuestionsCount());
            userObject.put("replies_count", user.getReplyCount());
            userObject.put("is_following_me", user.getIsFollower());
            userObject.put("is_followed_by_me", user.getIsFollowing());
            userObject.put("is_blocked_by_me", user.getIsBlocked());
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Fills the given JSONObject with the specified question model
     */
    @Deprecated
    private static void populateQuestionObject(@NonNull JSONObject questionObject,
                                               @NonNull AskQuestionParcelableModel question) {
        // The application context is fetched once and shared by the three Utilities media checks
        // below, which all receive the same URI.
        Context context = PointBlankApplication.getInstance().getApplicationContext();

        try {
            // Question model properties
            questionObject.put("question_text", question.getQuestion());
            questionObject.put("anonymous", question.getIsAnonymous());
            // question_type and all_followers come from the same comparison. EVERYONE gives
            // "public" and true; any other audience gives "user" and false.
            questionObject.put("question_type", question.getAudienceType() == AskQuestionParcelableModel.AudienceType.EVERYONE ? "public" : "user");
            questionObject.put("all_followers", question.getAudienceType() == AskQuestionParcelableModel.AudienceType.EVERYONE);

            // Media is optional
            Uri questionMediaUri = question.getMediaUri();

            questionObject.put("question_has_photo", Utilities.isNonGifImage(context, questionMediaUri));
            questionObject.put("question_has_video", Utilities.isVideo(context, questionMediaUri));
            // A GIF is flagged either through the separate GIF URI or through a media URI that
            // Utilities reports as a GIF.
            questionObject.put("question_has_gif", question.getGifUri() != null ||
                    Utilities.isGif(context, questionMediaUri));
            // With no media source the value is null, and JSONObject.put then leaves media_source
            // out.
            questionObject.put("media_source", question.getMediaSource() != null ? question.getMediaSource().name() : null);

            // Topics
            final Set<Topic> topics = question.getTopics();

            // Unlike the IQuestion overload, this one always writes topics, as an empty array when
            // the question has none.
            JSONArray topicsJsonArray = new JSONArray();
            if (topics != null) {
                for (Topic topic : topics) {
                    JSONObject topicJsonObject = new JSONObject();
                    populateTopicObject(topicJsonObject, topic);
                    topicsJsonArray.put(topicJsonObject);
                }
            }
            questionObject.put("topics", topicsJsonArray);
            questionObject.put("topic_count", topics != null ? topics.size() : 0);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Fills the given JSONObject with the specified question object
     */
    private static void populateQuestionObject(@NonNull JSONObject questionObject, @NonNull IQuestion question) {
        // Same single-try rule as populateUserObject: a JSONException is logged and the keys
        // written so far stay in place.
        try {
            // Question object properties
            questionObject.put("home_feed_element_type", question.getHomeFeedElementType());
            questionObject.put("question_id", question.getQuestionID());
            questionObject.put("question_text", question.getQuestion());
            questionObject.put("anonymous", question.isAnonymous());
            // answers_count stores the string returned by getAnsweredCountString, not a number.
            questionObject.put("answers_count", question.getAnsweredCountString());
            questionObject.put("upvote_count", question.getUpvotes());
            questionObject.put("question_type", question.getQuestionType());
            questionObject.put("all_followers", question.toAllFollowers());

            // Media is nullable
            IMedia media = question.getQuestionMedia();
            // The three media flags are mutually exclusive, and all are false when the question
            // has no media.
            questionObject.put("question_has_photo", media != null && media.getType() == IMedia.Type.PHOTO);
            questionObject.put("question_has_video", media != null && media.getType() == IMedia.Type.VIDEO);
            questionObject.put("question_has_gif", media != null && media.getType() == IMedia.Type.GIF);

            // Topics
            final List<Topic> topics = question.getQuestionTopics();

            // The topics key is written only for a non-null list. topic_count is still written, as
            // 0 when the list is null.
            if (topics != null) {
                JSONArray topicsJsonArray = new JSONArray();
                for (Topic topic : topics) {
                    JSONObject topicJsonObject = new JSONObject();
                    populateTopicObject(topicJsonObject, topic);
                    topicsJsonArray.put(topicJsonObject);
                }
                questionObject.put("topics", topicsJsonArray);
            }

            questionObject.put("topic_count", topics != null ? topics.size() : 0);

            // batch_id is looked up from the question ID through AnalyticsUtilities.
            questionObject.put("batch_id", AnalyticsUtilities.getBatchId(question.getQuestionID()));
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    /**
     * Fills the given JSONObject with the specified post object
     */
    private static void populateAnswerObject(@NonNull JSONObject answerObject, @NonNull IPost post) throws JSONException {
        // Unlike the question and user helpers, this one throws JSONException to its caller
        // instead of logging it, so the send methods drop the whole event. A null answer leaves
        // answer_text out.
        answerObject.put("answer_text", post.getAnswer());
        // text is true only for a non-null, non-empty answer.
        answerObject.put("text", post.getAnswer() != null && !post.getAnswer().isEmpty());

        IMedia media = post.getPostMedia();
        // Without media the photo, video and gif keys are absent rather than false.
        // populatePostObject writes them in every case.
        if (media != null) {
            answerObject.put("photo", media.getType() == IMedia.Type.PHOTO);
            answerObject.put("video", media.getType() == IMedia.Type.VIDEO);
            answerObject.put("gif", media.getType() == IMedia.Type.GIF);
        }
    }

    /**
     * Fills the given JSONObject with the specified post object
     */
    private static void populatePostObject(@NonNull JSONObject answerObject,
                                           @NonNull IPost post,
                                           @Nullable String viewType,
                                           final @Nullable String carouselId) throws JSONException {
        // Post object
        answerObject.put("home_feed_element_type", post.getHomeFeedElementType());
        // Builds the flat post object: the question fields first, then the answer fields and
        // counts. A JSONException is thrown to the caller, which drops the event, so a partial
        // object is never sent.
        answerObject.put("post_id", post.getPostID());
        // carousel_id and view_type are written only for non-empty strings, so callers can pass
        // null or "" to omit them.
        if (carouselId != null && !carouselId.isEmpty()) {
            answerObject.put("carousel_id", carouselId);
        }
        if (viewType != null && !viewType.isEmpty()) {
            answerObject.put("view_type", viewType);
        }

        // Question model properties
        answerObject.put("question_text", post.getQuestion());

        // The question media flags follow the same exclusive rule as in populateQuestionObject:
        // all three are false without media.
        IMedia questionMedia = post.getQuestionMedia();
        answerObject.put("question_has_photo", questionMedia != null && questionMedia.getType() == IMedia.Type.PHOTO);
        answerObject.put("question_has_video", questionMedia != null && questionMedia.getType() == IMedia.Type.VIDEO);
        answerObject.put("question_has_gif", questionMedia != null && questionMedia.getType() == IMedia.Type.GIF);

        // Topics
        final List<Topic> topics = post.getQuestionTopics();

        // As in the IQuestion helper, topics is omitted for a null list while topic_count falls
        // back to 0.
        if (topics != null) {
            JSONArray topicsJsonArray = new JSONArray();
            for (Topic topic : topics) {
                JSONObject topicJsonObject = new JSONObject();
                populateTopicObject(topicJsonObject, topic);
                topicsJsonArray.put(topicJsonObject);
            }
            answerObject.put("topics", topicsJsonArray);
        }
        answerObject.put("topic_count", topics != null ? topics.size() : 0);

        // Answer model properties
        answerObject.put("anonymous", post.isAnonymous());

        // answer_text and text follow the same rules as in populateAnswerObject.
        answerObject.put("answer_text", post.getAnswer());
        answerObject.put("text", post.getAnswer() != null && !post.getAnswer().isEmpty());

        IMedia postMedia = post.getPostMedia();
        // Always written here, as false when the post has no media.
        answerObject.put("photo", postMedia != null && postMedia.getType() == IMedia.Type.PHOTO);
        answerObject.put("video", postMedia != null && postMedia.getType() == IMedia.Type.VIDEO);
        answerObject.put("gif", postMedia != null && postMedia.getType() == IMedia.Type.GIF);

        answerObject.put("status_update", post.isStatus());

        // is_reply is true whenever the post has any parent.
        answerObject.put("is_reply", post.getParent() != null);

        answerObject.put("reply_count", post.getReplyCount());
        // has_replies parses the count string: null, "" or "0" give false and "4" gives true. A
        // non-numeric string such as "abc" makes parseInt throw NumberFormatException, which is
        // not a JSONException and so is not caught by the send methods' catch blocks.
        answerObject.put("has_replies", post.getReplyCount() != null && !post.getReplyCount().isEmpty() &&
                Integer.parseInt(post.getReplyCount()) > 0);

        answerObject.put("likes_count", post.getLikeCount());
        // has_likes copies getIsLiked directly instead of testing likes_count as the reply and
        // share flags do.
        answerObject.put("has_likes", post.getIsLiked());

        answerObject.put("shares_count", post.getShareCount());
        // has_shares uses the same parse rule as has_replies, with the same exception for
        // non-numeric counts.
        answerObject.put("has_shares", post.getShareCount() != null && !post.getShareCount().isEmpty() &&
                Integer.parseInt(post.getShareCount()) > 0);
    }

    /**
     * Fills the given JSONObject with the specified message object
     */
    private static void populateMessageObject(@NonNull JSONObject messageObject, @NonNull IMessage message) throws JSONException {
        // Throws JSONException to the caller rather than logging it. The five type flags are
        // copied as the message reports them, and a null message_text leaves that key out.
        messageObject.put("text", message.getIsText());
        messageObject.put("photo", message.getIsPhoto());
        messageObject.put("video", message.getIsVideo());
        messageObject.put("sticker", message.getIsSticker());
        messageObject.put("gif", message.getIsGif());

        messageObject.put("message_id", message.getMessageId());
        messageObject.put("message_text", message.getMessageText());
    }

    private static void populateNotificationObject(@NonNull JSONObject notificationObject, @NonNull INotification notification) throws JSONException {
        notificationObject.put("cell_link", notification.getCellLink());
        notificationObject.put("button", notification.getButton());
        notificationObject.put("type", notification.getType());
        notificationObject.put("created_at", notification.getCreatedAt());
        notificationObject.put("seen", notification.getSeen());

        if (notification.getUser() != null) {
            JSONObject userObject = new JSONObject();
            populateUserObject(userObject, notification.getUser());
            notificationObject.put("user", userObject);
        }
    }

    /**
     * Writes only topic_id and topic_name, and logs any JSONException. A null name removes the key
     * instead of writing it.
     */
    private static void populateTopicObject(@NonNull JSONObject topicObject, @NonNull ITopic topic) {
        try {
            topicObject.put("topic_id", topic.getID());
            topicObject.put("topic_name", topic.getName());
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
    }

    /* ============================= QUESTION ACTIONS ============================= */

    @Deprecated
    public AnalyticsMap addQuestionText(String question_text) {
        // Each deprecated setter writes one fixed key into mMap and returns this for chaining.
        // String setters skip null as put does; boolean setters always write their value.
        if (question_text != null)
            try {
                mMap.put("question_text", question_text);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }

        return this;
    }

    @Deprecated
    public AnalyticsMap addAllFollowers(boolean all_followers) {
        try {
            // The boolean is autoboxed, so this put cannot be skipped for null.
            mMap.put("all_followers", all_followers);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        return this;
    }

    @Deprecated
    public AnalyticsMap addQuestionType(String type) {
        if (type != null)
            try {
                // Writes the key "type", whereas populateQuestionObject uses "question_type" for
                // the same idea.
                mMap.put("type", type);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }

        return this;
    }

    @Deprecated
    public AnalyticsMap addParent(String parent) {
        if (parent != null)
            try {
                // Stores the parent as a plain string under "parent". The post helpers instead
                // write the boolean is_reply.
                mMap.put("parent", parent);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }

        return this;
    }

    @Deprecated
    public AnalyticsMap addAnonymous(boolean anonymous) {
        try {
            // Uses the same "anonymous" key as the populate helpers, so calling this after them
            // overwrites their value.
            mMap.put("anonymous", anonymous);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        return this;
    }

    @Deprecated
    public AnalyticsMap addQuestionId(String question_id) {
        if (question_id != null)
            try {
                // Same key as populateQuestionObject writes, so the later of the two calls wins.
                mMap.put("question_id", question_id);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }

        return this;
    }

    @Deprecated
    public AnalyticsMap addQuestionHasPhoto(boolean hasPhoto) {
        try {
            // Same key as the question helpers; calling this after them replaces their computed
            // flag.
            mMap.put("question_has_photo", hasPhoto);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        return this;
    }

    @Deprecated
    public AnalyticsMap addQuestionHasVideo(boolean hasVideo) {
        try {
            mMap.put("question_has_video", hasVideo);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        return this;
    }

    @Deprecated
    public AnalyticsMap addQuestionHasGif(boolean hasGif) {
        try {
            mMap.put("question_has_gif", hasGif);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
        return this;
    }

    @Deprecated
    public AnalyticsMap addTopics(List<Topic> topics) {
        if (topics != null)
            try {
                // Stores the list object itself, not the topic JSON objects that
                // populateTopicObject builds. topic_count is written alongside it, and a null list
                // writes neither key. If the first put throws, topic_count is not written.
                mMap.put("topics", topics);
                mMap.put("topic_count", topics.size());
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }

        return this;
    }

    @Deprecated
    public AnalyticsMap addReplyCount(String replyCount) {
        if (replyCount != null) {
            try {
                // Stores the count string as given, with no has_replies flag alongside.
                mMap.put("reply_count", replyCount);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }
        }
        return this;
    }

    /* ============================= ANSWER ACTIONS ============================= */

    @Deprecated
    public AnalyticsMap addPostId(String post_id) {
        if (post_id != null)
            try {
                // Shares the post_id key with populatePostObject, so the later call wins.
                mMap.put("post_id", post_id);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }
        return this;
    }

    @Deprecated
    public AnalyticsMap addAnswerText(String answer_text) {
        if (answer_text != null)
            try {
                mMap.put("answer_text", answer_text);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }

        return this;
    }

    @Deprecated
    public AnalyticsMap addReply(boolean reply) {
        try {
            // Writes is_reply from the argument, not from a parent check as populatePostObject
            // does.
            mMap.put("is_reply", reply);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        return this;
    }

    @Deprecated
    public AnalyticsMap addText(boolean text) {
        try {
            // Same "text" key as the answer helpers, but the caller supplies the flag instead of
            // it being derived from the answer.
            mMap.put("text", text);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }
        return this;
    }

    @Deprecated
    public AnalyticsMap addPhoto(boolean photo) {
        try {
            // Same key as the post helpers; the caller decides the flag.
            mMap.put("photo", photo);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        return this;
    }

    @Deprecated
    public AnalyticsMap addVideo(boolean video) {
        try {
            mMap.put("video", video);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        return this;
    }

    @Deprecated
    public AnalyticsMap addGif(boolean gif) {
        try {
            mMap.put("gif", gif);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        return this;
    }

    @Deprecated
    public AnalyticsMap addSticker(boolean sticker) {
        try {
            mMap.put("sticker", sticker);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        return this;
    }

    @Deprecated
    public AnalyticsMap addNumAnswer(String num_answers) {
        if (num_answers != null)
            try {
                // Uses num_answers, while populateQuestionObject reports the count under
                // answers_count.
                mMap.put("num_answers", num_answers);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }

        return this;
    }

    @Deprecated
    public AnalyticsMap addMessageId(String message_id) {
        if (message_id != null)
            try {
                // Same message_id key as populateMessageObject.
                mMap.put("message_id", message_id);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }

        return this;
    }

    @Deprecated
    public AnalyticsMap addMessageText(String message_text) {
        if (message_text != null)
            try {
                mMap.put("message_text", message_text);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }

        return this;
    }

    @Deprecated
    public AnalyticsMap addStatus(boolean status) {
        try {
            // Stores the string "true" or "false", whereas populatePostObject writes status_update
            // as a boolean.
            mMap.put("status_update", Boolean.toString(status));
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        return this;
    }

    @Deprecated
    public AnalyticsMap addLikesCount(String count) {
        if (count != null)
            try {
                // Writes like_count, while populatePostObject uses likes_count.
                mMap.put("like_count", count);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }

        return this;
    }

    @Deprecated
    public AnalyticsMap addLiked(boolean liked) {
        try {
            // Writes "liked", which no populate helper uses; populatePostObject reports a liked
            // state under has_likes.
            mMap.put("liked", liked);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        return this;
    }

    @Deprecated
    public AnalyticsMap addSharesCount(String shares) {
        if (shares != null)
            try {
                // Same shares_count key as populatePostObject, with the same string value.
                mMap.put("shares_count", shares);
            } catch (JSONException e) {
                ErrorReporter.logException(e);
            }

        return this;
    }

    @Deprecated
    public AnalyticsMap addShared(boolean shared) {
        try {
            // Writes "shared", which no populate helper uses.
            mMap.put("shared", shared);
        } catch (JSONException e) {
            ErrorReporter.logException(e);
        }

        return this;
    }
}
