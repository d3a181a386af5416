/*
 * Drives the app under Robolectric the way a user would. startServers must run before start, so
 * that the app's HTTP base and UDP broadcast system properties point at LockApiServer. start
 * resets static state and launches an activity, then follow keeps a stack of ActivityControllers:
 * it pushes each in-app activity that gets started and pops the ones that finish, while idle pumps
 * the main looper. visibleTexts, report and screenshot read the top of that stack. db, sql and one
 * give tests direct JDBC access to the app's MariaDB database.
 */
package com.welvivex.dlock;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;

import lockapi.LockApiServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Drives the app as a user would: starts an activity, follows the activities it starts and reads the screen. */
public final class AppDriver {
    /**
     * Shared by every test class in the JVM; null means not started, and startServers uses that as
     * its guard.
     */
    static LockApiServer server;
    /**
     * Controllers of opened activities, newest on top; follow pushes and pops it, and top reads
     * its head.
     */
    static final ArrayDeque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** When set, each screen is printed and saved as it is left or reached (the start command). */
    static boolean show;

    /** Starts the lock API stand-in and points the app's *.example hosts at it. */
    static void startServers() throws Exception {
        if (server == null) {
            server = LockApiServer.start(0, 0);
            // Set once, before any app code reads them; stopServers leaves them set, so a later
            // restart reuses the same keys with the new port.
            System.setProperty("dlock.http.base", "http://127.0.0.1:" + server.getPort());
            System.setProperty("dlock.udp.broadcast", "127.0.0.1");
        }
    }

    static void stopServers() {
        // With no server this does nothing; clearing the field lets a later startServers start a
        // fresh one.
        if (server != null) server.stop();
        server = null;
    }

    /** Starts an activity the way the launcher does and follows what it opens; returns the top activity. */
    static Activity start(Class<? extends Activity> cls, Intent intent) {
        // With no intent given, builds the launcher intent so the activity sees the same action
        // and category as a home-screen start.
        if (intent == null)
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        // Runs before the activity is built, so its creation runs process globals and the starter
        // again for this test.
        reset();
        // setup takes the new activity through create, start, postCreate, resume and visible.
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        return follow();
    }

