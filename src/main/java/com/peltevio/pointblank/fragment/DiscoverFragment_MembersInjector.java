/*
 * Supplies DiscoverFragment's topicManager field from a Dagger Provider. create wraps the provider
 * in a new injector. injectMembers asks the provider for a TopicManager on each call and stores it
 * in the given fragment.
 */
package com.peltevio.pointblank.fragment;

import com.peltevio.pointblank.manager.TopicManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DiscoverFragment_MembersInjector implements MembersInjector<DiscoverFragment> {
  private final Provider<TopicManager> topicManagerProvider;

  public DiscoverFragment_MembersInjector(Provider<TopicManager> topicManagerProvider) {
    // Checked only when the JVM runs with assertions enabled; otherwise a null provider fails
    // later, inside injectMembers.
    assert topicManagerProvider != null;
    this.topicManagerProvider = topicManagerProvider;
  }

  public static MembersInjector<DiscoverFragment> create(Provider<TopicManager> topicManagerProvider) {
    return new DiscoverFragment_MembersInjector(topicManagerProvider);
  }

  @Override
  public void injectMembers(DiscoverFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.topicManager = topicManagerProvider.get();
  }

  public static void injectTopicManager(DiscoverFragment instance, Provider<TopicManager> topicManagerProvider) {
    instance.topicManager = topicManagerProvider.get();
  }
}
