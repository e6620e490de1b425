/*
 * Sets RiffsySearchActivity's riffsyApiService field from a Dagger Provider. injectMembers throws
 * on a null activity and takes a value from the provider on every call. The static
 * injectRiffsyApiService does the same assignment without the null check.
 */
package com.peltevio.pointblank.activity;

import com.peltevio.pointblank.network.riffsy.RiffsyApiService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RiffsySearchActivity_MembersInjector implements MembersInjector<RiffsySearchActivity> {
  private final Provider<RiffsyApiService> riffsyApiServiceProvider;

  public RiffsySearchActivity_MembersInjector(Provider<RiffsyApiService> riffsyApiServiceProvider) {  
    // Checked only when Java assertions are enabled.
    assert riffsyApiServiceProvider != null;
    this.riffsyApiServiceProvider = riffsyApiServiceProvider;
  }

  public static MembersInjector<RiffsySearchActivity> create(Provider<RiffsyApiService> riffsyApiServiceProvider) {  
      return new RiffsySearchActivity_MembersInjector(riffsyApiServiceProvider);
  }

  
  @Override
  public void injectMembers(RiffsySearchActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    
    instance.riffsyApiService = riffsyApiServiceProvider.get();
    
  }
  
  public static void injectRiffsyApiService(RiffsySearchActivity instance, Provider<RiffsyApiService> riffsyApiServiceProvider) {
    instance.riffsyApiService = riffsyApiServiceProvider.get();
  }
  
}
