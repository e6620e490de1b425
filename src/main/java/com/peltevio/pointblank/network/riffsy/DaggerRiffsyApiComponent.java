/*
 * Builds the Riffsy networking graph from a RiffsyApiModule, using the one given to the builder or
 * a default one. initialize chains one factory per type. The base URL and the logger feed the
 * OkHttp client, the client and URL feed Retrofit, and Retrofit yields the RiffsyApiService
 * injected into RiffsySearchActivity. Every provider is wrapped in DoubleCheck, so each object is
 * created on first request and then reused for the component's lifetime. Because of that caching,
 * riffsyLogger() returns the same logger instance the HTTP client writes through.
 */
package com.peltevio.pointblank.network.riffsy;

import javax.inject.Provider;

import com.peltevio.pointblank.activity.RiffsySearchActivity;
import com.peltevio.pointblank.activity.RiffsySearchActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class DaggerRiffsyApiComponent implements RiffsyApiComponent {
  private Provider<HttpUrl> provideBaseUrlProvider;

  private Provider<OkHttpClient> provideOkHttpClientProvider;

  private Provider<Retrofit> provideRetrofitProvider;

  private Provider<RiffsyApiService> provideRiffsyApiServiceProvider;

  private MembersInjector<RiffsySearchActivity> riffsySearchActivityMembersInjector;

  private Provider<RiffsyApiModule.RiffsyLogger> provideRiffsyLoggerProvider;

  private DaggerRiffsyApiComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  public static RiffsyApiComponent create() {
    return new Builder().build();
  }

  @SuppressWarnings("unchecked")
  private void initialize(final Builder builder) {

    // Providers must be assigned in dependency order, because each later factory captures earlier
    // provider fields. Moving a line above one it depends on would hand its factory a null
    // provider.
    this.provideBaseUrlProvider =
        DoubleCheck.provider(RiffsyApiModule_ProvideBaseUrlFactory.create(builder.riffsyApiModule));

    this.provideRiffsyLoggerProvider =
        DoubleCheck.provider(RiffsyApiModule_ProvideRiffsyLoggerFactory.create(builder.riffsyApiModule));

    this.provideOkHttpClientProvider =
        DoubleCheck.provider(
            RiffsyApiModule_ProvideOkHttpClientFactory.create(
                builder.riffsyApiModule, provideRiffsyLoggerProvider));

    this.provideRetrofitProvider =
        DoubleCheck.provider(
            RiffsyApiModule_ProvideRetrofitFactory.create(
                builder.riffsyApiModule, provideBaseUrlProvider, provideOkHttpClientProvider));

    this.provideRiffsyApiServiceProvider =
        DoubleCheck.provider(
            RiffsyApiModule_ProvideRiffsyApiServiceFactory.create(
                builder.riffsyApiModule, provideRetrofitProvider));

    // The injector gets the cached service provider, so any service it obtains is the single
    // shared instance.
    this.riffsySearchActivityMembersInjector =
        RiffsySearchActivity_MembersInjector.create(provideRiffsyApiServiceProvider);
  }

  @Override
  public void inject(RiffsySearchActivity riffsySearchActivity) {
    riffsySearchActivityMembersInjector.injectMembers(riffsySearchActivity);
  }

  @Override
  public RiffsyApiModule.RiffsyLogger riffsyLogger() {
    return provideRiffsyLoggerProvider.get();
  }

  public static final class Builder {
    private RiffsyApiModule riffsyApiModule;

    private Builder() {}

    /**
     * A fresh default module is used when none was set, which is why create() equals
     * builder().build().
     */
    public RiffsyApiComponent build() {
      if (riffsyApiModule == null) {
        this.riffsyApiModule = new RiffsyApiModule();
      }
      return new DaggerRiffsyApiComponent(this);
    }

    /**
     * A null module is rejected here by checkNotNull rather than at build time.
     */
    public Builder riffsyApiModule(RiffsyApiModule riffsyApiModule) {
      this.riffsyApiModule = Preconditions.checkNotNull(riffsyApiModule);
      return this;
    }
  }
}
