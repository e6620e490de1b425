/*
 * Connects the four view fields of AskPublicQuestionTextFragment to the views in an inflated
 * layout. bind finds each view by id in the source, casts it to the field's type and assigns it.
 * unbind sets the same fields back to null, so the fragment holds no views afterwards.
 */
package com.peltevio.pointblank.fragment;

import android.support.design.widget.CoordinatorLayout;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.view.MentionEditText;

public class AskPublicQuestionTextFragment$$ViewBinder<T extends AskPublicQuestionTextFragment> implements ButterKnife.ViewBinder<T> {
	@Override
	public void bind(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// Each lookup is required, and the quoted field name is the text used when the id is
		// absent or the view has the wrong type. A layout lacking any of these ids therefore fails
		// at bind time.
		view = finder.findRequiredView(source, R.id.coordinatorLayout, "field 'coordinatorLayout'");
		target.coordinatorLayout = (CoordinatorLayout) finder.castView(view, R.id.coordinatorLayout, "field 'coordinatorLayout'");
		view = finder.findRequiredView(source, R.id.askQuestionTextFragment_editText, "field 'questionEditText'");
		target.questionEditText = (MentionEditText) finder.castView(view, R.id.askQuestionTextFragment_editText, "field 'questionEditText'");
		view = finder.findRequiredView(source, R.id.askQuestionTextFragment_emojiToggle, "field 'emojiToggleButton'");
		target.emojiToggleButton = (ToggleButton) finder.castView(view, R.id.askQuestionTextFragment_emojiToggle, "field 'emojiToggleButton'");
		view = finder.findRequiredView(source, R.id.askQuestion_charCount, "field 'charCountView'");
		target.charCountView = (TextView) finder.castView(view, R.id.askQuestion_charCount, "field 'charCountView'");
	}

	@Override
	public void unbind(T target) {
		target.coordinatorLayout = null;
		target.questionEditText = null;
		target.emojiToggleButton = null;
		target.charCountView = null;
	}
}
