/*
 * Shows a single post in a GalleryFragment, with no paging. loadMore does nothing, and both
 * deleting the post and pressing Back finish the activity without setting a result.
 */
package com.peltevio.pointblank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.fragment.GalleryFragment;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.view.OnSizeChangeFrameLayout;

public class GallerySingleActivity extends AbstractPointBlankActivity implements GalleryFragment.GalleryFragmentListener {

    public static final String EXTRA_POST = "EXTRA_POST";

    public static Intent getLaunchIntent(Context context, IPost post) {
        Intent it = new Intent(context, GallerySingleActivity.class);
        it.putExtra(EXTRA_POST, post);
        return it;
    }

    @Bind(R.id.fragment_container)
    OnSizeChangeFrameLayout mFragmentContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launcher accepts any IPost, but this cast needs the extra to be a Post.
        Post post = (Post) getIntent().getSerializableExtra(EXTRA_POST);
        setContentView(R.layout.activity_fragment_container);
        ButterKnife.bind(this);
        // The fragment is added without a tag or a back-stack entry, so Back closes the activity
        // directly.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, GalleryFragment.newInstance(post)).commit();
    }

    @Override
    public void onBackPressed() {
        finish();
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

    }

    @Override
    public void onPostDeleted(IPost post) {
        finish();
    }
}
