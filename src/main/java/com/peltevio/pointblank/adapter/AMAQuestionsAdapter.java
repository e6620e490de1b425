/*
 * Backs a RecyclerView of AMA questions through a paging list base class, set up with
 * QuestionsWrapper and reverse direction. Each row is inflated with its share and answer-count
 * views hidden, then bound from the question's upload state in the app's data store, its first
 * non-anonymous asker, linked text, age and upvote count. Click handlers for the overflow menu,
 * upvote toggle, upvote list and row are set again on every bind because they capture that row's
 * question. Menu choices delete, report or block, and the delete and block paths remove the row
 * locally and notify the optional delete listener.
 */
package com.peltevio.pointblank.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.PointBlankApplication;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.activity.UserListActivity;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.KiwiAPIManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.model.interfaces.IQuestion;
import com.peltevio.pointblank.model.question.Question;
import com.peltevio.pointblank.model.question.QuestionsWrapper;
import com.peltevio.pointblank.model.user.ProfileV2;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.AnalyticsUtilities;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.FeedActionsUtil;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.ProfilePhotoView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.List;

public class AMAQuestionsAdapter extends DefaultPgListAdapter<Question> {

    /**
     * Every content row reports this single type, so onCreateContentViewHolder never branches on
     * viewType.
     */
    public static final int VIEW_TYPE_PUBLIC_QUESTION = 5239;

    AbstractPointBlankActivity mContext;
    /**
     * Sent as the user id with every add and remove vote request.
     */
    String mUserId;
    /**
     * Used only as an argument to the upvote and downvote analytics events.
     */
    IProfile mProfile;

    /**
     * Optional; it is null-checked before each deleteItem call made after a delete or block
     * removes a row.
     */
    ProfileAdapter.DeleteListener mListener;

    public void setDeleteListener(ProfileAdapter.DeleteListener listener) {
        mListener = listener;
    }

    private QuestionClickCallback questionClickCallback;

    /**
     * The click callback is stored without a null check and invoked on taps of the current user's
     * own questions, so callers must pass a non-null one.
     */
    public AMAQuestionsAdapter(AbstractPointBlankActivity context, String userId, IProfile profile, QuestionClickCallback questionClickCallback) {
        super(context, QuestionsWrapper.class);
        mContext = context;
        mUserId = userId;
        mProfile = profile;
        this.questionClickCallback = questionClickCallback;

        setDirection(PgListAdapter.Direction.REVERSE);
    }

    @Override
    public int getContentItemViewType(int position) {
        return VIEW_TYPE_PUBLIC_QUESTION;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_ama_question, parent, false);
        VHAMAQuestion viewHolder = new VHAMAQuestion(v);

        // Hidden once per holder rather than per bind, since no bind path shows these three views
        // again.
        viewHolder.shareButton.setVisibility(View.GONE);
        viewHolder.shareCountText.setVisibility(View.GONE);
        viewHolder.answersCountText.setVisibility(View.GONE);

