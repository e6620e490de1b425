package com.peltevio.pointblank.testing;

import static com.peltevio.pointblank.testing.MainHelpers.await;
import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MainHelpers.row;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.model.Message;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat tests' helpers: what the other people on the server (MainHelpers.user) wrote, and the
 * conversations list as the screen shows it.
 */
public final class ChatHelpers {

    private ChatHelpers() {
    }

    /** A text message the server holds, sent from one user to the other at the given time. */
    public static Message text(ServerState state, User from, User to, String text, long at) {
        synchronized (state) {
            Message message = new Message(state.newId(), from.id, to.id, Message.TEXT, at);
            message.text = text;
            state.messages().add(message);
            return message;
        }
    }

    /** The messages the server holds between the two users, in the order sent. */
    public static List<Message> between(ServerState state, User one, User other) {
        synchronized (state) {
            List<Message> messages = new ArrayList<>();
            for (Message message : state.messages()) {
                if (message.between(one.id, other.id)) {
                    messages.add(message);
                }
            }
            return messages;
        }
    }

    /** Runs what is due on the main looper (e.g. a fragment just committed), then lays out. */
    public static void settle(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        layout(activity);
    }

    /**
     * On a MainActivity started as the app starts it: taps the Activity tab, then its messages
     * button, and returns the conversations list once it shows the given number of rows.
     */
    public static RecyclerView openMessages(final MainActivity main, final int rows) throws Exception {
        ((TabLayout) main.findViewById(R.id.sliding_tabs)).getTabAt(2).select();
        await(main, 5000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return main.findViewById(R.id.messages_button) != null;
            }
        });
        main.findViewById(R.id.messages_button).performClick();
        final RecyclerView[] list = new RecyclerView[1];
        if (!await(main, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                list[0] = (RecyclerView) main.findViewById(R.id.conversation_rv);
                return list[0] != null && row(list[0], rows - 1) != null;
            }
        })) {
            throw new AssertionError("the conversations did not show");
        }
        return list[0];
    }
}
