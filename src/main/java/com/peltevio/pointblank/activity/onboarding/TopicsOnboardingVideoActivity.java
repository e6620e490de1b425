/*
 * Plays a topics onboarding video once and then hands off to TopicsOnboardingActivity. onCreate
 * binds views, sends a presented event, records in preferences that the onboarding was seen and
 * loads a raw video resource into the VideoView. onResume starts playback, and finish, whether
 * called from the next button or elsewhere, launches the following onboarding screen.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmetec.service.tracking.event.TopicsOnboardingPresentedEvent;
import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractPointBlankActivity;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.network.ReactiveAPIService;

public class TopicsOnboardingVideoActivity extends AbstractPointBlankActivity {

    @Bind(R.id.videoView) VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topics_video_onboarding);
        ButterKnife.bind(this);

        ReactiveAPIService.getInstance().sendEventV2(new TopicsOnboardingPresentedEvent());

        // Topics onboarding has been seen and shouldn't need to be seen again
        PrefManager.getInstance().setPref("HAS_SEEN_TOPICS_ONBOARDING", true);

        // The URI joins the package name and the numeric raw resource id under the
        // android.resource scheme, which VideoView can open like any other URI.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.topic_onboarding;
        videoView.setVideoURI(Uri.parse(path));
    }

    @Override
    protected void onResume() {
        super.onResume();
        videoView.start();
    }

    @Override
    public void finish() {
        super.finish();
        // Starting the next activity inside finish means any call to finish continues the
        // onboarding, not just a tap on the next button.
        startActivity(new Intent(this, TopicsOnboardingActivity.class));
    }

    @Override
    public String getCurrentScreen() {
        return "TOPICS_ONBOARDING";
    }

    @OnClick(R.id.next_button)
    void onNextClicked() {
        finish();
    }
}
