/*
 * Drives the login screen through its views. signIn starts the app, fills the user and password
 * fields and clicks submit. settle advances the main looper in 100 ms steps while AppDriver.follow
 * tracks which activity is now on top. Tests check the activity left on top, toasts, the latest
 * alert's message and login's static fields. openAdminLogin signs in and reopens login with
 * _is_admin set, where submit is hidden and account actions are offered. Message box answers are
 * queued with Common.queueMsgboxAnswer before the action that asks.
 */
package com.welvivex.dlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import anywheresoftware.b4a.keywords.Common;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's jobs, driven from the screen with the lock API stand-in and MariaDB running. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopServers();
    }

    static View view(String id) {
        Activity a = AppDriver.top();
        // Looks the id name up among the app package's resources, so id must be a layout id of the
        // top activity.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /** The text field inside a float text field's base. */
    static EditText field(String id) {
        // The float text field's base holds the EditText as its first child.
        return (EditText) ((ViewGroup) view(id)).getChildAt(0);
    }

    /** The first shown view of a class (with that text, when given) on the top screen. */
    static <T extends View> T find(View v, Class<T> c, String text) {
        // A hidden view prunes its whole subtree. The text comparison casts to TextView, so a text
        // may only be given for TextView classes.
        if (!v.isShown()) return null;
        if (c.isInstance(v) && (text == null || ((TextView) v).getText().toString().equals(text))) return c.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), c, text);
                if (t != null) return t;
            }
        return null;
    }

    static <T extends View> T find(Class<T> c, String text) {
        return find(AppDriver.top().getWindow().getDecorView(), c, text);
    }

    /** Lets time pass (Sleep, timers) while the servers answer; returns the top activity. */
    static Activity settle() {
        Activity top = null;
        // Eight steps of 100 ms give 800 ms of virtual time, checking the top activity after each
        // step.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            top = AppDriver.follow();
        }
        return top;
    }

    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Returns "" when no alert has been shown, so comparisons fail with a plain mismatch.
        return d == null ? "" : String.valueOf(shadowOf(d).getMessage());
    }

    /** Starts the app (main opens login) and signs in from the login screen. */
    static Activity signIn(String user, String pass) {
        AppDriver.start(main.class, null);
        field("usuario").setText(user);
        field("passw").setText(pass);
        view("submit").performClick();
        return settle();
    }

    /** Signs in, then opens login as the admin screen (login._is_admin) over main. */
    static void openAdminLogin(String user, String pass) {
        assertEquals(main.class, signIn(user, pass).getClass());
        // Set before StartActivity, so the new login instance opens in admin mode.
        login._is_admin = true;
        Common.StartActivity(main.processBA, login.getObject());
        assertEquals(login.class, settle().getClass());
        assertEquals(user, field("usuario").getText().toString());
        // In admin mode the user name is filled in and submit is hidden.
        assertEquals(View.GONE, view("submit").getVisibility());
    }

    @Test
    public void signInClosesLoginAndMainShowsUser() {
        Activity top = signIn("dlock_hotel1", "hotel1pass");
        assertEquals(main.class, top.getClass());
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
        assertTrue(AppDriver.visibleTexts().toString(), AppDriver.visibleTexts().contains("Signed in as dlock_hotel1"));
        assertTrue(login._logged_in);
        // This account's uid is 1001, and it signs in as a remote user, not on-premise.
        assertEquals(1001, login._uid);
        assertFalse(login._onpremise);
    }

    @Test
    public void refusedSignInByEnterShowsServerError() {
        AppDriver.start(main.class, null);
        field("usuario").setText("dlock_hotel1");
        field("passw").setText("wrong");
        // The IME done action on the password submits just as the button does.
        field("passw").onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(login.class, settle().getClass());
        assertEquals("There is a problem with the server.\nPlease try again later", alert());
        assertFalse(login._logged_in);
        // A refused sign-in leaves no token behind.
        assertEquals("", login._access_token);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws as a device does, tints included
    public void databaseDownCountsFailedAttemptAndTypingResetsColour() {
        AppDriver.start(main.class, null);
        // With the database port set to 1 the database is unreachable as well.
        login._dbport = "1"; // nothing answers there; the API refuses too, so login stays
        field("usuario").setText("dlock_hotel1");
        field("passw").setText("wrong");
        view("submit").performClick();
        // Settles up to 40 times until the failed attempt has been counted.
        for (int i = 0; i < 40 && login._loginattempts == 0; i++) settle();
        assertTrue(ShadowToast.showedToast("Invalid username or password"));
        assertEquals(1, login._loginattempts);
        assertEquals(login.class, AppDriver.top().getClass());
        EditText user = field("usuario");
        assertEquals(Common.Colors.Red, drawnAtLeftEdge(user));
        user.requestFocus(); // focus changes the line's colour, not the field's
        assertEquals(Common.Colors.Red, drawnAtLeftEdge(user));
        // The password field is cleared after the failure.
        assertEquals("", field("passw").getText().toString());
        field("passw").setText("x");
        // Typing in the password field resets the user field's colour to 0, fully transparent.
        assertEquals(0, drawnAtLeftEdge(user));
    }

    /** The colour the view draws at its left edge, halfway down (left of the text). */
    static int drawnAtLeftEdge(View v) {
        // Draws the view into a bitmap of its own size and reads the pixel at x = 1, halfway down;
        // NATIVE graphics mode makes the pixels real.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(1, v.getHeight() / 2);
    }

    @Test
    public void backKeyAsksAndExitsOnYes() {
        AppDriver.start(main.class, null);
        Activity l = AppDriver.top();
        // Queued before the back key, so the exit question is answered No and login stays.
        Common.queueMsgboxAnswer(Common.DialogResponse.NEGATIVE);
        l.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        settle();
        assertEquals("Do you want to exit?", alert());
        assertFalse(l.isFinishing());
        Common.queueMsgboxAnswer(Common.DialogResponse.POSITIVE);
        l.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(main.class, settle().getClass());
        // Answering Yes finishes login and leaves main on top.
        assertTrue(l.isFinishing());
        assertFalse(AppDriver.visibleTexts().toString(), AppDriver.visibleTexts().toString().contains("rooted"));
    }

    @Test
    public void deleteAccountConfirmsTwiceThenShowsPostError() {
        openAdminLogin("dlock_hotel2", "hotel2pass");
        // One answer for each of the two confirmations the delete asks for.
        Common.queueMsgboxAnswer(Common.DialogResponse.POSITIVE);
        Common.queueMsgboxAnswer(Common.DialogResponse.POSITIVE);
        view("deleteAccount_lbl").performClick();
        settle();
        assertTrue(alert().startsWith("Your request is going to be processed within 7 days"));
        // After both confirmations the notice alert appears, and the post's error message is shown
        // as a toast.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("no protocol"));
    }

    @Test
    public void changePasswordFromAdminLogin() throws Exception {
        openAdminLogin("dlock_guest", "guestpass");
        view("chgpwd_lbl").performClick();
        assertEquals(main.class, settle().getClass());
        // On main, the first shown EditText is the new-password field.
        find(EditText.class, null).setText("newguestpass");
        find(android.widget.Button.class, "OK").performClick();
        settle();
        assertTrue(ShadowToast.showedToast("Password changed successfully"));
        assertEquals(main.class, AppDriver.top().getClass());
        assertTrue(AppDriver.visibleTexts().contains("Signed in as dlock_guest"));
        // Cleared so that signIn opens login normally again; signing in with the new password
        // proves the change was saved.
        login._is_admin = false;
        assertEquals(main.class, signIn("dlock_guest", "newguestpass").getClass());
    }
}
