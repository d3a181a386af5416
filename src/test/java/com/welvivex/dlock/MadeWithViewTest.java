/*
 * Loads the "madewith" layout onto the main activity's content view for a bare class-module
 * instance, so the layout loader fills that instance's field with the custom view, then checks the
 * label it builds and how it follows a resize. The lock servers start once for the class and
 * AppDriver drives the activities. AppDriver.start has to run first, because the BA built here
 * takes login.mostCurrent's activity BA. After the layout loads and after the resize,
 * AppDriver.idle lets posted work finish before any size is read.
 */
package com.welvivex.dlock;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.B4XViewWrapper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

/** The "Made with" custom view put on a screen with a layout, as in the README example. */
@RunWith(RobolectricTestRunner.class)
public class MadeWithViewTest {
    /** A screen's class module: the layout loader fills its field from the placeholder with id "madewith". */
    public static class footer extends B4AClass.ImplB4AClass {
        /**
         * Stays null until LoadLayout below runs with a BA whose target is this instance.
         */
        public madewithlove _madewith = null;
    }

    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopServers();
    }

    @Test
    public void madeWithShowsCentredAndFollowsBaseResize() throws Exception {
        AppDriver.start(main.class, null);
        footer screen = new footer();
        // The second argument makes this screen object the BA's target, so the loader writes into
        // screen's fields; it relies on AppDriver.start above having made login the current
        // activity.
        BA ba = new BA(login.mostCurrent.activityBA, screen, null, footer.class.getName());
        ((B4XViewWrapper) AbsObjectWrapper.ConvertToWrapper(new B4XViewWrapper(), login.mostCurrent._activity.getObject()))
                .LoadLayout("madewith", ba);
        AppDriver.idle();
        // The base panel carries the view object itself as its tag, which the next assert checks,
        // and the label is its first child.
        ViewGroup base = (ViewGroup) screen._madewith._rootview.getObject();
        assertSame(screen._madewith, base.getTag());
        TextView label = (TextView) base.getChildAt(0);
        assertTrue(AppDriver.visibleTexts().contains("Made with \uf004 in B4X"));
        assertEquals(Gravity.CENTER, label.getGravity());
        // Width is checked as positive first, otherwise the two equality checks below would pass
        // with both sizes at zero.
        assertTrue(base.getWidth() > 0);
        assertEquals(base.getWidth(), label.getWidth());
        assertEquals(base.getHeight(), label.getHeight());
        // the screen resizes the base and tells the view: the label follows
        screen._madewith._rootview.SetLayoutAnimated(0, 0, 0, 300, 90);
        // Both steps are done as a screen would do them: SetLayoutAnimated with duration 0 puts
        // the base at (0,0) sized 300 by 90, then _base_resize passes that size to the view, so
        // after idling the label is 300 by 90.
        screen._madewith._base_resize(300, 90);
        AppDriver.idle();
        assertEquals(300, label.getWidth());
        assertEquals(90, label.getHeight());
    }
}
