/*
 * Backs the main four-tab pager and keeps a reference to each tab's fragment so that tapping a tab
 * can scroll it to the top. Positions map to TABS by ordinal through TABS.values(). getItem
 * creates each fragment lazily. instantiateItem records whatever fragment the base class returns
 * and attaches the Discover error listener, which shows errors as a snackbar in snackbarContainer.
 * onClick uses those references without a null check except for Activity, so the other tabs must
 * be instantiated before they are tapped.
 */
package com.peltevio.pointblank.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.event.ShowFabEvent;
import com.peltevio.pointblank.fragment.ActivityFragment;
import com.peltevio.pointblank.fragment.DiscoverFragment;
import com.peltevio.pointblank.fragment.HomeFragment;
import com.peltevio.pointblank.fragment.ProfileFragment;
import com.peltevio.pointblank.util.Utilities;

import org.greenrobot.eventbus.EventBus;

public class MainPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Each is null until getItem or instantiateItem first handles that tab, and is then replaced
     * by whatever instantiateItem returns.
     */
    ActivityFragment activityFragment;
    DiscoverFragment discoverFragment;
    HomeFragment homeFragment;
    ProfileFragment profileFragment;

    private Context context;
    FragmentManager fm;
    private CoordinatorLayout snackbarContainer;

    public interface PagerFragmentListener {
        void onFragmentSelected();
    }

    public MainPagerAdapter(@NonNull Context context, FragmentManager fm, @NonNull CoordinatorLayout snackbarContainer) {
        super(fm);
        this.fm = fm;
        this.context = context;
        this.snackbarContainer = snackbarContainer;
    }

    @Override
    public int getCount() {
        // Always four pages, one per TABS constant.
        return TABS.values().length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TABS tab = TABS.values()[position];
        // The base class can return a fragment restored from saved state without calling getItem,
        // so the references and the Discover listener are refreshed on every instantiation.
        Object obj = super.instantiateItem(container, position);
        switch (tab) {
            case HOME:
                homeFragment = (HomeFragment) obj;
                break;
            case DISCOVER:
                discoverFragment = (DiscoverFragment) obj;
                discoverFragment.setListener(new DiscoverFragment.Listener() {
                    @Override
                    public void onError(@NonNull String errorMessage) {
                        Utilities.showErrorSnackbar(context, snackbarContainer, errorMessage);
                    }
                });
                break;
            case ACTIVITY:
                activityFragment = (ActivityFragment) obj;
                break;
            case PROFILE:
                profileFragment = (ProfileFragment) obj;
                break;
        }
        return obj;
    }

    /**
     * Creates each tab fragment once and then reuses it. The Discover error listener is attached
     * when that fragment is created here, and again in instantiateItem. Positions outside TABS throw
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public Fragment getItem(int position) {
        TABS tab = TABS.values()[position];

        switch (tab) {
            case HOME:
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                }
                return homeFragment;
            case DISCOVER:
                if (discoverFragment  == null) {
                    discoverFragment = new DiscoverFragment();
                    discoverFragment.setListener(new DiscoverFragment.Listener() {
                        @Override
                        public void onError(@NonNull String errorMessage) {
                            Utilities.showErrorSnackbar(context, snackbarContainer, errorMessage);
                        }
                    });

                }
                return discoverFragment;
            case ACTIVITY:
                if (activityFragment == null) {
                    activityFragment = new ActivityFragment();
                }
                return activityFragment;
            case PROFILE:
                if (profileFragment == null) {
                    profileFragment = ProfileFragment.newInstance("me", true);
                }
                return profileFragment;

        }
        // The four TABS cases never reach this line, but javac still requires a return after a
        // switch on an enum.
        return null;
    }

    public void onClick(int pos) {
        // A pos outside 0 to 3 throws ArrayIndexOutOfBoundsException. Each tab except PROFILE
        // posts ShowFabEvent before scrolling.
        TABS tab = TABS.values()[pos];

        switch (tab) {
            case HOME:
                EventBus.getDefault().post(new ShowFabEvent());
                homeFragment.toTop();
                break;
            case DISCOVER:
                EventBus.getDefault().post(new ShowFabEvent());
                discoverFragment.toTop();
                break;
            case ACTIVITY:
                EventBus.getDefault().post(new ShowFabEvent());
                if (activityFragment != null) {
                    activityFragment.toTop();
                }
                break;
            case PROFILE:
                profileFragment.toTop();
                break;
        }
    }

    /**
     * Declaration order is the pager position because callers index TABS.values(); value holds the
     * same number, 0 to 3.
     */
    public enum TABS {
        HOME(0, R.drawable.ic_tab_home, R.drawable.ic_tab_home_selected),
        DISCOVER(1, R.drawable.ic_tab_discover, R.drawable.ic_tab_discover_selected),
        ACTIVITY(2, R.drawable.ic_tab_activities, R.drawable.ic_tab_activities_selected),
        PROFILE(3, R.drawable.ic_tab_profile, R.drawable.ic_tab_profile_selected);

        public final int value;
        private final int iconResId;
        private final int activeIconResId;
        TABS(int val, int iconResId, int activeIconResId) {
            this.value = val;
            this.iconResId = iconResId;
            this.activeIconResId = activeIconResId;
        }

        /**
         * Drawable for the selected state; getIconResId gives the unselected one.
         */
        public int getActiveIconResId() {
            return activeIconResId;
        }

        public int getIconResId() {
            return iconResId;
        }

    }

    /**
     * Null until the Activity tab has been created by getItem or recorded by instantiateItem.
     */
    public ActivityFragment getActivityFragment() {
        return activityFragment;
    }
}
