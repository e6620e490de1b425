/*
 * Declares the Retrofit endpoints for questions and status posts. These cover answering private,
 * nearby and public questions, asking public questions, location and topic searches, votes,
 * shares, reports and deletion. Uploads use multipart requests whose file parts the caller builds,
 * while simple actions send only form fields or path ids. Every call returns an RxJava Observable
 * of a DataWrapper except clearAllQuestions, which returns its payload without the envelope. Older
 * unversioned paths sit beside v2 paths and take different identifiers, such as a username.
 */
package com.peltevio.pointblank.network;

import com.peltevio.pointblank.model.feed.FeedWrapper;
import com.peltevio.pointblank.model.feed.TopicSearchWrapper;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.model.post.PostOnlyWrapper;
import com.peltevio.pointblank.model.post.SinglePostWrapper;
import com.peltevio.pointblank.model.question.SingleQuestionWrapper;
import com.peltevio.pointblank.model.wrappers.DataWrapper;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.model.wrappers.TopicsForQuestionWrapper;
import com.peltevio.pointblank.v2.model.SearchQuestionWrapper;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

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

public interface QuestionApi {

    /**
     * Uses the older path keyed by username and question id, with the block reason sent as a form
     * field.
     */
    @FormUrlEncoded
    @POST("question/{username}/{questionID}/block")
    Observable<DataWrapper<EmptyClass>> blockUserReason(
            @Path("username") String username,
            @Path("questionID") String questionID,
            @Field("reason") String reason);

    /**
     * Retrofit leaves null parts out of the body, so one signature covers text, photo, video,
     * audio and gif answers. The unnamed file parts carry their own form names.
     */
    @Multipart
    @POST("v2/profile/me/questions/{question_id}")
    Observable<DataWrapper<SinglePostWrapper>> answerQuestion(
            @Path("question_id") String questionId,
            @Part MultipartBody.Part photoFile,
            @Part MultipartBody.Part videoFile,
            @Part MultipartBody.Part audioFile,
            @Part("gif_url") RequestBody gifUrl,
            @Part("answer") RequestBody answer);

    /**
     * Accepts only photo and audio media, with no video or gif part.
     */
    @Multipart
    @POST("v2/nearby/questions/{question_id}")
    Observable<DataWrapper<PostOnlyWrapper>> answerNearbyQuestion(
            @Path("question_id") String questionId,
            @Part MultipartBody.Part photoFile,
            @Part MultipartBody.Part audioFile,
            @Part("answer") RequestBody answer);

    @Multipart
    @POST("v2/public/questions/{question_id}")
    Observable<DataWrapper<SinglePostWrapper>> answerPublicQuestion(
            @Path("question_id") String questionId,
            @Part MultipartBody.Part photoFile,
            @Part MultipartBody.Part audioFile,
            @Part MultipartBody.Part videoFile,
            @Part("gif_url") RequestBody gifUrl,
            @Part("answer") RequestBody replyText);

    /**
     * Each List field is sent as repeated form fields of the same name, one per element, and a
     * null list or null coordinate is left out. The two primitive booleans are always sent.
     */
    @FormUrlEncoded
    @POST("v2/public/questions/ask")
    Observable<DataWrapper<SingleQuestionWrapper>> askPublicQuestion(
            @Field("question") String question,
            @Field("anonymous") boolean isAnonymous,
            @Field("latitude") Double latitude,
            @Field("longitude") Double longitude,
            @Field("topics") List<String> topics,
            @Field("gifs") List<String> gifs,
            @Field("photos") List<String> photos,
            @Field("videos") List<String> videos,
            @Field("first_question") boolean firstQuestion);


    /**
     * postToTwitter is a Boolean rather than a RequestBody, so the configured request converter
     * produces its part body.
     */
    @Multipart
    @POST("v2/profile/{user_id}/status")
    Observable<DataWrapper<Post>> postStatus(
            @Path("user_id") String userId,
            @Part MultipartBody.Part image,
            @Part MultipartBody.Part audio,
            @Part MultipartBody.Part video,
            @Part("gif_url") RequestBody gifUrl,
            @Part("status") RequestBody textStatus,
            @Part("question") RequestBody question,
            @Part("post_to_twitter") Boolean postToTwitter,
            @Part("reply_to") RequestBody replyToPostId,
            @Part("reply_to_user") RequestBody replyToUserId);

    /**
     * The sort order is fixed in the path's query string, and Retrofit appends lat and lon after
     * it. The two overloads choose a point search or a bounding-box search by argument count.
     */
    @GET("v2/question_search?sort_by=top")
    Observable<DataWrapper<FeedWrapper>> fetchNearbyQuestionsTop(
            @Query("lat") String lat,
            @Query("lon") String lon);

