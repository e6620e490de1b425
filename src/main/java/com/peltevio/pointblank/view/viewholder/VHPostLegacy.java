/*
 * Fills one feed row with a post's question, answer, asker and answerer, timestamp, media and
 * optional shared or reply headers, and wires up its tap behaviour. The constructor binds the
 * views once and creates the click listeners once. Those listeners read the inherited post and
 * context fields at tap time, so each call to setupView only has to swap data and attach or detach
 * them. setupView records the feed type and carousel id, and the overridden like, unlike, share,
 * unshare and delete hooks use them to report carousel actions with a "CAROUSEL" source. The
 * PostFeedElt overload first runs the IPost overload, then overrides the shared header and adds
 * the reply context.
 */
package com.peltevio.pointblank.view.viewholder;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.peltevio.pointblank.util.AnalyticsUtilities;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.InlineVideoView;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class VHPostLegacy extends VHPostActionsLegacy {

    @Bind(R.id.media_container)
    public View mediaContainer;

    @Bind(R.id.question_tv)
    public TextView question;
    @Bind(R.id.answer_TextView)
    public TextView answer;
    @Bind(R.id.timestamp_TextView)
    public TextView timeStamp;
    @Bind(R.id.question_asker_TextView)
    public TextView askerTV;
    @Bind(R.id.answerer_textView)
    public TextView answererTV;
    @Bind(R.id.answerer_profPic_imageView)
    public ProfilePhotoView answererProfPic;
    @Bind(R.id.asker_divider)
    public View askerDivider;

    @Bind(R.id.photo_imageView)
    public SimpleDraweeView photoImageView;

    @Bind(R.id.inlineVideoView)
    public InlineVideoView videoView;

    @Bind(R.id.sensitive_overlay)
    public FrameLayout sensitiveOverlay;

    @Bind(R.id.photoMask)
    public View photoMask;

    @Bind(R.id.answerer_container)
    public View answererContainer;

    @Bind(R.id.question_container)
    public View questionContainer;

    @Bind(R.id.anonymoous_spacer)
    public View anonymousSpacer;

    @Nullable
    @Bind(R.id.question_spacer)
    public View questionSpacer;

    @Nullable
    @Bind(R.id.shared_container)
    public RelativeLayout sharedContainer;

    @Nullable
    @Bind(R.id.replied_container)
    public FrameLayout repliedContainer;

    @Nullable
    @Bind(R.id.shared_tv)
    public TextView sharedText;

    @Nullable
    @Bind(R.id.reply_tv)
    public TextView repliedText;

    @Nullable
    @Bind(R.id.video_indicator)
    public View videoIndicator;

    /**
     * Kept so setupViewHolder can bind against the same root view that setupView later makes
     * tappable for carousel rows.
     */
    private View itemView;
    private View.OnClickListener mProfileOCL;
    private View.OnClickListener mAskerProfileOCL;
    private View.OnClickListener mAnswerOCL;
    private View.OnClickListener mQuestionOCL;
    private View.OnClickListener mPostContextOCL;
    /**
     * Identifies a profile whose name must not open a profile on tap. It is matched against a user
     * ID or a username, or the literal "me" for the current user.
     */
    private String mUnclickableID;
    /**
     * Carousel id and feed type from the latest setupView, read later by the action hooks below.
     */
    private String mCarouselId;
    private FeedType mType;
    /**
     * Cell link from the latest reply context, sent on the event bus when the reply container is
     * tapped.
     */
    private String mCellLink;

    @Override
    protected void onLike(IPost post) {
        // In a carousel the like goes straight to the API tagged with the carousel id. Every other
        // feed type, including a null type before the first bind, falls back to the parent's
        // handling. The four hooks below follow the same split.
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

    public VHPostLegacy(View itemView) {
        super(itemView);
        // Must be assigned before setupViewHolder, which binds against this field. In the reverse
        // order ButterKnife would receive null.
        this.itemView = itemView;
        setupViewHolder();
    }

    private void setupViewHolder() {
        // Binding has to come first, because the listeners below are attached to sensitiveOverlay
        // and photoImageView, which are null until bound.
        ButterKnife.bind(this, itemView);

        sensitiveOverlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A photo opens full screen. A video or GIF only removes the overlay so the media
                // underneath can be reached. Other media types do nothing.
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

        // Tapping a visible photo always opens its high-res thumbnail full screen, whatever the
        // feed type.
        photoImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utilities.showFullScreenPhoto(context, post.getPostMedia().getHighResThumbnail());
            }
        });

        mProfileOCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A post without an answerer shows a "username doesn't exist" toast and reports
                // the error instead of launching a profile. A present answerer is opened by user
                // ID.
                if (post.getAnswerer() == null) {
                    Utilities.showToastAtTop(context, context.getString(R.string.username_doesnt_exist), 0);
                    ErrorReporter.report(new Throwable("goToProfile on null user"));
                } else {
                    ProfileActivity.launchProfileActivity(context, post.getAnswerer().getUserID());
                }
            }
        };

        mAskerProfileOCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (post.getAsker() != null) {
                    // The asker's profile is opened by username, not user ID. A missing asker is
                    // only reported, with no toast.
                    ProfileActivity.launchProfileActivity(context, post.getAsker().getUsername());
                } else {
                    ErrorReporter.report(new Throwable("null user"));
                }
            }
        };

        mQuestionOCL = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                JSONObject data = AnalyticsUtilities.createQuestionDataMap(post);

                AnalyticsManager.sendEvent(AnalyticsManager.Category.NEW_EVENT, "QUESTION_CLICKED", "POST", null, 1, data);

                AnalyticsMap.sendQuestionTapped(post);
                // The cast requires the bound context to be an Activity. Any other Context type
                // throws here.
                AnswersListActivity.launchActivity((Activity) context, post, false);
            }
        };

        mAnswerOCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsMap.sendPostTapped(post, "ANSWER", null);
                // The final flag passed is whether the post's reply count equals "0".
                context.startActivity(AnswersListActivity.getLaunchIntent(context, post, post.getReplyCount().equals("0")));
            }
        };

        mPostContextOCL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link sent is whichever one the last reply-context bind stored, or null if
                // none has been stored.
                EventBus.getDefault().post(new ActionPostContextClicked(mCellLink));
            }
        };
    }

    /**
     * Clickable when no exclusion is set. Otherwise the profile must be non-null, its user ID and
     * username must both differ from mUnclickableID, and it must not be the current user while
     * mUnclickableID is "me". For example, with mUnclickableID "u42", a profile whose user ID is
     * "u42" returns false. Because && binds tighter than ||, a null profile returns true only when
     * mUnclickableID is null.
     */
    private boolean shouldBeClickable(IProfile potential) {
        return mUnclickableID == null || potential != null &&
                (!potential.getUserID().equals(mUnclickableID) && !potential.getUsername().equals(mUnclickableID))
                && !(Utilities.isMe(potential.getUserID()) && "me".equals(mUnclickableID));
    }

    public void setupView(final Context context, final IPost post, int pos, DeleteCallback deleteCallback, final FeedType type, final String carouselID) {
        // A null post is reported, and the row keeps whatever the previous bind left in it.
        if (post == null) {
            ErrorReporter.report(new Throwable("post was null"));
            return;
        }
        // Stored before anything else so the action hooks see this bind's type and carousel id.
        mCarouselId = carouselID;
        mType = type;

        // Stays null outside carousels, so setOnClickListener below removes a row listener a
        // recycled holder may still carry from a carousel bind.
        View.OnClickListener itemViewCL = null;
        if (type == FeedType.CAROUSEL) {
            AnalyticsMap.sendPostSeen(post, "CAROUSEL", carouselID);
            itemViewCL = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsMap.sendPostTapped(post, "CAROUSEL", carouselID);
                    // A carousel tap opens videos in the gallery, opens other media types full
                    // screen as the high-res thumbnail, and opens the answers list for posts
                    // without media.
                    if (post.getPostMedia() != null) {
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.CAROUSEL, "media post clicked");
                        if (post.getPostMedia().getType() == IMedia.Type.VIDEO) {
                            context.startActivity(GallerySingleActivity.getLaunchIntent(context, post));
                        } else {
                            Utilities.showFullScreenPhoto(context, post.getPostMedia().getHighResThumbnail());
                        }
                    } else {
                        AnalyticsManager.sendEvent(AnalyticsManager.Category.CAROUSEL, "post clicked");
                        context.startActivity(AnswersListActivity.getLaunchIntent(context, post, post.getReplyCount().equals("0")));
                    }
                }
            };
        } else {
            AnalyticsMap.sendPostSeen(post, "DEFAULT", null);
        }
        itemView.setOnClickListener(itemViewCL);

        // Menu choice: for the viewer's own post outside a carousel, MORE_ANSWERS gives
        // overflow_my_more_answers_post and any other type gives overflow_my_post. For anyone
        // else's post, MORE_ANSWERS gives overflow_more_answers_post and everything else keeps
        // overflow_post. Own posts in a carousel therefore get overflow_post.
        int overflowMenuID = R.menu.overflow_post;

        if (post.getAnswerer() != null && Utilities.isMe(post.getAnswerer()) && type != FeedType.CAROUSEL) {
            if (type == FeedType.MORE_ANSWERS) {
                overflowMenuID = R.menu.overflow_my_more_answers_post;
            } else
                overflowMenuID = R.menu.overflow_my_post;
        } else {
            if (type == FeedType.MORE_ANSWERS) {
                overflowMenuID = R.menu.overflow_more_answers_post;
            }
        }

        // Hands the chosen menu to the parent's overload along with the post, context, delete
        // callback and type.
        setupView(context, post, deleteCallback, overflowMenuID, type);

        // Listeners are explicitly cleared in the else branches so a recycled row cannot keep
        // opening the previous post's profile.
        if (shouldBeClickable(post.getAnswerer())) {
            answererTV.setOnClickListener(mProfileOCL);
            answererProfPic.setOnClickListener(mProfileOCL);
        } else {
            answererTV.setOnClickListener(null);
            answererProfPic.setOnClickListener(null);
        }

        if (shouldBeClickable(post.getAsker())) {
            askerTV.setOnClickListener(mAskerProfileOCL);
        } else {
            askerTV.setOnClickListener(null);
        }

        question.setOnClickListener(mQuestionOCL);
        Utilities.setupHashTagsAndMentions(context, answer, post.getAnswer(), post.getAnswerLinks(), null);

        // For REPLY rows itemViewCL is null, since REPLY is not CAROUSEL, so this clears any tap
        // listener on the answer. The max-line limit from ExperimentManager is only applied on the
        // other branch.
        if (type != null && type.equals(FeedType.REPLY)) {
            answer.setOnClickListener(itemViewCL);
        } else {
            answer.setOnClickListener(mAnswerOCL);
            answer.setMaxLines(ExperimentManager.getInstance().lineLimitFeedDisplay());
        }


        Utilities.setupHashTagsAndMentions(context, question, post.getQuestion(), post.getQuestionLinks(), null);

        // Both a null and an empty answer hide the answer view.
        if (post.getAnswer() != null && !post.getAnswer().isEmpty()) {
            answer.setVisibility(View.VISIBLE);
        } else {
            answer.setVisibility(View.GONE);
        }

        // The short relative creation time, followed by ", " and the distance text only when that
        // text is non-null and non-empty.
        String text = Utilities.getShortTimeAgoDate(context, post.getCreatedAt());
        if (post.getDistanceString() != null && !post.getDistanceString().isEmpty()) {
            text += ", " + post.getDistanceString();
        }
        timeStamp.setText(text);


        // Both views are optional layout members, so the header is skipped entirely when either is
        // missing. It assumes getSharer() is non-null whenever getShareObj() is.
        if (sharedContainer != null && sharedText != null) {
            if (post.getShareObj() != null) {
                sharedContainer.setVisibility(View.VISIBLE);
                sharedText.setText(context.getString(R.string.NAME_shared_a_post, post.getSharer().getDisplayName()) + "  " + Utilities.getShortTimeAgoDate(context, post.getShareObj().getCreated_at()));
            } else {
                sharedContainer.setVisibility(View.GONE);
            }
        }


        if (post.getAnswerer() != null && post.getAnswerer().getDisplayName() != null) {
            String name = post.getAnswerer().getDisplayName();

            // Names over 30 characters are cut to their first 29 characters plus "...". A
            // 35-character name therefore shows as 32 characters.
            if (name.length() > 30) {
                name = post.getAnswerer().getDisplayName().substring(0, 29) + "...";
            }
            answererTV.setVisibility(View.VISIBLE);
            answererTV.setText(name);

            answererProfPic.setProfile(post.getAnswerer());
            answererProfPic.setVisibility(View.VISIBLE);
        } else {
            answererProfPic.setVisibility(View.GONE);
            answererTV.setVisibility(View.GONE);
        }

        // Nearby and more-answers rows hide the question block and show the spacer in its place.
        // Every other type does the opposite, which resets recycled rows.
        if (type == FeedType.NEARBY_ANSWERS || type == FeedType.MORE_ANSWERS) {
            questionContainer.setVisibility(View.GONE);
            if (questionSpacer != null) {
                questionSpacer.setVisibility(View.VISIBLE);
            }
        } else {
            questionContainer.setVisibility(View.VISIBLE);
            if (questionSpacer != null) {
                questionSpacer.setVisibility(View.GONE);
            }
        }
        askerTV.setVisibility(View.VISIBLE);
        // An anonymous post hides the asker name and shows the spacer instead.
        if (post.getAsker() != null) {
            askerTV.setVisibility(View.VISIBLE);
            anonymousSpacer.setVisibility(View.GONE);
            askerTV.setText(post.getAsker().getDisplayName());
        } else {
            anonymousSpacer.setVisibility(View.VISIBLE);
            askerTV.setVisibility(View.GONE);
        }

        // Reset first so the indicator is visible only when the VIDEO case below turns it on.
        if (videoIndicator != null) {
            videoIndicator.setVisibility(View.GONE);
        }
        if (post.getPostMedia() != null) {
            mediaContainer.setVisibility(View.VISIBLE);

            // Over media, carousel rows switch their texts to white and the divider to
            // primary_pale. The answerer name turns white for media in any feed type.
            if (type == FeedType.CAROUSEL) {
                askerTV.setTextColor(context.getResources().getColor(R.color.white));
                timeStamp.setTextColor(context.getResources().getColor(R.color.white));
                answer.setTextColor(context.getResources().getColor(R.color.white));
                question.setTextColor(context.getResources().getColor(R.color.white));
                askerDivider.setBackgroundColor(context.getResources().getColor(R.color.primary_pale));
            }
            answererTV.setTextColor(context.getResources().getColor(R.color.white));

            switch (post.getPostMedia().getType()) {
                case PHOTO:
                    // Photos and GIFs share the image view and mask. The inline video view is
                    // hidden for both.
                    photoMask.setVisibility(View.VISIBLE);
                    photoImageView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);
                    photoImageView.setImageURI(Uri.parse(post.getPostMedia().getHighResThumbnail()));
                    break;
                case VIDEO:
                    if (videoIndicator != null) {
                        videoIndicator.setVisibility(View.VISIBLE);
                    }
                    photoMask.setVisibility(View.GONE);
                    photoImageView.setVisibility(View.GONE);
                    videoView.setVisibility(View.VISIBLE);
                    // In a carousel, the question and answerer blocks are hidden while the video
                    // plays and shown again when it stops.
                    videoView.setVideoURL(post.getPostMedia().getVideoURL(), post.getPostMedia().getThumbnailURL(),
                            true, new InlineVideoView.PlayStateCallback() {
                                @Override
                                public void onVideoPlayed() {
                                    if (type == FeedType.CAROUSEL) {
                                        answererContainer.setVisibility(View.GONE);
                                        questionContainer.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onVideoStopped() {
                                    if (type == FeedType.CAROUSEL) {
                                        answererContainer.setVisibility(View.VISIBLE);
                                        questionContainer.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                    if (type == FeedType.CAROUSEL) {
                        // Only carousel videos forward taps to the row listener. Otherwise the
                        // video view's listener is left unchanged here.
                        videoView.setOnClickListener(itemViewCL);
                    }
                    break;
                case GIF:
                    photoMask.setVisibility(View.VISIBLE);
                    photoImageView.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.GONE);

                    // GIFs load the thumbnail URL through a Fresco controller that starts the
                    // animation automatically, rather than through setImageURI.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setUri(Uri.parse(post.getPostMedia().getThumbnailURL()))
                            .setAutoPlayAnimations(true)
                            .build();
                    photoImageView.setController(controller);
                    break;
            }

            // The overlay covers explicit media until tapped; its tap behaviour is set in
            // setupViewHolder.
            if (post.isPostExplicit()) {
                sensitiveOverlay.setVisibility(View.VISIBLE);
            } else {
                sensitiveOverlay.setVisibility(View.GONE);
            }

        } else {
            // Posts without media restore the default text colours, since a recycled row may still
            // carry the white media colours. The divider colour is reset only for carousel rows.
            answererTV.setTextColor(context.getResources().getColor(R.color.primary));
            answer.setTextColor(context.getResources().getColor(R.color.text_dark));
            timeStamp.setTextColor(context.getResources().getColor(R.color.text_light));
            question.setTextColor(context.getResources().getColor(R.color.text_dark));
            askerTV.setTextColor(context.getResources().getColor(R.color.primary));
            if (type == FeedType.CAROUSEL) {
                askerDivider.setBackgroundColor(context.getResources().getColor(R.color.secondary_pale));
            }
            mediaContainer.setVisibility(View.GONE);
        }
    }

    /**
     * No carousel id is passed, so the action hooks report the usual way unless type is CAROUSEL,
     * in which case they get a null carousel id.
     */
    public void setupView(final Context context, final PostFeedElt feedElement, final int pos, DeleteCallback deleteCallback, final FeedType type) {

        final IPost post = feedElement.getPost();
        setupView(context, post, pos, deleteCallback, type, null);

        if (sharedContainer != null && sharedText != null) {
            // This replaces whatever the inner call did with the shared header. A header with no
            // links hides the container even when the post has a share object.
            if (feedElement.getHeader() != null && feedElement.getHeader().getLinks() != null && feedElement.getHeader().getLinks().size() > 0) {
                sharedContainer.setVisibility(View.VISIBLE);
                String text = feedElement.getHeader().getText() + "  " + Utilities.getShortTimeAgoDate(context, feedElement.getHeader().getCreatedAt());
                Utilities.setupLinks(context, sharedText, text, feedElement.getHeader().getTextColor(), feedElement.getHeader().getLinks());
            } else {
                sharedContainer.setVisibility(View.GONE);
            }
        }

        if (repliedContainer != null && repliedText != null) {
            if (feedElement.getContext() != null && feedElement.getContext().getText() != null) {
                repliedContainer.setVisibility(View.VISIBLE);

                repliedText.setText(feedElement.getContext().getText());
                // Stored so mPostContextOCL sends this cell's link when the reply container is
                // tapped.
                mCellLink = feedElement.getContext().getCellLink();
                repliedContainer.setOnClickListener(mPostContextOCL);

                // The reply text reuses the header's text colour when there is a header, and
                // passes null otherwise.
                Utilities.setupLinks(context, repliedText, feedElement.getContext().getText(), feedElement.getHeader() != null ? feedElement.getHeader().getTextColor() : null, feedElement.getContext().getLinks());
            } else {
                repliedContainer.setVisibility(View.GONE);
            }
        }
    }
}
