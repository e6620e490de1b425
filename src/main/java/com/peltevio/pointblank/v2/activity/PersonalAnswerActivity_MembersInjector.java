/*
 * Fills PersonalAnswerActivity's reactiveAPIService and postManager fields from two providers,
 * either both together through injectMembers or one at a time through the static inject methods.
 * create is a static factory that wraps the constructor.
 */
package com.peltevio.pointblank.v2.activity;

import com.peltevio.pointblank.manager.PostManager;
import com.peltevio.pointblank.network.ReactiveAPIService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PersonalAnswerActivity_MembersInjector implements MembersInjector<PersonalAnswerActivity> {
  private final Provider<ReactiveAPIService> reactiveAPIServiceProvider;
  private final Provider<PostManager> postManagerProvider;

  public PersonalAnswerActivity_MembersInjector(Provider<ReactiveAPIService> reactiveAPIServiceProvider, Provider<PostManager> postManagerProvider) {  
    // Java asserts run only when assertions are enabled, so otherwise a null provider is accepted
    // here and fails later at get().
    assert reactiveAPIServiceProvider != null;
    this.reactiveAPIServiceProvider = reactiveAPIServiceProvider;
    assert postManagerProvider != null;
    this.postManagerProvider = postManagerProvider;
  }

  public static MembersInjector<PersonalAnswerActivity> create(Provider<ReactiveAPIService> reactiveAPIServiceProvider, Provider<PostManager> postManagerProvider) {  
      return new PersonalAnswerActivity_MembersInjector(reactiveAPIServiceProvider, postManagerProvider);
  }

  @Override
  public void injectMembers(PersonalAnswerActivity instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.reactiveAPIService = reactiveAPIServiceProvider.get();
    instance.postManager = postManagerProvider.get();
  }

  /**
   * Sets this single field without checking instance; a null instance throws NullPointerException
   * on the field write.
   */
  public static void injectReactiveAPIService(PersonalAnswerActivity instance, Provider<ReactiveAPIService> reactiveAPIServiceProvider) {
    instance.reactiveAPIService = reactiveAPIServiceProvider.get();
  }

  public static void injectPostManager(PersonalAnswerActivity instance, Provider<PostManager> postManagerProvider) {
    instance.postManager = postManagerProvider.get();
  }
}
