package com.peltevio.pointblank.enums;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.peltevio.pointblank.testing.AppTestRunner;

@RunWith(AppTestRunner.class)
public class HomeFeedTypeTest {

    @Test
    public void homeFeedAsksForEveryTypeInOrder() {
        assertEquals("announcements,post,share,public_question_share,public_question,"
                        + "questions_topics_following,posts_topics_following",
                HomeFeedType.createServerString(HomeFeedType.values()));
        assertEquals("", HomeFeedType.createServerString());
    }
}
