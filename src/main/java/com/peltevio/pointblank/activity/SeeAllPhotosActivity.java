/*
 * A three-column grid of one user's media posts. fetchMediaPosts supplies the posts, and each page
 * is passed to SeeAllPhotosAdapter's subscriber. When a screen started with request code
 * SEE_ALL_PHOTOS returns DELETE_MEDIA_POST, the grid is emptied and reloaded, and RESULT_OK is set
 * for this activity's caller. The deletion flag makes onBackPressed set that result again before
 * finishing.
 */
package com.peltevio.pointblank.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.SeeAllPhotosAdapter;
import com.peltevio.pointblank.model.post.PostWrapper;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.DefaultSubscriber;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class SeeAllPhotosActivity extends AbstractPointBlankActivity {
	public static final String EXTRA_USERNAME = "EXTRA_USERNAME";
	/**
	 * Request code compared against requestCode in onActivityResult.
	 */
	public static final int SEE_ALL_PHOTOS = 2208;
	/**
	 * Result code compared against resultCode in onActivityResult.
	 */
	public static final int DELETE_MEDIA_POST = 1001;
	private SeeAllPhotosAdapter mAdapter;
	private String mUsername;
	private boolean isPostDeleted = false;

	public static Intent getLaunchIntent(Context context, String username) {
		Intent i = new Intent(context, SeeAllPhotosActivity.class);
		i.putExtra(EXTRA_USERNAME, username);
		return i;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_see_all_photos);

		mUsername = getIntent().getStringExtra(EXTRA_USERNAME);
		setupActionBar(mUsername);

		RecyclerView rvShowAllPhotos = (RecyclerView) findViewById(R.id.rvShowAllPhotos);
		mAdapter = new SeeAllPhotosAdapter(this, mUsername);
		rvShowAllPhotos.setLayoutManager(new GridLayoutManager(this, 3));
		rvShowAllPhotos.setAdapter(mAdapter);
		loadPhotos();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both codes must match; any other result is ignored.
		if (requestCode == SEE_ALL_PHOTOS && resultCode == DELETE_MEDIA_POST) {
			mAdapter.emptyData();
			mAdapter.setLoading(true);
			loadPhotos();
			// Remembered so onBackPressed sets RESULT_OK again before finishing.
			isPostDeleted = true;
			setResult(Activity.RESULT_OK);
		}
	}

	private void loadPhotos() {
		// No subscribeOn is applied, so the request runs on whatever scheduler fetchMediaPosts
		// already uses. Only the callbacks are moved to the main thread.
		ReactiveAPIService.getInstance().fetchMediaPosts(mUsername)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DefaultSubscriber<PostWrapper>() {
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
						// Wraps the posts in a one-item Observable, so the adapter's subscriber
						// receives the list followed by onCompleted.
						Observable.just(postWrapper.getPosts()).subscribe(mAdapter.getSubscriber());
					}
				});
	}


	@Override
	public void onBackPressed() {
		if (isPostDeleted) {
			setResult(Activity.RESULT_OK);
		}
		super.onBackPressed();
	}

	@Override
	public String getCurrentScreen() {
		return "MEDIA_GRID";
	}
}
