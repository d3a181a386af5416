/*
 * Starts the app with native graphics and AppDriver.show turned on, reports the result, then
 * checks that main sits at the bottom of the activity stack with login started in front of it and
 * showing "Sign in".
 */
package com.welvivex.dlock;

import android.app.Activity;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: main opens, its screen shows, and with nobody signed in the login screen follows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopServers();
    }

    @Test
    public void startShowsMainThenLogin() throws Exception {
        // show is on only for the start and off again before anything else runs.
        AppDriver.show = true;
        Activity top = AppDriver.start(main.class, null);
        AppDriver.show = false;
        AppDriver.report();
        ArrayList<String> texts = AppDriver.visibleTexts();
        // peekLast is the first activity started, while the returned top is the one in front.
        assertEquals(main.class, AppDriver.stack.peekLast().get().getClass());
        assertEquals(login.class, top.getClass());
        assertTrue(texts.toString(), texts.contains("Sign in"));
    }
}
