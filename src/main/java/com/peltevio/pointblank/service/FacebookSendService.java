/*
 * Takes the whole invite queue from PrefManager, clears it, keeps the invites that are neither
 * SENT nor PRUNED, and posts them to the Graph API "me/apprequests" endpoint in chunks of up to
 * MAX_RECIPIENTS friend ids. Each request blocks on the IntentService worker thread until its
 * response arrives. Success or failure is decided per chunk, and every invite in the chunk takes
 * that status. Afterwards the failed list is rebuilt, the invite counters are raised, an analytics
 * event is sent, and FacebookManager gets the list as it was taken.
 */
package com.peltevio.pointblank.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.manager.AnalyticsManager;
import com.peltevio.pointblank.manager.FacebookManager;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.model.FacebookInvite;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Sends the Facebook invites queued in PrefManager.getFacebookInvites() as app requests, in the
 * background, then stops. Invites that fail are kept with PrefManager.setFailedFacebookInvites,
 * and MainActivity starts this service again with FROM_FAIL to resend them.
 */
public class FacebookSendService extends IntentService {

    /**
     * Facebook takes at most 50 recipients in one request.
     */
    private static final int MAX_RECIPIENTS = 50;

    public FacebookSendService() {
        super("FacebookSendService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent counts as a normal round, not a resend.
        boolean fromFail = intent != null && intent.getBooleanExtra("FROM_FAIL", false);

        // The queue is taken as a whole, so an invite queued while this runs starts a new pass.
        List<FacebookInvite> invites = PrefManager.getInstance().getFacebookInvites();
        // The queue is emptied before any request goes out, so this pass alone owns the invites it
        // read.
        PrefManager.getInstance().setFacebookInvites(null);
        if (invites == null || invites.isEmpty()) {
            return;
        }

        List<FacebookInvite> toSend = new ArrayList<>();
        for (FacebookInvite invite : invites) {
            if (invite.getInviteStatus() != FacebookInvite.InviteStatus.SENT
                    && invite.getInviteStatus() != FacebookInvite.InviteStatus.PRUNED) {
                toSend.add(invite);
            }
        }

        int sentCount = 0;
        List<FacebookInvite> failed = new ArrayList<>();
        // For example, 120 invites give three requests, covering 0–49, 50–99 and 100–119.
        for (int start = 0; start < toSend.size(); start += MAX_RECIPIENTS) {
            // subList is a view of toSend, so each chunk shares its invite objects.
            List<FacebookInvite> chunk = toSend.subList(start, Math.min(start + MAX_RECIPIENTS, toSend.size()));
            List<String> recipients = new ArrayList<>();
            for (FacebookInvite invite : chunk) {
                recipients.add(invite.getFriendId());
            }

            Bundle parameters = new Bundle();
            parameters.putString("to", TextUtils.join(",", recipients));
            parameters.putString("message", getString(R.string.kiwi_is_much_better_with_your_friends));
            // executeAndWait blocks until the response arrives, so the chunks are sent strictly
            // one after another.
            GraphResponse response = new GraphRequest(AccessToken.getCurrentAccessToken(), "me/apprequests", parameters, HttpMethod.POST).executeAndWait();

            // A single error marks the whole chunk FAILED, even if the server accepted some of the
            // recipients.
            boolean sent = response.getError() == null;
            if (!sent) {
                Timber.w("facebook invites failed: %s", response.getError());
            }
            for (FacebookInvite invite : chunk) {
                invite.setInviteStatus(sent ? FacebookInvite.InviteStatus.SENT : FacebookInvite.InviteStatus.FAILED);
                if (sent) {
                    sentCount++;
                } else {
                    failed.add(invite);
                }
            }
        }

        // Earlier failures not part of this pass are kept next to the new ones.
        List<FacebookInvite> allFailed = new ArrayList<>();
        List<FacebookInvite> previouslyFailed = PrefManager.getInstance().getFailedFacebookInvites();
        if (previouslyFailed != null) {
            for (FacebookInvite invite : previouslyFailed) {
                // contains goes by FacebookInvite.equals. An old failure that was retried in this
                // pass is dropped here, so it is listed again only if it failed once more.
                if (!toSend.contains(invite)) {
                    allFailed.add(invite);
                }
            }
        }
        allFailed.addAll(failed);
        PrefManager.getInstance().setFailedFacebookInvites(allFailed);

        // The total grows only by the invites in chunks that succeeded.
        if (sentCount > 0) {
            PrefManager.getInstance().setPref(PrefManager.Keys.FACEBOOK_FRIENDS_INVITED_COUNT,
                    PrefManager.getInstance().getPrefLong(PrefManager.Keys.FACEBOOK_FRIENDS_INVITED_COUNT, 0L) + sentCount);
        }
        // A resend is not a new invite round.
        if (!fromFail) {
            PrefManager.getInstance().setPref(PrefManager.Keys.TIMES_FACEBOOK_INVITED,
                    PrefManager.getInstance().getPrefInt(PrefManager.Keys.TIMES_FACEBOOK_INVITED, 0) + 1);
        }
        // The event is sent even when sentCount is 0.
        AnalyticsManager.sendEvent(AnalyticsManager.Category.INVITES,
                fromFail ? "Resent failed facebook invites" : "Sent facebook invites", "num", (long) sentCount);

        // This list still holds the SENT and PRUNED invites that were skipped, and the other
        // invites now carry their new status.
        FacebookManager.getInstance().onInvitesSent(invites);
    }
}
