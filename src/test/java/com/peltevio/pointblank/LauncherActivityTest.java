package com.peltevio.pointblank;

import static org.junit.Assert.assertEquals;

import com.peltevio.pointblank.activity.onboarding.NewUserActivityV2;
import com.peltevio.pointblank.testing.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LauncherActivityTest extends AppTest {

    @Test
    public void withoutSessionOpensWelcome() throws Exception {
        Robolectric.buildActivity(LauncherActivity.class).setup();
        assertEquals(NewUserActivityV2.class.getName(), nextStartedActivity(15000));
    }
}
