/*
 * Reads feature-experiment settings from a JSON object stored in preferences and exposes each
 * setting as a typed accessor with a built-in default. The JSON is parsed on first use by
 * getExperimentJSON, cached in experimentObj, and re-parsed only after clearLocalVars drops the
 * cache. Each accessor follows the same path: it builds a key with getKey, fetches the cached
 * object, and uses a hard-coded or resource default when the object is null or when the key is
 * missing or its value can't be converted. A few accessors also gate on saved preferences, screen
 * size or first-launch time before reading their flag. Separately, loadSchema parses a bundled
 * experiments.json asset into a map of Experiment entries and publishes it through a
 * BehaviorSubject for debug views.
 */
package com.peltevio.pointblank.manager;

import android.content.res.Configuration;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AnswersListActivity;
import com.peltevio.pointblank.ads.AdSource;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;

import timber.log.Timber;

public class ExperimentManager extends AbstractManager {
    /**
     * Lazily filled cache of the parsed experiment JSON. It stays null until the first successful
     * parse, and again after clearLocalVars or a parse failure, so the next read rebuilds it from
     * preferences.
     */
    private JSONObject experimentObj;

    /**
     * Dropping the cache here makes the next accessor call re-read and re-parse the stored JSON,
     * which picks up any value saved to preferences since the last parse.
     */
    @Override
    public void clearLocalVars() {
        experimentObj = null;
    }

    /**
     * volatile makes a fully constructed instance visible to other threads once it is assigned,
     * which the double-checked getInstance relies on.
     */
    private volatile static ExperimentManager instance = null;

    /**
     * Double-checked locking: the unsynchronized null check keeps the common path lock-free, and
     * the second check inside the lock stops two racing threads from each creating an instance.
     */
    public static ExperimentManager getInstance() {
        if (instance == null) {
            synchronized (ExperimentManager.class) {
                if (instance == null) {
                    instance = new ExperimentManager();
                }
            }
        }
        return instance;
    }

    /**
     * Last schema map delivered by loadSchema. It stays null until that load succeeds, and is
     * replaced on each later successful load.
     */
    private Map<String, Experiment> debugExperimentMap;
    /**
     * A BehaviorSubject replays its most recent map to each new subscriber, so a screen that
     * subscribes after the asset finished loading still receives the schema at once.
     */
    private BehaviorSubject<Map<String, Experiment>> mapBehaviorSubject = BehaviorSubject.create();

    /**
     * asObservable hides the subject so callers can subscribe but cannot push their own maps into
     * it.
     */
    public Observable<Map<String, Experiment>> getDebugExperimentMap() {
        return mapBehaviorSubject.asObservable();
    }

    /**
     * One entry of the asset schema. Gson fills these public fields by name from each JSON value,
     * and the map key supplies the experiment name.
     */
    public static class Experiment {
        /**
         * String values meant for the type field. Nothing in this class compares against them.
         */
        public static final String BOOLEAN = "boolean";
        public static final String INTEGER = "integer";
        public String name;
        public String type;
        public boolean defaultBoolValue;
        public int defaultIntValue;
    }

    /**
     * Runs asynchronously and returns at once. Success is only visible through debugExperimentMap
     * and the observable, and a failure is only logged.
     */
    public void loadSchema() {
        // subscribeOn moves the asset read and JSON parse off the calling thread onto the io
        // scheduler. The emitted filename is not used, because the asset name is written out again
        // below.
        Observable.just("experiments.json")
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Map<String, Experiment>>>() {
                    @Override
                    public Observable<Map<String, Experiment>> call(String filename) {
                        InputStream experimentFileIS = null;
                        try {
                            // The stream is opened inside the try so the finally block can close
                            // it whether parsing succeeds or throws.
                            experimentFileIS = PointBlankApplication.getInstance().getAssets().open("experiments.json");
                            Reader experimentReader = new InputStreamReader(experimentFileIS, "UTF-8");
                            // The anonymous TypeToken subclass keeps the generic Map<String,
                            // Experiment> type at runtime, so Gson builds Experiment objects
                            // instead of generic maps.
                            Type experimentType = new TypeToken<Map<String, Experiment>>(){}.getType();
                            Map<String, Experiment> experiments = new Gson().
                                    fromJson(experimentReader, experimentType);
                            // Wrapping the map in Observable.just lets flatMap emit it as the
                            // single item delivered to the success callback.
                            return Observable.just(experiments);
                        } catch (IOException e) {
                            // An IOException from opening or decoding the asset becomes an error
                            // item, which the second callback below logs, so no exception escapes
                            // to the caller.
                            return Observable.error(e);
                        } finally {
                            // The null check covers the case where open itself failed and no
                            // stream exists. A failure while closing is logged rather than
                            // rethrown, so it cannot replace the result already returned.
                            if (experimentFileIS != null) {
                                try {
                                    experimentFileIS.close();
                                } catch (IOException e) {
                                    Timber.e(e);
                                }
                            }
                        }
                    }
                })
                .subscribe(new Action1<Map<String, Experiment>>() {
                    @Override
                    public void call(Map<String, Experiment> stringExperimentMap) {
                        // The field is assigned before the subject emits, so a subscriber reacting
                        // to the emission already sees the same map in debugExperimentMap.
                        debugExperimentMap = stringExperimentMap;
                        mapBehaviorSubject.onNext(stringExperimentMap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A load failure is only logged. The map stays at its previous value, null
                        // if no load has succeeded yet, and the subject emits nothing.
                        Timber.e(throwable);
                    }
                });
    }

    /**
     * The default depends on the user's region: false when Utilities.isUserInUS() is true, true
     * otherwise. An explicit experiment value overrides it either way.
     */
    public boolean isFacebookInviteAllEnabled() {
        String key = getKey("android_facebook_invite_all");
        JSONObject expObj = getExperimentJSON();
        // The region check runs first so its result can serve as the fallback for optBoolean when
        // the key is missing.
        boolean enabled = !Utilities.isUserInUS();
        if (expObj != null)
            enabled = expObj.optBoolean(key, enabled);
        return enabled;
    }

