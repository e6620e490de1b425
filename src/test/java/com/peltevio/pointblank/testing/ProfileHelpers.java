package com.peltevio.pointblank.testing;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.backend.model.Media;
import com.peltevio.pointblank.backend.model.Post;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.fragment.ProfileFragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * What the profile tests put on the server before the app looks (made earlier by other users;
 * the accounts are MainHelpers'), the phone's contacts, the profile tab, and their touches.
 * Callers hold the state's lock while seeding.
 */
public final class ProfileHelpers {

    private ProfileHelpers() {
    }

    public static Question question(ServerState state, User asker, String type, User to, String text) {
        Question question = new Question(state.newId(), asker.id, type, text, System.currentTimeMillis());
        question.toUserId = to != null ? to.id : null;
        state.questions().add(question);
        return question;
    }

    /** An answer to the question, with a photo or video ("photo", "video") or none (null). */
    public static Post answer(ServerState state, User author, Question question, String text, String mediaType) {
        Post post = new Post(state.newId(), author.id, System.currentTimeMillis());
        post.questionId = question != null ? question.id : null;
        post.text = text;
        if (mediaType != null) {
            String url = "http://media.example/" + post.id + (Media.VIDEO.equals(mediaType) ? ".mp4" : ".jpg");
            post.media = new Media(mediaType, url, "http://media.example/" + post.id + "_preview.jpg");
            post.media.width = 640;
        }
        state.posts().add(post);
        return post;
    }

    /** The main screen's profile tab, once its page is made. */
    public static ProfileFragment profileFragment(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                return (ProfileFragment) fragment;
            }
        }
        throw new AssertionError("no profile tab");
    }

    /**
     * The phone's address book as the contacts provider answers it: pairs of display name and
     * number, e.g. contacts("Bob", "+1 555 010 2030").
     */
    public static void contacts(String... namesAndNumbers) {
        PhoneContacts provider = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
        provider.namesAndNumbers = namesAndNumbers;
    }

    /**
     * The device's contacts provider, holding what contacts(...) put in it: each query (the app
     * reads them more than once, closing what it read) gets a cursor of its own, by name.
     */
    public static class PhoneContacts extends ReadOnlyProvider {
        String[] namesAndNumbers = new String[0];

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            if (!ContactsContract.CommonDataKinds.Phone.CONTENT_URI.equals(uri)) {
                return null;
            }
            List<String[]> rows = new ArrayList<>();
            for (int i = 0; i + 1 < namesAndNumbers.length; i += 2) {
                rows.add(new String[]{namesAndNumbers[i], namesAndNumbers[i + 1]});
            }
            Collections.sort(rows, new Comparator<String[]>() {
                @Override
                public int compare(String[] a, String[] b) {
                    return a[0].compareTo(b[0]);
                }
            });
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = ContactsContract.CommonDataKinds.Phone.NUMBER.equals(projection[i]) ? row[1] : row[0];
                }
                cursor.addRow(values);
            }
            return cursor;
        }
    }

    /** A finger's tap on the view: down and up at its middle, with the looper run after. */
    public static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * A user's profile, opened as a tap on the user opens it, once its list, laid out, holds what
     * the check looks for.
     */
    public static ProfileActivity openProfile(String username, final ListCheck ready) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class,
                ProfileActivity.getLaunchIntent(RuntimeEnvironment.getApplication(), username)).setup().get();
        final RecyclerView list = (RecyclerView) profile.findViewById(R.id.profile_rv);
        if (!MainHelpers.await(profile, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return ready.holds(list);
            }
        })) {
            throw new AssertionError(username + "'s profile did not show what was waited for");
        }
        return profile;
    }

    public interface ListCheck {
        boolean holds(RecyclerView list);
    }
}
