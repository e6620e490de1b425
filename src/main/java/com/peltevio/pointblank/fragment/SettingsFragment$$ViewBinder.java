/*
 * Binds the settings screen's views to a SettingsFragment and routes their events to its handler
 * methods. bind looks up each required view under the source root, stores views that have a field
 * on the target, and attaches a listener that forwards to the matching target method. Switches get
 * a CompoundButton checked-change listener, while plain rows and buttons get a debounced click
 * listener. unbind later clears only the stored fields, so bind must run before the fragment
 * touches any of them. Both methods are driven through ButterKnife.bind and ButterKnife.unbind on
 * the fragment.
 */
package com.peltevio.pointblank.fragment;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.peltevio.pointblank.R;

/**
 * The type parameter lets the same binder serve SettingsFragment or any subclass of it, since
 * every access goes through target.
 */
public class SettingsFragment$$ViewBinder<T extends SettingsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Views are resolved in a fixed order, and findRequiredView throws as soon as one id is absent
   * from the inflated layout, so a layout missing any of these ids fails the whole bind before
   * later fields are set.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Only the field is set here; the fragment attaches this row's click listener itself in
    // onCreateView.
    view = finder.findRequiredView(source, R.id.language_container, "field 'languageContainer'");
    target.languageContainer = view;
    // The description string is used only in the error raised when the id is missing or has the
    // wrong type, which is why it names both the field and the handler.
    view = finder.findRequiredView(source, R.id.settings_ama, "field 'amaSwitch' and method 'amaSwitchOnCheckedChanged'");
    // castView converts the found view to the field's declared SwitchCompat type, and the same
    // view is cast again to CompoundButton just below to attach the listener.
    target.amaSwitch = finder.castView(view, R.id.settings_ama, "field 'amaSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          // This listener runs on every checked change, including programmatic setChecked calls,
          // which is why the fragment handlers test isPressed before acting.
          target.amaSwitchOnCheckedChanged(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.explicit_switch, "field 'explicitSwitch' and method 'explicitSwitchOnCheckedChanged'");
    target.explicitSwitch = finder.castView(view, R.id.explicit_switch, "field 'explicitSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.explicitSwitchOnCheckedChanged(p0, p1);
        }
      });
    // The push switch is wired to onPushNotificationChange, which stores the value locally instead
    // of calling the server.
    view = finder.findRequiredView(source, R.id.settings_allow_push, "field 'notificationsSwitch' and method 'onPushNotificationChange'");
    target.notificationsSwitch = finder.castView(view, R.id.settings_allow_push, "field 'notificationsSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onPushNotificationChange(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.settings_vibration, "field 'vibrationSwitch' and method 'vibrationSwitchOnCheckedChanged'");
    target.vibrationSwitch = finder.castView(view, R.id.settings_vibration, "field 'vibrationSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.vibrationSwitchOnCheckedChanged(p0, p1);
        }
      });
    // The target handler receives the raw checked state and inverts it before sending it, so on
    // here means notifications are wanted.
    view = finder.findRequiredView(source, R.id.settings_people_question_switch, "field 'peopleQuestionSwitch' and method 'onQuestionsFromPublicChange'");
    target.peopleQuestionSwitch = finder.castView(view, R.id.settings_people_question_switch, "field 'peopleQuestionSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onQuestionsFromPublicChange(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.settings_topic_question_switch, "field 'topicQuestionSwitch' and method 'onQuestionsFromTopicChange'");
    target.topicQuestionSwitch = finder.castView(view, R.id.settings_topic_question_switch, "field 'topicQuestionSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onQuestionsFromTopicChange(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.settings_anonymous_question_switch, "field 'anonSwitch' and method 'anonSwitchOnCheckedChanged'");
    target.anonSwitch = finder.castView(view, R.id.settings_anonymous_question_switch, "field 'anonSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.anonSwitchOnCheckedChanged(p0, p1);
        }
      });
    // The four logging switches are bound and listened to like the others even though the fragment
    // hides them right after binding.
    view = finder.findRequiredView(source, R.id.api_v1_log_switch, "field 'apiV1Switch' and method 'onApiV1LogChange'");
    target.apiV1Switch = finder.castView(view, R.id.api_v1_log_switch, "field 'apiV1Switch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onApiV1LogChange(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.api_v2_log_switch, "field 'apiV2Switch' and method 'onApiV2LogChange'");
    target.apiV2Switch = finder.castView(view, R.id.api_v2_log_switch, "field 'apiV2Switch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onApiV2LogChange(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.rifsy_log_switch, "field 'rifsySwitch' and method 'onRifsyLogChange'");
    target.rifsySwitch = finder.castView(view, R.id.rifsy_log_switch, "field 'rifsySwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onRifsyLogChange(p0, p1);
        }
      });
    view = finder.findRequiredView(source, R.id.analytics_log_switch, "field 'analyticsSwitch' and method 'onAnalyticsLogChange'");
    target.analyticsSwitch = finder.castView(view, R.id.analytics_log_switch, "field 'analyticsSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(
          CompoundButton p0,
          boolean p1
        ) {
          target.onAnalyticsLogChange(p0, p1);
        }
      });
    // Only a field is bound here; the version row has no listener.
    view = finder.findRequiredView(source, R.id.version_tv, "field 'versionText'");
    target.versionText = finder.castView(view, R.id.version_tv, "field 'versionText'");
    // From here on, views are bound for their click handlers only, so no field is set and unbind
    // has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.tos, "method 'tosOnClick'");
    // DebouncingOnClickListener drops a second click that arrives while the first is still being
    // handled, so a quick double tap opens only one page.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.tosOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.privacy, "method 'privacyOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.privacyOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.community_guidelines, "method 'onCommunityGuideLinesClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCommunityGuideLinesClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.sendFeedback, "method 'feedbackOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.feedbackOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.settings_facebook, "method 'onFacebookClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onFacebookClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.settings_twitter, "method 'onTwitterClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTwitterClick(p0);
      }
    });
    // The delete-account row is a click target, although its handler is named
    // manageAccountSwitchOnCheckedChanged; it receives the clicked view as p0.
    view = finder.findRequiredView(source, R.id.delete_account, "method 'manageAccountSwitchOnCheckedChanged'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.manageAccountSwitchOnCheckedChanged(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.logout, "method 'logoutOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.logoutOnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.explicit_media_container, "method 'onExplicitMediaContainerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The container handlers take no arguments, so the clicked view p0 is dropped.
        target.onExplicitMediaContainerClick();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_people_question_container, "method 'onPeopleQuestionContainerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The handler toggles the people switch while marking it pressed, so this click also fires
        // the switch's checked-change listener bound above.
        target.onPeopleQuestionContainerClick();
      }
    });
    view = finder.findRequiredView(source, R.id.settings_topic_question_container, "method 'onTopicQuestionContainerClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTopicQuestionContainerClick();
      }
    });
  }

  /**
   * Nulls the 13 stored fields but leaves every listener attached to its view; after this, any
   * handler that reads a field will see null.
   */
  @Override public void unbind(T target) {
    target.languageContainer = null;
    target.amaSwitch = null;
    target.explicitSwitch = null;
    target.notificationsSwitch = null;
    target.vibrationSwitch = null;
    target.peopleQuestionSwitch = null;
    target.topicQuestionSwitch = null;
    target.anonSwitch = null;
    target.apiV1Switch = null;
    target.apiV2Switch = null;
    target.rifsySwitch = null;
    target.analyticsSwitch = null;
    target.versionText = null;
  }
}
