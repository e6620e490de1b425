/*
 * Shows a carousel of recommended topics on top of RecommendCarouselView. Each row is inflated
 * from row_discover_topic and filled with the topic at currentPos. Topics that TopicManager
 * reports as followed are removed from the list in place in three cases: before updateData passes
 * the list to the base class, at each row creation, and after each follow. Turning a row's toggle
 * on replaces that row through replaceView and sends a follow request; if the request fails, the
 * toggle is turned back off. Hide stores a timestamp preference, and more posts a tab-switch
 * event.
 */
package com.peltevio.pointblank.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import timber.log.Timber;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.event.SwitchTabEvent;
import com.peltevio.pointblank.event.action.ActionTopicClicked;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.manager.TopicManager;
import com.peltevio.pointblank.model.Topic;
import com.peltevio.pointblank.model.paging.PgList;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class RecTopicCarouselView extends RecommendCarouselView<View, Topic> {

    /**
     * A new inflater is obtained on every createRow call.
     */
    private LayoutInflater inflater;
    private final TopicManager topicManager;

    public RecTopicCarouselView(Context context) {
        super(context);
        // The manager is looked up once, from the application component.
        topicManager = PointBlankApplication.getInstance().getAppComponent().getTopicManager();
    }

    @Override
    @NonNull
    protected String getHeaderString() {
        return getContext().getString(R.string.recommended_topics);
    }

    @Override
    protected void onHideClicked() {
        // The key is the same one RecUsersCarouselView writes, so hiding either carousel records
        // the time under it.
        PrefManager.getInstance().setPref("REC_USERS_LAST_HIDDEN", System.currentTimeMillis());
        hideCarousel();
    }

    @Override
    protected void onMoreClicked() {
        EventBus.getDefault().post(new SwitchTabEvent(12));
    }

    @Override
    protected View createRow() {
        inflater = LayoutInflater.from(getContext());
        View viewRoot = inflater.inflate(R.layout.row_discover_topic, contentContainer, false);

        // Filtering can shrink the list, so currentPos is read only after filtering and must still
        // be in range of the shorter list.
        refreshDataState(data);

        TopicRow row = new TopicRow(viewRoot);
        row.setupView(data.getData().get(currentPos), getContext());
        // The follow callback filters the carousel's current list again and then asks the base
        // class to swap this row out.
        row.topicListener = new TopicListener() {
            @Override
            public void onFollowClick(View topic) {
                if(RecTopicCarouselView.this.data != null) {
                    refreshDataState(RecTopicCarouselView.this.data);
                    replaceView(topic);
                }
            }
        };
        return viewRoot;
    }

    // Drops topics the user already follows from the list
    private void refreshDataState(PgList<Topic> data) {
        long time = System.currentTimeMillis();
        // After a removal, i steps back so the element that moved into slot i gets checked.
        // Example: with [A followed, B followed, C], A is removed at i=0 and i becomes -1. The
        // loop brings it back to 0, B is removed the same way, and C is checked at 0 and kept.
        for(int i=0; i<data.getData().size(); i++) {
            if (topicManager.isFollowingTopic(data.getData().get(i).getID())) {
                data.getData().remove(i);
                i--;
            }
        }
        // The elapsed time of the filter pass is logged in milliseconds.
        Timber.d("Update data time : %d", System.currentTimeMillis() - time);
    }

    @Override
    public void updateData(PgList<Topic> pgList) {
        // Filtering first means the base class only ever receives topics the user does not follow.
        refreshDataState(pgList);
        super.updateData(pgList);
    }

    private interface TopicListener {
        void onFollowClick(View view);
    }

    static class TopicRow {

        /**
         * These fields are filled by the generated TopicRow binder when ButterKnife.bind runs in
         * the constructor.
         */
        @Bind(R.id.topic_tv)
        TextView topicTV;

        @Bind(R.id.followers_tv)
        TextView followersTV;

        @Bind(R.id.follow_toggle)
        ToggleButton followToggle;

        private View itemView;
        TopicListener topicListener;

        TopicRow(View root) {
            this.itemView = root;
            ButterKnife.bind(this, root);
        }

        public void setupView(final Topic topic, final Context context) {
            followersTV.setText(context.getString(R.string.NUMBER_followers, topic.getFollowingCount()));
            topicTV.setText(topic.getName());
            // The checked state is set before the change listener is attached, so filling the row
            // does not start a follow.
            followToggle.setChecked(topic.getIsFollowing());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ActionTopicClicked(topic, null));
                }
            });
            followToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The topic's flag follows every change of the toggle, including the reset
                    // done in onError.
                    topic.setIsFollowing(isChecked);
                    // isPressed lets only touches from the user through, not setChecked calls.
                    // Only turning the toggle on sends a request; turning it off just clears the
                    // flag.
                    if(buttonView.isPressed() && isChecked) {
                        if (topicListener != null) {
                            // The row is replaced before the request is made, not after it
                            // succeeds.
                            topicListener.onFollowClick(itemView);
                        }
                        ReactiveAPIService.getInstance().followTopic(topic)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Subscriber<EmptyClass>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        Timber.e(e);
                                        // setChecked(false) calls onCheckedChanged again, which
                                        // clears the flag once more and sends nothing, because
                                        // isChecked is false.
                                        topic.setIsFollowing(false);
                                        followToggle.setChecked(false);
                                    }

                                    @Override
                                    public void onNext(EmptyClass emptyClass) {

                                    }
                                });
                    }

                }
            });
        }
    }
}
