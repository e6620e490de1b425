/*
 * Copies a ReactiveAPIService and a PostManager from their providers into the matching fields of
 * an AnswersListActivity. injectMembers fetches both values with one get() each per call. The
 * static inject methods each set a single field from a given provider. create builds the same
 * injector as the constructor.
 */
package com.peltevio.pointblank.activity;

import com.peltevio.pointblank.manager.PostManager;
import com.peltevio.pointblank.network.ReactiveAPIService;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AnswersListActivity_MembersInjector
    implements MembersInjector<AnswersListActivity> {
  private final Provider<ReactiveAPIService> reactiveAPIServiceProvider;

  private final Provider<PostManager> postManagerProvider;

  public AnswersListActivity_MembersInjector(
      Provider<ReactiveAPIService> reactiveAPIServiceProvider,
      Provider<PostManager> postManagerProvider) {
    // Java assertions are off unless enabled, so a null provider usually gets through here and
    // fails later on its first get().
    assert reactiveAPIServiceProvider != null;
    this.reactiveAPIServiceProvider = reactiveAPIServiceProvider;
    assert postManagerProvider != null;
    this.postManagerProvider = postManagerProvider;
  }

  public static MembersInjector<AnswersListActivity> create(
      Provider<ReactiveAPIService> reactiveAPIServiceProvider,
      Provider<PostManager> postManagerProvider) {
    return new AnswersListActivity_MembersInjector(
        reactiveAPIServiceProvider, postManagerProvider);
  }

  @Override
  public void injectMembers(AnswersListActivity instance) {
    // A null target is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.reactiveAPIService = reactiveAPIServiceProvider.get();
    instance.postManager = postManagerProvider.get();
  }

  /**
   * Unlike injectMembers, this has no null check on the instance; the provider's get() runs before
   * the field is written.
   */
  public static void injectReactiveAPIService(
      AnswersListActivity instance,
      Provider<ReactiveAPIService> reactiveAPIServiceProvider) {
    instance.reactiveAPIService = reactiveAPIServiceProvider.get();
  }

  public static void injectPostManager(
      AnswersListActivity instance,
      Provider<PostManager> postManagerProvider) {
    instance.postManager = postManagerProvider.get();
  }
}
