package com.peltevio.pointblank.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.peltevio.pointblank.LauncherActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What the topic and search tests put on the server before the app looks (made earlier by other
 * users), and the touches they make. Callers hold the state's lock while seeding.
 */
public final class TopicHelpers {

    private TopicHelpers() {
    }

    /** An account made earlier by someone else. */
    public static User user(ServerState state, String username) {
        User user = state.createUser();
        user.username = username;
        user.fullname = username.substring(0, 1).toUpperCase() + username.substring(1) + " Doe";
        user.email = username + "@example.com";
        user.setPassword("secret12");
        return user;
    }

    public static Topic topic(ServerState state, String name) {
        Topic topic = new Topic(state.newId(), name, System.currentTimeMillis());
        state.topics().put(topic.id, topic);
        return topic;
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

    /** Lays out the activity's window, as a frame on a device would. */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The shown view under root whose text is this, or null. */
    public static View withText(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The row of the (laid out) list that shows the text, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The first view of the type under root, or null. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
