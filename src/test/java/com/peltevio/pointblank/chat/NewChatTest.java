/*
 * Drives the start of a new chat from end to end against the test server. The first row of the
 * conversations list opens the people search, the query "Bo" is typed there, and the first match
 * is tapped. A first message is then sent from the chat screen. Each screen is built by
 * Robolectric from the Intent the previous screen started, so control passes along through
 * captured intents rather than real navigation. Users and a message are put into the server state
 * before any screen opens, and the stored messages are read back at the end.
 */
package com.peltevio.pointblank.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.EditText;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ChatActivity;
import com.peltevio.pointblank.activity.ChatSearchActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.backend.model.Message;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.ChatHelpers;
import com.peltevio.pointblank.testing.MainHelpers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class NewChatTest extends AppTest {

    /**
     * The list's "start a conversation" row opens the people search; what is typed finds
     * the people who take messages; a tap opens the chat with that person, where the first
     * message goes out.
     */
    @Test
    public void findsSomeoneToMessageAndOpensTheChat() throws Exception {
        // The signed-in user sends the message and bob is the expected recipient. bobby is a
        // second match for the prefix "Bo", and cat exists only to give the list a conversation.
        final User ann = signIn("ann", "secret12");
        final User bob = MainHelpers.user(server.getState(), "bob", "Bob Stone");
        MainHelpers.user(server.getState(), "bobby", "Bobby Hill");
        User cat = MainHelpers.user(server.getState(), "cat", "Cat Reed");
        // Boris takes no messages, so no search for a chat finds him.
        MainHelpers.user(server.getState(), "boris", "Boris Lane").messageable = false;
        // With cat's message in place, the list is expected to show 2 rows below: the
        // start-a-conversation row at index 0 and this conversation.
        ChatHelpers.text(server.getState(), cat, ann, "hello?", System.currentTimeMillis());
        // A zero wait here; the activity starts checked later in this test come from the clicks
        // that follow.
        nextStartedActivity(0);

        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        RecyclerView conversations = ChatHelpers.openMessages(main, 2);
        MainHelpers.row(conversations, 0).findViewById(R.id.start_conversation_container).performClick();
        Intent searchIntent = nextStartedIntent(5000);
        assertEquals(ChatSearchActivity.class.getName(), searchIntent.getComponent().getClassName());

        final ChatSearchActivity search = Robolectric.buildActivity(ChatSearchActivity.class, searchIntent).setup().get();
        MainHelpers.layout(search);
        // Typing into the SearchView's inner text field, search_src_text, is what runs the search,
        // as a user's typing would.
        SearchView searchView = MainHelpers.find(search.getWindow().getDecorView(), SearchView.class);
        ((EditText) searchView.findViewById(R.id.search_src_text)).setText("Bo");
        final RecyclerView results = (RecyclerView) search.findViewById(R.id.recyclerView);
        // Results arrive asynchronously. Seeing "bobby" at row 1 means both matches have loaded.
        // boris also starts with "Bo" but is not messageable, so the count asserted next is 2, not
        // 3.
        assertTrue(MainHelpers.await(search, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return "bobby".equals(MainHelpers.text(results, 1, R.id.text));
            }
        }));
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("bob", MainHelpers.text(results, 0, R.id.text));
        assertEquals("Bob Stone", MainHelpers.text(results, 0, R.id.text2));

        // Row 0 is bob, checked above by his username and display name, so the chat that opens
        // must be with him.
        MainHelpers.row(results, 0).performClick();
        Intent chatIntent = nextStartedIntent(5000);
        assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
        // The search screen closes itself with RESULT_OK once it has handed over to the chat
        // screen.
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, chatIntent).setup().get();
        // The action bar title shows the display name, not the username.
        assertEquals("Bob Stone", chat.getSupportActionBar().getTitle().toString());
        ((EditText) chat.findViewById(R.id.post_edit_text)).setText("hi bob, it's ann");
        chat.findViewById(R.id.send_button).performClick();
        // Sending is asynchronous. Waiting for exactly one stored message between the two users
        // also shows the message was not stored twice.
        assertTrue(MainHelpers.await(chat, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return ChatHelpers.between(server.getState(), ann, bob).size() == 1;
            }
        }));
        List<Message> sent = ChatHelpers.between(server.getState(), ann, bob);
        // The stored message must come from the signed-in user and keep the typed text unchanged.
        assertEquals(ann.id, sent.get(0).fromId);
        assertEquals("hi bob, it's ann", sent.get(0).text);
    }
}
