package com.peltevio.pointblank.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.peltevio.pointblank.LauncherActivity;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.Topic;
import com.peltevio.pointblank.backend.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * What the ask, answer and question-list tests put on the server before the app looks (made
 * earlier by other users), the device's state they set, and what they read off the screens.
 * Callers hold the state's lock while seeding.
 */
public final class QuestionHelpers {

    private QuestionHelpers() {
    }

    /**
     * Robolectric's device has no Play Services; this one has (the fused location the app asks
     * checks for them through this class of the served library).
     */
    @Implements(className = "com.google.android.gms.common.zze")
    public static class DeviceWithPlayServices {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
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

    /** A question asked minutesAgo minutes ago: public (to null) or to a user. */
    public static Question question(ServerState state, User asker, User to, String text, int minutesAgo) {
        Question question = new Question(state.newId(), asker.id, to == null ? Question.TYPE_PUBLIC : Question.TYPE_USER,
                text, System.currentTimeMillis() - minutesAgo * 60000L);
        question.toUserId = to != null ? to.id : null;
        state.questions().add(question);
        return question;
    }

    /** A post made minutesAgo minutes ago: an answer (question given), a status or a reply (parent given). */
    public static Post post(ServerState state, User author, Question question, Post parent, String text, int minutesAgo) {
        Post post = new Post(state.newId(), author.id, System.currentTimeMillis() - minutesAgo * 60000L);
        post.questionId = question != null ? question.id : null;
        post.parentId = parent != null ? parent.id : null;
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

    /** Where the device's GPS last found it. */
    public static void deviceAt(double latitude, double longitude) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** A photo in the app's files, as the gallery hands it back. */
    public static Uri photo(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return Uri.fromFile(file);
    }

    /**
     * A tap: the click, then the main looper run (the app's click listeners take one click per
     * frame).
     */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the item of the popup menu on screen (an overflow or sort menu) with the title. */
    public static void menuItem(String title) {
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(((MenuItem) menu.getAdapter().getItem(i)).getTitle()))) {
                menu.performItemClick(menu.getChildAt(i), i, menu.getAdapter().getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Lays out the activity's window, as a frame on a device would. */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    /** The shown view under root whose text is the given one, or null. */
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

    /** The row of the list (laid out) that shows the text, or null. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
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
}
