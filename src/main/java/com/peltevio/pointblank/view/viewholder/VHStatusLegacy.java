/*
 * Binds one status post into a feed row: the answer text, time and distance, author, shared or
 * replied header and the photo, video or GIF, plus the taps on each. The constructors bind the
 * views and build the reusable click listeners once. Each setupView call then stores the feed type
 * and carousel ID, passes the post to the parent's setupView and resets and fills the row's views,
 * since recycled rows keep earlier state. In carousel feeds the like, unlike, share, unshare and
 * delete hooks report with a "CAROUSEL" source and the stored carousel ID instead of deferring to
 * the parent.
 */
package com.peltevio.pointblank.view.viewholder;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AnswersListActivity;
import com.peltevio.pointblank.activity.GallerySingleActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.enums.FeedType;
import com.peltevio.pointblank.event.action.ActionPostContextClicked;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.ExperimentManager;
import com.peltevio.pointblank.model.feed.PostFeedElt;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.interfaces.IProfile;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.InlineVideoView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;

public class VHStatusLegacy extends VHPostActionsLegacy {

    @Bind(R.id.answer_TextView) public TextView answer;
    @Bind(R.id.timestamp_TextView) public TextView timeStamp;

    @Bind(R.id.answerer_textView) public TextView answererTV;
    @Bind(R.id.answerer_profPic_imageView) public ProfilePhotoView answererProfPic;

    @Bind(R.id.photo_imageView) public SimpleDraweeView photoImageView;
    @Bind(R.id.inlineVideoView) public InlineVideoView videoView;
    @Bind(R.id.sensitive_overlay) public FrameLayout sensitiveOverlay;
    @Bind(R.id.photoMask) public View photoMask;
    @Bind(R.id.answerer_container) public View answererContainer;
    @Bind(R.id.media_container) public View mediaContainer;

    /**
     * These five views exist only in some layouts, so they may stay null after binding, and each
     * use below checks for null first.
     */
    @Nullable
    @Bind(R.id.replied_container) public FrameLayout repliedContainer;
    @Nullable @Bind(R.id.shared_container) public RelativeLayout sharedContainer;
    @Nullable @Bind(R.id.reply_tv) public TextView repliedText;
    @Nullable @Bind(R.id.shared_tv) public TextView sharedText;
    @Nullable @Bind(R.id.video_indicator) public View videoIndicator;

    /**
     * The row's root view, kept so setupViewHolder can bind from it and setupView can set the
     * whole-row tap listener.
     */
    private View itemView;

    /**
     * Built once in setupViewHolder and reattached on each setupView; they read the inherited post
     * and context fields when tapped, so they act on whichever post is bound at that moment.
     */
    private View.OnClickListener mProfileOCL;
    private View.OnClickListener mAnswerOCL;
    private View.OnClickListener mPostContextOCL;
    /**
     * ID, username or the literal "me" naming a profile that must not open from this row; null
     * makes every author clickable.
     */
    private String mUnclickableID;
    private String mCellLink;

    /**
     * mCarouselId and mType are stored by setupView so the action hooks below can tell carousel
     * rows apart after binding.
     */
    private String mCarouselId;

    private FeedType mType;

    @Override
    protected void onLike(IPost post) {
        // A null type, as set by the shorter setupView overloads, falls through to the parent; the
        // other four hooks follow the same pattern.
        if (mType != null && mType.equals(FeedType.CAROUSEL)) {
            ReactiveAPIService.getInstance().likePost(post, "CAROUSEL", mCarouselId);
        } else {
            super.onLike(post);
        }
    }

    @Override
    protected void onShare(IPost post) {
        if (mType != null && mType.equals(FeedType.CAROUSEL)) {
            AnalyticsMap.sendShareTapped(post, "CAROUSEL", mCarouselId);
        } else {
            super.onShare(post);
        }
    }

    @Override
    protected void onUnshare(IPost post) {
        if (mType != null && mType.equals(FeedType.CAROUSEL)) {
            AnalyticsMap.sendUndoShareTapped(post, "CAROUSEL", mCarouselId);
        } else {
            super.onUnshare(post);
        }
    }

    @Override
    protected void onUnLike(IPost post) {
        if (mType != null && mType.equals(FeedType.CAROUSEL)) {
            ReactiveAPIService.getInstance().unlikePost(post, "CAROUSEL", mCarouselId);
        } else {
            super.onUnLike(post);
        }
    }

    @Override
    protected void onDelete(IPost post) {
        if (mType != null && mType.equals(FeedType.CAROUSEL)) {
            AnalyticsMap.sendPostDeleted(post, "CAROUSEL", mCarouselId);
        } else {
            super.onDelete(post);
        }
    }

