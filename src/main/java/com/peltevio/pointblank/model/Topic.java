/*
 * Models a topic with its id, name, language, creation time, counts, follow state, sample
 * questions and cover media, and answers the ITopic contract from these fields. Counts and the
 * creation time are kept as strings.
 */
package com.peltevio.pointblank.model;

import com.peltevio.pointblank.model.interfaces.ITopic;
import com.peltevio.pointblank.model.media.MediaV2;

import java.util.List;

public class Topic extends ITopic{

    String lang;
    String topic_id;
    String name;
    String created_at;
    String following_count;
    String questions_count;
    boolean following;
    List<String> sample_questions;
    MediaV2 cover;

    /**
     * Leaves every field at its default, for instances that a parser fills in.
     */
    public Topic() {}

    /**
     * Builds a topic from a name only. The id, language and creation time stay null, the follow
     * state is false, and both counts start as "0".
     */
    public Topic(String name) {
        this.name = name;
        this.following_count = "0";
        this.questions_count = "0";
    }

    @Override
    public String getID() {
        return topic_id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLanguage() {
        return lang;
    }

    @Override
    public String getCreatedAt() {
        return created_at;
    }

    @Override
    public String getFollowingCount() {
        return following_count;
    }

    public void setFollowingCount(String count) {
        following_count = count;
    }

    @Override
    public String getQuestionsCount() {
        return questions_count;
    }

    @Override
    public boolean getIsFollowing() {
        return following;
    }

    @Override
    public void setIsFollowing(boolean isFollowing) {
        following = isFollowing;
    }

    public List<String> getQuestionPreviews() {
        return sample_questions;
    }

    public MediaV2 getCoverMedia() {
        return cover;
    }
}
