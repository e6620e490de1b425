/*
 * Declares the Retrofit endpoints for user profiles: settings, profile data, a user's posts with
 * their shares and likes, questions, reports and follow lists. Most calls return an RxJava
 * Observable of a DataWrapper around a response type. The settings, Facebook link and fetchUser
 * calls instead return raw JSON or an unwrapped User, so callers parse those without the envelope.
 * Paths under v2 key resources by user id, while the older profile paths take a username or act on
 * the signed-in user.
 */
package com.peltevio.pointblank.network;

import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.model.post.PostFeedEltWrapper;
import com.peltevio.pointblank.model.post.PostWrapper;
import com.peltevio.pointblank.model.question.QuestionFeedEltWrapper;
import com.peltevio.pointblank.model.question.QuestionsWrapper;
import com.peltevio.pointblank.model.user.AskerWrapper;
import com.peltevio.pointblank.model.user.FollowerWrapper;
import com.peltevio.pointblank.model.user.LikerWrapper;
import com.peltevio.pointblank.model.user.ProfileWrapper;
import com.peltevio.pointblank.model.user.SharerWrapper;
import com.peltevio.pointblank.model.user.User;
import com.peltevio.pointblank.model.wrappers.DataWrapper;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

public interface ProfileApi {
    @GET("profile/settings")
    Observable<JsonElement> fetchSettings();

    /**
     * Uses the older unversioned path and takes a username, not the user id the v2 calls use.
     */
    @GET("profile/{username}")
    Observable<User> fetchUser(@Path("username") String user);

    /**
     * The five limits are primitive ints, so every one is always sent as a query parameter and
     * none can be left out.
     */
    @GET("v2/profile/{user_id}")
    Observable<DataWrapper<ProfileWrapper>> getProfile(@Path("user_id") String userId,
                                                       @Query("media_limit") int mediaLimit,
                                                       @Query("posts_limit") int postsLimit,
                                                       @Query("questions_limit") int questionsLimit,
                                                       @Query("public_questions_limit") int publicQuestionsLimit,
                                                       @Query("reply_limit") int replyLimit);

    @GET("v2/profile/me")
    Observable<DataWrapper<ProfileWrapper>> fetchProfileSelf();

    @GET("v2/profile/{user_id}/posts/{post_id}")
    Observable<DataWrapper<PostFeedEltWrapper>> fetchPost(@Path("user_id") String userId, @Path("post_id") String postId);

    @POST("v2/profile/{user_id}/posts/{post_id}/share")
    Observable<DataWrapper<Post>> sharePost(@Path("user_id") String userId, @Path("post_id") String postId);

    @DELETE("v2/profile/{user_id}/posts/{post_id}/share")
    Observable<DataWrapper<EmptyClass>> deleteShare(@Path("user_id") String userId, @Path("post_id") String postId);

    @GET("v2/profile/{user_id}/posts/{post_id}/shares")
    Observable<DataWrapper<SharerWrapper>> getSharers(@Path("user_id") String userId,
                                                      @Path("post_id") String postId);

    @GET("v2/profile/{user_id}/posts/{post_id}/likes")
    Observable<DataWrapper<LikerWrapper>> getLikers(@Path("user_id") String userId,
                                                    @Path("post_id") String postId);

    /**
     * count is a boxed Integer and Retrofit drops a null query value, so passing null sends the
     * request without count.
     */
    @GET("v2/profile/{user_id}/media")
    Observable<DataWrapper<PostWrapper>> getMediaPostsV2(@Path("user_id") String userId,
                                                         @Query("count") Integer count);

    @GET("v2/profile/{user_id}/likes")
    Observable<DataWrapper<PostWrapper>> getLikedPosts(@Path("user_id") String userId);

    /**
     * Form-encoded PUT carrying the reason as a single field; the reply carries nothing beyond the
     * envelope.
     */
    @FormUrlEncoded
    @PUT("v2/profile/{user_id}/report")
    Observable<DataWrapper<EmptyClass>> reportUser(@Path("user_id") String userId,
                                                   @Field("reason") String reason);

    /**
     * The caller builds the JsonObject and the configured converter serialises it as the request
     * body.
     */
    @PUT("profile/settings")
    Observable<JsonElement> setSettings(@Body JsonObject json);

    @PUT("profile/settings/facebook")
    Observable<JsonElement> linkFacebook(@Body JsonObject json);

    @PUT("profile")
    Observable<DataWrapper<EmptyClass>> changeLanguage(@Body JsonObject json);

    /**
     * A null maxId leaves the max_id parameter out of the request.
     */
    @GET("v2/profile/me/questions")
    Observable<DataWrapper<QuestionsWrapper>> fetchMyQuestions(@Query("max_id") String maxId);

    @GET("v2/profile/{user_id}/questions")
    Observable<DataWrapper<QuestionsWrapper>> fetchQuestions(@Path("user_id") String id,
                                                             @Query("limit") Integer limit);

    @GET("v2/profile/{user_id}/questions/{question_id}")
    Observable<DataWrapper<QuestionFeedEltWrapper>> fetchQuestion(@Path("user_id") String userId,
                                                                  @Path("question_id") String questionId);

    @DELETE("v2/profile/{user_id}/questions/{question_id}")
    Observable<DataWrapper<EmptyClass>> deleteQuestion(@Path("user_id") String userId,
                                                       @Path("question_id") String questionId);

    @GET("v2/profile/{user_id}/questions/{question_id}/askers")
    Observable<DataWrapper<AskerWrapper>> getAskers(@Path("user_id") String userId,
                                                    @Path("question_id") String questionId,
                                                    @Query("askers_order") String askersOrder);

    /**
     * The second argument fills the question_id placeholder even though the Java parameter is
     * named askerId.
     */
    @POST("v2/profile/{user_id}/questions/{question_id}/block")
    Observable<DataWrapper<EmptyClass>> block(@Path("user_id") String userId,
                                              @Path("question_id") String askerId);

    /**
     * Each map entry is added as a query parameter, so paging or filter keys can vary per call
     * without changing this signature. Retrofit throws if the map holds a null value.
     */
    @GET("v2/profile/{user_id}/following")
    Observable<DataWrapper<FollowerWrapper>> getFollowing(@Path("user_id") String userId,
                                                          @QueryMap Map<String, String> params);

    @GET("v2/profile/{user_id}/followers")
    Observable<DataWrapper<FollowerWrapper>> getFollowers(@Path("user_id") String userId,
                                                          @QueryMap Map<String, String> params);
}