    public VHStatusLegacy(View itemView) {
        super(itemView);

        // Assigned before setupViewHolder because binding and listener setup read it.
        this.itemView = itemView;

        setupViewHolder();
    }

    public VHStatusLegacy(View itemView, String unclickableID) {
        super(itemView);

        this.itemView = itemView;
        mUnclickableID = unclickableID;

        setupViewHolder();
    }

    private void setupViewHolder() {
        ButterKnife.bind(this, itemView);

        sensitiveOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A photo opens full screen from behind the overlay. A video or GIF only hides the
                // overlay, which reveals the media behind it. Other media types do nothing.
                switch (post.getPostMedia().getType()) {
                    case PHOTO:
                        Utilities.showFullScreenPhoto(context, post.getPostMedia().getHighResThumbnail());
                        break;
                    case GIF:
                    case VIDEO:
                        sensitiveOverlay.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // Tapping the photo opens the high-res thumbnail, for GIF posts too, since the GIF and
        // photo cases share this view.
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.showFullScreenPhoto(context, post.getPostMedia().getHighResThumbnail());
            }
        });

        mProfileOCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing author shows a toast and is reported instead of launching the profile
                // screen.
                if (post.getAnswerer() == null) {
                    Utilities.showToastAtTop(context, context.getString(R.string.username_doesnt_exist), Toast.LENGTH_SHORT);
                    ErrorReporter.report(new Throwable("goToProfile on null user"));
                } else {
                    ProfileActivity.launchProfileActivity(context, post.getAnswerer().getUserID());
                }
            }
        };

        mAnswerOCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsMap.sendPostTapped(post, "DEFAULT", null);
                // The last argument is true only when the reply count equals the string "0"; a
                // count of "3" passes false.
                context.startActivity(AnswersListActivity.getLaunchIntent(context, post, post.getReplyCount().equals("0")));
            }
        };

        mPostContextOCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCellLink is read at tap time, so the event carries the link from the latest
                // PostFeedElt binding.
                EventBus.getDefault().post(new ActionPostContextClicked(mCellLink));
            }
        };
    }

    private boolean shouldBeClickable(IProfile potential) {
        // && binds tighter than ||, so this reads: no unclickable ID, or else potential is
        // non-null, neither its user ID nor its username equals mUnclickableID, and it is not the
        // current user while the ID is "me". Short-circuiting keeps the null check ahead of each
        // getUserID call. With "u42", a profile whose user ID is "u42" is not clickable.
        return (mUnclickableID == null ||
                (potential != null &&
                        !potential.getUserID().equals(mUnclickableID) &&
                        !potential.getUsername().equals(mUnclickableID)) &&
                        (!Utilities.isMe(potential.getUserID()) || !"me".equals(mUnclickableID)));
    }

    public void setupView(Context context, IPost post, int pos, DeleteCallback deleteCallback) {
        // Delegates with no feed type, so the row is treated as neither carousel nor reply.
        setupView(context, post, pos, deleteCallback, null);
    }

    public void setupView(Context context, IPost post, int pos, DeleteCallback deleteCallback, FeedType type) {
        setupView(context, post, pos, deleteCallback, type, null);
    }

    public void setupView(final Context context, final IPost post, int pos, DeleteCallback deleteCallback,
                          final FeedType type, final String carouselID) {
        // A null post is reported and the method returns before touching any view, mType or
        // mCarouselId, so the row keeps what the previous binding left.
        if (post == null) {
            ErrorReporter.report(new Throwable("post was null"));
            return;
        }

        // Stored first so that later like, share and delete taps on this row report with the
        // matching source.
        mCarouselId = carouselID;
        mType = type;

        View.OnClickListener itemViewCL = null;

        if (type == FeedType.CAROUSEL) {
            AnalyticsMap.sendPostSeen(post, "CAROUSEL", carouselID);
            // In a carousel, a tap opens video posts in the gallery screen, other media full
            // screen from the high-res thumbnail, and posts without media in the answers list.
            itemViewCL = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsMap.sendPostTapped(post, "CAROUSEL", carouselID);
                    if (post.getPostMedia() != null) {
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.CAROUSEL, "status media post clicked");
                        if (post.getPostMedia().getType() == IMedia.Type.VIDEO) {
                            context.startActivity(GallerySingleActivity.getLaunchIntent(context, post));
                        } else {
                            Utilities.showFullScreenPhoto(context, post.getPostMedia().getHighResThumbnail());
                        }

                    } else {
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.CAROUSEL, "status post clicked");
                        context.startActivity(AnswersListActivity.getLaunchIntent(context, post, post.getReplyCount().equals("0")));
                    }
                }
            };
        } else {
            AnalyticsMap.sendPostSeen(post, "DEFAULT", null);
        }

        // For non-carousel types itemViewCL is null, and setting it clears a listener left by an
        // earlier carousel binding of this recycled row.
        itemView.setOnClickListener(itemViewCL);

        int overflowMenuID;
        // The own-status menu is used only when the author exists, is the current user and the row
        // is not in a carousel; a user's own post in a carousel gets the ordinary menu.
        if (post.getAnswerer() == null || !Utilities.isMe(post.getAnswerer()) || type == FeedType.CAROUSEL) {
            overflowMenuID = R.menu.overflow_status;
        } else {
            overflowMenuID = R.menu.overflow_my_status;
        }

        super.setupView(context, post, deleteCallback, overflowMenuID, type);

        // Both author views gain or lose the listener together, so a recycled row never keeps a
        // profile link from its previous post.
        if (shouldBeClickable(post.getAnswerer())) {
            answererTV.setOnClickListener(mProfileOCL);
            answererProfPic.setOnClickListener(mProfileOCL);
        } else {
            answererTV.setOnClickListener(null);
            answererProfPic.setOnClickListener(null);
        }

        if (sharedContainer != null && sharedText != null) {
            // The line is the shared-a-post string with the sharer's name, two spaces and the
            // share's short time-ago; the PostFeedElt overload then replaces this result with its
            // header check.
            if (post.getShareObj() != null) {
                sharedContainer.setVisibility(View.VISIBLE);
                sharedText.setText(context.getString(R.string.NAME_shared_a_post, post.getSharer().getDisplayName()) + "  "
                        + Utilities.getShortTimeAgoDate(context, post.getShareObj().getCreated_at()));
            } else {
                sharedContainer.setVisibility(View.GONE);
            }
        }

        Utilities.setupHashTagsAndMentions(context, answer, post.getAnswer(), post.getAnswerLinks(), itemViewCL);

        // itemViewCL is non-null only for carousels, so in reply feeds this clears the answer's
        // listener; the experiment's line limit is applied only outside reply feeds.
        if (type != null && type.equals(FeedType.REPLY)) {
            answer.setOnClickListener(itemViewCL);
        } else {
            answer.setOnClickListener(mAnswerOCL);
            answer.setMaxLines(ExperimentManager.getInstance().lineLimitFeedDisplay());
        }

        if (post.getAnswer() != null && !post.getAnswer().isEmpty()) {
            answer.setVisibility(View.VISIBLE);
        } else {
            answer.setVisibility(View.GONE);
        }

        String text = Utilities.getShortTimeAgoDate(context, post.getCreatedAt());

        // With a distance string of "3 km" the stamp becomes the time-ago text followed by ", 3
        // km"; a null or empty distance leaves the time alone.
        if (post.getDistanceString() != null && !post.getDistanceString().isEmpty()) {
            text = text + ", " + post.getDistanceString();
        }

        timeStamp.setText(text);

        if (post.getAnswerer() != null && post.getAnswerer().getDisplayName() != null) {
            String name;
            // Names longer than 30 characters keep their first 29 and gain "...", so a
            // 31-character name shows as 32 characters; a name of exactly 30 stays whole.
            if (post.getAnswerer().getDisplayName().length() > 30) {
                name = post.getAnswerer().getDisplayName().substring(0, 29) + "...";
            } else {
                name = post.getAnswerer().getDisplayName();
            }

            answererTV.setVisibility(View.VISIBLE);
            answererTV.setText(name);
            answererProfPic.setProfile(post.getAnswerer());
            answererProfPic.setVisibility(View.VISIBLE);
        } else {
            answererProfPic.setVisibility(View.GONE);
            answererTV.setVisibility(View.GONE);
        }

        // Hidden for every post first, so only the VIDEO case below can show it on a recycled row.
        if (videoIndicator != null) {
            videoIndicator.setVisibility(View.GONE);
        }

        if (post.getPostMedia() != null) {
            mediaContainer.setVisibility(View.VISIBLE);

            // Carousel media rows use white text; the no-media branch sets the other carousel
            // colors, and non-carousel rows keep whatever colors the views already have.
            if (type == FeedType.CAROUSEL) {
                answererTV.setTextColor(context.getResources().getColor(R.color.white));
                answer.setTextColor(context.getResources().getColor(R.color.white));
                timeStamp.setTextColor(context.getResources().getColor(R.color.white));
            }

            // Each handled type sets the mask, photo and video visibility itself, so a recycled
            // row switching media type shows only the matching view; types other than these three
            // leave them as they were.
            switch (post.getPostMedia().getType()) {
                case PHOTO:
                    photoMask.setVisibility(View.VISIBLE);
                    photoImageView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);

                    photoImageView.setImageURI(Uri.parse(post.getPostMedia().getHighResThumbnail()));

                    break;
                case VIDEO:
                    if (videoIndicator != null) {
                        videoIndicator.setVisibility(View.VISIBLE);
                    }

                    // photoMask is hidden here and shown again in the PHOTO and GIF cases.
                    photoMask.setVisibility(View.GONE);
                    photoImageView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);

                    // In a carousel the play callbacks hide the author container while the video
                    // plays and show it again when it stops.
                    videoView.setVideoURL(post.getPostMedia().getVideoURL(), post.getPostMedia().getThumbnailURL(), true,
                            new InlineVideoView.PlayStateCallback() {
                                @Override
                                public void onVideoPlayed() {
                                    if (type == FeedType.CAROUSEL) {
                                        answererContainer.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onVideoStopped() {
                                    if (type == FeedType.CAROUSEL) {
                                        answererContainer.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                    );

                    // Carousel videos route taps to the row listener, which opens the gallery; in
                    // other rows the video view's listener is not changed here.
                    if (type == FeedType.CAROUSEL) {
                        videoView.setOnClickListener(itemViewCL);
                    }

                    break;
                case GIF:
                    photoMask.setVisibility(View.VISIBLE);
                    photoImageView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);

                    // The GIF loads from its thumbnail URL with auto-play, so Fresco starts the
                    // animation once it loads; setting the controller replaces the photo view's
                    // previous one.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(post.getPostMedia().getThumbnailURL()))
                            .setAutoPlayAnimations(true)
                            .build();

                    photoImageView.setController(controller);

                    break;
            }

            // Explicit media is covered by the overlay, whose tap listener decides what follows;
            // without media the overlay is not touched and the whole media container is hidden
            // instead.
            if (post.isPostExplicit()) {
                sensitiveOverlay.setVisibility(View.VISIBLE);
            } else {
                sensitiveOverlay.setVisibility(View.GONE);
            }
        } else {
            if (type == FeedType.CAROUSEL) {
                answererTV.setTextColor(context.getResources().getColor(R.color.primary));
                answer.setTextColor(context.getResources().getColor(R.color.text_dark));
                timeStamp.setTextColor(context.getResources().getColor(R.color.text_light));
            }

            mediaContainer.setVisibility(View.GONE);
        }
    }

    public void setupView(Context context, PostFeedElt feedElement, int pos, DeleteCallback deleteCallback, FeedType type) {
        // The post is bound first, so the header and context below override what that pass set,
        // including the post's own share line.
        setupView(context, feedElement.getPost(), pos, deleteCallback, type);

        if (sharedContainer != null && sharedText != null) {
            // A header is shown only when it has at least one link; otherwise the shared container
            // is hidden even if the post carries a share object.
            if (feedElement.getHeader() != null && feedElement.getHeader().getLinks() != null &&
                    feedElement.getHeader().getLinks().size() > 0) {
                sharedContainer.setVisibility(View.VISIBLE);
                sharedText.setText(feedElement.getHeader().getText() + "  "
                        + Utilities.getShortTimeAgoDate(context, feedElement.getHeader().getCreatedAt()));

                // Links are set up against the header text alone, after the view already holds
                // that text plus the time.
                Utilities.setupLinks(context, sharedText, feedElement.getHeader().getText(),
                        feedElement.getHeader().getTextColor(), feedElement.getHeader().getLinks());

            } else {
                sharedContainer.setVisibility(View.GONE);
            }
        }

        if (repliedContainer != null && repliedText != null) {
            // The replied container appears whenever the context has text; its cell link is stored
            // before the listener is attached, so a tap posts this element's link.
            if (feedElement.getContext() != null && feedElement.getContext().getText() != null) {
                repliedContainer.setVisibility(View.VISIBLE);
                repliedText.setText(feedElement.getContext().getText());

                mCellLink = feedElement.getContext().getCellLink();
                repliedContainer.setOnClickListener(mPostContextOCL);

                Utilities.setupLinks(context, repliedText, feedElement.getContext().getText(), null, feedElement.getContext().getLinks());
            } else {
                repliedContainer.setVisibility(View.GONE);
            }
        }
    }
}
