/*
 * Checks how a user's photo and video answers reach the screens that show them, starting from
 * bob's profile seeded with photo answers. Tests tap the profile's media strip, media count or
 * picture and take the Intent that the tap started. They then build the target activity from that
 * Intent themselves, so the next screen reads exactly the extras the profile put in. Paging is
 * checked by item counts growing from a first page to all seeded photos. ReactiveAPIService's
 * singleton is inspected for the posts it keeps for the media screens.
 */
package com.peltevio.pointblank.profile;

import static com.peltevio.pointblank.testing.MainHelpers.layout;
import static com.peltevio.pointblank.testing.MainHelpers.texts;
import static com.peltevio.pointblank.testing.MainHelpers.user;
import static com.peltevio.pointblank.testing.ProfileHelpers.answer;
import static com.peltevio.pointblank.testing.ProfileHelpers.question;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.peltevio.pointblank.R;
import com.peltevio.pointblank.activity.GalleryActivity;
import com.peltevio.pointblank.activity.GallerySingleActivity;
import com.peltevio.pointblank.activity.PhotoViewActivity;
import com.peltevio.pointblank.activity.ProfileActivity;
import com.peltevio.pointblank.activity.SeeAllPhotosActivity;
import com.peltevio.pointblank.activity.VideoViewActivity;
import com.peltevio.pointblank.backend.model.Media;
import com.peltevio.pointblank.backend.model.Question;
import com.peltevio.pointblank.backend.model.ServerState;
import com.peltevio.pointblank.backend.model.User;
import com.peltevio.pointblank.network.ReactiveAPIService;
import com.peltevio.pointblank.testing.AppTest;
import com.peltevio.pointblank.testing.ProfileHelpers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * A user's media: the profile's strip, the gallery and its next pages, the grid of all photos,
 * and the full-screen photo and video viewers.
 */
public class GalleryTest extends AppTest {

    @Test
    public void galleryFromTheMediaStripLoadsTheNextPage() throws Exception {
        signIn("jane", "secret12");
        // Seven photos is one more than the gallery's first page holds here, so reaching the end
        // of that page leaves something older to fetch.
        seedPhotos(7);
        ProfileActivity profile = openProfile("bob");
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.profile_rv);
        ViewGroup strip = (ViewGroup) list.findViewById(R.id.media_posts_container);
        ((ViewGroup) strip.getChildAt(1)).getChildAt(0).performClick();

        Intent intent = nextStartedIntent(1000);
        assertEquals(1, intent.getIntExtra(GalleryActivity.EXTRA_POS, -1));
        final GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
        final ViewPager pager = (ViewPager) gallery.findViewById(R.id.gallery_viewpager);
        layout(gallery);
        // Only six of the seven photos arrive at first. With the newest first, position 1 shows
        // "Photo 6".
        assertEquals(6, pager.getAdapter().getCount());
        assertTrue(texts(pager).contains("Photo 6"));

