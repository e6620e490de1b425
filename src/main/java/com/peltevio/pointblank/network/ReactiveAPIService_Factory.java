/*
 * Dagger factory that builds a ReactiveAPIService from four providers: the logger, an OkHttp
 * client, and the topic and post managers. Each get call constructs a new service from whatever
 * the providers return at that moment. create is a static entry point that wraps the constructor.
 */
package com.peltevio.pointblank.network;

import javax.inject.Provider;

import com.peltevio.pointblank.manager.PostManager;
import com.peltevio.pointblank.manager.TopicManager;

import dagger.internal.Factory;

import okhttp3.OkHttpClient;

public final class ReactiveAPIService_Factory implements Factory<ReactiveAPIService> {

    private final Provider<KiwiRetrofitLogger> retrofitLoggerProvider;
    private final Provider<OkHttpClient> client3Provider;
    private final Provider<TopicManager> topicManagerProvider;
    private final Provider<PostManager> postManagerProvider;

    public ReactiveAPIService_Factory(Provider<KiwiRetrofitLogger> retrofitLoggerProvider,
                                      Provider<OkHttpClient> client3Provider,
                                      Provider<TopicManager> topicManagerProvider,
                                      Provider<PostManager> postManagerProvider) {
        // Assertions are checked only when enabled at runtime; with them off, a null provider is
        // stored and fails only when get is called.
        assert retrofitLoggerProvider != null;
        this.retrofitLoggerProvider = retrofitLoggerProvider;
        assert client3Provider != null;
        this.client3Provider = client3Provider;
        assert topicManagerProvider != null;
        this.topicManagerProvider = topicManagerProvider;
        assert postManagerProvider != null;
        this.postManagerProvider = postManagerProvider;
    }

    @Override
    public ReactiveAPIService get() {
        // Argument order must match the ReactiveAPIService constructor: logger, client, topic
        // manager, post manager.
        return new ReactiveAPIService(retrofitLoggerProvider.get(), client3Provider.get(),
                topicManagerProvider.get(), postManagerProvider.get());
    }

    /**
     * Returns the factory typed as the Dagger Factory interface, so callers depend only on get.
     */
    public static Factory<ReactiveAPIService> create(
            Provider<KiwiRetrofitLogger> retrofitLoggerProvider,
            Provider<OkHttpClient> client3Provider,
            Provider<TopicManager> topicManagerProvider,
            Provider<PostManager> postManagerProvider) {
        return new ReactiveAPIService_Factory(
                retrofitLoggerProvider, client3Provider, topicManagerProvider, postManagerProvider);
    }
}
