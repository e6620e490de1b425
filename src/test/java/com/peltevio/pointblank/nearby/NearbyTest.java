/*
 * Runs the Nearby screen against questions the @Before step seeds at fixed coordinates: two near
 * the device's location and one far from it. Before each test, the location permissions are
 * granted, Robolectric's location manager gets a last-known GPS fix, the questions are added under
 * the server state's lock, and the main screen is started once and polled until it has stored the
 * location in PrefManager. The tests then open NearbyActivity directly and read the list through
 * shows. They cover the default and Top sorts, picking another area through SetLocationActivity,
 * and a question asked from Nearby being stored with the device's coordinates.
 */
package com.peltevio.pointblank.nearby;

import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MainHelpers.texts;
import static com.peltevio.pointblank.testing.MediaHelpers.open;
import static com.peltevio.pointblank.testing.MediaHelpers.returnResult;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.AskPublicQuestionActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.NearbyActivity;
import com.peltevio.pointblank.activity.SetLocationActivity;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.manager.PrefManager;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.QuestionHelpers;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * Questions asked around a place: the Nearby screen over the device's location, its sort, picking
 * another area on the map (SetLocationActivity over the maps and places stand-ins), and asking
 * from it. The device (with Play Services) is where Robolectric's location manager says.
 */
@Config(shadows = QuestionHelpers.DeviceWithPlayServices.class)
public class NearbyTest extends AppTest {

    /**
     * The texts are shared by the seeding and by the assertions that look for them in the list.
     */
    private static final String COFFEE = "Best coffee near Union Square?";
    private static final String FERRY = "Is the Ferry Building market open today?";
    private static final String TIMES_SQUARE = "Pizza near Times Square?";

    /**
     * The signed-in user; the ask test checks the new question's asker against its id.
     */
    private User jane;

