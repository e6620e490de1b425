/*
 * Shows a paged list of profiles (askers, sharers, likers, followers or following), chosen by an
 * int lookup type in the launch intent. onCreate reads the extras, picks the title and item
 * wrapper class for that type, connects the adapter to the RecyclerView and then loads data.
 * loadData picks the matching ReactiveAPIService fetch and feeds its results straight into the
 * adapter's subscriber on the main thread. The adapter reports back through the
 * PgListAdapterListener callbacks, and an empty result closes the screen.
 */
package com.peltevio.pointblank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.PgListAdapter;
import com.peltevio.pointblank.adapter.UserListAdapterV2;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.user.AskerWrapper;
import com.peltevio.pointblank.model.user.FollowerWrapper;
import com.peltevio.pointblank.model.user.LikerWrapper;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.model.user.SharerWrapper;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsEnum;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UserListActivity extends AbstractPointBlankActivity implements PgListAdapter.PgListAdapterListener {

    /**
     * Lookup type values; every switch here treats any other value, including the -1 default read
     * in onCreate, as ASKER.
     */
    public static final String ARG_LOOKUP_TYPE = "USER_LIST_LOOKUP_TYPE";
    public static final int LOOKUP_TYPE_ASKER = 1;
    public static final int LOOKUP_TYPE_SHARER = 2;
    public static final int LOOKUP_TYPE_LIKER = 3;
    public static final int LOOKUP_TYPE_FOLLOWERS = 4;
    public static final int LOOKUP_TYPE_FOLLOWING = 5;

    /**
     * Extra keys, used only by getLaunchIntent and onCreate.
     */
    private static String USER_ID = "USER_ID";
    private static String QUESTION_ID = "QUESTION_ID";

    private UserListAdapterV2 adapter;
    private int type;
    private String userID;
    private String questionID;
    private Subscription subscription;

    @Bind(R.id.askers_list_rv)
    RecyclerView recyclerView;

    /**
     * Both ids are passed unchanged to whichever fetch loadData selects.
     */
    public static Intent getLaunchIntent(Context context, int type, String userID, String questionID) {
        Intent intent = new Intent(context, UserListActivity.class);
        intent.putExtra(ARG_LOOKUP_TYPE, type);
        intent.putExtra(USER_ID, userID);
        intent.putExtra(QUESTION_ID, questionID);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing type reads as -1, which falls to the asker branch of every switch.
        type = getIntent().getIntExtra(ARG_LOOKUP_TYPE, -1);
        userID = getIntent().getStringExtra(USER_ID);
        questionID = getIntent().getStringExtra(QUESTION_ID);

        // The layout must be set before ButterKnife.bind so that askers_list_rv can be found.
        setContentView(R.layout.activity_userlist_activity);
        ButterKnife.bind(this);

        // type must already be read here, since the title and the wrapper class depend on it.
        adapter = setupAdapterAndTitle();
        // The listener is set before loadData so that the empty callback can fire on the first
        // result.
        adapter.setListener(this);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));

        loadData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the adapter's subscriber from receiving results after the activity is
        // destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void refreshFinished() {

    }

    @Override
    public void empty() {
        finish();
    }

    @Override
    public void notEmpty() {

    }

    @Override
    public String getCurrentScreen() {
        // Maps the type to its analytics screen name; unknown types report ASKERS_LIST.
        switch (type) {
            case LOOKUP_TYPE_SHARER:
                return AnalyticsEnum.SHARERS_LIST.toString();
            case LOOKUP_TYPE_LIKER:
                return AnalyticsEnum.LIKERS_LIST.toString();
            case LOOKUP_TYPE_FOLLOWERS:
                return AnalyticsEnum.FOLLOWERS_LIST.toString();
            case LOOKUP_TYPE_FOLLOWING:
                return AnalyticsEnum.FOLLOWING_LIST.toString();
            case LOOKUP_TYPE_ASKER:
            default:
                return AnalyticsEnum.ASKERS_LIST.toString();
        }
    }

    private UserListAdapterV2 setupAdapterAndTitle() {
        // Each case sets the title and the wrapper class the adapter uses for items; every case
        // but the asker case also pushes its screen name onto the application's screen stack.
        switch (type) {
            case LOOKUP_TYPE_ASKER:
                setupActionBar(getString(R.string.askers));
                return new UserListAdapterV2(this, AskerWrapper.class);
            case LOOKUP_TYPE_SHARER:
                setupActionBar(getString(R.string.sharers));
                PointBlankApplication.getInstance().addToScreenStack(AnalyticsEnum.SHARERS_LIST.toString());
                return new UserListAdapterV2(this, SharerWrapper.class);
            case LOOKUP_TYPE_LIKER:
                setupActionBar(getString(R.string.likers));
                PointBlankApplication.getInstance().addToScreenStack(AnalyticsEnum.LIKERS_LIST.toString());
                return new UserListAdapterV2(this, LikerWrapper.class);
            case LOOKUP_TYPE_FOLLOWERS:
                setupActionBar(getString(R.string.followers));
                PointBlankApplication.getInstance().addToScreenStack(AnalyticsEnum.FOLLOWERS_LIST.toString());
                return new UserListAdapterV2(this, FollowerWrapper.class);
            case LOOKUP_TYPE_FOLLOWING:
                setupActionBar(getString(R.string.following_title));
                PointBlankApplication.getInstance().addToScreenStack(AnalyticsEnum.FOLLOWING_LIST.toString());
                // The following list uses FollowerWrapper, the same wrapper class as the followers
                // list.
                return new UserListAdapterV2(this, FollowerWrapper.class);
        }
        // Reached for any type outside 1 to 5.
        setupActionBar(getString(R.string.askers));
        return new UserListAdapterV2(this, AskerWrapper.class);
    }

    private void loadData() {
        Observable<PgList<ProfileV2>> observable;
        // default shares the asker branch, so observable is always assigned before use.
        switch (type) {
            case LOOKUP_TYPE_ASKER:
            default:
                observable = ReactiveAPIService.getInstance().fetchAskers(userID, questionID);
                break;
            case LOOKUP_TYPE_SHARER:
                observable = ReactiveAPIService.getInstance().fetchSharers(userID, questionID);
                break;
            case LOOKUP_TYPE_LIKER:
                observable = ReactiveAPIService.getInstance().fetchLikers(userID, questionID);
                break;
            case LOOKUP_TYPE_FOLLOWERS:
                observable = ReactiveAPIService.getInstance().fetchFollowers(userID, questionID);
                break;
            case LOOKUP_TYPE_FOLLOWING:
                observable = ReactiveAPIService.getInstance().fetchFollowing(userID, questionID);
                break;
        }

        subscribeWithFallback(observable);
    }

    private void subscribeWithFallback(Observable<PgList<ProfileV2>> observable) {
        // The network call starts on a new thread, and results are delivered on the main thread,
        // where the adapter's subscriber can change views.
        subscription = observable.subscribeOn(Schedulers.newThread())
                  .observeOn(AndroidSchedulers.mainThread())
                  .subscribe(adapter.getSubscriber());
    }
}
