package com.peltevio.pointblank.manager;

import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.paging.PgList;

import java.util.HashSet;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Keeps the ids of the topics the user follows, learnt from the topics the API returns and from
 * follow and unfollow calls, so screens can show the follow state without asking the server.
 */
@Singleton
public class TopicManager {

    private final Set<String> followedTopicIds = new HashSet<>();

    @Inject
    public TopicManager() {
    }

    /**
     * Takes the follow state of every topic in the page; a topic marked as not followed is
     * dropped from the set.
     */
    public synchronized void addTopics(PgList<Topic> topics) {
        if (topics == null || topics.getData() == null) {
            return;
        }
        for (Topic topic : topics.getData()) {
            if (topic == null || topic.getID() == null) {
                continue;
            }
            if (topic.getIsFollowing()) {
                followedTopicIds.add(topic.getID());
            } else {
                followedTopicIds.remove(topic.getID());
            }
        }
    }

    public synchronized boolean isFollowingTopic(String id) {
        return id != null && followedTopicIds.contains(id);
    }

    public synchronized void topicFollowed(Topic topic) {
        if (topic.getID() != null) {
            followedTopicIds.add(topic.getID());
        }
    }

    public synchronized void topicUnfollowed(Topic topic) {
        followedTopicIds.remove(topic.getID());
    }
}
