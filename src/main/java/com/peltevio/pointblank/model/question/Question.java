/*
 * Holds one question's data, mostly as string fields, and exposes it through IQuestion getters.
 * Several getters substitute defaults: the answered and share counts fall back to "0", the link
 * list falls back to a fresh empty list, and the default asker comes from the paged askers list
 * before the single asker field. Two questions are equal when both have an id and the ids match;
 * otherwise equality falls back to object identity. createAnalyticObject builds an analytics JSON
 * from these getters plus the default asker's own analytic object. isQuestionExplicit combines a
 * stored preference with the question's and the asker's explicit flags.
 */
package com.peltevio.pointblank.model.question;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.feed.Link;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.media.MediaV2;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.AnalyticsUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class that abstracts A question in the system.
 */
public class Question implements IQuestion, Serializable {

    /**
     * Counts and timestamps are kept as text; only answered_count and share_count get a "0"
     * default in their getters, while votes and upvotes are returned as stored, null included.
     */
    String question_id_str, question, created_at, last_asked_at, user_id,
            distance, votes, answered_count, home_feed_element_type, upvotes, share_count;
    /**
     * upvoted and has_upvoted are separate fields with separate accessors, so setting one leaves
     * the other unchanged.
     */
    boolean all_followers, anonymous, upvoted, explicit, shared;
    boolean has_upvoted,has_downvoted;
    IQuestion.Type type;
    ProfileV2 asker;
    PgList<ProfileV2> askers;
    List<MediaV2> medias;
    List<Topic> topics;
    State state;
    List<Link> question_links;

    @Override
    public String getHomeFeedElementType() {
        return home_feed_element_type;
    }

    @Override
    public String getAskerID() {
        return user_id;
    }

    @Override
    public String getQuestionID() {
        return question_id_str;
    }

    @Override
    public String getCreatedAt() {
        return created_at;
    }

    public String getLastAskedAt() {
        return last_asked_at;
    }

    @Override
    public IProfile getDefaultAsker() {
        // Uses the first entry of the askers page when that page exists and has data; otherwise it
        // returns the single asker field, which may be null. When askers is set, its data list
        // must be non-null because isEmpty is called on it directly.
        return getAskers() != null && !getAskers().getData().isEmpty() ?
                getAskers().getData().get(0) : asker;
    }

    @Override
    public String getAnsweredCountString() {
        // Null and empty both become "0". Non-numeric text is passed through unchanged.
        return answered_count != null && !answered_count.isEmpty() ? answered_count : String.valueOf(0);
    }

    @Override
    public void setAnsweredCountString(String answeredCount) {
        this.answered_count = answeredCount;
    }

    public PgList<ProfileV2> getAskers() {
        return askers;
    }

    @Override
    public String getQuestion() {
        return question;
    }

    public boolean isUpvoted() {
        return upvoted;
    }

    @Override
    public String getUpvotes() {
        return upvotes;
    }

    public void setUpvoted(boolean state) {
        upvoted = state;
    }

    @Override
    public boolean toAllFollowers() {
        return all_followers;
    }

    @Override
    public boolean isAnonymous() {
        return anonymous;
    }

    public void setType(String type) {
        // Upper-cases the input before Enum.valueOf so lower-case values match the constant names.
        // A value with no matching constant throws IllegalArgumentException, and null throws
        // NullPointerException.
        this.type = IQuestion.Type.valueOf(type.toUpperCase());
    }

    @Override
    public IQuestion.Type getQuestionType() {
        return type;
    }

    public void setUserID(String user_id) {
        this.user_id = user_id;
    }

    public void setQuestionID(String question_id_str) {
        this.question_id_str = question_id_str;
    }

    public void setCreatedAt(String created_at) {
        this.created_at = created_at;
    }

