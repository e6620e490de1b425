/*
 * Shows a popup about one topic passed in the launch intent. It displays the topic's name, its
 * follower count and up to three preview questions, and it offers a follow toggle. Tapping the
 * toggle finishes the popup at once with a follow or unfollow result code and the topic in the
 * result intent. Tapping the backdrop or the close button acts like Back.
 */
package com.peltevio.pointblank.activity.onboarding;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AbstractEmojiActivity;
import com.peltevio.pointblank.model.Topic;

public class TopicOnboardingPopupActivity extends AbstractEmojiActivity {

	/**
	 * These result codes tell the caller which way the user toggled. The Topic comes back in the
	 * result intent, keyed by Topic's canonical class name.
	 */
	public static final int RESULT_CODE_FOLLOW = 4011;
	public static final int RESULT_CODE_UNFOLLOW = 5540;

	@Bind(R.id.topic_tv)
	TextView topicTV;

	@Bind(R.id.followers_tv)
	TextView followersTV;

	@Bind(R.id.follow_button)
	ToggleButton headerFollowButton;

	@Bind(R.id.question_container)
	LinearLayout questionContainer;

	@Bind(R.id.bottom_follow_button)
	ToggleButton bottomFollowButton;

    private Topic topic;

    /**
     * The topic is stored as a Serializable extra, keyed by the same canonical name that onCreate
     * reads.
     */
    public static Intent getLaunchIntent(Context context, Topic topic) {
        Intent ret = new Intent(context, TopicOnboardingPopupActivity.class);
        ret.putExtra(Topic.class.getCanonicalName(), topic);
        return ret;
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // The topic is read before super.onCreate and is then used without a null check, so every
        // launch intent must carry it, for example one built by getLaunchIntent.
        topic = (Topic) getIntent().getSerializableExtra(Topic.class.getCanonicalName());

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_onboarding_popup);
		ButterKnife.bind(this);

		// Only the bottom toggle is used for following, so the header toggle is hidden.
		headerFollowButton.setVisibility(View.GONE);

		followersTV.setText(getString(R.string.NUMBER_followers, topic.getFollowingCount()));
		topicTV.setText(topic.getName());

		// The initial checked state is set before the listener is attached below, so setting it
		// here cannot trigger a result or finish the popup.
		if (topic.getIsFollowing()) {
			bottomFollowButton.setChecked(true);
		} else {
			bottomFollowButton.setChecked(false);
		}

		bottomFollowButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Intent resultIntent = new Intent();
                // The topic is returned exactly as it was received; its following state is not
                // updated here.
                resultIntent.putExtra(Topic.class.getCanonicalName(), topic);
				// isPressed filters out changes made from code, so only a user's tap sets a result
				// and closes the popup.
				if (buttonView.isPressed()) {
					if (isChecked) {
						setResult(RESULT_CODE_FOLLOW, resultIntent);
					} else {
						setResult(RESULT_CODE_UNFOLLOW, resultIntent);
					}
					TopicOnboardingPopupActivity.this.finish();
				}
			}
		});

		// The container is cleared first so that only the rows added below appear.
		questionContainer.removeAllViews();
		// The header row is added only when there is at least one preview, so an empty or null
		// list leaves the container empty.
		if (topic.getQuestionPreviews() != null && topic.getQuestionPreviews().size() > 0) {
			LayoutInflater layoutInflater = getLayoutInflater();
			{
				View headerView = layoutInflater
						.inflate(R.layout.row_onboarding_topic_question_header, questionContainer, false);
				TextView header = (TextView) headerView.findViewById(R.id.textView);
				header.setText(getString(R.string.featured_in_TOPIC, topic.getName()));
				questionContainer.addView(headerView);
			}
			int count = 0;
			for (String question : topic.getQuestionPreviews()) {
				// This caps the list at three rows. For example, 5 previews produce the header
				// plus the first 3 questions.
				if (count == 3) {
					break;
				}
				View headerView = layoutInflater
						.inflate(R.layout.row_onboarding_topic_question, questionContainer, false);
				TextView header = (TextView) headerView.findViewById(R.id.textView);
				header.setText(question);
				questionContainer.addView(headerView);
				count++;
			}
		}
	}

	@OnClick({R.id.main_view, R.id.close_button})
	void onBackoutViewClicked() {
		// This closes the popup without calling setResult, so the caller gets neither follow code.
		onBackPressed();
	}

	@Override
	public String getCurrentScreen() {
		return "TOPICS_ONBOARDING";
	}
}