    /**
     * Robolectric keeps static fields between tests while it makes a new Application for each: forget the
     * last test's process (activities, process globals, starter, pending runtime calls) as a new process would.
     */
    static void reset() {
        stack.clear();
        try {
            // Only these three activity modules are reset. Each must declare all five fields, or
            // getDeclaredField throws and the exception is rethrown below as a RuntimeException.
            for (Class<?> c : new Class<?>[]{main.class, login.class, transferlocks.class}) {
                setStatic(c, "processBA", null);
                setStatic(c, "mostCurrent", null);
                setStatic(c, "isFirst", true);
                setStatic(c, "afterFirstLayout", false);
                setStatic(c, "processGlobalsRun", false);
            }
            // Clearing started lets StarterHelper run starter._service_create again under the new
            // Application.
            setStatic(anywheresoftware.b4a.objects.ServiceHelper.StarterHelper.class, "started", false);
            setStatic(anywheresoftware.b4a.BA.class, "lastResumed", null);
            // Each of these BA statics is either a Collection or a Map; any other type would fail
            // the cast in the else branch.
            for (String f : new String[]{"waiters", "completed", "pendingCalls", "resultCallbacks"}) {
                java.lang.reflect.Field fl = anywheresoftware.b4a.BA.class.getDeclaredField(f);
                fl.setAccessible(true);
                Object o = fl.get(null);
                if (o instanceof java.util.Collection) ((java.util.Collection<?>) o).clear(); else ((java.util.Map<?, ?>) o).clear();
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static void setStatic(Class<?> c, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField finds only fields declared on c itself, not inherited ones;
        // setAccessible lets private statics be written.
        java.lang.reflect.Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Runs the message queue, opening started activities and returning from finished ones, until all is quiet. */
    @SuppressWarnings("unchecked")
    static Activity follow() {
        // Capped at 200 rounds, so an activity that keeps starting others cannot hang a test;
        // after the cap the current top is returned as is. Each round handles at most one start or
        // one finish.
        for (int i = 0; i < 200; i++) {
            idle();
            // getNextStartedActivity removes the intent from the shadow's record, so each start is
            // handled once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // Only intents naming a class in this app's package are followed; other started
            // intents are consumed and ignored.
            if (next != null && next.getComponent() != null
                    && next.getComponent().getClassName().startsWith("com.welvivex.dlock.")) {
                try {
                    Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    // The screen being left is reported before it is paused, while it is still
                    // drawn as the user saw it.
                    if (show) report();
                    // Pauses the old top before the new activity is set up, as the platform orders
                    // it.
                    stack.peek().pause();
                    stack.push(Robolectric.buildActivity(cls, next).setup());
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException(e);
                }
                continue;
            }
            // The bottom activity is never popped, so top always has a controller to read.
            if (stack.size() > 1 && stack.peek().get().isFinishing()) {
                // Tears the finished activity down fully and resumes the one under it, as the
                // platform does on back.
                stack.pop().pause().stop().destroy();
                stack.peek().resume();
                continue;
            }
            // Quiet: no new activity was started and the top is not finishing.
            break;
        }
        return top();
    }

    /** Prints the top screen's texts and writes its screenshot to target/screens/<activity>.png. */
    static void report() {
        System.out.println("Screen " + top().getClass().getSimpleName() + ": " + visibleTexts());
        try {
            // Named by simple class name, so a second visit to the same activity overwrites its
            // earlier screenshot.
            screenshot("target/screens/" + top().getClass().getSimpleName() + ".png");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The app's MariaDB database, as the app's own user. */
    static java.sql.Connection db() throws java.sql.SQLException {
        // Opens a new connection on every call; callers close it through try-with-resources.
        return java.sql.DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/dlock", "dlock", "dlock");
    }

    static int sql(String q, Object... args) throws Exception {
        try (java.sql.Connection c = db(); java.sql.PreparedStatement st = c.prepareStatement(q)) {
            // JDBC parameters are 1-based, hence i + 1; setObject leaves the type mapping to the
            // driver.
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            // Returns the affected row count.
            return st.executeUpdate();
        }
    }

    /** The first column of the query's first row, or null. */
    static String one(String q, Object... args) throws Exception {
        try (java.sql.Connection c = db(); java.sql.PreparedStatement st = c.prepareStatement(q)) {
            for (int i = 0; i < args.length; i++) st.setObject(i + 1, args[i]);
            java.sql.ResultSet r = st.executeQuery();
            // Only the first row is read; a SQL NULL in that column also comes back as null.
            return r.next() ? r.getString(1) : null;
        }
    }

    static Activity top() {
        return stack.peek().get();
    }

    static void idle() {
        // Each round runs the looper, sleeps 50 ms and runs it again, so work posted from other
        // threads reaches the main thread. There are at most 20 rounds (about one second), and it
        // stops at the first idle check after round four, so the shortest wait is five rounds,
        // about 250 ms. An interrupt ends the wait at once.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(50); } catch (InterruptedException e) { return; }
            shadowOf(Looper.getMainLooper()).idle();
            // A busy looper skips the exit check and gets another round.
            if (!shadowOf(Looper.getMainLooper()).isIdle()) continue;
            if (i > 3) break;
        }
    }

    /** The texts a user sees: the top activity's shown views, then those of a dialog over it. */
    static ArrayList<String> visibleTexts() {
        ArrayList<String> out = new ArrayList<>();
        collect(top().getWindow().getDecorView(), out);
        // Only the latest dialog is read, and only while it shows; an older dialog under it is not
        // collected.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, ArrayList<String> out) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty text falls back to the hint, as an empty input still shows its prompt; a
            // view with neither adds nothing.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) out.add(s.toString());
        }
        // Children are visited in index order, so the list follows the view tree depth-first.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** Draws the top activity's window into a PNG file. */
    static void screenshot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        // Math.max(1, ...) keeps createBitmap from rejecting a zero size when the view has not
        // been laid out.
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // Creates the target folder if it is missing.
        new java.io.File(file).getParentFile().mkdirs();
        try (FileOutputStream o = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
    }
}
