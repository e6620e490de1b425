/*
 * Fills the inbox header row's count label and clear-all control in VHInboxHeader, and clears them
 * on unbind.
 */
package com.peltevio.pointblank.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;

public class QuestionsFragment$VHInboxHeader$$ViewBinder<T extends QuestionsFragment.VHInboxHeader> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.unanswered_questions_count_tv, "field 'unansweredQuestionsCount'");
        target.unansweredQuestionsCount = finder.castView(view, R.id.unanswered_questions_count_tv, "field 'unansweredQuestionsCount'");
        // clearAllBtn is declared as a plain View, so the found view is assigned without castView,
        // and any view type at that ID fits.
        view = finder.findRequiredView(source, R.id.clear_all_tv, "field 'clearAllBtn'");
        target.clearAllBtn = view;
    }

    @Override
    public void unbind(T target) {
        target.unansweredQuestionsCount = null;
        target.clearAllBtn = null;
    }
}
