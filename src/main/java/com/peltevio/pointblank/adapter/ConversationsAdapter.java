package com.peltevio.pointblank.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import timber.log.Timber;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.messaging.AbsNetworkMsg;
import com.peltevio.pointblank.model.messaging.ChatThread;
import com.peltevio.pointblank.model.messaging.ChatThreadsWrapper;
import com.peltevio.pointblank.model.messaging.UniversalMessage;
import com.peltevio.pointblank.model.user.Profile;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.DefaultSubscriber;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.ProfilePhotoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ConversationsAdapter extends DefaultPgListAdapter<ChatThread> {

    private static final int VIEW_CONVERSATION = 2304;
    private static final int VIEW_NEW_MESSAGE = 6348;
    public static final int VIEW_TYPE_CONVERSATION_HEADER = 1992;

    public static final int REQUEST_CODE_CONVERSATION = 7077;
    private Activity mContext;

    private Set<String> locallyHiddenBadges;

    private ConversationListener mListener;

    public void setConversationsListener(ConversationListener l) {
        this.mListener = l;
    }

    public static class VHConversation extends RecyclerView.ViewHolder {
        @Bind(R.id.container) View container;
        @Bind(R.id.profile_photo) ProfilePhotoView profilePhotoView;
        @Bind(R.id.other_name_tv) TextView otherName;
        @Bind(R.id.snippet_tv) TextView snippet;
        @Bind(R.id.date_tv) TextView date;
        @Bind(R.id.badge_tv) TextView badge;

        View rootView;

        public VHConversation(View view) {
            super(view);
            ButterKnife.bind(this, view);
            rootView = view;
        }
    }

    public static class VHConversationHeader extends RecyclerView.ViewHolder {
        @Bind(R.id.start_conversation_container) LinearLayout startConversation;
        private View  conversationHeaderView;

        public VHConversationHeader(View view) {
            super(view);
            ButterKnife.bind(this, view);
            conversationHeaderView = view;
        }
    }


    public ConversationsAdapter(Activity context) {
        super(context, ChatThreadsWrapper.class);
        mContext = context;
        locallyHiddenBadges = PrefManager.getInstance().getPrefStringSet("LOCALLY_HIDDEN_CHAT_BADGES");
        if(locallyHiddenBadges == null) locallyHiddenBadges = new HashSet<>();
        setDirection(Direction.REVERSE);
    }

    @Override
    public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View v;

        switch (viewType) {
            case VIEW_TYPE_CONVERSATION_HEADER:
                v = getInflater().inflate(R.layout.row_message_header, parent, false);
                holder = new VHConversationHeader(v);
                break;
            default:
                v = getInflater().inflate(R.layout.row_conversation, parent, false);
                holder = new VHConversation(v);
        }

        return holder;
    }

    @Override
    public int getContentItemViewType(int position) {
        return position == 0 ? VIEW_TYPE_CONVERSATION_HEADER : super.getContentItemViewType(position);
    }

    @Override
    public int getContentItemCount(int count) {
        return super.getContentItemCount(count + 1); //With conversation header item.
    }

    @Override
    public void onBindContentViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if(viewHolder instanceof VHConversationHeader) {
            ((VHConversationHeader) viewHolder).startConversation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.searchProfile();
                }
            });
        }
        else if (viewHolder instanceof VHConversation){
            final ChatThread thread = getItemAtPosition(position - 1);
            final VHConversation vh = (VHConversation)viewHolder;

            List<Profile> profiles = thread.getParticipants();
            List<Profile> others = new ArrayList<>();
            for(Profile profile : profiles){
                if(!Utilities.isMe(profile)){
                    others.add(profile);
                    break;
                }
            }

            if(others.isEmpty()) {
                vh.container.setVisibility(View.GONE);
                Timber.e(new Throwable(" Profile count cannot be zero"));
                return;
            }else
                vh.container.setVisibility(View.VISIBLE);


            final Profile other = others.get(0);
            vh.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hide the badge locally for this conversation
                    locallyHiddenBadges.add(other.getUserId());
                    vh.badge.setVisibility(View.GONE);
                    mListener.sendIntent(other);
                }
            });

            vh.rootView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    new AlertDialog.Builder(mContext)
                            .setMessage(mContext.getString(R.string.delete_confirmation))
                            .setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    ReactiveAPIService.getInstance().deleteConversation(other.getUserId()).subscribe(new DefaultSubscriber<String>(){
                                    });
                                    removeItemAtPosition(position - 1);
                                }
                            })
                            .setNegativeButton(R.string.cancel, null).show();

                    return true;
                }
            });
            vh.profilePhotoView.setProfile(other);
            vh.otherName.setText(other.getDisplayName());

            if (!thread.getMessages().getSummary().getUnreadCount().isEmpty() && !locallyHiddenBadges.contains(other.getUserId())) {
                vh.badge.setText(thread.getMessages().getSummary().getUnreadCount());
                vh.badge.setVisibility(View.VISIBLE);
            } else {
                vh.badge.setVisibility(View.GONE);
            }

            if (!thread.getMessages().getData().isEmpty()) {
                int i = thread.getMessages().getData().size() - 1;
                AbsNetworkMsg msg = thread.getMessages().getData().get(i);
                if (msg != null) {

                    if (msg instanceof UniversalMessage)
                        vh.snippet.setText(msg.getSnippetSpannable());
                    vh.date.setText(Utilities.getTimeAgoDate(mContext, msg.getCreated_at()));
                }
            }
        }
    }

    public void clearHiddenBadges(){
        locallyHiddenBadges.clear();
    }

    public Set<String> getLocallyHiddenBadges(){
        return locallyHiddenBadges;
    }

    public interface ConversationListener{
        void searchProfile();
        void sendIntent(Profile profile);
    }
}
