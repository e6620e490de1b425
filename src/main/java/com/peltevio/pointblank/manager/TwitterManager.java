package com.peltevio.pointblank.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.event.TwitterPostFailEvent;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.util.MediaUtils;
import com.peltevio.pointblank.util.Utilities;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLConnection;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import twitter4j.Status;
import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * Signs the user in to Twitter (OAuth through twitter4j, with Twitter's own sign-in page in a
 * WebView) and posts answers and statuses there. The access token is kept in the TWITTER_TOKEN and
 * TWITTER_TOKEN_SECRET prefs.
 *
 * Login results reach the Callback given to login and every subscriber, as TWITTER_LOGGED_IN or
 * TWITTER_LOGGIN_CANCEL (a failed login is also published as TWITTER_LOGGIN_CANCEL, so screens
 * turn their Twitter toggle off). Post results are published as TWITTER_POST_COMPLETE or
 * TWITTER_POST_FAILED; a 401 on a first attempt is also posted on EventBus as a
 * TwitterPostFailEvent, for MainActivity's re-authentication dialog.
 */
public class TwitterManager extends AbstractManager {

    // Placeholders: the app's Twitter keys are not part of the code.
    private static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    /**
     * Twitter sends the sign-in page here when it is done. The WebView catches it, so it is never
     * opened.
     */
    private static final String CALLBACK_URL = "kiwi://twitter-callback";

    private static final int TWEET_LENGTH = 140;
    /**
     * Twitter counts every link as this many characters (t.co).
     */
    private static final int URL_LENGTH = 23;

    private static TwitterManager instance;

    private TwitterManager() {
    }

    public static synchronized TwitterManager getInstance() {
        if (instance == null) {
            instance = new TwitterManager();
        }
        return instance;
    }

    /**
     * Called on the main thread with the outcome of login.
     */
    public interface Callback {
        void onLogin();
        void onLoginCancelled();
        void onLoginFailed();
    }

    public boolean isLoggedIn() {
        return PrefManager.getInstance().getPrefString("TWITTER_TOKEN", null) != null
                && PrefManager.getInstance().getPrefString("TWITTER_TOKEN_SECRET", null) != null;
    }

    public void login(Activity activity) {
        login(activity, null);
    }

    /**
     * With a stored token this reports the login at once. Otherwise it asks Twitter for a request
     * token, shows Twitter's sign-in page for it and trades the verifier for an access token.
     */
    public void login(Activity activity, final Callback callback) {
        if (isLoggedIn()) {
            reportLogin(callback);
            return;
        }

        final WeakReference<Activity> activityRef = new WeakReference<>(activity);
        final Twitter twitter = getTwitter(null);
        Observable.fromCallable(new Callable<RequestToken>() {
            @Override
            public RequestToken call() throws Exception {
                return twitter.getOAuthRequestToken(CALLBACK_URL);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RequestToken>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportLoginFailed(callback, e);
                    }

                    @Override
                    public void onNext(RequestToken requestToken) {
                        Activity activity = activityRef.get();
                        // The screen that asked is gone, so nobody can sign in.
                        if (activity == null || activity.isFinishing()) {
                            reportLoginCancelled(callback);
                        } else {
                            showSignIn(activity, twitter, requestToken, callback);
                        }
                    }
                });
    }

    /**
     * Signs in again and then posts; used after Twitter refused the stored token.
     */
    public void loginAndPost(Activity activity, final IPost post, final File photo, final boolean isRetry) {
        login(activity, new Callback() {
            @Override
            public void onLogin() {
                postToTwitter(post, photo, isRetry);
            }

            @Override
            public void onLoginCancelled() {
                deleteTempFiles();
            }

            @Override
            public void onLoginFailed() {
                deleteTempFiles();
            }
        });
    }

    /**
     * May be called from any thread; the tweet is sent on an io thread. photo is attached when it
     * is an image (Twitter takes no video here); the temporary media files are deleted once the
     * post is done, except when a 401 keeps them for the retry after re-authentication. isRetry
     * marks that retry, whose failure is not offered for re-authentication again.
     */
    public void postToTwitter(final IPost post, final File photo, final boolean isRetry) {
        // Statuses go to Twitter only while the experiment allows it.
        if (post.isStatus() && !ExperimentManager.getInstance().isTwitterStatusEnabled()) {
            deleteTempFiles();
            return;
        }

        final String token = PrefManager.getInstance().getPrefString("TWITTER_TOKEN", null);
        final String tokenSecret = PrefManager.getInstance().getPrefString("TWITTER_TOKEN_SECRET", null);
        Observable.fromCallable(new Callable<Status>() {
            @Override
            public Status call() throws Exception {
                // No stored session counts as an unauthorized request.
                if (token == null || tokenSecret == null) {
                    throw new TwitterException("No Twitter session", null, 401);
                }
                StatusUpdate update = new StatusUpdate(buildTweet(post));
                if (photo != null && photo.exists() && isImage(photo)) {
                    update.setMedia(photo);
                }
                return getTwitter(new AccessToken(token, tokenSecret)).updateStatus(update);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Status>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        TwitterException exception = e instanceof TwitterException
                                ? (TwitterException) e : new TwitterException(e.getMessage(), e);
                        ErrorReporter.report(exception);
                        publish(UpdateEvent.TWITTER_POST_FAILED, exception);
                        if (exception.getStatusCode() == 401 && !isRetry) {
                            EventBus.getDefault().post(new TwitterPostFailEvent(exception, post, photo));
                        } else {
                            deleteTempFiles();
                        }
                    }

                    @Override
                    public void onNext(Status status) {
                        deleteTempFiles();
                        publish(UpdateEvent.TWITTER_POST_COMPLETE, status);
                    }
                });
    }

