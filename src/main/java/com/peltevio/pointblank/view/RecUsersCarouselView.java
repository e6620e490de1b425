/*
 * Shows a carousel of recommended people on top of RecommendCarouselView. Each row is a
 * RecUserView for the profile at currentPos. All rows share one callback, which calls replaceView
 * on the row when the user is dismissed or followed, as long as data is loaded. Hide records the
 * current time under a preference and hides the carousel. More opens the find-friends screen.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.FragmentContainerActivity;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.user.ProfileV2;

public class RecUsersCarouselView extends RecommendCarouselView<RecUserView, ProfileV2> {

    /**
     * Created in init and passed to every row built by createRow.
     */
    RecUserView.DismissCallback dismissCallback;

    public RecUsersCarouselView(Context context) {
        super(context);
    }

    public RecUsersCarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void init(Context context) {
        // The base class's setup runs before the callback is created.
        super.init(context);
        dismissCallback = new RecUserView.DismissCallback() {
            @Override
            public void onDismiss(View view) {
                // Without loaded data there is nothing to replace the row with, so the call is
                // skipped.
                if(data != null) {
                    replaceView(view);
                }
            }

            @Override
            public void onFollowed(View view) {
                if(data != null) {
                    replaceView(view);
                }
            }
        };
    }

    @Override
    @NonNull
    protected String getHeaderString() {
        return getContext().getString(R.string.recommended_people);
    }

    @Override
    protected RecUserView createRow() {
        // currentPos must be a valid index into the loaded list.
        RecUserView userView = new RecUserView(getContext(), data.getData().get(currentPos), dismissCallback);
        return userView;
    }

    @Override
    protected void onHideClicked() {
        AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "recommended_user_hide_clicked");
        // The preference key matches the one RecTopicCarouselView writes when its carousel is
        // hidden.
        PrefManager.getInstance().setPref("REC_USERS_LAST_HIDDEN", System.currentTimeMillis());
        hideCarousel();
    }

    @Override
    protected void onMoreClicked() {
        AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "recommended_user_see_more_clicked");
        Intent intent = FragmentContainerActivity.getLaunchIntent(getContext(), FragmentContainerActivity.FragmentType.FIND_FRIENDS);
        getContext().startActivity(intent);
    }
}
