/*
 * Wraps the app's REST endpoints in RxJava 1 observables. The constructor builds one Gson with
 * custom deserializers, an OkHttp client with three-minute read and write timeouts, and a Retrofit
 * instance whose calls subscribe on the io scheduler; it then creates four endpoint interfaces and
 * an AnalyticsService2 from that Retrofit. A typical public method runs the response through
 * ErrorFunc1Handler or ParseErrorCodeFunc1, unwraps it with DataParserFunc1Handler and logs
 * failures under a text label. Pref writes and EventBus posts placed in doOnNext or doOnCompleted
 * run only when someone subscribes, while analytics calls at the top of a method fire as soon as
 * it is called. Fields carry state between calls: the conversation cursor and cached observables
 * link getConversations, pollConversations and getCachedConversations, cached recommendations are
 * edited by follow and reject calls, and settingsMapObj is the body that changeSettings sends.
 */
package com.peltevio.pointblank.network;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.talmetec.service.AnalyticsService2;
import com.talmetec.service.Logger;
import com.talmetec.service.MetadataProvider;
import com.talmetec.service.ScreenProvider;
import com.talmetec.service.sdk.model.Event;
import com.talmetec.service.sdk.model.EventMetadata;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.NearbyQuestionsAdapter;
import com.peltevio.pointblank.enums.HomeFeedType;
import com.peltevio.pointblank.enums.ReportReason;
import com.peltevio.pointblank.event.RefreshDiscoverEvent;
import com.peltevio.pointblank.event.UnreadMessagesCountUpdateEvent;
import com.peltevio.pointblank.event.UpdateApplicationEvent;
import com.peltevio.pointblank.event.action.ActionProfileRefresh;
import com.peltevio.pointblank.event.context.NotificationsFetched;
import com.peltevio.pointblank.exception.APIException;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.PostManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.manager.TopicManager;
import com.peltevio.pointblank.manager.TwitterManager;
import com.peltevio.pointblank.model.DataParserFunc1Handler;
import com.peltevio.pointblank.model.ErrorAction1Handler;
import com.peltevio.pointblank.model.ErrorFunc1Handler;
import com.peltevio.pointblank.model.ErrorSnackBarAction1;
import com.peltevio.pointblank.model.JSONBackedArray;
import com.peltevio.pointblank.model.ParseErrorCodeFunc1;
import com.peltevio.pointblank.model.RecommendationsWrapper;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.TopicsForQuestion;
import com.peltevio.pointblank.model.deserializers.FeedEltDeserializer;
import com.peltevio.pointblank.model.deserializers.IPostDeserializer;
import com.peltevio.pointblank.model.deserializers.IProfileDeserializer;
import com.peltevio.pointblank.model.deserializers.MediaDeserializer;
import com.peltevio.pointblank.model.deserializers.NetworkMessageDeserializer;
import com.peltevio.pointblank.model.deserializers.ProfileDeserializer;
import com.peltevio.pointblank.model.deserializers.ProfileV2Deserializer;
import com.peltevio.pointblank.model.deserializers.QuestionDeserializer;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.feed.FeedWrapper;
import com.peltevio.pointblank.model.feed.NotifFeedElt;
import com.peltevio.pointblank.model.feed.PostFeedElt;
import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.model.feed.QuestionSearchWrapper;
import com.peltevio.pointblank.model.feed.TopicSearchWrapper;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.media.Media;
import com.peltevio.pointblank.model.media.MediaV2;
import com.peltevio.pointblank.model.media.SuggestedMediaRequest;
import com.peltevio.pointblank.model.messaging.AbsNetworkMsg;
import com.peltevio.pointblank.model.messaging.ChatThread;
import com.peltevio.pointblank.model.messaging.ChatThreadPgList;
import com.peltevio.pointblank.model.messaging.ChatThreadsWrapper;
import com.peltevio.pointblank.model.messaging.SingleChatThreadWrapper;
import com.peltevio.pointblank.model.messaging.StickerNetworkMessage;
import com.peltevio.pointblank.model.paging.Cursor;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.model.post.PostFeedEltWrapper;
import com.peltevio.pointblank.model.post.PostOnlyWrapper;
import com.peltevio.pointblank.model.post.PostWrapper;
import com.peltevio.pointblank.model.post.SinglePostWrapper;
import com.peltevio.pointblank.model.question.Question;
import com.peltevio.pointblank.model.question.QuestionFeedEltWrapper;
import com.peltevio.pointblank.model.question.QuestionsWrapper;
import com.peltevio.pointblank.model.question.SingleQuestionWrapper;
import com.peltevio.pointblank.model.user.AskerWrapper;
import com.peltevio.pointblank.model.user.FollowerWrapper;
import com.peltevio.pointblank.model.user.LikerWrapper;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.model.user.ProfileWrapper;
import com.peltevio.pointblank.model.user.SharerWrapper;
import com.peltevio.pointblank.model.user.User;
import com.peltevio.pointblank.model.v2.ErrorCodeFunc1;
import com.peltevio.pointblank.model.v2.MediaPgList;
import com.peltevio.pointblank.model.wrappers.DataWrapper;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.model.wrappers.RecommendedTopicsWrapper;
import com.peltevio.pointblank.model.wrappers.TopicsForQuestionWrapper;
import com.peltevio.pointblank.service.AnalyticsService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.AnalyticsUtilities;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.MediaUtils;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.model.SearchQuestionWrapper;
import com.peltevio.pointblank.v2.model.SearchTopicWrapper;
import com.peltevio.pointblank.v2.model.UploadMediaWrapper;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.net.URI;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.HttpException;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Callers normally reach it through getInstance, and it keeps mutable caches in plain fields.
 * Apart from the like-debounce maps, which are guarded by synchronized blocks, nothing here
 * coordinates threads. Side effects inside chains can therefore run on Retrofit's io threads while
 * other methods read the same fields from the caller's thread.
 */
public class ReactiveAPIService {
    /**
     * These five strings are keys in the server settings JSON. fetchSettings copies all five into
     * local prefs when the response has them. settingsMapObj is seeded with only the first three,
     * and changeSettings updates a local pref only for those three.
     */
    public static final String SETTING_DISCOVERABLE = "discoverable";
    public static final String SETTING_ALLOW_ANONYMOUS = "allow_anonymous";
    public static final String SETTING_PUBLIC_QUESTION = "public_questions";
    public static final String SETTING_NO_NOTIFICATIONS_FROM_TOPICS = "no_notifications_for_followed_topics";
    public static final String SETTING_NO_NOTIFICATIONS_FROM_PEOPLE = "no_notifications_for_followed_people";
    /**
     * Receives topics from the onboarding and recommendation fetches, plus follow and unfollow
     * results from followTopic, unfollowTopic and getTopicRecommendations.
     */
    private final TopicManager topicManager;

    /**
     * Shared by the Retrofit converter and by the JSON written to and read from the recommendation
     * caches, so the custom type adapters apply in both places. fetchProfile writes MY_PROFILE
     * with a plain new Gson(), and getCachedMyProfileWrapper reads it back with this instance.
     */
    Gson gson;

    /**
     * The four interfaces come from the same Retrofit object, so they share the base URL, the
     * OkHttp client with its timeouts and interceptor, the Gson converter and the io-scheduler
     * call adapter.
     */
    private ReactiveApi mApi;
    private ProfileApi profileApi;
    private QuestionApi questionApi;
    private MessagesApi messagesApi;
    /**
     * Holds the last upload observable stored by postStatusV2 or answerQuestionV2. Both store a
     * cached observable, so a screen that subscribes later through getPostCreatedObservable sees
     * the same result without sending a second upload.
     */
    private Observable<Post> cachedPostCreated;
    /**
     * Set only after getConversations has emitted, so a failed request never becomes the cached
     * value. sendMessage and clearCachedData set it back to null, which makes
     * getCachedConversations fetch again.
     */
    private Observable<PgList<ChatThread>> cachedConversations;
    /**
     * Last recommended-user page. removeRecUser edits its list in place, so readers of this object
     * see the removal at once.
     */
    private PgList<ProfileV2> cachedRecUsers;
    /**
     * Filled by getTopicRecommendations. clearCachedData does not reset it, so it survives a
     * clear.
     */
    private PgList<Topic> cachedRecTopics;
    /**
     * Profile of the current user. It is filled by fetchProfile("me"), or lazily from the
     * MY_PROFILE pref by getCachedMyProfileWrapper.
     */
    private ProfileWrapper cachedProfile;
    /**
     * Cursor from the last full conversation fetch. When it or its next link is null,
     * pollConversations does a full fetch. Otherwise the next link is the URL that gets polled.
     */
    private Cursor conversationCursor;
    /**
     * Built lazily from the scheme and host of the first cursor URL that pollConversations polls.
     * Later polls reuse it as it stands.
     */
    private PagingAPIService.PagingApiManager pollingApiService;

    /**
     * holds like timer tasks keyed by username and post id
     */
    private HashMap<String, TimerTask> mLikeTaskHolder;
    /**
     * holds like timers keyed by username and post id
     */
    private HashMap<String, Timer> mLikeTimerHolder;
    /**
     * Debounce delay for likes. A like and an unlike of the same post within 400 ms cancel each
     * other's pending task, so only the last state reaches the server. For example, a like at 0 ms
     * and an unlike at 150 ms send just one unlike, at 550 ms.
     */
    private final static long LIKE_TIMER_MS = 400;

    /**
     * Page size that fetchAllMyFollowing asks for, so that one request returns up to 200 followed
     * profiles.
     */
    private static final int FULL_PAGE_COUNT = 200;
    /**
     * Number of media posts requested per profile by fetchMediaPosts.
     */
    private static final int MEDIA_COUNT = 5;

    /**
     * Public, and also exposed through a getter and setter. No request in this class reads it; it
     * is held for other callers.
     */
    public String pagingMediaPostsUrl;
    /**
     * Set by reference in setStoredPosts. getStoredPostsForMedia hands out copies, not this list.
     */
    public List<Post> storedPostsForMedia;
    /**
     * Static SecureRandom that makes the 16-byte IV for each encryptAnalytics call. Every instance
     * shares it.
     */
    private static final Random rand = new SecureRandom();

    private final PostManager postManager;

    /**
     * Passed to the HTTP logging interceptor. setLogEnabled switches it on or off after
     * construction.
     */
    private final KiwiRetrofitLogger retrofitLogger;

    /**
     * The whole settings object that changeSettings sends as its request body. It is seeded from
     * prefs by setupSettingsMap and rebuilt after each successful fetchSettings.
     */
    private JsonObject settingsMapObj;

    /**
     * Both providers are handed to AnalyticsService2 in the constructor.
     */
    private final MetadataProvider metadataProvider;
    private final ScreenProvider screenProvider;
    private AnalyticsService2 analyticsService;

    /**
     * After this call, getCachedConversations and getCachedMyProfileWrapper rebuild their data.
     * The profile comes back from the MY_PROFILE pref if that pref is still set, not from the
     * network. cachedRecTopics, settingsMapObj, pollingApiService and the like-timer maps are left
     * untouched.
     */
    public void clearCachedData(){
        conversationCursor = null;
        cachedConversations = null;
        cachedPostCreated = null;
        cachedRecUsers = null;
        cachedProfile = null;
    }

    /**
     * Looks the service up through the application's component instead of a static field.
     * getCachedMyProfileWrapper reaches its Gson this way.
     */
    public static ReactiveAPIService getInstance(){
        return PointBlankApplication.getInstance().getAppComponent().getReactiveApiService();
    }

    /**
     * Order matters: gson must exist before the converter factory uses it, and the Retrofit
     * instance must exist before the four interfaces and AnalyticsService2 are created from it.
     * setupSettingsMap runs afterwards, so changeSettings works before any fetchSettings has run.
     */
    public ReactiveAPIService(KiwiRetrofitLogger retrofitLogger, OkHttpClient baseClient, TopicManager topicManager, PostManager postManager){
        this.retrofitLogger = retrofitLogger;
        this.topicManager = topicManager;
        this.postManager = postManager;
        // registerTypeAdapter matches the exact declared type. Fields and responses declared as
        // AbsNetworkMsg, AbsFeedElt, IPost or IProfile therefore go through these deserializers,
        // which pick the concrete class.
        gson = new GsonBuilder()
                .registerTypeAdapter(AbsNetworkMsg.class, new NetworkMessageDeserializer())
                .registerTypeAdapter(Profile.class, new ProfileDeserializer())
                .registerTypeAdapter(ProfileV2.class, new ProfileV2Deserializer())
                .registerTypeAdapter(Media.class, new MediaDeserializer())
                .registerTypeAdapter(AbsFeedElt.class, new FeedEltDeserializer())
                .registerTypeAdapter(Question.class, new QuestionDeserializer())
                .registerTypeAdapter(IProfile.class, new IProfileDeserializer())
                .registerTypeAdapter(IPost.class, new IPostDeserializer())
                .create();

        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(retrofitLogger);
        // With level NONE the interceptor writes nothing, although retrofitLogger stays installed
        // in the chain.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        // newBuilder keeps the base client's other settings, and the three-minute timeouts apply
        // only to this derived client. Multipart uploads from sendMessage, postStatusV2,
        // answerQuestionV2 and uploadMedia all run through it.
        final OkHttpClient client = baseClient.newBuilder()
                .addInterceptor(interceptor)
                .writeTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .build();

        // Endpoint paths resolve relative to the base URL ending in /api/, and Retrofit requires
        // that trailing slash. createWithScheduler(Schedulers.io()) subscribes every call on the
        // io scheduler. Callers that touch the UI must add
        // observeOn(AndroidSchedulers.mainThread()) themselves, as pollConversations does.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(KiwiAPIManager.API_URL + "/api/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        messagesApi = retrofit.create(MessagesApi.class);
        questionApi = retrofit.create(QuestionApi.class);
        profileApi = retrofit.create(ProfileApi.class);
        mApi = retrofit.create(ReactiveApi.class);

        setupSettingsMap();

        // Checks the logging flag on each call rather than once, so switching AnalyticsService
        // logging on or off takes effect without rebuilding AnalyticsService2.
        Logger logger = new Logger() {
            @Override
            public void log(String s) {
                if(AnalyticsService.getInstance().isLoggingEnabled()) {
                    Timber.d(s);
                }
            }

            @Override
            public void logException(Exception e) {
                if(AnalyticsService.getInstance().isLoggingEnabled()) {
                    Timber.e(e);
                }
            }

            @Override
            public void logException(Throwable throwable) {
                if(AnalyticsService.getInstance().isLoggingEnabled()) {
                    Timber.e(throwable);
                }
            }
        };
        // The metadata is rebuilt on each provideMetadata call from the current experiment
        // buckets, session object and prefs. The org.json values are turned into Gson trees by
        // printing them and parsing the text again; null buckets or a null session object become
        // null fields.
        metadataProvider = new MetadataProvider() {
            @Override
            public EventMetadata provideMetadata() {
                JsonParser jsonParser = new JsonParser();
                JSONArray buckets = ExperimentManager.getInstance().getBucket();
                JSONObject sessionObj = AnalyticsService.getInstance().getSessionObjMap();

                // Session length is in seconds as a double. For example, a session started 90500
                // ms ago gives 90500 / 1000 = 90.5.
                EventMetadata metadata = new EventMetadata(
                        Utilities.getDeviceID(),
                        Utilities.getAppVersion(PointBlankApplication.getInstance()),
                        PrefManager.getInstance().getMyUserID(),
                        (buckets == null ? null : jsonParser.parse(buckets.toString()).getAsJsonArray()),
                        (double) (System.currentTimeMillis() - PrefManager.getInstance().getNewSessionStartTime()) / 1000,
                        (sessionObj != null ? jsonParser.parse(sessionObj.toString()).getAsJsonObject() : null),
                        PointBlankApplication.getInstance().isFreshInstall()
                );
                return metadata;
            }
        };
        screenProvider = new ScreenProvider() {
            @Override
            public String provideCurrentScreen() {
                // Reports whatever activity name the application currently holds, so events carry
                // the screen that is visible when metadata is gathered.
                return PointBlankApplication.getInstance().getCurrentActivityName();
            }
        };

        // The experiment threshold is multiplied by 1000, so a threshold of 30 becomes 30000
        // before it is passed in.
        analyticsService = new AnalyticsService2(retrofit, logger, AnalyticsService.CACHE_DIR, ExperimentManager.getInstance().getAnalyticsEventsThreshold()*1000,
                metadataProvider, screenProvider, false);

    }
    /**
     * Only toggles the logger. The interceptor level set in the constructor stays NONE.
     */
    public void setLogEnabled(boolean isEnabled){
        this.retrofitLogger.setEnabled(isEnabled);
    }

