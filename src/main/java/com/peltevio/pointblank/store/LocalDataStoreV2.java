/*
 * In-memory IDataStore that keeps the question list as given and records question ids in answered,
 * uploading and errored sets, each created on first use. getQuestionState checks these sets in a
 * fixed order, so an id found in several sets reports the first match. Nothing here is persisted.
 */
package com.peltevio.pointblank.store;

import com.peltevio.pointblank.model.question.Question;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalDataStoreV2 implements IDataStore {
    Set<String> answeredQuestions;
    Set<String> questionsBeingUploaded;
    Set<String> erroredQuestions;
    List<Question> unansweredQuestions;

    @Override
    public void saveQuestions(List<Question> questions) {
        // Stores the caller's list reference, so later changes to that list show through
        // getQuestions.
        unansweredQuestions = questions;
    }

    @Override
    public List<Question> getQuestions() {
        return unansweredQuestions;
    }

    @Override
    public Set<String> getAnsweredQuestionIds() {
        return null;
    }

    @Override
    public Set<String> getPendingUploadQuestionIds() {
        return null;
    }

    @Override
    public void addAnsweredQuestionId(String questionId) {
        if (answeredQuestions == null) answeredQuestions = new HashSet<>();
        answeredQuestions.add(questionId);
    }

    @Override
    public void addErroredQuestionId(String questionId) {
        if (erroredQuestions == null) erroredQuestions = new HashSet<String>();
        erroredQuestions.add(questionId);
        // Marking an error takes the id out of the uploading set, so its state moves from
        // UPLOADING to ERROR; the answered set is left as is.
        if(questionsBeingUploaded != null) questionsBeingUploaded.remove(questionId);
    }

    @Override
    public void addPendingUploadQuestionId(String questionId) {
        if (questionsBeingUploaded == null) questionsBeingUploaded = new HashSet<String>();
        questionsBeingUploaded.add(questionId);
    }

    @Override
    public void removeAnsweredQuestionId(String questionId) {

    }

    @Override
    public void removePendingUploadQuestionId(String questionId) {

    }

    @Override
    public Question.State getQuestionState(String questionId) {
        // A null or empty id reports UNANSWERED without consulting any set.
        if (questionId == null || questionId.isEmpty()) {
            return Question.State.UNANSWERED;
        }

        // The order is ANSWERED, then UPLOADING, then ERROR; an id marked pending and then
        // answered reports ANSWERED, because addAnsweredQuestionId does not remove it from the
        // uploading set.
        if (answeredQuestions != null && answeredQuestions.contains(questionId)) {
            return Question.State.ANSWERED;
        } else if (questionsBeingUploaded != null && questionsBeingUploaded.contains(questionId)) {
            return Question.State.UPLOADING;
        } else if (erroredQuestions != null && erroredQuestions.contains(questionId)) {
            return Question.State.ERROR;
        } return Question.State.UNANSWERED;
    }
}
