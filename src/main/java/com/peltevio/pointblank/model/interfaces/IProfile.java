/*
 * Profile contract for a user, extending IAnalyticsObject. It exposes counts as strings,
 * relationship and privacy flags, status text with links, topics, several name forms, and profile
 * and cover media. A few mutators let callers lower the stored counts and change the following
 * state in place.
 */
package com.peltevio.pointblank.model.interfaces;

import com.peltevio.pointblank.model.IAnalyticsObject;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.feed.Link;

import java.util.List;

public interface IProfile extends IAnalyticsObject {
    String getPostsCount();
    String getLikesCount();
    String getQuestionsCount();
    String getPublicQuestionsCount();
    String getMediaCount();
    String getFollowersCount();
    String getFollowingCount();
    String getUserID();
    boolean getIsFollowing();
    boolean getIsFollower();
    boolean getIsMessageable();
    boolean getIsPublicProfile();
    boolean getIsVerified();
    boolean getIsBlocked();
    boolean getIsExplicit();
    String getFollowerID();
    String getFollowingID();
    String getStatus();
    List<Link> getStatusLinks();
    List<Topic> getTopics();
    String getUsername();
    String getFullname();
    String getDisplayName();
    String getFullnameWithoutEmoji();
    boolean isAnon();
    String getReplyCount();
    IMedia getProfilePhoto();
    ICoverPhoto getCoverPhoto();

    /**
     * These let callers lower the string counts in place without parsing and setting new values.
     */
    void decrementQuestionCount();
    void decrementPostCount();
    void decrementMediaCount();
    void decrementPublicQuestionCount();

    void setIsFollowing(boolean value);
    void setFollowing(boolean value);
}
