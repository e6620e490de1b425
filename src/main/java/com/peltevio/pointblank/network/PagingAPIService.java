/*
 * Builds Retrofit clients, one per base URL, that follow paging links for chats, conversation
 * lists and media posts. The outer service is created by dependency injection and holds only the
 * shared logger and OkHttp client. createPagingApiManager hands these to a manager whose client
 * adds a logging interceptor and long timeouts. Each manager method requests the given URL and
 * routes errors through ErrorFunc1Handler. It then unwraps the DataWrapper envelope and any inner
 * wrapper down to the model type, with calls subscribed on the io scheduler set by the call
 * adapter.
 */
package com.peltevio.pointblank.network;

import android.support.annotation.NonNull;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.model.DataParserFunc1Handler;
import com.peltevio.pointblank.model.ErrorFunc1Handler;
import com.peltevio.pointblank.model.messaging.ChatThread;
import com.peltevio.pointblank.model.messaging.ChatThreadPgList;
import com.peltevio.pointblank.model.messaging.ChatThreadsWrapper;
import com.peltevio.pointblank.model.messaging.SingleChatThreadWrapper;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.model.post.PostWrapper;
import com.peltevio.pointblank.model.wrappers.DataWrapper;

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

public class PagingAPIService {

    private final KiwiRetrofitLogger retrofitLogger;
    private final OkHttpClient baseClient;

    /**
     * Resolves the instance through the application's component graph rather than constructing
     * one, so the application must already be set up.
     */
    public static PagingAPIService getInstance() {
        return PointBlankApplication.getInstance().getAppComponent().getPagingAPIService();
    }

    public PagingAPIService(KiwiRetrofitLogger retrofitLogger, OkHttpClient fluffyOkHttpClient) {
        this.retrofitLogger = retrofitLogger;
        this.baseClient = fluffyOkHttpClient;
    }

    public static class PagingApiManager {

        private Api mApi;

        /**
         * Private, so managers come only from createPagingApiManager. Retrofit.Builder throws on a
         * baseUrl it cannot parse, or on one whose path does not end in a slash.
         */
        private PagingApiManager(KiwiRetrofitLogger retrofitLogger,
                                 OkHttpClient fluffyOkHttpClient, @NonNull String baseUrl) {

            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(retrofitLogger);
            // Level NONE means the interceptor is attached but logs nothing; raising the level
            // here turns on logging for paging calls only.
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

            // newBuilder keeps the base client's pool and settings and overrides only these
            // timeouts, so the three-minute limits apply just to this manager's client.
            OkHttpClient pagingApiClient = fluffyOkHttpClient.newBuilder()
                    .addInterceptor(interceptor)
                    .connectTimeout(3, TimeUnit.MINUTES)
                    .readTimeout(3, TimeUnit.MINUTES)
                    .build();

            // Reuses the Gson instance from ReactiveAPIService so paging responses parse with the
            // same adapters as other calls, and the io scheduler moves each call off the
            // subscriber's thread.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(pagingApiClient)
                    .addConverterFactory(GsonConverterFactory.create(ReactiveAPIService.getInstance().getGson()))
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build();

            mApi = retrofit.create(Api.class);
        }

        /**
         * Unwraps two envelopes: the outer DataWrapper yields a SingleChatThreadWrapper, whose
         * getData returns another DataWrapper, and the last parser turns that into the ChatThread.
         * onErrorResumeNext comes first, so request failures are handled before any unwrapping.
         */
        public Observable<ChatThread> getChatPage(String url) {
            Observable<ChatThread> obs = mApi.getChatPage(url)
                    .onErrorResumeNext(new ErrorFunc1Handler())
                    .map(new DataParserFunc1Handler<SingleChatThreadWrapper>())
                    .map(new Func1<SingleChatThreadWrapper, DataWrapper<ChatThread>>() {
                        @Override
                        public DataWrapper<ChatThread> call(SingleChatThreadWrapper singleChatThreadWrapper) {
                            return singleChatThreadWrapper.getData();
                        }
                    })
                    .map(new DataParserFunc1Handler<ChatThread>());
            return obs;
        }

        /**
         * Same pattern with one envelope, because the parsed ChatThreadsWrapper already holds the
         * ChatThreadPgList.
         */
        public Observable<ChatThreadPgList> getConversationsPage(String url) {

            Observable<ChatThreadPgList> obs = mApi.getConversationsPage(url)
                    .onErrorResumeNext(new ErrorFunc1Handler())
                    .map(new DataParserFunc1Handler<ChatThreadsWrapper>())
                    .map(new Func1<ChatThreadsWrapper, ChatThreadPgList>() {
                        @Override
                        public ChatThreadPgList call(ChatThreadsWrapper threadsWrapper) {
                            return threadsWrapper.getData();
                        }
                    });
            return obs;
        }

        public Observable<PgList<Post>> getMediaPostsPage(String url) {

            return mApi.getMediaPostsPage(url)
                    .onErrorResumeNext(new ErrorFunc1Handler())
                    .map(new DataParserFunc1Handler<PostWrapper>())
                    .map(new Func1<PostWrapper, PgList<Post>>() {
                        @Override
                        public PgList<Post> call(PostWrapper postWrapper) {
                            return postWrapper.getPosts();
                        }
                    });
        }
    }

    /**
     * Each call builds a new OkHttp client and Retrofit instance, so keep the manager for a paging
     * session instead of creating one per page.
     */
    public PagingApiManager createPagingApiManager(@NonNull String baseUrl) {
        return new PagingApiManager(retrofitLogger, baseClient, baseUrl);
    }

    public interface Api {

        @GET
        Observable<DataWrapper<ChatThreadsWrapper>> getConversationsPage(@Url String url);

        @GET
        Observable<DataWrapper<SingleChatThreadWrapper>> getChatPage(@Url String url);

        @GET
        Observable<DataWrapper<PostWrapper>> getMediaPostsPage(@Url String url);
    }

}
