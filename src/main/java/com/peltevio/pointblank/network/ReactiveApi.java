/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method returns an RxJava 1
 * Observable, and the request is sent when that Observable is subscribed. Paths are relative, so
 * they resolve against the base URL of the Retrofit instance that creates the implementation. Many
 * responses are parsed into a DataWrapper around a model type. Autocomplete, profile creation,
 * login, announcements and following lists come back as a raw Gson JsonElement for the caller to
 * read.
 */
package com.peltevio.pointblank.network;

import com.peltevio.pointblank.model.RecommendationsWrapper;
import com.peltevio.pointblank.model.feed.FeedWrapper;
import com.peltevio.pointblank.model.feed.QuestionSearchWrapper;
import com.peltevio.pointblank.model.media.MediaV2;
import com.peltevio.pointblank.model.v2.MediaPgList;
import com.peltevio.pointblank.model.wrappers.DataWrapper;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.model.wrappers.RecommendedTopicsWrapper;
import com.peltevio.pointblank.v2.model.SearchTopicWrapper;
import com.peltevio.pointblank.v2.model.UploadMediaWrapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface ReactiveApi {
    /**
     * limit, types and request_carousel are object types, so passing null leaves that query
     * parameter out of the URL entirely.
     */
    @GET("v2/feed")
    Observable<DataWrapper<FeedWrapper>> fetchFeed(
            @Query("limit") Integer limit,
            @Query("types") String types,
            @Query("request_carousel") String request_carousel
    );

    /**
     * The limit argument is sent under the query name count, not limit. use_new_top is a
     * primitive, so it is always sent as true or false.
     */
    @GET("v2/top")
    Observable<DataWrapper<FeedWrapper>> fetchTopPosts(
            @Query("count") Integer limit,
            @Query("use_new_top") boolean use_new_top
    );

    @GET("v2/discover")
    Observable<DataWrapper<FeedWrapper>> fetchDiscover(
            @Query("count") Integer limit
    );

    @GET("v2/nearby")
    Observable<DataWrapper<FeedWrapper>> fetchNearby(
            @Query("count") Integer limit
    );

    @GET("v2/notifications")
    Observable<DataWrapper<FeedWrapper>> fetchNotificationsFeed();

    /**
     * This form-encoded PUT sends payload in the request body, while deleteNotification below
     * sends a payload as a query parameter on a DELETE.
     */
    @PUT("v2/notifications/seen")
    @FormUrlEncoded
    Observable<EmptyClass> notificationSeen(@Field("payload") String payload);

    @DELETE("v2/notifications/delete")
    Observable<EmptyClass> deleteNotification(@Query("payload") String payload);


    /**
     * This and mentionAutoComplete hit the same autocomplete path and differ only in which boolean
     * flag is added. The flag is always present because it is a primitive.
     */
    @GET("autocomplete")
    Observable<JsonElement> searchAutoComplete(
            @Query("q") String q,
            @Query("messageable") boolean messageable
    );

    @GET("autocomplete")
    Observable<JsonElement> mentionAutoComplete(
            @Query("q") String q,
            @Query("mention") boolean mention
    );

    /**
     * Retrofit expands each List field into one repeated form field per element, so topics
     * ["a","b"] sends topics=a&topics=b. A null list, latitude or longitude is left out. userId
     * must be non-null, because Retrofit rejects null path values.
     */
    @POST("ask/{userId}")
    @FormUrlEncoded
    Observable<DataWrapper<EmptyClass>> ask(
            @Path("userId") String userId,
            @Field("question") String question,
            @Field("anonymous") boolean anonymous,
            @Field("latitude") Double latitude,
            @Field("longitude") Double longitude,
            @Field("topics") List<String> topics,
            @Field("gifs") List<String> gifs,
            @Field("photos") List<String> photos,
            @Field("videos") List<String> videos
    );

    @POST("api/create")
    Observable<JsonElement> createProfile(@Body JsonObject profileData);

    @POST("api/login")
    Observable<JsonElement> login(@Body JsonObject userData);

    @POST("feedback")
    Observable<DataWrapper<EmptyClass>> sendFeedback(@Body JsonObject feedback);

    /**
     * This multipart request has a single part named data, and the caller supplies the RequestBody
     * with its media type.
     */
    @Multipart
    @POST("v2/event")
    Observable<EmptyClass> sendAnalytics(@Part("data") RequestBody analyticsObj);

    @GET("announcements")
    Observable<JsonElement> fetchAnnouncements();

    @FormUrlEncoded
    @POST("v2/feed/carousel/seen")
    Observable<DataWrapper<EmptyClass>> markCarouselSeen(@Field("id") String carouselId);

    /**
     * The argument is sent as the id form field, the same shape as markCarouselSeen but on the
     * announcement path.
     */
    @FormUrlEncoded
    @POST("v2/feed/announcement/seen")
    Observable<DataWrapper<EmptyClass>> markAnnouncementSeen(@Field("id") String carouselId);

    @GET("v2/topic/recommendations")
    Observable<DataWrapper<RecommendedTopicsWrapper>> fetchRecommendedTopics();

    /**
     * The onboarding=true query is fixed in the path, so this is fetchRecommendedTopics with the
     * flag always set; home_feed=true below works the same way.
     */
    @GET("v2/topic/recommendations?onboarding=true")
    Observable<DataWrapper<RecommendedTopicsWrapper>> fetchOnboardingTopics();

    @PUT("v2/topic/{topic_id}/follow")
    Observable<DataWrapper<EmptyClass>> followTopic(@Path("topic_id") String id);

    @DELETE("v2/topic/{topic_id}/follow")
    Observable<DataWrapper<EmptyClass>> unfollowTopic(@Path("topic_id") String id);

    @POST("autofollow")
    Observable<EmptyClass> followAll(@Body JsonObject following);

    @GET("v2/topic/recommendations?home_feed=true")
    Observable<DataWrapper<RecommendedTopicsWrapper>> fetchFeedTopicRecommendations();

    /**
     * Each MultipartBody.Part carries its own name and content, so the caller builds the type,
     * data and thumbnail parts. The form-encoded overload below posts to the same path with only a
     * gif_url field.
     */
    @Multipart
    @POST("v2/upload")
    Observable<DataWrapper<UploadMediaWrapper>> uploadMedia(
            @Part MultipartBody.Part media_type,
            @Part MultipartBody.Part media_data,
            @Part MultipartBody.Part media_thumbnail
    );

    @FormUrlEncoded
    @POST("v2/upload")
    Observable<DataWrapper<UploadMediaWrapper>> uploadMedia(@Field("gif_url") String gif_url);

    @FormUrlEncoded
    @POST("v2/upload")
    Observable<DataWrapper<UploadMediaWrapper>> uploadPhoto(@Field("photo_url") String photo_url);

    @GET("following/{username}")
    Observable<JsonElement> fetchFollowing(@Path("username") String username, @Query("count") Integer count);

    @PUT("follow/{user_id}")
    Observable<DataWrapper<EmptyClass>> followUser(@Path("user_id") String user_id);

    @DELETE("follow/{user_id}")
    Observable<DataWrapper<EmptyClass>> unfollowUser(@Path("user_id") String user_id);

    @PUT("v2/recommendations/{user_id}/reject")
    Observable<DataWrapper<EmptyClass>> rejectRecommendation(@Path("user_id") String user_id);

    @PUT("block_user/{user_id}")
    Observable<DataWrapper<EmptyClass>> blockUser(@Path("user_id") String user_id);

    @DELETE("block_user/{user_id}")
    Observable<DataWrapper<EmptyClass>> unblockUser(@Path("user_id") String user_id);

    /**
     * Retrofit URL-encodes the user_id and post_id path segments, and reason is sent as a form
     * field.
     */
    @PUT("post/{user_id}/{post_id}/report")
    @FormUrlEncoded
    Observable<DataWrapper<EmptyClass>> reportPost(
            @Path("user_id") String user_id,
            @Path("post_id") String post_id,
            @Field("reason") String reason
    );

    /**
     * Three search methods share v2/search. Here limit is a primitive int, so it is always sent.
     */
    @GET("v2/search")
    Observable<DataWrapper<QuestionSearchWrapper>> searchPublicQuestion(
            @Query("limit") int limit,
            @Query("public_question_id") String questionId,
            @Query("sort_by") String sort_by
    );

    @GET("v2/search")
    Observable<DataWrapper<QuestionSearchWrapper>> searchQuestionSpecific(
            @Query("limit") int limit,
            @Query("question_id") String questionId,
            @Query("sort_by") String sort_by
    );

    /**
     * Any of the five String arguments may be null to omit that filter. question_id is sent as
     * question_exact, and question_id2 is sent as question_id.
     */
    @GET("v2/search")
    Observable<DataWrapper<FeedWrapper>> search(
            @Query("q") String query,
            @Query("question_exact") String question_id,
            @Query("media_type") String filter,
            @Query("question_id") String question_id2,
            @Query("sort_by") String time_span
    );

    @GET("v2/topic/autocomplete")
    Observable<DataWrapper<SearchTopicWrapper>> searchTopics(
            @Query("q") String query,
            @Query("count") Integer count
    );
    @GET("v2/recommendations")
    Observable<DataWrapper<RecommendationsWrapper>> fetchRecommendations();

    @DELETE("post/{user_id}/{post_id}")
    Observable<DataWrapper<EmptyClass>> deletePost(
            @Path("user_id") String user_id,
            @Path("post_id") String post_id
    );
    /**
     * This returns MediaPgList directly rather than a DataWrapper, so the body is parsed straight
     * into the page type. scrollId and limit are primitives and are always sent.
     */
    @GET("v2/media/recommendations")
    Observable<MediaPgList<MediaV2>> getSuggestedMedia(
            @Query("text") String query,
            @Query("scroll_id") int scrollId,
            @Query("limit") int limit
    );

      /**
       * likePost uses PUT and unlikePost uses DELETE on the same path, the same pattern as
       * follow/unfollow and block/unblock.
       */
      @PUT("post/{username}/{questionID}/like")
    Observable<DataWrapper<EmptyClass>> likePost(
            @Path("username") String username,
            @Path("questionID") String questionId
    );

    @DELETE("post/{username}/{questionID}/like")
    Observable<DataWrapper<EmptyClass>> unlikePost(
            @Path("username") String username,
            @Path("questionID") String questionId
    );
}
