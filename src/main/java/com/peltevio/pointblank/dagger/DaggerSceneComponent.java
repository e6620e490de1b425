/*
 * Injects dependencies into four screen classes by pulling them from a parent AppComponent. Each
 * provider here is an adapter that calls an AppComponent getter on every get(), so this component
 * keeps nothing itself. Whether two screens get the same object depends on the parent's own
 * caching. The members injectors read these providers only when an inject method runs, not when
 * the component is built.
 */
package com.peltevio.pointblank.dagger;

import com.peltevio.pointblank.activity.AnswersListActivity;
import com.peltevio.pointblank.activity.AnswersListActivity_MembersInjector;
import com.peltevio.pointblank.activity.SuggestedMediaActivity;
import com.peltevio.pointblank.activity.SuggestedMediaActivity_MembersInjector;
import com.peltevio.pointblank.fragment.AskPublicQuestionPreviewFragment;
import com.peltevio.pointblank.fragment.AskPublicQuestionPreviewFragment_MembersInjector;
import com.peltevio.pointblank.manager.PostManager;
import com.peltevio.pointblank.manager.SuggestedMediaManager;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.v2.activity.PersonalAnswerActivity;
import com.peltevio.pointblank.v2.activity.PersonalAnswerActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerSceneComponent implements SceneComponent {
  private Provider<ReactiveAPIService> getReactiveApiServiceProvider;

  private MembersInjector<AskPublicQuestionPreviewFragment>
      askPublicQuestionPreviewFragmentMembersInjector;

  private Provider<SuggestedMediaManager> getSuggestedMediaManagerProvider;

  private MembersInjector<SuggestedMediaActivity> suggestedMediaActivityMembersInjector;

  private Provider<PostManager> getPostManagerProvider;

  private MembersInjector<AnswersListActivity> answersListActivityMembersInjector;

  private MembersInjector<PersonalAnswerActivity> personalAnswerActivityMembersInjector;

  private DaggerSceneComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    // The anonymous factory copies builder.appComponent when initialize runs. Every get() then
    // asks that component again, and a null result throws NullPointerException with the given
    // message instead of being injected.
    this.getReactiveApiServiceProvider =
        new Factory<ReactiveAPIService>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public ReactiveAPIService get() {
            return Preconditions.checkNotNull(
                appComponent.getReactiveApiService(), "Cannot return null from a non-@Nullable component method");
          }
        };

    // The injector keeps the provider, not a service, so get() runs each time injectMembers is
    // called.
    this.askPublicQuestionPreviewFragmentMembersInjector =
        AskPublicQuestionPreviewFragment_MembersInjector.create(getReactiveApiServiceProvider);

    this.getSuggestedMediaManagerProvider =
        new Factory<SuggestedMediaManager>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public SuggestedMediaManager get() {
            return Preconditions.checkNotNull(
                appComponent.getSuggestedMediaManager(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.suggestedMediaActivityMembersInjector =
        SuggestedMediaActivity_MembersInjector.create(getSuggestedMediaManagerProvider);

    this.getPostManagerProvider =
        new Factory<PostManager>() {
          private final AppComponent appComponent = builder.appComponent;

          @Override
          public PostManager get() {
            return Preconditions.checkNotNull(
                appComponent.getPostManager(), "Cannot return null from a non-@Nullable component method");
          }
        };

    // Both activities share the same reactive service and post manager providers. With a
    // DaggerAppComponent parent they get its memoized instances.
    this.answersListActivityMembersInjector =
        AnswersListActivity_MembersInjector.create(
            getReactiveApiServiceProvider, getPostManagerProvider);

    this.personalAnswerActivityMembersInjector =
        PersonalAnswerActivity_MembersInjector.create(
            getReactiveApiServiceProvider, getPostManagerProvider);
  }

  /**
   * Fills the fragment's injected members from the providers. It has to run before the fragment
   * uses those members.
   */
  @Override
  public void inject(AskPublicQuestionPreviewFragment scene) {
    askPublicQuestionPreviewFragmentMembersInjector.injectMembers(scene);
  }

  @Override
  public void inject(SuggestedMediaActivity suggestedMediaActivity) {
    suggestedMediaActivityMembersInjector.injectMembers(suggestedMediaActivity);
  }

  @Override
  public void inject(AnswersListActivity answersListActivity) {
    answersListActivityMembersInjector.injectMembers(answersListActivity);
  }

  @Override
  public void inject(PersonalAnswerActivity personalAnswerActivity) {
    personalAnswerActivityMembersInjector.injectMembers(personalAnswerActivity);
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /**
     * appComponent is the only required input, and a missing one throws IllegalStateException. The
     * scene module is never stored.
     */
    public SceneComponent build() {
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSceneComponent(this);
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder sceneModule(SceneModule sceneModule) {
      Preconditions.checkNotNull(sceneModule);
      return this;
    }

    /**
     * A null component is rejected right here with NullPointerException.
     */
    public Builder appComponent(AppComponent appComponent) {
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