    /**
     * Returns false whenever the saved invite count is above zero, without reading the experiment
     * at all. The flag and its region-based default are consulted only for users who have not
     * invited anyone.
     */
    public boolean showFacebookInvitePopup() {
        long numInvited = PrefManager.getInstance().getPrefLong("FACEBOOK_FRIENDS_INVITED_COUNT", 0L);
        boolean enabled = false;
        // A missing count preference reads as 0, so a user with no saved count is treated the same
        // as one who invited nobody.
        if (numInvited <= 0) {
            String key = getKey("android_facebook_popup");
            JSONObject expObj = getExperimentJSON();
            enabled = !Utilities.isUserInUS();
            if (expObj != null)
                enabled = expObj.optBoolean(key, enabled);
        }
        return enabled;
    }

    /**
     * Same region-based default as the invite-all flag: off when Utilities.isUserInUS() is true,
     * unless the experiment value says otherwise.
     */
    public boolean showContactInvitePopup() {
        String key = getKey("android_contact_popup");
        JSONObject expObj = getExperimentJSON();
        boolean enabled = !Utilities.isUserInUS();
        if (expObj != null)
            enabled = expObj.optBoolean(key, enabled);
        return enabled;
    }

    /**
     * Two gates apply in order: a threshold check on the saved friend count, and then the
     * experiment flag with a region-based default. If the first gate fails, the result is false
     * and the flag is never read.
     */
    public boolean facebookFriendsPreselected() {
        boolean facebookFriendsPreselected = false;

        // A negative threshold, including the default of -1 when the key is absent, turns the
        // count gate off. Otherwise the saved count must not exceed the threshold. For example,
        // with threshold 10 a count of 12 gives false, while a missing count reads as -1 and
        // passes. Each getFacebookFriendsThreshold call reads the cached JSON again.
        if (ExperimentManager.getInstance().getFacebookFriendsThreshold() < 0 ||
                PrefManager.getInstance().getPrefInt("FACEBOOK_FRIENDS_ON_KIWI", -1) <= ExperimentManager.getInstance().getFacebookFriendsThreshold()) {

            String key = getKey("android_facebook_preselected");
            JSONObject expObj = getExperimentJSON();
            facebookFriendsPreselected = !Utilities.isUserInUS();
            if (expObj != null)
                facebookFriendsPreselected = expObj.optBoolean(key, facebookFriendsPreselected);
        }
        return facebookFriendsPreselected;
    }

    /**
     * Unlike the other invite accessors, this default does not depend on region: it is on unless
     * the experiment sets the key to false.
     */
    public boolean contactFriendsPreselected() {
        String key = getKey("android_contact_preselected");
        JSONObject expObj = getExperimentJSON();
        boolean enabled = true;
        if (expObj != null)
            enabled = expObj.optBoolean(key, enabled);
        return enabled;
    }

    /**
     * Default follows the region check, true outside the US, and an explicit experiment value
     * overrides it.
     */
    public boolean facebookBackgroundInvite() {
        String key = getKey("android_facebook_backgroundInvite");
        JSONObject expObj = getExperimentJSON();
        boolean backgroundFacebookInvite = !Utilities.isUserInUS();
        if (expObj != null)
            backgroundFacebookInvite = expObj.optBoolean(key, backgroundFacebookInvite);
        return backgroundFacebookInvite;
    }

