/*
 * Lazily created singleton that listens for manager update events and records reported nearby
 * question ids in a persisted preference string set. update posts its work through a Handler, and
 * the posted task locks on the singleton, so each preference read-modify-write runs alone.
 */
package com.peltevio.pointblank.store;

import android.os.Handler;

import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.PrefManager;

import java.util.HashSet;
import java.util.Set;

public class LocalDataStore implements AbstractManager.UpdateListener {

    /**
     * volatile so the double-checked locking in getInstance sees a fully assigned reference.
     */
    private static volatile LocalDataStore mInstance;
    private Set<String> progressQuestions;

    public LocalDataStore() {

    }

    public static LocalDataStore getInstance() {
        if (mInstance == null) {
            synchronized (LocalDataStore.class) {
                if (mInstance == null) {
                    mInstance = new LocalDataStore();
                    mInstance.progressQuestions = new HashSet<>();
                }
            }
        }
        return mInstance;
    }

    public boolean isQuestionInProgress(String questionId) {
        return progressQuestions.contains(questionId);
    }

    @Override
    public void update(final UpdateEvent e, final Object data) {
        // new Handler() binds to the calling thread's Looper, so update must be called from a
        // thread that has one, and the task runs later on that thread.
        Handler handler = new Handler();
        Runnable task = new Runnable() {
            @Override
            public void run() {
                synchronized (mInstance) {
                    switch (e) {
                        case NEARBY_QUESTION_REPORTED:
                            String question = (String) data;
                            // Reads the stored set, adds the id and writes the set back; a missing
                            // preference starts a fresh set, and a null id rewrites the set
                            // unchanged.
                            Set<String> questions = PrefManager.getInstance().getPrefStringSet("NEARBY_QUESTIONS_REPORTED");
                            if (questions == null) questions = new HashSet<>();
                            if (question != null) questions.add(question);
                            PrefManager.getInstance().setPref("NEARBY_QUESTIONS_REPORTED", questions);
                            break;
                        // Every other event type is ignored.
                        default:
                            break;
                    }
                }
            }
        };

        handler.post(task);
    }

    @Override
    protected void finalize() throws Throwable {
        // Removes this store from KiwiAPIManager's listeners when the object is collected.
        KiwiAPIManager.getInstance().remove(this);
        super.finalize();
    }
}
