/*
 * Builds and holds the app-wide object graph. The builder collects three modules, initialize wires
 * one Provider per dependency, and each getter just calls get() on its provider. Most providers
 * are wrapped in DoubleCheck, so each one makes its object once per component and then returns
 * that same instance; the application and Retrofit logger providers are not wrapped. The
 * interceptor and a cookie jar built from a cookie cache and a persistor feed one OkHttp client.
 * That client and the logger then feed the API manager, the five API service types and the
 * onboarding manager.
 */
package com.peltevio.pointblank.dagger;

import android.app.Application;

import com.peltevio.pointblank.communication.KiwiPersistentCookieJar;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.KiwiAPIManager_Factory;
import com.peltevio.pointblank.manager.OnboardingManager;
import com.peltevio.pointblank.manager.OnboardingManager_Factory;
import com.peltevio.pointblank.manager.PostManager;
import com.peltevio.pointblank.manager.PostManager_Factory;
import com.peltevio.pointblank.manager.SuggestedMediaManager;
import com.peltevio.pointblank.manager.SuggestedMediaManager_Factory;
import com.peltevio.pointblank.manager.TopicManager;
import com.peltevio.pointblank.manager.TopicManager_Factory;
import com.peltevio.pointblank.network.BackendAPIService;
import com.peltevio.pointblank.network.BackendAPIService_Factory;
import com.peltevio.pointblank.network.DynamicAPIService;
import com.peltevio.pointblank.network.DynamicAPIService_Factory;
import com.peltevio.pointblank.network.KiwiOkHttp3Interceptor;
import com.peltevio.pointblank.network.KiwiRetrofitLogger;
import com.peltevio.pointblank.network.PagingAPIService;
import com.peltevio.pointblank.network.PagingAPIService_Factory;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.network.ReactiveAPIService_Factory;
import com.peltevio.pointblank.network.WrappedPageAPIService;
import com.peltevio.pointblank.network.WrappedPageAPIService_Factory;
import com.peltevio.pointblank.service.AnalyticsService;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor;

