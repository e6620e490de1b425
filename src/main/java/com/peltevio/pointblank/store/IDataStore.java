/*
 * Contract for holding the current question list and tracking question ids through answered,
 * pending-upload and errored sets, from which getQuestionState derives one state per id.
 */
package com.peltevio.pointblank.store;

import com.peltevio.pointblank.model.question.Question;

import java.util.List;
import java.util.Set;

public interface IDataStore {
    void saveQuestions(List<Question> questions);
    List<Question> getQuestions();


    // <questionId>
    Set<String> getAnsweredQuestionIds();
    Set<String>getPendingUploadQuestionIds();

    void addAnsweredQuestionId(String questionId);

    void addErroredQuestionId(String questionId);
    
    void addPendingUploadQuestionId(String questionId);

    void removeAnsweredQuestionId(String questionId);

    void removePendingUploadQuestionId(String questionId);
    
    Question.State getQuestionState(String questionId);
}
