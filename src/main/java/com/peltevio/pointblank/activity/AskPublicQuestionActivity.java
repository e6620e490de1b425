/*
 * Hosts the public-question compose screen as a single preview fragment in fragment_container. The
 * launch intent carries a question model and a Screen value. onCreate marks the question public
 * and not anonymous. On first creation it adds a new preview fragment; after recreation it gives
 * the send listener back to the fragment the fragment manager restored. A send click finishes the
 * activity, and back or up pops the back stack only while more than one entry exists.
 */
package com.peltevio.pointblank.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.view.MenuItem;
import android.widget.FrameLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.fragment.AskPublicQuestionPreviewFragment;
import com.peltevio.pointblank.model.AskQuestionParcelableModel;
import com.peltevio.pointblank.util.Utilities;

public class AskPublicQuestionActivity extends AbstractEmojiActivity {
   public static final int REQUEST_CODE = 280;
   public static final String EXTRA_QUESTION = "STATE_QUESTION";
   public static final String EXTRA_SCREEN = "EXTRA_SCREEN";

   @Bind(R.id.fragment_container) FrameLayout container;

   /**
    * Starts false, so the first preview gets EXTRA_RESUME false and any later preview gets true;
    * the value is not saved across recreation.
    */
   private boolean hasShowFirstPreview = false;
   private Screen screen;

   /**
    * A listener set through a setter does not survive fragment recreation, so onCreate sets it
    * again on a restored fragment.
    */
   private AskPublicQuestionPreviewFragment.OnSendClickedListener previewOnSendClickedListener = new AskPublicQuestionPreviewFragment.OnSendClickedListener() {
      @Override
      public void onSendClicked() {
         finish();
      }
   };

   public static Intent getLaunchIntent(@NonNull Context context, @NonNull AskQuestionParcelableModel question, @NonNull Screen screen) {
      Intent intent = new Intent(context, AskPublicQuestionActivity.class);
      intent.putExtra(EXTRA_QUESTION, question);
      intent.putExtra(EXTRA_SCREEN, screen);
      return intent;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_ask_v2);
      ButterKnife.bind(this);
      getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close_white_24dp);

      screen = (Screen) getIntent().getSerializableExtra(EXTRA_SCREEN);
      AskQuestionParcelableModel question = getIntent().getParcelableExtra(EXTRA_QUESTION);
      // With no question extra, a blank model is used so the screen still opens.
      if (question == null) {
         question = new AskQuestionParcelableModel();
      }
      // These overwrite whatever audience and anonymity the caller sent before the model reaches
      // the fragment.
      question.setAudienceType(AskQuestionParcelableModel.AudienceType.EVERYONE);
      question.setIsAnonymous(false);

      // After recreation the fragment manager has already restored the preview with its arguments,
      // so adding another here would put a second copy on the back stack.
      if (savedInstanceState == null) {
         showQuestionFragment(question);
      } else {
         FragmentManager fragmentManager = getSupportFragmentManager();
         // The tag is the one showQuestionFragment uses in replace, so this finds the fragment it
         // added.
         AskPublicQuestionPreviewFragment askPreviewFragment = (AskPublicQuestionPreviewFragment) fragmentManager.findFragmentByTag(AskPublicQuestionPreviewFragment.class.getSimpleName());
         if (askPreviewFragment != null) {
            askPreviewFragment.setOnSendClickedListener(previewOnSendClickedListener);
            askPreviewFragment.setUserVisibleHint(true);
         }
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case android.R.id.home:
            onBackPressed();
            return true;
         default:
            return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public void onBackPressed() {
      // The preview is itself on the back stack, so a count of 1 means only the preview is
      // showing. Popping it would leave an empty container, so the activity finishes instead. A
      // count of 2 pops one entry.
      if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
         getSupportFragmentManager().popBackStackImmediate();
      } else {
         Utilities.hideKeyboard(this);
         finish();
      }
   }

   @Override
   void displayErrorSnackBar(@NonNull String errorMessage) {
      Utilities.showErrorSnackbar(this, container, errorMessage);
   }

   @Override
   public String getCurrentScreen() {
      // Needs the launch intent to have carried a Screen; otherwise screen is null here.
      return screen.name();
   }

   /**
    * Replaces the container's content and records the step on the back stack under the class's
    * simple name, which onCreate and onBackPressed rely on.
    */
   private void showQuestionFragment(AskQuestionParcelableModel question) {
      AskPublicQuestionPreviewFragment askPublicQuestionPreviewFragment = new AskPublicQuestionPreviewFragment();
      askPublicQuestionPreviewFragment.setOnSendClickedListener(previewOnSendClickedListener);

      Bundle bundle = new Bundle();
      bundle.putParcelable(EXTRA_QUESTION, question);
      bundle.putSerializable(EXTRA_SCREEN, screen);
      bundle.putBoolean(AskPublicQuestionPreviewFragment.EXTRA_RESUME, hasShowFirstPreview);
      askPublicQuestionPreviewFragment.setArguments(bundle);

      getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.fragment_container, askPublicQuestionPreviewFragment, AskPublicQuestionPreviewFragment.class.getSimpleName())
            .addToBackStack(AskPublicQuestionPreviewFragment.class.getSimpleName())
            .commit();

      askPublicQuestionPreviewFragment.setUserVisibleHint(true);
      hasShowFirstPreview = true;
   }

   /**
    * name() of these constants is what getCurrentScreen reports, so renaming one changes the
    * reported screen name.
    */
   public enum Screen {ASK_COMPOSE_FEED, ASK_COMPOSE_DISCOVER, ASK_COMPOSE_NEARBY,
                       ASK_COMPOSE_TOPIC, ASK_COMPOSE_NOTIFICATIONS, ASK_COMPOSE_INBOX,
                       /** For re-ask */
                       ASK_AGAIN,
                       /** For ask from profile page */
                       ASK_PROFILE,
                       /** For ask from a hovercard */
                       ASK_HOVERCARD,
   }
}
