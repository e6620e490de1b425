/*
 * Sends one request to a URL carried by an APIAction, using the HTTP method the action names.
 * createDynamicApiManager builds a DynamicApiManager for each action. The manager splits the URL
 * into a scheme-and-authority base for Retrofit and a relative path for the call. makeCall then
 * subscribes with DefaultSubscriber without waiting for a result.
 */
package com.peltevio.pointblank.network;

import android.net.Uri;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.model.APIAction;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.util.DefaultSubscriber;

import java.util.concurrent.TimeUnit;

import okhttp3.logging.HttpLoggingInterceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import rx.Observable;
import rx.schedulers.Schedulers;

public class DynamicAPIService {

    public static DynamicAPIService getInstance(){
        // Gets the instance held by the application's dependency component.
        return PointBlankApplication.getInstance().getAppComponent().getDynamicAPIService();
    }

    private final KiwiRetrofitLogger retrofitLogger;
    private final OkHttpClient baseClient;

    public DynamicAPIService(KiwiRetrofitLogger retrofitLogger, OkHttpClient baseClient){
        super();
        this.retrofitLogger = retrofitLogger;
        this.baseClient =  baseClient;

    }

    public DynamicApiManager createDynamicApiManager(APIAction action) {
        return new DynamicApiManager(retrofitLogger, baseClient, action);
    }

    public static class DynamicApiManager {
        private final Api api;
        private final APIAction action;
        private final String path;
        public DynamicApiManager(KiwiRetrofitLogger retrofitLogger, OkHttpClient baseClient, APIAction action) {
            this.action = action;

            HttpLoggingInterceptor logger = new HttpLoggingInterceptor(retrofitLogger);
            logger.setLevel(HttpLoggingInterceptor.Level.NONE);

            Uri uri = Uri.parse(action.getUrl());
            String authority = uri.getAuthority();
            // The base is scheme plus authority, with any port included.
            String url = uri.getScheme() + "://" + authority;
            path = action.getUrl().replace(url + "/", "");

            OkHttpClient client = baseClient.newBuilder()
                    .addInterceptor(logger)
                    .writeTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(url)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(ReactiveAPIService.getInstance().getGson()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();
            api = retrofit.create(Api.class);
        }

        public void makeCall() {
            Observable<EmptyClass> obs;
            switch (action.getType()) {
                case GET:
                    obs = api.makeGetCall(path);
                    break;
                case POST:
                    obs = api.makePostCall(path);
                    break;
                case PUT:
                    obs = api.makePutCall(path);
                    break;
                case DELETE:
                    obs = api.makeDeleteCall(path);
                    break;
                default:
                    // Any other action type is sent as PUT.
                    obs = api.makePutCall(path);
            }
            // The request runs on the io scheduler when this subscribes; the response body is
            // decoded into EmptyClass, and the outcome goes to DefaultSubscriber.
            obs.subscribe(new DefaultSubscriber<EmptyClass>());
        }
    }

    public interface Api {
        @GET
        Observable<EmptyClass> makeGetCall(@Url String path);
        @POST
        Observable<EmptyClass> makePostCall(@Url String path);
        @PUT
        Observable<EmptyClass> makePutCall(@Url String path);
        @DELETE
        Observable<EmptyClass> makeDeleteCall(@Url String path);
    }
}