        return viewHolder;
    }

    @Override
    public void onBindContentViewHolder(final RecyclerView.ViewHolder vh, int position) {
        final VHAMAQuestion viewHolder = (VHAMAQuestion) vh;
        final Question question = getItemAtPosition(position);

        // Acts only when the current user asked the question; for anyone else's question a tap
        // does nothing here.
        View.OnClickListener answerQuestionOCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(question.getAskerID() != null && Utilities.isMe(question.getAskerID())) {
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.AMA, "Question Clicked");
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "QUESTION_CLICKED", AnalyticsUtilities.createQuestionDataMap(question));
                    AnalyticsMap.sendQuestionTapped(question);

                    questionClickCallback.onQuestionClicked(question);
                }
            }
        };

        // A null item hides the content view; the row's other views keep whatever a previous bind
        // set.
        if(question == null) {
            // Hide fields if we don't have a question
            viewHolder.contentView.setVisibility(View.GONE);
        } else {
            // The state is read from the shared data store by question id, not from the Question
            // itself. Each branch sets progress, uploading text, error text and enabled state, so
            // a recycled row never keeps a previous question's state; for example UPLOADING
            // disables the row and shows progress, while ERROR re-enables it and shows only
            // errorText.
            Question.State state = PointBlankApplication.getInstance().getDataStore().getQuestionState(question.getQuestionID());
            switch(state) {
                case UPLOADING:
                    viewHolder.questionProgress.setVisibility(View.VISIBLE);
                    viewHolder.uploadingText.setVisibility(View.VISIBLE);
                    viewHolder.contentView.setEnabled(false);
                    viewHolder.errorText.setVisibility(View.GONE);
                    break;
                case ERROR:
                    viewHolder.questionProgress.setVisibility(View.GONE);
                    viewHolder.uploadingText.setVisibility(View.GONE);
                    viewHolder.contentView.setEnabled(true);
                    viewHolder.errorText.setVisibility(View.VISIBLE);
                    break;
                // Answered rows are bound below like any other row.
                case ANSWERED:
                    viewHolder.errorText.setVisibility(View.GONE);
                    viewHolder.contentView.setEnabled(true);
                    viewHolder.questionProgress.setVisibility(View.GONE);
                    viewHolder.uploadingText.setVisibility(View.GONE);
                    break;
                default:
                    viewHolder.contentView.setEnabled(true);
                    viewHolder.errorText.setVisibility(View.GONE);
                    viewHolder.questionProgress.setVisibility(View.GONE);
                    viewHolder.uploadingText.setVisibility(View.GONE);
            }

            // Shown again here because a holder that last displayed a null item had it hidden.
            viewHolder.contentView.setVisibility(View.VISIBLE);

            // Only the first asker's name is checked here, but getNonAnonymousUser scans the whole
            // list, so the name shown can belong to a later asker. With asker ids "0" and "42",
            // the second asker is displayed.
            if(question.getAskers() != null && question.getAskers().getData() != null && question.getAskers().getData().size() > 0
                    && question.getAskers().getData().get(0) != null && question.getAskers().getData().get(0).getFullnameWithoutEmoji() != null && !question.getAskers().getData().get(0).getFullnameWithoutEmoji().isEmpty()) {

                // Null means every asker has user id "0"; the row then shows the anonymous label
                // with no photo, and the name listener is cleared so a recycled row cannot open an
                // earlier profile.
                final ProfileV2 profile = getNonAnonymousUser(question.getAskers().getData());
                if(profile != null) {
                    viewHolder.askerName.setText(profile.getFullnameWithoutEmoji());
                    viewHolder.askerName.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ProfileActivity.launchProfileActivity(mContext, profile.getUsername());
                        }
                    });
                    viewHolder.askerProfilePhoto.setProfile(profile);
                } else {
                    viewHolder.askerProfilePhoto.setProfile(null);
                    viewHolder.askerName.setText(R.string.anonymous_user);
                    viewHolder.askerName.setOnClickListener(null);
                }
            } else {
                viewHolder.askerProfilePhoto.setProfile(null);
                viewHolder.askerName.setText("");
                viewHolder.askerName.setOnClickListener(null);
            }

            // answerQuestionOCL is passed into the text setup, so taps there go through the same
            // own-question check as the row.
            Utilities.setupHashTagsAndMentions(mContext, viewHolder.question, question.getQuestion(), question.getQuestionLinks(), answerQuestionOCL);
            viewHolder.timestamp.setText(Utilities.getTimeAgoDate(mContext, question.getCreatedAt()));

            FeedActionsUtil.setLikesCount(viewHolder.likesCountText, question.getUpvotes());

            // Only the asker sees the answer container; getAskerID is null-checked before each
            // isMe call in this method.
            boolean isMe = question.getAskerID() != null && Utilities.isMe(question.getAskerID());
            viewHolder.answerButton.setVisibility(isMe ? View.VISIBLE : View.GONE);

            viewHolder.moreOptionsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reflection finds the PopupMenu's private mPopup field and calls
                    // setForceShowIcon(true) on it so menu items show icons. If no field matches,
                    // the loop ends with nothing changed; if the lookup or call throws, the trace
                    // is printed and the menu opens without icons.
                    PopupMenu popup = new PopupMenu(mContext, view);
                    try {
                        Field[] fields = popup.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popup);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                        .getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod(
                                        "setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    MenuInflater inflater = popup.getMenuInflater();
                    // The listener hands each choice to onMenuItemSelected along with this row's
                    // captured question.
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            return onMenuItemSelected(question, menuItem);
                        }
                    });

                    Menu menu = popup.getMenu();
                    // The asker gets the own-question menu and everyone else the general one; the
                    // items each offers come from those menu resources.
                    if(question.getAskerID() != null && Utilities.isMe(question.getAskerID())) {
                        inflater.inflate(R.menu.overflow_my_ama_question, menu);
                    } else {
                        inflater.inflate(R.menu.overflow_ama_question, menu);
                    }

                    popup.show();
                }
            });

            // Only the asker's rows react to taps; others get a null listener so a recycled holder
            // drops an earlier row's handler.
            if(question.getAskerID() != null && Utilities.isMe(question.getAskerID())) {
                viewHolder.contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // errorText visibility was set by the state switch, so this extra event
                        // fires only for rows in the ERROR state.
                        if (viewHolder.errorText.getVisibility() == View.VISIBLE) {
                            AnalyticsManager.sendEvent(AnalyticsManager.Category.EVENT, "AMA Question clicked from error state");
                        }
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "QUESTION_CLICKED", AnalyticsUtilities.createQuestionDataMap(question));
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.AMA, "Question Clicked");
                        AnalyticsMap.sendQuestionTapped(question);

                        questionClickCallback.onQuestionClicked(question);
                    }
                });
            } else {
                viewHolder.contentView.setOnClickListener(null);
            }

            // The selected state follows the model's upvoted flag on each bind.
            viewHolder.likesButton.setSelected(question.isUpvoted());
            viewHolder.likesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The vote is applied locally at once: the model flag and selected state flip,
                    // the request is sent, and the new count is derived from the displayed text,
                    // not the model. In an English locale "1,234" parses to 1234 and becomes 1235;
                    // text that doesn't parse is logged and left as it is, though the flag and
                    // selection have already changed.
                    String upvotes = viewHolder.likesCountText.getText().toString();
                    if(!question.isUpvoted()) {
                        AnalyticsMap.sendQuestionUpvoted(question, mProfile);

                        question.setUpvoted(true);

                        ReactiveAPIService.getInstance()
                                .addQuestionVote(mUserId, question.getQuestionID())
                                .subscribe(new DefaultSubscriber());
                        viewHolder.likesButton.setSelected(true);
                        try {
                            int count = NumberFormat.getInstance().parse(upvotes).intValue();
                            FeedActionsUtil.setLikesCount(viewHolder.likesCountText, String.valueOf(++count));
                        } catch(Exception e) {
                            ErrorReporter.logException(e);
                        }
                    } else {
                        // Mirrors the upvote path: the flag is cleared, the remove request is sent
                        // and the displayed count is parsed and decremented.
                        AnalyticsMap.sendQuestionDownvoted(question, mProfile);
                        question.setUpvoted(false);
                        ReactiveAPIService.getInstance()
                                .removeQuesetionVote(mUserId, question.getQuestionID())
                                .subscribe(new DefaultSubscriber());
                        viewHolder.likesButton.setSelected(false);
                        try {
                            int count = NumberFormat.getInstance().parse(upvotes).intValue();
                            FeedActionsUtil.setLikesCount(viewHolder.likesCountText, String.valueOf(--count));
                        } catch(Exception e) {
                            ErrorReporter.logException(e);
                        }
                    }
                }
            });

            viewHolder.likesCountText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsManager.sendEvent(AnalyticsManager.Category.AMA, "Upvotes list opened");
                    // The literal 1 is passed along with the asker and question ids to build the
                    // upvote list intent.
                    mContext.startActivity(UserListActivity.getLaunchIntent(mContext, 1, question.getAskerID(), question.getQuestionID()));
                }
            });
        }
    }

    /**
     * Returns true for the three handled ids so the popup treats the click as consumed, and false
     * otherwise. Delete acts without confirmation: it sets REFRESH_QUESTIONS_ON_RESUME, removes
     * the row, notifies the listener and only then sends the delete request. Report question asks
     * first and then calls block on KiwiAPIManager, leaving the row in place. Report asks whether
     * to block the asker and on yes sends the block request and removes the row; without an asker
     * id no dialog opens, yet true is still returned.
     */
    private boolean onMenuItemSelected(final Question question, MenuItem item) {
        switch(item.getItemId()) {
            case R.id.menu_delete:
                PrefManager.getInstance().setPref("REFRESH_QUESTIONS_ON_RESUME", true);
                removeItem(question);
                if(mListener != null) {
                    mListener.deleteItem();
                }
                ReactiveAPIService.getInstance().deleteAmaQuestion(question).subscribe(new DefaultSubscriber());
                return true;
            case R.id.menu_report_question:
                new android.support.v7.app.AlertDialog.Builder(mContext)
                        .setMessage(R.string.are_you_sure_you_want_to_report_this_question)
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                KiwiAPIManager.getInstance().block(question);
                            }
                        })
                        .setNegativeButton(R.string.no, null).show();
                return true;
            case R.id.menu_report:
                if(question != null && question.getAskerID() != null) {
                    new AlertDialog.Builder(mContext)
                        .setMessage(mContext.getString(R.string.would_you_like_to_block_the_user_that_asked_this_question))
                        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ReactiveAPIService.getInstance()
                                        .blockQuestion(question.getAskerID(), question.getQuestionID())
                                        .subscribe(new DefaultSubscriber());
                                removeItem(question);
                                if(mListener != null) {
                                    mListener.deleteItem();
                                }
                            }
                        })
                        .setNegativeButton(R.string.no, null)
                        .show();
                }
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the first asker whose user id is not "0", or null when none is found; an empty list
     * also yields null. A null entry or null user id would throw, so the list must hold complete
     * profiles.
     */
    public ProfileV2 getNonAnonymousUser(List<ProfileV2> askers) {
        for(ProfileV2 asker : askers) {
            if(!asker.getUserID().equals("0")) {
                return asker;
            }
        }

        return null;
    }

    /**
     * Holds one row's views, filled by ButterKnife in the constructor; the adapter reads and
     * changes these fields directly on each bind.
     */
    public static class VHAMAQuestion extends RecyclerView.ViewHolder {
        @Bind(R.id.profileImage) public ProfilePhotoView askerProfilePhoto;
        @Bind(R.id.userText) public TextView askerName;
        @Bind(R.id.content_view) public View contentView;
        @Bind(R.id.ama_question_TextView) public TextView question;
        @Bind(R.id.timeText) public TextView timestamp;

        @Bind(R.id.questionProgress) public ProgressBar questionProgress;

        @Bind(R.id.feed_likes_count) public TextView likesCountText;
        @Bind(R.id.feed_shares_count) public TextView shareCountText;
        @Bind(R.id.feed_answers_count) public TextView answersCountText;
        @Bind(R.id.errorText) public TextView errorText;

        @Bind(R.id.feed_like_container) public View likesButton;
        @Bind(R.id.feed_answer_container) public View answerButton;
        @Bind(R.id.feed_share_container) public View shareButton;

        @Bind(R.id.overflow_btn) public View moreOptionsButton;

        @Bind(R.id.uploadingText)
        TextView uploadingText;

        public VHAMAQuestion(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Invoked only for questions the current user asked, from either the row or its question text.
     */
    public interface QuestionClickCallback {
        void onQuestionClicked(IQuestion question);
    }
}
