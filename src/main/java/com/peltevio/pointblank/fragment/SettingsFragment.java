/*
 * Shows and edits user settings: notification, privacy, content-filter and language choices, plus
 * links to legal and social pages, feedback and logout. On view creation it binds views, fills the
 * switches from PrefManager, then fetches settings from the server behind a wait dialog and
 * refills them when a response arrives. Each switch handler acts only when the switch reports
 * being pressed, so programmatic setChecked calls during refresh do not send changes back. Some
 * choices are stored locally through PrefManager, others are sent to the server with
 * changeSettings, and the logging switches go to a LogManager created per view. The fetch
 * subscription is cancelled before views are unbound.
 */
package com.peltevio.pointblank.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.enums.Language;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.LogManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.google.gson.JsonElement;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SettingsFragment extends AbstractPointBlankFragment {

    /**
     * Hidden in onCreateView when the AMA experiment is off; it is still filled and listened to.
     */
    @Bind(R.id.settings_ama)
    SwitchCompat amaSwitch;

    @Bind(R.id.explicit_switch)
    SwitchCompat explicitSwitch;

    @Bind(R.id.settings_allow_push)
    SwitchCompat notificationsSwitch;

    @Bind(R.id.settings_vibration)
    SwitchCompat vibrationSwitch;

    /**
     * Checked means notifications are wanted; the stored pref and server field record the
     * opposite.
     */
    @Bind(R.id.settings_people_question_switch)
    SwitchCompat peopleQuestionSwitch;

    @Bind(R.id.settings_topic_question_switch)
    SwitchCompat topicQuestionSwitch;

    @Bind(R.id.settings_anonymous_question_switch)
    SwitchCompat anonSwitch;

    @Bind(R.id.api_v1_log_switch)
    SwitchCompat apiV1Switch;

    @Bind(R.id.api_v2_log_switch)
    SwitchCompat apiV2Switch;

    @Bind(R.id.rifsy_log_switch)
    SwitchCompat rifsySwitch;

    @Bind(R.id.analytics_log_switch)
    SwitchCompat analyticsSwitch;

    @Bind(R.id.language_container)
    View languageContainer;

    @Bind(R.id.version_tv)
    TextView versionText;

    /**
     * Created anew in each onCreateView and read by setUpLoggingSwitches and the four logging
     * handlers.
     */
    private LogManager logManager;

    /**
     * Kept so onDestroyView can cancel an unfinished fetch.
     */
    private Subscription settingsSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment host adds the returned view itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        // Must run before any bound field is used; it also attaches the checked listeners, so
        // refreshView's setChecked calls below already reach the handlers and are filtered out by
        // isPressed.
        ButterKnife.bind(this, view);
        logManager = new LogManager(getContext());
        // Fills the switches from locally stored prefs right away, before the server response
        // arrives.
        refreshView();
        if(!ExperimentManager.getInstance().isAMAEnabled()){
            amaSwitch.setVisibility(View.GONE);
        }
        showPleaseWaitDialog(true);
        // The request runs on an io thread and its callbacks on the main thread, where views may
        // be touched.
        settingsSubscription = ReactiveAPIService.getInstance()
                .fetchSettings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JsonElement>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only the dialog is closed; the switches keep the values from
                        // the first refreshView.
                        showPleaseWaitDialog(false);
                    }

                    @Override
                    public void onNext(JsonElement elt) {
                        showPleaseWaitDialog(false);
                        // Re-reads PrefManager, so switch states change only if something stored
                        // new values there.
                        refreshView();
                    }
                });
        // This array is both the dialog's item list and the lookup table for the chosen index, so
        // the two cannot drift apart.
        final String[] languages = Language.getLanguageStrings();
        languageContainer.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                onLanguageClick(languages);
            }
        });
        versionText.setText("Android 3.3.4 (282)");
        // Must follow the creation of logManager, which it reads.
        setUpLoggingSwitches();
        return view;
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
        // Unsubscribing before ButterKnife.unbind keeps a late onNext from calling refreshView on
        // fields that are being set to null.
        if(settingsSubscription != null) {
            settingsSubscription.unsubscribe();
        }
        ButterKnife.unbind(this);
    }

    @Override
    public String getActionBarTitle(){
        return getString(R.string.settings);
    }

    /**
     * checked starts at -1, so no item is preselected when no language is stored. Example: with
     * languages {A, B, C} and a stored code whose Language name is B, checked becomes 1.
     */
    private void onLanguageClick(final String[] languages){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int checked = -1;
        String langCode = PrefManager.getInstance().getPrefString("LANGUAGE_SETTING");
        if(langCode != null && !langCode.isEmpty()){
            Language currentLang = Language.fromCode(langCode);
            for(int i = 0; i < languages.length; i++){
                String lang = languages[i];

                // Matching is by display name; if several entries matched, the last one would win.
                if(currentLang != null && currentLang.getName().equals(lang)){
                    checked = i;
                }
            }
        }
        builder.setTitle(R.string.language).setSingleChoiceItems(languages, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes the same captured array, so it always maps back to a listed name.
                String language = languages[which];
                String langCode = Language.fromName(language).getCode();
                if(langCode != null) {
                    ReactiveAPIService.getInstance()
                            .changeLanguage(langCode)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new DefaultSubscriber());
                }
                // The request is sent without waiting for its result, and nothing local is updated
                // here.
                dialog.cancel();
            }
        }).show();
    }

    private void setUpLoggingSwitches(){
        // The debug logging switches are always hidden
        analyticsSwitch.setVisibility(View.GONE);
        apiV1Switch.setVisibility(View.GONE);
        apiV2Switch.setVisibility(View.GONE);
        rifsySwitch.setVisibility(View.GONE);

        // Each switch is still set from LogManager, so unhiding a row would show the stored state.
        analyticsSwitch.setChecked(logManager.isAnalyticsEnabled());
        apiV1Switch.setChecked(logManager.isApiV1LogEnabled());
        apiV2Switch.setChecked(logManager.isApiV2LogEnabled());
        rifsySwitch.setChecked(logManager.isRifsyLogEnabled());

    }

    /**
     * Defaults apply when a key is absent: AMA off, notifications, vibration and anonymous
     * questions on. The two followed-* keys are inverted, so an absent
     * NO_NOTIFICATIONS_FOR_FOLLOWED_PEOPLE reads false and leaves the people switch checked.
     */
    private void refreshView(){
        amaSwitch.setChecked(PrefManager.getInstance().getPrefBoolean("AMA_SETTING_ENABLED", false));
        explicitSwitch.setChecked(PrefManager.getInstance().isExplicitFilterEnabled());
        notificationsSwitch.setChecked(PrefManager.getInstance().getPrefBoolean("NOTIFICATIONS_SETTING_ENABLED", true));
        vibrationSwitch.setChecked(PrefManager.getInstance().getPrefBoolean("VIBRATION_SETTING_ENABLED", true));
        peopleQuestionSwitch.setChecked(!PrefManager.getInstance().getPrefBoolean("NO_NOTIFICATIONS_FOR_FOLLOWED_PEOPLE", false));
        topicQuestionSwitch.setChecked(!PrefManager.getInstance().getPrefBoolean("NO_NOTIFICATIONS_FOR_FOLLOWED_TOPICS", false));
        anonSwitch.setChecked(PrefManager.getInstance().getPrefBoolean("ANON_SETTING_ENABLED", true));
    }

    @OnCheckedChanged(R.id.settings_anonymous_question_switch)
    void anonSwitchOnCheckedChanged(CompoundButton buttonView, boolean isChecked){
        // isPressed is true only for user-driven changes, so refreshView's programmatic setChecked
        // does not resend the value to the server.
        if(buttonView.isPressed()) {
            ReactiveAPIService.getInstance()
                    .changeSettings("allow_anonymous", isChecked)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultSubscriber());
        }
    }

    @OnCheckedChanged(R.id.explicit_switch)
    void explicitSwitchOnCheckedChanged(CompoundButton buttonView, boolean isChecked){
        if(buttonView.isPressed()) {
            // The explicit filter is kept only in local prefs; no server call is made.
            PrefManager.getInstance().setExplicitFilterEnabled(isChecked);
        }
    }

    @OnCheckedChanged(R.id.settings_vibration)
    void vibrationSwitchOnCheckedChanged(CompoundButton buttonView, boolean isChecked){
        if(buttonView.isPressed()) {
            PrefManager.getInstance().setPref("VIBRATION_SETTING_ENABLED", isChecked);
        }
    }

    @OnCheckedChanged(R.id.settings_allow_push)
    public void onPushNotificationChange(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.isPressed()) {
            PrefManager.getInstance().setPref("NOTIFICATIONS_SETTING_ENABLED", isChecked);
        }
    }

    @OnClick(R.id.settings_people_question_container)
    public void onPeopleQuestionContainerClick(){
        // Marking the switch pressed around toggle makes onQuestionsFromPublicChange treat the row
        // tap as a user change, and clearing it afterwards keeps later programmatic changes
        // filtered.
        peopleQuestionSwitch.setPressed(true);
        peopleQuestionSwitch.toggle();
        peopleQuestionSwitch.setPressed(false);
    }

    @OnCheckedChanged(R.id.settings_people_question_switch)
    public void onQuestionsFromPublicChange(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.isPressed()) {
            // The value is inverted: turning the switch on sends
            // no_notifications_for_followed_people = false.
            ReactiveAPIService.getInstance()
                    .changeSettings("no_notifications_for_followed_people", !isChecked)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultSubscriber());
        }
    }

    @OnClick(R.id.settings_topic_question_container)
    public void onTopicQuestionContainerClick(){
        topicQuestionSwitch.setPressed(true);
        topicQuestionSwitch.toggle();
        topicQuestionSwitch.setPressed(false);
    }

    @OnCheckedChanged(R.id.settings_topic_question_switch)
    public void onQuestionsFromTopicChange(CompoundButton buttonView, boolean isChecked) {

        if(buttonView.isPressed()) {
            // Same inversion as the people switch: checked sends
            // no_notifications_for_followed_topics = false.
            ReactiveAPIService.getInstance()
                    .changeSettings("no_notifications_for_followed_topics", !isChecked)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultSubscriber());
        }
    }

    @OnCheckedChanged(R.id.settings_ama)
    void amaSwitchOnCheckedChanged(CompoundButton buttonView, boolean isChecked){
        if(buttonView.isPressed()) {
            // Sent as public_questions; nothing local is written, so the switch relies on the next
            // fetch and refresh to stay in step.
            ReactiveAPIService.getInstance()
                    .changeSettings("public_questions", isChecked)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new DefaultSubscriber());
        }
    }

    /**
     * Opens the page in whatever app handles ACTION_VIEW for the URI; the same pattern serves
     * privacy, guidelines, social pages and account deletion.
     */
    @OnClick(R.id.tos)
    void tosOnClick(View view){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://askapp.example/terms"));
        startActivity(intent);
    }

    @OnClick(R.id.privacy)
    void privacyOnClick(View view){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://askapp.example/privacy"));
        startActivity(intent);
    }

    @OnClick(R.id.community_guidelines)
    public void onCommunityGuideLinesClick(View view){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://askapp.example/about"));
        startActivity(intent);
    }

    /**
     * Casts the host activity, so this fragment must be hosted by an AbstractPointBlankActivity or
     * the click throws ClassCastException.
     */
    @OnClick(R.id.sendFeedback)
    void feedbackOnClick(View view){
        ((AbstractPointBlankActivity)getActivity()).launchFeedback(null);
    }

    @OnClick(R.id.settings_facebook)
    public void onFacebookClick(View view){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/askapp"));
        startActivity(intent);
    }

    @OnClick(R.id.settings_twitter)
    public void onTwitterClick(View view){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://twitter.com/askapp"));
        startActivity(intent);
    }


    /**
     * Despite its name, this handles a plain click and opens the account deletion web page.
     */
    @OnClick(R.id.delete_account)
    void manageAccountSwitchOnCheckedChanged(View view){
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://askapp.example/profile/delete_account"));
        startActivity(intent);
    }

    @OnClick(R.id.explicit_media_container)
    public void onExplicitMediaContainerClick(){
        // toggle runs without setPressed, so explicitSwitchOnCheckedChanged ignores it; the pref
        // is therefore written here from the new checked state, exactly once.
        explicitSwitch.toggle();
        PrefManager.getInstance().setExplicitFilterEnabled(explicitSwitch.isChecked());
    }

    /**
     * Delegates to the host activity, with the same AbstractPointBlankActivity requirement as
     * feedback.
     */
    @OnClick(R.id.logout)
    void logoutOnClick(View view){
        ((AbstractPointBlankActivity)getActivity()).logout(null);
    }

    /**
     * The four logging handlers write to the fragment's LogManager, and only on user-driven
     * changes, matching the isPressed guard elsewhere.
     */
    @OnCheckedChanged(R.id.analytics_log_switch)
    public void onAnalyticsLogChange(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.isPressed()) {
            logManager.setAnalyticsLogEnabled(isChecked);
        }
    }

    @OnCheckedChanged(R.id.api_v2_log_switch)
    public void onApiV2LogChange(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.isPressed()){
            logManager.setApiV2LogEnabled(isChecked);
        }
    }

    @OnCheckedChanged(R.id.rifsy_log_switch)
    public void onRifsyLogChange(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.isPressed()){
            // The LogManager setter for this switch is spelled setRiffsyApiLogEnabled, unlike the
            // switch and handler names.
            logManager.setRiffsyApiLogEnabled(isChecked);
        }
    }

    @OnCheckedChanged(R.id.api_v1_log_switch)
    public void onApiV1LogChange(CompoundButton buttonView, boolean isChecked) {
        if(buttonView.isPressed()){
            logManager.setApiV1LogEnabled(isChecked);
        }
    }
}
