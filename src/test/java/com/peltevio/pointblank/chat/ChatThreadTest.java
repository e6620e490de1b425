/*
 * Drives a real chat thread between ann and bob against the backend replacement: opening and
 * paging it, marking messages seen, and sending text, stickers, a camera photo, a recorded video
 * and GIFs from the gallery or the GIF search. Each test signs ann in, seeds bob and messages into
 * the server state, walks from the main screen's messages list into ChatActivity, then waits on
 * both the screen and the server. Media tests stand in for the device: they register a camera
 * activity, write the files a camera or recorder would, hand results back with receiveResult, or
 * serve a one-image media store through the Gallery provider. awaitSent and uploaded read the
 * server's copy of the third message and the bytes kept under its URL.
 */
package com.peltevio.pointblank.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.ChatActivity;
import com.peltevio.pointblank.activity.MainActivity;
import com.peltevio.pointblank.activity.RiffsySearchActivity;
import com.peltevio.pointblank.activity.VideoCameraActivity;
import com.peltevio.pointblank.backend.model.Message;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.ChatHelpers;
import com.peltevio.pointblank.testing.MainHelpers;
import com.peltevio.pointblank.testing.ReadOnlyProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

public class ChatThreadTest extends AppTest {

    /**
     * Spacing for seeded message times, so their order on the server follows their index.
     */
    private static final long MINUTE = 60 * 1000L;

    /**
     * Set by whichever test signs in; awaitSent, uploaded and the refused-message test read them
     * afterwards.
     */
    private User ann;
    private User bob;

    /**
     * A conversation opens on its newest page, marks what bob wrote as seen, loads the older
     * page when scrolled to the top, and shows a message while it sends, then as sent.
     */
    @Test
    public void opensTheThreadPagesBackAndSends() throws Exception {
        ann = signIn("ann", "secret12");
        bob = MainHelpers.user(server.getState(), "bob", "Bob Stone");
        // Message i is stamped start + i minutes, so message 25 lands five minutes before now.
        long start = System.currentTimeMillis() - 30 * MINUTE;
        // Odd i goes from bob to ann, even i from ann to bob; seen is true only for i below 23, so
        // bob's messages 23 and 25 start unseen.
        for (int i = 1; i <= 25; i++) {
            ChatHelpers.text(server.getState(), i % 2 == 0 ? ann : bob, i % 2 == 0 ? bob : ann,
                    "message " + i, start + i * MINUTE).seen = i < 23;
        }
        final ChatActivity chat = openChat();
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);

