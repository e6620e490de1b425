/*
 * Declares the three Riffsy endpoints as Retrofit methods returning RxJava Observables. Search and
 * trending pages decode into Response, and tag suggestions into SuggestResponse. Each path carries
 * a fixed key query, and method arguments add the remaining query parameters.
 */
package com.peltevio.pointblank.network.riffsy;

import android.support.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import retrofit2.http.GET;
import retrofit2.http.Query;

import rx.Observable;

public interface RiffsyApiService {

    @GET("v1/search?key=YOUR_API_KEY")
    Observable<Response> search(@Query("country") String country,
                                @Query("limit") String limit,
                                @Query("locale") String locale,
                                @Nullable @Query("pos") String pos,
                                @Nullable @Query("safesearch") SafeSearch safeSearch,
                                @Query("tag") String tag);

    @GET("v1/trending?key=YOUR_API_KEY")
    Observable<Response> trending(@Nullable @Query("limit") String limit,
                                  @Nullable @Query("pos") String pos,
                                  @Nullable @Query("safesearch") SafeSearch safeSearch);

    @GET("v1/suggest?key=YOUR_API_KEY")
    Observable<SuggestResponse> suggest(@Query("tag") String q);

    /**
     * SerializedName gives each constant its lowercase name in Gson JSON.
     */
    enum SafeSearch {
        @SerializedName("off") OFF, @SerializedName("moderate") MODERATE, @SerializedName("strict") STRICT
    }


}
