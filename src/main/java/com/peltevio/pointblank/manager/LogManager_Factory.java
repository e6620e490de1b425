/*
 * Dagger factory that builds a new LogManager each time get() is called, using the Context the
 * provider returns at that moment; it caches nothing itself.
 */
package com.peltevio.pointblank.manager;

import android.content.Context;

import javax.inject.Provider;

import dagger.internal.Factory;

@SuppressWarnings("all")
public final class LogManager_Factory implements Factory<LogManager> {
  private final Provider<Context> contextProvider;

  public LogManager_Factory(Provider<Context> contextProvider) {  
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  @Override
  public LogManager get() {  
    return new LogManager(contextProvider.get());
  }

  public static Factory<LogManager> create(Provider<Context> contextProvider) {  
    return new LogManager_Factory(contextProvider);
  }
}
