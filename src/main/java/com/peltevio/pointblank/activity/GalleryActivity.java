/*
 * Shows media posts as swipeable pages and adds pages as the user reaches the end. The posts and
 * the next-page URL come from ReactiveAPIService. While more posts may exist, the pager has one
 * extra trailing page holding a GalleryFragment with a null post, and loadMore fetches the page at
 * mPagingUrl. Deleting a post removes it from the list. On leaving, the list is written back to
 * ReactiveAPIService and the result carries the scroll id, the no-more-posts flag and a code that
 * tells whether any post was deleted.
 */
package com.peltevio.pointblank.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.fragment.GalleryFragment;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.network.PagingAPIService;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.DefaultSubscriber;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class GalleryActivity extends AbstractPointBlankActivity
    implements GalleryFragment.GalleryFragmentListener {

    /**
     * EXTRA_SCROLL_ID and EXTRA_NO_MORE_POSTS are used both in the launch intent and in the result
     * intent built by savePosts.
     */
    public static final String EXTRA_POS = "EXTRA_POS";
    public static final String EXTRA_USERNAME = "EXTRA_USERNAME";
    public static final String EXTRA_NO_MORE_POSTS = "EXTRA_NO_MORE_POSTS";
    public static final String EXTRA_SCROLL_ID = "EXTRA_SCROLL_ID";

    public static Intent getLaunchIntent(Context context, int pos, boolean noMorePosts, String scrollId, String username) {
        Intent it = new Intent(context, GalleryActivity.class);
        it.putExtra(EXTRA_USERNAME, username);
        it.putExtra(EXTRA_POS, Integer.valueOf(pos));
        it.putExtra(EXTRA_NO_MORE_POSTS, noMorePosts);
        it.putExtra(EXTRA_SCROLL_ID, scrollId);
        return it;
    }

    @Bind(R.id.gallery_viewpager)
    ViewPager mPager;

    private PagerAdapter mPagerAdapter;

    /**
     * The list from getStoredPostsForMedia. This activity appends pages to it and removes deleted
     * posts from it in place.
     */
    private List<Post> mPosts;

    /**
     * The URL of the next page. Null or empty means there is nothing more to load. Each response
     * replaces it with its cursor's previous link.
     */
    private String mPagingUrl;
    private String mUsername;
    private String mScrollId = null;

    private boolean mNoMorePosts = false;
    /**
     * Guards loadMore so that only one page request is pending at a time.
     */
    private boolean mCallInFlight = false;
    /**
     * Set once a post is deleted; it makes savePosts return DELETE_MEDIA_POST instead of
     * RESULT_OK.
     */
    private boolean isMediaDeleted = false;

    private Subscription mPageSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPosts = ReactiveAPIService.getInstance().getStoredPostsForMedia();
        mPagingUrl = ReactiveAPIService.getInstance().getPagingMediaPostsUrl();

        int pos = getIntent().getIntExtra(EXTRA_POS, 0);
        mUsername = getIntent().getStringExtra(EXTRA_USERNAME);
        mNoMorePosts = getIntent().getBooleanExtra(EXTRA_NO_MORE_POSTS, false);
        mScrollId = getIntent().getStringExtra(EXTRA_SCROLL_ID);

        setContentView(R.layout.activity_gallery);
        ButterKnife.bind(this);

        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.post(new Runnable() {
            @Override
            public void run() {
            }
        });

        mPager.setPageMargin(0);
        mPager.setAdapter(mPagerAdapter);
        // Jumps straight to the tapped post, with no scroll animation.
        mPager.setCurrentItem(pos, false);

        // Without a paging URL no page can load. Setting the flag drops the trailing page: the
        // count goes from size + 1 to size.
        if(mPagingUrl == null || mPagingUrl.isEmpty()) {
            mNoMorePosts = true;
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Example: with 10 posts and more expected, the count is 11. A page of 5 posts makes the list
     * 15 and the count 16. An empty page while the user is on position 10 moves them to 9, then
     * the count becomes 10.
     */
    public void handlePostsPage(List<Post> newPosts) {
        if(newPosts != null && !newPosts.isEmpty()) {
            mPosts.addAll(newPosts);
            mPagerAdapter.notifyDataSetChanged();
        } else {
            // Moves off the trailing page before it is removed, so the current page stays a real
            // post.
            if(mPager.getCurrentItem() == mPosts.size()) {
                mPager.setCurrentItem(mPosts.size()-1, true);
            }
            mNoMorePosts = true;
            mPagerAdapter.notifyDataSetChanged();
        }

        // After appending, a missing next URL means this was the last page, so the trailing page
        // is dropped.
        if(mPosts.size() != 0 && (mPagingUrl == null || mPagingUrl.isEmpty())) {
            mNoMorePosts = true;
            mPagerAdapter.notifyDataSetChanged();
        }
    }

    private void savePosts() {
        Intent intent = new Intent();
        ReactiveAPIService.getInstance().setStoredPosts(mPosts);
        intent.putExtra(EXTRA_SCROLL_ID, mScrollId);
        intent.putExtra(EXTRA_NO_MORE_POSTS, mNoMorePosts);
        // Sets the result code from isMediaDeleted and then closes the activity.
        setResult(isMediaDeleted ? SeeAllPhotosActivity.DELETE_MEDIA_POST : RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        if(isMediaDeleted){
            // result code signalling that a media post was deleted
            setResult(SeeAllPhotosActivity.DELETE_MEDIA_POST);
        }
        savePosts();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Stops onNext and onError from running against this activity after it is destroyed.
        if(mPageSubscription != null) {
            mPageSubscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected String getActionBarTitle() {
        return "";
    }

    @Override
    public String getCurrentScreen() {
        return "MEDIA_GALLERY";
    }

    @Override
    public void loadMore() {
        // Only one page request runs at a time. onNext or onError clears the flag.
        if(!mCallInFlight) {
            mCallInFlight = true;
            loadPhotos();
        }
    }

    @Override
    public void onPostDeleted(IPost post) {
        // Matches by post ID, removes only the first match, and skips null entries.
        for(int i = 0; i < mPosts.size(); i++) {
            Post p = mPosts.get(i);
            if(p != null && p.getPostID().equals(post.getPostID())) {
                mPosts.remove(i);
                break;
            }
        }

        isMediaDeleted = true;
        // DELETE_MEDIA_POST marks that a post was deleted. onBackPressed sends the same code.
        setResult(SeeAllPhotosActivity.DELETE_MEDIA_POST);
        // Because getItemPosition returns POSITION_NONE, every page is rebuilt, so the deleted
        // post's page disappears.
        mPagerAdapter.notifyDataSetChanged();
        // When the last post is deleted, the activity returns its result and closes.
        if(mPosts.isEmpty()) {
            savePosts();
        }
    }

    private void loadPhotos() {
        // Don't make request once there's no more url to pull from
        if(mPagingUrl == null || mPagingUrl.isEmpty()) {
            return;
        }

        Uri uri = Uri.parse(mPagingUrl);

        // Build scheme + authority to use as the base url of the paging API
        String authority = uri.getAuthority();
        String scheme = uri.getScheme();

        String baseUrl = scheme + "://" + authority;
        String url = mPagingUrl.replace(baseUrl + "/", "");

        // The request runs on a new thread and results arrive on the main thread, where the pager
        // and the list are updated.
        mPageSubscription = PagingAPIService.getInstance().createPagingApiManager(baseUrl).getMediaPostsPage(url)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<PgList<Post>>() {
                    @Override
                    public void onNext(PgList<Post> posts) {
                        mCallInFlight = false;

                        // The cursor's previous link is the next URL. A null or empty value makes
                        // handlePostsPage drop the trailing page and makes loadPhotos return
                        // early.
                        mPagingUrl = posts.getCursor().getPrevious();
                        handlePostsPage(posts.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        mCallInFlight = false;
                        super.onError(e);
                    }
                });
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            GalleryFragment fragment;
            // Index size exists only while more posts may come; that page gets a GalleryFragment
            // with a null post.
            if(position == mPosts.size() && !mNoMorePosts) {
                fragment = GalleryFragment.newInstance(null);
            } else {
                Post post = mPosts.get(position);
                fragment = GalleryFragment.newInstance(post);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Example: with 4 posts, the count is 5 while more may load and 4 once mNoMorePosts is
            // true.
            return mNoMorePosts ? mPosts.size() : mPosts.size() + 1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild all pages on each change, so indices shifted
            // by a deletion or by the trailing page show the right posts.
            return POSITION_NONE;
        }
    }
}