    @Before
    public void deviceInSanFrancisco() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The same coordinates the ask test expects on the question it sends.
        here.setLatitude(37.7749);
        here.setLongitude(-122.4194);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider gets a fix, as the device's last known location.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = state.createUser();
            bob.username = "bob";
            bob.fullname = "Bob";
            // Asked 3 hours ago, with 2 upvotes: the asker's and a second new user's.
            Question coffee = question(state, bob, COFFEE, 37.7880, -122.4075, 3);
            coffee.upvoterIds.add(bob.id);
            coffee.upvoterIds.add(state.createUser().id);
            // Asked 2 hours ago, with no upvotes.
            question(state, bob, FERRY, 37.7955, -122.3937, 2);
            // Asked 1 hour ago, far from the device.
            question(state, bob, TIMES_SQUARE, 40.7580, -73.9855, 1);
        }
        jane = signIn("jane", "secret12");
        nextStartedActivity(0);
        // The app's start after the log in: the main screen takes the device's location.
        Robolectric.buildActivity(MainActivity.class, MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // The main screen stores the location asynchronously, so the test waits until the
                // latitude key has a value.
                return PrefManager.getInstance().getPrefString("LOCATION_LAT", null) != null;
            }
        }));
        // Takes whatever the main screen started off the queue, so the tests' nextStartedIntent
        // calls see only their own intents.
        nextStartedActivity(0);
    }

    @Test
    public void questionsAskedAroundTheDevice() throws Exception {
        NearbyActivity nearby = openNearby();
        final RecyclerView list = (RecyclerView) nearby.findViewById(R.id.recyclerView);
        assertTrue(waitFor(10000, shows(list, COFFEE)));
        List<String> texts = texts(list);
        // By default, the question asked 2 hours ago is listed before the one asked 3 hours ago.
        assertTrue(texts.indexOf(FERRY) >= 0 && texts.indexOf(FERRY) < texts.indexOf(COFFEE));
        // Questions far from the device are left out.
        assertFalse(texts.contains(TIMES_SQUARE));

        // Top: the most upvoted first.
        list.findViewById(R.id.btn_2).performClick();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // The list is laid out again on each poll, because the rows change after the sort.
                layout((Activity) list.getContext());
                List<String> texts = texts(list);
                // The question with 2 upvotes must come before the one with 0.
                return texts.contains(FERRY) && texts.indexOf(COFFEE) < texts.indexOf(FERRY);
            }
        }));
    }

    @Test
    public void pickAnotherAreaOnTheMap() throws Exception {
        NearbyActivity nearby = openNearby();
        final RecyclerView list = (RecyclerView) nearby.findViewById(R.id.recyclerView);
        assertTrue(waitFor(10000, shows(list, COFFEE)));
        // The location label opens the area picker.
        list.findViewById(R.id.location_tv).performClick();
        Intent pick = nextStartedIntent(1000);
        assertEquals(SetLocationActivity.class.getName(), pick.getComponent().getClassName());

        SetLocationActivity setLocation = (SetLocationActivity) open(pick).get();
        // The map comes a moment after the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        final AutoCompleteTextView search = (AutoCompleteTextView) setLocation.findViewById(R.id.autocompleteSuggestions);
        search.setText("times square");
        // The search action runs the place lookup for the typed text.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                return search.getAdapter() != null && search.getAdapter().getCount() == 1;
            }
        }));
        assertEquals("Times Square, New York, NY, USA", search.getAdapter().getItem(0));
        // The listener is called directly, with a null parent and view, so it is told only
        // position 0.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Runs the work the selection posted to the main looper before the button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        setLocation.findViewById(R.id.setLocationButton).performClick();
        // Hands the chosen area back to Nearby as the picker's result.
        returnResult(nearby, pick, setLocation);

        assertTrue(waitFor(10000, shows(list, TIMES_SQUARE)));
        // After the switch, questions near the device are no longer listed.
        assertFalse(texts(list).contains(COFFEE));
    }

    @Test
    public void askNearbyIsListedNearby() throws Exception {
        NearbyActivity nearby = openNearby();
        nearby.findViewById(R.id.ask_fab).performClick();
        Intent askIntent = nextStartedIntent(1000);
        // Nearby's button opens the ask screen in its nearby mode, passed as a serializable extra.
        assertEquals(AskPublicQuestionActivity.Screen.ASK_COMPOSE_NEARBY,
                askIntent.getSerializableExtra(AskPublicQuestionActivity.EXTRA_SCREEN));
        AskPublicQuestionActivity ask = (AskPublicQuestionActivity) open(askIntent).get();
        ((EditText) ask.findViewById(R.id.ask_question_edit_text)).setText("Where to watch the sunset?");
        ask.findViewById(R.id.sendButton).performClick();
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                // The question list is server state, so it is read under its lock, even inside the
                // poll.
                synchronized (server.getState()) {
                    for (Question question : server.getState().questions()) {
                        if ("Where to watch the sunset?".equals(question.text)) {
                            return true;
                        }
                    }
                    return false;
                }
            }
        }));
        Question asked = null;
        // Looked up again after the wait, under the lock; if several match, the last one is kept.
        synchronized (server.getState()) {
            for (Question question : server.getState().questions()) {
                if ("Where to watch the sunset?".equals(question.text)) {
                    asked = question;
                }
            }
        }
        assertEquals(jane.id, asked.askerId);
        // The question carries the device's coordinates, within 1e-6 degrees.
        assertEquals(37.7749, asked.latitude, 1e-6);
        assertEquals(-122.4194, asked.longitude, 1e-6);

        // A fresh Nearby screen loads the list again from the server.
        NearbyActivity again = openNearby();
        RecyclerView list = (RecyclerView) again.findViewById(R.id.recyclerView);
        assertTrue(waitFor(10000, shows(list, "Where to watch the sunset?")));
    }

    /** The Nearby screen, as Discover's Nearby button opens it. */
    private NearbyActivity openNearby() {
        // setup takes the activity through create, start and resume before returning it.
        return Robolectric.buildActivity(NearbyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), NearbyActivity.class)).setup().get();
    }

    /** Lays the screen out on a tall display and looks for the text in the list. */
    private static Condition shows(final RecyclerView list, final String text) {
        return new Condition() {
            @Override
            public boolean holds() {
                // Lays the screen out before reading texts, so rows that arrived since the last
                // poll are bound.
                layout((Activity) list.getContext());
                return texts(list).contains(text);
            }
        };
    }

    /** A public question bob asked the given number of hours ago at a place. */
    private static Question question(ServerState state, User asker, String text, double latitude, double longitude,
                                     int hoursAgo) {
        // 3600000L makes the product long. For 3 hours the time is 10800000 ms before now.
        Question question = new Question(state.newId(), asker.id, Question.TYPE_PUBLIC, text,
                System.currentTimeMillis() - hoursAgo * 3600000L);
        question.latitude = latitude;
        question.longitude = longitude;
        state.questions().add(question);
        return question;
    }
}
