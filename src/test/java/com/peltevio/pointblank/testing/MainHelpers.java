package com.peltevio.pointblank.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.peltevio.pointblank.LauncherActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.manager.PrefManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests put on the server before the app looks (made earlier by other users, at the
 * given minutes ago), and what they read off the screens: the one copy of these that the tests
 * and the other helpers share, with the main screen's own steps. Callers hold the state's lock
 * while seeding.
 */
public final class MainHelpers {

    private static final long MINUTE = 60 * 1000L;

    private MainHelpers() {
    }

    /** An account made earlier by someone else: "bob" is Bob Doe. */
    public static User user(ServerState state, String username) {
        return user(state, username, username.substring(0, 1).toUpperCase() + username.substring(1) + " Doe");
    }

    /** An account made earlier by someone else, with the full name it shows. */
    public static User user(ServerState state, String username, String fullname) {
        synchronized (state) {
            User user = state.createUser();
            user.username = username;
            user.fullname = fullname;
            user.email = username + "@example.com";
            user.setPassword("secret12");
            return user;
        }
    }

    public static Topic topic(ServerState state, String name) {
        Topic topic = new Topic(state.newId(), name, System.currentTimeMillis());
        state.topics().put(topic.id, topic);
        return topic;
    }

    /** A question to everyone ("public") or to one user ("user", to not null). */
    public static Question question(ServerState state, User asker, User to, String text, int minutesAgo) {
        Question question = new Question(state.newId(), asker.id, to == null ? Question.TYPE_PUBLIC : Question.TYPE_USER,
                text, System.currentTimeMillis() - minutesAgo * MINUTE);
        question.toUserId = to == null ? null : to.id;
        state.questions().add(question);
        return question;
    }

    /** An answer to the question, or a status update when question is null. */
    public static Post post(ServerState state, User author, Question question, String text, int minutesAgo) {
        return post(state, author, question, null, text, minutesAgo);
    }

    /** A post: an answer (question given), a status or a reply (parent given). */
    public static Post post(ServerState state, User author, Question question, Post parent, String text, int minutesAgo) {
        Post post = new Post(state.newId(), author.id, System.currentTimeMillis() - minutesAgo * MINUTE);
        post.questionId = question == null ? null : question.id;
        post.parentId = parent == null ? null : parent.id;
        post.text = text;
        state.posts().add(post);
        return post;
    }

    /**
     * The app's first start, before the user signs in: the launcher takes the server's flags
     * into use (a signed-in start keeps the flags taken then) and opens the welcome screen.
     */
    public static void firstStart() throws InterruptedException {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("the app did not start");
    }

    /**
     * MainActivity as the app opens it for a signed-in user who has been through the topics
     * onboarding, laid out at a phone's size.
     */
    public static MainActivity startMain() {
        PrefManager.getInstance().setPref("HAS_SEEN_TOPICS_ONBOARDING", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        layout(main);
        return main;
    }

    /** The shown fragment of the type, among the activity's fragments and their children, or null. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager().getFragments(), type);
    }

    private static <T extends Fragment> T find(List<Fragment> fragments, Class<T> type) {
        if (fragments == null) {
            return null;
        }
        for (Fragment fragment : fragments) {
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return type.cast(fragment);
            }
            T child = find(fragment.getChildFragmentManager().getFragments(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }

    /** Lays the activity's window out at a phone's size, as a frame would. */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
    }

    /** Runs the main looper, laying the screen out each time, until the check holds or time is up. */
    public static boolean await(Activity activity, long timeoutMs, Check check) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            layout(activity);
            if (check.holds()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            Thread.sleep(20);
        }
    }

    public interface Check {
        boolean holds() throws Exception;
    }

    /**
     * The end of a pull to refresh: Robolectric draws no frames, so the spinner's animation that
     * ends the pull never runs; its listener is called as the animation's end calls it.
     */
    public static void pullDown(View view) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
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

    /** The row shown for an adapter position, or null when it is not on screen. */
    public static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /** The text of a row's TextView, or null when the row or the view is not shown. */
    public static String text(RecyclerView list, int position, int id) {
        View row = row(list, position);
        View view = row == null ? null : row.findViewById(id);
        return view == null || view.getVisibility() != View.VISIBLE ? null : ((TextView) view).getText().toString();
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

    /** A picture as a camera or a server gives it: a black JPEG of the size. */
    public static byte[] jpeg(int width, int height) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }
}
