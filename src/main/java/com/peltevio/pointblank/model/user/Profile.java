/*
 * Reads a user's profile fields from its backing JSON object on each call, substituting defaults
 * for missing keys. It also serves as its own profile photo by implementing IMedia. Follow state
 * is the only value it writes back into the JSON. Photo URLs are derived from the base photo URL
 * and the photo_sizes array, which is parsed once and cached together with the largest size.
 * Equality and hashing use the username. createAnalyticObject flattens most getters into a JSON
 * map with boolean values as strings. CREATOR rebuilds a profile from a Parcel through
 * JSONBackedObject.
 */
package com.peltevio.pointblank.model.user;

import android.os.Parcel;
import android.os.Parcelable;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.JSONBackedObject;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.feed.Link;
import com.peltevio.pointblank.model.interfaces.ICoverPhoto;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.media.CoverPhoto;
import com.peltevio.pointblank.model.media.SizesV2;
import com.peltevio.pointblank.util.Utilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends GenericPeopleObject implements IMedia, IProfile {
    /**
     * Unlike most profile data, maxId is kept outside the JSON and is set only through setMaxId.
     */
    private Long maxId;
    /**
     * Starts at 0 and is raised only while getPhotoSizes parses the array, so it reads 0 until
     * that first parse.
     */
    private Integer largestPhotoSize = 0;
    /**
     * Null means the sizes have not been parsed yet; after the first getPhotoSizes call it holds
     * the parsed set, possibly empty.
     */
    private Set<Integer> photoSize;

    /**
     * Starts empty; getTopics returns this same list object rather than a copy.
     */
    private List<Topic> topics = new ArrayList<>();

    public Profile(JSONObject jo) {
        super(jo);
    }

    @Override
    public boolean getIsFollowing() {
        return this.jsonObject.optBoolean("following", false);
    }

    @Override
    public void setIsFollowing(boolean following) {
        try {
            // Writes into the backing JSON so that later getIsFollowing calls see the new value.
            // The checked JSONException is reported rather than thrown.
            this.jsonObject.put("following", following);
        } catch (JSONException ex) {
            ErrorReporter.report(ex);
        }
    }

    @Override
    public boolean getIsBlocked() {
        return this.jsonObject.optBoolean("blocked");
    }

    @Override
    public boolean getIsPublicProfile() {
        // Reads public_profile only when the AMA experiment is on; otherwise it returns false
        // whatever the JSON says.
        if (ExperimentManager.getInstance().isAMAEnabled()) {
            return this.jsonObject.optBoolean("public_profile", false);
        }
        return false;
    }

    @Override
    public boolean getIsVerified() {
        return this.jsonObject.optBoolean("verified");
    }

    public boolean getIsMessagable() {
        // Defaults to true when the key is missing, unlike the other flags. getIsMessageable,
        // spelled differently, ignores the JSON.
        return this.jsonObject.optBoolean("messageable", true);
    }

    @Override
    public boolean getIsFollower() {
        return this.jsonObject.optBoolean("follower", false);
    }

    @Override
    public boolean getIsExplicit() {
        return this.jsonObject.optBoolean("explicit", false);
    }

    public int getFollowersCountInteger() {
        return this.jsonObject.optInt("followers_count", 0);
    }

    public int getFollowingCountInteger() {
        return this.jsonObject.optInt("following_count", 0);
    }

    public Long getFollowingId() {
        return this.jsonObject.optLong("following_id", 0L);
    }

    public Long getFollowerId() {
        return this.jsonObject.optLong("follower_id", 0L);
    }

    @Override
    public String getUsername() {
        // Returns null when the key is missing; equals and hashCode rely on that null.
        return this.jsonObject.optString("username", null);
    }

    @Override
    public String getFullname() {
        return getFullName();
    }

    @Override
    public String getFullnameWithoutEmoji() {
        return getFullNameWithoutEmoji();
    }

    public int getLikes() {
        return this.jsonObject.optInt("likes_count", 0);
    }

    public int getMediaCountInteger() {
        return this.jsonObject.optInt("media_count", 0);
    }

    public int getPostCount() {
        return this.jsonObject.optInt("posts_count", 0);
    }

    @Override
    public String getQuestionsCount() {
        return this.jsonObject.optString("questions_count", "0");
    }

    @Override
    public String getPublicQuestionsCount() {
        return this.jsonObject.optString("public_questions_count", "0");
    }

    public String getUserId() {
        // Defaults to "-1" when missing, so a profile with no user_id is not treated as anonymous
        // by isAnon, which checks for "0".
        return this.jsonObject.optString("user_id", "-1");
    }

    public String getFullName() {
        // isNull is true for a missing key and for a JSON null, so both give "" instead of
        // optString turning a JSON null into the text "null".
        return this.jsonObject.isNull("fullname") ? "" : this.jsonObject.optString("fullname", "");
    }

    public String getFullNameWithoutEmoji() {
        // Applies the same null handling as getFullName, then passes the name through
        // Utilities.skipTickEmojis.
        return this.jsonObject.isNull("fullname") ? "" : Utilities.skipTickEmojis(this.jsonObject.optString("fullname", ""));
    }

    @Override
    public ICoverPhoto getCoverPhoto() {

        CoverPhoto cover;
        // Reports and returns null when there is no backing JSON. A missing or non-object cover
        // key also returns null, without a report.
        if (jsonObject == null) {
            ErrorReporter.report(new Throwable("getCoverPhoto jsonObject null"));
            return null;
        } else {
            JSONObject coverJson = jsonObject.optJSONObject("cover");
            if (coverJson != null)
                cover = new CoverPhoto(coverJson);
            else
                cover = null;
        }
        return cover;
    }

    public String getPhotoURL() {
        return this.jsonObject.optString("photo", null);
    }

    public String getThumbnailPhotoURL() {
        // getPhotoSizes must run before the comparison below because it fills largestPhotoSize.
        // Before that, the field is 0 and every ideal size would fall back to the base URL.
        Set<Integer> ar = getPhotoSizes();
        int idealPhotoSize;
        // Screens at most 320 wide get the 50 size; wider screens get 150.
        if (Utilities.getScreenWidth() <= 320) {
            idealPhotoSize = 50;
        } else {
            idealPhotoSize = 150;
        }
        // The sized URL is used only when the ideal size is below the largest listed size and is
        // itself listed. For example, sizes [50, 150, 600] on a wide screen give the _150 URL,
        // while sizes [50] make the largest size 50, so 150 >= 50 returns the base URL.
        if (idealPhotoSize >= largestPhotoSize) {
            return getPhotoURL();
        }
        if (ar.contains(idealPhotoSize)) {
            return getURLforSize(idealPhotoSize);
        }
        return getPhotoURL();
    }

    private String getURLforSize(int size) {
        String url = getPhotoURL();
        if (url != null) {
            // Inserts "_" and the size before the last four characters, which treats them as the
            // extension: "a/b.jpg" with 150 becomes "a/b_150.jpg". The URL must be at least four
            // characters long.
            url = url.substring(0, url.length() - 4) + "_" + String.valueOf(size) + url.substring(url.length() - 4);
        }
        return url;
    }

    private Set<Integer> getPhotoSizes() {
        // Parses only once; later calls return the cached set even if the JSON has changed since.
        if (photoSize == null) {
            photoSize = new HashSet<Integer>();
            try {
                JSONArray ar = this.jsonObject.optJSONArray("photo_sizes");
                // A missing array leaves an empty cached set and a largest size of 0.
                if (ar == null) {
                    return photoSize;
                }
                for (int i = 0; i < ar.length(); i++) {
                    // getInt throws on a non-numeric entry. The catch then keeps the sizes parsed
                    // before it, and that partial set stays cached.
                    int num = ar.getInt(i);
                    photoSize.add(num);
                    if (num > largestPhotoSize)
                        largestPhotoSize = num;
                }
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
        }
        return photoSize;
    }

    @Override
    public String getStatus() {
        // A missing or JSON-null status becomes "", as with the full name.
        return this.jsonObject.isNull("status") ? "" : this.jsonObject.optString("status", "");
    }

    public void setMaxId(long id) {
        maxId = id;
    }

    public Long getMaxId() {
        return maxId;
    }

    @Override
    public String getDisplayName() {
        return getFullNameWithoutEmoji();
    }

    @Override
    public boolean equals(Object object) {
        // Returns true only for another Profile whose username is non-null and equal to this
        // one's; in every other case it returns false.
        if (object instanceof Profile) {
            Profile profile = (Profile) object;
            if (profile.getUsername() != null && profile.getUsername().equals(getUsername())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Falls back to the superclass hashCode when the username is null.
        return getUsername() != null ? getUsername().hashCode() : super.hashCode();
    }

    @Override
    public String getUserID() {
        return this.getUserId();
    }

    @Override
    public void decrementQuestionCount() {

    }

    @Override
    public void decrementMediaCount() {

    }

    @Override
    public void decrementPublicQuestionCount() {

    }

    @Override
    public void decrementPostCount() {

    }

    @Override
    public void setFollowing(boolean isFollowing) {
        setIsFollowing(isFollowing);
    }

    @Override
    public List<Link> getStatusLinks() {
        // Returns a new empty list on each call; no status links are read from the JSON.
        return new ArrayList<>();
    }

    @Override
    public JSONObject createAnalyticObject() {
        JSONObject map = new JSONObject();

        try {
            // Counts come from the string getters, so missing keys appear as "0", and booleans are
            // stored as "true" or "false" text. has_profile_photo is always "true" because
            // getProfilePhoto returns this object. If a put fails, the remaining keys are skipped
            // and the partly filled map is still returned.
            map.put("user_id", getUserID());
            map.put("posts_count", getPostsCount());
            map.put("media_count", getMediaCount());
            map.put("followers_count", getFollowersCount());
            map.put("following_count", getFollowingCount());
            map.put("liked_posts_count", getLikesCount());
            map.put("has_bio", String.valueOf(getStatus() != null && !getStatus().isEmpty()));
            map.put("bio_text", getStatus());
            map.put("is_verfied", String.valueOf(getIsVerified()));
            map.put("has_cover_photo", String.valueOf(getCoverPhoto() != null));
            map.put("has_profile_photo", String.valueOf(getProfilePhoto() != null));
            map.put("has_name", String.valueOf(getFullnameWithoutEmoji() != null && !getFullnameWithoutEmoji().isEmpty()));
            map.put("ama_questions_count", getQuestionsCount());
            map.put("ama_questions_enabled", String.valueOf(getIsPublicProfile()));
            map.put("asked_public_questions_count", getPublicQuestionsCount());
            map.put("is_following_me", String.valueOf(getIsFollower()));
            map.put("is_followed_by_me", String.valueOf(getIsFollowing()));
            map.put("is_blocked_by_me", String.valueOf(getIsBlocked()));
        } catch (JSONException e) {
            ErrorReporter.report(e);
        }

        return map;
    }

    @Override
    public List<Topic> getTopics() {
        return topics;
    }

    @Override
    public String getReplyCount() {
        return this.jsonObject.optString("reply_count", null);
    }

    @Override
    public boolean isAnon() {
        // Anonymous only when user_id is exactly the string "0".
        return "0".equals(this.getUserID());
    }

    @Override
    public IMedia getProfilePhoto() {
        // The profile acts as its own photo, so the IMedia getters below describe the profile
        // photo.
        return this;
    }

    @Override
    public IMedia.Type getType() {
        return IMedia.Type.PHOTO;
    }

    @Override
    public String getDefaultURL() {
        return getPhotoURL();
    }

    @Override
    public List<SizesV2> getSizes() {
        // No size list and no video URL are provided for a profile photo; both getters return
        // null.
        return null;
    }

    @Override
    public String getVideoURL() {
        return null;
    }

    @Override
    public String getThumbnailURL() {
        // getSmallThumbnailURL also resolves here, so both thumbnails use the screen-width size
        // choice, while getHighResThumbnail returns the base photo URL.
        return getThumbnailPhotoURL();
    }

    @Override
    public String getSmallThumbnailURL() {
        return getThumbnailURL();
    }

    @Override
    public String getHighResThumbnail() {
        return getDefaultURL();
    }

    @Override
    public String getLikesCount() {
        return String.valueOf(this.getLikes());
    }

    @Override
    public String getPostsCount() {
        return String.valueOf(this.getPostCount());
    }

    @Override
    public String getMediaCount() {
        return String.valueOf(this.getMediaCountInteger());
    }

    @Override
    public String getFollowersCount() {
        return String.valueOf(this.getFollowersCountInteger());
    }

    @Override
    public String getFollowingCount() {
        return String.valueOf(this.getFollowingCountInteger());
    }

    @Override
    public String getFollowerID() {
        // String.valueOf on the Long from optLong, so a missing id becomes "0".
        return String.valueOf(this.getFollowerId());
    }

    @Override
    public String getFollowingID() {
        return String.valueOf(this.getFollowingId());
    }

    @Override
    public boolean getIsMessageable() {
        // Returns false regardless of the JSON, unlike getIsMessagable, which reads messageable
        // with a default of true.
        return false;
    }

    public static final Parcelable.Creator<Profile> CREATOR
            = new Parcelable.Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            // Rebuilds the JSON through JSONBackedObject's Parcel constructor and wraps it in a
            // new Profile. maxId, the cached photo sizes and the people type are not restored; the
            // people type resets to PROFILE.
            JSONBackedObject jsonObject = new JSONBackedObject(in);
            return new Profile(jsonObject.getJsonObject());
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
