/*
 * Assigns the suggestedMediaManager field of SuggestedMediaActivity from a Provider, either
 * through an instance built by create and then injectMembers, or through the static
 * injectSuggestedMediaManager.
 */
package com.peltevio.pointblank.activity;

import com.peltevio.pointblank.manager.SuggestedMediaManager;

import javax.inject.Provider;
import dagger.MembersInjector;

public final class SuggestedMediaActivity_MembersInjector implements MembersInjector<SuggestedMediaActivity> {
  private final Provider<SuggestedMediaManager> suggestedMediaManagerProvider;

  public SuggestedMediaActivity_MembersInjector(Provider<SuggestedMediaManager> suggestedMediaManagerProvider) {  
    // The assert is checked only when assertions are enabled at runtime.
    assert suggestedMediaManagerProvider != null;
    this.suggestedMediaManagerProvider = suggestedMediaManagerProvider;
  }

  @Override
  public void injectMembers(SuggestedMediaActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Calls the provider on each injection, so whether activities share one manager depends on
    // that provider.
    instance.suggestedMediaManager = suggestedMediaManagerProvider.get();
  }

  public static MembersInjector<SuggestedMediaActivity> create(Provider<SuggestedMediaManager> suggestedMediaManagerProvider) {  
    return new SuggestedMediaActivity_MembersInjector(suggestedMediaManagerProvider);
  }

  public static void injectSuggestedMediaManager(SuggestedMediaActivity instance, Provider<SuggestedMediaManager> suggestedMediaManagerProvider) {
    // Unlike injectMembers, this makes no null check on instance.
    instance.suggestedMediaManager = suggestedMediaManagerProvider.get();
  }
}
