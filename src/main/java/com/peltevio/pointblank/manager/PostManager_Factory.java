/*
 * Single-value enum factory whose INSTANCE builds a new, empty PostManager on each get() call.
 */
package com.peltevio.pointblank.manager;

import dagger.internal.Factory;

@SuppressWarnings("all")
public enum PostManager_Factory implements Factory<PostManager> {

  INSTANCE;

  @Override
  public PostManager get() {  
    return new PostManager();
  }

  public static Factory<PostManager> create() {  
    return INSTANCE;
  }
}