    /**
     * Returns the instance with the custom deserializers. The recommendation caches read and write
     * through it.
     */
    public Gson getGson(){
        return gson;
    }

    public String getPagingMediaPostsUrl() {
        return pagingMediaPostsUrl;
    }


    /**
     * At most one request every 300000 ms (5 minutes), and a stored 0 means never fetched.
     * Example: after a fetch at 1000000, Observable.never() is returned until 1300000, and the next
     * call after that sends a request.
     */
    public Observable<JsonElement> fetchAnnouncements(){
        //one fetch of announcements every 5 minutes
        if(PrefManager.getInstance().getPrefLong("LAST_ANNOUNCEMENT_FETCH", 0L) !=0 && System.currentTimeMillis() <=
        (PrefManager.getInstance().getPrefLong("LAST_ANNOUNCEMENT_FETCH", 0L)+300000L)){
            // never() emits no value and never completes. A caller inside the five-minute window
            // that waits for onCompleted will keep waiting; it does not receive an empty result.
            return Observable.never();
        }
        // The timestamp is written only when a response arrives, so a failed request leaves the
        // old value and the next call tries again. The whole response is stored as text under
        // EXPERIMENTS before any field is read.
        return mApi.fetchAnnouncements().doOnNext(new Action1<JsonElement>() {
            @Override
            public void call(JsonElement elt) {
                PrefManager.getInstance().setPref("LAST_ANNOUNCEMENT_FETCH", System.currentTimeMillis());
                PrefManager.getInstance().setPref("EXPERIMENTS", elt.toString());
                try {
                    // getBoolean and getString throw when their key is missing, which skips the
                    // later keys. The EXPERIMENTS text and the timestamp have already been saved
                    // by then. The update event is posted sticky, so a subscriber that registers
                    // later still receives it.
                    JSONObject obj = new JSONObject(elt.toString());
                    PrefManager.getInstance().setPref("SHOW_INVITE_POPUP", obj.getBoolean("android_invite_popup"));
                    PrefManager.getInstance().setPref("TWEEET_MESSAGE", obj.getString("tweet_message"));
                    if(obj.has("android_update_dialog") && obj.getBoolean("android_update_dialog")){
                        EventBus.getDefault().postSticky(new UpdateApplicationEvent());
                    }
                } catch (JSONException e) {
                    Timber.e(e, "Handled Error");
                }

            }
        });
    }

