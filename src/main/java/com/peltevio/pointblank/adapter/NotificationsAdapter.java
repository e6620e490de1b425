/*
 * Renders notification rows in a paged list whose pages are fetched backwards through each
 * cursor's previous value. Binding a row reads its NotifFeedElt and sets several parts of the row:
 * the unread background, the profile photo and its tap, and a long press that asks before
 * deleting. It also shows either a follow toggle for profile links or a media thumbnail for other
 * links, fills the three text lines, and sets a tap that opens the notification's link from the
 * host fragment. The listeners capture the bound notification and holder, so each rebind replaces
 * them. Analytics events are sent when a row is bound, tapped or deleted, and question links also
 * report a seen or tapped question.
 */
package com.peltevio.pointblank.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.fragment.NotificationsFragment;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.model.feed.AbsFeedElt;
import com.peltevio.pointblank.model.feed.FeedWrapper;
import com.peltevio.pointblank.model.feed.NotifFeedElt;
import com.peltevio.pointblank.model.question.Question;
import com.peltevio.pointblank.model.wrappers.EmptyClass;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.LinkUtils;
import com.peltevio.pointblank.util.Utilities;
import com.peltevio.pointblank.view.ProfilePhotoView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import rx.android.schedulers.AndroidSchedulers;
import rx.Subscriber;
import rx.schedulers.Schedulers;

public class NotificationsAdapter extends DefaultPgListAdapter<AbsFeedElt> {
	
	/**
	 * Host fragment that starts link targets, so activity results come back to it rather than to
	 * the context.
	 */
	private Fragment fragment;
	
	public NotificationsAdapter(Context context, Fragment parentFrag) {
		super(context, FeedWrapper.class);
		// REVERSE makes the base class page with the cursor's previous value instead of its next
		// one.
		setDirection(Direction.REVERSE);
		fragment = parentFrag;
	}

