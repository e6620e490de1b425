package com.peltevio.pointblank.fragment;

import com.peltevio.pointblank.network.ReactiveAPIService;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets reactiveAPIService on the fragment from the provider, calling get() once per injection.
 */
public final class AskPublicQuestionPreviewFragment_MembersInjector implements MembersInjector<AskPublicQuestionPreviewFragment> {
  private final Provider<ReactiveAPIService> reactiveAPIServiceProvider;

  public AskPublicQuestionPreviewFragment_MembersInjector(Provider<ReactiveAPIService> reactiveAPIServiceProvider) {
    assert reactiveAPIServiceProvider != null;
    this.reactiveAPIServiceProvider = reactiveAPIServiceProvider;
  }

  public static MembersInjector<AskPublicQuestionPreviewFragment> create(Provider<ReactiveAPIService> reactiveAPIServiceProvider) {
    return new AskPublicQuestionPreviewFragment_MembersInjector(reactiveAPIServiceProvider);
  }

  @Override
  public void injectMembers(AskPublicQuestionPreviewFragment instance) {
    // A null instance fails here with a clear NullPointerException instead of at the field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.reactiveAPIService = reactiveAPIServiceProvider.get();
  }

  public static void injectReactiveAPIService(AskPublicQuestionPreviewFragment instance, Provider<ReactiveAPIService> reactiveAPIServiceProvider) {
    instance.reactiveAPIService = reactiveAPIServiceProvider.get();
  }
}
