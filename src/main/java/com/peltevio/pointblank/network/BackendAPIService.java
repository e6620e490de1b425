/*
 * Builds Retrofit clients for a backend API that lists branches and runs actions by path.
 * BackendAPIService keeps one Gson, a logger and a base OkHttpClient. Each createBackendApiManager
 * call uses these to build a new BackendApiManager with its own client and Retrofit instance.
 * Calls return RxJava Observables.
 */
package com.peltevio.pointblank.network;

import android.support.annotation.Nullable;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.model.backend.Action;
import com.peltevio.pointblank.model.backend.Branch;
import com.peltevio.pointblank.model.backend.BranchWrapper;
import com.peltevio.pointblank.model.wrappers.DataWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BackendAPIService {

    /**
     * Read once when the class loads; the system property, if set, replaces the default base URL.
     */
    private static final String API_URL =  System.getProperty("pointblank.api.url", "http://api.backend.service.example");



    public static BackendAPIService getInstance(){
        // Gets the instance held by the application's dependency component rather than creating
        // one.
        return PointBlankApplication.getInstance().getAppComponent().getBackendApiService();
    }

    private final KiwiRetrofitLogger retrofitLogger;
    private final Gson gson;
    private final OkHttpClient baseClient;

    public BackendAPIService(KiwiRetrofitLogger retrofitLogger, OkHttpClient baseClient){
        super();
        this.gson = new GsonBuilder().create();
        this.retrofitLogger = retrofitLogger;
        this.baseClient =  baseClient;

    }

    public BackendApiManager createBackendApiManager(@Nullable String baseUrl) {

        // A null baseUrl makes the manager use API_URL.
        return new BackendApiManager(retrofitLogger, baseClient, gson, baseUrl);
    }

    public static class BackendApiManager {
        private Api mApi;
        private BackendApiManager(KiwiRetrofitLogger retrofitLogger, OkHttpClient baseClient, Gson gson, @Nullable String baseUrl) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(retrofitLogger);
            // With level NONE, the interceptor passes nothing to the logger.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            // newBuilder copies the base client's settings, so the added interceptor and
            // three-minute timeouts apply only to this manager's client.
            OkHttpClient client = baseClient.newBuilder()
                    .addInterceptor(loggingInterceptor)
                    .writeTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .build();
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl == null ? API_URL : baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();
            mApi = retrofit.create(Api.class);
        }

        public Observable<List<Branch>> getBranches() {
            // Both query values are 1, so the request is /_branches?json=1&all=1; the map unwraps
            // the branch list from the data envelope.
            return mApi.getBranches(1,1).map(new Func1<DataWrapper<BranchWrapper>, List<Branch>>() {
                @Override
                public List<Branch> call(DataWrapper<BranchWrapper> branchWrapperDataWrapper) {
                    return branchWrapperDataWrapper.getData().getBranches();
                }
            });

        }

        public Observable<DataWrapper<String>> takeAction(Action action) {
            // The action's path goes into the {action} segment, where Retrofit encodes it by
            // default, so a "/" inside it is escaped.
            return mApi.takeAction(action.getPath(), 1);
        }
    }

    public interface Api {
        /**
         * A leading "/" makes Retrofit resolve the path from the host root, ignoring any path part
         * of the base URL.
         */
        @GET("/_branches")
        Observable<DataWrapper<BranchWrapper>> getBranches(@Query("json") Integer json, @Query("all") Integer all);

        @GET("/{action}")
        Observable<DataWrapper<String>> takeAction(@Path("action") String action,
                                                     @Query("json") Integer json);
    }
}
