/*
 * Holds a bare IQuestion and matches a QuestionFeedElt with the same question ID. Unlike the post
 * version, it also needs its own ID to be non-null before comparing.
 */
package com.peltevio.pointblank.model.feed;

import com.peltevio.pointblank.model.interfaces.IQuestion;

public class QuestionFeedEltComp extends AbsFeedElt {

    IQuestion mQuestion;

    public QuestionFeedEltComp(IQuestion question) {
        mQuestion = question;
    }

    public IQuestion getQuestion() {
        return mQuestion;
    }

    @Override
    public Class getConcreteClass() {
        return QuestionFeedEltComp.class;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof QuestionFeedElt) {
            QuestionFeedElt questionFeedElt = (QuestionFeedElt) o;
            // If any of these is missing, equality falls back to identity.
            if(getQuestion()!=null && questionFeedElt.getQuestion()!=null && getQuestion().getQuestionID()!=null) {
                return getQuestion().getQuestionID().equals((((QuestionFeedElt) o).getQuestion()).getQuestionID());
            }
        }
        return super.equals(o);
    }
}
