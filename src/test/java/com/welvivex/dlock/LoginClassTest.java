/*
 * Tests loginclass calls made the way login makes them: onLogin starts the app on the login screen
 * and builds a loginclass bound to login's activity and the given credentials. Sign-up and sign-in
 * tests insert user rows, settle until the asynchronous jobs land, then check both database
 * columns and login's static fields, deleting their rows in finally. Other tests capture requests
 * with a local HttpServer, drive the Robolectric fingerprint shadow, queue loginComplete calls to
 * exercise the attempt counter, and point the API at a dead port to force a failure. Each test
 * sets up the static state it relies on.
 */
package com.welvivex.dlock;

import android.hardware.fingerprint.FingerprintManager;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import anywheresoftware.b4a.keywords.Common;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import static com.welvivex.dlock.LoginScreenTest.alert;
import static com.welvivex.dlock.LoginScreenTest.settle;
import static org.junit.Assert.*;

/** loginclass's calls, made as login (their evident caller) makes them, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginClassTest {
    @BeforeClass
    public static void servers() throws Exception {
        AppDriver.startServers();
    }

    @AfterClass
    public static void stop() {
        AppDriver.stopServers();
    }

    /** Opens the app on the login screen and makes a loginclass as login's submit does. */
    static loginclass onLogin(String user, String pass) throws Exception {
        AppDriver.start(main.class, null);
        loginclass lc = new loginclass();
        // login's object is passed as the target, so the loginclass's results are reported back to
        // the login activity.
        lc._initialize(login.mostCurrent.activityBA, login.getObject(), user, pass);
        return lc;
    }

    @Test
    public void signupRegistersUpdatesUserRowAndSignsIn() throws Exception {
        AppDriver.sql("INSERT INTO users (id, uid) VALUES (93301, 'it3-signup')");
        try {
            onLogin("93301", "pw93301")._signup();
            assertEquals(main.class, settle().getClass());
            // The column is written after the screen changes, so the test settles up to 20 more
            // times while it is still null.
            for (int i = 0; i < 20 && AppDriver.one("SELECT userapi FROM users WHERE id = ?", "93301") == null; i++) settle();
            // For this row the registered API user name is "dlock_" followed by the user id.
            assertEquals("dlock_93301", AppDriver.one("SELECT userapi FROM users WHERE id = ?", "93301"));
            assertEquals("dlock_93301", login._apiusername);
            assertTrue(login._logged_in);
            // a second registration of the same user is refused: nothing more happens
            onLogin("93301", "pw93301")._signup();
            assertEquals(login.class, settle().getClass());
            assertFalse(login._logged_in);
        } finally {
            AppDriver.sql("DELETE FROM users WHERE id = '93301'");
        }
    }

    @Test
    public void refusedSignInResetsPasswordWhenAllowed() throws Exception {
        String user = "wt3reset";
        // Registers the user directly on the API with the password "old", so signing in with a
        // different password is refused first.
        HttpURLConnection h = (HttpURLConnection) new URL(System.getProperty("dlock.http.base") + "/api/user/register").openConnection();
        h.setDoOutput(true);
        try (OutputStream o = h.getOutputStream()) {
            o.write(("username=" + user + "&password=old").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, h.getResponseCode());
        AppDriver.sql("INSERT INTO users (id, uid) VALUES (93302, ?)", user);
        AppDriver.sql("INSERT INTO users (id, uid) VALUES ('93303', 'wt3other')"); // a row the reset compares too
        try {
            loginclass lc = onLogin(user, "new93302");
            // Reset is allowed only from this point, so the refused sign-in goes on to reset the
            // password.
            login._allowreset = true;
            lc._signin();
            assertEquals(main.class, settle().getClass());
            for (int i = 0; i < 20 && AppDriver.one("SELECT userapi FROM users WHERE id = ?", "93302") == null; i++) settle();
            // After the reset, userapi holds the uid the sign-in used.
            assertEquals(user, AppDriver.one("SELECT userapi FROM users WHERE id = ?", "93302"));
            assertTrue(login._logged_in);
        } finally {
            login._allowreset = false; // not a process global: Robolectric would keep it
            AppDriver.sql("DELETE FROM users WHERE id IN ('93302', '93303')");
        }
    }

    @Test
    public void escapeSqlDoublesQuotesAndBackslashes() throws Exception {
        // escapeSql is private and static, so it is reached by reflection and invoked with a null
        // receiver.
        java.lang.reflect.Method m = loginclass.class.getDeclaredMethod("escapeSql", String.class);
        m.setAccessible(true);
        // The Java literals stand for o'brien\x in and o''brien\\x out: the quote and the
        // backslash are each doubled.
        assertEquals("o''brien\\\\x", m.invoke(null, "o'brien\\x"));
        assertNull(m.invoke(null, (Object) null));
    }

    @Test
    public void getTokenSetsAccessTokenOnlyForGoodPassword() throws Exception {
        onLogin("dlock_hotel1", "wrong")._getToken();
        settle();
        // A wrong password leaves the token empty.
        assertEquals("", login._access_token);
        onLogin("dlock_hotel1", "hotel1pass")._getToken();
        settle();
        // A good password sets a token of 32 lowercase hex characters; the failure message shows
        // the actual token.
        assertTrue(login._access_token, login._access_token.matches("[0-9a-f]{32}"));
        // Getting a token does not leave the login screen.
        assertEquals(login.class, AppDriver.top().getClass());
    }

    @Test
    public void credentialsTravelInTheBodyNotTheUrl() throws Exception {
        // Concurrent lists, because the server's handler thread adds entries while the test thread
        // reads them.
        java.util.List<String> urls = new java.util.concurrent.CopyOnWriteArrayList<>();
        java.util.List<String> bodies = new java.util.concurrent.CopyOnWriteArrayList<>();
        HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        api.createContext("/", ex -> {
            urls.add(ex.getRequestURI().toString());
            bodies.add(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A content length of 2 matches the two-byte "{}" body written below.
            ex.sendResponseHeaders(200, 2);
            try (OutputStream o = ex.getResponseBody()) { o.write("{}".getBytes(StandardCharsets.UTF_8)); }
        });
        api.start();
        try {
            loginclass lc = onLogin("dlock_hotel1", "pw-in-body");
            // Set after onLogin, so both calls below go to the capturing server.
            login._apiurl = "http://127.0.0.1:" + api.getAddress().getPort() + "/api";
            lc._getToken();
            lc._signin();
            // Waits until both requests have arrived, for up to 20 settles.
            for (int i = 0; i < 20 && bodies.size() < 2; i++) settle();
        } finally {
            api.stop(0);
        }
        // Both calls post to the same path with no query string, so the credentials can only
        // travel in the body.
        assertEquals("[/api/signin/token, /api/signin/token]", urls.toString());
        for (String b : bodies) assertTrue(b, b.contains("password=pw-in-body"));
    }

    static ShadowFingerprintManager fingerprint() {
        // Reports sensor hardware and one enrolled fingerprint, so _showtouchid shows its prompt.
        ShadowFingerprintManager f = org.robolectric.shadow.api.Shadow.extract(
                RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        f.setIsHardwareDetected(true);
        f.setDefaultFingerprints(1);
        return f;
    }

    @Test
    public void touchIdOkSignsIn() throws Exception {
        ShadowFingerprintManager f = fingerprint();
        onLogin("dlock_hotel1", "hotel1pass")._showtouchid();
        settle();
        assertTrue(AppDriver.visibleTexts().toString(), AppDriver.visibleTexts().contains("Touch the fingerprint sensor"));
        f.authenticationSucceeds();
        assertEquals(main.class, settle().getClass());
        assertTrue(login._logged_in);
    }

    @Test
    public void touchIdThreeFailuresOpenLogin() throws Exception {
        ShadowFingerprintManager f = fingerprint();
        onLogin("dlock_hotel1", "hotel1pass")._showtouchid();
        android.app.Activity first = settle();
        for (int i = 0; i < 3; i++) {
            // The same prompt activity stays on top through each failure until the third one,
            // which reopens login as a new instance.
            assertSame(first, AppDriver.top());
            f.authenticationFails();
            settle();
        }
        assertEquals(login.class, AppDriver.top().getClass());
        assertNotSame(first, AppDriver.top());
        assertFalse(login._logged_in);
    }

    @Test
    public void failedLoginCountsThreeAttemptsThenRefuses() throws Exception {
        AppDriver.start(main.class, null);
        for (int i = 1; i <= 3; i++) {
            // Queues loginComplete with a failure, as a finished job would report it; each call
            // raises the counter by one.
            Common.CallSubDelayed3(login.processBA, login.getObject(), "loginComplete", false, "invalid credentials");
            settle();
            assertEquals(i, login._loginattempts);
            assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
        }
        // A fourth failure leaves the counter at 3 and shows the limit alert instead of the toast.
        Common.CallSubDelayed3(login.processBA, login.getObject(), "loginComplete", false, "invalid credentials");
        settle();
        assertEquals(3, login._loginattempts);
        assertEquals("You have reached the limit of attempts.\nPlease try again later", alert());
    }

    @Test
    public void signInJobFailureReportsErrorToLogin() throws Exception {
        loginclass lc = onLogin("dlock_hotel1", "hotel1pass");
        // Port 1 refuses the connection, so the sign-in job fails.
        login._apiurl = "http://127.0.0.1:1/api"; // nothing answers there
        lc._signin();
        assertEquals(login.class, settle().getClass());
        // The failure appears as a toast starting with "Error: " and as the server-problem alert.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Error: "));
        assertEquals("There is a problem with the server.\nPlease try again later", alert());
        assertFalse(login._logged_in);
    }
}
