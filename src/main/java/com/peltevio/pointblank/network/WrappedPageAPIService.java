/*
 * Builds a separate Retrofit client for each URL to fetch one page of a paged list whose JSON
 * nests the page inside a wrapper object. createWrappedPageApiManager passes the shared logger and
 * base OkHttpClient to a new WrappedPageApiManager. That manager splits the URL into a base URL
 * and a relative path, builds its own Gson and Retrofit, and keeps the path. getPage requests that
 * path, passes the DataWrapper through ErrorFunc1Handler, and unwraps it twice to reach the
 * PgList. The custom deserializer decodes the wrapper JSON into the concrete class given at
 * creation, using ReactiveAPIService's Gson.
 */
package com.peltevio.pointblank.network;

import android.net.Uri;

import timber.log.Timber;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.model.ErrorFunc1Handler;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.wrappers.DataWrapper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class WrappedPageAPIService {

    /**
     * This looks the service up from the application's component instead of constructing one, so
     * PointBlankApplication must already be initialised.
     */
    public static WrappedPageAPIService getInstance() {
        return PointBlankApplication.getInstance().getAppComponent().getWrappedPageAPIService();
    }

    private final KiwiRetrofitLogger retrofitLogger;
    private final OkHttpClient baseClient;

    public WrappedPageAPIService(final KiwiRetrofitLogger retrofitLogger,
                                 final OkHttpClient client) {
        this.retrofitLogger = retrofitLogger;
        this.baseClient = client;
    }

    /**
     * wrapperClass must implement WrappedPgList. Each call builds a new Gson, OkHttpClient and
     * Retrofit, so creating a manager costs far more than calling getPage on an existing one.
     */
    public <T> WrappedPageApiManager<T> createWrappedPageApiManager(final String url, Class<? extends WrappedPgList> wrapperClass) {
        return new WrappedPageApiManager<>(retrofitLogger, baseClient, url, wrapperClass);
    }

    public static class WrappedPageApiManager<T> {
        /**
         * This is the path relative to the base URL, computed once in the constructor and reused
         * by every getPage call.
         */
        private String mPath;
        private Api mApi;

        private WrappedPageApiManager(final KiwiRetrofitLogger retrofitLogger,
                                      final OkHttpClient baseClient,
                                      final String url,
                                      final Class<? extends WrappedPgList> wrapperClass) {

            final HttpLoggingInterceptor loggingInterceptor =
                    new HttpLoggingInterceptor(retrofitLogger);
            // At level NONE the interceptor logs nothing, even though it is still added to the
            // client.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            final GsonBuilder gsonBuilder = new GsonBuilder();
            final Gson gson =
                    gsonBuilder.registerTypeAdapter(WrappedPgList.class, new JsonDeserializer<WrappedPgList>() {
                        @Override
                        public WrappedPgList deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) {
                            WrappedPgList result = null;
                            try {
                                // getAsJsonObject throws if the wrapper value is an array or a
                                // primitive. Any decoding failure is logged and rethrown as
                                // JsonParseException, which fails the getPage Observable.
                                final JsonObject obj = json.getAsJsonObject();
                                result = ReactiveAPIService.getInstance().getGson().fromJson(obj, wrapperClass);
                            } catch (Exception e) {
                                Timber.e(e);
                                throw new JsonParseException(e);
                            }
                            return result;
                        }
                    }).create();

            final Uri uri = Uri.parse(url);
            final String authority = uri.getAuthority();
            final String baseUrl = uri.getScheme() + "://" + authority;
            mPath = url.replace(baseUrl + "/", "");

            // newBuilder shares the base client's connection pool and dispatcher. The extra
            // interceptor and the three-minute write and read timeouts apply to this manager only.
            final OkHttpClient client = baseClient.newBuilder()
                    .addInterceptor(loggingInterceptor)
                    .writeTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .build();

            final Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();
            mApi = retrofit.create(Api.class);
        }

        /**
         * Each subscription fetches the same mPath again. The result is taken from the
         * DataWrapper's data, then from the wrapper's own getData.
         */
        public Observable<PgList<T>> getPage() {
            final Observable<PgList<T>> obs =
                    mApi.getPage(mPath)
                            .flatMap(new ErrorFunc1Handler())
                            .map(new Func1<DataWrapper<WrappedPgList>, PgList<T>>() {
                                @Override
                                public PgList<T> call(DataWrapper<WrappedPgList> wrappedPgListDataWrapper) {
                                    // If either getData returns null, this throws a
                                    // NullPointerException inside map, and Rx delivers it as
                                    // onError.
                                    return wrappedPgListDataWrapper.getData().getData();
                                }
                            });
            return obs;
        }
    }

    /**
     * Concrete wrapper classes passed as wrapperClass implement this to expose the page they hold.
     */
    public interface WrappedPgList<T> {
        PgList<T> getData();
    }

    public interface Api {
        @GET
        Observable<DataWrapper<WrappedPgList>> getPage(@Url String path);
    }
}
