package com.peltevio.pointblank.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.model.FacebookInvitableFriend;
import com.peltevio.pointblank.model.FacebookInvite;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.service.FacebookSendService;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.JsonElement;

import crash.reporting.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

import timber.log.Timber;

/**
 * Facebook session, Graph fetches and friend invites. Results are published as UpdateEvents:
 * a fetch publishes its _FAILED event when the Graph request reports an error, and the photo
 * fetches publish a local file Uri, since the photo is uploaded from a file later.
 */
public class FacebookManager extends AbstractManager {

	/**
	 * Read permission that invitable_friends needs. Sign-in alone asks only for public_profile.
	 */
	private static final String PERMISSION_FRIENDS = "user_friends";
	private static final String PERMISSION_PUBLIC_PROFILE = "public_profile";

	/**
	 * 7 * 24 * 60 * 60 * 1000, the interval between two uploads of the friend data (MainActivity
	 * checks the same interval).
	 */
	private static final long FACEBOOK_DATA_SEND_INTERVAL = 604800000L;

	private static volatile FacebookManager instance = null;

	private Handler mainHandler = new Handler(Looper.getMainLooper());

	public static FacebookManager getInstance() {
		if (instance == null) {
			synchronized (FacebookManager.class) {
				if (instance == null) {
					instance = new FacebookManager();
				}
			}
		}
		return instance;
	}

	private FacebookManager() {

	}

	/**
	 * Reports the outcome of openSession. Exactly one of the three is called per attempt.
	 */
	public interface LoginCallback {
		void onLogin();

		void onLoginFailed(Exception exception);

		void onLoginCanceled();
	}

	/**
	 * Authed means the SDK holds a Facebook token that has not expired.
	 */
	public boolean isAuthed() {
		AccessToken token = AccessToken.getCurrentAccessToken();
		return token != null && !token.isExpired();
	}

