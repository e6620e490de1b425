/*
 * Shows question search results as VHQuestionFeed rows, reusing the question feed row layout.
 * Hiding elements is left to the HideableEltAdapter parent, and each row is bound with a delete
 * callback that does nothing.
 */
package com.peltevio.pointblank.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.v2.model.SearchQuestionWrapper;
import com.peltevio.pointblank.view.viewholder.VHQuestionFeed;

public class QuestionSearchAdapter extends HideableEltAdapter<QuestionFeedElt> {

	private LayoutInflater layoutInflater;
	private Context context;

	public QuestionSearchAdapter(Context context) {
		super(context, SearchQuestionWrapper.class);
		this.context = context;
		// Kept so each new row is inflated without looking up the inflater again.
		this.layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public void onBindContentViewHolder(final RecyclerView.ViewHolder holder, int position) {
		// The holder is cast without a type check, so every holder passed here must come from
		// onCreateContentViewHolder below.
		final QuestionFeedElt elt = this.getItemAtPosition(position);

		((VHQuestionFeed)holder).bind(context, elt, new VHQuestionFeed.DeleteCallback() {
			@Override
			public void onDeleted(IQuestion question) {
			}
		});
	}

	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
		View rootView = layoutInflater.inflate(R.layout.view_question_feed, parent, false);
		return new VHQuestionFeed(rootView);
	}
}