    private void showSignIn(Activity activity, final Twitter twitter, final RequestToken requestToken,
                            final Callback callback) {
        final Dialog dialog = new Dialog(activity);
        final WebView webView = new WebView(activity);
        final SignInClient client = new SignInClient(dialog, twitter, requestToken, callback);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(client);

        // Back or a tap outside the page closes the dialog without signing in.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (client.finish()) {
                    reportLoginCancelled(callback);
                }
            }
        });
        dialog.setContentView(webView);
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.loadUrl(requestToken.getAuthenticationURL());
    }

    /**
     * Watches the sign-in page for the callback URL. It carries oauth_verifier when the user
     * allowed the app and "denied" when not. Only the first outcome is reported.
     */
    private class SignInClient extends WebViewClient {
        private final Dialog dialog;
        private final Twitter twitter;
        private final RequestToken requestToken;
        private final Callback callback;
        private boolean finished = false;

        SignInClient(Dialog dialog, Twitter twitter, RequestToken requestToken, Callback callback) {
            this.dialog = dialog;
            this.twitter = twitter;
            this.requestToken = requestToken;
            this.callback = callback;
        }

        /**
         * Returns true for the first call only.
         */
        boolean finish() {
            if (finished) {
                return false;
            }
            finished = true;
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url == null || !url.startsWith(CALLBACK_URL)) {
                return false;
            }
            if (finish()) {
                dialog.dismiss();
                String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
                if (verifier == null) {
                    reportLoginCancelled(callback);
                } else {
                    fetchAccessToken(twitter, requestToken, verifier, callback);
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (finish()) {
                dialog.dismiss();
                reportLoginFailed(callback, new Exception("Twitter sign-in page failed: " + errorCode + " " + description));
            }
        }
    }

    private void fetchAccessToken(final Twitter twitter, final RequestToken requestToken, final String verifier,
                                  final Callback callback) {
        Observable.fromCallable(new Callable<AccessToken>() {
            @Override
            public AccessToken call() throws Exception {
                return twitter.getOAuthAccessToken(requestToken, verifier);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AccessToken>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        reportLoginFailed(callback, e);
                    }

                    @Override
                    public void onNext(AccessToken accessToken) {
                        PrefManager.getInstance().setPref("TWITTER_TOKEN", accessToken.getToken());
                        PrefManager.getInstance().setPref("TWITTER_TOKEN_SECRET", accessToken.getTokenSecret());
                        reportLogin(callback);
                    }
                });
    }

    private void reportLogin(Callback callback) {
        if (callback != null) {
            callback.onLogin();
        }
        publish(UpdateEvent.TWITTER_LOGGED_IN, null);
    }

    private void reportLoginCancelled(Callback callback) {
        if (callback != null) {
            callback.onLoginCancelled();
        }
        publish(UpdateEvent.TWITTER_LOGGIN_CANCEL, null);
    }

    private void reportLoginFailed(Callback callback, Throwable e) {
        ErrorReporter.report(e);
        if (callback != null) {
            callback.onLoginFailed();
        }
        publish(UpdateEvent.TWITTER_LOGGIN_CANCEL, e);
    }

    /**
     * A null access token gives a client that can only ask for a request token.
     */
    private Twitter getTwitter(AccessToken accessToken) {
        ConfigurationBuilder builder = new ConfigurationBuilder()
                .setOAuthConsumerKey(CONSUMER_KEY)
                .setOAuthConsumerSecret(CONSUMER_SECRET);
        if (accessToken != null) {
            builder.setOAuthAccessToken(accessToken.getToken())
                    .setOAuthAccessTokenSecret(accessToken.getTokenSecret());
        }
        return new TwitterFactory(builder.build()).getInstance();
    }

    /**
     * The experiment's tweet message, then the post's text, cut so that the text and the post's
     * link fit in one tweet. For example, a 200-character answer keeps its first 115 characters
     * (with an ellipsis), then a space and the link.
     */
    private static String buildTweet(IPost post) {
        StringBuilder body = new StringBuilder();
        String message = ExperimentManager.getInstance().getTweetMessage();
        if (message != null && !message.trim().isEmpty()) {
            body.append(message.trim()).append(' ');
        }
        if (post.getAnswer() != null) {
            body.append(post.getAnswer().trim());
        }
        String text = body.toString().trim();

        String url = post.getFullPostURL();
        int room = url == null ? TWEET_LENGTH : TWEET_LENGTH - URL_LENGTH - 1;
        if (text.length() > room) {
            text = text.substring(0, room - 1).trim() + "\u2026";
        }
        if (url == null) {
            return text;
        }
        return text.isEmpty() ? url : text + " " + url;
    }

    private static boolean isImage(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null && type.startsWith("image/");
    }

    /**
     * The temporary media files that the post's upload left for Twitter.
     */
    private static void deleteTempFiles() {
        Utilities.deleteTempFiles(PointBlankApplication.getInstance());
        MediaUtils.deleteTempFiles();
    }
}