import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class DaggerAppComponent implements AppComponent {
  /**
   * Not wrapped in DoubleCheck, so each get() goes back through the module factory instead of
   * reusing a stored object.
   */
  private Provider<Application> getApplicationProvider;

  private Provider<AnalyticsService> provideAnalyticsServiceProvider;

  private Provider<AnalyticsManager> provideAnalyticsManagerProvider;

  private Provider<SuggestedMediaManager> suggestedMediaManagerProvider;

  /**
   * Also unwrapped: every consumer that asks for a logger gets it through a fresh call into the
   * API module's factory.
   */
  private Provider<KiwiRetrofitLogger> getRetrofitLogProvider;

  private Provider<KiwiOkHttp3Interceptor> kiwiOkHttp3InterceptorProvider;

  private Provider<SetCookieCache> getSetCookieCacheProvider;

  private Provider<SharedPrefsCookiePersistor> getSharedPrefsCookiePersistorProvider;

  private Provider<KiwiPersistentCookieJar> getCookieJarProvider;

  private Provider<OkHttpClient> getOkHttp3ClientProvider;

  private Provider<KiwiAPIManager> kiwiAPIManagerProvider;

  private Provider<TopicManager> topicManagerProvider;

  private Provider<PostManager> postManagerProvider;

  private Provider<ReactiveAPIService> reactiveAPIServiceProvider;

  private Provider<BackendAPIService> backendAPIServiceProvider;

  private Provider<DynamicAPIService> dynamicAPIServiceProvider;

  private Provider<PagingAPIService> pagingAPIServiceProvider;

  private Provider<WrappedPageAPIService> wrappedPageAPIServiceProvider;

  private Provider<OnboardingManager> onboardingManagerProvider;

  private DaggerAppComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: each create(...) call takes the provider fields as they are at that moment, so
   * a dependency must be assigned before anything that uses it. If getCookieJarProvider were set
   * after the client line, the client factory would hold null.
   */
  private void initialize(final Builder builder) {
    this.getApplicationProvider =
        AppModule_GetApplicationFactory.create(builder.appModule);

    // DoubleCheck.provider memoizes: the first get() calls the module and later calls return that
    // same object, even from other threads.
    this.provideAnalyticsServiceProvider =
        DoubleCheck.provider(
            AnalyticsModule_ProvideAnalyticsServiceFactory.create(builder.analyticsModule));

    this.provideAnalyticsManagerProvider =
        DoubleCheck.provider(
            AnalyticsModule_ProvideAnalyticsManagerFactory.create(builder.analyticsModule));

    this.suggestedMediaManagerProvider =
        DoubleCheck.provider(SuggestedMediaManager_Factory.create());

    this.getRetrofitLogProvider = ApiModule_GetRetrofitLogFactory.create(builder.apiModule);

    this.kiwiOkHttp3InterceptorProvider =
        DoubleCheck.provider(
            ApiModule_KiwiOkHttp3InterceptorFactory.create(builder.apiModule));

    this.getSetCookieCacheProvider =
        DoubleCheck.provider(ApiModule_GetSetCookieCacheFactory.create(builder.apiModule));

    this.getSharedPrefsCookiePersistorProvider =
        DoubleCheck.provider(
            ApiModule_GetSharedPrefsCookiePersistorFactory.create(builder.apiModule));

    // The jar is built from the cookie cache and the persistor. It is shared by the OkHttp client,
    // KiwiAPIManager and getCookieJar(), so all three see the same cookies.
    this.getCookieJarProvider =
        DoubleCheck.provider(
            ApiModule_GetCookieJarFactory.create(
                builder.apiModule,
                getSetCookieCacheProvider,
                getSharedPrefsCookiePersistorProvider));

    // The one client per component, built from the interceptor and the shared cookie jar; every
    // API service and manager below reuses it.
    this.getOkHttp3ClientProvider =
        DoubleCheck.provider(
            ApiModule_GetOkHttp3ClientFactory.create(
                builder.apiModule, kiwiOkHttp3InterceptorProvider, getCookieJarProvider));

    // The noOp members injector sets no fields after the constructor runs, so the manager gets
    // only the logger, client and cookie jar passed to its constructor.
    this.kiwiAPIManagerProvider =
        DoubleCheck.provider(
            KiwiAPIManager_Factory.create(
                MembersInjectors.<KiwiAPIManager>noOp(),
                getRetrofitLogProvider,
                getOkHttp3ClientProvider,
                getCookieJarProvider));

    this.topicManagerProvider = DoubleCheck.provider(TopicManager_Factory.create());

    this.postManagerProvider = DoubleCheck.provider(PostManager_Factory.create());

    // It gets the same memoized topic and post managers that getTopicManager() and
    // getPostManager() return, not copies.
    this.reactiveAPIServiceProvider =
        DoubleCheck.provider(
            ReactiveAPIService_Factory.create(
                getRetrofitLogProvider,
                getOkHttp3ClientProvider,
                topicManagerProvider,
                postManagerProvider));

    this.backendAPIServiceProvider =
        DoubleCheck.provider(
            BackendAPIService_Factory.create(getRetrofitLogProvider, getOkHttp3ClientProvider));

    this.dynamicAPIServiceProvider =
        DoubleCheck.provider(
            DynamicAPIService_Factory.create(getRetrofitLogProvider, getOkHttp3ClientProvider));

    this.pagingAPIServiceProvider =
        DoubleCheck.provider(
            PagingAPIService_Factory.create(getRetrofitLogProvider, getOkHttp3ClientProvider));

    this.wrappedPageAPIServiceProvider =
        DoubleCheck.provider(
            WrappedPageAPIService_Factory.create(getRetrofitLogProvider, getOkHttp3ClientProvider));

    this.onboardingManagerProvider =
        DoubleCheck.provider(
            OnboardingManager_Factory.create(
                MembersInjectors.<OnboardingManager>noOp(),
                getRetrofitLogProvider,
                getOkHttp3ClientProvider));
  }

  /**
   * Each getter hands back its provider's result, so every getter except this one returns the same
   * object on every call within one component.
   */
  @Override
  public Application getApplication() {
    return getApplicationProvider.get();
  }

  @Override
  public AnalyticsService getAnalyticsService() {
    return provideAnalyticsServiceProvider.get();
  }

  @Override
  public AnalyticsManager getAnalyticsManager() {
    return provideAnalyticsManagerProvider.get();
  }

  @Override
  public SuggestedMediaManager getSuggestedMediaManager() {
    return suggestedMediaManagerProvider.get();
  }

  @Override
  public KiwiAPIManager getKiwiApiManager() {
    return kiwiAPIManagerProvider.get();
  }

  @Override
  public ReactiveAPIService getReactiveApiService() {
    return reactiveAPIServiceProvider.get();
  }

  @Override
  public KiwiPersistentCookieJar getCookieJar() {
    return getCookieJarProvider.get();
  }

  @Override
  public TopicManager getTopicManager() {
    return topicManagerProvider.get();
  }

  @Override
  public PostManager getPostManager() {
    return postManagerProvider.get();
  }

  @Override
  public BackendAPIService getBackendApiService() {
    return backendAPIServiceProvider.get();
  }

  @Override
  public DynamicAPIService getDynamicAPIService() {
    return dynamicAPIServiceProvider.get();
  }

  @Override
  public PagingAPIService getPagingAPIService() {
    return pagingAPIServiceProvider.get();
  }

  @Override
  public WrappedPageAPIService getWrappedPageAPIService() {
    return wrappedPageAPIServiceProvider.get();
  }

  @Override
  public OnboardingManager getOnboardingManager() {
    return onboardingManagerProvider.get();
  }

  /**
   * Each build() makes a new component with fresh DoubleCheck wrappers, so objects memoized in one
   * component are not shared with another.
   */
  public static final class Builder {
    private AppModule appModule;

    private AnalyticsModule analyticsModule;

    private ApiModule apiModule;

    private Builder() {}

    /**
     * The app and API modules are required, and a missing one throws IllegalStateException. The
     * analytics module is optional.
     */
    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (analyticsModule == null) {
        // When none was set, a default AnalyticsModule is created, so build() never fails for a
        // missing analytics module.
        this.analyticsModule = new AnalyticsModule();
      }
      if (apiModule == null) {
        throw new IllegalStateException(ApiModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(this);
    }

    /**
     * checkNotNull throws NullPointerException on null, so a null module fails here at the setter
     * rather than later in build().
     */
    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Builder analyticsModule(AnalyticsModule analyticsModule) {
      this.analyticsModule = Preconditions.checkNotNull(analyticsModule);
      return this;
    }
  }
}
