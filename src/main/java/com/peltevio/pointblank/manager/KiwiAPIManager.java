/*
 * Wraps the app's REST backend behind fire-and-forget methods whose outcomes come back as
 * `UpdateEvent`s through the inherited `publish`. The constructor builds one Retrofit client over
 * a derived OkHttp client, and every public call uses that shared `apiClient`. Each method builds
 * a Gson request body, subscribes on the IO scheduler, and, where it reports to the UI, observes
 * on the Android main thread. The success paths also write results into `PrefManager` and send
 * analytics. Logout always ends in `logoutLocalData`, which wipes cookies, preferences,
 * notifications and cached data.
 */
package com.peltevio.pointblank.manager;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.peltevio.pointblank.BuildConfig;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.communication.KiwiPersistentCookieJar;
import com.peltevio.pointblank.enums.CountryCode;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.model.Contact;
import com.peltevio.pointblank.model.JSONBackedArray;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.model.user.User;
import com.peltevio.pointblank.network.KiwiRetrofitLogger;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.GCMHelper;
import com.peltevio.pointblank.util.Utilities;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

public class KiwiAPIManager extends AbstractManager {
    // URLs
    public static final String KIWI_API_URL = "https://api.service.example";
    public static final String PB_API_URL = "http://api.legacy.example:80";
    public static final String DX_API_URL = "http://api.dev1.legacy.example";
    public static final String GRANT_API_URL = "http://api.dev2.legacy.example";
    public static final String STAGING_API_URL = "http://api.staging.legacy.example";
    public static final String REDESIGN_API_URL = "http://api.backend.legacy.example/staging/may-31";
    public static final String BIRD_API_URL = "https://api2.service.example";

    /**
     * 5 * 60 * 1000 = 300000 milliseconds, which is five minutes.
     */
    public static final long DEFAULT_REFRESH_INTERVAL = 5 * 60 * 1000;

    public static final String FOLLOWERS_ASK_KEY ="followers";
    public static final String ME = "me";

    /**
     * Read once when the class loads and again in `reset`, so the `pointblank.api.url` system
     * property can redirect requests. The constructor copies the value into Retrofit, so changing
     * it later does not affect a manager that already exists.
     */
    public static String API_URL = System.getProperty("pointblank.api.url", KIWI_API_URL);

    public enum RequestType {
        PUT, GET, POST, DELETE
    }

    /**
     * Singleton.
     */
    public static KiwiAPIManager getInstance() {
        // Returns whatever instance the application's component supplies; this class keeps no
        // static instance of its own.
        return PointBlankApplication.getInstance().getAppComponent().getKiwiApiManager();
    }

    /**
     * Only re-reads the URL property; a manager built before this call keeps its old base URL.
     */
    public static void reset() {
        API_URL = System.getProperty("pointblank.api.url", KIWI_API_URL);
    }

    private final KiwiOldApi apiClient;
    private final KiwiRetrofitLogger retrofitLog;
    private final KiwiPersistentCookieJar cookieJar;

