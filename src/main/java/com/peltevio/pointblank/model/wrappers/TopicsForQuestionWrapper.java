package com.peltevio.pointblank.model.wrappers;

import com.peltevio.pointblank.model.TopicsForQuestion;

/**
 * Unwraps topics for a question from a "feed" object nested around a "data" object.
 */
public class TopicsForQuestionWrapper{

    FeedWrapper<TopicsForQuestion> feed;

    public TopicsForQuestion getData(){
        // The feed object must have been decoded, or this call throws.
        return feed.getData();
    }

    private static final class FeedWrapper<T> {
        T data;
        public T getData() {
            return data;
        }
    }
}
