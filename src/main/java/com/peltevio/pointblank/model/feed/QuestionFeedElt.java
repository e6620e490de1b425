/*
 * Feed entry for a question, reading header, Question and context through a wrapped data object;
 * equality and hashing follow the question ID when a question is present.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.post.FeedEltContext;
import com.peltevio.pointblank.model.question.Question;
import com.peltevio.pointblank.model.wrappers.DataWrapper;

public class QuestionFeedElt extends AbsFeedElt {

    class QuestionFeeldEltData {
        FeedEltHeader header;
        Question question;
        FeedEltContext context;

        public FeedEltHeader getHeader() {
            return header;
        }

        public Question getQuestion() {
            return question;
        }

        public FeedEltContext getContext() {
            return context;
        }
    }

    /**
     * Every getter dereferences this wrapper and its data, so both must be set before use.
     */
    protected DataWrapper<QuestionFeeldEltData> element;

    public FeedEltHeader getHeader() {
        return element.getData().getHeader();
    }

    public Question getQuestion() {
        return element.getData().getQuestion();
    }

    public FeedEltContext getContext() {
        return element.getData().getContext();
    }

    @Override
    public Class getConcreteClass() {
        return QuestionFeedElt.class;
    }

    @Override
    public boolean equals(Object o) {
        // Matches another QuestionFeedElt by question ID when both hold a question. A
        // QuestionFeedEltComp is not this type, so it falls to identity and gives false here.
        if(o instanceof QuestionFeedElt) {
            QuestionFeedElt questionFeedElt = (QuestionFeedElt) o;
            if(getQuestion()!=null && questionFeedElt.getQuestion()!=null) {
                return getQuestion().getQuestionID().equals((((QuestionFeedElt) o).getQuestion()).getQuestionID());
            }
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        // Question ID hash when available, otherwise the identity hash.
        return getQuestion() != null && getQuestion().getQuestionID() != null ? getQuestion().getQuestionID().hashCode() : super.hashCode();
    }
}
