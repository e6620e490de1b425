/*
 * Topic search result: a page of QuestionFeedElt entries whose private subclass adds a summary
 * holding the Topic. getTopic returns null without a summary but needs feed to be set.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.paging.PgList;

public class TopicSearchWrapper {
    QuestionsPgList feed;

    public PgList<QuestionFeedElt> getData() {
        return feed;
    }

    public Topic getTopic() {
        return feed.getTopic();
    }

    private class QuestionsPgList extends PgList<QuestionFeedElt> {
        QuestionSearchSummary summary;

        public Topic getTopic() {
            return summary == null ? null : summary.topic;
        }

        private class QuestionSearchSummary {
            public Topic topic;
        }
    }
}
