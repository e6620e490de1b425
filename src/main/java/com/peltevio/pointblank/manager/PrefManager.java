/*
 * Wraps one private SharedPreferences file behind a lazily created singleton and offers typed
 * getters and setters over it. Each accessor checks the preferences handle first: getters fall
 * back to a default and setters do nothing when it is null. Structured values are stored as
 * strings. Invite lists and the daily batch map are stored as Gson JSON. The recently asked users
 * are JSON objects joined with a ",ck," separator, which setPref writes and getPrefStringList
 * splits. Writes use apply, which updates memory at once and saves to disk later; clearPrefs wipes
 * the file and then restores a fixed set of values it read beforehand, with Keys supplying every
 * key name.
 */
package com.peltevio.pointblank.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.peltevio.pointblank.BuildConfig;
import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.model.FacebookInvite;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.util.Analytics.SessionAnalyticsObject;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import crash.reporting.ErrorReporter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton wrapper around the app's shared preferences.
 */
public class PrefManager {
	
    private SharedPreferences prefs;
    /**
     * Volatile is what makes the double-checked locking in getInstance work: without it another
     * thread could see a reference to a PrefManager whose prefs field is not yet assigned.
     */
    private static volatile PrefManager instance = null;
    
    /**
     * The outer null check avoids taking the lock once the instance exists. The inner check stops
     * two threads that both saw null from each building an instance.
     */
    public static PrefManager getInstance(){
    	if (instance == null) {
    		synchronized (PrefManager.class) {
    			if (instance == null) {
    				instance = new PrefManager();
    			}
    		}
    	}
    	
    	return instance;
    }

