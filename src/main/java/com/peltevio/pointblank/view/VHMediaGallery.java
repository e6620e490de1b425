/*
 * Holder for a media post row: setupView fills question, answer, asker, time, like count and
 * either an inline video or an image, animated for GIFs, and reports like, share and delete
 * actions under the MEDIA_GALLERY label. Tapping the media toggles a focus mode that hides the
 * post text, bottom bar and mask so only the media shows. The focus and text-expanded flags are
 * static and shared by every instance; creating a holder with defaults true resets both. setupView
 * applies the shared focus flag to each holder it fills, so rows bound later match the current
 * mode.
 */
package com.peltevio.pointblank.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.model.interfaces.IMedia;
import com.peltevio.pointblank.model.interfaces.IPost;
import com.peltevio.pointblank.model.post.Post;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.viewholder.VHPostActionsLegacy;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

public class VHMediaGallery extends VHPostActionsLegacy {

    /**
     * The two question line limits; the click handler compares getMaxLines with defaultLines to
     * pick which one to animate to.
     */
    private static int expandedLines = 40;
    private static int defaultLines = 3;

    /**
     * Shared by all instances; the constructor clears both when defaults is true.
     */
    private static boolean sTextExpanded = false;
    /**
     * True means media-only mode for every holder that setupView or updateFocus touches.
     */
    private static boolean sFocused = false;

    private View itemView;

    @Bind(R.id.imageView)
    SimpleDraweeView imageView;

    @Bind(R.id.inlineVideoView)
    InlineVideoView videoView;

    @Bind(R.id.question_TextView)
    TextView questionText;

    @Bind(R.id.asker_tv)
    TextView askerName;

    @Bind(R.id.answer_TextView)
    TextView answerText;

    @Bind(R.id.timeago_tv)
    TextView timeAgo;

    @Bind(R.id.post_info_container)
    View postInfoContainer;

    @Bind(R.id.bottom_bar_container)
    View bottomBarContainer;

    @Bind(R.id.media_progress)
    ProgressBar progress;

    @Bind(R.id.gallery_mask)
    LinearLayout galleryMask;

    @Bind(R.id.likes_tv)
    TextView tvLikes;

    @Bind(R.id.shares_tv)
    TextView tvShares;

    @Bind(R.id.media_container)
    View mediaContainer;

    @Bind(R.id.post_asker)
    View postAsker;

    /**
     * With defaults true the shared flags reset, so this holder and those created after it start
     * in post mode.
     */
    public VHMediaGallery(View itemView, boolean defaults) {
        super(itemView);

        if(defaults){
            sTextExpanded = false;
            sFocused = false;
        }

        this.itemView = itemView;
        ButterKnife.bind(this, this.itemView);
    }

    @Override
    protected void onLike(IPost post) {
        // The action overrides pass the post with the MEDIA_GALLERY source and a null last
        // argument; likes and unlikes go to the API service, while share, unshare and delete go
        // only to analytics here.
        ReactiveAPIService.getInstance().likePost(post, "MEDIA_GALLERY", null);
    }

    @Override
    protected void onShare(IPost post) {
        AnalyticsMap.sendShareTapped(post, "MEDIA_GALLERY", null);
    }

    @Override
    protected void onUnshare(IPost post) {
        AnalyticsMap.sendUndoShareTapped(post, "MEDIA_GALLERY", null);
    }

    @Override
    protected void onUnLike(IPost post) {
        ReactiveAPIService.getInstance().unlikePost(post, "MEDIA_GALLERY", null);
    }

    @Override
    protected void onDelete(IPost post) {
        AnalyticsMap.sendPostDeleted(post, "MEDIA_GALLERY", null);
    }

