package com.peltevio.pointblank.manager;

import dagger.internal.Factory;

/**
 * Enum singleton factory. Each get() still returns a new TopicManager; the component keeps one.
 */
@SuppressWarnings("all")
public enum TopicManager_Factory implements Factory<TopicManager> {

  INSTANCE;

  @Override
  public TopicManager get() {  
    return new TopicManager();
  }

  public static Factory<TopicManager> create() {  
    return INSTANCE;
  }
}
