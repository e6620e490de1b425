/*
 * Declares a Retrofit service in which each method maps one HTTP call under /api onto an RxJava 1
 * Observable, and the request is only sent once a caller subscribes. Most calls send a Gson
 * JsonObject as the JSON body and return the raw JsonElement reply, so callers do their own
 * parsing. Path values such as user IDs, usernames and question IDs are placed into the URL by
 * @Path.
 */
package com.peltevio.pointblank.manager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;

@SuppressWarnings("unused")
public interface  KiwiOldApi {

    /**
     * The recipient goes in the URL and everything else about the question goes in params.
     */
    @POST("/api/ask/{userId}")
    Observable<JsonElement> ask(@Path("userId") String userId, @Body JsonObject params);

    //Auth
    @POST("/api/logout")
    Observable<JsonElement> logout(@Body JsonObject params);

    @GET("/api/profile/{username}")
    Observable<JsonElement> getProfile(@Path("username") String username);

    /**
     * The phone number is part of the URL path here, not the body; params carries any remaining
     * fields.
     */
    @PUT("/api/profile/settings/phone_number/{phoneNumber}")
    Observable<JsonElement> setPhoneNumber(@Path("phoneNumber") String phoneNumber, @Body JsonObject params);

    @PUT("/api/gcm/{deviceId}")
    Observable<JsonElement> attachGCM(@Path("deviceId") String deviceId, @Body JsonObject params);

    @Multipart
    @PUT("/api/profile")
    Observable<JSONObject> updateProfile(@Part MultipartBody.Part file1, @Part MultipartBody.Part file2,
                                         @Part("cover_photo_offset_y") RequestBody coverPhotoOffset,
                                         @Part("username") RequestBody username, @Part("fullname") RequestBody fullname,
                                         @Part("status") RequestBody status);

    @POST("/api/nearby/ask")
    Observable<JsonElement> askNearby(@Body JsonObject params);

    /**
     * Unlike most calls here, this one and block take no body; the question is identified only by
     * the path.
     */
    @PUT("/api/nearby/question/{questionID}/report")
    Observable<JsonElement> blockNearbyQuestion(@Path("questionID") String questionID);

    @POST("/api/question/{username}/{questionID}/block")
    Observable<JsonElement> block(@Path("username") String username, @Path("questionID") String questionID);

    @PUT("/api/profile/settings/facebook_data")
    Observable<JsonElement> sendFacebookJson(@Body JsonObject params);

    @POST("/api/vdt")
    Observable<JsonElement> sendVDT(@Body JsonObject params);

    @POST("/api/resend_verify")
    Observable<JsonElement> resendVerify(@Body JsonObject params);

    @POST("/api/phone_verify")
    Observable<JsonElement> verifyPhone(@Body JsonObject params);

    @POST("/api/autofollow")
    Observable<JsonElement> followAll(@Body JsonObject params);

    @POST("/api/find_friends")
    Observable<JsonElement> findFriends(@Body JsonObject params);

    @POST("/api/invite_contacts")
    Observable<JsonElement> inviteContacts(@Body JsonObject params);
}
