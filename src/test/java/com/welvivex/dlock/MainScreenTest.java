/*
 * Drives the main activity and its principal screen the way a user would: page buttons go through
 * the "dlock" JavaScript interface, buttons are found by their visible text, and permission and
 * activity results are fed back through Robolectric shadows, after which the status label or the
 * B4A log is checked. Most tests begin with startAtMain, which backs out of login, or with signIn,
 * which gets a token from the test lock API and completes login by hand. After each action
 * AppDriver.follow runs pending work so the next screen or status is in place. Each
 * Common.queueMsgboxAnswer has to be queued before the action that shows its message box.
 */
package com.welvivex.dlock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.TextView;

import anywheresoftware.b4a.keywords.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The main screen: start checks, the page's actions, file upload, VIEW and NFC intents, keys and timeouts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopServers();
    }

    static main mainAct() {
        // peek gives the top of the driver's stack, so peekLast gives the first activity started,
        // main, even while login or another screen is in front of it.
        return (main) AppDriver.stack.peekLast().get();
    }

    static principal screen() {
        return mainAct()._principalscreen;
    }

    static String status() {
        return screen()._status_lbl.getText().toString();
    }

    /**
     * Joins every message logged under the "B4A" tag, one per line, so a test can search it and
     * also show it as the assert message.
     */
    static String log() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("B4A")) sb.append(l.msg).append('\n');
        return sb.toString();
    }

    /** Presses a page button: the page calls the JavaScript interface principal registered. */
    static void page(String sub) {
        ((principal.PageBridge) shadowOf(screen()._webview).getJavascriptInterface("dlock")).call(sub);
        AppDriver.follow();
    }

    static ArrayList<View> views(Class<?> type) {
        ArrayList<View> out = new ArrayList<>();
        collect(AppDriver.top().getWindow().getDecorView(), type, out);
        return out;
    }

    private static void collect(View v, Class<?> type, ArrayList<View> out) {
        // A hidden view ends the walk for its whole subtree, so only what the user could see is
        // collected, in tree order.
        if (!v.isShown()) return;
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    static void click(String text) {
        for (View v : views(TextView.class))
            if (((TextView) v).getText().toString().equals(text)) { v.performClick(); AppDriver.follow(); return; }
        fail("no " + text + " in " + AppDriver.visibleTexts());
    }

    /** Types into the code dialog and presses one of its buttons. */
    static void answerDialog(String text, String button) {
        ((EditText) views(EditText.class).get(0)).setText(text);
        click(button);
    }

    /** Starts the app and backs out of login: the main screen shows, nobody signed in. */
    static void startAtMain() {
        AppDriver.start(main.class, null);
        click("Back");
        // Backing out has to leave main on top, because status() and page() act on main's screen.
        assertSame(mainAct(), AppDriver.top());
    }

    /** Signs in as login does on success (its loginComplete), with a token the lock API issued for the user. */
    static void signIn(String user, String pass) throws Exception {
        AppDriver.start(main.class, null);
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(System.getProperty("dlock.http.base")
                + "/api/signin/token?username=" + user + "&password=" + pass).openConnection();
        String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
        login._username = user;
        login._access_token = new org.json.JSONObject(body).getString("access_token");
        // The fields login would set on success are filled first, because the completion sub is
        // called directly instead of going through the login form.
        login._logincomplete(true, "");
        AppDriver.follow();
        assertEquals("Signed in as " + user, status());
    }

    /** Answers the last permission request as the user would. */
    static void permission(String expected, boolean grant) {
        // Only the last request is read and only its first permission is compared, so each call
        // answers one request.
        ShadowActivity.PermissionsRequest r = shadowOf(mainAct()).getLastRequestedPermission();
        assertEquals(expected, r.requestedPermissions[0]);
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(r.requestedPermissions);
        // A grant is also recorded on the application shadow so later permission checks pass; the
        // result is 0 for granted and -1 for denied, PackageManager's PERMISSION_GRANTED and
        // PERMISSION_DENIED.
        mainAct().onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[]{grant ? 0 : -1});
        AppDriver.follow();
    }

    /** The next intent the app started for a result (not a permission request), checked against the action. */
    static ShadowActivity.IntentForResult asked(String action) {
        ShadowActivity.IntentForResult r;
        // Skips entries with a negative request code and the system's permission-request intents,
        // which also appear among the intents started for a result, until a real request or none
        // is left.
        do r = shadowOf(mainAct()).getNextStartedActivityForResult();
        while (r != null && (r.requestCode < 0 || String.valueOf(r.intent.getAction()).endsWith("REQUEST_PERMISSIONS")));
        // With a null action the next request is returned unchecked, possibly null, so a test can
        // assert that nothing was started.
        if (action == null) return r;
        assertNotNull("nothing started for " + action, r);
        // A chooser wraps the real intent in EXTRA_INTENT, so the action is read from the wrapped
        // intent.
        Intent i = Intent.ACTION_CHOOSER.equals(r.intent.getAction()) ? r.intent.getParcelableExtra(Intent.EXTRA_INTENT) : r.intent;
        assertEquals(action, i.getAction());
        return r;
    }

    static void result(ShadowActivity.IntentForResult r, int code, Intent data) {
        // Delivers the result for the matching intent to main, then runs pending work so the
        // handler's effects can be checked.
        shadowOf(mainAct()).receiveResult(r.intent, code, data);
        AppDriver.follow();
    }

    static String ekeyCode() throws Exception {
        // Encodes the lock description with comfuncs' own encoder, so the app's decoder can read
        // it back; start and end dates of zero make the key show as Permanent.
        return comfuncs._encodemessage(main.processBA, "{\"lockId\":3001,\"lockName\":\"Room 101\",\"startDate\":0,\"endDate\":0}",
                "C1:00:00:00:01:01");
    }

    static String datedCode() throws Exception {
        // Like ekeyCode but with a start and an end date, so the status shows a validity range
        // instead of Permanent.
        return comfuncs._encodemessage(main.processBA, "{\"lockId\":3003,\"lockName\":\"LOCKER 1\",\"startDate\":1735689600000,"
                + "\"endDate\":1893456000000}", "C1:00:00:00:01:03");
    }

    @Test
    public void startRunsChecksShowsPageAndOpensLoginUnlessBackedOut() {
        // The log is cleared first so the IS ROOTED line found below comes from this start.
        ShadowLog.clear();
        Activity top = AppDriver.start(main.class, null);
        assertEquals("https://api.lockservice.example/api", login._apiurl);
        assertTrue(comfuncs.keyValueStore.IsInitialized());
        assertTrue(log(), log().contains("IS ROOTED: false"));
        assertEquals("file:///android_asset/principal.html", shadowOf(screen()._webview).getLastLoadedUrl());
        // With nobody signed in, the start ends with login in front of main.
        assertEquals(login.class, top.getClass());
        // location off: the dialog offers Settings, which opens the location settings; login is not opened again
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Queued before login closes, so the location dialog shown when main comes back gets -2,
        // AlertDialog.BUTTON_NEGATIVE, which the asserts below show is the Settings button.
        Common.queueMsgboxAnswer(-2);
        // back out of login, returning to main by hand: AppDriver.follow() would drop the settings intent
        views(TextView.class).stream().filter(v -> ((TextView) v).getText().toString().equals("Back")).findFirst().get().performClick();
        AppDriver.idle();
        // Login is popped and taken through pause, stop and destroy by hand, then main is resumed,
        // so its resume checks run and show the dialog.
        AppDriver.stack.pop().pause().stop().destroy();
        AppDriver.stack.peek().resume();
        AppDriver.idle();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Location disabled", shadowOf(d).getTitle().toString());
        assertEquals("Settings", d.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", next.getAction());
        // A second read finding nothing proves the settings intent was the only activity started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Not signed in", status());
    }

    @Test
    public void locksLoadsTheUsersEKeysAndOpensTransfer() throws Exception {
        signIn("dlock_hotel1", "hotel1pass");
        page("lockslist");
        assertEquals(transferlocks.class, AppDriver.top().getClass());
        // The key map is keyed by lock name, so "Locker 1" gives lock ID 3003.
        assertEquals(3, transferlocks._keymap.getSize());
        assertEquals(3003, transferlocks._keymap.Get("Locker 1"));
        assertTrue(AppDriver.visibleTexts().contains("Room 102"));
    }

    @Test
    public void addEKeyAndReadQrShowTheLockAndItsValidity() throws Exception {
        startAtMain();
        page("addekey");
        answerDialog(ekeyCode(), "OK");
        assertEquals("Room 101 - Permanent", status());
        page("addekey");
        answerDialog("not a code", "OK");
        assertEquals("Invalid eKey code", status());
        page("addekey");
        // Cancel leaves the status from the previous attempt in place.
        answerDialog(ekeyCode(), "Cancel");
        assertEquals("Invalid eKey code", status());
        // the scanner's text is taken as a typed code; a cancelled scan reads nothing
        page("leerqr");
        result(asked("com.google.zxing.client.android.SCAN"), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", datedCode()));
        // The expected text is built with the same DateTime formatting the app uses, so it follows
        // the device's date and time format instead of a fixed string.
        assertEquals("LOCKER 1 - Valid from " + anywheresoftware.b4a.keywords.DateTime.Date(1735689600000L) + " "
                + anywheresoftware.b4a.keywords.DateTime.Time(1735689600000L) + " to "
                + anywheresoftware.b4a.keywords.DateTime.Date(1893456000000L) + " "
                + anywheresoftware.b4a.keywords.DateTime.Time(1893456000000L), status());
        page("leerqr");
        result(asked("com.google.zxing.client.android.SCAN"), Activity.RESULT_CANCELED, null);
        assertEquals("No code was read", status());
    }

    @Test
    public void scanAsksForLocationStartsStopsAndPauseStopsIt() {
        startAtMain();
        page("startscan");
        // A denied permission leaves the scan unstarted with a message, and pressing the button
        // again asks for the permission again.
        permission("android.permission.ACCESS_FINE_LOCATION", false);
        assertEquals("The location permission is needed to scan", status());
        page("startscan");
        permission("android.permission.ACCESS_FINE_LOCATION", true);
        assertEquals("Scan failed", status()); // Bluetooth is off
        // Turning the shadow Bluetooth adapter on is what lets the next start reach Scanning...
        shadowOf(android.bluetooth.BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        page("startscan");
        assertEquals("Scanning...", status());
        assertTrue(screen()._rayokeysdk._isscanning);
        // stopscan_hide stops the SDK scan and clears the status.
        page("stopscan_hide");
        assertFalse(screen()._rayokeysdk._isscanning);
        assertEquals("", status());
        page("startscan");
        assertTrue(screen()._rayokeysdk._isscanning);
        // Pausing main also stops a running scan.
        AppDriver.stack.peek().pause();
        assertFalse(screen()._rayokeysdk._isscanning);
    }

    @Test
    public void changePasswordButtonAsksForTheNewPassword() throws Exception {
        // the rest of this job (sending it, login told) is LoginScreenTest.changePasswordFromAdminLogin
        signIn("dlock_guest", "guestpass");
        page("resetpassword");
        // Only the prompt is checked; the visible texts are the failure message.
        assertTrue(AppDriver.visibleTexts().toString(), AppDriver.visibleTexts().contains("Enter the new password"));
    }

    @Test
    public void fileUploadStartsTheCameraOrLoadsFromTheLibrary() throws Exception {
        startAtMain();
        // Single-element arrays let the lambda record the last value it received and how many
        // times it was called.
        final Uri[][] got = new Uri[1][];
        final int[] calls = {0};
        ValueCallback<Uri[]> cb = v -> { got[0] = v; calls[0]++; };
        // Take a photo without the camera permission: no camera opens
        Common.queueMsgboxAnswer(-1);
        new main.MyChromeClient().onShowFileChooser(screen()._webview, cb, null);
        AppDriver.follow();
        permission("android.permission.CAMERA", false);
        assertNull(asked(null));
        // Take a photo
        Common.queueMsgboxAnswer(-1);
        new main.MyChromeClient().onShowFileChooser(screen()._webview, cb, null);
        AppDriver.follow();
        assertEquals("Upload Picture", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        permission("android.permission.CAMERA", true);
        ShadowActivity.IntentForResult capture = asked(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri out = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app passes the URI of a file named TempImage.jpg as EXTRA_OUTPUT for the camera to
        // write into.
        assertTrue(out.getPath().endsWith("/TempImage.jpg"));
        // the result's event name is blank in the app's code, so the photo reaches no sub and not the page
        new FileOutputStream(out.getPath()).close();
        result(capture, Activity.RESULT_OK, null);
        assertEquals(0, calls[0]);
        // Load from Library: a picture is written as PNG; choosing nothing gives null
        Common.queueMsgboxAnswer(-2);
        new main.MyChromeClient().onShowFileChooser(screen()._webview, cb, null);
        AppDriver.follow();
        permission("android.permission.WRITE_EXTERNAL_STORAGE", true);
        File pic = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.png");
        try (FileOutputStream o = new FileOutputStream(pic)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        result(asked(Intent.ACTION_GET_CONTENT), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pic)));
        // This is the first call of the callback: the camera path above never reached it.
        assertEquals(1, calls[0]);
        assertTrue(got[0][0].getPath().endsWith("/TempImage.png"));
        assertTrue(new File(got[0][0].getPath()).length() > 0);
        Common.queueMsgboxAnswer(-2);
        new main.MyChromeClient().onShowFileChooser(screen()._webview, cb, null);
        AppDriver.follow();
        permission("android.permission.WRITE_EXTERNAL_STORAGE", true);
        // Cancelling still calls the callback, a second time, with null, which is how a WebView
        // file chooser is told that nothing was picked.
        result(asked(Intent.ACTION_GET_CONTENT), Activity.RESULT_CANCELED, null);
        assertEquals(2, calls[0]);
        assertNull(got[0]);
    }

    /** A tapped link, resolved by the package manager as the system would. */
    static Intent link(String url) {
        // Resolving through the package manager proves that the app's intent filter sends dlock
        // links to main, and the explicit class name then makes the start go there.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo r = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
        assertEquals(main.class.getName(), r.activityInfo.name);
        return i.setClassName(r.activityInfo.packageName, r.activityInfo.name);
    }

    @Test
    public void viewIntentKeepsTheCodeAndStopsAtTheHiddenKey() throws Exception {
        ShadowLog.clear();
        // The host part of the link is kept as the message code.
        AppDriver.start(main.class, link("dlock://AB12CD34"));
        assertEquals("AB12CD34", comfuncs.messageCode);
        // For this link the stored code ends empty, the log holds the exception checked below, no
        // URLScheme entry is kept and login still opens.
        AppDriver.start(main.class, link("dlock://c2Vzc2lvbi1kYXRhLWVuY3J5cHRlZA"));
        assertEquals("", comfuncs.messageCode);
        assertTrue(log(), log().contains("StringIndexOutOfBounds"));
        assertFalse(comfuncs.keyValueStore._containskey("URLScheme"));
        assertEquals(login.class, AppDriver.top().getClass());
    }

    @Test
    public void nfcTagReachesNfcReadWithItsIdInHex() throws Exception {
        // NFC has to be both a declared system feature and present hardware for a default adapter
        // to be returned.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("android.hardware.nfc", true);
        org.robolectric.shadows.ShadowNfcAdapter.setNfcHardwareExists(true);
        startAtMain();
        Bundle nfca = new Bundle();
        nfca.putShort(NfcA.EXTRA_SAK, (short) 0x08);
        nfca.putByteArray(NfcA.EXTRA_ATQA, new byte[]{4, 0});
        // The ID bytes 0x0A, 0xB1, 0x22, 0x7F are the ones the status must show as upper-case hex,
        // 0AB1227F.
        Tag tag = Tag.createMockTag(new byte[]{0x0A, (byte) 0xB1, 0x22, 0x7F}, new int[]{1, 8}, new Bundle[]{nfca, new Bundle()}, 0L);
        NfcAdapter nfc = NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        // With the adapter disabled the tag intent changes nothing and the status stays Not signed
        // in.
        shadowOf(nfc).setEnabled(false);
        AppDriver.stack.peek().pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)).resume();
        AppDriver.follow();
        assertEquals("Not signed in", status());
        shadowOf(nfc).setEnabled(true);
        AppDriver.stack.peek().pause().newIntent(new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag)).resume();
        AppDriver.follow();
        // Once the adapter is enabled, main is the activity registered for foreground dispatch and
        // the tag ID reaches the status.
        assertSame(mainAct(), shadowOf(nfc).getEnabledActivity());
        assertEquals("Card: 0AB1227F", status());
    }

    @Test
    public void backLongClickAndProgressTimeout() throws Exception {
        startAtMain();
        main m = mainAct();
        // A long click on the activity's root view shows the version info as a toast.
        m._activity.getObject().performLongClick();
        assertEquals(comfuncs._getversioninfo(main.processBA), ShadowToast.getTextOfLatestToast());
        // the lock API does not answer: when the (shortened) timeout passes the progress hides and the screen says so
        String base = System.getProperty("dlock.http.base");
        // A bound socket that never answers makes the request hang, so only the timeout can end
        // it.
        try (java.net.ServerSocket silent = new java.net.ServerSocket(0)) {
            System.setProperty("dlock.http.base", "http://127.0.0.1:" + silent.getLocalPort());
            comfuncs._timeoutMillis = 300;
            page("lockslist");
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Each round sleeps 25 ms of real time for the request thread and advances the main
            // looper by 100 ms for its timers, for at most 200 rounds.
            for (int i = 0; i < 200 && !status().contains("timed out"); i++) {
                Thread.sleep(25);
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            }
            assertEquals("The operation timed out", status());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // The base URL is restored even when an assert fails, because other tests read the
            // same system property.
            System.setProperty("dlock.http.base", base);
        }
        // back goes back in the page history, then closes the screen
        shadowOf(screen()._webview).setCanGoBack(true);
        // With page history, back calls WebView goBack once and the activity stays open.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
        assertEquals(1, shadowOf(screen()._webview).getGoBackInvocations());
        assertFalse(m.isFinishing());
        shadowOf(screen()._webview).setCanGoBack(false);
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle();
        assertTrue(m.isFinishing());
    }
}
