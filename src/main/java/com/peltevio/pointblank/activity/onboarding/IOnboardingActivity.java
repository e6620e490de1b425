/*
 * Contract for an onboarding host: step-finished callbacks, plus the Facebook friends list and
 * whether it is still loading.
 */
package com.peltevio.pointblank.activity.onboarding;

import com.peltevio.pointblank.model.FacebookInvitableFriend;

import java.util.List;

public interface IOnboardingActivity {
    void onBoardingBasicInfoFinished();
    void onBoardingFindFriendsFinished();
    void onBoardingRecommendedFinished();
    List<FacebookInvitableFriend> getFacebookFriendsList();
    boolean isFetchingFriends();
}
