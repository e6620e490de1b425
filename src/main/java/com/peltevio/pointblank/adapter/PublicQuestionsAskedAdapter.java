/*
 * Lists question feed elements in VHQuestionFeed rows, with the list direction set to REVERSE when
 * the adapter is built. Each bind reports the question as seen and wires a delete callback. That
 * callback removes the element from the adapter and then tells the optional
 * QuestionDeletedListener, which gets no arguments and so must read any state it needs itself.
 */
package com.peltevio.pointblank.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.model.feed.FeedWrapper;
import com.peltevio.pointblank.model.feed.QuestionFeedElt;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.view.viewholder.VHQuestionFeed;

public class PublicQuestionsAskedAdapter extends DefaultPgListAdapter<QuestionFeedElt> {

    public static final int VIEW_TYPE_QUESTION = 2412;
    Context mContext;
    private QuestionDeletedListener listener;
    private FeedType mType;

    public void setQuestionDeletedListener(QuestionDeletedListener listener) {
        this.listener = listener;
    }

    public PublicQuestionsAskedAdapter(Activity context, FeedType type) {
        super(context, FeedWrapper.class);
        this.mContext = context;
        this.mType = type;
        this.setDirection(PgListAdapter.Direction.REVERSE);
    }

    @Override
    public int getContentItemViewType(int position) {
        return VIEW_TYPE_QUESTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View v = getInflater().inflate(R.layout.view_question_feed, parent, false);

        return new VHQuestionFeed(v);
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // Holders of any other type are left as they are.
        if (holder instanceof VHQuestionFeed) {
            final VHQuestionFeed questionVH = (VHQuestionFeed) holder;
            final QuestionFeedElt elt = getItemAtPosition(pos);
            // This is sent on every bind, so a row that scrolls out of view and back reports the
            // same question again.
            AnalyticsMap.sendQuestionSeen(elt.getQuestion());
            questionVH.bind(mContext, elt, new VHQuestionFeed.DeleteCallback() {
                @Override
                public void onDeleted(IQuestion question) {
                    // Removal goes by the element captured at bind time, not by its position, and
                    // the listener is told only after the adapter has removed it.
                    PublicQuestionsAskedAdapter.this.removeItem(elt);
                    if (listener != null) {
                        listener.onQuestionDeleted();
                    }
                }
            });
        }
    }

    public interface QuestionDeletedListener {
        void onQuestionDeleted();
    }
}
