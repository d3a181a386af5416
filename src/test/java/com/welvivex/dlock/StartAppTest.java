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
        Activity top = AppDriver.start(main.class, null);
        ArrayList<String> texts = AppDriver.visibleTexts();
        System.out.println("Screen " + top.getClass().getSimpleName() + ": " + texts);
        AppDriver.screenshot("target/screens/" + top.getClass().getSimpleName() + ".png");
        assertEquals(main.class, AppDriver.stack.peekLast().get().getClass());
        assertEquals(login.class, top.getClass());
        assertTrue(texts.toString(), texts.contains("Sign in"));
    }
}