    public void setAskers(PgList<ProfileV2> askers) {
        this.askers = askers;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAllFollowers(boolean all_followers) {
        this.all_followers = all_followers;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    public void setUpvotes(String upvotes) {
        this.upvotes = upvotes;
    }

    @Override
    public String getVotes() {
        return votes;
    }
    @Override
    public void setVotes(String votes) {
        this.votes = votes;
    }
    @Override
    public boolean hasUpvoted() {
        return has_upvoted;
    }
    @Override
    public boolean hasDownvoted() {
        return has_downvoted;
    }
    @Override
    public void setHasUpvoted(boolean hasUpvoted) {
        this.has_upvoted = hasUpvoted;
    }
    @Override
    public void setHasDownvoted(boolean hasDownvoted) {
        this.has_downvoted = hasDownvoted;
    }

    @Override
    public IMedia getQuestionMedia() {
        // Only the first media item is surfaced. A null or empty list yields null, which
        // createAnalyticObject reads as no photo, video or GIF.
        return medias != null && !medias.isEmpty() ? medias.get(0) : null;
    }

    @Override
    public List<Topic> getQuestionTopics() {
        return topics;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public enum State {UNANSWERED, UPLOADING, ERROR, ANSWERED}

    @Override
    public String getDistanceString() {
        return distance;
    }

    @Override
    public List<Link> getQuestionLinks() {
        // When the field is unset, a new empty list is returned on each call, so anything added to
        // it is not kept on the question.
        return question_links != null ? question_links : new ArrayList<Link>();
    }

    @Override
    public boolean equals(Object o) {
        // Two questions with the same non-null id are equal even if every other field differs.
        if (o instanceof Question) {
            Question other = (Question) o;
            if (getQuestionID() != null && other.getQuestionID() != null)
                return getQuestionID().equals(other.getQuestionID());
        }
        // Reached when either id is null or o is not a Question; Object.equals then compares
        // identity.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Matches equals: the id's hash when the id is set, the identity hash otherwise.
        return getQuestionID() != null ? getQuestionID().hashCode() : super.hashCode();
    }

    @Override
    public JSONObject createAnalyticObject() {

        // Stays null when no question type is set, and that null is passed to addQuestionType.
        String type = null;
        if (getQuestionType() != null) {
            type = getQuestionType().getValue();
        }
        IMedia media = getQuestionMedia();
        // The three media flags test the type of the same single media, so at most one of them is
        // true.
        JSONObject map = new AnalyticsMap().addQuestionText(getQuestion())
                .addQuestionId(getQuestionID())
                .addQuestionHasPhoto(media != null && media.getType() == IMedia.Type.PHOTO)
                .addQuestionHasVideo(media != null && media.getType() == IMedia.Type.VIDEO)
                .addQuestionHasGif(media != null && media.getType() == IMedia.Type.GIF)
                .addTopics(getQuestionTopics())
                .addAnonymous(isAnonymous())
                .addNumAnswer(getAnsweredCountString())
                .addQuestionType(type)
                .getMap();

        // If the asker's object cannot be added, the error is reported and the map is still
        // returned without an asker entry.
        if (getDefaultAsker() != null) {
            try {
                map.put("asker", getDefaultAsker().createAnalyticObject());
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
        }

        AnalyticsUtilities.addBatchId(
                map, getQuestionID());

        return map;
    }

    @Override
    public boolean isShared() {
        return shared;
    }

    @Override
    public boolean isQuestionExplicit() {
        // Returns true only when the FILTER_EXPLICIT_MEDIA preference is on (it defaults to true
        // when never stored) and either the question's own flag or its default asker's flag is
        // set. Because && binds tighter than ||, the asker's flag is read only when a default
        // asker exists.
        return PrefManager.getInstance().getPrefBoolean("FILTER_EXPLICIT_MEDIA", true) && (explicit || getDefaultAsker() != null && getDefaultAsker().getIsExplicit());
    }

    @Override
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    @Override
    public String getShareCount() {
        // Same null-or-empty rule as getAnsweredCountString.
        return share_count != null && !share_count.isEmpty() ? share_count :"0";
    }

    @Override
    public void setShareCount(int count) {
        // Stores the count as decimal text, so 12 becomes "12" and getShareCount returns it
        // unchanged.
        this.share_count = Integer.toString(count);
    }
}
