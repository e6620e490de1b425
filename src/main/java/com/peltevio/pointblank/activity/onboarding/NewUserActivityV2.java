/*
 * Shows the same splash carousel and first-run bookkeeping as the other splash activity, but hands
 * the sign-in controls to a SignInFragment placed in the layout's placeholder. On creation it
 * postpones the enter transition on newer devices, records fresh-install and first-launch
 * preferences, sends the splash-loaded event once per new creation, and builds the carousel when
 * allowed. While in the foreground it listens to the managers and finishes itself after a profile
 * fetch result. It also finishes when a child started with REQUEST_ID returns RESULT_OK.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmetec.service.tracking.event.SplashScreenLoadedEvent;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.fragment.onboarding.SignInFragment;
import com.peltevio.pointblank.fragment.onboarding.SplashFragment;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.OnboardingManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.view.LoopViewPager;

public class NewUserActivityV2 extends AbstractPointBlankActivity implements
      ViewPager.OnPageChangeListener,
      AbstractManager.UpdateListener {
   
   public static final int REQUEST_ID = 5414;
   private static final int NUM_PAGES = 3;
   /**
    * The pager widget, which handles animation and allows swiping horizontally
    * between splash pages.
    */
   private LoopViewPager mPager;
   /**
    * The pager adapter, which provides the pages to the view pager widget.
    */
   private PagerAdapter mPagerAdapter;
   
   private LinearLayout mDotContainer;
   private ImageView[] mDots;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_new_user_v2);
      
      // Postponing holds the window's enter transition until startPostponedEnterTransition is
      // called; the version check is needed because the method exists only from API 21.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
         postponeEnterTransition();
      }
            
      if (PrefManager.getInstance().getPrefBoolean("SPLASH_SCREEN_FIRST_TIME", true)) {
         PointBlankApplication.getInstance().setIsFreshInstall(true);
         PrefManager.getInstance().setPref("SPLASH_SCREEN_FIRST_TIME", false);
      }
      
      // A null bundle marks a new creation, so rotation does not resend the splash-loaded event;
      // the logged-out flag is cleared once reported.
      if (savedInstanceState == null) {
         boolean fromLogout = PrefManager.getInstance().getPrefBoolean("APP_LOGGED_OUT", false);
         SplashScreenLoadedEvent event = new SplashScreenLoadedEvent(fromLogout);
         ReactiveAPIService.getInstance().sendEventV2(event);
         PrefManager.getInstance().setPref("APP_LOGGED_OUT", false);
      }
      
      if (PrefManager.getInstance().getPrefLong("FIRST_APP_LAUNCH_TIME", -1L) == -1L){
         PrefManager.getInstance().setPref("FIRST_APP_LAUNCH_TIME", System.currentTimeMillis());
      }
      
      boolean smallScreen = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
            Configuration.SCREENLAYOUT_SIZE_SMALL);
      
      // The carousel is built only when the experiment allows it and the screen is not small;
      // otherwise mPager, mPagerAdapter and mDots stay null.
      if (!ExperimentManager.getInstance().splashPagerDisabled() && !smallScreen){
         findViewById(R.id.splashBackupGraphic).setVisibility(View.GONE);
         findViewById(R.id.splashPagerLayout).setVisibility(View.VISIBLE);
         
         mPager = (LoopViewPager) findViewById(R.id.pager);
         mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
         mPager.setAdapter(mPagerAdapter);
         mPager.setOnPageChangeListener(this);
         mDotContainer = (LinearLayout) findViewById(R.id.dot_container);
         
         mDots = new ImageView[NUM_PAGES];
         
         // Dot i maps to page i; the layout's container must have at most NUM_PAGES children to
         // fit the array.
         for (int i = 0; i < mDotContainer.getChildCount(); i++) {
            mDots[i] = (ImageView) mDotContainer.getChildAt(i);
         }
      }
      
      setupSigninFragment();
   }
   
   private void setupSigninFragment() {
      // replace removes whatever fragment occupies the placeholder, so on recreation the restored
      // SignInFragment is swapped for a new instance rather than stacked with it.
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      ft.replace(R.id.signin_placeholder, new SignInFragment());
      ft.commit();
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      
      // Subscribing here and removing in onPause limits update callbacks to the time the activity
      // is in front.
      KiwiAPIManager.getInstance().subscribe(this);
      OnboardingManager.getInstance().subscribe(this);
   }
   
   @Override
   public void onPause() {
      KiwiAPIManager.getInstance().remove(this);
      OnboardingManager.getInstance().remove(this);
      super.onPause();
   }
   
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      
      // Only RESULT_OK for REQUEST_ID closes the screen; a cancelled child keeps the splash up.
      if (requestCode == REQUEST_ID && resultCode == RESULT_OK) {
         finish();
      }
   }

   @Override
   public void update(UpdateEvent e, Object data) {
      switch (e) {
         case CREATE_ACCOUNT_FAILED:
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "FB API Create Account Failed");
            showPleaseWaitDialog(false);
            break;
         case FETCH_PROFILE_SUCCEEDED:
            // A non-null data is the Intent for the next screen; either way the splash finishes
            // once the profile is fetched.
            if (data != null) {
               Intent intent = (Intent) data;
               startActivity(intent);
            }
            finish();
            break;
         case FETCH_PROFILE_FAILED:
            showPleaseWaitDialog(false);
            AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FETCH_PROFILE_UNSUCCESSFUL", 
                  OnboardingAnalytics.createOnboardingDataMap(
                        PointBlankApplication.getInstance().getOnboardingFlow()));
            // After a failed fetch the user goes to the onboarding launch screen, and finishing
            // keeps back navigation from returning here.
            startActivity(OnboardingActivity.getLaunchActivity(this, false));
            finish();
            break;
         default:
            break;
      }
      
   }

   private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
      public ScreenSlidePagerAdapter(FragmentManager fm) {
         super(fm);
      }

      @Override
      public Fragment getItem(int position) {
         // Maps the looping pager's position to an index within getCount() before building the
         // page.
         int realPosition = LoopViewPager.toRealPosition(position, getCount());
         return SplashFragment.newInstance(realPosition);
      }

      @Override
      public int getCount() {
         return NUM_PAGES;
      }
   }

   @Override
   public void onPageScrollStateChanged(int state) {
   }

   @Override
   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
   }

   @Override
   public void onPageSelected(int position) {
      // Selects only the dot at position; for example, position 2 highlights the last of three
      // dots and clears dots 0 and 1.
      for (int i = 0; i < mDots.length; i++) {
         if (i == position) {
            mDots[i].setImageResource(R.drawable.carousel_button_selected);
         } else {
            mDots[i].setImageResource(R.drawable.carousel_button); 
         }
      }
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      finish();
   }
   
   @Override
   public String getCurrentScreen() {
      return "SPLASH";
   }
}