        // The newest 20, the newest at the bottom; what bob wrote is seen.
        assertTrue(MainHelpers.await(chat, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                synchronized (server.getState()) {
                    // Index 24 is message 25, bob's newest and unseen at seeding, so this waits
                    // for opening the thread to mark it seen.
                    return list.getAdapter().getItemCount() == 20 && ChatHelpers.between(server.getState(), ann, bob).get(24).seen;
                }
            }
        }));
        // Only 20 of the 25 are loaded, so row 19 is the last loaded row and holds message 25.
        assertEquals("message 25", MainHelpers.text(list, 19, R.id.text));
        // Index 22 is message 23, bob's other unseen message, which the same opening must mark
        // too.
        assertTrue(ChatHelpers.between(server.getState(), ann, bob).get(22).seen);

        // Scrolling far past the top is what triggers the load of the older page.
        list.scrollBy(0, -5000);
        assertTrue(MainHelpers.await(chat, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                // 20 on screen plus the 5 older ones.
                return list.getAdapter().getItemCount() == 25;
            }
        }));
        // The older page goes above the messages on screen, which stay in place.
        list.scrollToPosition(0);
        // Lets the list finish laying out after the jump, so row 0 is bound before its text is
        // read.
        ChatHelpers.settle(chat);
        assertEquals("message 1", MainHelpers.text(list, 0, R.id.text));

        ((EditText) chat.findViewById(R.id.post_edit_text)).setText("  see you at 5 ");
        chat.findViewById(R.id.send_button).performClick();
        MainHelpers.layout(chat);
        // The new message is the 26th item, row 25, shown before the server has answered.
        assertEquals("see you at 5", MainHelpers.text(list, 25, R.id.text));
        // Right after the click, before any reply, the row's timestamp shows the sending text.
        assertEquals(chat.getString(R.string.sending), MainHelpers.text(list, 25, R.id.timestamp_tv));
        assertTrue(MainHelpers.await(chat, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                // Done once the server holds the 26th message and the row no longer shows the
                // sending text.
                return ChatHelpers.between(server.getState(), ann, bob).size() == 26
                        && !chat.getString(R.string.sending).equals(MainHelpers.text(list, 25, R.id.timestamp_tv));
            }
        }));
        Message sent = ChatHelpers.between(server.getState(), ann, bob).get(25);
        assertEquals(ann.id, sent.fromId);
        assertEquals("see you at 5", sent.text);
        // The row left the sending state by succeeding, not by showing the failure text.
        assertNotEquals(chat.getString(R.string.message_failed_to_send), MainHelpers.text(list, 25, R.id.timestamp_tv));
        // A successful send clears the input box.
        assertEquals("", ((EditText) chat.findViewById(R.id.post_edit_text)).getText().toString());
    }

    /** A message the server refuses (bob takes no more messages) shows as failed. */
    @Test
    public void refusedMessageShowsAsFailed() throws Exception {
        final ChatActivity chat = openChatWithTwoMessages();
        synchronized (server.getState()) {
            // Set after the thread is open, under the state's lock, so only the coming send is
            // refused.
            bob.messageable = false;
        }
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);
        ((EditText) chat.findViewById(R.id.post_edit_text)).setText("still there?");
        chat.findViewById(R.id.send_button).performClick();
        assertTrue(MainHelpers.await(chat, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                // Row 2 is the third item, the message being sent after the two seeded ones.
                return chat.getString(R.string.message_failed_to_send).equals(MainHelpers.text(list, 2, R.id.timestamp_tv));
            }
        }));
        assertEquals("still there?", MainHelpers.text(list, 2, R.id.text));
        // The server kept neither a third message nor anything from the refused send.
        assertEquals(2, ChatHelpers.between(server.getState(), ann, bob).size());
    }

    /** Only blanks typed: the send button stays off and nothing goes out. */
    @Test
    public void blankMessageIsNotSent() throws Exception {
        ChatActivity chat = openChatWithTwoMessages();
        ((EditText) chat.findViewById(R.id.post_edit_text)).setText("   ");
        // Blank-only input leaves the button disabled.
        assertFalse(chat.findViewById(R.id.send_button).isEnabled());
        // A click anyway must still send nothing.
        chat.findViewById(R.id.send_button).performClick();
        // A check that never holds just lets one second pass on the chat screen, giving any stray
        // send time to show.
        MainHelpers.await(chat, 1000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return false;
            }
        });
        // Neither the list nor the server gained a third message.
        assertEquals(2, ((RecyclerView) chat.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(2, ChatHelpers.between(server.getState(), ann, bob).size());
    }

    /** A sticker from the sticker panel goes out as that sticker. */
    @Test
    public void sendsASticker() throws Exception {
        ChatActivity chat = openChatWithTwoMessages();
        // Opens the sticker panel, whose list is then settled before a row is picked.
        chat.findViewById(R.id.stickers_button).performClick();
        ChatHelpers.settle(chat);
        RecyclerView stickers = (RecyclerView) chat.findViewById(R.id.rvStickers);
        // Row 1 is the panel's second sticker, which must arrive as sticker_2 of the default pack.
        MainHelpers.row(stickers, 1).performClick();
        Message sent = awaitSent(chat, Message.STICKER);
        assertEquals("default", sent.stickerPack);
        assertEquals("sticker_2", sent.stickerItem);
    }

    /** A photo taken with the device's camera, confirmed in the preview, is uploaded. */
    @Test
    public void sendsAPhotoFromTheCamera() throws Exception {
        // Camera permission plus an activity that answers ACTION_IMAGE_CAPTURE in the default
        // category, so the app's capture intent resolves to something it can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
        ChatActivity chat = openChatWithTwoMessages();

        chat.findViewById(R.id.camera_button).performClick();
        ChatHelpers.settle(chat);
        // The photo button starts the capture; the test plays the camera's part from here.
        chat.findViewById(R.id.photo_btn).performClick();
        Intent capture = nextStartedIntent(5000);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The camera writes the photo where it was asked to.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new File(output.getPath()));
        // The result carries no data, so the app must read the photo from the output path it chose
        // itself.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        ChatHelpers.settle(chat);
        // Confirms the photo in the preview, which starts the upload.
        chat.findViewById(R.id.select_btn).performClick();

        Message sent = awaitSent(chat, Message.PHOTO);
        // The message points at a .jpg and the server holds a non-empty upload under that name.
        assertTrue(sent.media.url.endsWith(".jpg") && uploaded(sent).length > 0);
    }

    /** A video recorded in the app's video camera is uploaded. */
    @Test
    public void sendsAVideoFromTheVideoCamera() throws Exception {
        // Both permissions the in-app video camera needs, granted before the chat opens.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        ChatActivity chat = openChatWithTwoMessages();

        chat.findViewById(R.id.camera_button).performClick();
        ChatHelpers.settle(chat);
        chat.findViewById(R.id.video_btn).performClick();
        Intent record = nextStartedIntent(5000);
        assertEquals(VideoCameraActivity.class.getName(), record.getComponent().getClassName());
        // Plays the recorder's part: a short file of fixed bytes in the app's files directory,
        // returned as the result's data URI.
        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "VIDEO_1.mp4");
        write(video, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'm', 'p', '4', '2'});
        shadowOf(chat).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        Message sent = awaitSent(chat, Message.VIDEO);
        // The upload must equal the written file byte for byte.
        assertArrayEquals(Files.readAllBytes(video.toPath()), uploaded(sent));
    }

    /** A GIF picked from the device's gallery, confirmed in the preview, is uploaded as a GIF. */
    @Test
    public void sendsAGifFromTheGallery() throws Exception {
        // A small file in the external files directory, whose path the Gallery provider reports as
        // its only image.
        File gif = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "dance.gif");
        write(gif, "GIF89a;".getBytes("US-ASCII"));
        // Static, because Robolectric creates the provider itself; it must be set before the
        // provider is registered.
        Gallery.path = gif.getAbsolutePath();
        // Registers Gallery under the media store's authority, so the app's gallery queries reach
        // it.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        ChatActivity chat = openChatWithTwoMessages();

        chat.findViewById(R.id.gallery_button).performClick();
        ChatHelpers.settle(chat);
        RecyclerView grid = (RecyclerView) chat.findViewById(R.id.media_rv);
        // Taps the thumbnail of the grid's first and only item, then confirms the preview below.
        MainHelpers.row(grid, 0).findViewById(R.id.thumbnail_iv).performClick();
        ChatHelpers.settle(chat);
        chat.findViewById(R.id.select_btn).performClick();

        Message sent = awaitSent(chat, Message.GIF);
        // The gallery file goes up unchanged.
        assertArrayEquals(Files.readAllBytes(gif.toPath()), uploaded(sent));
    }

    /** A GIF chosen in the GIF search goes out by its address; nothing is uploaded. */
    @Test
    public void sendsAGifFromTheGifSearch() throws Exception {
        ChatActivity chat = openChatWithTwoMessages();
        chat.findViewById(R.id.gif_button).performClick();
        Intent search = nextStartedIntent(5000);
        assertEquals(RiffsySearchActivity.class.getName(), search.getComponent().getClassName());
        // What the search hands back for the GIF picked (its results come from Riffsy's host).
        Uri picked = Uri.parse("https://media.riffsy.com/images/5e1/dance.gif");
        shadowOf(chat).receiveResult(search, Activity.RESULT_OK, new Intent().setData(picked));

        Message sent = awaitSent(chat, Message.GIF);
        // The message carries the picked URL as its media address.
        assertEquals(picked.toString(), sent.media.url);
    }

    /** The device's media store as the gallery reads it: the one image the test made, no videos. */
    public static class Gallery extends ReadOnlyProvider {
        /**
         * Read by query on every call; set by the test before registration.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // The cursor has exactly the columns asked for; a URI other than the external images
            // one gets it empty, so video queries find nothing.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // The data column gets the test file's path, the date-taken column a fixed
                    // value, every other column "1".
                    row[i] = MediaStore.Images.Media.DATA.equals(projection[i]) ? path
                            : MediaStore.Images.Media.DATE_TAKEN.equals(projection[i]) ? "1500000000000" : "1";
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /**
     * Seeds bob writing two minutes ago and ann answering one minute ago, then waits until both
     * show, giving later tests rows 0 and 1 and leaving row 2 for what they send.
     */
    private ChatActivity openChatWithTwoMessages() throws Exception {
        ann = signIn("ann", "secret12");
        bob = MainHelpers.user(server.getState(), "bob", "Bob Stone");
        long now = System.currentTimeMillis();
        ChatHelpers.text(server.getState(), bob, ann, "hi ann", now - 2 * MINUTE);
        ChatHelpers.text(server.getState(), ann, bob, "hi bob", now - MINUTE);
        final ChatActivity chat = openChat();
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);
        assertTrue(MainHelpers.await(chat, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                return list.getAdapter().getItemCount() == 2;
            }
        }));
        return chat;
    }

    /** From the app's start: the Activity tab's messages list, then a tap on bob's conversation. */
    private ChatActivity openChat() throws Exception {
        // A zero wait takes any start already recorded, so the next started intent read below is
        // the one the tap makes.
        nextStartedActivity(0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                MainActivity.getLaunchIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Row 0 of the returned list is the "start a conversation" header, so row 1 is bob's
        // conversation.
        RecyclerView conversations = ChatHelpers.openMessages(main, 2);
        MainHelpers.row(conversations, 1).performClick();
        Intent intent = nextStartedIntent(5000);
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric only records the started intent; the test builds the chat screen from it.
        return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
    }

    /**
     * Waits until the server holds ann's third message in the thread and the screen shows it as
     * sent with its media; returns the server's copy, of the given type.
     */
    private Message awaitSent(ChatActivity chat, String type) throws Exception {
        final RecyclerView list = (RecyclerView) chat.findViewById(R.id.recyclerView);
        assertTrue(MainHelpers.await(chat, 10000, new MainHelpers.Check() {
            @Override
            public boolean holds() {
                // Row 2 may not be bound yet, hence the null check before its views are read.
                View row = MainHelpers.row(list, 2);
                // Waits for the server's third message, its media shown, and a timestamp holding a
                // digit, which the row shows once the send is done.
                return ChatHelpers.between(server.getState(), ann, bob).size() == 3 && row != null
                        && row.findViewById(R.id.media_container).getVisibility() == View.VISIBLE
                        && MainHelpers.text(list, 2, R.id.timestamp_tv).matches(".*[0-9].*");
            }
        }));
        List<Message> thread = ChatHelpers.between(server.getState(), ann, bob);
        assertEquals(ann.id, thread.get(2).fromId);
        assertEquals(type, thread.get(2).type);
        return thread.get(2);
    }

    /** The bytes the server keeps at the message's media URL. */
    private byte[] uploaded(Message message) {
        synchronized (server.getState()) {
            // The server keeps uploads by the URL's last segment: a URL ending in "/abc.jpg" is
            // read back as "abc.jpg".
            return server.getState().upload(message.media.url.substring(message.media.url.lastIndexOf('/') + 1));
        }
    }

    private static void writePhoto(File file) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // A 64 by 48 bitmap compressed at quality 90, so the file is a decodable JPEG as a camera
        // would leave it.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    private static void write(File file, byte[] bytes) throws Exception {
        // Creates the parent directories if missing, since the external files directory may not
        // exist yet.
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
    }
}
