/*
 * Creates accounts and logs users in against the onboarding endpoints, then saves the results to
 * preferences and analytics and reports the outcome via publish with UpdateEvent values. Each
 * public call posts to the private OnboardingAPI client, which runs on the io scheduler and
 * delivers results on the Android main thread. After a Facebook account creation, or after any
 * login, a second request fetches the "me" profile through KiwiAPIManager's client. That step
 * stores the username, following count and fetch time, then publishes an OnboardingActivity launch
 * Intent with FETCH_PROFILE_SUCCEEDED. Phone and email creation stop after storing the returned
 * username and user ID, so callers learn results only from the published events.
 */
package com.peltevio.pointblank.manager;

import android.content.Context;
import android.content.Intent;

import com.peltevio.pointblank.BuildConfig;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.activity.onboarding.OnboardingActivity;
import com.peltevio.pointblank.enums.CountryCode;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.model.user.User;
import com.peltevio.pointblank.network.KiwiRetrofitLogger;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.crashlytics.android.Crashlytics;
import com.google.gson.annotations.SerializedName;

import timber.log.Timber;

public class OnboardingManager extends AbstractManager {

	private static final String ALPHA_NUMERIC_STRING = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	private OnboardingAPI api;

	public static OnboardingManager getInstance() {
		return PointBlankApplication.getInstance().getAppComponent().getOnboardingManager();
	}

	public OnboardingManager(KiwiRetrofitLogger retrofitLogger, OkHttpClient baseClient) {
		// With level NONE this interceptor passes requests through without logging them.
		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(retrofitLogger);
		interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);


