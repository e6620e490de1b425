/*
 * Holds an answer or status post that the user is composing: question text and id, answer text,
 * one media URI, flags, asker, answerer, parent and reply targets. It is Parcelable, so it can be
 * passed between Android components; the constructor taking a Parcel and writeToParcel must handle
 * fields in the same order. post() sends it either as a status post or as an answer to a question,
 * depending on isStatusQuestion, shows a toast with the outcome and, for answers, sends analytics.
 * It also implements IPost so it can be displayed like a post, but members for data it doesn't
 * hold return null, "0" or false, and their setters do nothing.
 */
package com.peltevio.pointblank.v2.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.feed.Link;
import com.peltevio.pointblank.model.feed.Share;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.media.SizesV2;
import com.peltevio.pointblank.model.post.Parent;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.AnalyticsUtilities;
import com.peltevio.pointblank.util.Utilities;

import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.Observable;
import rx.schedulers.Schedulers;

public class AnswerParcelableModel extends IPost implements Parcelable {

    private String referrer;
    private String question;
    private String questionID;
    private String answer;
    /**
     * Question type, sent only in the answer branch of post(); null until setQuestionType is
     * called.
     */
    private IQuestion.Type type = null;
    private boolean isAnonymous = false;
    private boolean postToTwitter = false;
    private boolean isAllFollowers = false;
    /**
     * Chooses the status branch in post() and is also what isStatus() returns.
     */
    private boolean isStatusQuestion = false;
    private IProfile asker;
    private IProfile answerer;
    /**
     * At most one of mediaUri and gifUri is set through setMediaUri; getMediaUri prefers the gif.
     */
    private Uri mediaUri;
    private Uri gifUri;
    private Parent parent;

    /**
     * Reply targets, sent only with status posts.
     */
    private String replyTo, replyToUserId;

    public AnswerParcelableModel(@Nullable Parent parent, String referrer) {
        this.parent = parent;
        this.referrer = referrer;
    }

