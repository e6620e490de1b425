package com.peltevio.pointblank.model.question;

/**
 * wraps the single question response.
 */
public class SingleQuestionWrapper {

    Question question;

    /**
     * Returns the wrapped question as is, null included.
     */
    public Question getQuestion() {
        return question;
    }

}
