/*
 * Shows the onboarding splash screen: a looping carousel of splash pages with indicator dots, plus
 * buttons that start login, email signup, phone signup or Facebook signup. On creation it records
 * first-run preferences and sends a splash-loaded tracking event once per new creation. Login,
 * email and phone signup each hand off to a child activity started with REQUEST_ID, and an OK
 * result closes this screen. The Facebook path opens a session in place and then asks
 * OnboardingManager to create the account and fetch the profile. Those outcomes come back through
 * update(), which the activity receives while subscribed to the managers.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talmetec.service.tracking.event.SplashScreenLoadedEvent;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.enums.UpdateEvent;
import com.peltevio.pointblank.fragment.onboarding.SplashFragment;
import com.peltevio.pointblank.manager.AbstractManager;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.OnboardingManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.backend.Branch;
import com.peltevio.pointblank.model.wrappers.DataWrapper;
import com.peltevio.pointblank.network.BackendAPIService;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Analytics.OnboardingAnalytics;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.LoopViewPager;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.flurry.android.FlurryAgent;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * Implements the pager's page-change callbacks to move the indicator dot, and the managers' update
 * callback to react to account creation and profile fetch outcomes.
 */
public class NewUserActivity extends AbstractPointBlankActivity implements
      ViewPager.OnPageChangeListener,
      AbstractManager.UpdateListener {
   
   /**
    * Request code shared by every child activity this screen starts; onActivityResult closes the
    * splash only for results carrying this code with RESULT_OK.
    */
   public static final int REQUEST_ID = 5414;
   /**
    * Boolean intent extra set by startActivityAndLaunchPhoneNumber; when true, the phone signup
    * screen opens straight after creation.
    */
   private static final String EXTRA_LAUNCH_PHONE = "EXTRA_LAUNCH_PHONE";
   /**
    * Number of splash pages; it sizes both the adapter's page count and the dot array, so the
    * layout's dot container must hold no more than this many children.
    */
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
   /**
    * Filled only when the carousel is shown and null otherwise, which holds because onPageSelected
    * is registered only in that same branch.
    */
   private ImageView[] mDots;
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_new_user);
            
      // The default of true means the key has never been written, so the app is treated as a fresh
      // install; writing false right after raises the flag only on the first splash creation while
      // the preference persists.
      if (PrefManager.getInstance().getPrefBoolean("SPLASH_SCREEN_FIRST_TIME", true)) {
         PointBlankApplication.getInstance().setIsFreshInstall(true);
         PrefManager.getInstance().setPref("SPLASH_SCREEN_FIRST_TIME", false);
      }
      
      // -1 is the sentinel for never recorded, so the first launch time is stored once in epoch
      // milliseconds and later launches leave it untouched.
      if (PrefManager.getInstance().getPrefLong("FIRST_APP_LAUNCH_TIME", -1L) == -1L){
         PrefManager.getInstance().setPref("FIRST_APP_LAUNCH_TIME", System.currentTimeMillis());
      }
      
      // A null bundle means a new creation rather than a recreation after rotation or process
      // restore, so the splash-loaded event is sent once per real visit.
      if (savedInstanceState == null) {
         boolean fromLogout = PrefManager.getInstance().getPrefBoolean("APP_LOGGED_OUT", false);
         SplashScreenLoadedEvent event = new SplashScreenLoadedEvent(fromLogout);
         ReactiveAPIService.getInstance().sendEventV2(event);
         // Resetting the logged-out flag after reporting it keeps the next splash visit from being
         // attributed to a logout again.
         PrefManager.getInstance().setPref("APP_LOGGED_OUT", false);
      }
      
      findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            // The onboarding flow is set first because the analytics calls here and in later
            // screens read it back from the application.
            PointBlankApplication.getInstance().setOnboardingFlow(OnboardingAnalytics.OnboardingFlow.LOGIN);
            AnalyticsMap.sendLoginTapped(OnboardingAnalytics.OnboardingFlow.LOGIN);
            // Logging out of Facebook and clearing preferences before starting the login screen
            // begins each attempt without a leftover session or stored values.
            LoginManager.getInstance().logOut();
            PrefManager.getInstance().clearPrefs();
            FlurryAgent.logEvent("Login");
            // Started for result with REQUEST_ID so that a successful login closes this screen
            // through onActivityResult.
            startActivityForResult(new Intent(NewUserActivity.this, LoginActivity.class), REQUEST_ID);
         }
      });
      findViewById(R.id.createEmail_button).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            PointBlankApplication.getInstance().setOnboardingFlow(OnboardingAnalytics.OnboardingFlow.SIGNUP_EMAIL);
            AnalyticsMap.sendSignupWithEmailTapped(OnboardingAnalytics.OnboardingFlow.SIGNUP_EMAIL);
            PrefManager.getInstance().clearPrefs();
            LoginManager.getInstance().logOut();
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Create Email Button Tapped");
            FlurryAgent.logEvent("Signup with Email");
            startActivityForResult(new Intent(NewUserActivity.this, CreateEmailAccountActivity.class), REQUEST_ID);         
         }
      });
      findViewById(R.id.createPhone_button).setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            PointBlankApplication.getInstance().setOnboardingFlow(OnboardingAnalytics.OnboardingFlow.SIGNUP_PHONE);
            PrefManager.getInstance().clearPrefs();
            LoginManager.getInstance().logOut();
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Create Phone Button Tapped");
            FlurryAgent.logEvent("Signup with Phone");
            startActivityForResult(new Intent(NewUserActivity.this, CreateAccountPhoneNumberActivity.class), REQUEST_ID);         
         }
      });
      findViewById(R.id.facebook_button).setOnClickListener(
         new View.OnClickListener() {
            public void onClick(View v) {
               PointBlankApplication.getInstance().setOnboardingFlow(OnboardingAnalytics.OnboardingFlow.SIGNUP_FB);
               AnalyticsMap.sendSignupWithFacebookTapped(OnboardingAnalytics.OnboardingFlow.SIGNUP_FB);
               PrefManager.getInstance().clearPrefs();
               // The wait dialog stays up through login and account creation. It is dismissed on
               // login failure or cancel below, or on CREATE_ACCOUNT_FAILED or
               // FETCH_PROFILE_FAILED in update.
               showPleaseWaitDialog(true);
               LoginManager.getInstance().logOut();
               // Captured once as final so the attempt, success, failure and cancel events all
               // report the same screen name, even if the current activity changes during login.
               final String screen = PointBlankApplication.getInstance().getCurrentActivityName();
               AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_ATTEMPTED", 
                     OnboardingAnalytics.createOnboardingDataMap(
                           PointBlankApplication.getInstance().getOnboardingFlow(),
                           screen));
               AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "Attempt FB Auth", "NewUserActivity", null);
               FlurryAgent.logEvent("Signup with Facebook");
               FacebookManager.getInstance().openSession(NewUserActivity.this, false, new FacebookManager.LoginCallback() {
                  @Override
                  public void onLogin() {
                     AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "FB Auth Successful");
                     AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_SUCCESSFUL", 
                           OnboardingAnalytics.createOnboardingDataMap(
                                 PointBlankApplication.getInstance().getOnboardingFlow(),
                                 screen));
                     // Subscribing before the account call makes sure update() receives its result
                     // events; onResume also subscribes while the activity is in front.
                     OnboardingManager.getInstance().subscribe(NewUserActivity.this);
                     KiwiAPIManager.getInstance().subscribe(NewUserActivity.this);
                     // Reads the token Facebook just issued; the manager then creates the account
                     // and fetches the profile, reporting back through update.
                     OnboardingManager.getInstance().createAccountWithFacebookAndFetchProfile(
                        NewUserActivity.this,
                        AccessToken.getCurrentAccessToken().getToken());
                  }

                  @Override
                  public void onLoginFailed(Exception ex) {
                     showPleaseWaitDialog(false);
                     AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "FB Failed");
                     AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_UNSUCCESSFUL", 
                           OnboardingAnalytics.createOnboardingDataMap(
                                 PointBlankApplication.getInstance().getOnboardingFlow(),
                                 screen));
                     Utilities.showToastAtTop(NewUserActivity.this, getString(R.string.facebook_failed_to_open_please_try_again), Toast.LENGTH_SHORT);
                  }

                  @Override
                  public void onLoginCanceled() {
                     showPleaseWaitDialog(false);
                     AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "FB Canceled");
                     AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FB_AUTH_CANCELED", 
                           OnboardingAnalytics.createOnboardingDataMap(
                                 PointBlankApplication.getInstance().getOnboardingFlow(),
                                 screen));
                  }
               });
            }
         });
      
      // Experiment flags decide which signup buttons appear; listeners were attached above
      // regardless, so a hidden button simply cannot be tapped.
      findViewById(R.id.facebook_button).setVisibility(ExperimentManager.getInstance().facebookSignupEnabled() ? View.VISIBLE : View.GONE);
      findViewById(R.id.createPhone_button).setVisibility(ExperimentManager.getInstance().phoneSignupEnabled() ? View.VISIBLE : View.GONE);
      findViewById(R.id.createEmail_button).setVisibility(ExperimentManager.getInstance().emailSignupEnabled() ? View.VISIBLE : View.GONE);
      
      // Masks out the size bits of screenLayout and compares them to the small bucket; small
      // screens keep the static graphic instead of the carousel.
      boolean smallScreen = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 
            Configuration.SCREENLAYOUT_SIZE_SMALL);
      
      // The carousel is set up only when the experiment leaves it enabled and the screen is not
      // small; otherwise mPager, mPagerAdapter and mDots stay null.
      if (!ExperimentManager.getInstance().splashPagerDisabled() && !smallScreen){
         findViewById(R.id.splashBackupGraphic).setVisibility(View.GONE);
         findViewById(R.id.splashPagerLayout).setVisibility(View.VISIBLE);
         
         mPager = (LoopViewPager) findViewById(R.id.pager);
         mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
         mPager.setAdapter(mPagerAdapter);
         mPager.setOnPageChangeListener(this);
         mDotContainer = (LinearLayout) findViewById(R.id.dot_container);
         
         mDots = new ImageView[NUM_PAGES];
         
         // Copies each child of the dot container into the array by index, so dot i corresponds to
         // page i; a container with more children than NUM_PAGES would overflow the array.
         for (int i = 0; i < mDotContainer.getChildCount(); i++) {
            mDots[i] = (ImageView) mDotContainer.getChildAt(i);
         }
      }
      
      // Checked only on a new creation so that rotating the splash screen does not start the phone
      // signup screen a second time.
      if (savedInstanceState == null && getIntent() != null && getIntent().getBooleanExtra(EXTRA_LAUNCH_PHONE, false)) {
         PointBlankApplication.getInstance().setOnboardingFlow(OnboardingAnalytics.OnboardingFlow.SIGNUP_PHONE);
         startActivityForResult(new Intent(this, CreateAccountPhoneNumberActivity.class), REQUEST_ID);
      }
   }
   
   private void showURLDialog(String currentURL, List<Branch> branches) {
      AlertDialog.Builder adb = new AlertDialog.Builder(this);
      branches.add(new Branch("https://api.qa.example"));
      branches.add(new Branch("https://alt.qa.example"));
      branches.add(new Branch("http://api.prod.example:80"));
      branches.add(new Branch("http://api.staging.example"));
      branches.add(new Branch("http://api.dev1.example"));
      branches.add(new Branch("http://api.dev2.example"));
      branches.add(new Branch("CUSTOM"));
      final ArrayAdapter<Branch> branchAdapter = new ArrayAdapter<Branch>(this, android.R.layout.simple_list_item_1, branches);
      
      int checked = -1;
           
      adb.setSingleChoiceItems(branchAdapter,  checked, new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface d, int n) {
            if (branchAdapter.getItem(n).getBaseURL().equals("CUSTOM")) {
               final EditText input = new EditText(NewUserActivity.this);
               input.setHint("URL");
               input.setText("https://");
               AlertDialog urlDialog = (new AlertDialog.Builder(NewUserActivity.this))
                     .setPositiveButton("Ok", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {     
                          updateURL(input.getText().toString());
                        }})
                     .create();
               
               urlDialog.setView(input);
               
               urlDialog.show();
            } else {
               makeSureServerUp(branchAdapter.getItem(n)); 
            }
         }
      });
      
      adb.setNegativeButton("Cancel", null);
      adb.setTitle("Current: " + currentURL);
      adb.show();
   }
   
   private void makeSureServerUp(final Branch branch) {

      if (branch.getActions() == null || branch.isRunning()){
         updateURL(branch.getBaseURL());
         return;
      }
      Toast.makeText(NewUserActivity.this, "STARTING SERVER...", Toast.LENGTH_SHORT).show();
      
      BackendAPIService.BackendApiManager backendApiManager = BackendAPIService.getInstance().createBackendApiManager(branch.getBaseURL());
      backendApiManager.takeAction(branch.getActions().getStart()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<DataWrapper<String>>() {

         @Override
         public void onCompleted() {
        
         }

         @Override
         public void onError(Throwable e) {
            Toast.makeText(NewUserActivity.this, "ERROR STARTING SERVER", Toast.LENGTH_SHORT).show();
         }

         @Override
         public void onNext(DataWrapper<String> returnString) {
            updateURL(branch.getBaseURL());
        
         }

      });
   }
   
   private void updateURL(String url) {
   }
   
   @Override
   protected void onResume() {
      super.onResume();
      
      // Registering in onResume and removing in onPause limits update callbacks to the time the
      // activity is in the foreground.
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
      
      // Any other result, such as the user backing out of a child screen, leaves the splash
      // visible so another option can be chosen.
      if (requestCode == REQUEST_ID && resultCode == RESULT_OK) {
         finish();
      }
   }

   @Override
   public void update(UpdateEvent e, Object data) {
      // Reacts to only three manager events; any other event falls to default and is ignored.
      switch (e) {
         case CREATE_ACCOUNT_FAILED:
            AnalyticsManager.sendEvent(AnalyticsManager.Category.ONBOARDING, "FB API Create Account Failed");
            showPleaseWaitDialog(false);
            break;
         case FETCH_PROFILE_SUCCEEDED:
            // On success the manager may pass the next screen's Intent as data; when it is null
            // the splash just finishes.
            if (data != null) {
               Intent intent = (Intent) data;
               startActivity(intent);
            }
            finish();
            break;
         case FETCH_PROFILE_FAILED:
            AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ONBOARDING, "FETCH_PROFILE_UNSUCCESSFUL", 
                  OnboardingAnalytics.createOnboardingDataMap(
                        PointBlankApplication.getInstance().getOnboardingFlow()));
            showPleaseWaitDialog(false);
            // A failed profile fetch sends the user to the screen that
            // OnboardingActivity.getLaunchActivity builds with false, and finishes the splash so
            // back navigation does not return here.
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
         // The looping pager's position is converted into an index within getCount() before
         // choosing which SplashFragment to build, so every page number maps to one of the
         // NUM_PAGES splash pages.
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
      // Marks only the dot whose index equals position as selected and resets the rest; for
      // position 1 with three dots, dot 1 gets the selected image and dots 0 and 2 the plain one.
      for (int i = 0; i < mDots.length; i++) {
         if (i == position) {
            mDots[i].setImageResource(R.drawable.carousel_button_selected);
         } else {
            mDots[i].setImageResource(R.drawable.carousel_button); 
         }
      }
   }
   
   /**
    * Opens this screen with the phone extra set, so onCreate immediately chains into phone-number
    * signup.
    */
   public static void startActivityAndLaunchPhoneNumber(
         FragmentActivity activity) {
      Intent it = new Intent(activity, NewUserActivity.class);
      it.putExtra(EXTRA_LAUNCH_PHONE, true);
      activity.startActivity(it);
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
      finish();
   }
   
   @Override
   public String getCurrentScreen() {
      // Screen name reported for this splash.
      return "SPLASH";
   }
}
