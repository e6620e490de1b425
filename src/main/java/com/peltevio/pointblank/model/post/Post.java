/*
 * Represents one question-and-answer post, loaded into snake_case fields and exposed through the
 * IPost accessors. Count getters turn null or empty strings into "0", and link getters turn null
 * into an empty list. Both explicit checks depend on the FILTER_EXPLICIT_MEDIA preference, which
 * counts as true when it was never set. createAnalyticObject reads the same accessors to classify
 * the post as text, photo or video and to fill an analytics map.
 */
package com.peltevio.pointblank.model.post;

import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.feed.Link;
import com.peltevio.pointblank.model.feed.Share;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.media.MediaV2;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Post extends IPost implements Serializable {
    String post_id_str;
    String question;
    List<Link> question_links;
    String question_id_str;
    IQuestion.Type question_type;
    MediaV2 media;
    boolean question_explicit;
    String answer;
    ProfileV2 user;
    List<Link> answer_links;
    boolean explicit;
    String created_at;
    String share_count;
    boolean liked;
    String likes_count;
    ProfileV2 asker;
    boolean status = false;
    boolean shared;
    String short_url;
    Share share;
    String question_id;
    boolean has_upvoted;
    String answered_count;
    String reply_count;
    /**
     * Analytics counts the post as a reply whenever this is set.
     */
    Parent parent;

	boolean all_followers;
    boolean reported;
    String shareId;
    String distance;
    String home_feed_element_type;

    List<MediaV2> question_medias;
    List<Topic> topics;

    @Override
    public String getHomeFeedElementType() {
        return home_feed_element_type;
    }

    @Override
    public String getQuestion() {
        return this.question;
    }

    @Override
    public String getAnswer() {
        return this.answer;
    }

    @Override
    public String getPostID() {
        // Delegates to getPostIDString, so both return post_id_str.
        return getPostIDString();
    }

    public String getPostIDString() {
        return post_id_str;
    }

    @Override
    public String getCreatedAt() {
        return created_at;
    }

    @Override
    public String getDistanceString() {
        return distance;
    }

    @Override
    public String getFullPostURL() {
        // With no answerer there is no username for the path, so the short URL is returned
        // instead.
        if(getAnswerer() == null || getAnswerer() == null) {
            return getShortURL();
        }

        // The share's ID takes the place of the post's own ID whenever a Share object is attached.
        String postId = getShareID() != null ? getShareID() : getPostID();

        return "https://posts.example/" + getAnswerer().getUsername()
                + "/" + postId;
    }

    @Override
    public String getShortURL() {
        return short_url;
    }

    @Override
    public boolean getIsLiked() {
        return this.liked;
    }

    @Override
    public boolean isPostExplicit() {
        // True only if filtering is on and either the post or its answerer's profile is flagged
        // explicit. For example, with the preference unset, explicit false and an explicit
        // answerer, the result is true; with the preference false it is always false.
        return PrefManager.getInstance().getPrefBoolean("FILTER_EXPLICIT_MEDIA", true)
                &&
                (explicit || (getAnswerer() != null && getAnswerer().getIsExplicit()));
    }

    @Override
    public boolean isQuestionExplicit() {
        // Uses the same rule for the question, with question_explicit and the default asker, which
        // is the asker field.
        return PrefManager.getInstance().getPrefBoolean("FILTER_EXPLICIT_MEDIA", true)
                &&
                (question_explicit  || (getDefaultAsker() != null && getDefaultAsker().getIsExplicit()));
    }

    @Override
    public void setIsLiked(boolean isLiked) {
        this.liked = isLiked;
    }

    @Override
    public String getLikeCount() {
        // Null or "" becomes "0", so callers can show or parse the count without null checks.
        return (likes_count != null && !likes_count.isEmpty()) ? likes_count : "0";
    }

    public void setLikeCount(int likeCount) {
        likes_count = String.valueOf(likeCount);
    }

    @Override
    public void setLikeCount(String likeCount) {
        likes_count = String.valueOf(likeCount);
    }

    @Override
    public String getShareCount() {
        return share_count != null && !share_count.isEmpty() ? share_count : "0";
    }

    @Override
    public void setShareCount(int shareCount) {
        // Stored as a decimal string, for example 12 becomes "12", which getShareCount then
        // returns.
        share_count = Integer.toString(shareCount);
    }

    @Override
    public IProfile getAsker() {
        return asker;
    }

    @Override
    public IProfile getAnswerer() {
        return user;
    }

    @Override
    public IProfile getSharer() {
        // The sharer and the share ID both come from the attached Share, and both are null when
        // none is attached.
        return share == null ? null : share.getUser();
    }

    @Override
    public String getShareID() {
        return share == null ? null : share.getShareID();
    }

    @Override
    public String getQuestionID() {
        // Prefers question_id_str and falls back to question_id, which is the only field
        // setQuestionID writes. A stored question_id_str therefore hides any later setQuestionID
        // call.
        return question_id_str != null ? question_id_str : question_id;
    }

    public void setQuestionID(String questionID) {
        question_id = questionID;
    }

    @Override
    public MediaV2 getPostMedia() {
        return media;
    }

    @Override
    public boolean isStatus() {
        return this.status;
    }

    @Override
    public boolean isShared() {
        return this.shared;
    }

    @Override
    public void setShareObj(Share share) {
        this.share = share;
    }

    @Override
    public Share getShareObj() {
        return this.share;
    }

    @Override
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    @Override
    public List<Link> getQuestionLinks() {
        // When no links were loaded, each call returns a new empty list, so adding to it does not
        // change the post.
        return question_links != null ? question_links : new ArrayList<Link>();
    }

    @Override
    public List<Link> getAnswerLinks() {
        return answer_links != null ? answer_links : new ArrayList<Link>();
    }

    @Override
    public String getAnsweredCountString() {
        return answered_count;
    }

    @Override
    public void setAnsweredCountString(String answeredCount) {
        this.answered_count = answeredCount;
    }

    @Override
    public void setQuestionId(String qid) {
        setQuestionID(qid);
    }

    @Override
    public IProfile getDefaultAsker() {
        return getAsker();
    }

    @Override
    public String getAskerID() {
        return getAsker() != null ? getAsker().getUserID() : null;
    }

    @Override
    public boolean isAnonymous() {
        // A post counts as anonymous exactly when it has no asker profile.
        return getDefaultAsker() == null;
    }

    @Override
    public IQuestion.Type getQuestionType() {
        return question_type;
    }

    @Override
    public boolean toAllFollowers() {
        return false;
    }

    @Override
    public String getReplyCount() {
        return (reply_count != null && !reply_count.isEmpty()) ? reply_count : "0";
    }

    @Override
    public void setReplyCount(String reply_count) {
        this.reply_count = reply_count;
    }

    @Override
    public Parent getParent() {
        return parent;
    }

    @Override
    public String getUpvotes() {
        return "0";
    }

    @Override
    public String getVotes() {
        return "0";
    }

    @Override
    public void setVotes(String votes) {
    }

    @Override
    public boolean hasUpvoted() {
        return has_upvoted;
    }

    @Override
    public boolean hasDownvoted() {
        return false;
    }

    @Override
    public void setHasUpvoted(boolean hasUpvoted) {
        has_upvoted = hasUpvoted;
    }

    @Override
    public void setHasDownvoted(boolean hasDownvoted) {
    }

    @Override
    public IMedia getQuestionMedia() {
        // Only the first question media item is exposed. The result is null when the list is
        // missing or empty.
        if(question_medias != null && !question_medias.isEmpty()) {
            return question_medias.get(0);
        }

        return null;
    }

    @Override
    public List<Topic> getQuestionTopics() {
        return topics;
    }

    @Override
    public JSONObject createAnalyticObject() {
        boolean text = false;
        boolean photo = false;
        boolean video = false;

        // No media means text, and GIFs count as photos. Any type other than PHOTO, VIDEO or GIF
        // also counts as text. Example: VIDEO sets video true and leaves photo and text false.
        if(getPostMedia() == null) {
            text = true;
        } else {
            switch(getPostMedia().getType()) {
                case PHOTO:
                    photo = true; break;
                case VIDEO:
                    video = true; break;
                case GIF:
                    photo = true; break;
                default:
                    text = true; break;
            }
        }

        AnalyticsMap map = new AnalyticsMap();

        // The shared flag comes from whether a sharer exists, not from the shared field. The reply
        // flag comes from whether a parent exists.
        return map.addQuestionText(getQuestion())
                .addPostId(getPostID())
                .addAnswerText(getAnswer())
                .addPhoto(photo)
                .addText(text)
                .addVideo(video)
                .addReply(getParent() != null)
                .addReplyCount(getReplyCount())
                .addAnonymous(isAnonymous())
                .addStatus(isStatus())
                .addLikesCount(getLikeCount())
                .addLiked(getIsLiked())
                .addSharesCount(getShareCount())
                .addShared(getSharer() != null)
                .getMap()
                ;
    }

}