		// newBuilder keeps the base client's connection pool and settings. The added interceptor
		// and three-minute read and write timeouts apply only to this copy.
		OkHttpClient client = baseClient.newBuilder()
				.addInterceptor(interceptor)
				.writeTimeout(3L, TimeUnit.MINUTES)
				.readTimeout(3L, TimeUnit.MINUTES)
				.build();

		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl(KiwiAPIManager.API_URL)
				.client(client)
				.addConverterFactory(GsonConverterFactory.create(ReactiveAPIService.getInstance().getGson()))
				.addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
				.build();
		this.api = retrofit.create(OnboardingAPI.class);
	}

	/**
	 * Sends the Facebook token to /api/create and, if that succeeds, chains the profile fetch. If
	 * creation fails, it publishes CREATE_ACCOUNT_FAILED and the profile is never requested.
	 */
	public void createAccountWithFacebookAndFetchProfile(Context context, String token) {
		JsonObject o = new JsonObject();
		o.addProperty("facebook_token", token);
		api.createProfile(o).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Subscriber<JsonElement>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// Two internal events follow each failure: the first includes the error in
						// its data map and the second does not.
						AnalyticsManager.sendInternalEvent(
								AnalyticsManager.Category.ONBOARDING,
								"FB_ACCOUNT_CREATION_UNSUCCESSFUL",
								OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), e));

						AnalyticsManager.sendInternalEvent(
								AnalyticsManager.Category.ONBOARDING,
								"FB_INTERNAL_FAILURE",
								OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));

						publish(UpdateEvent.CREATE_ACCOUNT_FAILED, null);
					}

					@Override
					public void onNext(JsonElement element) {
						final JsonObject o = element.getAsJsonObject();
						// If the reply has no user_id, the string "-1" is stored as this device's
						// user ID.
						String userId = "-1";
						if (o.has("user_id") ){
							userId = o.get("user_id").getAsString();
						}

						// A missing "created" key counts as an existing user; for example,
						// {"user_id":"42"} gives isNewUser false and records a Facebook login
						// rather than an account creation.
						final boolean isNewUser = o.has("created") && o.get("created").getAsBoolean() ;

						// This flag and the user ID are saved before the profile request, so they
						// stay set even if that request then fails.
						PrefManager.getInstance().setPref(
								"FACEBOOK_SERVER_ASSOCIATED", true);
						PrefManager.getInstance().setMyUserID(userId);

						final OnboardingAnalytics.OnboardingFlow mFlow = PointBlankApplication.getInstance().getOnboardingFlow();
						if (isNewUser) {
							AnalyticsMap.sendFacebookAccountCreationSuccessful(mFlow);
						} else {
							AnalyticsMap.sendFacebookLoginSuccessful(mFlow);
						}

						// Starting this request inside onNext means the profile is fetched only
						// after the server has accepted the token.
						KiwiAPIManager.getInstance().getApiClient().getProfile("me").subscribeOn(Schedulers.io()).subscribe(new Subscriber<JsonElement>() {
							@Override
							public void onCompleted() {

							}

							@Override
							public void onError(Throwable e) {
								Timber.e(e);

								publish(UpdateEvent.FETCH_PROFILE_FAILED, null);
							}

							@Override
							public void onNext(JsonElement element) {
								try {
									// The reply is turned into a string and parsed again with
									// org.json, because User takes a JSONObject; a parse failure
									// goes to the catch below.
									User user = new User(new JSONObject(element.toString()));

									if (BuildConfig.CRASHLYTICS_ENABLED) {
										Crashlytics.setUserName(user.getProfile().getUsername());
									}

									//Update our shared preferences
									PrefManager.getInstance().setPref("LAST_USER_FETCH",
											System.currentTimeMillis());
									PrefManager.getInstance().setPref("USERNAME",
											user.getProfile().getUsername());

									PrefManager.getInstance().setPref("MY_FOLLOWING_COUNT",
											String.valueOf(user.getProfile().getFollowingCount()));

									AnalyticsManager.sendInternalEvent(
											AnalyticsManager.Category.ONBOARDING,
											"FETCH_PROFILE_SUCCESSFUL",
											OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));

									// Returning users get the first-launch time and both
									// onboarding "seen" flags written here, before the Intent is
									// built.
									if (!isNewUser) {
										PrefManager.getInstance().setPref("FIRST_APP_LAUNCH_TIME", 1L);
										PrefManager.getInstance().setPref("HAS_SEEN_TOPICS_ONBOARDING", true);
										PrefManager.getInstance().setPref("HAS_SEEN_ASK_ONBOARDING", true);
									}

									// The second argument is !isNewUser, so it is true for a
									// returning user and false for a newly created one.
									final Intent intent = OnboardingActivity.getLaunchActivity(
											context,
											!isNewUser,
											user);

									publish(UpdateEvent.FETCH_PROFILE_SUCCEEDED, intent);
								} catch (JSONException e1) {
									// Calling this subscriber's own onError logs the parse error
									// and publishes FETCH_PROFILE_FAILED, the same as a network
									// failure.
									onError(e1);
								}
							}
						});

					}
				});
	}

	/**
	 * Creates an account from a phone number, password and country. On success it stores the
	 * returned identity and the phone details, and no profile fetch follows.
	 */
	public void createAccountPhoneNumber(final String phoneNumber, final String password,
	                               final CountryCode countryCode) {
		JsonObject o = new JsonObject();
		o.addProperty("phone_number", phoneNumber);
		o.addProperty("password", password);
		o.addProperty("country_code", countryCode.getCountry());

		api.createProfile(o).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<JsonElement>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {

						// This event is sent for any error from the call, whatever its cause.
						AnalyticsManager.sendGAEvent(
								AnalyticsManager.Category.ONBOARDING.getValue(),
								"Phone Create Account Failed: jsonObj Null");

						AnalyticsManager.sendInternalEvent(
								AnalyticsManager.Category.ONBOARDING,
								"PHONE_ACCOUNT_CREATION_UNSUCCESSFUL",
								OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), e));


						publish(UpdateEvent.CREATE_ACCOUNT_FAILED, null);
					}

					@Override
					public void onNext(JsonElement jsonPhoneObj) {
						//Received username

						AnalyticsManager.sendGAEvent(
								AnalyticsManager.Category.ONBOARDING.getValue(),
								"Phone Create Account Succeeded");

						final JsonObject o = jsonPhoneObj.getAsJsonObject();
						// If the reply has no "username", null is what gets stored under USERNAME.
						String username = null;
						if (o.has("username")) {
							username = o.get("username").getAsString();
						}

						String userId = "-1";
						if (o.has("user_id") ){
							userId = o.get("user_id").getAsString();
						}

						PrefManager.getInstance().setPref(
								"USERNAME" ,username);
						PrefManager.getInstance().setMyUserID(userId);

						// The phone number and country string sent in the request are also saved
						// under TEMP_ keys once the server accepts them.
						PrefManager.getInstance().setPref(
								"TEMP_PHONE_NUMBER", phoneNumber);
						PrefManager.getInstance().setPref(
								"TEMP_COUNTRY_CODE", countryCode.getCountry());

						publish(UpdateEvent.CREATE_ACCOUNT_SUCCEEDED, null);
					}
				});

	}

	/**
	 * Email creation follows the phone flow, except that "created" chooses between the
	 * account-creation and login analytics events.
	 */
	public void createAccount(final String email, String password) {
		JsonObject o = new JsonObject();
		o.addProperty("email", email);
		o.addProperty("password", password);

		api.createProfile(o).subscribeOn(Schedulers.io()).
				observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Subscriber<JsonElement>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						AnalyticsManager.sendEvent(
								AnalyticsManager.Category.ONBOARDING,
								"EMAIL_ACCOUNT_CREATION_UNSUCCESSFUL",
								OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow(), e));

						publish(UpdateEvent.CREATE_ACCOUNT_FAILED, null);
					}

					@Override
					public void onNext(JsonElement jsonEmailObj) {
						//Received username

						final JsonObject o = jsonEmailObj.getAsJsonObject();
						// As in the Facebook flow, a missing "created" key is treated as a login
						// of an existing account.
						if (o.has("created") && o.get("created").getAsBoolean()) {
							AnalyticsMap.sendEmailAccountCreationSuccessful(PointBlankApplication.getInstance().getOnboardingFlow());
						} else {
							AnalyticsMap.sendEmailLoginSuccessful(PointBlankApplication.getInstance().getOnboardingFlow());
						}

						String username = null;
						if (o.has("username")) {
							username = o.get("username").getAsString();
						}

						String userId = "-1";
						if (o.has("user_id") ){
							userId = o.get("user_id").getAsString();
						}

						PrefManager.getInstance().setPref(
								"USERNAME" , username);
						PrefManager.getInstance().setMyUserID(userId);

						publish(UpdateEvent.CREATE_ACCOUNT_SUCCEEDED, null);
					}
				});
	}

	public void loginAndFetchMyProfile(Context mContext, String username, String password) {
		// The username goes into Login's "login" field and facebook_token stays unset.
		loginAndFetchMyProfile(mContext, new Login(username, password));
	}

	/**
	 * Called after facebook login to authenticate with server
	 */
	public void loginAndFetchMyProfile(Context mContext, String token) {
		// This analytics event is sent before the server has answered. FACEBOOK_SERVER_ASSOCIATED
		// is set only for a non-null token, but the request is sent in both cases.
		AnalyticsManager.sendGAEvent(AnalyticsManager.Category.ONBOARDING.getValue(), "FB Login Successful", "Login");

		if (token != null) {
			PrefManager.getInstance().setPref("FACEBOOK_SERVER_ASSOCIATED", true);
		}
		loginAndFetchMyProfile(mContext, new Login(token));
	}

	/**
	 * Shared login flow for both overloads: it stores the user ID and publishes LOGIN_SUCCEEDED,
	 * then starts the profile fetch and a settings fetch. A failed login publishes only
	 * LOGIN_FAILED.
	 */
	private void loginAndFetchMyProfile(final Context context, Login login) {
		api.login(login).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
				subscribe(new Subscriber<JsonElement>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						publish(UpdateEvent.LOGIN_FAILED, null);
					}

					@Override
					public void onNext(JsonElement element) {
						final JsonObject o = element.getAsJsonObject();
						String userId = "-1";
						if (o.has("user_id") ){
							userId = o.get("user_id").getAsString();
						}
						PrefManager.getInstance().setMyUserID(userId);

						// LOGIN_SUCCEEDED goes out before the profile request starts, so a
						// listener sees it first and later receives either FETCH_PROFILE_SUCCEEDED
						// or FETCH_PROFILE_FAILED.
						publish(UpdateEvent.LOGIN_SUCCEEDED, null);

						KiwiAPIManager.getInstance().getApiClient().getProfile("me").
								subscribeOn(Schedulers.io()).
								observeOn(AndroidSchedulers.mainThread()).
								subscribe(new Subscriber<JsonElement>() {
									@Override
									public void onCompleted() {

									}

									@Override
									public void onError(Throwable e) {
										Timber.e(e);

										publish(UpdateEvent.FETCH_PROFILE_FAILED, null);
									}

									@Override
									public void onNext(JsonElement element) {
										try {
											User user = new User(new JSONObject(element.toString()));

											if (BuildConfig.CRASHLYTICS_ENABLED) {
												Crashlytics.setUserName(user.getProfile().getUsername());
											}

											//Update our shared preferences
											PrefManager.getInstance().setPref("LAST_USER_FETCH",
													System.currentTimeMillis());
											PrefManager.getInstance().setPref("USERNAME",
													user.getProfile().getUsername());

											PrefManager.getInstance().setPref("MY_FOLLOWING_COUNT",
													String.valueOf(user.getProfile().getFollowingCount()));

											AnalyticsManager.sendInternalEvent(
													AnalyticsManager.Category.ONBOARDING,
													"FETCH_PROFILE_SUCCESSFUL",
													OnboardingAnalytics.createOnboardingDataMap(PointBlankApplication.getInstance().getOnboardingFlow()));
											final Intent intent;
											// The Intent depends on "created" and on
											// FacebookManager's auth state. If created and authed,
											// it is (context, false, user). If created and not
											// authed, it is (context, true, State.DONE). If not
											// created, the onboarding flags are set and it is
											// (context, true, user).
											if (o.has("created") && o.get("created").getAsBoolean()) {
												// The branch depends on whether FacebookManager is
												// currently authed, not on which Login overload sent
												// the request.
												if (FacebookManager.getInstance().isAuthed()) {
													AnalyticsMap.sendFacebookAccountCreationSuccessful(PointBlankApplication.getInstance().getOnboardingFlow());

													intent = OnboardingActivity.getLaunchActivity(
															context,
															false,
															user);
												} else {
													AnalyticsMap.sendEmailAccountCreationSuccessful(PointBlankApplication.getInstance().getOnboardingFlow());

													intent = OnboardingActivity.getLaunchActivity(
															context,
															true,
															OnboardingActivity.State.DONE);
												}
											} else {
												PrefManager.getInstance().setPref("FIRST_APP_LAUNCH_TIME", 1L);
												PrefManager.getInstance().setPref("HAS_SEEN_TOPICS_ONBOARDING", true);
												PrefManager.getInstance().setPref("HAS_SEEN_ASK_ONBOARDING", true);

												if (FacebookManager.getInstance().isAuthed()) {
													AnalyticsMap.sendFacebookLoginSuccessful(PointBlankApplication.getInstance().getOnboardingFlow());
												} else {
													AnalyticsMap.sendEmailLoginSuccessful(PointBlankApplication.getInstance().getOnboardingFlow());
												}
												intent = OnboardingActivity.getLaunchActivity(
														context,
														true,
														user);
											}

											publish(UpdateEvent.FETCH_PROFILE_SUCCEEDED, intent);
										} catch (JSONException e1) {
											onError(e1);
										}
									}
								});

						//Fetch settings because user has logged in
						ReactiveAPIService.getInstance().fetchSettings().subscribe(new DefaultSubscriber());
					}
				});
	}

	private static String generateRandomUsername() {
		int length = new Random().nextInt(3)+13;

		StringBuilder stringBuilder = new StringBuilder();
		while(length-- != 0){
			int index = (int)(Math.random()*ALPHA_NUMERIC_STRING.length());
			stringBuilder.append(ALPHA_NUMERIC_STRING.charAt(index));
		}

		return stringBuilder.toString();
	}

	/**
	 * Both paths start with "/", so Retrofit resolves them against the host of
	 * KiwiAPIManager.API_URL and drops any path segment in that base URL.
	 */
	interface OnboardingAPI {

		@POST("/api/create")
		Observable<JsonElement> createProfile(@Body JsonObject params);

		@POST("/api/login")
		Observable<JsonElement> login(@Body Login params);
	}

	/**
	 * Only the fields set by the chosen constructor are filled in; the others stay null. Whether
	 * those null fields appear in the JSON body depends on the null handling of the Gson instance
	 * passed to the converter.
	 */
	private class Login {
		@SerializedName("login")
		private String login;
		@SerializedName("password")
		private String password;
		@SerializedName("facebook_token")
		private String facebookToken;

		public Login(String login, String password) {
			this.login = login;
			this.password = password;
		}

		public Login(String facebookToken) {
			this.facebookToken = facebookToken;
		}
	}

}