    public Observable<EmptyClass> changeLanguage(final String language){
        JsonObject obj = new JsonObject();

        // The body is {"lang": language}. LANGUAGE_SETTING changes only after the chain emits a
        // value, so a failed call leaves the old local language.
        obj.addProperty("lang", language);
        return profileApi.changeLanguage(obj)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("change language"))
                .doOnNext(new Action1<EmptyClass>() {
                    @Override
                    public void call(EmptyClass emptyClass) {
                        PrefManager.getInstance().setPref("LANGUAGE_SETTING", language);
                    }
                });
    }

    private void setupSettingsMap(){
        // Skipped while a map exists, so values added by changeSettings are not overwritten. When
        // the prefs were never set, the defaults are discoverable true, anonymous true and public
        // questions false.
        if(settingsMapObj == null){
            settingsMapObj = new JsonObject();
            settingsMapObj.addProperty(SETTING_DISCOVERABLE, PrefManager.getInstance().getPrefBoolean("DISCOVERABLE_SETTING_ENABLED", true));
            settingsMapObj.addProperty(SETTING_ALLOW_ANONYMOUS, PrefManager.getInstance().getPrefBoolean("ANON_SETTING_ENABLED", true));
            settingsMapObj.addProperty(SETTING_PUBLIC_QUESTION, PrefManager.getInstance().getPrefBoolean("AMA_SETTING_ENABLED", false));
        }
    }

    /**
     * Keys missing from the response leave the stored prefs as they were. A value that is not a
     * boolean throws and skips every key after it. settingsMapObj is then seeded again from the
     * stored prefs, so changeSettings sends the server's values, not the ones it held before.
     */
    public Observable<JsonElement> fetchSettings() {
        // On error nothing is written, and settingsMapObj keeps whatever it held.
        return profileApi.fetchSettings()
                .doOnError(new ErrorAction1Handler("fetch settings"))
                .doOnNext(new Action1<JsonElement>() {
                    @Override
                    public void call(JsonElement elt) {
                        try {
                            JSONObject obj = new JSONObject(elt.toString());
                            if (obj.has(SETTING_DISCOVERABLE)) {
                                PrefManager.getInstance().setPref("DISCOVERABLE_SETTING_ENABLED", obj.getBoolean(SETTING_DISCOVERABLE));
                            }
                            if (obj.has(SETTING_ALLOW_ANONYMOUS)) {
                                PrefManager.getInstance().setPref("ANON_SETTING_ENABLED", obj.getBoolean(SETTING_ALLOW_ANONYMOUS));
                            }
                            // Only the first entry's phone_number is stored. An empty array leaves
                            // PHONE_NUMBER as it was.
                            if(obj.has("phone_numbers")){
                                JSONArray ar = obj.getJSONArray("phone_numbers");
                                if(ar.length() > 0){
                                    PrefManager.getInstance().setPref("PHONE_NUMBER", ar.getJSONObject(0).getString("phone_number"));
                                }
                            }
                            if(obj.has(SETTING_PUBLIC_QUESTION)){
                                PrefManager.getInstance().setPref("AMA_SETTING_ENABLED", obj.getBoolean(SETTING_PUBLIC_QUESTION));
                            }
                            if(obj.has(SETTING_NO_NOTIFICATIONS_FROM_TOPICS)){
                                PrefManager.getInstance().setPref("NO_NOTIFICATIONS_FOR_FOLLOWED_TOPICS", obj.getBoolean(SETTING_NO_NOTIFICATIONS_FROM_TOPICS));
                            }
                            if(obj.has(SETTING_NO_NOTIFICATIONS_FROM_PEOPLE)){
                                PrefManager.getInstance().setPref("NO_NOTIFICATIONS_FOR_FOLLOWED_PEOPLE", obj.getBoolean(SETTING_NO_NOTIFICATIONS_FROM_PEOPLE));
                            }
                        } catch (JSONException e) {
                            Timber.e(e, "Handled Error");
                        }
                        // The two notification keys are saved as prefs, but the reseeded map does
                        // not contain them. changeSettings sends one only after a caller passes it
                        // as key, and it then stays in the map until the next successful
                        // fetchSettings.
                        settingsMapObj = null;
                        setupSettingsMap();
                    }
                });
    }

    /**
     * The key is written into the shared map before the request, so the map keeps the new value
     * even if the request fails. The local pref changes only on success. For example,
     * changeSettings(SETTING_PUBLIC_QUESTION, true) sends the current discoverable and
     * allow_anonymous values together with public_questions true, then stores AMA_SETTING_ENABLED
     * true.
     */
    public Observable<JsonElement> changeSettings(final String key, final boolean value){
        Observable<JsonElement> observable;
        if (settingsMapObj != null) {
            settingsMapObj.addProperty(key, value);
            observable = profileApi.setSettings(settingsMapObj)
                    .doOnError(new ErrorAction1Handler("fetch settings"))
                    .doOnNext(new Action1<JsonElement>() {
                        @Override
                        public void call(JsonElement jsonElement) {
                            if (SETTING_DISCOVERABLE.equals(key)) {
                                PrefManager.getInstance().setPref("DISCOVERABLE_SETTING_ENABLED", value);
                            } else if (SETTING_ALLOW_ANONYMOUS.equals(key)) {
                                PrefManager.getInstance().setPref("ANON_SETTING_ENABLED", value);
                            } else if (SETTING_PUBLIC_QUESTION.equals(key)) {
                                PrefManager.getInstance().setPref("AMA_SETTING_ENABLED", value);
                            }
                        }
                    });
        } else {
            // Reached only while fetchSettings has cleared the map and not yet rebuilt it. The
            // caller gets an observable that neither emits nor completes.
            observable = Observable.never();
        }
        return observable;
    }

    /**
     * Analytics and the log event fire at tap time, even if a later tap cancels the delayed
     * request.
     */
    public void likePost(IPost post, @Nullable String viewType, @Nullable String carouselId){
        AnalyticsMap.sendLikeTapped(post, viewType, carouselId);
        FlurryAgent.logEvent("Like Post");
        likePost(true, post);
    }

    /**
     * Shares the debounce key with likePost, so an unlike cancels a pending like on the same post
     * and the other way round.
     */
    public void unlikePost(IPost post, @Nullable String viewType, @Nullable String carouselId){
        AnalyticsMap.sendUnlikeTapped(post, viewType, carouselId);
        likePost(false, post);
    }

    /**
     * The debounce key is the answerer's username followed directly by the post id. For example,
     * "ann" and "42" give "ann42".
     */
    private void likePost(final boolean like, IPost post){
        final String username = post.getAnswerer().getUsername();
        final String postID = post.getPostID();
        final String key = username+postID;
        // One lock guards both maps. They are created together on first use, so they always hold
        // the same set of keys.
        synchronized (this) {
        if(mLikeTaskHolder == null || mLikeTimerHolder == null) {
            mLikeTaskHolder = new HashMap<>();
            mLikeTimerHolder = new HashMap<>();
        }
        // Cancelling the Timer ends its background thread, and cancelling the task stops a run
        // that has not started. Both entries are then removed, so the new pair added below
        // replaces them.
        if(mLikeTaskHolder.containsKey(key) && mLikeTimerHolder.containsKey(key)){
            mLikeTaskHolder.get(key).cancel();
            mLikeTaskHolder.remove(key);
            mLikeTimerHolder.get(key).cancel();
            mLikeTimerHolder.remove(key);
        }
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                    // Runs on the Timer's thread. If a newer tap has replaced this task in the
                    // map, this run returns without a request. Otherwise it removes its own
                    // entries and cancels its Timer so that thread can end.
                    synchronized (ReactiveAPIService.this) {
                    if (mLikeTaskHolder.get(key) != this) {
                        return;
                    }
                    mLikeTaskHolder.remove(key);
                    mLikeTimerHolder.remove(key).cancel();
                    }
                if(like) {
                    // The request is subscribed directly from the timer thread and Retrofit moves
                    // it to io. The empty onError means a failure is seen only through
                    // ErrorAction1Handler's logging. On success LAST_USER_FETCH and
                    // LAST_PROFILE_LIKE_FETCH are set to 0.
                    ReactiveAPIService.this.mApi.likePost(username, postID)
                            .flatMap(new ErrorFunc1Handler())
                            .map(new DataParserFunc1Handler())
                            .doOnError(new ErrorAction1Handler("like"))
                            .subscribe(new Subscriber<EmptyClass>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(EmptyClass emptyClass) {
                                    AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "USER_LIKED_POST");
                                    AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "user liked post");
                                    PrefManager.getInstance().setPref("LAST_USER_FETCH", (long) 0);
                                    PrefManager.getInstance().setPref("LAST_PROFILE_LIKE_FETCH", (long) 0);
                                }
                            });
                } else {
                    // Same flow as the like branch, against the unlike endpoint and with the
                    // unlike event names.
                    ReactiveAPIService.this.mApi.unlikePost(username, postID)
                            .flatMap(new ErrorFunc1Handler())
                            .map(new DataParserFunc1Handler())
                            .doOnError(new ErrorAction1Handler("unlike"))
                            .subscribe(new Subscriber<EmptyClass>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onNext(EmptyClass emptyClass) {
                                    AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "USER_UNLIKED_POST");
                                    AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "user unliked post");
                                    PrefManager.getInstance().setPref("LAST_USER_FETCH", (long) 0);
                                    PrefManager.getInstance().setPref("LAST_PROFILE_LIKE_FETCH", (long) 0);
                                }
                            });
                }
            }
        };
        // Each tap gets its own Timer and thread. Registering under the lock means a task that
        // fires later finds both maps consistent with it.
        synchronized (this) {
        mLikeTaskHolder.put(key, task);
        Timer timer = new Timer();
        timer.schedule(task, LIKE_TIMER_MS);
        mLikeTimerHolder.put(key, timer);
        }
    }

    /**
     * Returns the usual unwrapped EmptyClass chain. Nothing local changes on success.
     */
    public Observable<EmptyClass> blockUser(String userID) {
        return mApi.blockUser(userID)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("block user"));
    }

    public Observable<EmptyClass> unblockUser(String userID) {
        return mApi.unblockUser(userID)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("unblock user"));
    }

    public void setPagingMediaPostsUrl(String pagingMediaPostsUrl) {
        this.pagingMediaPostsUrl = pagingMediaPostsUrl;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getStoredPostsForMedia.
     */
    public void setStoredPosts(List<Post> posts){
        storedPostsForMedia = posts;
    }

    /**
     * Returns a new list on every call, so callers can change it without touching the stored
     * posts. When nothing is stored the list is empty, not null.
     */
    public List<Post> getStoredPostsForMedia(){
        List<Post> newList = new ArrayList<>();
        if(storedPostsForMedia != null) {
            newList.addAll(storedPostsForMedia);
        }
        return newList;
    }

    /**
     * When nothing is cached yet, the result is a fresh getConversations chain. That chain fills
     * the cache only after it emits, so two quick calls can each start a request.
     */
    public Observable<PgList<ChatThread>> getCachedConversations(){
        if(cachedConversations == null){
            return getConversations();
        }
        return cachedConversations;
    }

    /**
     * Sends {"facebook_token": token} and returns the endpoint's EmptyClass without the
     * ErrorFunc1Handler and DataParserFunc1Handler steps.
     */
    public Observable<EmptyClass> followAll(String token){
        JsonObject obj = new JsonObject();
        obj.addProperty("facebook_token", token);
        return mApi.followAll(obj)
                .doOnError(new ErrorAction1Handler("follow all"));
    }

    public Observable<PgList<ChatThread>> getConversations(){
        // cache() makes every subscriber of temp share one HTTP call. The pref writes in map also
        // run just once per request.
        final Observable<PgList<ChatThread>> temp = messagesApi.getAllMessages()
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<ChatThreadsWrapper, PgList<ChatThread>>() {
                    @Override
                    public PgList<ChatThread> call(ChatThreadsWrapper chatThreadsWrapper) {
                        // A full fetch clears the locally hidden badges and writes the same
                        // summary time to LATEST_CONVO_UPDATE and LATEST_FULL_CONVO_REFERSH.
                        // pollConversations compares those two keys to decide whether another full
                        // fetch is needed.
                        PrefManager.getInstance().setPref("LOCALLY_HIDDEN_CHAT_BADGES", null);
                        PrefManager.getInstance().setPref("LAST_CONVO_POLL", System.currentTimeMillis());
                        conversationCursor = chatThreadsWrapper.getData().getCursor();
                        PrefManager.getInstance().setPref("UNREAD_MESSAGES", chatThreadsWrapper.getData().getSummary().getUnreadCount());
                        PrefManager.getInstance().setPref("LATEST_CONVO_UPDATE", chatThreadsWrapper.getData().getSummary().getUpdatedAtAsSystemTime());
                        PrefManager.getInstance().setPref("LATEST_FULL_CONVO_REFERSH", chatThreadsWrapper.getData().getSummary().getUpdatedAtAsSystemTime());

                        return chatThreadsWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("conversations"))
                .cache();
        // The cache field receives temp, not the returned wrapper. Later getCachedConversations
        // subscribers replay the same result without re-running this doOnNext.
        return temp.doOnNext(new Action1<PgList<ChatThread>>() {
            @Override
            public void call(PgList<ChatThread> messagesWrapperPgList) {
                cachedConversations = temp;
            }
        });
    }

    /**
     * Uses a full fetch when no next link is known, and otherwise requests the page behind the
     * cursor's next URL. Either way the result arrives on the main thread.
     */
    public void pollConversations(){
        if (conversationCursor == null || conversationCursor.getNext() == null) {
            getConversations()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultSubscriber<PgList<ChatThread>>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        } else {
            String url = conversationCursor.getNext();
            Uri uri = Uri.parse(url);
            final String authority = uri.getAuthority();
            final String scheme = uri.getScheme();
            final String baseUrl = scheme + "://" + authority;
            final String path = url.replace(baseUrl + "/", "");
            if(pollingApiService == null){
                pollingApiService = PagingAPIService.getInstance().createPagingApiManager(baseUrl);
            }
            pollingApiService.getConversationsPage(path)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultSubscriber<ChatThreadPgList>() {
                        @Override
                        public void onNext(ChatThreadPgList chatThreadsWrapper) {
                            PrefManager.getInstance().setPref("LAST_CONVO_POLL", System.currentTimeMillis());
                            // The cursor moves only when the returned page has its own next link.
                            // Otherwise the following poll asks for the same URL again.
                            if(chatThreadsWrapper.getCursor() != null && chatThreadsWrapper.getCursor().getNext() != null) {
                                conversationCursor = chatThreadsWrapper.getCursor();
                            }
                            if(chatThreadsWrapper.getSummary() != null) {
                                // The unread count and update time change only when updatedAt is
                                // non-empty, so an empty summary leaves both prefs as they were.
                                if (chatThreadsWrapper.getSummary().getUpdatedAt() != null && !chatThreadsWrapper.getSummary().getUpdatedAt().isEmpty()) {
                                    PrefManager.getInstance().setPref("UNREAD_MESSAGES", chatThreadsWrapper.getSummary().getUnreadCount());
                                    PrefManager.getInstance().setPref("LATEST_CONVO_UPDATE", chatThreadsWrapper.getSummary().getUpdatedAtAsSystemTime());
                                }
                                // New activity means the latest update is later than the last
                                // viewed time. A full fetch follows only when that update differs
                                // from the time the last full fetch recorded. For example, with a
                                // full fetch at 1000, a poll at 1500 and a viewed time of 1200,
                                // the event is posted and getConversations runs; it writes 1500 to
                                // both keys, so a later poll still at 1500 does not fetch again.
                                if (PrefManager.getInstance().getPrefLong("LATEST_CONVO_UPDATE", -1L) > PrefManager.getInstance().getPrefLong("LATEST_UPDATE_VIEWED")) {
                                    EventBus.getDefault().post(new UnreadMessagesCountUpdateEvent());
                                    if (PrefManager.getInstance().getPrefLong("LATEST_CONVO_UPDATE", -1L) > -1
                                            && PrefManager.getInstance().getPrefLong("LATEST_CONVO_UPDATE", -1L) != PrefManager.getInstance().getPrefLong("LATEST_FULL_CONVO_REFERSH", -1L)) {
                                        getConversations()
                                                .subscribe(new DefaultSubscriber<PgList<ChatThread>>());
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                        }
                    });
        }
    }

    /**
     * Returns the single-thread wrapper for one user, unwrapped by DataParserFunc1Handler.
     */
    public Observable<SingleChatThreadWrapper> getMessages(String userId){
        return messagesApi.getMessages(userId)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("get messages"));
    }

    /**
     * At most one file is attached, checked in the order GIF from gifUri (only when gifUrl is
     * null), then photo, then video. The MESSAGING "Sending message" event is skipped when
     * photoUri is set.
     */
    public Observable<AbsNetworkMsg> sendMessage(final String userId, @Nullable final String message, String clientUID, @Nullable final String gifUrl, @Nullable Uri gifUri, @Nullable Uri photoUri, @Nullable Uri videoUri){
        if(photoUri == null){
            AnalyticsManager.sendEvent(AnalyticsManager.Category.MESSAGING, "Sending message");
        }
        File file = null;
        String fileType = "";
        RequestBody messageBody = null, gifurl = null, photo = null;
        if(message != null){
            messageBody = RequestBody.create(MediaType.parse("text/plain"), message);
        }
        if(gifUrl != null){
            gifurl = RequestBody.create(MediaType.parse("text/plain"), gifUrl);
        }

        // A photo is scaled first. If scaling returns null, the original file at the URI's path is
        // sent instead, still labelled image/jpeg.
        if(gifUrl == null && gifUri != null){
            file = new File(Utilities.getPath(PointBlankApplication.getInstance(), gifUri));
            fileType = "image/gif";
        } else if(photoUri != null){
            file = Utilities.scaleImage(PointBlankApplication.getInstance(), photoUri);
            if (file == null) {
                Timber.e(new Throwable("Could not create scaled bitmap"));
                file = new File(Utilities.getPath(PointBlankApplication.getInstance(), photoUri));
            }
            fileType = "image/jpeg";
        } else if(videoUri != null){
            file = new File(Utilities.getPath(PointBlankApplication.getInstance(), videoUri));
            fileType = "video/mp4";
        }

        if(file != null){
            photo = RequestBody.create(MediaType.parse(fileType), file);
        }

        String fileName = null;
        if(file != null){
            fileName = file.getName();
        }
        // Each multipart part is named gif, photo or video from the URI arguments, and all of them
        // wrap the one file body chosen above. Text fields are sent only when their string is
        // non-null.
        Observable<DataWrapper<AbsNetworkMsg>> msgObservable = messagesApi.sendMessage(userId, messageBody, clientUID, gifurl, gifUrl == null && gifUri != null ? MultipartBody.Part.createFormData("gif", fileName, photo) : null, photoUri != null ? MultipartBody.Part.createFormData("photo", fileName, photo) : null, videoUri != null ? MultipartBody.Part.createFormData("video", fileName, photo) : null);

        return msgObservable.flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnNext(new Action1<AbsNetworkMsg>() {
                    @Override
                    public void call(AbsNetworkMsg absNetworkMsg) {
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.MESSAGING,"Message sent");
                        // The sent message's time becomes the last viewed time, so in
                        // pollConversations's comparison the user's own message does not count as
                        // new. Clearing cachedConversations makes the next getCachedConversations
                        // fetch the updated list.
                        PrefManager.getInstance().setPref("LATEST_UPDATE_VIEWED", absNetworkMsg.getTime());
                        cachedConversations = null;
                    }
                })
                .doOnError(new ErrorAction1Handler("send message"));
    }
    public Observable<StickerNetworkMessage> sendSticker(String userId, String stickerPack, String stickerItem){
        // The analytics map records the sticker as pack and item joined by a colon. For example,
        // pack "cats" and item "wave" give "cats:wave". The event is sent before the request.
        JSONObject map = AnalyticsUtilities.createMessageSentMap(false, false, false, true, userId, stickerPack + ":" + stickerItem);
        AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.CORE_METRICS,"MESSAGE_SENT", map);
        AnalyticsManager.sendEvent(AnalyticsManager.Category.MESSAGING, "Sending sticker");
        return messagesApi.sendSticker(userId, stickerPack, stickerItem)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("send sticker"));
    }

    /**
     * Returns the endpoint's EmptyClass directly, with only error logging added.
     */
    public Observable<EmptyClass> deleteNotification(String token){
        return mApi.deleteNotification(token)
                .doOnError(new ErrorAction1Handler("delete notification"));
    }

    public Observable<EmptyClass> markNotificationSeen(String token){
        return mApi.notificationSeen(token)
                .doOnError(new ErrorAction1Handler("mark notification seen"));
    }

    public Observable<String> markChatSeen(String userId, AbsNetworkMsg message){
        // After ErrorFunc1Handler passes, pollConversations starts its own request as a side
        // effect, and the wrapper then goes on to DataParserFunc1Handler. The caller's result does
        // not wait for that poll.
        return messagesApi.markChatSeen(userId, message.getMessage_id())
                .flatMap(new ErrorFunc1Handler())
                .flatMap(new Func1<DataWrapper<String>, Observable<DataWrapper<String>>>() {
                    @Override
                    public Observable<DataWrapper<String>> call(DataWrapper<String> stringDataWrapper) {
                        pollConversations();
                        return Observable.just(stringDataWrapper);
                    }
                })
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("mark chat seen"));
    }

    public Observable<String> deleteConversation(String userId){
        // Like markChatSeen, it starts a poll once the delete succeeds.
        Observable<String> obs = messagesApi.deleteConversation(userId)
                .flatMap(new ErrorFunc1Handler())
                .flatMap(new Func1<DataWrapper<String>, Observable<DataWrapper<String>>>() {
                    @Override
                    public Observable<DataWrapper<String>> call(DataWrapper<String> stringDataWrapper) {
                        pollConversations();
                        return Observable.just(stringDataWrapper);
                    }
                })
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("deleteQuestion conversation"))
                .cache();
        // Subscribing here sends the delete even if the caller never subscribes. Because obs is
        // cached, the caller's subscription shares this one request, and completion then triggers
        // a full conversation fetch.
        obs.subscribe(new DefaultSubscriber<String>(){
            @Override
            public void onCompleted() {
                super.onCompleted();
                getConversations().subscribe(new DefaultSubscriber<PgList<ChatThread>>());
            }
        });
        return obs;
    }

    /**
     * Returns the endpoint result as is, without the error handlers or logging that the other
     * methods add.
     */
    public Observable<User> fetchUser(String username){
        return profileApi.fetchUser(username);
    }

    /**
     * The AMA analytics event fires at call time, before the vote request is subscribed.
     */
    public Observable<EmptyClass> addQuestionVote(String user_id, String question_id){
        AnalyticsManager.sendEvent(AnalyticsManager.Category.AMA, "Question upvoted");
        return questionApi.addQuestionVote(user_id, question_id)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("add vote question"));
    }

    /**
     * Mirror of addQuestionVote against the remove endpoint, with its own analytics event sent at
     * call time.
     */
    public Observable<EmptyClass> removeQuesetionVote(String user_id, String question_id){
        AnalyticsManager.sendEvent(AnalyticsManager.Category.AMA, "Question vote removed");
        return questionApi.removeQuestionVote(user_id, question_id)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("remove vote question"));
    }

    /**
     * Requests the current user's profile with public questions included; fetchProfile then caches
     * it and writes it to prefs.
     */
    public Observable<ProfileWrapper> fetchProfileSelf() {
        return fetchProfile("me", true);
    }

    public Observable<ProfileWrapper> fetchProfile(final String user_id, boolean publicQuestions) {
        // Page sizes are 10, or 5 on low-quality devices. The public-question count is 0 when
        // publicQuestions is false. For example, a low device with publicQuestions false sends
        // (user_id, 5, 5, 5, 0, 0).
        int pgLimit = 10;
        if(PointBlankApplication.getInstance().getQualityLevel() == PointBlankApplication.DeviceQualityLevel.LOW){
            pgLimit = 5;
        }
        return profileApi.getProfile(user_id, 5, pgLimit, pgLimit, publicQuestions ? pgLimit : 0, 0)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Timber.e(throwable);

                        // An APIException while loading "me" logs the user out. For any other user
                        // id, or for an HttpException, only an analytics event is sent.
                        if(throwable instanceof APIException){
                            AnalyticsManager.sendEvent(AnalyticsManager.Category.ERROR, "API call:get profile");
                            if("me".equals(user_id)) {
                                KiwiAPIManager.getInstance().logout();
                                AnalyticsManager.getInstance().sendEvent(AnalyticsManager.Category.ONBOARDING, "Logging out when fetch profile me on deleted accounts");
                            }
                        } else if(throwable instanceof HttpException){
                            AnalyticsManager.sendEvent(AnalyticsManager.Category.ERROR, "NETWORK call:get profile");
                        }
                    }
                }).doOnNext(new Action1<ProfileWrapper>() {
                    @Override
                    public void call(ProfileWrapper profileWrapper) {
                        // The comparison ignores case. Only the current user's profile goes into
                        // cachedProfile and the MY_PROFILE pref, and a response with no profile
                        // leaves both alone.
                        if (user_id.equalsIgnoreCase("me") && profileWrapper != null && profileWrapper.getProfile() != null) {
                            cachedProfile = profileWrapper;
                            Gson gson = new Gson();
                            PrefManager.getInstance().setPref("MY_PROFILE", gson.toJson(profileWrapper));
                            // The user id and following count are saved only when the id is
                            // present; the username is checked separately.
                            if (profileWrapper.getProfile().getUserID() != null) {
                                PrefManager.getInstance().setMyUserID(profileWrapper.getProfile().getUserID());
                                PrefManager.getInstance().setPref("MY_FOLLOWING_COUNT", profileWrapper.getProfile().getFollowingCount());
                            }
                            if (profileWrapper.getProfile().getUsername() != null) {
                                PrefManager.getInstance().setPref("USERNAME", profileWrapper.getProfile().getUsername());
                            }
                        }
                    }
                });
    }


    /**
     * Emits null when the wrapper is null. RxJava 1 passes null values through, so subscribers
     * must check for it.
     */
    public Observable<IProfile> getCachedMyProfile(){
        return getCachedMyProfileWrapper()
                .map(new Func1<ProfileWrapper, IProfile>() {
                    @Override
                    public IProfile call(ProfileWrapper wrapper) {
                        return wrapper != null ? wrapper.getProfile() : null;
                    }
                });
    }

    /**
     * Looks first in memory, then in the MY_PROFILE pref, then on the network. With no pref,
     * getPrefString returns null, Gson's fromJson turns null text into null, and fetchProfileSelf
     * runs.
     */
    public Observable<ProfileWrapper> getCachedMyProfileWrapper(){
        if(cachedProfile == null){
            Gson gson = ReactiveAPIService.getInstance().getGson();
            cachedProfile = gson.fromJson(PrefManager.getInstance().getPrefString("MY_PROFILE", null), ProfileWrapper.class);
        }
        if(cachedProfile != null){
            return Observable.just(cachedProfile);
        } else {
            return fetchProfileSelf();
        }
    }

    /**
     * Unwraps the liked posts of the given user through the usual handler chain.
     */
    public Observable<PostWrapper> fetchLikedPosts(String user_id){
        return profileApi.getLikedPosts(user_id)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("get liked posts"));
    }

    /**
     * Asks for MEDIA_COUNT (5) media posts of the given user.
     */
    public Observable<PostWrapper> fetchMediaPosts(String userId){
        return profileApi.getMediaPostsV2(userId, MEDIA_COUNT)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("get media posts for profile"));
    }

    /**
     * The askers list is requested in "newest_first" order, and the page inside the wrapper is
     * returned.
     */
    public Observable<PgList<ProfileV2>> fetchAskers(String userId, String questionId){
        return profileApi.getAskers(userId, questionId, "newest_first")
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<AskerWrapper, PgList<ProfileV2>>() {
                    @Override
                    public PgList<ProfileV2> call(AskerWrapper askerWrapper) {
                        return askerWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("get askers"));
    }

    /**
     * Returns the liker page held in the wrapper for one post.
     */
    public Observable<PgList<ProfileV2>> fetchLikers(String userId, String postId){
        return profileApi.getLikers(userId, postId)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<LikerWrapper, PgList<ProfileV2>>() {
                    @Override
                    public PgList<ProfileV2> call(LikerWrapper likerWrapper) {
                        return likerWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("get likers"));
    }

    /**
     * Returns the sharer page held in the wrapper for one post.
     */
    public Observable<PgList<ProfileV2>> fetchSharers(String userId, String postId){
        return profileApi.getSharers(userId, postId)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<SharerWrapper, PgList<ProfileV2>>() {
                    @Override
                    public PgList<ProfileV2> call(SharerWrapper sharerWrapper) {
                        return sharerWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("get sharers"));
    }

    public Observable<PgList<ProfileV2>> fetchFollowers(String userID, String queryString)
    {
        // The query string is parsed as a URI and its parameters become the request's query map.
        // For example, "?cursor=abc&count=20" gives {cursor=abc, count=20}. A duplicate name keeps
        // its last value. A null or malformed string is caught and leaves the map empty, so the
        // request goes out with no paging parameters.
        List<NameValuePair> params = null;
        Map<String,String> paramMap = new HashMap<>();
        try {
            params = URLEncodedUtils.parse(new URI(queryString), "UTF-8");
        } catch (Exception e) {
            Timber.e(e, "Handled Error");

        }
        if(params != null) {
            for (NameValuePair param : params) {
                paramMap.put(param.getName(), param.getValue());
            }
        }
        return profileApi.getFollowers(userID, paramMap)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<FollowerWrapper, PgList<ProfileV2>>() {
                    @Override
                    public PgList<ProfileV2> call(FollowerWrapper followerWrapper) {
                        return followerWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("get followers"));
    }

    public Observable<PgList<ProfileV2>> fetchFollowing(String userID, String queryString)
    {
        // Same parsing as fetchFollowers. Following pages come back in the same FollowerWrapper
        // shape.
        List<NameValuePair> params = null;
        Map<String,String> paramMap = new HashMap<>();
        try {
            params = URLEncodedUtils.parse(new URI(queryString), "UTF-8");
        } catch (Exception e) {
            Timber.e(e, "Handled Error");
        }
        if(params != null) {
            for (NameValuePair param : params) {
                paramMap.put(param.getName(), param.getValue());
            }
        }
        return profileApi.getFollowing(userID, paramMap)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<FollowerWrapper, PgList<ProfileV2>>() {
                    @Override
                    public PgList<ProfileV2> call(FollowerWrapper followerWrapper) {
                        return followerWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("get following"));
    }

    public Observable<List<Profile>> fetchAllMyFollowing(){
        // Parses the raw JSON with org.json rather than Gson. Every profile gets the response's
        // single min_id as its max id, which is 0 when the key is absent. A missing following_list
        // throws JSONException, and the result is then null, not an empty list.
        return mApi.fetchFollowing("me", FULL_PAGE_COUNT)
                .doOnError(new ErrorAction1Handler("fetch all my followers"))
                .map(new Func1<JsonElement, List<Profile>>() {
                    @Override
                    public List<Profile> call(JsonElement jsonElement) {
                        List<Profile> following = new ArrayList<Profile>();
                        try {
                            JSONObject obj = new JSONObject(jsonElement.toString());
                            JSONArray followingArray = obj.getJSONArray("following_list");
                            for(int i = 0; i < followingArray.length(); i++){
                                Profile prof = new Profile(followingArray.optJSONObject(i));
                                prof.setMaxId(obj.optLong("min_id"));
                                following.add(prof);
                            }

                        } catch (JSONException e) {
                            Timber.e(e, "Handled Error");
                            following = null;
                        }
                        return following;

                    }
                });
    }

    /**
     * Returns Observable.never() without a request while the mention autocomplete experiment is off. A
     * parse failure yields null.
     */
    public Observable<JSONBackedArray<Profile>> mentionAutoComplete(final String query){
        // No request is sent while the experiment is off.
        if(!ExperimentManager.getInstance().autoCompleteMentionEnabled()){
            return Observable.never();
        }
        return mApi.mentionAutoComplete(query, true)
                .doOnError(new ErrorAction1Handler("mention autocomplete"))
                .map(new Func1<JsonElement, JSONBackedArray<Profile>>() {
                    @Override
                    public JSONBackedArray<Profile> call(JsonElement jsonElement) {
                        JSONBackedArray<Profile> array = null;
                        try {
                            JSONObject obj = new JSONObject(jsonElement.toString());
                            // optJSONArray returns null when "autocomplete" is absent, and that
                            // null is what reaches JSONBackedArray.
                            array = new JSONBackedArray<Profile>(obj.optJSONArray("autocomplete"), Profile.class);
                        } catch (JSONException e) {
                            Timber.e(e, "Handled Error");
                        }
                        return array;
                    }
                });
    }

    public Observable<JSONBackedArray<Profile>> searchAutoComplete(String query, boolean showOnlyMessageables){
        // Same parsing as mentionAutoComplete, but without the experiment check.
        // showOnlyMessageables is passed straight to the endpoint.
        return mApi.searchAutoComplete(query, showOnlyMessageables)
                .doOnError(new ErrorAction1Handler("search autocomplete"))
                .map(new Func1<JsonElement, JSONBackedArray<Profile>>() {
                    @Override
                    public JSONBackedArray<Profile> call(JsonElement jsonElement) {
                        JSONBackedArray<Profile> array = null;
                        try {
                            JSONObject obj = new JSONObject(jsonElement.toString());
                            array = new JSONBackedArray<Profile>(obj.optJSONArray("autocomplete"), Profile.class);
                        } catch (JSONException e) {
                            Timber.e(e, "Handled Error");
                        }
                        return array;
                    }
                });
    }

    public Observable<EmptyClass> blockQuestion(String userId, String questionId){
        // Goes to the profile API's block endpoint for one question of the given user.
        return profileApi.block(userId, questionId)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("block question"));
    }

    /**
     * The path uses the question's asker id. Both analytics events fire at call time, whether or
     * not the delete later succeeds.
     */
    public Observable<EmptyClass> deleteAmaQuestion(@NonNull IQuestion question){
        AnalyticsManager.sendEvent(AnalyticsManager.Category.AMA, "Question deleted");
        AnalyticsMap.sendQuestionDeleted(question);
        return profileApi.deleteQuestion(question.getAskerID(), question.getQuestionID())
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("deleteQuestion ama"));
    }

    public Observable<EmptyClass> deleteQuestion(String userId, String questionId, boolean isAnon, IQuestion.Type type){
        Observable<EmptyClass> observable;
        // NEARBY questions go to their own endpoint without the analytics event. Other types send
        // an event whose value is 0 for anonymous and 1 otherwise, then use the profile endpoint.
        if (type == IQuestion.Type.NEARBY){
            observable = questionApi.deleteNearbyQuestion(questionId)
                    .flatMap(new ErrorFunc1Handler())
                    .map(new DataParserFunc1Handler())
                    .doOnError(new ErrorAction1Handler("deleteQuestion nearby"));
        } else {
            if (isAnon) {
                AnalyticsManager.sendGAEvent("Event", "Deleted question", "AnswersAdapter - anon?", (long) 0, 2);
            } else {
                AnalyticsManager.sendGAEvent("Event", "Deleted question", "AnswersAdapter - anon?", (long) 1, 2);
            }
            observable =  profileApi.deleteQuestion(userId, questionId)
                    .flatMap(new ErrorFunc1Handler())
                    .map(new DataParserFunc1Handler())
                    .doOnError(new ErrorAction1Handler("deleteQuestion"));
        }
        return observable;
    }

    /**
     * Used only by deleteQuestion(IQuestion) for PUBLIC questions.
     */
    private Observable<EmptyClass> deletePublicQuestion(String questionId){
        return questionApi.deletePublicQuestion(questionId)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("deleteQuestion public"));
    }

    public Observable<EmptyClass> deleteQuestion(IQuestion question){
        Observable<EmptyClass> result;
        // A question with no type is logged and then handled as a non-nearby question of "me",
        // because null never equals NEARBY. sendQuestionDeleted fires at call time for every
        // branch.
        if (question.getQuestionType() == null){
               Timber.w("Question Type is null question Id : %s -- asker Id: %s -- Question %s -- created at %s",
                       question.getQuestionID(), question.getAskerID(), question.getQuestion(), question.getCreatedAt());
            result = deleteQuestion("me", question.getQuestionID(), question.isAnonymous(), question.getQuestionType());
        } else {
            switch (question.getQuestionType()) {
                case PUBLIC:
                    result = deletePublicQuestion(question.getQuestionID());
                    break;
                default:
                    result = deleteQuestion("me", question.getQuestionID(), question.isAnonymous(), question.getQuestionType());
                    break;
            }
        }
        AnalyticsMap.sendQuestionDeleted(question);
        return result;
    }

    public Observable<EmptyClass> reportPublicQuestion(IQuestion question, @Nullable ReportReason reason){

        // The report event is sent before the request. A null reason is passed to the endpoint as
        // null.
        AnalyticsMap analyticsMap = AnalyticsMap.forQuestionReported(question);
        AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS, "QUESTION_REPORTED", analyticsMap.getMap());
        return questionApi.reportPublicQuestion(question.getQuestionID(), reason != null ? reason.toString() : null)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("report public question"));
    }

    public Observable<PgList<AbsFeedElt>> fetchNotificationsFeed(){
        return mApi.fetchNotificationsFeed()
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                    @Override
                    public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                        return feedWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("fetch notifications feed"))
                .doOnNext(new Action1<PgList<AbsFeedElt>>() {
                    @Override
                    public void call(PgList<AbsFeedElt> absFeedEltPgList) {
                        // NotificationsFetched is posted without sticky, so only subscribers
                        // registered right now receive it. The first feed element must be a
                        // NotifFeedElt, because it is cast without a check. Only that element's
                        // seen token is sent.
                        EventBus.getDefault().post(new NotificationsFetched());
                        PrefManager.getInstance().setPref("LAST_NOTIFICATIONS_FETCH", System.currentTimeMillis());
                        if(absFeedEltPgList.getData() != null && !absFeedEltPgList.getData().isEmpty()) {
                            NotifFeedElt elt = (NotifFeedElt)absFeedEltPgList.getData().get(0);
                            // The seen request has its own subscriber whose callbacks do nothing,
                            // so its result never affects the feed returned here.
                            ReactiveAPIService.this.markNotificationSeen(elt.getSeenToken())
                                    .subscribe(new Subscriber<EmptyClass>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onNext(EmptyClass emptyClass) {

                                        }
                                    });
                        }
                    }
                });
    }

    public Observable<EmptyClass> followUser(IProfile user){
        // The user leaves the cached recommendations before the request runs, so a failed follow
        // still removes them. The sticky profile refresh is posted only on success.
        removeRecUser(user.getUserID());
        AnalyticsMap.sendFollowTapped(user);
        return mApi.followUser(user.getUserID())
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("follow user"))
                .doOnNext(new Action1<EmptyClass>() {
                    @Override
                    public void call(EmptyClass emptyClass) {
                        EventBus.getDefault().postSticky(new ActionProfileRefresh());
                    }
                });
    }
    public Observable<EmptyClass> unfollowUser(IProfile user){
        // Posts the same sticky ActionProfileRefresh as followUser, but does not touch the
        // recommendation cache.
        AnalyticsMap.sendUnfollowTapped(user);
        return mApi.unfollowUser(user.getUserID())
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("unfollow user"))
                .doOnNext(new Action1<EmptyClass>() {
                    @Override
                    public void call(EmptyClass emptyClass) {
                        EventBus.getDefault().postSticky(new ActionProfileRefresh());
                    }
                });
    }

    public Observable<Question> fetchRandomQuestion(){
        // Unwraps a single random question from its wrapper.
        return questionApi.fetchRandomQuestion()
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<SingleQuestionWrapper, Question>() {
                    @Override
                    public Question call(SingleQuestionWrapper singleQuestionWrapper) {
                        return singleQuestionWrapper.getQuestion();
                    }
                })
                .doOnError(new ErrorAction1Handler("random question"));
    }

    public Observable<QuestionsWrapper> fetchMyQuestions(String maxId) {
        // LAST_QUESTIONS_FETCH_TIME records the time of each successful page, including pages
        // loaded with a maxId.
        return profileApi.fetchMyQuestions(maxId)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("questions"))
                .doOnNext(new Action1<QuestionsWrapper>() {
                    @Override
                    public void call(QuestionsWrapper wrapper) {
                        PrefManager.getInstance().setPref("LAST_QUESTIONS_FETCH_TIME", System.currentTimeMillis());
                    }
                });
    }

    public Observable<PgList<Question>> fetchQuestions(String userId){
        // The second argument is always null, so only the first page is requested.
        return profileApi.fetchQuestions(userId, null)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<QuestionsWrapper, PgList<Question>>() {
                    @Override
                    public PgList<Question> call(QuestionsWrapper qWrapper) {
                        return qWrapper.getQuestions();
                    }
                })
                .doOnError(new ErrorAction1Handler("fetch_questions"));
    }

    public Observable<Post> postStatusV2(String userID, Uri mediaURI, String gifUrl, String status, String question, boolean toTwitter, String replyTo, String replyToUserID) {
        File file = null;
        String fileType = "";
        boolean hasVideo = false,
                hasPhoto = false,
                hasGif = false;
        // The media is sorted as GIF, then video, then photo. A photo is scaled first and falls
        // back to the original file when scaling returns null.
        if(mediaURI != null) {
            if(Utilities.isGif(PointBlankApplication.getInstance().getApplicationContext(), mediaURI)) {
                hasGif = true;
                file = new File(Utilities.getPath(PointBlankApplication.getInstance(), mediaURI));
                fileType = "image/gif";
            } else if (Utilities.isVideo(PointBlankApplication.getInstance().getApplicationContext(), mediaURI)) {
                hasVideo = true;
                file = new File(Utilities.getPath(PointBlankApplication.getInstance(), mediaURI));
                fileType = "video/mp4";
            } else {
                hasPhoto = true;
                file = Utilities.scaleImage(PointBlankApplication.getInstance(), mediaURI);

                if(file == null) {
                    Timber.e(new Throwable("Could not create scaled bitmap"));

                    file = new File(Utilities.getPath(PointBlankApplication.getInstance(), mediaURI));
                }

                fileType = "image/jpeg";
            }
        }

        // Kept final so the map step below can hand the same file to TwitterManager after the post
        // succeeds.
        final File finalFile = file;
        RequestBody photo = null;
        if(file != null){
            photo = RequestBody.create(MediaType.parse(fileType), file);
        }

        String fileName = null;
        if(file != null){
            fileName = file.getName();
        }

        MultipartBody.Part gif = null, photoFile = null, video = null;
        if(hasGif){
            gif = MultipartBody.Part.createFormData("gif", fileName, photo);
        }
        if(hasPhoto){
            photoFile = MultipartBody.Part.createFormData("photo", fileName, photo);
        }
        if(hasVideo){
            video = MultipartBody.Part.createFormData("video", fileName, photo);
        }

        // A null status is sent as an empty text part. The gif URL, question, reply target and
        // reply user are left out when they are null.
        Observable<DataWrapper<Post>> questionObservable = questionApi.postStatus(
                userID,
                gif, photoFile, video,
                gifUrl != null ? RequestBody.create(MediaType.parse("text/plain"), gifUrl) : null,
                RequestBody.create(MediaType.parse("text/plain"), status == null ? "" : status),
                question != null ? RequestBody.create(MediaType.parse("text/plain"), question) : null,
                toTwitter,
                replyTo != null ? RequestBody.create(MediaType.parse("text/plain"), replyTo) : null,
                replyToUserID != null ? RequestBody.create(MediaType.parse("text/plain"), replyToUserID) : null
        );

        // When the post goes to Twitter, the file is handed to TwitterManager and the temp files
        // are not deleted here. In every other outcome, including a null post, the temp files are
        // deleted.
        Observable<Post> obs = questionObservable
                .flatMap(new ParseErrorCodeFunc1())
                .map(new DataParserFunc1Handler())
                .map(new Func1<Post, Post>() {
                    @Override
                    public Post call(Post post) {
                        if(post != null) {
                            if (toTwitter) {
                                PrefManager.getInstance().setPref("TWITTER_PROMPT_SHOWN", true);
                                TwitterManager.getInstance().postToTwitter(post, finalFile, false);
                            } else {
                                Utilities.deleteTempFiles(PointBlankApplication.getInstance());
                                MediaUtils.deleteTempFiles();
                            }
                        } else {
                            Utilities.deleteTempFiles(PointBlankApplication.getInstance());
                            MediaUtils.deleteTempFiles();
                        }
                        return post;
                    }
                }).cache();

        // The stored observable is the cached one, without the snackbar and refresh steps below.
        // Nothing subscribes here, so the upload starts with the first subscriber, whether that is
        // the caller or a later getPostCreatedObservable user.
        setCachedPostCreated(obs);

        // Both steps are attached only to the returned chain. A subscriber that reaches the upload
        // through getPostCreatedObservable gets no snackbar and no profile refresh.
        return obs
                .doOnError(new ErrorSnackBarAction1("posting status"))
                .doOnNext(new Action1<Post>() {
                    @Override
                    public void call(Post post) {
                        EventBus.getDefault().postSticky(new ActionProfileRefresh());
                    }
                });
    }

    public Observable<Post> answerQuestionV2(Uri mediaURI, Uri gifUrl, String questionID, String answer, IQuestion.Type type,
                                             boolean postToTwitter) {
        File file = null;
        String fileType = "";
        boolean hasVideo = false,
                hasPhoto = false,
                hasGif = false;
        // When gifUrl is given, mediaURI is ignored and no file is attached. Otherwise the file is
        // chosen in the same GIF, video, photo order as postStatusV2.
        if(gifUrl == null && mediaURI != null) {
            if(Utilities.isGif(PointBlankApplication.getInstance().getApplicationContext(), mediaURI)) {
                hasGif = true;
                file = new File(Utilities.getPath(PointBlankApplication.getInstance(), mediaURI));
                fileType = "image/gif";
            } else if (Utilities.isVideo(PointBlankApplication.getInstance().getApplicationContext(), mediaURI)) {
                hasVideo = true;
                file = new File(Utilities.getPath(PointBlankApplication.getInstance(), mediaURI));
                fileType = "video/mp4";
            } else {
                hasPhoto = true;
                file = Utilities.scaleImage(PointBlankApplication.getInstance(), mediaURI);

                if(file == null) {
                    Timber.e(new Throwable("Could not create scaled bitmap"));

                    file = new File(Utilities.getPath(PointBlankApplication.getInstance(), mediaURI));
                }

                fileType = "image/jpeg";
            }
        }

        RequestBody photo = null;
        if(file != null){
            photo = RequestBody.create(MediaType.parse(fileType), file);
        }

        String fileName = null;
        if(file != null){
            fileName = file.getName();
        }

        final File finalFile = file;
        // The question is marked pending before any request exists. Later it is moved to answered
        // or errored by the subscriber below.
        PointBlankApplication.getInstance().getDataStore().addPendingUploadQuestionId(questionID);
        Subscriber<Post> sub = new Subscriber<Post>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed upload is recorded only as an errored question id; the pending mark
                // added above is not removed here.
                PointBlankApplication.getInstance().getDataStore().addErroredQuestionId(questionID);
            }

            @Override
            public void onNext(Post postObj) {
                // On success LAST_USER_FETCH is set to 0, and LAST_PROFILE_MEDIA_FETCH is set to 0
                // only when media was attached. The question id is copied onto the returned post.
                PrefManager.getInstance().setPref("LAST_USER_FETCH", (long) 0);
                final IPost post = postObj;
                if (post != null) {
                    post.setQuestionId(questionID);
                }

                PointBlankApplication.getInstance().getDataStore().addAnsweredQuestionId(questionID);
                if(mediaURI != null) {
                    PrefManager.getInstance().setPref("LAST_PROFILE_MEDIA_FETCH", (long) 0);
                }
                if (post != null) {
                    if (postToTwitter) {
                        PrefManager.getInstance().setPref("TWITTER_PROMPT_SHOWN", true);
                        TwitterManager.getInstance().postToTwitter(post, finalFile, false);
                    } else {
                        Utilities.deleteTempFiles(PointBlankApplication.getInstance());
                        MediaUtils.deleteTempFiles();
                    }
                } else {
                    Utilities.deleteTempFiles(PointBlankApplication.getInstance());
                    MediaUtils.deleteTempFiles();
                }
            }
        };

        MultipartBody.Part gif = null, photoFile = null, video = null;
        if(hasGif){
            gif = MultipartBody.Part.createFormData("gif", fileName, photo);
        }
        if(hasPhoto){
            photoFile = MultipartBody.Part.createFormData("photo", fileName, photo);
        }
        if(hasVideo){
            video = MultipartBody.Part.createFormData("video", fileName, photo);
        }

        Observable<Post> obs;

        // The nearby endpoint receives only the photo or video part and the answer text, so GIF
        // parts and the gif URL are not sent. The reply is wrapped in a PostFeedElt and its post
        // is cast back to Post.
        if(type == IQuestion.Type.NEARBY) {
            Observable<DataWrapper<PostOnlyWrapper>> questionObservable = questionApi.answerNearbyQuestion(questionID, photoFile, video, RequestBody.create(MediaType.parse("text/plain"), answer == null ? "" : answer));
            obs = questionObservable
                    .flatMap(new ParseErrorCodeFunc1())
                    .map(new DataParserFunc1Handler())
                    .map(new Func1<PostOnlyWrapper, PostFeedElt>() {
                        @Override
                        public PostFeedElt call(PostOnlyWrapper postOnlyWrapper) {
                            return new PostFeedElt(postOnlyWrapper.getData());
                        }
                    })
                    .map(new Func1<PostFeedElt, Post>() {
                        @Override
                        public Post call(PostFeedElt postFeedElt) {
                            return (Post) postFeedElt.getPost();
                        }
                    })
                    .doOnError(new ErrorSnackBarAction1("answer nearby question v2"))
                    .cache();
        } else if(type == IQuestion.Type.PUBLIC){
            // Public and regular questions send the same parts and unwrap the same way, differing
            // only in endpoint and error label.
            Observable<DataWrapper<SinglePostWrapper>> questionObservable = questionApi.answerPublicQuestion(questionID, gif, photoFile, video,
                            gifUrl != null ? RequestBody.create(MediaType.parse("text/plain"), gifUrl.toString()) : null,
                            RequestBody.create(MediaType.parse("text/plain"), answer == null ? "" : answer)
            );
            obs = questionObservable.flatMap(new ParseErrorCodeFunc1())
                    .map(new DataParserFunc1Handler())
                    .flatMap(new Func1<SinglePostWrapper, Observable<Post>>() {
                        @Override
                        public Observable<Post> call(SinglePostWrapper singlePostWrapper) {
                            return Observable.just(singlePostWrapper.getPost());
                        }
                    })
                    .doOnError(new ErrorSnackBarAction1("answer public question"))
                    .cache();
        } else {
            Observable<DataWrapper<SinglePostWrapper>> questionObservable = questionApi.answerQuestion(questionID, gif, photoFile, video,
                            gifUrl != null ? RequestBody.create(MediaType.parse("text/plain"), gifUrl.toString()) : null,
                            RequestBody.create(MediaType.parse("text/plain"), answer == null ? "" : answer)
            );
            obs = questionObservable.flatMap(new ParseErrorCodeFunc1())
                    .map(new DataParserFunc1Handler())
                    .flatMap(new Func1<SinglePostWrapper, Observable<Post>>() {
                        @Override
                        public Observable<Post> call(SinglePostWrapper singlePostWrapper) {
                            return Observable.just(singlePostWrapper.getPost());
                        }
                    })
                    .doOnError(new ErrorSnackBarAction1("answer question v2"))
                    .cache();
        }
        // obs is already cached, so obsCache shares its single request and replays its result.
        // Subscribing sub here starts the upload at once, unlike postStatusV2. The snackbar sits
        // inside obs, so it fires once for that request.
        Observable<Post> obsCache = obs.cache();
        obs
            .doOnNext(new Action1<Post>() {
                @Override
                public void call(Post emptyClass) {
                    EventBus.getDefault().postSticky(new ActionProfileRefresh());
                }
            })
            .subscribe(sub);

        // The stored observable is the cached obs, so getPostCreatedObservable subscribers share
        // this upload.
        setCachedPostCreated(obs);
        return obsCache;
    }

    /**
     * Public, so other code can replace or clear the observable that getPostCreatedObservable
     * returns.
     */
    public void setCachedPostCreated(Observable<Post> obs){
        cachedPostCreated = obs;
    }

    /**
     * Returns the observable last stored by postStatusV2 or answerQuestionV2, or Observable.empty()
     * when there is none.
     */
    public Observable<Post> getPostCreatedObservable(){
        // Both stored observables are cached, so a late subscriber gets the finished post or error
        // replayed without another upload.
        if(cachedPostCreated != null){
            return cachedPostCreated;
        } else {
            return Observable.empty();
        }
    }

    public Observable<PgList<Topic>> fetchOnboardingTopics(){
        return mApi.fetchOnboardingTopics()
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<RecommendedTopicsWrapper, PgList<Topic>>() {
                    @Override
                    public PgList<Topic> call(RecommendedTopicsWrapper recommendationsWrapper) {
                        // The topics go to topicManager before they are returned, so it already
                        // knows them by the time the caller sees the list.
                        PgList<Topic> recommendations = recommendationsWrapper.getRecommendations();
                        topicManager.addTopics(recommendations);
                        return recommendations;
                    }
                })
                .doOnError(new ErrorAction1Handler("topics onboarding"));
    }

    public Observable<PgList<Topic>> fetchRecommendedTopics(){
        // The analytics event fires at call time, and the same topicManager hand-off as onboarding
        // follows.
        AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "FETCH_RECOMMENDED_TOPICS");
        return mApi.fetchRecommendedTopics()
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<RecommendedTopicsWrapper, PgList<Topic>>() {
                    @Override
                    public PgList<Topic> call(RecommendedTopicsWrapper recommendationsWrapper) {
                        PgList<Topic> recommendations = recommendationsWrapper.getRecommendations();
                        topicManager.addTopics(recommendations);
                        return recommendations;
                    }
                })
                .doOnError(new ErrorAction1Handler("recommended topics"));
    }

    public Observable<TopicsForQuestion> fetchRecommendedTopicsForQuestion(final String question){
        return questionApi.fetchRecommendedTopicsForQuestion(question)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<TopicsForQuestionWrapper, TopicsForQuestion>() {
                    @Override
                    public TopicsForQuestion call(TopicsForQuestionWrapper topicsForQuestionWrapper) {
                        // The analytics events are sent only when the topic list is present. The
                        // event's count label is the list size as text, for example "3".
                        if(topicsForQuestionWrapper != null && topicsForQuestionWrapper.getData() != null){
                            List<Topic> topics = topicsForQuestionWrapper.getData().topics;
                            if(topics != null){
                                AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "RECOMMENDED_TOPICS_FOR_QUESTION", String.valueOf(topics.size()), (long) 0);
                                AnalyticsMap analyticsMap = AnalyticsMap.forSuggestedTopicsForQuestion(topics, question);
                                AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS, "SUGGESTED_TOPICS_FOR_QUESTION", analyticsMap.getMap());
                            }
                        }
                        return topicsForQuestionWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("recommended topics for question"));
    }

    public Observable<EmptyClass> followTopic(final Topic topic){
        AnalyticsMap.sendTopicFollowed(topic);
        // The sticky discover refresh is posted at call time, before the request succeeds or
        // fails. topicManager learns of the follow only on success, and errors show a snackbar.
        EventBus.getDefault().postSticky(new RefreshDiscoverEvent());
        return mApi.followTopic(topic.getID())
                .flatMap(new ParseErrorCodeFunc1())
                .map(new DataParserFunc1Handler())
                .doOnNext(new Action1<EmptyClass>() {
                    @Override
                    public void call(EmptyClass emptyClass) {
                        topicManager.topicFollowed(topic);
                    }
                })
                .doOnError(new ErrorSnackBarAction1("follow topic"));
    }

    public Observable<EmptyClass> unfollowTopic(final Topic topic){
        AnalyticsMap.sendTopicUnfollowed(topic);
        // Mirror of followTopic: the refresh is posted early and topicManager is told only on
        // success.
        EventBus.getDefault().postSticky(new RefreshDiscoverEvent());
        return mApi.unfollowTopic(topic.getID())
                .flatMap(new ParseErrorCodeFunc1())
                .map(new DataParserFunc1Handler())
                .doOnNext(new Action1<EmptyClass>() {
                    @Override
                    public void call(EmptyClass emptyClass) {
                        topicManager.topicUnfollowed(topic);
                    }
                })
                .doOnError(new ErrorSnackBarAction1("unfollow topic"));
    }

    public Observable<PgList<ProfileV2>> getUserRecommendations(){

        Observable<PgList<ProfileV2>> obs = mApi.fetchRecommendations()
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<RecommendationsWrapper, PgList<ProfileV2>>() {
                    @Override
                    public PgList<ProfileV2> call(RecommendationsWrapper recommendationsWrapper) {
                        return recommendationsWrapper.getRecommendations();
                    }
                })
                .doOnError(new ErrorAction1Handler("recommendations"))
                .doOnNext(new Action1<PgList<ProfileV2>>() {
                    @Override
                    public void call(PgList<ProfileV2> profileV2PgList) {
                        // An empty list from a user with a non-zero following count is reported.
                        // If that count cannot be parsed, the reported value stays -1.
                        if(profileV2PgList.getData() != null && profileV2PgList.getData().isEmpty()){
                            String fCount = PrefManager.getInstance().getPrefString("MY_FOLLOWING_COUNT", "");
                            if(!fCount.isEmpty() && !"0".equals(fCount)){
                                Long following = -1L;
                                try {
                                    following = Long.parseLong(fCount);
                                } catch (NumberFormatException e) {
                                }
                                AnalyticsManager.sendEvent(AnalyticsManager.Category.FOLLOWERS, "Recommended users empty - following nonzero", "count", following);
                            }
                        }
                    }
                })
        .cache();
        // Only non-empty lists are written to CACHED_RECOMMENDATIONS, so an empty response keeps
        // the older saved list. cachedRecUsers is still replaced, even by an empty list.
        return obs.doOnNext(new Action1<PgList<ProfileV2>>() {
            @Override
            public void call(PgList<ProfileV2> profileV2PgList) {
                cachedRecUsers = profileV2PgList;
                int i = cachedRecUsers.getData() != null ? cachedRecUsers.getData().size() : 0;
                AnalyticsManager.sendEvent(AnalyticsManager.Category.SERVER_METRICS, "Rec Users : " + i);
                List<ProfileV2> profiles = profileV2PgList.getData();
                if(profiles != null && !profiles.isEmpty()){
                    PrefManager.getInstance().setPref("CACHED_RECOMMENDATIONS", getGson().toJson(profiles));
                }
            }
        });
    }

    private Observable<PgList<Topic>> getTopicRecommendations(){

        // This chain is private. Its only caller here is getCachedTopicRecommendations.
        Observable<PgList<Topic>> obs = mApi.fetchFeedTopicRecommendations()
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<RecommendedTopicsWrapper,PgList<Topic>>()   {
                    @Override
                    public PgList<Topic> call(RecommendedTopicsWrapper recommendedTopicsWrapper) {
                        PgList<Topic> recommendations = recommendedTopicsWrapper.getRecommendations();

                        // topics already followed are handed to the topic manager and dropped from the list
                        for(int i = 0; i < recommendations.getData().size();i++)
                            {
                                boolean isFollowing = recommendations.getData().get(i).getIsFollowing();
                                if(isFollowing){
                                    topicManager.topicFollowed(recommendations.getData().get(i));
                                    recommendations.getData().remove(i);
                                    // Stepping back one index means the element that slid into the
                                    // freed slot is checked next. For example, [A followed, B
                                    // followed, C] removes A, then B now at index 0, and ends as
                                    // [C].
                                    i--;
                                }
                            }
                        return recommendations;
                    }
                })
                .doOnError(new ErrorAction1Handler("recommendations"))
                .doOnNext(new Action1<PgList<Topic>>() {
                    @Override
                    public void call(PgList<Topic> profileV2PgList) {
                        // Same empty-list check and analytics event as the user recommendations,
                        // reusing the same event text.
                        if(profileV2PgList.getData() != null && profileV2PgList.getData().isEmpty()){
                            String fCount = PrefManager.getInstance().getPrefString("MY_FOLLOWING_COUNT", "");
                            if(!fCount.isEmpty() && !"0".equals(fCount)){
                                Long following = -1L;
                                try {
                                    following = Long.parseLong(fCount);
                                } catch (NumberFormatException e) {
                                }
                                AnalyticsManager.sendEvent(AnalyticsManager.Category.FOLLOWERS, "Recommended users empty - following nonzero", "count", following);
                            }
                        }
                    }
                })
                .cache();
        // Mirrors the user cache: the field is always set, and the pref is written only for a
        // non-empty list.
        return obs.doOnNext(new Action1<PgList<Topic>>() {
            @Override
            public void call(PgList<Topic> topicPgList) {
                cachedRecTopics = topicPgList;
                int i = cachedRecTopics.getData() != null ? cachedRecTopics.getData().size() : 0;
                AnalyticsManager.sendEvent(AnalyticsManager.Category.SERVER_METRICS, "Rec Users : " + i);
                List<Topic> profiles = topicPgList.getData();
                if(profiles != null && !profiles.isEmpty()){
                    PrefManager.getInstance().setPref("CACHED_TOPIC_RECOMMENDATIONS", getGson().toJson(profiles));
                }
            }
        });

    }

    public Observable<EmptyClass> rejectRecommendation(String userID){
        // Removes the user locally before the request, so the card disappears even when the
        // rejection fails.
        removeRecUser(userID);
        return mApi.rejectRecommendation(userID)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("reject_recommendation"));
    }

    public void removeRecUser(String userID){
        // Does nothing for a null or empty id, or when there is no cached page.
        if(userID == null || userID.isEmpty() || cachedRecUsers == null){
            return;
        }
        List<ProfileV2> profiles = cachedRecUsers.getData();
        boolean changed = false;
        // Only the first profile with a matching id is removed. The loop breaks right after
        // remove, which keeps the for-each iterator from reading a list that has just changed and
        // throwing ConcurrentModificationException.
        for(ProfileV2 profileV2:profiles){
            if(profileV2.getUserID().equals(userID)){
                profiles.remove(profileV2);
                changed = true;
                break;
            }
        }
        // The pref is rewritten with what is left. Removing the last profile stores "[]", which
        // getCachedUserRecommendations treats the same as no cache.
        if(changed){
            cachedRecUsers.setData(profiles);
            PrefManager.getInstance().setPref("CACHED_RECOMMENDATIONS", getGson().toJson(profiles));
        }
    }

    public PgList<ProfileV2> getCachedUserRecommendations(){
        // Starts a refresh on each call but returns at once. The request runs on io, so its result
        // reaches cachedRecUsers only for later calls, never for this one.
        Observable<PgList<ProfileV2>> obs = getUserRecommendations();
        obs.subscribe(new DefaultSubscriber<PgList<ProfileV2>>());
        if(cachedRecUsers != null){
            return cachedRecUsers;
        } else {
            // The fallback builds a PgList from the saved list with only its data set. It returns
            // null when there is neither a field value nor a non-empty saved list.
            String cached = PrefManager.getInstance().getPrefString("CACHED_RECOMMENDATIONS", "");
            if(cached != null && !cached.isEmpty() && !"[]".equals(cached)) {
                Type listType = new TypeToken<List<ProfileV2>>() {}.getType();
                List<ProfileV2> profiles = getGson().fromJson(cached, listType);
                PgList<ProfileV2> recs = new PgList<>();
                recs.setData(profiles);
                return recs;
            }
        }
        return null;
    }

    public PgList<Topic> getCachedTopicRecommendations(){
        // Same pattern as getCachedUserRecommendations, but for topics and their
        // CACHED_TOPIC_RECOMMENDATIONS pref.
        Observable<PgList<Topic>> obs = getTopicRecommendations();
        obs.subscribe(new DefaultSubscriber<PgList<Topic>>());
        if(cachedRecTopics != null){
            return cachedRecTopics;
        } else {
            String cached = PrefManager.getInstance().getPrefString("CACHED_TOPIC_RECOMMENDATIONS", "");
            if(cached != null && !cached.isEmpty() && !"[]".equals(cached)) {
                Type listType = new TypeToken<List<Topic>>() {}.getType();
                List<Topic> profiles = getGson().fromJson(cached, listType);
                PgList<Topic> recs = new PgList<>();
                recs.setData(profiles);
                return recs;
            }
        }
        return null;
    }

    public Observable<PgList<AbsFeedElt>> fetchFeed(HomeFeedType... types){
        // Asks for 10 items on low-quality devices and 20 otherwise. The types are joined into one
        // server string by HomeFeedType.createServerString.
        int i = PointBlankApplication.getInstance().getQualityLevel() == PointBlankApplication.DeviceQualityLevel.LOW ? 10 : 20;
        return mApi.fetchFeed(i, HomeFeedType.createServerString(types), "false")
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                    @Override
                    public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                        return feedWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("fetch_feed"));
    }

    public Observable<EmptyClass> markCarouselSeen(String id) {
        // The carousel analytics event fires at call time, before the request.
        AnalyticsManager.sendEvent(AnalyticsManager.Category.CAROUSEL, "Carousel Seen");
        return mApi.markCarouselSeen(id)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("carousel_seen"));
    }

    public Observable<EmptyClass> markAnnouncementSeen(String id) {
        // The announcement event fires at call time, and the request is then unwrapped like the
        // carousel call.
        AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "Announcement Seen");
        return mApi.markAnnouncementSeen(id)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("carousel_seen"));
    }

    public Observable<PgList<AbsFeedElt>> fetchDiscover(Integer count){
        // The experiment decides between recent public questions and the discover posts endpoint.
        // Both return the same feed page type, so callers cannot tell which one answered.
        if(ExperimentManager.getInstance().publicQuestionsEnabled()){
            return questionApi.fetchRecentPublicQuestions(count)
                    .flatMap(new ErrorFunc1Handler())
                    .map(new DataParserFunc1Handler())
                    .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                        @Override
                        public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                            return feedWrapper.getData();
                        }
                    })
                    .doOnError(new ErrorAction1Handler("fetch_public_questions"));
        } else {
            return mApi.fetchDiscover(count)
                    .flatMap(new ErrorFunc1Handler())
                    .map(new DataParserFunc1Handler())
                    .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                        @Override
                        public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                            return feedWrapper.getData();
                        }
                    })
                    .doOnError(new ErrorAction1Handler("fetch_discover"));
        }
    }


    public Observable<PgList<AbsFeedElt>> fetchTop(Integer count){
        // A second experiment chooses between top public questions and top posts, with the same
        // feed page type from both.
        if(ExperimentManager.getInstance().topPublicQuestionsEnabled()) {
            return questionApi.fetchTopPublicQuestions(count)
                    .flatMap(new ErrorFunc1Handler())
                    .map(new DataParserFunc1Handler())
                    .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                        @Override
                        public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                            return feedWrapper.getData();
                        }
                    })
                    .doOnError(new ErrorAction1Handler("fetch_top_public_questions"));
        } else {
            return mApi.fetchTopPosts(count, false)
                    .flatMap(new ErrorFunc1Handler())
                    .map(new DataParserFunc1Handler())
                    .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                        @Override
                        public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                            return feedWrapper.getData();
                        }
                    })
                    .doOnError(new ErrorAction1Handler("fetch_top"));
        }
    }

    public Observable<PgList<AbsFeedElt>> fetchDiscoverPosts(Integer count){
        // Always uses the discover posts endpoint, whatever the public-questions experiment says.
        return mApi.fetchDiscover(count)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                    @Override
                    public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                        return feedWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("fetch_discover"));
    }

    public Observable<PgList<AbsFeedElt>> fetchTopPosts(Integer count){
        // Always uses the top posts endpoint, with the same false flag that fetchTop passes.
        return mApi.fetchTopPosts(count, false)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                    @Override
                    public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                        return feedWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("fetch_top_posts"));
    }

    public Observable<PgList<AbsFeedElt>> fetchNearby(Integer count){
        // Requests the nearby feed for the given count and returns its page.
        return mApi.fetchNearby(count)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                    @Override
                    public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                        return feedWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("fetch_nearby"));
    }

    public Observable<EmptyClass> shareQuestion(final IQuestion question){
        return questionApi.shareQuestion(question.getQuestionID())
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("share_question"))
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        AnalyticsMap analyticsMap = AnalyticsMap.forShareQuestionTapped(question);
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS, "SHARE_QUESTION_TAPPED", analyticsMap.getMap());
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "QUESTION_SHARED");
                    }
                });
    }

    public Observable<EmptyClass> removeQuestionShare(final IQuestion question){
        return questionApi.deleteQuestionShare(question.getQuestionID())
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("remove_question_share"))
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        AnalyticsMap analyticsMap = AnalyticsMap.forUndoShareQuestionTapped(question);
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS, "UNDO_SHARE_QUESTION_TAPPED", analyticsMap.getMap());
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "QUESTION_SHARE_REMOVED");
                    }
                });
    }

    public Observable<Post> sharePost(IPost post){
        AnalyticsManager.sendEvent(AnalyticsManager.Category.SHARE, "Sharing others posts");
        // The path uses the answerer's user id. SHARE fires at call time and POST_SHARED only on
        // completion. A failure shows a snackbar, not just a log entry.
        return profileApi.sharePost(post.getAnswerer().getUserID(), post.getPostID())
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorSnackBarAction1("share_post"))
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "POST_SHARED");
                    }
                });
    }

    public Observable<EmptyClass> deletePost(String userID, String postID){
        // Deletes one post of the given user; nothing local changes on success.
        return mApi.deletePost(userID, postID)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("delete post"));
    }

    public Observable<EmptyClass> reportPost(String userID, String postID, @Nullable ReportReason reason){
        AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "Report post");
        // The report event fires before the request, and a null reason is passed on as null.
        return mApi.reportPost(userID, postID, reason != null ? reason.toString(): null)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("report post"));
    }

    public Observable<EmptyClass> reportUser(String userID, @Nullable ReportReason reason){
        AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "Report user");
        // Same pattern as reportPost, at the profile API's user report endpoint.
        return profileApi.reportUser(userID, reason != null ? reason.toString(): null)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("report user"));
    }

    public Observable<EmptyClass> blockUserReason(String userID, String questionID, @Nullable ReportReason reason){
        AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "Block user reason");
        // The analytics event fires at call time, and a null reason is passed as null.
        return questionApi.blockUserReason(userID, questionID, reason != null ? reason.toString() : null)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("Block user reason"));
    }

    public Observable<EmptyClass> deleteShare(IPost post) {
        AnalyticsManager.sendEvent(AnalyticsManager.Category.SHARE, "Undo sharing others posts");
        // Removes the share of another user's post, keyed by the answerer's id and the post id.
        return profileApi.deleteShare(post.getAnswerer().getUserID(), post.getPostID())
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("delete share"));
    }

    public Observable<PgList<AbsFeedElt>> searchQuestionExact(String questionExact, String sort){
        // Delegates to the five-argument search with only questionExact and sort set.
        return search(null, questionExact, null, null, sort);
    }

    public Observable<PgList<AbsFeedElt>> search(String query, String mediaType, String sort){
        // Delegates with only the query, media type and sort set.
        return search(query, null, mediaType, null, sort);
    }

    public Observable<QuestionSearchWrapper> searchSpecificQuestion(String questionID, String sort){
        // Page size is 10 on low-quality devices and 20 otherwise. The whole QuestionSearchWrapper
        // is returned rather than just its page.
        int i = PointBlankApplication.getInstance().getQualityLevel() == PointBlankApplication.DeviceQualityLevel.LOW ? 10 : 20;
        return mApi.searchQuestionSpecific(i, questionID, sort)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("search question specific"));
    }

    public Observable<QuestionSearchWrapper> searchPublicQuestion(String publicQuestionID, String sort){
        // Same page-size rule as searchSpecificQuestion, at the public question search endpoint.
        int i = PointBlankApplication.getInstance().getQualityLevel() == PointBlankApplication.DeviceQualityLevel.LOW ? 10 : 20;
        return mApi.searchPublicQuestion(i, publicQuestionID, sort)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("search question public"));
    }

    public Observable<PgList<AbsFeedElt>> search(String query, String questionExact, String mediaType, String questionID, String sort){
        // The shared search chain for both overloads. Null arguments are passed to the endpoint as
        // they are.
        return mApi.search(query, questionExact, mediaType, questionID, sort)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                    @Override
                    public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                        return feedWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("search"));
    }

    public Observable<PostFeedEltWrapper> fetchPost(String userID, String postID){
        // Returns the post wrapped as a feed element.
        return profileApi.fetchPost(userID, postID)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("fetch post"));
    }


    public Observable<Question> fetchQuestion(String userId, String questionId){
        // Unwraps the single question held in the wrapper.
        return profileApi.fetchQuestion(userId, questionId)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<QuestionFeedEltWrapper, Question>() {
                    @Override
                    public Question call(QuestionFeedEltWrapper questionFeedEltWrapper) {
                        return questionFeedEltWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("fetch_question"));
    }

    public Observable<EmptyClass> unvoteQuestion(final IQuestion question){
        // Uses the same endpoint as removePublicQuestionVote, but also sends an analytics event
        // after completion.
        return questionApi.removePublicQuestionVote(question.getQuestionID())
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("remove_public_question_vote"))
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        AnalyticsMap analyticsMap = AnalyticsMap.forUnlikeQuestionTapped(question);
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS, "UNLIKE_QUESTION_TAPPED", analyticsMap.getMap());
                    }
                });
    }

    public Observable<EmptyClass> upvoteQuestion(final IQuestion question){
        // Uses the same endpoint as upvotePublicQuestion, with an analytics event after
        // completion.
        return questionApi.upvotePublicQuestion(question.getQuestionID())
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("upvote_public_question"))
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        AnalyticsMap analyticsMap = AnalyticsMap.forLikeQuestionTapped(question);
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.CORE_METRICS, "LIKE_QUESTION_TAPPED", analyticsMap.getMap());
                    }
                });
    }

    public Observable<EmptyClass> upvotePublicQuestion(String questionID){
        // Takes a bare question id and sends no analytics.
        return questionApi.upvotePublicQuestion(questionID)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("upvote_public_question"));
    }

    public Observable<EmptyClass> downvotePublicQuestion(String questionID){
        // Takes a bare question id, like upvotePublicQuestion.
        return questionApi.downvotePublicQuestion(questionID)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("upvote_public_question"));
    }

    public Observable<EmptyClass> removePublicQuestionVote(String questionID){
        // Takes a bare id and sends no analytics; unvoteQuestion is the variant that does.
        return questionApi.removePublicQuestionVote(questionID)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("remove_public_question_vote"));
    }

    public Observable<SearchTopicWrapper> topicAutocomplete(String query, Integer count){
        // The analytics event fires at call time, before the search request.
        AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "TOPIC_AUTO_COMPLETE_CALLED");
        return mApi.searchTopics(query, count)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<SearchTopicWrapper, SearchTopicWrapper>(){
                    @Override
                    public SearchTopicWrapper call(SearchTopicWrapper searchTopicWrapper) {
                        // The list is copied without its null entries and put back into the same
                        // wrapper. For example, [T1, null, T2] becomes [T1, T2].
                        List<Topic> topics = searchTopicWrapper.getData().getData();
                        List<Topic> nonNullTopics = new ArrayList<Topic>(topics.size());

                        for (int i = 0; i < topics.size(); i++) {
                            Topic topic = topics.get(i);
                            if (topic != null) {
                                nonNullTopics.add(topic);
                            }
                        }

                        searchTopicWrapper.getData().setData(nonNullTopics);
                        return searchTopicWrapper;
                    }
                })
                .doOnError(new ErrorAction1Handler("search_topics"));
    }

    public Observable<PgList<QuestionFeedElt>> searchQuestions(String query){
        // Returns the question feed page from the search wrapper.
        return questionApi.searchQuestions(query)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<SearchQuestionWrapper, PgList<QuestionFeedElt>>() {
                    @Override
                    public PgList<QuestionFeedElt> call(SearchQuestionWrapper searchQuestionWrapper) {
                        return searchQuestionWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("search_questions"));
    }

    public Observable<TopicSearchWrapper> searchQuestionsByTopicId(String topicId, @Nullable String sortBy){
        // A null sortBy is passed through to the endpoint.
        return questionApi.searchQuestionsByTopicId(topicId, sortBy)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("search_questions_by_topic_id"));
    }

    public Observable<UploadMediaWrapper> uploadMedia(final Context context, final Uri gifUri, final Uri mediaUri, final Uri webMediaUri) {

        // defer runs the file lookups, scaling and content resolver queries at subscribe time, on
        // the subscribing thread, not when uploadMedia is called. The io scheduler covers only the
        // HTTP call.
        return Observable.defer(new Func0<Observable<UploadMediaWrapper>>() {
            @Override
            public Observable<UploadMediaWrapper> call() {

                // The order is gifUri, then mediaUri, then webMediaUri. With none of them the
                // result is Observable.empty().
                if (gifUri != null) {
                    return mApi.uploadMedia(gifUri.toString())
                            .flatMap(new ErrorFunc1Handler())
                            .map(new DataParserFunc1Handler())
                            .doOnError(new ErrorAction1Handler("upload_media"));
                } else if(mediaUri != null) {
                    RequestBody gif = null, photo = null, video = null, mediaFile = null;

                    ContentResolver cR = context.getContentResolver();
                    String mime = cR.getType(mediaUri);
                    // When the resolver knows no type, the part is labelled
                    // application/octet-stream.
                    if(mime == null) {
                        mime = "application/octet-stream";
                    }

                    File tempFile = new File(Utilities.getPath(PointBlankApplication.getInstance(), mediaUri));

                    // GIFs and videos use the file at the URI's path. Images are scaled first; if
                    // scaling returns null, no body or part is built and the request goes out with
                    // all three parts null.
                    if(Utilities.isGif(context, mediaUri)) {
                        mediaFile = RequestBody.create(MediaType.parse(mime), tempFile);

                        gif = mediaFile;
                    } else if(Utilities.isImageOrGif(context, mediaUri)) {
                        tempFile = Utilities.scaleImage(PointBlankApplication.getInstance(), mediaUri);

                        if(tempFile != null) {
                            mediaFile = RequestBody.create(MediaType.parse(mime), tempFile);
                        }

                        photo = mediaFile;
                    } else if(Utilities.isVideo(context, mediaUri)) {
                        mediaFile = RequestBody.create(MediaType.parse(mime), tempFile);

                        video = mediaFile;
                    } else {
                        // A file that is not a GIF, image or video fails at once with an
                        // IOException, and no request is sent.
                        return Observable.error(new IOException("Unknown media file format"));
                    }

                    MultipartBody.Part gifItem = null, photoItem = null, videoItem = null;
                    // Only one part is built, and GIF is checked before photo and video.
                    if(gif != null) {
                        gifItem = MultipartBody.Part.createFormData("gif", tempFile.getName(), gif);
                    } else if(photo != null) {
                        photoItem = MultipartBody.Part.createFormData("photo", tempFile.getName(), photo);
                    } else if(video != null) {
                        videoItem = MultipartBody.Part.createFormData("video", tempFile.getName(), video);
                    }

                    Observable<UploadMediaWrapper> mediaObs = mApi.uploadMedia(gifItem, photoItem, videoItem)
                            .flatMap(new ErrorFunc1Handler())
                            .map(new DataParserFunc1Handler())
                            .doOnError(new ErrorAction1Handler("upload_media"));
                    return mediaObs;
                } else if (webMediaUri != null) {
                    // Web media is sent to a separate endpoint that receives the URI as text.
                    return getUploadWebMediaObservable(webMediaUri);
                }

                return Observable.empty();
            }
        });
    }

    @NonNull
    private Observable<UploadMediaWrapper> getUploadWebMediaObservable(Uri webMediaUri) {
        // Passes the URI as a string to the photo endpoint and unwraps the result.
        return mApi.uploadPhoto(webMediaUri.toString())
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("upload_media"));
    }

    public Observable<EmptyClass> ask(@NonNull final String userId, @NonNull final String question, final boolean anon, @Nullable Double latitude, @Nullable Double longitude,
                                      @Nullable final Collection<Topic> topics, @Nullable List<String> gifKeys, @Nullable List<String> photoKeys, @Nullable List<String> videoKeys,
                                      @Nullable final Collection<Topic> suggestedTopics
                                      ) {
        // All analytics fire at call time, even when the length check below rejects the question.
        if((photoKeys != null && photoKeys.size() > 0) || (videoKeys != null && videoKeys.size() > 0)){
            AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "Question asked with media");
        }
        if(topics != null && topics.size() >0){
            AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "Question asked with topics", String.valueOf(topics.size()), (long) 0);
        }
        AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "Question asked");
        FlurryAgent.logEvent("Ask Question");
        AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "User Asked Question");
        AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "USER_ASKED_QUESTION");
        List<String> topicNames = new ArrayList<>();
        if(topics != null) {
            for (Topic topic : topics) {
                topicNames.add(topic.getName());
            }
        }
        // Questions longer than 255 characters fail locally with an APIException and are never
        // sent. For example, 256 characters is rejected and 255 is sent. Only topic names go to
        // the server.
        return question.length() > 255 ? Observable.error(new APIException(PointBlankApplication.getInstance().getString(R.string.your_question_is_too_long))) :
                mApi.ask(userId, question, anon, latitude, longitude, topicNames, gifKeys, photoKeys, videoKeys)
                .flatMap(new ParseErrorCodeFunc1())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("ask"))
                .doOnCompleted(new Action0() {
                    @Override
                    public void call() {
                        // On completion, each chosen topic is logged as SUGGESTED if it was
                        // offered and as USER otherwise. Each offered topic the user left out is
                        // logged as removed. With topics null, no removals are logged.
                        if(topics != null) {
                            for (Topic topic : topics) {
                                if(suggestedTopics != null && suggestedTopics.contains(topic)){
                                    AnalyticsMap.sendTopicAdded(topic, question, "SUGGESTED");
                                } else {
                                    AnalyticsMap.sendTopicAdded(topic, question, "USER");
                                }
                            }
                        }
                        if(suggestedTopics != null) {
                            for (Topic topic : suggestedTopics) {
                                if (topics != null && !topics.contains(topic)) {
                                    AnalyticsMap.sendTopicRemoved(topic, question, "SUGGESTED");
                                }
                            }
                        }
                    }
                });
    }

    public Observable<Question> askAllFollowersPublicQuestion(@NonNull final String question, boolean anon, @Nullable Double latitude, @Nullable Double longitude,
                                                              @Nullable final Collection<Topic> topics, @Nullable List<String> gifKeys, @Nullable List<String> photoKeys, @Nullable List<String> videoKeys,
                                                              @Nullable final Collection<Topic> suggestedTopics, boolean isFirstQuestion
            ) {
        if((photoKeys != null && photoKeys.size() > 0) || (videoKeys != null && videoKeys.size() > 0)){
            AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "Public Question asked with media");
        }
        if(topics != null && topics.size() >0){
            // The topic count is passed as a number here, while ask passes it as text.
            AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "Public Question asked with topics", "topics", topics.size());
        }
        AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "Public Question asked");
        AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "All Followers Asked");
        AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "ALL_FOLLOWERS_ASKED");
        List<String> topicNames = new ArrayList<>();
        if(topics != null) {
            for (Topic topic : topics) {
                topicNames.add(topic.getName());
            }
        }
        // Same 255-character limit as ask, checked before any request.
        return question.length() > 255 ? Observable.error(new APIException(PointBlankApplication.getInstance().getString(R.string.your_question_is_too_long))) :
                questionApi.askPublicQuestion (question, anon, latitude, longitude, topicNames, gifKeys, photoKeys, videoKeys, isFirstQuestion)
                .flatMap(new ParseErrorCodeFunc1())
                .map(new DataParserFunc1Handler())
                .map(new Func1<SingleQuestionWrapper, Question>() {
                    @Override
                    public Question call(SingleQuestionWrapper questionWrapper) {
                        // The sticky refresh is posted here and again in the doOnNext below, so
                        // each success posts it twice.
                        EventBus.getDefault().postSticky(new ActionProfileRefresh());
                        return questionWrapper.getQuestion();
                    }
                })
                .doOnError(new ErrorAction1Handler("ask_all_followers_public_question"))
                .doOnNext(new Action1<Object>() {
                    @Override
                    public void call(Object emptyClass) {
                        EventBus.getDefault().postSticky(new ActionProfileRefresh());
                    }
                })
                .doOnCompleted(new Action0() {
                    // The same added and removed topic logging as ask, run only on completion.
                    @Override
                    public void call() {
                        if(topics != null) {
                            for (Topic topic : topics) {
                                if(suggestedTopics != null && suggestedTopics.contains(topic)){
                                    AnalyticsMap.sendTopicAdded(topic, question, "SUGGESTED");
                                } else {
                                    AnalyticsMap.sendTopicAdded(topic, question, "USER");
                                }
                            }
                        }
                        if(suggestedTopics != null) {
                            for (Topic topic : suggestedTopics) {
                                if (topics != null && !topics.contains(topic)) {
                                    AnalyticsMap.sendTopicRemoved(topic, question, "SUGGESTED");
                                }
                            }
                        }
                    }
                });
    }

    public Observable<PgList<AbsFeedElt>> fetchNearbyQuestions(NearbyQuestionsAdapter.AdapterType type, LatLngBounds bounds){
        Observable<PgList<AbsFeedElt>> observable;
        // Map bounds give four strings from the northeast and southwest corners; for example, a
        // latitude of 37.5 becomes "37.5". Without bounds, the saved LOCATION_LAT and
        // LOCATION_LONG prefs are sent. TYPE_NEARBY_TOP chooses the top endpoint in both cases.
        if(bounds != null) {
            String lat_max = String.valueOf(bounds.northeast.latitude);
            String long_max = String.valueOf(bounds.northeast.longitude);
            String lat_min = String.valueOf(bounds.southwest.latitude);
            String long_min = String.valueOf(bounds.southwest.longitude);
            if(type == NearbyQuestionsAdapter.AdapterType.TYPE_NEARBY_TOP) {
                observable = fetchNearbyQuestionsTop(lat_max, long_max, lat_min, long_min);
            } else {
                observable = questionApi.fetchNearbyQuestions(lat_max, long_max, lat_min, long_min)
                        .flatMap(new ErrorFunc1Handler())
                        .map(new DataParserFunc1Handler())
                        .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                            @Override
                            public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                                return feedWrapper.getData();
                            }
                        })
                        .doOnError(new ErrorAction1Handler("fetch_nearby"));
            }
        } else {
            if(type == NearbyQuestionsAdapter.AdapterType.TYPE_NEARBY_TOP) {
                observable = fetchNearbyQuestionsTop(PrefManager.getInstance().getPrefString("LOCATION_LAT"), PrefManager.getInstance().getPrefString("LOCATION_LONG"));
            } else {
                observable = questionApi.fetchNearbyQuestions(PrefManager.getInstance().getPrefString("LOCATION_LAT"), PrefManager.getInstance().getPrefString("LOCATION_LONG"))
                        .flatMap(new ErrorFunc1Handler())
                        .map(new DataParserFunc1Handler())
                        .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                            @Override
                            public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                                return feedWrapper.getData();
                            }
                        })
                        .doOnError(new ErrorAction1Handler("fetch_nearby"));
            }
        }
        return observable;
    }

    public Observable<PgList<AbsFeedElt>> fetchNearbyQuestionsTop(String lat_max, String long_max, String lat_min, String long_min){
        // Bounding-box form, used when fetchNearbyQuestions has map bounds.
        return questionApi.fetchNearbyQuestionsTop(lat_max, long_max, lat_min, long_min)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                    @Override
                    public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                        return feedWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("fetch_nearby_top"));
    }

    public Observable<PgList<AbsFeedElt>> fetchNearbyQuestionsTop(String lat, String lon){
        // Single-point form, used with the saved location prefs.
        return questionApi.fetchNearbyQuestionsTop(lat, lon)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .map(new Func1<FeedWrapper, PgList<AbsFeedElt>>() {
                    @Override
                    public PgList<AbsFeedElt> call(FeedWrapper feedWrapper) {
                        return feedWrapper.getData();
                    }
                })
                .doOnError(new ErrorAction1Handler("fetch_nearby_top"));
    }

    public void sendAnalytics(JSONObject obj){
        System.currentTimeMillis();
        try {
            // The event is encrypted and sent as an octet-stream, and the request is subscribed
            // here. If sending fails, the encrypted bytes are handed to AnalyticsService for
            // caching. If encryption throws, only a warning is logged and nothing is cached.
            final byte[] encBytes = encryptAnalytics(obj.toString());

            final RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), encBytes);
            Observable<EmptyClass> observable = sendAnalytics(requestBody);

            observable.subscribe(new Subscriber<EmptyClass>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    AnalyticsService.getInstance().cacheEvent(encBytes);
                }

                @Override
                public void onNext(EmptyClass emptyClass) {
                }
            });
        } catch (Exception e) {
            Timber.w("Failed to cache analytics");
        }
    }

    public void sendEventV2(Event event) {
        // Each event goes both to AnalyticsService2 and, as a category and action hit, to the app
        // Tracker.
        analyticsService.send(event);

        Tracker tracker = PointBlankApplication.getInstance().getTracker(
                PointBlankApplication.TrackerName.APP_TRACKER);

        HitBuilders.EventBuilder eventBuilder =
                new HitBuilders.EventBuilder()
                        .setCategory(event.getCategory())
                        .setAction(event.getEventName());

        tracker.send(eventBuilder.build());
    }

    public void sendBatchedEventV2(Event event) {
        // Unlike sendEventV2, this sends no Tracker hit.
        analyticsService.sendBatched(event);
    }

    public Observable<EmptyClass> sendAnalytics(final RequestBody requestBody){
        // Returns the endpoint call without error handlers.
        return mApi.sendAnalytics(requestBody);
    }

    /**
     * Output layout is IV (16 bytes), then the ciphertext, then an HMAC-SHA256 (32 bytes) over the
     * ciphertext alone. For example, a 20-byte UTF-8 input pads to 32 bytes and yields 16 + 32 +
     * 32 = 80 bytes. A reader splits off 16 bytes at the front and 32 at the back.
     */
    public static byte[] encryptAnalytics(String in) throws Exception {
        byte[] data = in.getBytes("UTF-8");

        // AES accepts only 16, 24 or 32-byte keys. A key of another length makes cipher.init
        // throw, and sendAnalytics catches that.
        byte[] AESkey = "YOUR_AES_KEY_16B".getBytes("UTF-8");
        byte[] SHAkey = "YOUR_HMAC_KEY_PLACEHOLDER".getBytes("UTF-8");

        //creates a random IV
        byte[] IV = new byte[16];
        // A fresh IV for each call makes identical events encrypt differently. The IV travels in
        // the clear at the front of the output.
        rand.nextBytes(IV);

        byte[] encryptedData = encryptAES(AESkey, data, IV);
        // The MAC is computed over the ciphertext only, after encryption, so the IV bytes are not
        // covered by it.
        byte[] hmac = encodeHMAC(SHAkey, encryptedData);

        byte[] both = new byte[IV.length + encryptedData.length+ hmac.length];
        System.arraycopy(IV, 0, both, 0, IV.length);
        System.arraycopy(encryptedData, 0, both, IV.length, encryptedData.length);
        System.arraycopy(hmac, 0, both, IV.length + encryptedData.length, hmac.length);

        return both;
    }

    /**
     * With CBC and PKCS5 padding the output grows to the next whole 16-byte block, and a full
     * extra block is added when the input is already aligned. For example, 16 bytes in gives 32
     * bytes out.
     */
    private static byte[] encryptAES(byte[] raw, byte[] clear, byte[] IV) throws Exception {
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(IV));
        return cipher.doFinal(clear);
    }

    /**
     * Returns a 32-byte HmacSHA256 digest of the data under the given key.
     */
    private static byte[] encodeHMAC(byte[] key, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException {
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(key, "HmacSHA256");
        sha256_HMAC.init(secret_key);
        byte[] hash = sha256_HMAC.doFinal(data);
        return hash;
    }

    public Observable<EmptyClass> clearAllQuestions(String questionID){
        // Returns the endpoint result with only error logging added.
        return questionApi.clearAllQuestions(questionID)
                .doOnError(new ErrorAction1Handler("clear all questions"));
    }

    public Observable<JsonElement> linkFacebook(String accessToken){
        Observable<JsonElement> observable;
        // Once FACEBOOK_SERVER_ASSOCIATED is true, no request is made and Observable.never() is
        // returned. The flag is set only after a successful response.
        if(!PrefManager.getInstance().getPrefBoolean("FACEBOOK_SERVER_ASSOCIATED", false)){
            // The request body is {"facebook_token": accessToken}.
            JsonObject obj = new JsonObject();
            obj.addProperty("facebook_token", accessToken);
            observable = profileApi.linkFacebook(obj)
                    .doOnError(new ErrorAction1Handler("link facebook"))
                    .doOnNext(new Action1<JsonElement>() {
                        @Override
                        public void call(JsonElement jsonElement) {
                            PrefManager.getInstance().setPref("FACEBOOK_SERVER_ASSOCIATED", true);
                        }
                    });
        } else {
            observable = Observable.never();
        }
        return observable;
    }

    public Observable<EmptyClass> sendFeedback(String feedback){
        // Device details are added as a JSON string after a space, inside the single feedback
        // field. For example, "Great" is sent as Great followed by the JSON text. If the package
        // lookup fails, android_version is left out.
        JsonObject feedbackExtraData = new JsonObject();
        feedbackExtraData.addProperty("user_id", PrefManager.getInstance().getMyUserID());
        feedbackExtraData.addProperty("device_id", Utilities.getDeviceID());
        try {
            feedbackExtraData.addProperty("android_version", String.valueOf(PointBlankApplication.getInstance().getPackageManager().getPackageInfo(PointBlankApplication.getInstance().getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        feedbackExtraData.addProperty("language", Utilities.getLanguageCode());
        feedbackExtraData.addProperty("model", Build.MODEL);
        feedbackExtraData.addProperty("os", Build.VERSION.RELEASE);
        JsonObject obj = new JsonObject();
        obj.addProperty("feedback", feedback+" "+feedbackExtraData.toString());
        return mApi.sendFeedback(obj)
                .flatMap(new ErrorFunc1Handler())
                .map(new DataParserFunc1Handler())
                .doOnError(new ErrorAction1Handler("send feedback"));
    }

    public Observable<MediaPgList<MediaV2>> getSuggestedMediaItems(SuggestedMediaRequest request) {
        // Uses ErrorCodeFunc1 and no DataParserFunc1Handler, so ErrorCodeFunc1 produces the
        // MediaPgList that callers receive.
        return mApi.getSuggestedMedia(request.query, request.scrollId, request.limit)
                .flatMap(new ErrorCodeFunc1())
                .doOnError(new ErrorAction1Handler("recommendations"));
    }
}
