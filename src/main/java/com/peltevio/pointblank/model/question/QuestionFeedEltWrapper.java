package com.peltevio.pointblank.model.question;

import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.model.wrappers.DataWrapper;

import java.io.Serializable;

/**
 * Wraps the json response of the API for a question call.
 */

public class QuestionFeedEltWrapper implements Serializable {

    DataWrapper<QuestionFeedElt> question;

    /**
     * Both question and its data must be present; otherwise this throws NullPointerException.
     */
    public Question getData() {
        return question.getData().getQuestion();
    }

}
