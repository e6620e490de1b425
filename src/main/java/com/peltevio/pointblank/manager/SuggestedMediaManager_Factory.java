package com.peltevio.pointblank.manager;

import dagger.internal.Factory;

/**
 * Enum singleton factory. Each get() still returns a new SuggestedMediaManager.
 */
@SuppressWarnings("all")
public enum SuggestedMediaManager_Factory implements Factory<SuggestedMediaManager> {

  INSTANCE;

  @Override
  public SuggestedMediaManager get() {  
    return new SuggestedMediaManager();
  }

  public static Factory<SuggestedMediaManager> create() {  
    return INSTANCE;
  }
}