	/**
	 * Opens a Facebook session. A valid token that already carries the needed permissions logs in
	 * at once; otherwise the Facebook login screen is shown and its result arrives through the
	 * activity's callback manager (AbstractPointBlankActivity hands onActivityResult to it).
	 *
	 * @param withFriends true when the caller needs the friends list (invites, find friends)
	 */
	public void openSession(AbstractPointBlankActivity activity, boolean withFriends, final LoginCallback callback) {
		final List<String> permissions = new ArrayList<String>();
		permissions.add(PERMISSION_PUBLIC_PROFILE);
		if (withFriends) {
			permissions.add(PERMISSION_FRIENDS);
		}

		AccessToken token = AccessToken.getCurrentAccessToken();
		if (isAuthed() && token.getPermissions().containsAll(permissions)) {
			onSessionOpened(token);
			callback.onLogin();
			return;
		}

		LoginManager.getInstance().registerCallback(activity.getFacebookCallbackManager(), new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				onSessionOpened(loginResult.getAccessToken());
				callback.onLogin();
			}

			@Override
			public void onCancel() {
				callback.onLoginCanceled();
			}

			@Override
			public void onError(FacebookException error) {
				ErrorReporter.report(error);
				callback.onLoginFailed(error);
			}
		});

		try {
			LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
		} catch (FacebookException e) {
			// The login screen could not be started (for example no Facebook app id).
			ErrorReporter.report(e);
			callback.onLoginFailed(e);
		}
	}

	/**
	 * Keeps the token for the calls that send it to the API, and links it to a signed-in account.
	 * linkFacebook sends nothing once the account is linked.
	 */
	private void onSessionOpened(AccessToken token) {
		if (token == null) {
			return;
		}
		PrefManager.getInstance().setPref(PrefManager.Keys.FACEBOOK_TOKEN, token.getToken());

		// Only an account that is signed in is linked. Sign-up and login send the token themselves.
		if (Utilities.isLoggedIn() && !"-1".equals(PrefManager.getInstance().getMyUserID())) {
			ReactiveAPIService.getInstance().linkFacebook(token.getToken())
					.subscribeOn(Schedulers.io())
					.subscribe(new DefaultSubscriber<JsonElement>());
		}
	}

	/**
	 * Fetches the invitable friends, opening a session first when there is none.
	 */
	public void openSessionAndFetchInvitableFriends(AbstractPointBlankActivity activity) {
		if (isAuthed()) {
			fetchInvitableFriends();
			return;
		}

		openSession(activity, true, new LoginCallback() {
			@Override
			public void onLogin() {
				fetchInvitableFriends();
			}

			@Override
			public void onLoginFailed(Exception exception) {
				publish(UpdateEvent.FACEBOOK_FETCH_INVITABLE_FAILED, null);
			}

			@Override
			public void onLoginCanceled() {
				publish(UpdateEvent.FACEBOOK_FETCH_INVITABLE_FAILED, null);
			}
		});
	}

	/**
	 * Publishes FACEBOOK_FETCH_INVITABLE_SUCCEEDED with every page of me/invitable_friends as a
	 * List of FacebookInvitableFriend, or FACEBOOK_FETCH_INVITABLE_FAILED.
	 */
	public void fetchInvitableFriends() {
		fetchInvitableFriends(null);
	}

	/**
	 * @param sendToAllContext when not null, an invite goes to every friend fetched
	 */
	private void fetchInvitableFriends(final Context sendToAllContext) {
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,picture");

		final List<FacebookInvitableFriend> friends = new ArrayList<FacebookInvitableFriend>();
		final JSONArray friendsJson = new JSONArray();

		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/invitable_friends", parameters, HttpMethod.GET);
		request.setCallback(new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				if (response.getError() != null || response.getJSONObject() == null) {
					Timber.w("invitable friends failed: %s", response.getError());
					publish(UpdateEvent.FACEBOOK_FETCH_INVITABLE_FAILED, null);
					return;
				}

				JSONArray data = response.getJSONObject().optJSONArray("data");
				if (data != null) {
					for (int i = 0; i < data.length(); i++) {
						JSONObject friend = data.optJSONObject(i);
						if (friend != null) {
							friends.add(new FacebookInvitableFriend(friend));
							friendsJson.put(friend);
						}
					}
				}

				// The same callback handles every page until there is no next one.
				GraphRequest nextPage = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
				if (nextPage != null && data != null && data.length() > 0) {
					nextPage.setCallback(this);
					nextPage.executeAsync();
					return;
				}

				sendFacebookData(friendsJson);
				publish(UpdateEvent.FACEBOOK_FETCH_INVITABLE_SUCCEEDED, friends);

				if (sendToAllContext != null) {
					List<FacebookInvite> invites = new ArrayList<FacebookInvite>();
					for (FacebookInvitableFriend friend : friends) {
						invites.add(new FacebookInvite(friend.getId(), FacebookInvite.InviteStatus.NOT_SENT, friend.getName()));
					}
					queueInvites(invites, sendToAllContext);
				}
			}
		});
		request.executeAsync();
	}

	/**
	 * Uploads the friend data at most once a week, while the experiment allows it. A failed upload
	 * resets the send time in KiwiAPIManager, so it is retried.
	 */
	private void sendFacebookData(JSONArray friendsJson) {
		long lastSend = PrefManager.getInstance().getPrefLong(PrefManager.Keys.FACEBOOK_DATA_LAST_SEND, 0L);
		if (!ExperimentManager.getInstance().sendFacebookData()
				|| (lastSend != 0L && System.currentTimeMillis() - lastSend <= FACEBOOK_DATA_SEND_INTERVAL)) {
			return;
		}

		JSONObject facebookData = new JSONObject();
		try {
			facebookData.put("invitable_friends", friendsJson);
		} catch (JSONException e) {
			ErrorReporter.report(e);
			return;
		}
		PrefManager.getInstance().setPref(PrefManager.Keys.FACEBOOK_DATA_LAST_SEND, System.currentTimeMillis());
		KiwiAPIManager.getInstance().sendFacebookJson(facebookData);
	}

	/**
	 * Publishes FACEBOOK_USER_FETCHED with the "me" JSONObject (id, name), or
	 * FACEBOOK_USER_FETCHED_FAILED.
	 */
	public void fetchUserData() {
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				if (response.getError() != null || object == null) {
					Timber.w("fetch user failed: %s", response.getError());
					publish(UpdateEvent.FACEBOOK_USER_FETCHED_FAILED, null);
				} else {
					publish(UpdateEvent.FACEBOOK_USER_FETCHED, object);
				}
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Publishes FACEBOOK_USER_PHOTO_REQUESTED at once, then FACEBOOK_USER_PHOTO_FETCHED with the
	 * Uri of a local copy of the profile picture, or FACEBOOK_USER_PHOTO_FETCHED_FAILED.
	 */
	public void fetchUserPhoto() {
		publish(UpdateEvent.FACEBOOK_USER_PHOTO_REQUESTED, null);

		Bundle parameters = new Bundle();
		parameters.putString("type", "large");
		parameters.putString("redirect", "false");
		new GraphRequest(AccessToken.getCurrentAccessToken(), "me/picture", parameters, HttpMethod.GET, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject data = response.getJSONObject() != null ? response.getJSONObject().optJSONObject("data") : null;
				String url = data != null ? data.optString("url", null) : null;
				if (response.getError() != null || url == null) {
					Timber.w("fetch user photo failed: %s", response.getError());
					publish(UpdateEvent.FACEBOOK_USER_PHOTO_FETCHED_FAILED, null);
					return;
				}

				download(url).subscribe(new DefaultSubscriber<Uri>() {
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						publish(UpdateEvent.FACEBOOK_USER_PHOTO_FETCHED_FAILED, null);
					}

					@Override
					public void onNext(Uri uri) {
						publish(UpdateEvent.FACEBOOK_USER_PHOTO_FETCHED, uri);
					}
				});
			}
		}).executeAsync();
	}

	/**
	 * Publishes FACEBOOK_USER_COVER_PHOTO_REQUESTED at once, then FACEBOOK_USER_COVER_PHOTO_FETCHED
	 * with the list [Uri of a local copy, Integer vertical offset in percent, String cover photo
	 * id], or FACEBOOK_USER_COVER_PHOTO_FETCHED_FAILED.
	 */
	public void fetchUserCoverPhoto() {
		publish(UpdateEvent.FACEBOOK_USER_COVER_PHOTO_REQUESTED, null);

		Bundle parameters = new Bundle();
		parameters.putString("fields", "cover");
		new GraphRequest(AccessToken.getCurrentAccessToken(), "me", parameters, HttpMethod.GET, new GraphRequest.Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				JSONObject cover = response.getJSONObject() != null ? response.getJSONObject().optJSONObject("cover") : null;
				String source = cover != null ? cover.optString("source", null) : null;
				if (response.getError() != null || source == null) {
					Timber.w("fetch cover photo failed: %s", response.getError());
					publish(UpdateEvent.FACEBOOK_USER_COVER_PHOTO_FETCHED_FAILED, null);
					return;
				}
				final Integer offset = cover.optInt("offset_y", 0);
				final String coverId = cover.optString("id", null);

				download(source).subscribe(new DefaultSubscriber<Uri>() {
					@Override
					public void onError(Throwable e) {
						super.onError(e);
						publish(UpdateEvent.FACEBOOK_USER_COVER_PHOTO_FETCHED_FAILED, null);
					}

					@Override
					public void onNext(Uri uri) {
						publish(UpdateEvent.FACEBOOK_USER_COVER_PHOTO_FETCHED, new ArrayList<Object>(Arrays.<Object>asList(uri, offset, coverId)));
					}
				});
			}
		}).executeAsync();
	}

	/**
	 * Copies a picture into a temporary image file (removed by Utilities.deleteTempFiles) off the
	 * main thread and emits its Uri on the main thread.
	 */
	private Observable<Uri> download(final String url) {
		return Observable.defer(new Func0<Observable<Uri>>() {
			@Override
			public Observable<Uri> call() {
				try {
					File file = Utilities.createTempImageFile(PointBlankApplication.getInstance());
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
							throw new IOException("photo download failed: " + connection.getResponseCode());
						}
						InputStream in = connection.getInputStream();
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[8192];
							int n;
							while ((n = in.read(buffer)) > 0) {
								out.write(buffer, 0, n);
							}
						} finally {
							out.close();
							in.close();
						}
					} finally {
						connection.disconnect();
					}
					return Observable.just(Uri.fromFile(file));
				} catch (IOException e) {
					return Observable.error(e);
				}
			}
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
	}

	/**
	 * Queues the invites (as PENDING) for FacebookSendService, which sends them in the background
	 * and keeps those that fail for a later resend. FACEBOOK_INVITES_SENT follows when it is done.
	 */
	public void sendRequest(List<FacebookInvite> invites, AbstractPointBlankActivity activity) {
		queueInvites(invites, activity);
	}

	private void queueInvites(List<FacebookInvite> invites, Context context) {
		if (invites == null || invites.isEmpty()) {
			return;
		}

		// Invites queued earlier and not yet taken by the service stay queued.
		List<FacebookInvite> queued = new ArrayList<FacebookInvite>();
		List<FacebookInvite> waiting = PrefManager.getInstance().getFacebookInvites();
		if (waiting != null) {
			queued.addAll(waiting);
		}
		for (FacebookInvite invite : invites) {
			invite.setInviteStatus(FacebookInvite.InviteStatus.PENDING);
			if (!queued.contains(invite)) {
				queued.add(invite);
			}
		}
		PrefManager.getInstance().setFacebookInvites(queued);

		context.startService(new Intent(context.getApplicationContext(), FacebookSendService.class));
	}

	/**
	 * Fetches every invitable friend and invites them all.
	 */
	public void sendRequestToAll(AbstractPointBlankActivity activity) {
		fetchInvitableFriends(activity.getApplicationContext());
	}

	/**
	 * Called by FacebookSendService when it has tried every invite. Publishes, on the main thread,
	 * FACEBOOK_INVITES_SENT when at least one went out, else FACEBOOK_INVITES_FAILED; the data is
	 * the invites with their final status.
	 */
	public void onInvitesSent(final List<FacebookInvite> invites) {
		boolean anySent = false;
		for (FacebookInvite invite : invites) {
			if (invite.getInviteStatus() == FacebookInvite.InviteStatus.SENT) {
				anySent = true;
				break;
			}
		}
		final UpdateEvent event = anySent ? UpdateEvent.FACEBOOK_INVITES_SENT : UpdateEvent.FACEBOOK_INVITES_FAILED;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				publish(event, invites);
			}
		});
	}
}
