/*
 * Binds one announcement to a list row that has a background image and a styled text block.
 * bindView first checks every field the row needs, then sets the photo, the text colour and the
 * inline links, and last a row click that opens the announcement's background link. Any missing
 * field or unreadable colour is reported, and the row is hidden instead of shown half-filled.
 */
package com.peltevio.pointblank.view.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import crash.reporting.ErrorReporter;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.model.Announcement;
import com.peltevio.pointblank.model.feed.Link;
import com.peltevio.pointblank.util.Analytics.AnalyticsMap;
import com.peltevio.pointblank.util.LinkUtils;
import com.peltevio.pointblank.util.Utilities;
import com.facebook.drawee.view.SimpleDraweeView;

public class VHAnnouncementFeed extends RecyclerView.ViewHolder {

    @Bind(R.id.imageView)
    SimpleDraweeView image;

    @Bind(R.id.textView)
    TextView text;

    public VHAnnouncementFeed(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bindView(final Context context, final Announcement announcement) {

        // Each of these parts is used below, so a missing one hides the row instead of letting a
        // later call fail.
        if (announcement == null || announcement.getText() == null
                || TextUtils.isEmpty(announcement.getText().getTextColor()) || announcement.getPhoto() == null
                || announcement.getAnnouncementId() == null || announcement.getBackgroundLink() == null) {
            ErrorReporter.report(new Throwable("Announcement invalid"));
            itemView.setVisibility(View.GONE);
            return;
        }

        // Needed because a recycled holder may have been hidden by an earlier invalid
        // announcement.
        itemView.setVisibility(View.VISIBLE);

        image.setImageURI(Uri.parse(announcement.getPhoto().getHighResThumbnail()));

        // A colour given without a leading '#' gets one, so "FF0000" becomes "#FF0000". charAt(0)
        // is reached only after the empty check above.
        String textColor = announcement.getText().getTextColor().charAt(0) == '#' ?
                announcement.getText().getTextColor() : "#"+announcement.getText().getTextColor();
        try {
            text.setTextColor(Color.parseColor(textColor));
        } catch (IllegalArgumentException e) {
            ErrorReporter.report(new Throwable("Announcement invalid", e));
            itemView.setVisibility(View.GONE);
            return;
        }
        Utilities.setupLinks(context, text, announcement.getText(), announcement.getLinks(), new Utilities.LinkCallback() {
            @Override
            public void onClick(Link link) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "Announcement Link Clicked");
            }
        });
        // Each bind replaces the listener, so a click always uses the announcement from the latest
        // bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsManager.sendEvent(AnalyticsManager.Category.CHRIS_EVENTS, "Announcement Clicked");
                AnalyticsMap.sendAnnouncementTapped(announcement.getAnnouncementId());
                Intent it = LinkUtils.parseLink(context, announcement.getBackgroundLink(), LinkUtils.SourceType.NONE);
                // parseLink can return null, in which case the click only sends analytics.
                if (it != null)
                    context.startActivity(it);
            }
        });
    }

}
