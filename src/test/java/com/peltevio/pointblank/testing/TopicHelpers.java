package com.peltevio.pointblank.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;

import com.peltevio.pointblank.LauncherActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the topic and search tests put on the server before the app looks (made earlier by other
 * users; the accounts and topics are MainHelpers'), and the touches they make. Callers hold the
 * state's lock while seeding.
 */
public final class TopicHelpers {

    private TopicHelpers() {
    }

    /**
     * A public question asked minutesAgo minutes ago, filed under the topics, upvoted by the
     * voters.
     */
    public static Question publicQuestion(ServerState state, User asker, String text, int minutesAgo,
                                          Topic[] topics, User... voters) {
        Question question = new Question(state.newId(), asker.id, Question.TYPE_PUBLIC, text,
                System.currentTimeMillis() - minutesAgo * 60000L);
        for (Topic topic : topics) {
            question.topicIds.add(topic.id);
        }
        for (User voter : voters) {
            question.upvoterIds.add(voter.id);
        }
        state.questions().add(question);
        return question;
    }

    /**
     * A finger's tap on a toggle: pressed while it clicks, as the app's handlers check
     * isPressed() to tell a tap from a change the code makes.
     */
    public static void tap(CompoundButton button) {
        button.setPressed(true);
        button.performClick();
        button.setPressed(false);
    }

    /**
     * The app's start for the signed-in user: the launcher opens MainActivity, whose intent is
     * returned (the tests open their screen from there).
     */
    public static Intent startApp() throws InterruptedException {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the app did not open MainActivity");
    }
}
