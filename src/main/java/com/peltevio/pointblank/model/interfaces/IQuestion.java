package com.peltevio.pointblank.model.interfaces;

import android.support.annotation.Nullable;

import com.peltevio.pointblank.model.IAnalyticsObject;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.feed.Link;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public interface IQuestion extends IAnalyticsObject {
    enum Type {
        @SerializedName("user") USER("user"),
        @SerializedName("nearby") NEARBY("nearby"),
        @SerializedName("public") PUBLIC("public"),
        @SerializedName("regular") REGULAR("regular"),
        REQUEST_RANDOM("request_random");

        final String value;

        Type(String value){
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Returns null for an unknown or null value.
         */
        public static Type enumOf(String value) {
            for (Type type : Type.values()) {
                if (type.value.equals(value)) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * Upper bound on question text length. This interface does not enforce it, so callers must
     * check it.
     */
    int MAX_QUESTION_LENGTH = 255;

    String getQuestionID();

    /**
     * Get question link objects
     *
     * @return list of Link objects instead of Strings
     */
    List<Link> getQuestionLinks();


    /**
     * Get the Asker of the question
     *
     * @return
     */
    String getAskerID();

    String getDistanceString();

    /**
     * Boolean of whether the current user has
     * voted on this question before.
     *
     * @return
     */
    boolean hasUpvoted();

    /**
     * The upvote and downvote flags are set separately. Nothing here stops both from being true at
     * once.
     */
    void setHasUpvoted(boolean hasUpvoted);

    boolean hasDownvoted();

    void setHasDownvoted(boolean hasDownvoted);

    /**
     * Number of votes the question has received.
     *
     * @return
     */
    String getVotes();

    String getUpvotes();

    /**
     * Vote counts are strings on both get and set. setShareCount, by contrast, takes an int while
     * getShareCount returns a string.
     */
    void setVotes(String votes);

    /**
     * @return number of shares as a string
     */
    String getShareCount();

    /**
     * Shared Boolean for current user
     *
     * @return true if currentUser has shared the question
     */
    boolean isShared();

    /**
     * Set shared value
     *
     * @param isShared true if shared by current user
     */
    void setShared(boolean isShared);

    /**
     * Set share count
     *
     * @param count the share count
     */
    void setShareCount(int count);

    /**
     * May return null, so check before use.
     */
    @Nullable
    IProfile getDefaultAsker();

    /**
     * Boolean of whether the current user's
     * post should be shown to all their followers.
     *
     * @return
     */
    boolean toAllFollowers();

    String getAnsweredCountString();

    void setAnsweredCountString(String ansCount);

    /**
     * Returns the raw creation-time string. No format is fixed by this interface.
     */
    String getCreatedAt();

    Type getQuestionType();

    List<Topic> getQuestionTopics();

    boolean isAnonymous();

    /**
     * Returns the media associated with the
     * question.
     */
    IMedia getQuestionMedia();

    /**
     * Type of the home feed element this question
     * is part of.
     * @return
     */
    String getHomeFeedElementType();


    /**
     * Returns the question content.
     * @return
     */
    String getQuestion();

    boolean isQuestionExplicit();
}