    public void setupView(final Context context, final Post post, DeleteCallback deleteCallback) {
        // A null post is only reported; the views keep whatever they showed before.
        if (post == null) {
            ErrorReporter.report(new Throwable("post was null"));
        } else {
            AnalyticsMap.sendPostSeen(post, "MEDIA_GALLERY", null);

            if(post.isStatus()) {
                postAsker.setVisibility(View.GONE);
            } else {
                postAsker.setVisibility(View.VISIBLE);
            }

            // Four overflow menus: the current user's own post or someone else's, each split into
            // status and regular post.
            int overflowMenuID = 0;
            if (post.getAnswerer() != null && Utilities.isMe(post.getAnswerer())) {
                if(post.isStatus()){
                    overflowMenuID = R.menu.overflow_my_status;
                } else {
                    overflowMenuID = R.menu.overflow_my_post;
                }
            } else {
                if(post.isStatus()){
                    overflowMenuID = R.menu.overflow_status;
                } else {
                    overflowMenuID = R.menu.overflow_post;
                }
            }

            super.setupView(context, post, deleteCallback, overflowMenuID, null);

            // The likes and shares text is set gray after the parent setup has run.
            tvLikes.setTextColor(context.getResources().getColor(R.color.button_gray));
            tvShares.setTextColor(context.getResources().getColor(R.color.button_gray));

            // Applies the current shared mode to this holder; if another holder's media was tapped
            // into focus, this row starts media-only.
            updateFocus(this);

            if(post.getAsker() != null){
                askerName.setText(post.getAsker().getDisplayName());
                // The handler checks the asker again at tap time and falls back to a toast plus an
                // error report.
                askerName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (post.getAsker() == null || post.getAsker() == null) {
                            Utilities.showToastAtTop(context, context.getString(R.string.username_doesnt_exist), Toast.LENGTH_SHORT);
                            ErrorReporter.report(new Throwable("null user"));
                        } else {
                            ProfileActivity.launchProfileActivity(context, post.getAsker().getUsername());
                        }
                    }
                });
            }

            // A null or empty answer hides the answer view.
            if (post.getAnswer() == null || post.getAnswer().isEmpty()) {
                answerText.setVisibility(View.GONE);
            } else {
                answerText.setVisibility(View.VISIBLE);
                Utilities.setupHashTagsAndMentions(context, answerText, post.getAnswer(), post.getAnswerLinks(), null);
            }

            timeAgo.setText(Utilities.getShortTimeAgoDate(context, post.getCreatedAt()));

            likeCount.setText(String.valueOf(post.getLikeCount()));
            // Opens the user list for this post from the hosting activity; the context must be an
            // AbstractPointBlankActivity or the cast throws.
            likeCount.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (!"0".equals(post.getLikeCount())
                            && post.getAnswerer() != null && post.getAnswerer() != null) {
                        ((AbstractPointBlankActivity) context).launchUserList(
                                3, post.getAnswerer().getUsername(),
                                post.getPostID());
                    }
                }
            });

            questionText.setText(post.getQuestion());
            Utilities.setupHashTagsAndMentions(context, questionText, post.getQuestion(), post.getQuestionLinks(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picks the other limit: with maxLines 40, which is above 3, it animates to 3;
                    // at 3 it animates to 40, going from the current maxLines over 300 ms.
                    int fromLines = questionText.getMaxLines() > defaultLines ? defaultLines : expandedLines;
                    ObjectAnimator.ofInt(questionText, "maxLines", fromLines)
                            .setDuration(300)
                            .start();

                    sTextExpanded = !sTextExpanded;
                }
            });

            // Each bind starts the question collapsed at three lines.
            questionText.setMaxLines(defaultLines);

            if (post.getPostMedia() != null) {
                // Video shows the inline player and hides the image; any other type shows the
                // image, loading GIFs through an autoplaying controller and everything else from
                // the high-res thumbnail.
                if (post.getPostMedia().getType() == IMedia.Type.VIDEO) {
                    videoView.setVisibility(View.VISIBLE);
                    videoView.setVideoURL(post.getPostMedia().getVideoURL(), post.getPostMedia().getThumbnailURL(),
                            false, new InlineVideoView.PlayStateCallback() {
                                @Override
                                public void onVideoPlayed() {
                                    // Playback switches this holder to media-only without changing
                                    // sFocused.
                                    photoOnly(VHMediaGallery.this);
                                }

                                @Override
                                public void onVideoStopped() {
                                    // When playback stops, a tap on the video toggles focus again
                                    // and the shared mode is reapplied, bringing the text back if
                                    // sFocused is false.
                                    videoView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            setFocus(VHMediaGallery.this);
                                        }
                                    });
                                    updateFocus(VHMediaGallery.this);
                                }
                            });
                    imageView.setVisibility(View.GONE);
                } else {
                    videoView.setVisibility(View.GONE);
                    imageView.setVisibility(View.VISIBLE);
                    if(post.getPostMedia().getType() == IMedia.Type.GIF){
                        DraweeController controller = Fresco.newDraweeControllerBuilder()
                                .setUri(Uri.parse(post.getPostMedia().getDefaultURL()))
                                .setAutoPlayAnimations(true)
                                .build();
                        imageView.setController(controller);
                    } else {
                        imageView.setImageURI(Uri.parse(post.getPostMedia().getHighResThumbnail()));
                    }
                }
            } else {
                // With no media this is only logged, and the image and video views keep their
                // earlier visibility.
                ErrorReporter.log("Media field is null");
            }

            // Both the container and the video view toggle the shared focus on tap.
            mediaContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFocus(VHMediaGallery.this);
                }
            });

            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setFocus(VHMediaGallery.this);
                }
            });
        }
    }

    /**
     * True hides the post info, bottom bar and mask; false shows them.
     */
    private static void updateFocus(VHMediaGallery galleryCustomView){
        if(sFocused){
            photoOnly(galleryCustomView);
        } else {
            showPost(galleryCustomView);
        }
    }

    public static void photoOnly(VHMediaGallery view){
        view.postInfoContainer.setVisibility(View.GONE);
        view.bottomBarContainer.setVisibility(View.GONE);
        view.galleryMask.setVisibility(View.GONE);
    }

    private static void showPost(VHMediaGallery view){
        view.postInfoContainer.setVisibility(View.VISIBLE);
        view.bottomBarContainer.setVisibility(View.VISIBLE);
        view.galleryMask.setVisibility(View.VISIBLE);
    }

    /**
     * Flips the shared flag but applies it only to the given holder; other holders keep their look
     * until setupView or updateFocus runs for them.
     */
    protected static void setFocus(VHMediaGallery view){
        sFocused = !sFocused;
        updateFocus(view);
    }

    /**
     * Shows or hides the media progress bar of a single holder.
     */
    public static void enableProgressBar(VHMediaGallery view, boolean state){
        if(state){
            view.progress.setVisibility(View.VISIBLE);
        } else {
            view.progress.setVisibility(View.GONE);
        }
    }
}
