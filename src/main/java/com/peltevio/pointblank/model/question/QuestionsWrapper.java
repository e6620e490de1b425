/*
 * Holds one page of questions together with a search summary. The page is exposed through the
 * WrappedPgList getData contract, and the summary's question count is returned as a string.
 */
package com.peltevio.pointblank.model.question;

import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.network.WrappedPageAPIService;

/**
 * Wraps the api response for multiple questions.
 */
public class QuestionsWrapper implements WrappedPageAPIService.WrappedPgList<Question> {

    QuestionsPgList questions;

    public PgList<Question> getQuestions() {
        return questions;
    }

    @Override
    public PgList<Question> getData() {return questions;}

    /**
     * Reads the count through the nested summary, so it throws if either questions or its summary
     * is null.
     */
    public String getQuestionCount() { return questions.getQuestionsCount(); }

    private class QuestionsPgList extends PgList<Question> {

        QuestionSearchSummary summary;

        private class QuestionSearchSummary {

            public String questions_count;
        }

        public String getQuestionsCount() {
            return summary.questions_count;
        }
    }
}
