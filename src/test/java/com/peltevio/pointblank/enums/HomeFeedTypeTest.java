package com.peltevio.pointblank.enums;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The app's own Application class comes into the build with the issues that bring in its classes.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HomeFeedTypeTest {

    @Test
    public void homeFeedAsksForEveryTypeInOrder() {
        assertEquals("announcements,post,share,public_question_share,public_question,"
                        + "questions_topics_following,posts_topics_following",
                HomeFeedType.createServerString(HomeFeedType.values()));
        assertEquals("", HomeFeedType.createServerString());
    }
}