    @GET("v2/question_search?sort_by=top")
    Observable<DataWrapper<FeedWrapper>> fetchNearbyQuestionsTop(
            @Query("lat_max") String latMax,
            @Query("lon_max") String lonMax,
            @Query("lat_min") String latMin,
            @Query("lon_min") String lonMin);

    /**
     * Same point and bounding-box overloads as the top search, but ordered by recency.
     */
    @GET("v2/question_search?sort_by=recent")
    Observable<DataWrapper<FeedWrapper>> fetchNearbyQuestions(
            @Query("lat") String lat,
            @Query("lon") String lon);

    @GET("v2/question_search?sort_by=recent")
    Observable<DataWrapper<FeedWrapper>> fetchNearbyQuestions(
            @Query("lat_max") String latMax,
            @Query("lon_max") String lonMax,
            @Query("lat_min") String latMin,
            @Query("lon_min") String lonMin);

    @FormUrlEncoded
    @PUT("v2/public/questions/{question_id}/report")
    Observable<DataWrapper<EmptyClass>> reportPublicQuestion(
            @Path("question_id") String questionId,
            @Field("reason") String reason);

    @PUT("v2/public/questions/{question_id}/upvote")
    Observable<DataWrapper<EmptyClass>> upvotePublicQuestion(@Path("question_id") String questionId);

    @PUT("v2/public/questions/{question_id}/downvote")
    Observable<DataWrapper<EmptyClass>> downvotePublicQuestion(@Path("question_id") String questionId);

    /**
     * Removing a vote uses DELETE on the upvote path and needs only the question id.
     */
    @DELETE("v2/public/questions/{question_id}/upvote")
    Observable<DataWrapper<EmptyClass>> removePublicQuestionVote(@Path("question_id") String questionId);

    @POST("v2/public/questions/{questions_id}/share")
    Observable<DataWrapper<EmptyClass>> shareQuestion(@Path("questions_id") String questionId);

    @DELETE("v2/public/questions/{questions_id}/share")
    Observable<DataWrapper<EmptyClass>> deleteQuestionShare(@Path("questions_id") String questionId);

    /**
     * Returns EmptyClass directly, so this response is parsed without the DataWrapper envelope.
     */
    @DELETE("question/me/all/{question_id}")
    Observable<EmptyClass> clearAllQuestions(@Path("question_id") String question_id);

    @DELETE("nearby/question/{questionID}")
    Observable<DataWrapper<EmptyClass>> deleteNearbyQuestion(@Path("questionID") String questionID);

    @DELETE("v2/public/questions/{question_id}")
    Observable<DataWrapper<EmptyClass>> deletePublicQuestion(@Path("question_id") String questionID);

    /**
     * Unlike the fixed-sort searches, the caller passes the sort order here, and a null sortOption
     * leaves it out.
     */
    @GET("v2/question_search")
    Observable<DataWrapper<TopicSearchWrapper>> searchQuestionsByTopicId(@Query("topic_id") String topicId,
                                                                         @Query("sort_by") String sortOption);

    @GET("v2/question_search")
    Observable<DataWrapper<SearchQuestionWrapper>> searchQuestions(@Query("q") String searchTerm);

    @GET("v2/public/questions")
    Observable<DataWrapper<FeedWrapper>> fetchRecentPublicQuestions(@Query("count") Integer count);

    @GET("v2/public/questions/top")
    Observable<DataWrapper<FeedWrapper>> fetchTopPublicQuestions(@Query("count") Integer count);

    /**
     * Fetches recommended topics for the given question text
     */
    @GET("v2/topic/question/recommendations?suggested_topics=true")
    Observable<DataWrapper<TopicsForQuestionWrapper>> fetchRecommendedTopicsForQuestion(
            @Query("q") String query);

    /**
     * A POST with no body or parameters that returns one question.
     */
    @POST("v2/questions/random")
    Observable<DataWrapper<SingleQuestionWrapper>> fetchRandomQuestion();

    /**
     * PUT adds the vote and DELETE on the same path removes it, both keyed by a user id and a
     * question id.
     */
    @PUT("v2/questions/{user_id}/{question_id}/vote")
    Observable<DataWrapper<EmptyClass>> addQuestionVote(@Path("user_id") String userId, @Path("question_id") String questionId);

    @DELETE("v2/questions/{user_id}/{question_id}/vote")
    Observable<DataWrapper<EmptyClass>> removeQuestionVote(@Path("user_id") String userId, @Path("question_id") String questionId);
}