	@Override
	public RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType) {
		View v = getInflater().inflate(R.layout.row_notifications, parent, false);
		return new VHNotification(v);
	}

	@Override
	public void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
		final VHNotification vh = ((VHNotification) holder);

		// Rows whose item is missing or is not a NotifFeedElt keep whatever they showed from an
		// earlier bind.
		if (getItemAtPosition(position) instanceof NotifFeedElt) {
			final NotifFeedElt notif = (NotifFeedElt) getItemAtPosition(position);
            AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.CORE_METRICS, "NOTIFICATION_SEEN", notif.createAnalyticObject());
			boolean notAnon = false;
			final LinkUtils.LinkType cellLinkType = LinkUtils.getType(notif.getCellLink());
			// A missing user, or a user whose ID equals "0", is treated as anonymous: no profile
			// photo, no profile tap, and question analytics marked anonymous.
			if (notif.getUser() != null && !notif.getUser().getUserID().equals("0")) {
				notAnon = true;
			}

			// set mark if unread
			if (!notif.isSeen()) {
				// Both branches set a color because holders are recycled and would otherwise keep
				// the previous row's background.
				vh.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.unread_notification_color));
			} else {
				vh.rootView.setBackgroundColor(mContext.getResources().getColor(R.color.white));
			}

			// set profile picture
			if (notAnon) {
				vh.profPic.setProfile(notif.getUser());
				View.OnClickListener profileOCL = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ProfileActivity.launchProfileActivity(mContext, notif.getUser().getUsername());
					}
				};
				vh.profPic.setOnClickListener(profileOCL);
			} else {
				// Clearing the photo and the listener keeps a recycled holder from showing or
				// opening the previous row's profile.
				vh.profPic.setProfile(null);
				vh.profPic.setOnClickListener(null);
			}

			// allow for deleting notifications
			final boolean notAnonFinal = notAnon;
			// The same listener is put on the row, the preview line and the photo, so a long press
			// on any of them asks before deleting.
			View.OnLongClickListener lcl = new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View view) {
					new AlertDialog.Builder(mContext)
							.setMessage(mContext.getString(R.string.delete_confirmation))
							.setPositiveButton(R.string.ok_caps, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int whichButton) {
									// The delete request runs on a new thread with its callbacks
									// on the main thread, and the server reply is not used; the
									// row is removed locally right away, using the position this
									// row was bound at.
									ReactiveAPIService.getInstance().deleteNotification(notif.getDeleteToken()).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
									.subscribe(new Subscriber<EmptyClass>() {

										@Override
										public void onCompleted() {

										}

										@Override
										public void onError(Throwable e) {
										}

										@Override
										public void onNext(EmptyClass emptyClass) {

										}
									});
                                    AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.CORE_METRICS, "NOTIFICATION_DELETED", notif.createAnalyticObject());
									removeItemAtPosition(position);
								}
							})
							.setNegativeButton(R.string.cancel, null)
							.show();
					return true;
				}
			};
			vh.rootView.setOnLongClickListener(lcl);
			vh.notifline2.setOnLongClickListener(lcl);
			vh.profPic.setOnLongClickListener(lcl);

			// show follow button or media
			if (cellLinkType == LinkUtils.LinkType.PROFILE) {
				// Profile links never show media; the follow toggle appears only when the user is
				// not followed yet, so it starts unchecked.
				vh.notificationMedia.setVisibility(View.GONE);
				if (!notif.getUser().getIsFollowing()) {
					vh.followButton.setVisibility(View.VISIBLE);
					// setChecked runs before the new listener is set, so it can fire a listener
					// left by an earlier bind; the isPressed checks below make such programmatic
					// changes do nothing.
					vh.followButton.setChecked(notif.getUser().getIsFollowing());
					vh.followButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// A user tap on an unfollowed user marks them followed at once and
							// then asks the server. On failure the flag and the toggle go back to
							// false, and that setChecked(false) is not pressed, so it starts no
							// second request.
							if (buttonView.isPressed() && !notif.getUser().getIsFollowing()) {
								notif.getUser().setIsFollowing(true);
								
								// communicate to the server accordingly
								ReactiveAPIService.getInstance().followUser(notif.getUser())
								.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
								.subscribe(new Subscriber<EmptyClass>() {

									@Override
									public void onCompleted() {
										
									}

									@Override
									public void onError(Throwable e) {
										notif.getUser().setIsFollowing(false);
										vh.followButton.setChecked(false);
									}

									@Override
									public void onNext(EmptyClass emptyClass) {

									}
								});
							} else if (buttonView.isPressed()) {
								// This is reached when a tap is made while the user is already
								// marked as followed.
								notif.getUser().setIsFollowing(true);
								// Keeps the toggle checked instead of letting the tap uncheck it,
								// then opens the profile.
								vh.followButton.setChecked(true);
								ProfileActivity.launchProfileActivity(mContext, notif.getUser().getUsername());
							}
						}
					});
				} else {
					vh.followButton.setVisibility(View.GONE);
				}
			} else {
				vh.followButton.setVisibility(View.GONE);
				// Non-profile links show the notification's thumbnail when it has media and hide
				// the slot otherwise.
				showNotificationMedia(vh.notificationMedia, notif);
			}

			if (cellLinkType == LinkUtils.LinkType.QUESTION) {
				// Builds a minimal Question from the link's id, the preview text and the anonymity
				// flag only to report it as seen; this runs on every bind of the row.
				String questionID = LinkUtils.getQuestionId(notif.getCellLink());
				Question q = new Question();
				q.setQuestionID(questionID);
				q.setQuestion(notif.getPreviewText());
				q.setAnonymous(!notAnon);
				AnalyticsMap.sendQuestionSeen(q);
			}

            View.OnClickListener defaultClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsManager.sendInternalEvent(AnalyticsManager.Category.CORE_METRICS, "NOTIFICATION_TAPPED", notif.createAnalyticObject());

					// Same minimal Question as on bind, reported as tapped; notAnonFinal is the
					// effectively final copy of notAnon that the anonymous class is allowed to
					// capture.
					if (cellLinkType == LinkUtils.LinkType.QUESTION) {
						String questionID = LinkUtils.getQuestionId(notif.getCellLink());
						Question q = new Question();
						q.setQuestionID(questionID);
						q.setQuestion(notif.getPreviewText());
						q.setAnonymous(!notAnonFinal);
						AnalyticsMap.sendQuestionTapped(q);
					}

                    // parseLink can return null, and then the tap does nothing. The activity is
                    // started from the fragment, so the fragment receives the result with request
                    // code REQUEST_CODE_NOTIFICATION.
                    Intent it = LinkUtils.parseLink(mContext, notif.getCellLink(), LinkUtils.SourceType.NOTIFICATION);
                    if (it != null) {
                        fragment.startActivityForResult(it, NotificationsFragment.REQUEST_CODE_NOTIFICATION);
                    }
                }
            };

			// set the text lines
			if (notif.getPreviewText() != null && !notif.getPreviewText().isEmpty()) {
				// Preview text is shown with hashtags and mentions set up from its links; a null
				// or empty preview hides the line and clears its text, so a recycled row shows
				// nothing stale.
				Utilities.setupHashTagsAndMentions(mContext, vh.notifline2, notif.getPreviewText(), notif.getPreviewLinks(), null);
                vh.notifline2.setVisibility(View.VISIBLE);
			} else {
				vh.notifline2.setVisibility(View.GONE);
				vh.notifline2.setText(null);
			}

			// set the text lines
			String primaryText = notif.getNotificationText();
			// The first line always gets the notification text with its link ranges.
			Utilities.setupLinks(mContext, vh.notifline1, primaryText, null, notif.getNotificationLinks());

            vh.rootView.setOnClickListener(defaultClick);

			// set the time
			String when = Utilities.getTimeAgoDate(mContext, notif.getCreatedAt());
			// The third line shows the creation time relative to now.
			vh.notifline3.setText(when);
		}
	}

    /**
     * Shows the media thumbnail decoded at a square size of the keyline_2 dimension, for example
     * 72x72 pixels if that dimension resolves to 72. Passing the old controller lets Fresco reuse
     * it when the view is recycled.
     */
    private void showNotificationMedia(SimpleDraweeView notificationMedia, NotifFeedElt notif) {
        if (notif.getMedia() == null) {
            notificationMedia.setVisibility(View.GONE);
        } else {
            notificationMedia.setVisibility(View.VISIBLE);
            int size = mContext.getResources().getDimensionPixelSize(R.dimen.keyline_2);
            Uri uri = Uri.parse(notif.getMedia().getThumbnailURL());

            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri).setResizeOptions(new ResizeOptions(size, size)).build();
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(notificationMedia.getController())
                    .setImageRequest(request)
                    .build();
            notificationMedia.setController(controller);
        }
    }

    /**
     * Removes the first question notification whose question ID matches, ignoring case. For
     * example, with items [notif for "x1", a non-notification item, notif for "ab"] and the ID
     * "AB", the scan passes indexes 0 and 1 and removes index 2. A null or empty ID does nothing.
     */
    public void removeQuestionNotification(String questionId) {
        if (questionId == null || questionId.isEmpty()) {
            return;
        }

        // index must advance on every path, including skipped entries, so it stays equal to the
        // list position used for removal.
        int index = 0;
        for (AbsFeedElt notification : getData()) {
            if (notification == null || !(notification instanceof NotifFeedElt)) {
                ++index;
                continue;
            }

            if (((NotifFeedElt) notification).getIsQuestion()
                    && ((NotifFeedElt) notification).getQuestionID() != null
                    && questionId.equalsIgnoreCase(((NotifFeedElt) notification).getQuestionID())) {
                removeItemAtPosition(index);
                notifyItemRemoved(index);
                // Only the first match is removed; removal changes the list being iterated, so the
                // loop must stop here.
                break;
            }
            ++index;
        }
    }

	/**
	 * Holds one notification row; rootView is the whole row, used for the background and for the
	 * row-level tap and long press.
	 */
	public class VHNotification extends RecyclerView.ViewHolder {

		View rootView;

		@Bind(R.id.notification_list_line1_TextView) TextView notifline1;
		@Bind(R.id.notification_list_line2_TextView) TextView notifline2;
		@Bind(R.id.notification_list_line3_TextView) TextView notifline3;
		@Bind(R.id.notification_list_prof_pic_imageView) ProfilePhotoView profPic;

		@Bind(R.id.follow_toggle) ToggleButton followButton;
        @Bind(R.id.notification_media) SimpleDraweeView notificationMedia;

		public VHNotification(View view) {
			super(view);
			// Fills the @Bind fields from the row, so each bound id must exist in
			// row_notifications.
			ButterKnife.bind(this, view);
			rootView = view;
		}

	}

}
