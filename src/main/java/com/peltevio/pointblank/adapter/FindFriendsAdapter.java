/*
 * Puts a find-friends header row at position 0, ahead of the users that RecUsersAdapter supplies.
 * The item count, view type and bind position are each shifted by one for that row:
 * getContentItemCount adds it, getContentItemViewType reports it, and onBindContentViewHolder
 * subtracts one before delegating. The header holder sets up its Facebook and contacts buttons
 * from login, preference and experiment state. Its click handlers either invite all Facebook
 * friends in place or open a friends screen in FragmentContainerActivity. A second holder,
 * inflated from row_recommended_selector, is supplied through HeaderAdapter and keyed by
 * getHeaderId.
 */
package com.peltevio.pointblank.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.FragmentContainerActivity;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.util.Utilities;
import com.d.a.HeaderAdapter;

import java.util.TreeSet;

public class FindFriendsAdapter extends RecUsersAdapter implements HeaderAdapter<RecyclerView.ViewHolder>{

    /**
     * View-type ids that onCreateContentViewHolder checks before falling back to the parent's
     * types.
     */
    public static final int HEADER_VIEW = 6344;
    public static final int EMPTY_VIEW = 3377;

    /**
     * The header's click handlers build their launch intents from this context rather than from
     * the one passed to setupHeader.
     */
    Context mContext;

    public FindFriendsAdapter(Context context) {
        super(context, true);
        mContext = context;
        // mSelected is inherited from RecUsersAdapter; here it starts as an empty sorted set.
        mSelected = new TreeSet<>();
    }

    @Override
    public int getContentItemViewType(int position) {
        if (position == 0) {
            return HEADER_VIEW;
        }  else if (position == 1 && getItemCount() == 0) {
            return EMPTY_VIEW;
        }

        return super.getContentItemViewType(position);
    }

    @Override
    public int getContentItemCount(int count) {
        // One extra row for the header: 0 users gives 1 row, and 5 users give 6.
        return count == 0 ? 1 : count + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == HEADER_VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_find_friends_header, parent, false);
            holder = new FindFriendsHeaderViewHolder(v);
        } else if (viewType == EMPTY_VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_empty_spacer, parent, false);
            // The spacer needs no binding, so an anonymous subclass wraps the inflated view,
            // because RecyclerView.ViewHolder is abstract.
            holder = new RecyclerView.ViewHolder(v) {
                @Override
                public String toString() {
                    return super.toString();
                }
            };
        } else {
            holder = super.onCreateContentViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder except the header goes to the parent with position minus one, so adapter
        // position 3 maps to the parent's item 2.
        if (holder instanceof FindFriendsHeaderViewHolder) {
            ((FindFriendsHeaderViewHolder) holder).setupHeader(mContext);
        } else {
            // the header occupies the first position
            super.onBindContentViewHolder(holder, position -1);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
        View v =  LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_recommended_selector, viewGroup, false);
        return new RecommendedSelector(v);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public long getHeaderId(int position) {
        // Position 0 gets -1, and every later position shares id 1.
        return position < 1 ? -1 : 1;
    }


    /**
     * Inner rather than static so its click handlers can read the adapter's mContext;
     * ButterKnife.bind fills its fields through
     * FindFriendsAdapter$FindFriendsHeaderViewHolder$$ViewBinder.
     */
    public class FindFriendsHeaderViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.fb_btn)
        FrameLayout fbBtn;

        @Bind(R.id.fb_ty_tv)
        TextView fbThanksText;

        @Bind(R.id.facebook_tv)
        TextView facebookInviteText;

        @Bind(R.id.contacts_btn)
        FrameLayout contactsBtn;

        @Bind(R.id.fb_btn_tv)
        TextView fbText;

        @Bind(R.id.contacts_btn_tv)
        TextView contactsText;

        @Bind(R.id.contacts_container)
        LinearLayout contactsContainer;

        public FindFriendsHeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Labels only ever switch to the invite wording and the contacts container is only ever
         * made visible, so nothing here resets them on a later bind. context is cast to
         * AbstractPointBlankActivity for the Facebook calls, so it must be that activity.
         */
        void setupHeader(final Context context) {
            if (FacebookManager.getInstance().isAuthed()) {
                fbText.setText(context.getString(R.string.invite));
                facebookInviteText.setText(context.getString(R.string.invite_facebook_friends_to_Kiwi));
            }
            if (PrefManager.getInstance().getPrefString("PHONE_NUMBER", null) != null) {
                contactsText.setText(context.getString(R.string.invite));
            }

            if (ExperimentManager.getInstance().phoneFindFriendsEnabled()) {
                contactsContainer.setVisibility(View.VISIBLE);
            }

            fbBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Invite-all runs only when the experiment is on and the stored invite count
                    // is at or under the threshold. With a threshold of 50, a count of 50 invites
                    // in place, while 51 opens the Facebook friends screen.
                    if (ExperimentManager.getInstance().isFacebookInviteAllEnabled() && PrefManager.getInstance().getPrefLong("FACEBOOK_FRIENDS_INVITED_COUNT", 0) <= ExperimentManager.getInstance().getFacebookFriendInviteAllThreshold()) {
                        FacebookManager.getInstance().openSession((AbstractPointBlankActivity) context,true, new FacebookManager.LoginCallback() {
                            @Override
                            public void onLogin() {
                                AnalyticsManager.sendEvent(AnalyticsManager.Category.SOCIAL, "Inviting all friends from invite button recommended friends");
                                FacebookManager.getInstance().sendRequestToAll((AbstractPointBlankActivity)context);
                                // Once requests are sent, the thanks text replaces the button.
                                fbBtn.setVisibility(View.GONE);
                                fbThanksText.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoginFailed(Exception e) {
                                Utilities.showToastAtTop(context, context.getString(R.string.facebook_failed_to_open_please_try_again), Toast.LENGTH_SHORT);
                            }

                            @Override
                            public void onLoginCanceled() {

                            }
                        });

                    } else {
                        Intent intent = FragmentContainerActivity.getLaunchIntent(mContext, FragmentContainerActivity.FragmentType.FACEBOOK_FRIENDS);
                        context.startActivity(intent);
                    }
                }
            });


            // Opens the phone friends screen whether or not a phone number is stored.
            contactsBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = FragmentContainerActivity.getLaunchIntent(mContext, FragmentContainerActivity.FragmentType.PHONE_FRIENDS);
                    context.startActivity(intent);
                }
            });
        }
    }

    public class RecommendedSelector extends RecyclerView.ViewHolder {
        public RecommendedSelector(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
