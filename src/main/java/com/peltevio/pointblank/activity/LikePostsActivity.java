/*
 * Lists the posts liked by the user whose ID comes in the launch intent. onCreate sets up a
 * RecyclerView with PostsAdapter and fetches once. Each PostWrapper that arrives has its posts
 * pushed into the adapter's subscriber, and onDestroy cancels the request.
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
import com.peltevio.pointblank.adapter.PostsAdapter;
import com.peltevio.pointblank.model.post.PostWrapper;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.view.decoration.BottomSpaceDec;

import rx.android.schedulers.AndroidSchedulers;
import rx.Observable;
import rx.Subscription;
import rx.schedulers.Schedulers;

public class LikePostsActivity extends AbstractPointBlankActivity {

    @Bind(R.id.like_posts_rv)
    RecyclerView mRecyclerView;

    /**
     * The key is private, so launchLikePostsActivity is the way to supply the user ID.
     */
    private static final String USER_ID = "EXTRA_USER_ID";

    private String mUserId;
    private PostsAdapter mAdapter;
    private Subscription mSubscription;

    public static void launchLikePostsActivity(Context ctx, String userId) {
        Intent it = new Intent(ctx, LikePostsActivity.class);
        it.putExtra(USER_ID, userId);
        ctx.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the extra, mUserId stays null and is passed as-is to the adapter and the fetch.
        if(getIntent().getStringExtra(USER_ID) != null) {
            mUserId = getIntent().getStringExtra(USER_ID);
        }

        setContentView(R.layout.activity_like_posts);
        ButterKnife.bind(this);

        mAdapter = new PostsAdapter(this, mUserId);
        mRecyclerView.setAdapter(mAdapter);

        // The decoration adds spacing_normal pixels of space at the bottom of each item.
        int spacing = this.getResources().getDimensionPixelSize(R.dimen.spacing_normal);
        mRecyclerView.addItemDecoration(new BottomSpaceDec(spacing));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        refreshData();
    }

    @Override
    protected void onDestroy() {
        // The field is cleared after unsubscribing so a second pass skips it.
        if (mSubscription != null) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
        super.onDestroy();
    }

    @Override
    protected String getActionBarTitle() {
        return getString(R.string.likes);
    }

    @Override
    public String getCurrentScreen() {
        return "LIKES_LIST";
    }

    private void refreshData() {
        Observable<PostWrapper> obs = ReactiveAPIService.getInstance().fetchLikedPosts(mUserId);

        // The fetch runs on a new thread and results arrive on the main thread, where the adapter
        // is updated.
        mSubscription = obs.subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<PostWrapper>() {

                    // Both overrides only delegate to DefaultSubscriber.
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onNext(PostWrapper postWrapper) {
                        // Observable.just hands the whole list to the adapter's subscriber as one
                        // onNext, followed by onCompleted, synchronously on the main thread.
                        Observable.just(postWrapper.getPosts()).subscribe(mAdapter.getSubscriber());
                    }
                });
    }


}