    /**
     * Lazily builds the cached JSON object. It returns null only when parsing the stored string
     * throws, and every accessor treats null as "use the default".
     */
    private JSONObject getExperimentJSON() {
        // The cache is reused across calls. Preference changes therefore take effect only after
        // clearLocalVars resets it.
        if (experimentObj == null) {
            try {
                // If the CURRENT_ANNOUNCEMENTS preference was never written, it is seeded from the
                // EXPERIMENTS preference, or "{}" when that is absent too, and an internal error
                // event records that the seeding happened.
                if (PrefManager.getInstance().getPrefString("CURRENT_ANNOUNCEMENTS", null) == null) {
                    PrefManager.getInstance().setCurrentAnnouncements(PrefManager
                            .getInstance().getPrefString("EXPERIMENTS", "{}"));
                    AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.ERROR, "CURRENT ANNOUNCEMENTS WAS NULL");
                }
                // Parsing "{}" gives an empty object, which differs from null: every lookup then
                // misses and returns its default, but getBucket returns null instead of an empty
                // array.
                experimentObj = new JSONObject(PrefManager.getInstance().getPrefString("CURRENT_ANNOUNCEMENTS", "{}"));
            } catch (JSONException  e) {
                // On malformed JSON the cache stays null, so the next call tries to parse again
                // instead of remembering the failure.
                Timber.e(e);
            }
        }
        return experimentObj;
    }

    private boolean getDebugBooleanValue(String experimentName, boolean defaultValue) {
        boolean value = defaultValue;
        if (debugExperimentMap != null && debugExperimentMap.containsKey(experimentName)) {
            value = debugExperimentMap.get(experimentName).defaultBoolValue;
        }
        return value;
    }

    private int getDebugIntegerValue(String experimentName, int defaultValue) {
        int value = defaultValue;
        if (debugExperimentMap != null && debugExperimentMap.containsKey(experimentName)) {
            value = debugExperimentMap.get(experimentName).defaultIntValue;
        }
        return value;
    }

    /**
     * Returns base unchanged, so each accessor looks up its literal key name in the experiment
     * JSON.
     */
    private String getKey(String base) {
        return base;
    }

    /**
     * The default is a single space, not an empty string, when the object is null or the key is
     * absent.
     */
    public String getTweetMessage() {
        String key = getKey("tweet_message");
        JSONObject expObj = getExperimentJSON();
        String message = " ";
        if (expObj != null)
            message = expObj.optString(key, message);
        return message;
    }

    public boolean adsEnabled() {
        // Three guards must all hold before ads are forced off: a recorded first-launch time (-1
        // means none), a non-zero day count, and the window not yet over. The 1000L factor makes
        // the multiplication run in long: 30 days is 2,592,000,000 ms, which would overflow int.
        // With the default of 4 days the window is 345,600,000 ms.
        boolean enabled = false;
        // Ads stay off for the first adDaysDisabled() days after the first launch
        if (PrefManager.getInstance().getPrefLong("FIRST_APP_LAUNCH_TIME", -1) != -1 &&
                getInstance().adDaysDisabled() != 0 &&
                PrefManager.getInstance().getPrefLong("FIRST_APP_LAUNCH_TIME", -1) + getInstance().adDaysDisabled() * 1000L* 60*60*24 > System.currentTimeMillis()) {
            return enabled;
        }

        // Once outside the launch window, ads stay off unless the experiment explicitly turns them
        // on.
        String key = getKey("android_ads_enabled");
        JSONObject expObj = getExperimentJSON();
        if (expObj != null)
            enabled = expObj.optBoolean(key, enabled);
        return enabled;
    }

    /**
     * Default of 300 is used when the object is null or the key is missing or not numeric.
     */
    public int getMaxVideoLengthSeconds() {
        String key = getKey("android_max_video_length");
        JSONObject expObj = getExperimentJSON();
        int timeSeconds = 300;
        if (expObj != null)
            timeSeconds = expObj.optInt(key, timeSeconds);
        return timeSeconds;
    }

    /**
     * The default of 200 applies the same way as for every optInt accessor, on a null object or a
     * missing or unconvertible key.
     */
    public int getMaxVideoSize() {
        String key = getKey("android_max_video_size");
        JSONObject expObj = getExperimentJSON();
        int videoSizeInMegaBytes = 200;
        if (expObj != null)
            videoSizeInMegaBytes = expObj.optInt(key, videoSizeInMegaBytes);
        return videoSizeInMegaBytes;
    }

    public boolean videoEnabled() {
        String key = getKey("android_video_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean enabled = true;
        if (expObj != null)
            enabled = expObj.optBoolean(key, enabled);
        return enabled;
    }

    /**
     * Default carousel cache size is 1.
     */
    public int getAdCarouselSize() {
        String key = getKey("android_carousel_cache_size");
        JSONObject expObj = getExperimentJSON();
        int carouselSize = 1;
        if (expObj != null)
            carouselSize = expObj.optInt(key, carouselSize);
        return carouselSize;
    }

    /**
     * Default difference is 6, the same default as firstAdPosition.
     */
    public int getMinAdDifference() {
        String key = getKey("android_ad_difference");
        JSONObject expObj = getExperimentJSON();
        int adDifference = 6;
        if (expObj != null)
            adDifference = expObj.optInt(key, adDifference);
        return adDifference;
    }

    public boolean askAllEnabled() {
        String key = getKey("android_ask_all_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean askAllEnabled = true;
        if (expObj != null)
            askAllEnabled = expObj.optBoolean(key, askAllEnabled);
        return askAllEnabled;
    }

    /**
     * Default first position is 6, shared with getMinAdDifference but read from its own key, so
     * the two can be tuned separately.
     */
    public int firstAdPosition() {
        String key = getKey("android_ad_position");
        JSONObject expObj = getExperimentJSON();
        int firstAdPosition = 6;
        if (expObj != null)
            firstAdPosition = expObj.optInt(key, firstAdPosition);
        return firstAdPosition;
    }

    /**
     * The string is passed to AdSource.getEnum, which alone decides how it maps to an enum value,
     * including for unrecognised names.
     */
    public AdSource getDiscoverAdSource() {
        String key = getKey("android_discover_ad_source");
        JSONObject expObj = getExperimentJSON();
        String adSource = "facebook";
        if (expObj != null)
            adSource = expObj.optString(key, adSource);
        return AdSource.getEnum(adSource);
    }

    /**
     * Same lookup and default string as the discover source, under its own key.
     */
    public AdSource getNearbyAdSource() {
        String key = getKey("android_nearby_ad_source");
        JSONObject expObj = getExperimentJSON();
        String adSource = "facebook";
        if (expObj != null)
            adSource = expObj.optString(key, adSource);
        return AdSource.getEnum(adSource);
    }

    /**
     * Same lookup and default string as the other ad-source accessors, under the feed key.
     */
    public AdSource getFeedAdSource() {
        String key = getKey("android_feed_ad_source");
        JSONObject expObj = getExperimentJSON();
        String adSource = "facebook";
        if (expObj != null)
            adSource = expObj.optString(key, adSource);
        return AdSource.getEnum(adSource);
    }

    public boolean nearbyQuestionsEnabled() {
        String key = getKey("android_nearby_questions_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean nearbyQuestionsEnabled = true;
        if (expObj != null)
            nearbyQuestionsEnabled = expObj.optBoolean(key, nearbyQuestionsEnabled);
        return nearbyQuestionsEnabled;
    }

    /**
     * The method name and key name differ ("public" against "global"), so searching for one will
     * not find the other.
     */
    public boolean publicQuestionsEnabled() {
        String key = getKey("android_global_questions_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean publicQuestionsEnabled = false;
        if (expObj != null)
            publicQuestionsEnabled = expObj.optBoolean(key, publicQuestionsEnabled);
        return publicQuestionsEnabled;
    }

    public boolean topPublicQuestionsEnabled() {
        String key = getKey("android_top_public_questions_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean topPublicQuestionsEnabled = false;
        if (expObj != null)
            topPublicQuestionsEnabled = expObj.optBoolean(key, topPublicQuestionsEnabled);
        return topPublicQuestionsEnabled;
    }

    /**
     * Defaults to true even though publicQuestionsEnabled defaults to false. The two are separate
     * keys with independent defaults.
     */
    public boolean publicQuestionsDefaultSelected() {
        String key = getKey("android_global_questions_default_selected");
        JSONObject expObj = getExperimentJSON();
        boolean publicQuestionsEnabled = true;
        if (expObj != null)
            publicQuestionsEnabled = expObj.optBoolean(key, publicQuestionsEnabled);
        return publicQuestionsEnabled;
    }

    /**
     * Default of 4 days feeds the launch window in adsEnabled. A value of 0 there turns the window
     * off.
     */
    public int adDaysDisabled() {
        String key = getKey("android_ad_days_disabled");
        JSONObject expObj = getExperimentJSON();
        int adDaysDisabled = 4;
        if (expObj != null)
            adDaysDisabled = expObj.optInt(key, adDaysDisabled);
        return adDaysDisabled;
    }

    public boolean shareQuestionEnabled() {
        String key = getKey("android_share_question_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean shareQuestionEnabled = false;
        if (expObj != null)
            shareQuestionEnabled = expObj.optBoolean(key, shareQuestionEnabled);
        return shareQuestionEnabled;
    }

    public boolean shareFacebookEnabled() {
        String key = getKey("android_share_facebook_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean shareFacebookEnabled = false;
        if (expObj != null)
            shareFacebookEnabled = expObj.optBoolean(key, shareFacebookEnabled);
        return shareFacebookEnabled;
    }

    public boolean vdtEnabled() {
        String key = getKey("android_vdt_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean vdtEnabled = false;
        if (expObj != null)
            vdtEnabled = expObj.optBoolean(key, vdtEnabled);
        return vdtEnabled;
    }

    /**
     * -1 is the sentinel that facebookFriendsPreselected reads as "no threshold", so that gate
     * passes whenever the key is absent.
     */
    public int getFacebookFriendsThreshold() {
        String key = getKey("android_facebook_friends_threshold");
        JSONObject expObj = getExperimentJSON();
        int threshold = -1;
        if (expObj != null) {
            threshold = expObj.optInt(key, threshold);
        }
        return threshold;
    }

    /**
     * Defaults to true. The key name is spelled "supression", and it must match the server key
     * exactly.
     */
    public boolean facebookInviteAlreadySentSupression() {
        String key = getKey("android_invited_already_supression");
        JSONObject expObj = getExperimentJSON();
        boolean shouldSuppress = true;
        if (expObj != null)
            shouldSuppress = expObj.optBoolean(key, shouldSuppress);
        return shouldSuppress;
    }

    public boolean fineGrainedReportingOn() {
        String key = getKey("android_fine_grain_reporting");
        JSONObject expObj = getExperimentJSON();
        boolean fineGrainedReportingOn = true;
        if (expObj != null)
            fineGrainedReportingOn = expObj.optBoolean(key, fineGrainedReportingOn);
        return fineGrainedReportingOn;
    }

    public boolean inviteFacebookFriendsOn() {
        String key = getKey("android_invite_facebook_friends_on");
        JSONObject expObj = getExperimentJSON();
        boolean inviteFacebook = true;
        if (expObj != null)
            inviteFacebook = expObj.optBoolean(key, inviteFacebook);
        return inviteFacebook;
    }

    /**
     * With no experiment object, this returns an empty array. With an object, optJSONArray returns
     * null when the key is missing or not an array, so callers can get either null or an empty
     * array.
     */
    public JSONArray getBucket() {
        String key = getKey("buckets");
        JSONObject expObj = getExperimentJSON();
        if (expObj != null)
            return expObj.optJSONArray(key);
        else
            return new JSONArray();
    }

    public boolean facebookSignupEnabled() {
        String key = getKey("android_facebook_signup_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean facebook = true;
        if (expObj != null)
            facebook = expObj.optBoolean(key, facebook);
        return facebook;
    }

    public boolean emailSignupEnabled() {
        String key = getKey("android_email_signup_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean email = true;
        if (expObj != null)
            email = expObj.optBoolean(key, email);
        return email;
    }

    public boolean phoneSignupEnabled() {
        String key = getKey("android_phone_signup_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean phone = false;
        if (expObj != null)
            phone = expObj.optBoolean(key, phone);
        return phone;
    }

    public boolean phoneFindFriendsEnabled() {
        String key = getKey("android_find_friends_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean find_friends = false;
        if (expObj != null)
            find_friends = expObj.optBoolean(key, find_friends);
        return find_friends;
    }

    public boolean splashPagerDisabled() {
        String key = getKey("android_splash_pager_disabled");
        JSONObject expObj = getExperimentJSON();
        boolean splashPagerDiabled = false;
        if (expObj != null)
            splashPagerDiabled = expObj.optBoolean(key, splashPagerDiabled);
        return splashPagerDiabled;
    }

    /**
     * The key is spelled "diabled", and the lookup uses that literal spelling.
     */
    public boolean inlineVideoDisabled() {
        String key = getKey("android_inline_video_diabled");
        JSONObject expObj = getExperimentJSON();
        boolean inlineVideoDiabled = false;
        if (expObj != null)
            inlineVideoDiabled = expObj.optBoolean(key,inlineVideoDiabled);
        return inlineVideoDiabled;
    }

    public boolean autoplayVideoDisabled() {
        String key = getKey("android_autoplay_video_disabled");
        JSONObject expObj = getExperimentJSON();
        boolean autoplayVideoDisabled = false;
        if (expObj != null)
            autoplayVideoDisabled = expObj.optBoolean(key,autoplayVideoDisabled);
        return autoplayVideoDisabled;
    }

    /**
     * Default zoom 14, lower than the post-search default of 16.
     */
    public int maxZoomLevel() {
        String key = getKey("android_max_zoom_level");
        JSONObject expObj = getExperimentJSON();
        int maxZoomLevel = 14;
        if (expObj != null)
            maxZoomLevel = expObj.optInt(key,maxZoomLevel);
        return maxZoomLevel;
    }

    public boolean nearbyTopDefault() {
        String key = getKey("android_nearby_top_default");
        JSONObject expObj = getExperimentJSON();
        boolean nearbyTopDefault = false;
        if (expObj != null)
            nearbyTopDefault = expObj.optBoolean(key, nearbyTopDefault);
        return nearbyTopDefault;
    }

    public int postSearchZoomLevel() {
        String key = getKey("android_post_search_zoom_level");
        JSONObject expObj = getExperimentJSON();
        int postSearchZoomLevel = 16;
        if (expObj != null)
            postSearchZoomLevel = expObj.optInt(key, postSearchZoomLevel);
        return postSearchZoomLevel;
    }

    public boolean nearbyAnonEnabled() {
        String key = getKey("android_nearby_anon_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean nearbyAnonEnabled = false;
        if (expObj != null)
            nearbyAnonEnabled = expObj.optBoolean(key, nearbyAnonEnabled);
        return nearbyAnonEnabled;
    }

    public boolean topFeedEnabled() {
        String key = getKey("android_top_feed_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean topFeedEnabled = true;
        if (expObj != null)
            topFeedEnabled = expObj.optBoolean(key, topFeedEnabled);
        return topFeedEnabled;
    }

    public boolean nearbyFeedEnabled() {
        String key = getKey("android_nearby_feed_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean nearbyFeedEnabled = true;
        if (expObj != null)
            nearbyFeedEnabled = expObj.optBoolean(key, nearbyFeedEnabled);
        return nearbyFeedEnabled;
    }

    public boolean recentFeedEnabled() {
        String key = getKey("android_recent_feed_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean recentFeedEnabled = true;
        if (expObj != null)
            recentFeedEnabled = expObj.optBoolean(key, recentFeedEnabled);
        return recentFeedEnabled;
    }

    public boolean searchBarEnabled() {
        String key = getKey("android_search_bar_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean searchBarEnabled = true;
        if (expObj != null)
            searchBarEnabled = expObj.optBoolean(key, searchBarEnabled);
        return searchBarEnabled;
    }

    /**
     * Default of 15 applies when the object is null or the key is missing or not numeric.
     */
    public int allowedNewlineCount() {
        String key = getKey("android_allowed_newline_count");
        JSONObject expObj = getExperimentJSON();
        int allowedNewlineCount = 15;
        if (expObj != null)
            allowedNewlineCount = expObj.optInt(key, allowedNewlineCount);
        return allowedNewlineCount;
    }

    public boolean sendFacebookData() {
        String key = getKey("android_sfd");
        JSONObject expObj = getExperimentJSON();
        boolean sendFacebookData = true;
        if (expObj != null)
            sendFacebookData = expObj.optBoolean(key, sendFacebookData);
        return sendFacebookData;
    }

    public boolean removeFacebookFriendsOnApp() {
        String key = getKey("android_remove_fb_friends_on_app");
        JSONObject expObj = getExperimentJSON();
        boolean removeFacebookFriendsOnApp = false;
        if (expObj != null)
            removeFacebookFriendsOnApp = expObj.optBoolean(key, removeFacebookFriendsOnApp);
        return removeFacebookFriendsOnApp;
    }

    /**
     * 15 * 1000 gives a default of 15,000. A configured value is read as a long and replaces it as
     * is, with no scaling.
     */
    public long getConversationPollingTimerMS() {
        String key = getKey("android_conversations_poll_timer");
        JSONObject expObj = getExperimentJSON();
        long conversationPollingTimer = 15 * 1000;
        if (expObj != null)
            conversationPollingTimer = expObj.optLong(key, conversationPollingTimer);
        return conversationPollingTimer;
    }

    /**
     * The chat default is 5 * 1000 = 5,000, a third of the conversation polling default.
     */
    public long getChatPollingTimerMS() {
        String key = getKey("android_chat_poll_timer");
        JSONObject expObj = getExperimentJSON();
        long chatPollingTimer = 5 * 1000;
        if (expObj != null)
            chatPollingTimer = expObj.optLong(key, chatPollingTimer);
        return chatPollingTimer;
    }

    public boolean isChatEnabled() {
        String key = getKey("android_chat_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean isChatEnabled = true;
        if (expObj != null)
            isChatEnabled = expObj.optBoolean(key, isChatEnabled);
        return isChatEnabled;
    }

    /**
     * Default factor is 20.
     */
    public int getSuppressionFactor() {
        String key = getKey("android_suppression_factor");
        JSONObject expObj = getExperimentJSON();
        int suppressionFactor = 20;
        if (expObj != null)
            suppressionFactor = expObj.optInt(key, suppressionFactor);
        return suppressionFactor;
    }

    public boolean isAMAEnabled() {
        String key = getKey("android_ama_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean isAMAEnabled = false;
        if (expObj != null)
            isAMAEnabled = expObj.optBoolean(key, isAMAEnabled);
        return isAMAEnabled;
    }

    public boolean isChatMediaEnalbed() {
        String key = getKey("android_chat_media_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean chatMediaEnabled = false;
        if (expObj != null)
            chatMediaEnabled = expObj.optBoolean(key, chatMediaEnabled);
        return chatMediaEnabled;
    }

    public boolean isRecommendedOnboardingEnabled() {
        String key = getKey("android_recommended_users_onboarding");
        JSONObject expObj = getExperimentJSON();
        boolean isRecommendedEnabled = false;
        if (expObj != null)
            isRecommendedEnabled = expObj.optBoolean(key, isRecommendedEnabled);
        return isRecommendedEnabled;
    }

    public boolean isRecommendedFindFriendsEnabled() {
        String key = getKey("android_recommended_users_find_friends");
        JSONObject expObj = getExperimentJSON();
        boolean isRecommendedEnabled = false;
        if (expObj != null)
            isRecommendedEnabled = expObj.optBoolean(key, isRecommendedEnabled);
        return isRecommendedEnabled;
    }

    public boolean isTwitterStatusEnabled() {
        String key = getKey("android_twitter_status_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean isStatusEnabled = true;
        if (expObj != null)
            isStatusEnabled = expObj.optBoolean(key, isStatusEnabled);
        return isStatusEnabled;
    }

    public boolean skipBasicInfo() {
        String key = getKey("android_skip_basic_info");
        JSONObject expObj = getExperimentJSON();
        boolean skip = false;
        if (expObj != null)
            skip = expObj.optBoolean(key, skip);
        return skip;
    }

    /**
     * The value is read through optInt and then widened to long. The long default of 0 is cast to
     * int only to serve as optInt's fallback.
     */
    public long getFacebookFriendInviteAllThreshold() {
        String key = getKey("android_facebook_friends_invite_all_threshold");
        JSONObject expObj = getExperimentJSON();
        long threshold = 0;
        if (expObj != null) {
            threshold = expObj.optInt(key, (int) threshold);
        }
        return threshold;
    }

    public boolean isMentionAndHashtagEnabled() {
        String key = getKey("android_mention_and_hashtag_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean isMentionAndHashtagEnabled = false;
        if (expObj != null)
            isMentionAndHashtagEnabled = expObj.optBoolean(key, isMentionAndHashtagEnabled);
        return isMentionAndHashtagEnabled;
    }

    public boolean isQuestionExpirationEnabled() {
        String key = getKey("android_question_expiration_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean isQuestionExpirationEnabled = false;
        if (expObj != null)
            isQuestionExpirationEnabled = expObj.optBoolean(key, isQuestionExpirationEnabled);
        return isQuestionExpirationEnabled;
    }

    /**
     * Always returns false without consulting the experiment object.
     */
    public boolean showMultipleFeeds() {
        boolean showMultipleFeeds = false;
        return showMultipleFeeds;
    }

    public boolean carouselsEnabled() {
        String key = getKey("android_carousels_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean carouselsEnabled = true;
        if (expObj != null)
            carouselsEnabled = expObj.optBoolean(key, carouselsEnabled);
        return carouselsEnabled;
    }

    public boolean autoCompleteMentionEnabled() {
        String key = getKey("android_autocomplete_mention_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean enabled = true;
        if (expObj != null)
            enabled = expObj.optBoolean(key, enabled);
        return enabled;
    }

    public boolean videoMessagingEnabled() {
        String key = getKey("android_video_messaging_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean enabled = false;
        if (expObj != null)
            enabled = expObj.optBoolean(key, enabled);
        return enabled;
    }

    /**
     * Default of 10.
     */
    public int getAnalyticsEventsThreshold() {
        String key = getKey("android_analytics_events_threshold");
        JSONObject expObj = getExperimentJSON();
        int analyticsEventsThreshold = 10;
        if (expObj != null)
            analyticsEventsThreshold = expObj.optInt(key, analyticsEventsThreshold);
        return analyticsEventsThreshold;
    }

    public boolean showAnswerCount() {
        String key = getKey("android_show_answer_count");
        JSONObject expObj = getExperimentJSON();
        boolean showAnswerCount = false;
        if (expObj != null)
            showAnswerCount = expObj.optBoolean(key, showAnswerCount);
        return showAnswerCount;
    }

    public boolean onboardingUserNameHidden() {
        String key = getKey("android_username_hidden");
        JSONObject expObj = getExperimentJSON();
        boolean onboardingUserNameHidden = true;
        if (expObj != null)
            onboardingUserNameHidden = expObj.optBoolean(key, onboardingUserNameHidden);
        return onboardingUserNameHidden;
    }

    /**
     * Builds the discover feed order from an object whose keys are "1", "2" and "3" and whose
     * values are feed names. Anything that does not yield all three positions falls back to top,
     * recent, nearby.
     */
    public List<FeedType> getDiscoverFeedOrder() {
        String key = getKey("android_discover_feed_order");
        JSONObject expObj = getExperimentJSON();
        List<FeedType> defaultFeedOrder = new ArrayList<>();
        if (expObj != null) {
            try {
                // getJSONObject throws when the key is missing or not an object, and the catch
                // below then returns the fallback at once.
                JSONObject orderMap = expObj.getJSONObject(key);
                for (int i = 1; i <= 3; i++) {
                    // optString returns an empty string for a missing position, and parseFeedType
                    // maps that to null, so the position is skipped.
                    String feedItem = orderMap.optString(String.valueOf(i));
                    FeedType feedType = parseFeedType(feedItem);
                    // Duplicates are kept: {"1":"top","2":"top","3":"top"} yields three TOP_POSTS
                    // entries and passes the size check.
                    if (feedType != null)
                        defaultFeedOrder.add(feedType);
                }
            } catch (Exception e) {
                return getFallbackDiscoverFeedOrder();
            }
        }
        // Also covers a null experiment object: the loop never runs, the list stays empty and the
        // fallback is used.
        if (defaultFeedOrder == null || defaultFeedOrder.size() < 3) {
            defaultFeedOrder = getFallbackDiscoverFeedOrder();
        }
        return defaultFeedOrder;
    }

    /**
     * Returns a new list on each call, so a caller can change it without affecting later calls.
     */
    public List<FeedType> getFallbackDiscoverFeedOrder() {
        List<FeedType> fallback = new ArrayList<>();
        fallback.add(FeedType.TOP_POSTS);
        fallback.add(FeedType.RECENT_POSTS);
        fallback.add(FeedType.NEARBY);
        return fallback;
    }

    /**
     * Maps "top", "recent" and "nearby" to feed types and any other string, including an empty
     * one, to null.
     */
    public FeedType parseFeedType(String feedType) {
        // Switching on a null String throws NullPointerException, so callers must pass a non-null
        // value. optString above never returns null.
        switch(feedType) {
            case "top":
                return FeedType.TOP_POSTS;
            case "recent":
                return FeedType.RECENT_POSTS;
            case "nearby":
                return FeedType.NEARBY;
        }
        return null;
    }

    /**
     * Small screens and enabled phone signup both force true before the experiment is read.
     * Otherwise the flag decides, defaulting to true.
     */
    public boolean showOldOnboarding() {
        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size bits, so only the
        // small-size category counts and larger categories read as false.
        boolean isSmallScreen = ((PointBlankApplication.getInstance().getApplicationContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL);
        if (isSmallScreen || phoneSignupEnabled())
            return true;

        String key = getKey("android_show_old_onboarding");
        JSONObject expObj = getExperimentJSON();
        boolean showOldOnboarding = true;
        if (expObj != null)
            showOldOnboarding = expObj.optBoolean(key, showOldOnboarding);
        return showOldOnboarding;
    }

    /**
     * A null experiment object, a missing key and a non-array value all throw inside the try and
     * end in the fallback order. Unrecognised names are skipped, and results with fewer than three
     * entries also fall back.
     */
    public List<AnswersListActivity.Sort> getAnswersSortOrder() {
        String key = getKey("android_answers_sort_order");
        JSONObject expObj = getExperimentJSON();
        List<AnswersListActivity.Sort> defaultOrder;
        try {
            // expObj is not null-checked here. A null object throws inside the try and ends in the
            // fallback order.
            JSONArray sortArray = expObj.getJSONArray(key);
            defaultOrder = new ArrayList<>();
            // Entries are taken in array order, and there is no upper limit:
            // ["recent","best","top","best"] yields RECENT, BEST, LIKES, BEST.
            for (int i = 0; i < sortArray.length(); i++) {
                String sort = sortArray.getString(i);
                AnswersListActivity.Sort sortType = parseSortType(sort);
                if (sortType != null)
                    defaultOrder.add(sortType);
            }
            // Duplicates count toward the minimum: ["best","best","best"] gives three BEST entries
            // and is kept.
            if (defaultOrder.size() < 3) {
                defaultOrder = getFallbackAnswersSortOrder();
            }
        } catch (Exception e) {
            defaultOrder = getFallbackAnswersSortOrder();
        }
        return defaultOrder;
    }

    /**
     * "top" maps to LIKES, not to a TOP value. Unknown strings give null and are skipped by the
     * caller.
     */
    public AnswersListActivity.Sort parseSortType(String sort) {
        switch(sort) {
            case "best":
                return AnswersListActivity.Sort.BEST;
            case "top":
                return AnswersListActivity.Sort.LIKES;
            case "recent":
                return AnswersListActivity.Sort.RECENT;
        }
        return null;
    }

    /**
     * Returns a new list each call, in the order BEST, LIKES, RECENT.
     */
    public List<AnswersListActivity.Sort> getFallbackAnswersSortOrder() {
        List<AnswersListActivity.Sort> fallback = new ArrayList<>();
        fallback.add(AnswersListActivity.Sort.BEST);
        fallback.add(AnswersListActivity.Sort.LIKES);
        fallback.add(AnswersListActivity.Sort.RECENT);
        return fallback;
    }

    public boolean finishReplyActivityOnError() {
        String key = getKey("android_finish_reply_on_error");
        JSONObject expObj = getExperimentJSON();
        boolean finishReplyActivityOnError = true;
        if (expObj != null)
            finishReplyActivityOnError = expObj.optBoolean(key, finishReplyActivityOnError);
        return finishReplyActivityOnError;
    }


    /**
     * The default comes from an integer resource instead of a constant, and it is read on every
     * call before the experiment is checked.
     */
    public Integer charLimitReplies() {
        Integer charLimit = PointBlankApplication.getInstance().getResources().getInteger(R.integer.default_char_limit);
        String key = getKey("android_char_limit_replies");
        JSONObject expObj = getExperimentJSON();
        if (expObj != null)
            charLimit = expObj.optInt(key, charLimit);
        return charLimit;
    }

    /**
     * Shares the default_char_limit resource with replies and status, but has its own key.
     */
    public Integer charLimitAnswers() {
        Integer charLimit = PointBlankApplication.getInstance().getResources().getInteger(R.integer.default_char_limit);
        String key = getKey("android_char_limit_answers");
        JSONObject expObj = getExperimentJSON();
        if (expObj != null)
            charLimit = expObj.optInt(key, charLimit);
        return charLimit;
    }

    /**
     * Same resource default as the other character limits, read from the status key.
     */
    public Integer charLimitStatus() {
        Integer charLimit = PointBlankApplication.getInstance().getResources().getInteger(R.integer.default_char_limit);
        String key = getKey("android_char_limit_status");
        JSONObject expObj = getExperimentJSON();
        if (expObj != null)
            charLimit = expObj.optInt(key, charLimit);
        return charLimit;
    }

    /**
     * Uses the feed line-limit resource as its default. The local is named charLimit, but it holds
     * the line limit.
     */
    public Integer lineLimitFeedDisplay() {
        Integer charLimit = PointBlankApplication.getInstance().getResources().getInteger(R.integer.default_feed_line_limit);
        String key = getKey("android_line_limit_feed");
        JSONObject expObj = getExperimentJSON();
        if (expObj != null)
            charLimit = expObj.optInt(key, charLimit);
        return charLimit;
    }

    public boolean discoverAfterOnboarding() {
        String key = getKey("android_discover_after_onboarding");
        JSONObject expObj = getExperimentJSON();
        boolean discoverAfterOnboarding = false;
        if (expObj != null)
            discoverAfterOnboarding = expObj.optBoolean(key, discoverAfterOnboarding);
        return discoverAfterOnboarding;
    }

    public boolean showProfilePublicQuestions() {
        String key = getKey("android_public_questions_asked");
        JSONObject expObj = getExperimentJSON();
        boolean showProfilePublicQuestions = false;
        if (expObj != null)
            showProfilePublicQuestions = expObj.optBoolean(key, showProfilePublicQuestions);
        return showProfilePublicQuestions;
    }

    public boolean allowHiddenElements() {
        String key = getKey("android_hidden_elements");
        JSONObject expObj = getExperimentJSON();
        boolean allowHiddenElements = true;
        if (expObj != null)
            allowHiddenElements = expObj.optBoolean(key, allowHiddenElements);
        return allowHiddenElements;
    }

    public boolean newQuestionViews() {
        String key = getKey("android_new_question_views");
        JSONObject expObj = getExperimentJSON();
        boolean newQuestionViews = false;
        if (expObj != null)
            newQuestionViews = expObj.optBoolean(key, newQuestionViews);
        return newQuestionViews;
    }

    public boolean showQuestionDownvote() {
        String key = getKey("android_show_question_downvote");
        JSONObject expObj = getExperimentJSON();
        boolean showQuestionDownvote = true;
        if (expObj != null)
            showQuestionDownvote = expObj.optBoolean(key, showQuestionDownvote);
        return showQuestionDownvote;
    }

    public boolean hideRecUsersFeed() {
        String key = getKey("android_hide_rec_users_in_feed");
        JSONObject expObj = getExperimentJSON();
        boolean hideRecUsersFeed = false;
        if (expObj != null)
            hideRecUsersFeed = expObj.optBoolean(key, hideRecUsersFeed);
        return hideRecUsersFeed;
    }

    /**
     * The default comes from the default_rec_users_interval_millis resource, and the experiment
     * value, if present, is returned directly.
     */
    public int recPeopleInterval() {
        Integer recPeopleInterval = PointBlankApplication.getInstance().getResources().getInteger(R.integer.default_rec_users_interval_millis);
        String key = getKey("android_rec_users_interval");
        JSONObject expObj = getExperimentJSON();
        if (expObj != null)
            return expObj.optInt(key, recPeopleInterval);
        return recPeopleInterval;
    }

    /**
     * The resource name is spelled "uers", and the lookup uses that spelling as it stands.
     */
    public int recPeopleFollowingThreshold() {
        Integer userCount = PointBlankApplication.getInstance().getResources().getInteger(R.integer.default_rec_uers_following_threshold);
        String key = getKey("android_rec_users_following_threshold");
        JSONObject expObj = getExperimentJSON();
        if (expObj != null)
            return expObj.optInt(key, userCount);
        return userCount;
    }

    public boolean onboardingTopicsOn() {
        String key = getKey("android_onboarding_topics_on");
        JSONObject expObj = getExperimentJSON();
        boolean onboardingTopics = true;
        if (expObj != null)
            onboardingTopics = expObj.optBoolean(key, onboardingTopics);
        return onboardingTopics;
    }

    public boolean isGifChatEnabled() {
        String key = getKey("android_chat_gif_attachments_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean isGifChatEnabled = false;
        if (expObj != null)
            isGifChatEnabled = expObj.optBoolean(key, isGifChatEnabled);
        return isGifChatEnabled;
    }

    public boolean isGifQuestionEnabled() {
        String key = getKey("android_question_gif_attachments_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean isGifQuestionEnabled = false;
        if (expObj != null)
            isGifQuestionEnabled = expObj.optBoolean(key, isGifQuestionEnabled);
        return isGifQuestionEnabled;
    }

    public boolean isGifPostEnabled() {
        String key = getKey("android_post_gif_attachments_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean isGifPostEnabled = false;
        if (expObj != null)
            isGifPostEnabled = expObj.optBoolean(key, isGifPostEnabled);
        return isGifPostEnabled;
    }

    public boolean isSuggestedMediaEnabled() {
        String key = getKey("android_question_media_suggestion_enabled");
        JSONObject expObj = getExperimentJSON();
        boolean isSuggestedMediaEnabled = false;
        if (expObj != null)
            isSuggestedMediaEnabled = expObj.optBoolean(key, isSuggestedMediaEnabled);
        return isSuggestedMediaEnabled;
    }

    public boolean isSuggestedMediaExpanded() {
        String key = getKey("android_question_media_suggestion_default_expanded");
        JSONObject expObj = getExperimentJSON();
        boolean isSuggestedMediaExpanded = false;
        if (expObj != null)
            isSuggestedMediaExpanded = expObj.optBoolean(key, isSuggestedMediaExpanded);
        return isSuggestedMediaExpanded;
    }

    /**
     * Default of 42.
     */
    public int getMediaSuggestionSearchLimit() {
        String key = getKey("android_media_suggestion_search_limit");
        JSONObject expObj = getExperimentJSON();
        int mediaSuggestionSearchLimit = 42;
        if (expObj != null)
            mediaSuggestionSearchLimit = expObj.optInt(key, mediaSuggestionSearchLimit);
        return mediaSuggestionSearchLimit;
    }

    public boolean shouldShowRecommendedTopics() {
        String key = getKey("android_show_recommended_topics_above_feed");
        JSONObject expObj = getExperimentJSON();
        boolean showRecommendedTopics = false;
        if (expObj != null) {
            showRecommendedTopics = expObj.optBoolean(key, showRecommendedTopics);
        }
        return showRecommendedTopics;
    }

    public boolean shouldShowTopicOnboardingTopicPreview() {
        String key = getKey("android_show_topic_onboarding_topic_preview");
        JSONObject expObj = getExperimentJSON();
        boolean showTopicOnboardingTopicPreview = true;
        if (expObj != null) {
            showTopicOnboardingTopicPreview = expObj.optBoolean(key, showTopicOnboardingTopicPreview);
        }
        return showTopicOnboardingTopicPreview;
    }

    public boolean shouldShowTopicOnboardingIntro() {
        String key = getKey("android_show_topic_onboarding_intro");
        JSONObject expObj = getExperimentJSON();
        boolean enabled = true;
        if (expObj != null) {
            enabled = expObj.optBoolean(key, enabled);
        }
        return enabled;
    }

    public boolean shouldShowOnboardingAsk() {
        String key = getKey("android_show_onboarding_ask");
        JSONObject expObj = getExperimentJSON();
        boolean enabled = false;
        if (expObj != null) {
            enabled = expObj.optBoolean(key, enabled);
        }
        return enabled;
    }

    public boolean shouldPrefillOnboardingAskQuestion() {
        String key = getKey("android_prefill_onboarding_ask_question");
        JSONObject expObj = getExperimentJSON();
        boolean enabled = true;
        if (expObj != null) {
            enabled = expObj.optBoolean(key, enabled);
        }
        return enabled;
    }

    /**
     * Default of 500, a sixth of the media recommendation default.
     */
    public int getTopicRecommendationThrottle() {
        String key = getKey("android_ask_flow_topic_recommendation_throttle_milliseconds");
        JSONObject expObj = getExperimentJSON();
        int recommendationThrottle = 500;
        if (expObj != null) {
            recommendationThrottle = expObj.optInt(key, recommendationThrottle);
        }
        return recommendationThrottle;
    }

    /**
     * Default of 3000.
     */
    public int getMediaRecommendationThrottle() {
        String key = getKey("android_ask_flow_media_recommendation_throttle_milliseconds");
        JSONObject expObj = getExperimentJSON();
        int recommendationThrottle = 3000;
        if (expObj != null) {
            recommendationThrottle = expObj.optInt(key, recommendationThrottle);
        }
        return recommendationThrottle;
    }

    /**
     * Returns a one-element default list unless the experiment holds an array under the key. A
     * present but empty array replaces the default with an empty list.
     */
    public List<String> getOnboardingAskPlaceholderQuestions() {
        // Copying into an ArrayList gives a resizable list. Arrays.asList alone would be
        // fixed-size.
        List<String> placeholderQuestions =
                new ArrayList<>(Arrays.asList("Default placeholder question for onboarding ask"));
        String key = getKey("android_onboarding_ask_placeholder_questions");
        JSONObject expObj = getExperimentJSON();
        if (expObj != null) {
            try {
                // Throws JSONException when the key is missing or not an array, leaving the
                // default in place.
                JSONArray placeHolderQuestionsJSONArray = expObj.getJSONArray(key);
                List<String> parsedQuestions = new ArrayList<>(placeHolderQuestionsJSONArray.length());
                for (int i = 0; i < placeHolderQuestionsJSONArray.length(); i++) {
                    parsedQuestions.add(placeHolderQuestionsJSONArray.getString(i));
                }
                // The list is assigned only after every element was read, so a failure partway
                // through keeps the whole default instead of a partial list.
                placeholderQuestions = parsedQuestions;
            } catch (JSONException e) {
                // Do nothing.
            }
        }
        return placeholderQuestions;
    }
}