        // Swiping to the end loads the older photos.
        pager.setCurrentItem(5, false);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(gallery);
                // A count of seven means the one remaining photo was appended after the first six.
                return pager.getAdapter().getCount() == 7;
            }
        }));
        pager.setCurrentItem(6, false);
        layout(gallery);
        // The appended item at position 6 is the oldest photo.
        assertTrue(texts(pager).contains("Photo 1"));
    }

    @Test
    public void seeAllPhotosPagesTheGridAndOpensTheGallery() throws Exception {
        signIn("jane", "secret12");
        seedPhotos(7);
        ProfileActivity profile = openProfile("bob");
        ((RecyclerView) profile.findViewById(R.id.profile_rv)).findViewById(R.id.numMedia_textView).performClick();

        Intent intent = nextStartedIntent(1000);
        final SeeAllPhotosActivity grid = Robolectric.buildActivity(SeeAllPhotosActivity.class, intent).setup().get();
        final RecyclerView photos = (RecyclerView) grid.findViewById(R.id.rvShowAllPhotos);
        assertTrue(waitFor(10000, new Condition() {
            @Override
            public boolean holds() {
                layout(grid);
                // The grid counts as done once all seven photos are in, however many pages that
                // took.
                return photos.getAdapter().getItemCount() == 7;
            }
        }));

        // The seventh cell must open the gallery at position 6. All seven posts must also be kept
        // in the service's store for the gallery to page through.
        photos.getChildAt(6).performClick();
        Intent open = nextStartedIntent(1000);
        assertEquals(GalleryActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(6, open.getIntExtra(GalleryActivity.EXTRA_POS, -1));
        assertEquals(7, ReactiveAPIService.getInstance().getStoredPostsForMedia().size());
    }

    @Test
    public void fullScreenPhotoAndVideo() throws Exception {
        signIn("jane", "secret12");
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = user(state, "bob");
            // Giving bob a profile photo lets his picture open the full-screen viewer; the same
            // URL fills both Media fields.
            bob.photo = new Media(Media.PHOTO, "http://media.example/bob.jpg", "http://media.example/bob.jpg");
            bob.photo.width = 300;
            // One video answer to a public question puts a single cell at the start of the media
            // strip.
            answer(state, bob, question(state, bob, Question.TYPE_PUBLIC, null, "Seen a whale?"), "This one", Media.VIDEO);
        }
        ProfileActivity profile = openProfile("bob");
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.profile_rv);

        // The profile picture, full screen; a tap closes it.
        list.findViewById(R.id.profile_imageView).performClick();
        Intent photoIntent = nextStartedIntent(1000);
        // The viewer receives the photo URL unchanged through EXTRA_URL.
        assertEquals("http://media.example/bob.jpg", photoIntent.getStringExtra(PhotoViewActivity.EXTRA_URL));
        PhotoViewActivity photo = Robolectric.buildActivity(PhotoViewActivity.class, photoIntent).setup().get();
        photo.findViewById(R.id.imageView).performClick();
        // A tap on the image must finish the viewer.
        assertTrue(photo.isFinishing());

        // The video post on a screen of its own, then full screen.
        ViewGroup strip = (ViewGroup) list.findViewById(R.id.media_posts_container);
        ((ViewGroup) strip.getChildAt(0)).getChildAt(0).performClick();
        // The started Intent is taken and dropped. The single-post screen is instead launched from
        // its own factory with the first stored media post, so the next nextStartedIntent returns
        // the full-screen video start.
        nextStartedIntent(1000);
        Intent single = GallerySingleActivity.getLaunchIntent(RuntimeEnvironment.getApplication(),
                ReactiveAPIService.getInstance().getStoredPostsForMedia().get(0));
        GallerySingleActivity post = Robolectric.buildActivity(GallerySingleActivity.class, single).setup().get();
        layout(post);
        assertTrue(texts(post.getWindow().getDecorView()).contains("This one"));
        post.findViewById(R.id.videoFullscreenView).performClick();
        Intent videoIntent = nextStartedIntent(1000);
        VideoViewActivity video = Robolectric.buildActivity(VideoViewActivity.class, videoIntent).setup().get();
        assertFalse(video.isFinishing());
        // The shadowed VideoView must have been handed a URI ending in ".mp4".
        assertTrue(shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString().endsWith(".mp4"));
    }

    /** Bob's answers with a photo each, "Photo 1" the oldest. */
    private void seedPhotos(int count) {
        synchronized (server.getState()) {
            ServerState state = server.getState();
            User bob = user(state, "bob");
            User carol = user(state, "carol");
            for (int i = 1; i <= count; i++) {
                answer(state, bob, question(state, carol, Question.TYPE_USER, bob, "Question " + i), "Photo " + i, Media.PHOTO);
            }
        }
    }

    private ProfileActivity openProfile(String username) throws Exception {
        // The profile counts as loaded once the media count view exists and shows some text. The
        // strip and count taps in these tests depend on that section being bound.
        return ProfileHelpers.openProfile(username, list -> {
            TextView count = (TextView) list.findViewById(R.id.numMedia_textView);
            return count != null && count.getText().length() > 0;
        });
    }
}
