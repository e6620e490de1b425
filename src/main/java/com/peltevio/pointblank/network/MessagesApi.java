/*
 * Declares the Retrofit endpoints for direct messaging, each returning an RxJava Observable that
 * emits the server reply wrapped in DataWrapper. Reads cover the thread list and one conversation
 * keyed by user id. Writes send a message, mark a thread seen, delete a conversation or post a
 * sticker. Retrofit builds the implementation at runtime, so the HTTP method, path template and
 * parameter annotations here are the whole contract.
 */
package com.peltevio.pointblank.network;

import com.peltevio.pointblank.model.messaging.AbsNetworkMsg;
import com.peltevio.pointblank.model.messaging.ChatThreadsWrapper;
import com.peltevio.pointblank.model.messaging.SingleChatThreadWrapper;
import com.peltevio.pointblank.model.messaging.StickerNetworkMessage;
import com.peltevio.pointblank.model.wrappers.DataWrapper;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.DELETE;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Field;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;

import rx.Observable;

public interface MessagesApi {
    @GET("messages")
    Observable<DataWrapper<ChatThreadsWrapper>> getAllMessages();

    @GET("messages/{user_id}")
    Observable<DataWrapper<SingleChatThreadWrapper>> getMessages(@Path("user_id") String userId);

    /**
     * Multipart post in which Retrofit leaves null parts out of the body, so a text-only message
     * can pass null for the gif, file, audio and thumbnail parts.
     */
    @Multipart
    @POST("messages/{user_id}")
    Observable<DataWrapper<AbsNetworkMsg>> sendMessage(
            @Path("user_id") String userId,
            @Part("message") RequestBody body,
            @Part("uuid") String uuid,
            @Part("gif_url") RequestBody gifUrl,
            @Part MultipartBody.Part filePart,
            @Part MultipartBody.Part audioPart,
            @Part MultipartBody.Part thumbnailPart);

    /**
     * Marks the entire thread as seen
     */
    @PUT("messages/{user_id}/seen")
    @FormUrlEncoded
    Observable<DataWrapper<String>> markChatSeen(
            @Path("user_id") String userId,
            @Field("message_id") String messageId);

    @DELETE("messages/{user_id}")
    Observable<DataWrapper<String>> deleteConversation(@Path("user_id") String userId);

    /**
     * Uses the same path as sendMessage, but as a form post carrying sticker fields instead of
     * multipart content.
     */
    @POST("messages/{user_id}")
    @FormUrlEncoded
    Observable<DataWrapper<StickerNetworkMessage>> sendSticker(
            @Path("user_id") String userId,
            @Field("sticker_pack") String stickerPack,
            @Field("sticker_item") String stickerItem);
}
