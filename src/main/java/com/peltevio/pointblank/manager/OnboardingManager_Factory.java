/*
 * Dagger factory that builds a new OnboardingManager on each get() call, using the current logger
 * and base OkHttpClient from the providers, and then runs the members injector on it. Because each
 * construction sets up its own OkHttp and Retrofit clients, repeated get() calls repeat that work
 * unless the component caches the result.
 */
package com.peltevio.pointblank.manager;

import com.peltevio.pointblank.network.KiwiRetrofitLogger;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.Factory;

import okhttp3.OkHttpClient;

import javax.inject.Provider;

@SuppressWarnings("all")
public final class OnboardingManager_Factory implements Factory<OnboardingManager> {
  private final MembersInjector<OnboardingManager> onboardingManagerMembersInjector;
  private final Provider<KiwiRetrofitLogger> retrofitLoggerProvider;
  private final Provider<OkHttpClient> baseClientProvider;

  public OnboardingManager_Factory(MembersInjector<OnboardingManager> onboardingManagerMembersInjector, Provider<KiwiRetrofitLogger> retrofitLoggerProvider, Provider<OkHttpClient> baseClientProvider) {  
    // These asserts are checked only when the JVM runs with assertions enabled; otherwise a null
    // provider is stored without complaint.
    assert onboardingManagerMembersInjector != null;
    this.onboardingManagerMembersInjector = onboardingManagerMembersInjector;
    assert retrofitLoggerProvider != null;
    this.retrofitLoggerProvider = retrofitLoggerProvider;
    assert baseClientProvider != null;
    this.baseClientProvider = baseClientProvider;
  }

  @Override
  public OnboardingManager get() {  
    // The constructor finishes before the members injector runs, so any injected fields are still
    // unset while the constructor builds the Retrofit client.
    return MembersInjectors.injectMembers(onboardingManagerMembersInjector, new OnboardingManager(retrofitLoggerProvider.get(), baseClientProvider.get()));
  }

  public static Factory<OnboardingManager> create(MembersInjector<OnboardingManager> onboardingManagerMembersInjector, Provider<KiwiRetrofitLogger> retrofitLoggerProvider, Provider<OkHttpClient> baseClientProvider) {  
    return new OnboardingManager_Factory(onboardingManagerMembersInjector, retrofitLoggerProvider, baseClientProvider);
  }
}
