/*
 * Fills the nine view fields of a question row holder, VHInboxQuestion, from its inflated row
 * layout, and clears all of them again on unbind. The lookups follow the field order. Each names
 * its field, so a missing ID reports which field could not be filled.
 */
package com.peltevio.pointblank.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.ProfilePhotoView;

public class QuestionsFragment$VHInboxQuestion$$ViewBinder<T extends QuestionsFragment.VHInboxQuestion> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One view variable is reused for every lookup. findRequiredView fails on a missing ID
        // before castView runs. castView fails if the view found does not match the field's
        // declared type, such as ProfilePhotoView for askerPhotoView.
        View view;
        view = finder.findRequiredView(source, R.id.answers_asker_TextView, "field 'asker'");
        target.asker = finder.castView(view, R.id.answers_asker_TextView, "field 'asker'");
        view = finder.findRequiredView(source, R.id.answers_question_TextView, "field 'question'");
        target.question = finder.castView(view, R.id.answers_question_TextView, "field 'question'");
        view = finder.findRequiredView(source, R.id.timestamp_TextView, "field 'timestamp'");
        target.timestamp = finder.castView(view, R.id.timestamp_TextView, "field 'timestamp'");
        view = finder.findRequiredView(source, R.id.asker_count, "field 'askerCount'");
        target.askerCount = finder.castView(view, R.id.asker_count, "field 'askerCount'");
        view = finder.findRequiredView(source, R.id.asker_profileView, "field 'askerPhotoView'");
        target.askerPhotoView = finder.castView(view, R.id.asker_profileView, "field 'askerPhotoView'");
        view = finder.findRequiredView(source, R.id.media_icon_iv, "field 'mediaIcon'");
        target.mediaIcon = finder.castView(view, R.id.media_icon_iv, "field 'mediaIcon'");
        view = finder.findRequiredView(source, R.id.questionProgress, "field 'questionProgress'");
        target.questionProgress = finder.castView(view, R.id.questionProgress, "field 'questionProgress'");
        view = finder.findRequiredView(source, R.id.progress_overlay, "field 'progresssOverlay'");
        target.progresssOverlay = finder.castView(view, R.id.progress_overlay, "field 'progresssOverlay'");
        // contentView is what the adapter hides for answered questions, so every row layout bound
        // here needs a view with this ID or binding fails.
        view = finder.findRequiredView(source, R.id.content, "field 'contentView'");
        target.contentView = finder.castView(view, R.id.content, "field 'contentView'");
    }

    @Override
    public void unbind(T target) {
        target.asker = null;
        target.question = null;
        target.timestamp = null;
        target.askerCount = null;
        target.askerPhotoView = null;
        target.mediaIcon = null;
        target.questionProgress = null;
        target.progresssOverlay = null;
        target.contentView = null;
    }
}
