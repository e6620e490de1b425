/*
 * Shows one user's profile: a collapsing header with a cover photo, above a list driven by
 * ProfileAdapter. onCreate takes the user id from the launch intent (either a serialized ProfileV2
 * or a plain id string), wires up the views and calls refreshProfile. refreshProfile fetches a
 * ProfileWrapper off the main thread, then passes it to onProfileLoaded for the header and to the
 * adapter for the list. mProfile and mUserID are shared by the menu actions, and
 * mProfileSubscription holds the one fetch allowed in flight at a time. Results from the edit,
 * see-all-photos and gallery screens trigger a fresh fetch.
 */
package com.peltevio.pointblank.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.adapter.ProfileAdapter;
import com.peltevio.pointblank.enums.ReportReason;
import com.peltevio.pointblank.event.action.ActionPostDeleted;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.interfaces.ICoverPhoto;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.model.user.ProfileWrapper;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.decoration.BottomSpaceSkipFirstDec;
import com.headers.decoration.HeaderDecor;
import com.d.a.HeaderTouchListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flurry.android.FlurryAgent;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.Subscription;
import org.greenrobot.eventbus.EventBus;
import rx.Observable;
import rx.schedulers.Schedulers;
import timber.log.Timber;

public class ProfileActivity extends AbstractPointBlankActivity
		implements ProfileAdapter.OnMediaClickedListener, ProfileAdapter.OnSeeAllPhotosClickedListener {
	/**
	 * onActivityResult compares these request codes with the result code to decide whether to
	 * reload the profile.
	 */
	private static final int REQUEST_CODE = 9707;
	public static final int RESULT_DATA_CHANGED = 4474;
	public static final int SEE_ALL_PHOTOS_REQ_CODE = 1103;
	private static final int MEDIA_GALLERY_REQ_CODE = 3691;
	public static final String EXTRA_USER_ID = "EXTRA_USER_ID";
	ProfileAdapter mAdapter;
	@Bind(R.id.appbarlayout) AppBarLayout		    mAppBarLayout;
	@Bind(R.id.collapsing_toolbar) CollapsingToolbarLayout mCollapsingToolbar;
	@Bind(R.id.coverPhoto) SimpleDraweeView		        mCoverPhoto;
	@Bind(R.id.coverPhotoExplicitMask) FrameLayout              mCoverPhotoExplicitMask;
	HeaderDecor mHeaderDecor;
	RecyclerView.LayoutManager mLayoutManager;
	@Bind(R.id.loading_view) View			         mLoadingView;
	Menu			            mOptionsMenu;
	ProfileV2			   mProfile;
	Observable<ProfileWrapper>	   mProfileWrapperObs;
	Subscription			   mProfileSubscription;
	@Bind(R.id.profile_rv) RecyclerView                    mRecyclerView;
	BottomSpaceSkipFirstDec		   mSpaceDecor10;
	@Bind(R.id.swipeRefreshLayout) SwipeRefreshLayout	  mSwipeRefreshLayout;
	@Bind(R.id.toolbar) Toolbar mToolbar;
	String			            mUserID;
	boolean			      dataLoaded = false;

	public static void launchProfileActivity(Context context, String username) {
		Intent it = new Intent(context, ProfileActivity.class);
		it.putExtra(EXTRA_USER_ID, username);
		context.startActivity(it);
	}

	public static Intent getLaunchIntent(Context context, String username) {
		Intent it = new Intent(context, ProfileActivity.class);
		it.putExtra(EXTRA_USER_ID, username);
		return it;
	}

	/**
	 * Passing the whole profile lets onCreate fill mProfile and mUserID before any network call.
	 */
	public static Intent getLaunchIntent(Context context, ProfileV2 profile) {
		Intent it = new Intent(context, ProfileActivity.class);
		it.putExtra(ProfileV2.class.getCanonicalName(), profile);
		return it;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A serialized profile takes priority over the id string. If neither extra is present,
		// mUserID stays null and is passed to the adapter and the fetch as null.
		if (getIntent().getSerializableExtra(ProfileV2.class.getCanonicalName()) != null) {
			mProfile = (ProfileV2) getIntent().getSerializableExtra(ProfileV2.class.getCanonicalName());
			mUserID = mProfile.getUserID();
		} else if (getIntent().getStringExtra(EXTRA_USER_ID) != null) mUserID = getIntent().getStringExtra(EXTRA_USER_ID);

		setContentView(R.layout.activity_profile);
		// This must follow setContentView, because binding searches the inflated layout for each
		// id.
		ButterKnife.bind(this);

		mSwipeRefreshLayout.setColorSchemeResources(Utilities.loadingColors);

		if (mToolbar != null) {
			setSupportActionBar(mToolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		// The title stays empty until onProfileLoaded sets the display name.
		mCollapsingToolbar.setTitle("");

		mAdapter = new ProfileAdapter(this, mUserID, false, new ProfileAdapter.Callback() {
			@Override
			public void onEditClicked(IProfile profile) {
			    ICoverPhoto c = profile.getCoverPhoto();
			    String cURL = null;
			    // With no cover photo, the edit screen receives a null URL and an offset of 0.
			    int offset = 0;
			    if (c != null) {
				cURL = c.getDefaultURL();
				offset = Integer.parseInt(c.getYOffset());
			    }
				// On RESULT_OK, this request code makes onActivityResult call refreshProfile.
				startActivityForResult(EditProfileActivity.getLaunchIntent(ProfileActivity.this,
						profile.getFullnameWithoutEmoji(), profile.getUsername(), profile.getStatus(), 
						profile.getProfilePhoto().getDefaultURL(), cURL, offset), REQUEST_CODE);
			}

			@Override
			public void onSettingsClicked() {
				launchSettings(null);
			}
		});

		mHeaderDecor = new HeaderDecor(mAdapter);
		// Only full data changes invalidate the header decoration's state; finer item-range
		// notifications leave it as it is.
		mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onChanged() {
				mHeaderDecor.invalidateHeaders();
			}
		});
		mAdapter.setOnSeeAllPhotosPostListener(this);
		mAdapter.setOnDeleteMediaPostListener(this);

		// The list stays hidden behind the loading view until onProfileLoaded makes it visible.
		mRecyclerView.setVisibility(View.GONE);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addItemDecoration(mHeaderDecor);
		int spacing = getResources().getDimensionPixelSize(R.dimen.spacing_normal);
		mSpaceDecor10 = new BottomSpaceSkipFirstDec(spacing);
		mRecyclerView.addItemDecoration(mSpaceDecor10);

		mAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout,
										int verticalOffset) {
				if (mToolbar != null) {
					Drawable background = mToolbar.getBackground();
					// verticalOffset is 0 when the app bar is fully expanded and grows more
					// negative as it collapses. The toolbar's alpha is 255 plus that offset,
					// floored at 0. For example, -100 gives 155, and -300 gives 0.
					int alpha = verticalOffset + 255;
					alpha = Math.max(alpha, 0);
					background.setAlpha(alpha);
					// setBackground exists only from Jelly Bean onward, so older devices use
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
						mToolbar.setBackgroundDrawable(background);
					else mToolbar.setBackground(background);
				}
				// Pull-to-refresh works only while the app bar is fully expanded; otherwise a
				// downward drag scrolls the list.
				mSwipeRefreshLayout.setEnabled(verticalOffset == 0);
			}
		});

		mLayoutManager = new LinearLayoutManager(this);
		mRecyclerView.setLayoutManager(mLayoutManager);

		mSwipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshProfile();
			}
		});

		HeaderTouchListener touchListener = new HeaderTouchListener(mRecyclerView, mHeaderDecor);
		touchListener.setOnHeaderClickListener(new HeaderTouchListener.OnHeaderClickListener() {
			@Override
			public boolean onHeaderClick(View view, MotionEvent e) {
				// Left half of the header shows posts, right half shows questions
				int width = Utilities.getScreenWidth();
				// For example, on a 1080-pixel-wide screen a tap at x=400 selects POSTS. The list
				// then scrolls to position 1, and returning true consumes the tap.
				if (e.getX() < width / 2) mAdapter.switchType(ProfileAdapter.Type.POSTS);
				else mAdapter.switchType(ProfileAdapter.Type.QUESTIONS);
				mRecyclerView.smoothScrollToPosition(1);
				return true;
			}
		});
		mRecyclerView.addOnItemTouchListener(touchListener);
		mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// Expand the app bar again once the list is back at the top while collapsed
				int pos = ((LinearLayoutManager) mRecyclerView.getLayoutManager())
						.findFirstCompletelyVisibleItemPosition();
				// The app bar's bottom edge is its y plus its height. For example, a 600-pixel bar
				// at y=-456 shows 144 pixels. If that equals a 144-pixel toolbar, the bar is
				// collapsed down to the toolbar while item 0 is fully visible, so it is expanded
				// again.
				int appBarVisibleHeight = (int) (mAppBarLayout.getY() + mAppBarLayout.getHeight());
				int toolbarHeight = mToolbar.getHeight();
				if (pos == 0 && (appBarVisibleHeight == toolbarHeight)) {
					mAppBarLayout.setExpanded(true, true);
				}
				super.onScrolled(recyclerView, dx, dy);
			}
		});

		// This is the first load; later loads come from pull-to-refresh and activity results.
		refreshProfile();
	}

	public void refreshProfile() {
		// Cancelling the previous fetch keeps an older response from overwriting a newer one.
		if (mProfileSubscription != null) mProfileSubscription.unsubscribe();
		mProfileWrapperObs = ReactiveAPIService.getInstance().fetchProfile(mUserID, true).cache();
		// The request runs on a new thread, and the callbacks run on the main thread because they
		// touch views.
		mProfileSubscription = mProfileWrapperObs.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new DefaultSubscriber<ProfileWrapper>() {
					@Override
					public void onCompleted() {
						mSwipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onError(Throwable e) {
						// dataLoaded is set on failure as well as on success. The user sees only a
						// toast, with the loading view hidden.
						dataLoaded = true;
						mSwipeRefreshLayout.setRefreshing(false);
						mLoadingView.setVisibility(View.GONE);
						Utilities.showToastAtTop(ProfileActivity.this,
								getString(R.string.error_occured_please_try_again), Toast.LENGTH_SHORT);
					}

					@Override
					public void onNext(ProfileWrapper profileWrapper) {
						dataLoaded = true;
						mProfile = (ProfileV2) profileWrapper.getProfile();
						// The header is updated before the list. If the wrapper carries no
						// profile, onProfileLoaded finishes the activity, but refreshData still
						// runs.
						onProfileLoaded(mProfile);
						mAdapter.refreshData(profileWrapper);
					}
				});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu is inflated only when viewing someone else: mUserID is neither "me" nor the
		// stored username, compared without regard to case. On your own profile no items are added
		// and mOptionsMenu stays null.
		if (!"me".equalsIgnoreCase(mUserID) &&
				!(PrefManager.getInstance().getPrefString("USERNAME", "")
				                          .equalsIgnoreCase(mUserID))) {
			mOptionsMenu = menu;
			getMenuInflater().inflate(R.menu.menu_profile, menu);
			// The message item starts visible only if the profile is already loaded, chat is
			// enabled and the user accepts messages. onProfileLoaded shows it later otherwise.
			mOptionsMenu.findItem(R.id.action_message).setVisible(mProfile != null &&
					ExperimentManager.getInstance().isChatEnabled() && mProfile.getIsMessageable());
		}

		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A sticky post-deletion event is consumed here, so each deletion is removed from the
		// adapter once even if it was posted while this screen was paused.
		ActionPostDeleted event = EventBus.getDefault().getStickyEvent(ActionPostDeleted.class);
        if (event != null) {
            EventBus.getDefault().removeStickyEvent(event);
            mAdapter.removePost(event.getPost());
        }
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Unsubscribing stops a pending fetch from calling back into views after the activity is
		// destroyed.
		if (mProfileSubscription != null) mProfileSubscription.unsubscribe();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful edit or see-all-photos result reloads the profile, and so does a gallery
		// result that reports a deleted media post.
		if ((requestCode == REQUEST_CODE && resultCode == RESULT_OK)
				|| (requestCode == SEE_ALL_PHOTOS_REQ_CODE && resultCode == RESULT_OK)
				|| (requestCode == MEDIA_GALLERY_REQ_CODE && resultCode == SeeAllPhotosActivity.DELETE_MEDIA_POST)) refreshProfile();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// flag becomes true only after a share is actually sent. Every other case still defers to
		// super.onOptionsItemSelected.
		boolean flag = false;
		switch (item.getItemId()) {
		case R.id.action_message:
				// mProfile is not null-checked here, because the message item is made visible only
				// once a profile is loaded.
				startActivity(ChatActivity.getLaunchIntent(getApplicationContext(),
						Utilities.transformProfile(mProfile)));
			break;
		case R.id.menu_share:
			// With no profile loaded, the share does nothing and falls through to super.
			if (mProfile != null) {
				FlurryAgent.logEvent("Profile Shared");
				AnalyticsManager.sendGAEvent("Share", "Profile Share Tapped");
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(
						Intent.EXTRA_TEXT,
						getResources().getString(
								R.string.check_out_this_profile_on_kiwi)
								+ " "
								+ getResources().getString(R.string.kiwi_url)
								+ mProfile.getUsername());
				sendIntent.setType("text/plain");
				startActivity(sendIntent);
				flag = true;
				break;
			}
			break;
		case R.id.menu_block:
			if (mProfile == null) {
				// Without a loaded profile the block is only reported through Timber.e and
				// nothing is sent.
				Timber.e(new Throwable("User null while blocking"));
				break;
			}
			// The please-wait dialog is dismissed in onNext or onError; onCompleted has nothing
			// left to do.
			showPleaseWaitDialog(true);
			ReactiveAPIService.getInstance().blockUser(mProfile.getUserID())
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Subscriber<EmptyClass>() {
									@Override
									public void onCompleted() {
									}

									@Override
									public void onError(Throwable e) {
										showPleaseWaitDialog(false);
									}

									@Override
									public void onNext(EmptyClass emptyClass) {
										showPleaseWaitDialog(false);
										Utilities.showToastAtTop(ProfileActivity.this,
												getString(R.string.user_blocked), Toast.LENGTH_SHORT);
									}
								});
			break;
		case R.id.menu_unblock:
			if (mProfile == null) {
				Timber.e(new Throwable("User null while unblocking"));
				break;
			}
			showPleaseWaitDialog(true);
			ReactiveAPIService.getInstance().unblockUser(mProfile.getUserID())
								.subscribeOn(Schedulers.newThread())
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Subscriber<EmptyClass>() {
									@Override
									public void onCompleted() {
									}

									@Override
									public void onError(Throwable e) {
										showPleaseWaitDialog(false);
									}

									@Override
									public void onNext(EmptyClass emptyClass) {
										showPleaseWaitDialog(false);
										Utilities.showToastAtTop(ProfileActivity.this,
												getString(R.string.user_unblocked), Toast.LENGTH_SHORT);
									}
								});

			break;



		case R.id.report_user:

			new AlertDialog.Builder(this)
					.setTitle(R.string.report_this_user)
					.setView(getLayoutInflater().inflate(R.layout.dialog_report_user, null))
					.setMessage(getString(R.string.help_us_understand_the_problem_what_is_wrong_with_this_user))
					.setPositiveButton(R.string.report,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									// The reason comes from the dialog's radio group; no
									// selection, or any unmatched id, counts as SPAM.
									RadioGroup group = (RadioGroup) ((AlertDialog) dialog).findViewById(R.id.reason_rg);
									ReportReason reason;
									switch(group.getCheckedRadioButtonId()) {
										case R.id.abusive:
											reason = ReportReason.ABUSE;
											break;
										case R.id.sensitive:
											reason = ReportReason.SENSITIVE;
											break;
										case R.id.pretending:
											reason = ReportReason.FAKE;
											break;
										default:
											reason = ReportReason.SPAM;
									}

									// The report uses mUserID rather than mProfile, so it works
									// before the profile loads. The success toast is shown right
									// away without waiting for the request to finish.
									ReactiveAPIService.getInstance().reportUser(mUserID, reason)
											.subscribeOn(Schedulers.newThread())
											.observeOn(AndroidSchedulers.mainThread())
											.subscribe(new DefaultSubscriber());
									Utilities.showToastAtTop(ProfileActivity.this, getString(R.string.user_successfully_reported), Toast.LENGTH_SHORT);
								}
							}).setNegativeButton(R.string.cancel, null)
					.show();

			break;
		default:
			break;
		}
		
		return flag || super.onOptionsItemSelected(item);
	}

	public void onProfileLoaded(final ProfileV2 profile) {
		mProfile = profile;
		// A missing profile means the user does not exist, so a toast is shown and the screen
		// closes.
		if (mProfile == null) {
			Utilities.showToastAtTop(this, getString(R.string.username_doesnt_exist),
					Toast.LENGTH_SHORT);
			finish();
		} else {
			AnalyticsMap.sendProfileViewed(mProfile);
			mRecyclerView.setVisibility(View.VISIBLE);
			mLoadingView.setVisibility(View.GONE);
			mCollapsingToolbar.setTitle(mProfile.getDisplayName());
			
			// invalidateOptionsMenu rebuilds the menu through onCreateOptionsMenu, which
			// recomputes the message item's visibility from the now-loaded profile.
			if (ExperimentManager.getInstance().isChatEnabled() && mProfile.getIsMessageable()
					&& mOptionsMenu != null && mOptionsMenu.findItem(R.id.action_message) != null) {
				mOptionsMenu.findItem(R.id.action_message).setVisible(true);
				invalidateOptionsMenu();
			}

			// For explicit profiles with the filter on, the mask covers the cover photo, and
			// tapping it opens the full-screen photo.
			if (profile.getIsExplicit() && PrefManager.getInstance().isExplicitFilterEnabled()) {
				mCoverPhotoExplicitMask.setVisibility(View.VISIBLE);
				mCoverPhotoExplicitMask.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (profile.getCoverPhoto() != null && profile.getCoverPhoto().getDefaultURL() != null)
							   Utilities.showFullScreenPhoto(ProfileActivity.this, profile.getCoverPhoto().getDefaultURL());
					}
					
				});
			}
			// The cover is drawn using the photo's vertical offset, and the image callback does
			// nothing. Without a cover URL, the image is cleared so no earlier cover remains.
			if (profile.getCoverPhoto() != null && profile.getCoverPhoto().getDefaultURL() != null) {
			       Utilities.setImageUrlWithOffset(this, mCoverPhoto, profile.getCoverPhoto().getDefaultURL(), 
				       Integer.parseInt(profile.getCoverPhoto().getYOffset()), new Utilities.ImageSetCallback() {
					@Override
					public void onImageSet(Bitmap b) {
					}});
			    mCoverPhoto.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utilities.showFullScreenPhoto(ProfileActivity.this, profile.getCoverPhoto().getDefaultURL());
					}
				});
			} else mCoverPhoto.setImageDrawable(null);
		}
	}

	@Override
	public void onSeeAllPhotosPostListener(Context context, String username) {
		// Returning from this screen with RESULT_OK reloads the profile.
		startActivityForResult(SeeAllPhotosActivity.getLaunchIntent(context, username), SEE_ALL_PHOTOS_REQ_CODE);
	}

	@Override
	public void onMediaClicked(Context context, int pos, boolean noMorePosts, String scrollId, String username) {
		// Returning from the gallery with the delete-media-post result reloads the profile.
		startActivityForResult(GalleryActivity.getLaunchIntent(
				context, pos, noMorePosts, scrollId, username), MEDIA_GALLERY_REQ_CODE);
	}

	@Override
	public String getCurrentScreen() {
		// The activity reports this fixed screen name.
		return "PROFILE";
	}
}
