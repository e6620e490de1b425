/*
 * Shows the list of questions for one user. A launch intent carries the user id and profile, and
 * onCreate reads both, builds the recycler view and adapter, then starts a fetch whose results
 * reach the adapter's subscriber on the main thread. Only when the user is the viewer does tapping
 * a question open the answer screen for a result. A successful answer sets two preferences and
 * removes that question from the list by its id.
 */
package com.peltevio.pointblank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.AMAQuestionsAdapter;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.question.Question;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.v2.activity.PersonalAnswerActivity;
import com.peltevio.pointblank.view.decoration.BottomSpaceDec;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.schedulers.Schedulers;

public class PendingQuestionsActivity extends AbstractPointBlankActivity {

    /**
     * Passed to startActivityForResult when opening the answer screen, and matched again in
     * onActivityResult to recognise that screen's result.
     */
    public static final int ANSWER_REQUEST_CODE = 4553;
    private static String EXTRA_USER_ID = "EXTRA_USER_ID";
    private static String EXTRA_PROFILE = "EXTRA_PROFILE";
    @Bind(R.id.pending_questions_rv)
    RecyclerView mRecyclerView;
    AMAQuestionsAdapter mAdapter;
    private String mUserId;
    private IProfile mProfile;

    /**
     * Both extras are needed, because onCreate reads the profile's question count with no null
     * check while building the title.
     */
    public static Intent getLaunchIntent(Context context, String userId, IProfile profile) {
        Intent intent = new Intent(context, PendingQuestionsActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        intent.putExtra(EXTRA_PROFILE, profile);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUserId = getIntent().getStringExtra(EXTRA_USER_ID);
        mProfile = (IProfile) getIntent().getSerializableExtra(EXTRA_PROFILE);
        // The action bar title formats the profile's question count into a string resource, so
        // mProfile must be set first.
        setupActionBar(getString(R.string.personal_questions_NUMBER, mProfile.getQuestionsCount()));
        setContentView(R.layout.activity_pending_questions);

        // Binding has to follow setContentView so that pending_questions_rv exists; mRecyclerView
        // is used right after this call.
        ButterKnife.bind(this);

        int space = getResources().getDimensionPixelSize(R.dimen.spacing_normal);
        mRecyclerView.addItemDecoration(new BottomSpaceDec(space));
        RecyclerView.LayoutManager lm = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(lm);
        // The callback stays null for other users' lists, so only the viewer's own list opens the
        // answer screen from a tap.
        AMAQuestionsAdapter.QuestionClickCallback callback = null;
        if (Utilities.isMe(mUserId)) {
            callback = new AMAQuestionsAdapter.QuestionClickCallback() {
                @Override
                public void onQuestionClicked(IQuestion question) {
                    AnalyticsMap.sendQuestionTapped(question);
                    startActivityForResult(PersonalAnswerActivity.getLaunchIntent(PendingQuestionsActivity.this, question, PendingQuestionsActivity.class.getSimpleName()), ANSWER_REQUEST_CODE);
                }
            };
        }
        mAdapter = new AMAQuestionsAdapter(this, mUserId, mProfile, callback);
        mRecyclerView.setAdapter(mAdapter);
        // The fetch starts only after mAdapter is assigned, because refreshData subscribes
        // mAdapter's subscriber.
        refreshData();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.questions);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only a RESULT_OK coming back for ANSWER_REQUEST_CODE is handled. Other results go only
        // to the superclass.
        if (requestCode == ANSWER_REQUEST_CODE && resultCode == RESULT_OK) {
            // Sets a flag asking for the questions to be refreshed on resume.
            PrefManager.getInstance().setPref("REFRESH_QUESTIONS_ON_RESUME", true);
            // update notification time stamp
            PrefManager.getInstance().setPref("LAST_NOTIFICATIONS_FETCH", 0L);
            // remove question
            String questionId = data.getStringExtra("EXTRA_QUESTION_ID");
            // Only the id is set on the Question that is handed to removeItem, so nothing else
            // identifies the item to remove.
            if (questionId != null) {
                Question q = new Question();
                q.setQuestionID(questionId);
                mAdapter.removeItem(q);
            }
        }
    }

    @Override
    public String getCurrentScreen() {
        return "AMA_QUESTIONS";
    }

    /**
     * The request runs on a new thread and the results are observed on the main thread, so the
     * adapter's subscriber receives them where views can be updated.
     */
    private void refreshData() {
        Observable<PgList<Question>> obs = ReactiveAPIService.getInstance().fetchQuestions(mUserId);
        obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mAdapter.getSubscriber());
    }

}