    /**
     * Constructor.
     */
    public KiwiAPIManager(KiwiRetrofitLogger kiwiRetrofitLogger, OkHttpClient client, KiwiPersistentCookieJar cookieJar) {
        this.retrofitLog = kiwiRetrofitLogger;
        this.cookieJar = cookieJar;
        // A plain default `Gson` is shared by the request converter; all JSON shaping is done by
        // hand in each method.
        final Gson gson = new GsonBuilder()
                .create();

        final HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(kiwiRetrofitLogger);
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        // `newBuilder` derives a separate client from the injected one, so the passed `client`
        // keeps its own settings. The three-minute read and write timeouts apply to every call,
        // including multipart image uploads.
        OkHttpClient newClient = client
                .newBuilder()
                .addInterceptor(interceptor)
                .writeTimeout(3, TimeUnit.MINUTES)
                .readTimeout(3, TimeUnit.MINUTES)
                .build();

        // Initialize API client interface.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(API_URL)
                .client(newClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
        apiClient = retrofit.create(KiwiOldApi.class);
    }

    public void setLogEnabled(boolean enabled) {
        retrofitLog.setEnabled(enabled);
    }

    public KiwiOldApi getApiClient() {
        return apiClient;
    }

    /**
     * Registers the push registration id with the server, sending it both as a call argument and
     * in a `{"rid": ...}` body.
     */
    public void attachGCM(final String rid, final GCMHelper.GCMHelperCallback callback) {
        JsonObject dict = new JsonObject();
        dict.addProperty("rid", rid);

        apiClient.attachGCM(rid, dict)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // `callback` is optional; both paths check for null before calling it, and
                        // the failure event is published either way.
                        if (callback != null) {
                            callback.onFailure();
                        }
                        publish(UpdateEvent.ATTACH_GCM_FAILURE, e);
                    }

                    @Override
                    public void onNext(JsonElement jsonElement) {
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        // The id is stored locally only after the server has accepted it.
                        GCMHelper.storeRegistrationId(rid);
                        // Gson's element is re-parsed into an `org.json` object for subscribers. A
                        // parse failure is only logged, so `onSuccess` has already fired but no
                        // success event follows.
                        try {
                            publish(UpdateEvent.ATTACH_GCM_SUCCESS, new JSONObject(jsonElement.toString()));
                        } catch (JSONException e) {
                            Timber.e(e);
                        }
                    }
                });
    }

    /**
     * Uploads the contact list, flagging the selected contacts to be invited.
     */
    public void inviteContacts(List<Contact> contacts, Set<Contact> selectedFriends) {
        JsonObject jsonObject = new JsonObject();
        JsonArray numbers = new JsonArray();

        // The event's numeric value is the count of selected contacts, not of all uploaded
        // contacts.
        AnalyticsManager.sendGAEvent("Social", "Inviting Contacts", "num?", (long) selectedFriends.size());
        // Every contact is sent and `send` marks which ones to invite. For example, contacts A and
        // B with only A selected produce `[{"full_name":A,...,"send":true},{...,"send":false}]`.
        // Membership uses the set's equality for `Contact`.
        for (Contact contact : contacts) {
            JsonObject object = new JsonObject();
            object.addProperty("full_name", contact.getName());
            object.addProperty("number", contact.getNumber());
            object.addProperty("send", selectedFriends.contains(contact));
            numbers.add(object);
        }

        // The array is sent as a JSON string inside the `phone_numbers` property, not as a nested
        // array.
        jsonObject.addProperty("phone_numbers", numbers.toString());
        apiClient.inviteContacts(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        publish(UpdateEvent.PHONE_INVITE_FAILED, null);
                    }

                    @Override
                    public void onNext(JsonElement jsonElement) {
                        publish(UpdateEvent.PHONE_INVITE_SUCCESS, null);
                    }
                });
    }

    /**
     * Uploads a set of JSON values for a logged in Facebook user.
     */
    public void sendFacebookJson(JSONObject jsonObject) {
        JsonObject object = new JsonObject();
        // A null argument sends nothing and leaves the retry preferences untouched. The stored
        // token falls back to the literal string "null" when the preference is absent.
        if (jsonObject != null) {
            object.addProperty("facebook_token", PrefManager.getInstance().getPrefString("FACEBOOK_TOKEN", "null"));
            object.addProperty("facebook_data", jsonObject.toString());
            apiClient.sendFacebookJson(object)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new Subscriber<JsonElement>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            AnalyticsManager.getInstance().sendEvent(AnalyticsManager.Category.NEW_FACEBOOK, "API: send fb data failed");

                            // Each failure increments the counter. While fewer than three failures
                            // are recorded, the last-send timestamp is reset to 0: stored counts
                            // 0, 1 and 2 reset it, and from 3 onward only the counter grows.
                            int numFailed = PrefManager.getInstance().getPrefInt("FACEBOOK_DATA_LAST_SEND_FAIL_RETRIES", 0);
                            if (numFailed < 3) {
                                PrefManager.getInstance().setPref("FACEBOOK_DATA_LAST_SEND", (long) 0);
                            }
                            PrefManager.getInstance().setPref("FACEBOOK_DATA_LAST_SEND_FAIL_RETRIES", ++numFailed);
                        }

                        @Override
                        public void onNext(JsonElement jsonElement) {
                        }
                    });
        }
    }

    public void setPhoneNumber(final String pn, CountryCode countryCode) {
        JsonObject jsonObject = new JsonObject();
        // The number goes in the call arguments and the country travels in the body. Success
        // publishes both in a `Bundle` for the verification step.
        jsonObject.addProperty("country_code", countryCode.getCountry());

        apiClient.setPhoneNumber(pn, jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        publish(UpdateEvent.PHONE_NUMBER_SET_FAILED, null);
                    }

                    @Override
                    public void onNext(JsonElement jsonElement) {
                        Bundle bundle = new Bundle();
                        bundle.putString("pn", pn);
                        // The key for the country is the enum's canonical class name, so readers
                        // of `PHONE_NUMBER_SET` must use the same key.
                        bundle.putSerializable(CountryCode.class.getCanonicalName(), countryCode);
                        publish(UpdateEvent.PHONE_NUMBER_SET, bundle);
                    }
                });
    }

    /**
     * Verifies a phone number, should follow a successful set.
     */
    public void verifyPhone(final String phoneNumber, final String countryCode, String verificationCode) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone_number", phoneNumber);
        jsonObject.addProperty("country_code", countryCode);
        jsonObject.addProperty("verification_code", verificationCode);
        apiClient.verifyPhone(jsonObject)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        publish(UpdateEvent.VERIFY_FAILED, null);
                    }

                    @Override
                    public void onNext(JsonElement jsonElement) {
                        // The phone number and country code are persisted only after the server
                        // accepts the code; a failure publishes `VERIFY_FAILED` and stores
                        // nothing.
                        PrefManager.getInstance().setPref("PHONE_NUMBER", phoneNumber);
                        PrefManager.getInstance().setPref("COUNTRY_CODE", countryCode);
                        publish(UpdateEvent.VERIFY_SUCCESS, null);
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Phone Number Verified");
                    }
                });
    }

    /**
     * Resend the verification number, should be called if the message failed to send.
     */
    public void resendVerify(String pnString, String ccString) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("phone_number", pnString);
        jsonObject.addProperty("country_code", ccString);
        // The result is not reported through `publish`; `DefaultSubscriber` receives both the
        // response and any error.
        apiClient.resendVerify(jsonObject)
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber());
    }

    /**
     * Sends VDT data to the server.
     */
    public void sendVDT(String metadata, String info) {
        // The call only happens when the experiment flag is on. The device-based tag is sent under
        // `facebook_token`, `info` is sent as `metadata`, and the `metadata` parameter is not
        // used.
        if (ExperimentManager.getInstance().vdtEnabled()) {
            String tag = "android_" + Utilities.getDeviceID();
            Timber.d(tag + ":" + info);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("facebook_token", tag);
            jsonObject.addProperty("metadata", info);
            apiClient.sendVDT(jsonObject)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new DefaultSubscriber());
        }
    }

    public void block(final IQuestion question) {
        // A null question is logged as an error and no request is made.
        if (question == null) {
            Timber.e(new Throwable("Question is NULL"));
        } else {
            final IQuestion.Type questionType = question.getQuestionType();
            final String questionId = question.getQuestionID();
            final String qtext = question.getQuestion();
            final boolean isAnon = question.isAnonymous();
            // Nearby questions use their own endpoint and publish `NEARBY_QUESTION_REPORTED`
            // straight away, before the server answers. Both branches publish
            // `REPORT_QUESTION_SUCCESS` with the id on a response, and both ignore errors.
            if (questionType == IQuestion.Type.NEARBY) {
                AnalyticsManager.sendGAEvent("Event", "Report Nearby question", "AnswersAdapter - anon?", isAnon ? 0L : 1L);
                publish(UpdateEvent.NEARBY_QUESTION_REPORTED, qtext);
                apiClient.blockNearbyQuestion(questionId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<JsonElement>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(JsonElement jsonElement) {
                                publish(UpdateEvent.REPORT_QUESTION_SUCCESS, questionId);
                            }
                        });
            } else {
                AnalyticsManager.sendGAEvent("Event", "Report question", "AnswersAdapter - anon?", isAnon ? 0L : 1L);
                apiClient.block("me", questionId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<JsonElement>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(JsonElement jsonElement) {
                                publish(UpdateEvent.REPORT_QUESTION_SUCCESS, questionId);
                            }
                        });
            }
        }
    }

    /**
     * Returns null for a null URI. If scaling fails, it falls back to the file at the URI's
     * resolved path, so the upload may use the unscaled image.
     */
    private File createImageFile(Uri imageUri) {
        File image = null;
        if (imageUri != null) {
            image = Utilities.scaleImage(PointBlankApplication.getInstance(), imageUri);
            if (image == null) {
                Timber.e(new Throwable("Could not create scaled image"));
                image = new File(Utilities.getPath(PointBlankApplication.getInstance(), imageUri));
            }
        }
        return image;
    }

    private RequestBody requestBodyFromImageFile(@Nullable File image) {
        // Both images are labelled `image/jpeg` whatever their source format; a null file gives a
        // null body.
        return image != null ? RequestBody.create(MediaType.parse("image/jpeg"), image) : null;
    }

    /**
     * Update the user account (including username, full name, and profile pic)
     */
    public void updateProfile(final String username, final String fullName, final String profileDescription, final Uri selectedImageUri, final Uri selectedCoverImageUri, final int coverImageOffset) {
        File imageFile = createImageFile(selectedImageUri);
        File coverImageFile = createImageFile(selectedCoverImageUri);

        RequestBody profileBody = requestBodyFromImageFile(imageFile);
        RequestBody coverBody = requestBodyFromImageFile(coverImageFile);

        // The outer null check means the inner `getName` guard always sees a non-null file.
        MultipartBody.Part filePart = imageFile != null
                ? MultipartBody.Part.createFormData("photo", imageFile != null ? imageFile.getName() : null, profileBody)
                : null;
        MultipartBody.Part coverFilePart = coverImageFile != null
                ? MultipartBody.Part.createFormData("cover_photo", coverImageFile != null ? coverImageFile.getName() : null, coverBody)
                : null;

        RequestBody usernameBody = username != null
                ? RequestBody.create(MediaType.parse("text/plain"), username)
                : null;
        RequestBody fullNameBody = fullName != null
                ? RequestBody.create(MediaType.parse("text/plain"), fullName)
                : null;
        RequestBody profileDescriptionBody = profileDescription != null
                ? RequestBody.create(MediaType.parse("text/plain"), profileDescription)
                : null;
        // -1 means no cover offset; any other value, including 0, is sent as decimal text, for
        // example 120 becomes "120".
        RequestBody coverOffsetBody = coverImageOffset != -1
                ? RequestBody.create(MediaType.parse("text/plain"), String.valueOf(coverImageOffset))
                : null;

        apiClient.updateProfile(filePart, coverFilePart, coverOffsetBody, usernameBody, fullNameBody, profileDescriptionBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        publish(UpdateEvent.UPDATE_PROFILE_FAILED, null);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                        // The locally cached username is changed only when a new one was supplied
                        // and the server accepted it.
                        if (username != null) {
                            PrefManager.getInstance().setPref("USERNAME", username);
                        }

                        if (selectedImageUri == null) {
                            AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "Profile updated without Photo");
                        } else {
                            AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "Profile updated with new Photo");
                        }
                        publish(UpdateEvent.UPDATE_PROFILE_SUCCEEDED, jsonObject);
                        // Temporary files are removed only on success; after a failure any scaled
                        // images are left in place.
                        Utilities.deleteTempFiles(PointBlankApplication.getInstance());
                    }
                });
    }

    public void fetchMyProfile() {
        apiClient.getProfile("me")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        publish(UpdateEvent.FETCH_PROFILE_FAILED, null);
                    }

                    @Override
                    public void onNext(JsonElement jsonElement) {
                        // The whole profile is rebuilt from the response; a parse error is routed
                        // into `onError`, so subscribers see `FETCH_PROFILE_FAILED` rather than
                        // nothing.
                        try {
                            User user = new User(new JSONObject(jsonElement.toString()));
                            if (BuildConfig.CRASHLYTICS_ENABLED) {
                                Crashlytics.setUserName(user.getProfile().getUsername());
                            }
                            PrefManager.getInstance().setPref("LAST_USER_FETCH", System.currentTimeMillis());
                            PrefManager.getInstance().setPref("USERNAME", user.getProfile().getUsername());
                            // The following count is stored as a string, so readers of
                            // `MY_FOLLOWING_COUNT` must parse it.
                            PrefManager.getInstance().setPref("MY_FOLLOWING_COUNT", String.valueOf(user.getProfile().getFollowingCount()));
                            AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FETCH_PROFILE_SUCCESSFUL", OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
                            publish(UpdateEvent.FETCH_PROFILE_SUCCEEDED, user);
                        } catch (JSONException e) {
                            onError(e);
                        }
                    }
                });
    }

    /**
     * Looks up friends by social-login token; the list overload below uses the same endpoint with
     * phone numbers instead.
     */
    public void findFriends(String token) {
        JsonObject object = new JsonObject();
        object.addProperty("facebook_token", token);
        apiClient.findFriends(object)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        publish(UpdateEvent.FIND_FRIENDS_FAILED, null);
                    }

                    @Override
                    public void onNext(JsonElement jsonElement) {
						JsonObject object = jsonElement.getAsJsonObject();
						JsonArray friends;
						// A missing `facebook_friends` key becomes an empty array, so the call
						// still succeeds with zero profiles.
						if (object.has("facebook_friends")) {
							friends = object.get("facebook_friends").getAsJsonArray();
						} else {
							friends = new JsonArray();
						}
						// The fetch time is saved before parsing, so a `JSONException` still
						// records a fetch. In that case nothing is published and no failure event
						// fires.
						PrefManager.getInstance().setPref("LAST_FACEBOOK_FRIENDS_FETCH", System.currentTimeMillis());
						try {
							JSONBackedArray<Profile> profiles = new JSONBackedArray<>(new JSONArray(friends.toString()), Profile.class);
							PrefManager.getInstance().setPref("FACEBOOK_FRIENDS_ON_KIWI", profiles.length());
							publish(UpdateEvent.FIND_FRIENDS_SUCCEEDED, profiles);
						} catch (JSONException e) {
							Timber.e(e);
						}
                    }
                });
    }

    public void findFriends(final List<String> contacts) {
        JsonObject object = new JsonObject();
        JsonArray array = new JsonArray();
        for (String contactJson : contacts) {
            JsonElement element = new JsonPrimitive(contactJson);
            array.add(element);
        }
        // Unlike `inviteContacts`, the numbers are added as a real JSON array of strings.
        object.add("phone_numbers", array);
        apiClient.findFriends(object)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        publish(UpdateEvent.FIND_FRIENDS_PHONE_FAILED, null);
                    }

                    @Override
                    public void onNext(JsonElement jsonElement) {
                        JsonObject object = jsonElement.getAsJsonObject();
                        JsonArray friends;
                        // The phone variant reads `phone_number_friends` and, unlike the token
                        // variant, stores no fetch time or count.
                        if (object.has("phone_number_friends")) {
                            friends = object.get("phone_number_friends").getAsJsonArray();
                        } else {
                            friends = new JsonArray();
                        }
                        try {
                            JSONBackedArray<Profile> profiles = new JSONBackedArray<>(new JSONArray(friends.toString()), Profile.class);
                            publish(UpdateEvent.FIND_FRIENDS_PHONE_SUCCEEDED, profiles);
                        } catch (JSONException e) {
                            Timber.e(e);
                        }
                    }
                });
    }

    public void followAll(final List<String> contacts) {
        JsonObject object = new JsonObject();
        JsonArray array = new JsonArray();
        for (String contactJson : contacts) {
            JsonElement element = new JsonPrimitive(contactJson);
            array.add(element);
        }
        object.add("phone_numbers", array);
        apiClient.followAll(object)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the whole submitted list is saved under
                        // `FAILED_CONTACTS_FOLLOW`.
                        PrefManager.getInstance().setPref("FAILED_CONTACTS_FOLLOW", contacts);
                    }

                    @Override
                    public void onNext(JsonElement jsonElement) {
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "Follow All Contacts");
                    }
                });
    }

    /**
     * Local data is cleared once the server confirms. On error the error is logged and local data
     * is cleared as well.
     */
    public void logout() {
        JsonObject object = new JsonObject();
        object.addProperty("device_id", Utilities.getDeviceID());
        AnalyticsManager.sendGAEvent("Event", "Logout");
        // Both a server response and an error end in `logoutLocalData`, so the device is logged
        // out locally even when the request fails. A stream that completes without emitting an
        // item clears nothing.
        apiClient.logout(object)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.e(e);
                        logoutLocalData();
                    }

                    @Override
                    public void onNext(JsonElement jsonElement) {
                        logoutLocalData();
                    }
                });
    }

    public void logoutLocalData() {
        // Cookies are cleared first so later requests no longer carry the old session.
        cookieJar.clear();
        // Clean up user data.
        PrefManager.getInstance().clearPrefs();
        // These flags are written after `clearPrefs`, so they survive the wipe and the next launch
        // is not treated as a fresh install.
        PointBlankApplication.getInstance().setIsFreshInstall(false);
        PrefManager.getInstance().setPref("SPLASH_SCREEN_FIRST_TIME", false);
        PrefManager.getInstance().setPref("APP_LOGGED_OUT", true);

        // Cancel all notifications.
        NotificationManager mNotificationManager = (NotificationManager) PointBlankApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();

        // Subscribers are told about the logout before the reactive service's cache is cleared.
        publish(UpdateEvent.LOGOUT_SUCCEEDED, null);
        ReactiveAPIService.getInstance().clearCachedData();
    }
}
