/*
 * Holds a user profile read from JSON by Gson, served through the IProfile getters. Either Gson
 * builds it, or the JSONObject constructor has Gson fill this same instance in place. Counts stay
 * as the strings received, and the decrement methods rewrite them in place when content is
 * removed. Equality and hashing go by username, while ordering goes by user id.
 * createAnalyticObject flattens the profile into a JSONObject with string values.
 */
package com.peltevio.pointblank.model.user;

import timber.log.Timber;

import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.feed.Link;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.media.MediaV2;
import com.peltevio.pointblank.util.Utilities;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.lang.reflect.Type;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileV2 implements IProfile, Comparable<ProfileV2>{

    /**
     * The field names are the JSON keys exactly as written, since the Gson built here sets no
     * naming policy.
     */
    String user_id;
    String username;
    String fullname;
    String created_at;

    /**
     * True when the current user follows this profile; createAnalyticObject reports it as
     * is_followed_by_me.
     */
    boolean following;

    String status;
    boolean verified;

    List<Topic> topics;
    MediaV2 photo;
    MediaV2 cover;

    /**
     * Counts are strings as received; only the two question counts fall back to "0" when read
     * while absent.
     */
    String questions_count;
    String public_questions_count;
    String media_count;
    String posts_count;
    String likes_count;

    String reply_count;

    String followers_count;
    String following_count;

    boolean explicit;
    boolean public_questions;

    String follower_id;
    String following_id;
    /**
     * True when this profile follows the current user; createAnalyticObject reports it as
     * is_following_me.
     */
    boolean follower;

    boolean blocked;
    boolean messageable;
    List<Link> status_links;
    String lang;

    public ProfileV2(){

    }

    /**
     * Fills this object's fields from the given JSON instead of creating a second object.
     */
    public ProfileV2(JSONObject object){
        // The InstanceCreator hands Gson this very instance, so fromJson writes each matching key
        // into these fields.
        Gson mGson = new GsonBuilder().registerTypeAdapter(ProfileV2.class, new InstanceCreator<ProfileV2>() {
            @Override
            public ProfileV2 createInstance(Type type) {
                return ProfileV2.this;
            }
        }).create();
        // The returned object is this same instance, so the result can be dropped; keys not in the
        // JSON leave fields at their defaults.
        mGson.fromJson(object.toString(), ProfileV2.class);
    }

    @Override
    public String getUserID(){
        return user_id;
    }

    @Override
    public String getUsername(){
        return username;
    }

    public String getCreatedAt(){
        return created_at;
    }

    @Override
    public String getFullname(){
        return fullname;
    }

    @Override
    public String getFullnameWithoutEmoji(){
        // Utilities.skipTickEmojis removes emoji from the full name; getDisplayName and the
        // has_name analytic both go through this.
        return Utilities.skipTickEmojis(fullname);
    }

    @Override
    public String getDisplayName() {
        return getFullnameWithoutEmoji();
    }

    @Override
    public String getStatus() {
        return status;
    }

    public String getLang(){
        return lang;
    }

    @Override
    public List<Topic> getTopics(){
        return topics;
    }

    @Override
    public MediaV2 getCoverPhoto(){
        return cover;
    }

    @Override
    public MediaV2 getProfilePhoto(){
        return photo;
    }

    @Override
    public String getLikesCount(){
        return likes_count;
    }

    @Override
    public String getPostsCount(){
        return posts_count;
    }

    @Override
    public String getMediaCount(){
        return media_count;
    }

    @Override
    public String getReplyCount(){
        return reply_count;
    }

    @Override
    public String getFollowersCount(){
        return followers_count;
    }

    @Override
    public String getFollowingCount(){
        return following_count;
    }

    @Override
    public boolean getIsFollowing(){
        return following;
    }

    @Override
    public void setIsFollowing(boolean follow){
        // Writes the same field as setFollowing, so either setter updates what getIsFollowing
        // returns.
        following = follow;
    }

    @Override
    public boolean getIsFollower(){
        return follower;
    }

    @Override
    public String getFollowingID(){
        return following_id;
    }

    @Override
    public String getFollowerID(){
        return follower_id;
    }

    @Override
    public String getQuestionsCount() {
        // A missing count reads as "0", so callers and the analytic object never see null here.
        return questions_count == null ? "0" : questions_count;
    }

    @Override
    public String getPublicQuestionsCount() {
        return public_questions_count == null ? "0" : public_questions_count;
    }

    @Override
    public boolean getIsMessageable(){
        return messageable;
    }

    @Override
    public boolean getIsBlocked(){
        return blocked;
    }

    @Override
    public boolean getIsExplicit(){
        return explicit;
    }

    @Override
    public boolean getIsVerified() {
        return verified;
    }

    @Override
    public boolean getIsPublicProfile() {
        // Both the experiment flag and the profile's own public_questions value must be true.
        return ExperimentManager.getInstance().isAMAEnabled() && public_questions;
    }

    @Override
    public void setFollowing(boolean follow){
        following = follow;
    }

    /**
     * Ordered by user id, which is what the selection sets of the user lists (TreeSets) go by.
     */
    @Override
    public int compareTo(ProfileV2 other){
        // Both user ids must be non-null, since String.compareTo is called on them.
        return getUserID().compareTo(other.getUserID());
    }

    @Override
    public boolean equals(Object o){
        // Matches Profile and ProfileV2 instances, compared by username. A null username on the
        // other object is never equal, except when it is this same object.
        if(o instanceof ProfileV2){
            String otherUsername = ((ProfileV2)o).getUsername();
            return o == this || (otherUsername != null && otherUsername.equals(getUsername()));
        }
        if(o instanceof Profile){
            Profile profile = (Profile)o;
            if(profile.getUsername() != null){
                return profile.getUsername().equals(getUsername());
            }
        }
        return false;
    }

    @Override
    public int hashCode(){
        // With no username it falls back to the identity hash; equals then matches only this same
        // object, so the two stay consistent.
        return getUsername() != null ? getUsername().hashCode() : super.hashCode();
    }

    @Override
    public void decrementQuestionCount() {
        try {
            // A null or non-numeric count throws here; the catch below logs it and leaves the
            // count unchanged. For example, "3" becomes "2", while "0" stays "0".
            int count = Integer.parseInt(questions_count);
            if (count > 0)
                questions_count = String.valueOf(--count);
        }catch (Exception e) {
            Timber.e(e);
        }
    }

    @Override
    public void decrementPublicQuestionCount() {
        // The result of the shared helper replaces the stored string.
        public_questions_count = Utilities.getDecrementedDisplayString(public_questions_count);
    }

    @Override
    public void decrementPostCount() {
        posts_count = Utilities.getDecrementedDisplayString(posts_count);
    }

    @Override
    public void decrementMediaCount() {
        media_count = Utilities.getDecrementedDisplayString(media_count);
    }

    @Override
    public List<Link> getStatusLinks() {
        // When there are no links, a fresh empty list is returned each call and is not stored, so
        // anything added to it is lost.
        return status_links != null ? status_links : new ArrayList<Link>();
    }

    @Override
    public JSONObject createAnalyticObject() {
        JSONObject map = new JSONObject();
        try {
            map.put("user_id", getUserID());
            map.put("posts_count", getPostsCount());
            map.put("media_count", getMediaCount());
            map.put("followers_count", getFollowersCount());
            map.put("following_count", getFollowingCount());

            map.put("liked_posts_count", getLikesCount());
            // Booleans go in as the strings "true" or "false"; has_bio is true only for a
            // non-null, non-empty status.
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
            Timber.e(e);
        }
        // If a put throws, the map holds only the keys added before the failure.
        return map;
    }

    @Override
    public boolean isAnon() {
        // Only a user id of exactly "0" counts as anonymous; a null id gives false.
        return "0".equals(getUserID());
    }
}