	private PrefManager() {
		// The application object must already exist before the first getInstance call.
		// MODE_MULTI_PROCESS asks Android to recheck the file for changes written by other
		// processes.
		prefs = PointBlankApplication.getInstance().getSharedPreferences("pointblank_key", Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
	}
	
	/**
	 * Returns null both when the handle is missing and when the key is absent, so callers must
	 * check for null.
	 */
	public Set<String> getPrefStringSet(String key){
		if (prefs != null){
			return prefs.getStringSet(key, null);
		}
		
		return null;
	}
	
	/**
	 * With the empty-string default, a missing key cannot be told apart from a stored "".
	 */
	public String getPrefString(String key){
		return getPrefString(key, "");
	}
	
	public String getPrefString(String key, String defaultValue){
		if (prefs != null){
			return prefs.getString(key, defaultValue);
		}
		
		return defaultValue;
	}
	
	/**
	 * Here -1 stands for "absent", so a stored -1 reads the same as no value.
	 */
	public long getPrefLong(String key){
		return getPrefLong(key, -1);
	}

	public long getPrefLong(String key, long defaultVal){
		if (prefs != null){
			return prefs.getLong(key, defaultVal);
		}

		return defaultVal;
	}

	public int getPrefInt(String key, int defaultValue){

		if (prefs != null){
			return prefs.getInt(key, defaultValue);
		}

		return defaultValue;
	}

	public boolean getPrefBoolean(String key, boolean defaultValue){
		if (prefs != null){
			return prefs.getBoolean(key, defaultValue);
		}
		
		return defaultValue;
	}
	
	public boolean getPrefBoolean(String key){
		return getPrefBoolean(key, false);
	}
	
	/**
	 * Crashlytics gets the ID before it is stored. A null ID reaches Crashlytics as the text
	 * "null" through the concatenation, while putString with null removes the key.
	 */
	public void setMyUserID(String userID){
		if (prefs != null){
			if (BuildConfig.CRASHLYTICS_ENABLED) {
				Crashlytics.setUserIdentifier(userID + "");
			}
			prefs.edit().putString(PrefManager.Keys.MY_USER_ID, userID).apply();
		}
	}
	
	public String getMyUserID(){
		// "-1" is what callers get when no ID is stored or the preferences handle is missing.
		String myUID = "-1";
		if (prefs != null) {

			try {
				myUID = prefs.getString(Keys.MY_USER_ID, "-1");
			}
			// the id may be stored as an int; read it and store it again as a string
			catch (ClassCastException ex) {
				try {
					// If the int read also fails, the exception is swallowed and "-1" is returned.
					int prevUid = prefs.getInt(Keys.MY_USER_ID, -1);
					myUID = prevUid + "";
					// Rewriting the value as a string means later reads take the plain getString
					// path. For example, a stored int 42 becomes the string "42".
					setMyUserID(myUID);
				}
				catch (Exception ex1) {

				}
			}
		}
		return myUID;
	}
	
	public void setGCMRegistrationID(String rId){
		if (prefs != null){
			prefs.edit().putString(Keys.GCM_RID, rId).apply();
		}
	}
	
	public String getGCMRegistrationID(){
		if (prefs != null){
			return prefs.getString(Keys.GCM_RID, "");
		}
		
		return "";
	}
	
	public void setGCMAppVersion(int version){
		if (prefs != null){
			prefs.edit().putInt(Keys.GCM_APP_VERSION, version).apply();
		}

	}
	
	public int getGCMAppVersion(){
		if (prefs != null){
			// Integer.MIN_VALUE marks "never stored", which no real version code equals.
			return prefs.getInt(Keys.GCM_APP_VERSION, Integer.MIN_VALUE);
		}
		
		return Integer.MIN_VALUE;
	}
	
	public void setAdID(String adID){
		if (prefs != null){
			prefs.edit().putString(Keys.AD_ID, adID).apply();
		}
	}
	
	public String getAdID(){
		if (prefs != null){
			return prefs.getString(Keys.AD_ID, "");
		}
		
		return "";
	}
	
	public boolean getGCMRegOnServer(){
		if (prefs != null){
			return prefs.getBoolean(Keys.GCM_REG_ON_SERVER, false);
		}
		
		return false;
	}
	
	public void setGCMRegOnServer(boolean bool){
		if (prefs != null){
			prefs.edit().putBoolean(Keys.GCM_REG_ON_SERVER, bool).apply();
		}
	}

    /**
     * A null or empty list removes the key instead of storing "[]". After that,
     * getFailedFacebookInvites returns null rather than an empty list.
     */
    public void setFailedFacebookInvites(List<FacebookInvite> list){
        if (prefs != null){
            if (list == null ||list.size() == 0) {
                prefs.edit().remove(Keys.FACEBOOK_FAILED_INVITES).apply();
                return;
            }

            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();

            String str = gson.toJson(list);
            prefs.edit().putString(Keys.FACEBOOK_FAILED_INVITES, str).apply();
        }
    }

    public List<FacebookInvite> getFailedFacebookInvites() {
        if (prefs != null) {
            String jsonString = prefs.getString(Keys.FACEBOOK_FAILED_INVITES, null);
            if (jsonString != null) {

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();


                // Decoding into an array sidesteps the erased List element type. Arrays.asList
                // then returns a fixed-size list backed by that array, so add or remove on it
                // throws UnsupportedOperationException.
                FacebookInvite[] outList = gson.fromJson(jsonString, FacebookInvite[].class);
                return Arrays.asList(outList);
            }

        }
        return null;
    }

	/**
	 * Uses the same JSON and remove-on-empty scheme as the failed-invite list, but under a
	 * separate key.
	 */
	public void setFacebookInvites(List<FacebookInvite> list){
		if (prefs != null){
			if (list == null ||list.size() == 0) {
				prefs.edit().remove(Keys.FACEBOOK_INVITES_LIST).apply();
				return;
			}
			
			GsonBuilder builder = new GsonBuilder();
			Gson gson = builder.create();


			String str = gson.toJson(list);
			prefs.edit().putString(Keys.FACEBOOK_INVITES_LIST, str).apply();
		}
	}
	
	public List<FacebookInvite> getFacebookInvites(){
		if (prefs != null){
			String jsonString = prefs.getString(Keys.FACEBOOK_INVITES_LIST,null);
			if (jsonString != null) {
				GsonBuilder builder = new GsonBuilder();
				Gson gson = builder.create();


				FacebookInvite[] outList = gson.fromJson(jsonString, FacebookInvite[].class);
				// Like the failed-invite getter, this returns a fixed-size list, or null when the
				// key is absent.
				return Arrays.asList(outList);
			}
			
		}
		return null;
	}

    /**
     * A null map is ignored and the earlier stored map stays in place. The invite setters behave
     * differently: they remove their key on empty input.
     */
    public void setDailyBatchMap(Map<String,String > map){
        if (prefs != null) {
            if (map != null) {
                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();


                String str = gson.toJson(map);
                prefs.edit().putString(Keys.DAILY_BATCH_MAP, str).apply();
            }
        }
    }

    public Map<String, String> getDailyBatchMap(){
        Map<String, String> batchMap = null;
        if (prefs != null) {
            String batchMapStr =  prefs.getString(Keys.DAILY_BATCH_MAP, null);
            if (batchMapStr != null) {

                GsonBuilder builder = new GsonBuilder();
                Gson gson = builder.create();

                // The JSON is decoded against the raw Map type, so value types are not checked.
                // Maps written by setDailyBatchMap hold string values.
                batchMap = gson.fromJson(batchMapStr, Map.class);

            }
        }
        return batchMap;
    }
	
	public long getNewSessionStartTime(){
		if (prefs != null){
			// -1 is returned when no session start has been stored.
			return prefs.getLong(Keys.NEW_SESSION_START, -1);
		}
		
		return -1;
	}
	
	@Nullable
	public SessionAnalyticsObject getCurrentAnalyticsSession(){

		if (prefs != null){
			String jsonStr = prefs.getString(Keys.CURRENT_ANALYTICS_SESSION, null);
			if (jsonStr != null){
				// SessionAnalyticsObject's constructor parses the stored JSON text. The method
				// returns null when nothing is stored.
				return new SessionAnalyticsObject(jsonStr);
			}
		}

		return null;
	}
	
	public long getLastGCMPushTime(){
		if (prefs != null){
			return prefs.getLong(Keys.LAST_GCM_PUSH_TIME, -1);
		}
		
		return -1;
	}
	
	public JSONObject getLastGCMPushObj(){
		if (prefs != null){
			String pushString = prefs.getString(Keys.LAST_GCM_PUSH_OBJ, null);
			if (pushString != null){
				try {
					// Malformed JSON is reported and then falls through to null, the same result
					// as an absent key.
					return new JSONObject(pushString);
				} catch (JSONException e) {
					ErrorReporter.report(e);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Chooses the editor call from the value's runtime type, and a null value removes the key. A
	 * List is joined with ",ck,", so ["a","b"] is stored as "a,ck,b". Its elements must be Strings
	 * that do not contain the separator, or getPrefStringList will split them differently. A value
	 * of any other type, such as Float or Double, matches no branch and is not stored.
	 */
	public void setPref(String preference, Object object){
		// Locking on the prefs object makes setPref and clearPrefs run one at a time.
		synchronized (prefs) {
			if (prefs != null) {
				if (object == null) {
					prefs.edit().remove(preference).apply();
				}
				else if (object instanceof Boolean) {
					prefs.edit().putBoolean(preference, (Boolean)object).apply();
				}
				else if (object instanceof Integer) {
					prefs.edit().putInt(preference, (Integer)object).apply();
				}
				else if (object instanceof String) {
					prefs.edit().putString(preference, (String)object).apply();
				}
				else if (object instanceof Long) {
					prefs.edit().putLong(preference, (Long)object).apply();
				}
				else if (object instanceof List) {
					String list = android.text.TextUtils.join(",ck,", ((List<String>) object).toArray(new String[((List<String>) object).size()]));
					// An empty list joins to "", which is turned into null; putString with null
					// then removes the key.
					if (list.isEmpty()) list = null;
					prefs.edit().putString(preference, list).apply();
				}
				else if (object instanceof Set) {
					prefs.edit().putStringSet(preference, (Set<String>) object).apply();
				}

			}
		}
	}

	/**
	 * Needs a non-null username on the new profile. The loaded list already has the profile at its
	 * front, so the loop skips both that copy and any older entry with the same name, ignoring
	 * case. Example: stored [A, B, C] and a new B load as [B, A, B, C] and are saved as [B, A, C].
	 */
	public void addRecentlyAskedUser(Profile profile) {
		List<Profile> recentlyAskedUsers = getRecentlyAskedUsers();
		recentlyAskedUsers.add(0, profile);
		List<String> toBeAdded = new ArrayList<>();
		// The new profile is seeded first so it stays the newest entry whatever the loop skips.
		toBeAdded.add(0, profile.getJsonObject().toString());
		for (Profile recentlyAskedUser : recentlyAskedUsers) {

			// if the most recently asked username exists again in the previous list of recent askees,
			// (possible if we ask them again), ignore the occurrence that's listed further back
			if (profile.getUsername().equalsIgnoreCase(recentlyAskedUser.getUsername())) {
				continue;
			}

			toBeAdded.add(recentlyAskedUser.getJsonObject().toString());

			// cap at 10
			if (toBeAdded.size() == 10) {
				break;
			}
		}
		setPref(Keys.RECENTLY_ASKED_USERS, toBeAdded);
	}

	public List<Profile> getRecentlyAskedUsers() {
		List<Profile> recentlyAskedUsers = new ArrayList<>();
		List<String> recentlyAskedUsersString = getPrefStringList(Keys.RECENTLY_ASKED_USERS);
		if (recentlyAskedUsersString != null) {

			int extraIterationsCount = 0;
			for (String recentlyAskedUserString : recentlyAskedUsersString) {

				// only load up to 10 - ignore the rest
				if (extraIterationsCount++ > 9) break;

				try {
					JSONObject recentlyAskedUser = new JSONObject(recentlyAskedUserString);
					recentlyAskedUsers.add(new Profile(recentlyAskedUser));
				} catch (JSONException e) {
					// An unparsable entry is reported and left out of the returned list.
					ErrorReporter.report(e);
				}
			}
		}
		return recentlyAskedUsers;
	}

	public void setCurrentAnnouncements(String announcements) {
		// Storing before clearing means that if ExperimentManager reloads from preferences, it can
		// already see the new announcements, since apply updates memory at once.
		setPref(Keys.CURRENT_ANNOUNCEMENTS, announcements);
		ExperimentManager.getInstance().clearLocalVars();
	}

	public void clearRecentlyAskedUsers() {
		setPref(Keys.RECENTLY_ASKED_USERS, null);
	}

	public void clearRecentSearches() {
		setPref(Keys.RECENT_SEARCH_SET, null);
	}

	public void clearPrefs() {
        synchronized (prefs) {
			// These values are read before the clear so they can be written back afterwards. An
			// absent launch time is read as -1, and that -1 is then stored.
			final long firstAppLaunchTime = getPrefLong(Keys.FIRST_APP_LAUNCH_TIME);
			final String gcmRegistrationId = null;
			final String currentAnnouncements = getPrefString(Keys.CURRENT_ANNOUNCEMENTS, null);
			final String nextAnnouncements = getPrefString(Keys.NEXT_ANNOUNCEMENTS, null);
			final int facebookTimesInvited = getPrefInt(Keys.TIMES_FACEBOOK_INVITED, 0);
			final boolean hasSeenGlobalTT = getPrefBoolean(Keys.HAS_SEEN_GLOBAL_TT, false);
			final long facebookFriendsInvitedCount = getPrefLong(Keys.FACEBOOK_FRIENDS_INVITED_COUNT, 0);
			final int customKeyboardHeight = getPrefInt(Keys.KEYBOARD_HEIGHT, -1);

            // Each apply is applied to memory in call order. So the clear happens first and the
            // puts below survive it.
            prefs.edit().clear().apply();
			if (gcmRegistrationId != null) {
				prefs.edit().putString(KiwiAPIManager.API_URL, gcmRegistrationId).apply();
			}

			prefs.edit().putLong(Keys.FIRST_APP_LAUNCH_TIME, firstAppLaunchTime).apply();
			prefs.edit().putLong(Keys.FACEBOOK_FRIENDS_INVITED_COUNT, facebookFriendsInvitedCount).apply();
			prefs.edit().putInt(Keys.TIMES_FACEBOOK_INVITED, facebookTimesInvited).apply();
			prefs.edit().putBoolean(Keys.HAS_SEEN_GLOBAL_TT, hasSeenGlobalTT).apply();
			// -1 is the read default, so only a keyboard height that was actually stored is put
			// back.
			if (customKeyboardHeight != -1) {
				prefs.edit().putInt(Keys.KEYBOARD_HEIGHT, customKeyboardHeight).apply();
			}

            // Announcement strings are restored only when they existed, which keeps both keys
            // absent after a clear if they were absent before.
            if (currentAnnouncements != null) {
                prefs.edit().putString(Keys.CURRENT_ANNOUNCEMENTS, currentAnnouncements).apply();
            }

			if (nextAnnouncements != null) {
				prefs.edit().putString(Keys.NEXT_ANNOUNCEMENTS, nextAnnouncements).apply();
			}

        }
	}

	/**
	 * In-memory cache of the explicit-media filter flag, where null means not yet read. A write to
	 * FILTER_EXPLICIT_MEDIA through setPref directly does not update this cache.
	 */
	private Boolean explicitFilterEnabled;

	public void setExplicitFilterEnabled(boolean enabled) {
		explicitFilterEnabled = enabled;
		// Updates the cache and the stored preference together, so isExplicitFilterEnabled does
		// not need to reread the file.
		PrefManager.getInstance().setPref(Keys.FILTER_EXPLICIT_MEDIA, enabled);
	}

	public boolean isExplicitFilterEnabled() {
		if (explicitFilterEnabled == null) {
			// Defaults to true, so the filter is on until a false value is stored.
			explicitFilterEnabled = PrefManager.getInstance().getPrefBoolean(Keys.FILTER_EXPLICIT_MEDIA, true);
		}
		return explicitFilterEnabled;
	}

	/**
	 * Reverses setPref's List encoding. The pattern ",ck," has no regex metacharacters, so split
	 * treats it literally; "a,ck,b" gives [a, b], and split drops trailing empty strings. A
	 * missing key gives a new empty list, never null, and the returned ArrayList can be modified.
	 */
	public List<String> getPrefStringList(String pref) {

		ArrayList<String> list;

		if (prefs != null) {
			String listStr = prefs.getString(pref, null);
			if (listStr != null) {
				list = new ArrayList<>();
				for (String str : Arrays.asList(listStr.split(",ck,"))) {
					list.add(str);
				}
				return list;
			}
		}
		return new ArrayList<>();
	}

    /**
     * Stored key names used with this class's accessors. The string values, not the field names,
     * are what the file holds, and some differ from their field name, as with AD_ID and
     * NEXT_ANNOUNCEMENTS. Changing a value leaves data under the old name unreachable.
     */
    public static final class Keys {

        public static final String KEYBOARD_HEIGHT = "KEYBOARD_HEIGHT";

        public static final String PHONE_NUMBER = "PHONE_NUMBER";
        public static final String COUNTRY_CODE = "COUNTRY_CODE";

        public static final String TEMP_COUNTRY_CODE = "TEMP_COUNTRY_CODE";
        public static final String TEMP_PHONE_NUMBER = "TEMP_PHONE_NUMBER";

		public static final String USER_HAS_RATED = "USER_HAS_RATED";

        public static final String GCM_RID = "GCM_RID";
        public static final String GCM_APP_VERSION = "GCM_APP_VERSION";
        public static final String GCM_REG_ON_SERVER = "GCM_REG_ON_SERVER";

        public static final String FACEBOOK_ID = "FACEBOOK_ID";
        public static final String FACEBOOK_TOKEN = "FACEBOOK_TOKEN";

        public static final String POST_TO_TWITTER = "POST_TO_TWITTER";
        public static final String TWITTER_PROMPT_SHOWN = "TWITTER_PROMPT_SHOWN";
        public static final String TWITTER_TOKEN = "TWITTER_TOKEN";
        public static final String TWITTER_TOKEN_SECRET = "TWITTER_TOKEN_SECRET";
        public static final String TWEEET_MESSAGE = "TWEEET_MESSAGE";

        public static final String MY_USER_ID = "MY_USER_ID";
        public static final String USERNAME = "USERNAME";
        public static final String MY_PROFILE = "MY_PROFILE";
        public static final String MY_FOLLOWING_COUNT = "MY_FOLLOWING_COUNT";

        /**
         * Stores the joined JSON list written by addRecentlyAskedUser and read back by
         * getRecentlyAskedUsers.
         */
        public static final String RECENTLY_ASKED_USERS = "RECENTLY_ASKED_USERS";

        public static final String SHOW_INVITE_POPUP = "SHOW_INVITE_POPUP";
        public static final String TIMES_FACEBOOK_INVITED = "TIMES_FACEBOOK_INVITED";
        public static final String FACEBOOK_INVITES_LIST = "FACEBOOK_INVITES_LIST";
        public static final String FACEBOOK_FAILED_INVITES = "FACEBOOK_FAILED_INVITES";
        
        public static final String NEW_SESSION_START = "NEW_SESSION_START";
        public static final String CURRENT_ANALYTICS_SESSION = "CURRENT_ANALYTICS_SESSION";

        public static final String LATEST_UPDATE_VIEWED = "LATEST_UPDATE_VIEWED";

        public static final String AD_ID = "ADVERTISING_ID";

        public static final String DAILY_BATCH_MAP = "DAILY_BATCH_MAP";

        public static final String HAS_SEEN_GLOBAL_TT = "HAS_SEEN_GLOBAL_TT";

        public static final String CURRENT_ANNOUNCEMENTS = "CURRENT_ANNOUNCEMENTS";
        /**
         * Unlike most keys, its stored name is "EXPERIMENTS", and clearPrefs keeps its value.
         */
        public static final String NEXT_ANNOUNCEMENTS = "EXPERIMENTS";
        public static final String LAST_ANNOUNCEMENT_FETCH = "LAST_ANNOUNCEMENT_FETCH";

		// Discoverability, Notifications, Vibration settings
		public static final String DISCOVERABLE_SETTING_ENABLED = "DISCOVERABLE_SETTING_ENABLED";
		public static final String NOTIFICATIONS_SETTING_ENABLED = "NOTIFICATIONS_SETTING_ENABLED";
		public static final String VIBRATION_SETTING_ENABLED = "VIBRATION_SETTING_ENABLED";
		public static final String ANON_SETTING_ENABLED = "ANON_SETTING_ENABLED";
		public static final String AMA_SETTING_ENABLED = "AMA_SETTING_ENABLED";

		// Filter explicit media
		public static final String FILTER_EXPLICIT_MEDIA = "FILTER_EXPLICIT_MEDIA";

		public static final String LANGUAGE_SETTING = "LANGUAGE_SETTING";

		public static final String LAST_FACEBOOK_FRIENDS_FETCH = "LAST_FACEBOOK_FRIENDS_FETCH";

		public static final String INVITE_FACEBOOK_FRIENDS_ATTEMPTED = "INVITE_FACEBOOK_FRIENDS_ATTEMPTED";

		public static final String FACEBOOK_FRIENDS_LIST = "FACEBOOK_FRIENDS_LIST";
		public static final String FACEBOOK_FRIENDS_ON_KIWI = "FACEBOOK_FRIENDS_ON_KIWI";

		public static final String APP_LOGGED_OUT = "APP_LOGGED_OUT";

		public static final String FACEBOOK_SERVER_ASSOCIATED = "FACEBOOK_SERVER_ASSOCIATED";

		public static final String SHOW_SEARCH_TOOLTIP = "SHOW_SEARCH_TOOLTIP";

        public static final String LAST_NOTIFICATIONS_FETCH_TIME = "LAST_NOTIFICATIONS_FETCH";
        public static final String LAST_SEEN_NOTIFICATION_COUNT = "LAST_SEEN_NOTIFICATION_COUNT";
        public static final String LAST_QUESTIONS_FETCH_TIME = "LAST_QUESTIONS_FETCH_TIME";

		public static final String LOCATION_LAT = "LOCATION_LAT";
		public static final String LOCATION_LONG = "LOCATION_LONG";
		public static final String LAST_LOCATION_STRING = "LAST_LOCATION_STRING";
        public static final String LAST_GCM_PUSH_TIME = "LAST_GCM_PUSH_TIME";
        public static final String LAST_GCM_PUSH_OBJ = "LAST_GCM_PUSH_OBJ";

        public static final String NOTIFICATION_NEW_COUNT = "NOTIFICATION_NEW_COUNT";
        public static final String QUESTION_NEW_COUNT = "QUESTION_NEW_COUNT";
        public static final String MESSAGES_NEW_COUNT = "MESSAGES_NEW_COUNT";

        public static final String MAIN_ACTIVITY_RESUME_COUNT = "MAIN_ACTIVITY_RESUME_COUNT";

        public static final String SPLASH_SCREEN_FIRST_TIME = "SPLASH_SCREEN_FIRST_TIME";
        public static final String ONBOARDING_STATE = "ONBOARDING_STATE";
        public static final String ONBOARDING_BASIC_INFO_SET = "ONBOARDING_BASIC_INFO_SET";
        public static final String ONBOARDING_BASIC_INFO_USERNAME_SET = "ONBOARDING_BASIC_INFO_USERNAME_SET";

        public static final String HAS_SEEN_FOUND_TOPICS_TT = "HAS_SEEN_FOUND_TOPICS_TT";
        public static final String HAS_SEEN_ADD_TOPICS_TT = "HAS_SEEN_ADD_TOPICS_TT";
        public static final String HAS_SEEN_TOPICS_ONBOARDING = "HAS_SEEN_TOPICS_ONBOARDING";
        public static final String HAS_SEEN_PUBLIC_ASK_TT = "HAS_SEEN_PUBLIC_ASK_TT";
        public static final String HAS_SEEN_ASK_ONBOARDING = "HAS_SEEN_ASK_ONBOARDING";

        public static final String UNREAD_MESSAGES = "UNREAD_MESSAGES";
        public static final String NO_NOTIFICATIONS_FOR_FOLLOWED_TOPICS = "NO_NOTIFICATIONS_FOR_FOLLOWED_TOPICS";
        public static final String NO_NOTIFICATIONS_FOR_FOLLOWED_PEOPLE = "NO_NOTIFICATIONS_FOR_FOLLOWED_PEOPLE";

        public static final String CACHED_RECOMMENDATIONS = "CACHED_RECOMMENDATIONS";
        public static final String CACHED_TOPIC_RECOMMENDATIONS = "CACHED_TOPIC_RECOMMENDATIONS";
        public static final String REC_USERS_LAST_HIDDEN = "REC_USERS_LAST_HIDDEN";

        public static final String LAST_CONVO_POLL = "LAST_CONVO_POLL";
        /**
         * Read with getPrefStringSet when stored as a Set. clearRecentSearches removes it through
         * setPref with null.
         */
        public static final String RECENT_SEARCH_SET = "RECENT_SEARCH_SET";

        public static final String API_URL = "API_URL";

        public static final String NEARBY_MAP_BACKGROUND = "NEARBY_MAP_BACKGROUND";

        public static final String LATEST_CONVO_UPDATE = "LATEST_CONVO_UPDATE";
        public static final String FAILED_FB_FOLLOW = "FAILED_FB_FOLLOW";
        public static final String FAILED_CONTACTS_FOLLOW = "FAILED_CONTACTS_FOLLOW";
        public static final String LATEST_FULL_CONVO_REFERSH = "LATEST_FULL_CONVO_REFERSH";

        public static final String REFRESH_PROFILE_ON_RESUME = "REFRESH_PROFILE_ON_RESUME";
        public static final String REFRESH_QUESTIONS_ON_RESUME = "REFRESH_QUESTIONS_ON_RESUME";
        public static final String REFRESH_NEARBY = "REFRESH_NEARBY";

        public static final String LAST_USER_FETCH = "LAST_USER_FETCH";
        public static final String LAST_PROFILE_LIKE_FETCH = "LAST_PROFILE_LIKE_FETCH";
        public static final String LAST_PROFILE_MEDIA_FETCH = "LAST_PROFILE_MEDIA_FETCH";

		//Camera
		public static final String CAMERA_USED = "CAMERA_USED";

		public static final String FACEBOOK_APP_REQUESTS_DELETED = "FACEBOOK_APP_REQUESTS_DELETED";

		public static final String FACEBOOK_AD_LAST_FAIL = "FACEBOOK_AD_LAST_FAIL";

        public static final String FACEBOOK_DATA_LAST_SEND = "FACEBOOK_DATA_LAST_SEND";
        public static final String FACEBOOK_DATA_LAST_SEND_FAIL_RETRIES = "FACEBOOK_DATA_LAST_SEND_FAIL_RETRIES";
        public static final String TIME_ENTERED_BACKGROUND = "TIME_ENTERED_BACKGROUND";
        public static final String FEED = "FEED";
        public static final String FEED_SEEN = "FEED_SEEN";
        public static final String LOCALLY_HIDDEN_CHAT_BADGES = "LOCALLY_HIDDEN_CHAT_BADGES";
        public static final String FACEBOOK_FAIL_RESEND_ATTEMPTS = "FACEBOOK_FAIL_RESEND_ATTEMPTS";

        /**
         * clearPrefs writes this value back after a wipe, so it persists across a logout-style
         * clear.
         */
        public static final String FIRST_APP_LAUNCH_TIME = "FIRST_APP_LAUNCH_TIME";
        public static final String FRIENDS_NUMBERS = "FRIENDS_NUMBERS";
        public static final String FACEBOOK_FRIENDS_INVITED_COUNT = "FACEBOOK_FRIENDS_INVITED_COUNT";
        public static final String NEARBY_QUESTIONS_REPORTED = "NEARBY_QUESTIONS_REPORTED";
        public static final String NEARBY = "NEARBY";
    }

}
