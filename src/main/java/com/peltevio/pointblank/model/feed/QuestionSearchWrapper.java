/*
 * Question search result: a page of feed entries whose private subclass also carries a summary
 * with the matched Question and its feed entry. Both summary getters return null when no summary
 * is set, but feed itself must be set first.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.question.Question;

public class QuestionSearchWrapper {
    QuestionsPgList feed;

    public PgList<AbsFeedElt> getData() {
        return feed;
    }

    public Question getQuestion() {
        return feed.getQuestion();
    }

    public QuestionFeedElt getQuestionElement() {
        return feed.getQuestionElement();
    }

    private class QuestionsPgList extends PgList<AbsFeedElt> {
        QuestionSearchSummary summary;

        public Question getQuestion() {
            return summary == null ? null : summary.question;
        }

        public QuestionFeedElt getQuestionElement() {
            return summary == null ? null : summary.questionElement;
        }

        private class QuestionSearchSummary {

            public Question question;
            public QuestionFeedElt questionElement;
        }
    }
}