    /**
     * A Parcel has no field names, so reads must follow writeToParcel's order exactly; moving a
     * field on one side shifts every value read after it. Booleans come back as Boolean from
     * readValue and are unboxed by the cast.
     */
    public AnswerParcelableModel(Parcel in) {
        referrer = in.readString();
        question = in.readString();
        questionID = in.readString();
        answer = in.readString();
        type = (IQuestion.Type) in.readSerializable();
        isAnonymous = (boolean) in.readValue(null);
        postToTwitter = (boolean) in.readValue(null);
        isAllFollowers = (boolean) in.readValue(null);
        isStatusQuestion = (boolean) in.readValue(null);
        asker = (IProfile) in.readSerializable();
        answerer = (IProfile) in.readSerializable();
        // The Uri class loader is passed so the Parcel can rebuild the Uri objects.
        mediaUri = in.readParcelable(Uri.class.getClassLoader());
        gifUri = in.readParcelable(Uri.class.getClassLoader());
        parent = (Parent) in.readSerializable();
        replyTo = in.readString();
        replyToUserId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(referrer);
        dest.writeString(question);
        dest.writeString(questionID);
        dest.writeString(answer);
        dest.writeSerializable(type);
        // writeValue boxes each boolean, which the matching readValue(null) calls read back.
        dest.writeValue(isAnonymous);
        dest.writeValue(postToTwitter);
        dest.writeValue(isAllFollowers);
        dest.writeValue(isStatusQuestion);
        dest.writeSerializable(asker);
        dest.writeSerializable(answerer);
        dest.writeParcelable(mediaUri, flags);
        dest.writeParcelable(gifUri, flags);
        dest.writeSerializable(parent);
        dest.writeString(replyTo);
        dest.writeString(replyToUserId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static CREATOR by name to rebuild the model from a Parcel.
     */
    public static final Parcelable.Creator<AnswerParcelableModel> CREATOR = new Parcelable.Creator<AnswerParcelableModel>() {
        @Override
        public AnswerParcelableModel createFromParcel(Parcel in) {
            return new AnswerParcelableModel(in);
        }

        @Override
        public AnswerParcelableModel[] newArray(int size) {
            return new AnswerParcelableModel[size];
        }
    };

    public void setAnswerer(IProfile answerer) {
        this.answerer = answerer;
    }
    public boolean getPostToTwitter() { return postToTwitter; }
    public void setPostToTwitter(boolean postToTwitter) { this.postToTwitter = postToTwitter; }
    /**
     * Takes a boxed Boolean, so a null argument fails with a NullPointerException when unboxed.
     */
    public void setStatusQuestion(Boolean statusQuestion) { isStatusQuestion = statusQuestion; }
    public boolean hasMedia() { return mediaUri != null || gifUri != null; }
    public boolean hasGifMedia() { return gifUri != null; }
    /**
     * Example: with gifUri set the gif is returned; otherwise mediaUri is returned, which is null
     * when no media was attached.
     */
    public Uri getMediaUri() { return gifUri == null ? mediaUri : gifUri; }
    /**
     * Clearing the other URI keeps only one kind of media, so hasGifMedia and the type check in
     * getPostMedia follow the latest choice.
     */
    public void setMediaUri(boolean isGifUrl, Uri mediaUri) {
        if (isGifUrl) {
            this.gifUri = mediaUri;
            this.mediaUri = null;
        } else {
            this.mediaUri = mediaUri;
            this.gifUri = null;
        }
    }

    public void setReplyTo(String replyTo) {
        this.replyTo = replyTo;
    }

    public void setReplyToUserId(String replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    /**
     * Nothing subscribes here, so the request and the toast and analytics side effects run only
     * when the caller subscribes.
     */
    public Observable<Post> post() {
        if (isStatusQuestion) {
            // Status path: posts as "me" with the media URI, the gif as a string, the answer and
            // question text, the Twitter flag and the reply targets; questionID and type are not
            // sent.
            return ReactiveAPIService.getInstance()
            .postStatusV2("me", mediaUri,
                    gifUri != null ? gifUri.toString() : null,
                    answer, question, postToTwitter,
                    replyTo, replyToUserId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Action1<Post>() {
                            @Override
                            public void call(Post post) {
                                Toast.makeText(PointBlankApplication.getInstance().getApplicationContext(), R.string.posted_exclamation_mark, Toast.LENGTH_SHORT).show();
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Toast.makeText(PointBlankApplication.getInstance().getApplicationContext(), R.string.an_internal_server_error_occurred, Toast.LENGTH_SHORT).show();
                            }
                        });
        }
        else {
            // Answer path: sends both URIs, the question id, the answer text, the type and the
            // Twitter flag; reply targets are not sent.
            return ReactiveAPIService.getInstance()
                    .answerQuestionV2(mediaUri, gifUri, questionID, answer, type, postToTwitter)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Action1<Post>() {
                        @Override
                        public void call(Post post) {
                            Toast.makeText(PointBlankApplication.getInstance().getApplicationContext(), R.string.posted_exclamation_mark, Toast.LENGTH_SHORT).show();
                            // This model is passed as both the post and the question argument,
                            // with the stored asker and referrer.
                            AnalyticsMap.sendQuestionAnswered(AnswerParcelableModel.this, AnswerParcelableModel.this, getDefaultAsker(), referrer);
                            // The video check runs only when there is a mediaUri; with no media
                            // includesVideo is false without calling Utilities.
                            boolean includesVideo = mediaUri != null && Utilities.isVideo(PointBlankApplication.getInstance().getApplicationContext(), mediaUri);
                            JSONObject map = AnalyticsUtilities.createReplyCreatedMap(null,
                                    getAnswer(),
                                    getAnswer() != null && !getAnswer().isEmpty(),
                                    mediaUri != null,
                                    includesVideo,
                                    false,
                                    hasGifMedia(),
                                    toAllFollowers(),
                                    AnalyticsUtilities.ParentType.REPLY.toString());
                            AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.CORE_METRICS, "REPLY_CREATED", map);
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Toast.makeText(PointBlankApplication.getInstance().getApplicationContext(), R.string.an_internal_server_error_occurred, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Members for data this model doesn't hold return null, "0" or false, and their setters ignore
     * the value.
     */
    @Override public String getHomeFeedElementType() { return null; }
    @Override public IQuestion.Type getQuestionType() { return type; }
    public void setQuestionType(IQuestion.Type type) { this.type = type; }
    /**
     * Needs an asker set through setDefaultAsker or from a Parcel; with a null asker this throws a
     * NullPointerException.
     */
    @Override public String getAskerID() { return asker.getUserID(); }
    @Override public String getQuestionID() { return questionID; }
    @Override
    public void setQuestionId(String questionId) {
        this.questionID = questionId;
    }

    @Override public String getCreatedAt() { return null; }
    @Override public String getAnsweredCountString() { return null; }
    @Override public void setAnsweredCountString(String answerCountString) { }
    @Override public String getDistanceString() { return null; }
    /**
     * Returns the same asker as getDefaultAsker, which may be null.
     */
    @Override public IProfile getAsker() { return getDefaultAsker(); }
    @Override @Nullable public IProfile getDefaultAsker() { return asker; }
    public void setDefaultAsker(IProfile asker) { this.asker = asker; }
    @Override public String getQuestion() { return question; }
    public void setQuestion(String question) { this.question = question; }
    @Override public boolean toAllFollowers() { return isAllFollowers; }
    public void setToAllFollowers(boolean allFollowers) { isAllFollowers = allFollowers; }
    @Override public boolean isAnonymous() { return isAnonymous; }
    public void setIsAnonymous(boolean anon) { isAnonymous = anon; }
    @Override public List<Link> getQuestionLinks() { return null; }
    @Override public String getUpvotes() { return null; }
    @Override public String getVotes() { return null; }
    @Override public void setVotes(String votes) { }
    @Override public boolean hasUpvoted() { return false; }
    @Override public boolean hasDownvoted() { return false; }
    @Override public void setHasUpvoted(boolean hasUpVoted) { }
    @Override public void setHasDownvoted(boolean hasDownVoted) { }
    @Override public IMedia getQuestionMedia() { return null; }
    @Override public boolean isQuestionExplicit() { return false; }
    @Override public List<Topic> getQuestionTopics() { return null; }
    @Override public String getAnswer() { return answer; }
    public void setAnswer(String answer) { this.answer = answer; }
    @Override public String getPostID() { return null; }
    @Override public String getFullPostURL() { return null; }
    @Override public String getShortURL() { return null; }
    @Override public boolean getIsLiked() { return false; }
    @Override public String getLikeCount() {  return "0"; }
    @Override public IProfile getAnswerer() { return answerer; }
    @Override public boolean isPostExplicit() { return false; }
    @Override public IMedia getPostMedia() {
        // A new IMedia is built on each call and reads the current URIs whenever its methods run,
        // so later media changes show through.
        return new IMedia() {
            @Override public Type getType() {
                // The GIF test comes first, so a gif URI, or a mediaUri that isGif accepts, is
                // reported as GIF before the photo and video tests are tried.
                if (gifUri != null || Utilities.isGif(PointBlankApplication.getInstance().getApplicationContext(), mediaUri)) {
                    return Type.GIF;
                }
                if (Utilities.isImageOrGif(PointBlankApplication.getInstance().getApplicationContext(), mediaUri)) {
                    return Type.PHOTO;
                }
                else if (Utilities.isVideo(PointBlankApplication.getInstance().getApplicationContext(), mediaUri)) {
                    return Type.VIDEO;
                }
                else {
                    return Type.NONE;
                }
            }
            @Override public String getDefaultURL() {
                // Every URL getter returns the same string from getMediaUri; with no media that
                // value is null and toString() throws, so callers need hasMedia() to be true.
                return getMediaUri().toString();
            }
            @Override public String getVideoURL() {
                return getMediaUri().toString();
            }
            @Override public String getThumbnailURL() {
                return getMediaUri().toString();
            }
            @Override public String getSmallThumbnailURL() {
                return getMediaUri().toString();
            }
            @Override public String getHighResThumbnail() {
                return getMediaUri().toString();
            }
            @Override
            public List<SizesV2> getSizes() {
                return null;
            }
        };
    }
    @Override public boolean isStatus() { return isStatusQuestion; }
    @Override public List<Link> getAnswerLinks() { return null; }
    @Override public void setLikeCount(String likeCount) { }
    @Override public void setIsLiked(boolean isLiked) { }
    @Override public void setShared(boolean shared) { }
    @Override public boolean isShared() { return false; }
    @Override public void setShareCount(int shareCount) { }
    @Override public String getShareCount() { return "0"; }
    @Override public IProfile getSharer() { return null; }
    @Override public String getShareID() { return null; }
    @Override public Share getShareObj() { return null; }
    @Override public void setShareObj(Share share) { }
    @Override public String getReplyCount() { return "0"; }
    @Override public void setReplyCount(String replyCount) { }
    @Override
    public Parent getParent() {
        return parent;
    }
    @Override public JSONObject createAnalyticObject() { return null; }
}
