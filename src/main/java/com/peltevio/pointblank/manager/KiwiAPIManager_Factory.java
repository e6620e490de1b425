/*
 * Builds `KiwiAPIManager` instances for dependency injection. Each `get` call pulls a logger, HTTP
 * client and cookie jar from their providers, constructs a new manager, and then runs member
 * injection on it. Whether callers share one instance depends on how this factory is scoped by
 * whoever uses it.
 */
package com.peltevio.pointblank.manager;

import com.peltevio.pointblank.communication.KiwiPersistentCookieJar;
import com.peltevio.pointblank.network.KiwiRetrofitLogger;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

public final class KiwiAPIManager_Factory implements Factory<KiwiAPIManager> {
  private final MembersInjector<KiwiAPIManager> kiwiAPIManagerMembersInjector;

  private final Provider<KiwiRetrofitLogger> retrofitLoggerProvider;

  private final Provider<OkHttpClient> client3Provider;

  private final Provider<KiwiPersistentCookieJar> cookieJarProvider;

  public KiwiAPIManager_Factory(
      MembersInjector<KiwiAPIManager> kiwiAPIManagerMembersInjector,
      Provider<KiwiRetrofitLogger> retrofitLoggerProvider, 
      Provider<OkHttpClient> client3Provider, 
      Provider<KiwiPersistentCookieJar> cookieJarProvider) {  
    // These `assert` checks run only when assertions are enabled; otherwise a null provider fails
    // later, inside `get`.
    assert kiwiAPIManagerMembersInjector != null;
    this.kiwiAPIManagerMembersInjector = kiwiAPIManagerMembersInjector;  
    assert retrofitLoggerProvider != null;
    this.retrofitLoggerProvider = retrofitLoggerProvider;  
    assert client3Provider != null;
    this.client3Provider = client3Provider;  
    assert cookieJarProvider != null;
    this.cookieJarProvider = cookieJarProvider;
  }

  @Override
  public KiwiAPIManager get() {  
    // The providers are queried in constructor-argument order, and member injection happens after
    // construction.
    return MembersInjectors.injectMembers(
        kiwiAPIManagerMembersInjector, new KiwiAPIManager(
            retrofitLoggerProvider.get(), client3Provider.get(), cookieJarProvider.get()));
  }

  /**
   * Static entry point that simply wraps the four arguments in a new factory.
   */
  public static Factory<KiwiAPIManager> create(
      MembersInjector<KiwiAPIManager> kiwiAPIManagerMembersInjector,
      Provider<KiwiRetrofitLogger> retrofitLoggerProvider, 
      Provider<OkHttpClient> client3Provider, 
      Provider<KiwiPersistentCookieJar> cookieJarProvider) {      return new KiwiAPIManager_Factory(
        kiwiAPIManagerMembersInjector, retrofitLoggerProvider, client3Provider, cookieJarProvider);
  }
}
