/*
 * Declares the four screen types that can receive injected members from a scene component.
 */
package com.peltevio.pointblank.dagger;

import com.peltevio.pointblank.activity.AnswersListActivity;
import com.peltevio.pointblank.activity.SuggestedMediaActivity;
import com.peltevio.pointblank.fragment.AskPublicQuestionPreviewFragment;
import com.peltevio.pointblank.v2.activity.PersonalAnswerActivity;

/**
 * None of this component's bindings carry the scope, so nothing is memoized at this level.
 */
@PerScene
public interface SceneComponent {

    void inject(AnswersListActivity answersListActivity);

    void inject(SuggestedMediaActivity suggestedMediaActivity);

    void inject(AskPublicQuestionPreviewFragment askPublicQuestionPreviewFragment);

    void inject(PersonalAnswerActivity personalAnswerActivity);

}
